package jcc.manager;

/**
 * HTTPS POST to another server's web application; MyHttpClient does the posting.
 */
public class UtilSend extends jcc.loglib.net.MyHttpClient
{
}
