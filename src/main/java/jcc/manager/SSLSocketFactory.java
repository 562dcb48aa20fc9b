package jcc.manager;

/**
 * HTTPS socket factory for posts to other servers: the same trust-all factory as
 * RefreshRemoteServerTimer uses.
 */
public class SSLSocketFactory extends tw.com.aten.apc.common.mySSLSocketFactory
{
}
