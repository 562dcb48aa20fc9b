package jcc.auth;

/**
 * One registered device: its MAC and its status option word.
 */
public class CC1KDevList
{
	public byte[] m_MAC = new byte[6];
	public int m_devopt;
}
