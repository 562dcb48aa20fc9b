package jcc.auth;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Connection settings of the authentication server (the slapd directory): host, port, the
 * directory suffix and the root DN with its password. The same values are written into the
 * slapd configuration (rootdn/rootpw), so a bind with them always has full rights.
 */
public class Conn_Para implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_IP = "127.0.0.1";
	private String m_Port = "389";
	private String m_BaseDN = ADschema_define.BASE_DN;
	private String m_RootDN = "cn=Manager," + ADschema_define.BASE_DN;
	private String m_Password = "tlsecret";
	private int m_Timeout = 5000;

	public Conn_Para()
	{
	}

	public void copy(Conn_Para from)
	{
		if (from == null)
			return;
		m_IP = from.m_IP;
		m_Port = from.m_Port;
		m_BaseDN = from.m_BaseDN;
		m_RootDN = from.m_RootDN;
		m_Password = from.m_Password;
		m_Timeout = from.m_Timeout;
	}

	public void setIP(String ip)
	{
		m_IP = ip;
	}

	public String getIP()
	{
		return m_IP;
	}

	public void setPort(String port)
	{
		m_Port = port;
	}

	public String getPort()
	{
		return m_Port;
	}

	public String getBaseDN()
	{
		return m_BaseDN;
	}

	public String getRootDN()
	{
		return m_RootDN;
	}

	public String getPassword()
	{
		return m_Password;
	}

	/**
	 * Opens a context bound as the root DN. The caller closes it.
	 */
	public DirContext connect() throws NamingException
	{
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		String host = m_IP.indexOf(':') >= 0 ? "[" + m_IP + "]" : m_IP;
		env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + m_Port);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, m_RootDN);
		env.put(Context.SECURITY_CREDENTIALS, m_Password);
		env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(m_Timeout));
		env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(m_Timeout * 6));
		env.put("java.naming.ldap.attributes.binary", ADschema_define.ATTR_BINARY);
		return new InitialDirContext(env);
	}
}
