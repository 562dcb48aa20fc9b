package jcc.loglib.utility;

import static org.junit.Assert.*;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * UtilMail.sendmail delivers an HTML mail to a local SMTP server, and reports a server that
 * does not answer as an exception.
 */
public class UtilMailTest
{
	@Test
	public void sendmailDeliversAndFailsWithoutServer() throws Exception
	{
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		mail.start();
		String port = String.valueOf(mail.getSmtp().getPort());
		UtilMail u = new UtilMail("127.0.0.1", port, false, "", "");
		try
		{
			u.sendmail(new String[] {"admin@example.com"}, "Alert", "<b>port 3 down</b>", "cc@example.com", "reply@example.com", "html");
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage m = mail.getReceivedMessages()[0];
			assertEquals("Alert", m.getSubject());
			assertEquals("admin@example.com", m.getAllRecipients()[0].toString());
		}
		finally
		{
			mail.stop();
		}
		try
		{
			u.sendmail(new String[] {"admin@example.com"}, "Alert", "x", "cc@example.com", "reply@example.com", "html");
			fail("no server, no exception");
		}
		catch (Exception e)
		{
			assertEquals("Sending email failed", e.getMessage());
		}
	}
}
