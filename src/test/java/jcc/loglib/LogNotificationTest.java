package jcc.loglib;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jcc.auth.Server_info_SNMP;
import jcc.loglib.mail.SMTPClient;
import jcc.loglib.syslog.SyslogEntity;
import jcc.loglib.syslog.SyslogManager;
import jcc.loglib.utility.DBConnPool;

/**
 * putlog sends what the event's flags ask for: an e-mail to the addresses of its mail task, a
 * syslog message over UDP and an SNMP trap, each received here. A device syslog without event id
 * and with default facility and severity goes out as local7.info.
 */
public class LogNotificationTest extends LogDbTestBase
{
	@Test
	public void putlogSendsMailSyslogAndTrap() throws Exception
	{
		DatagramSocket syslog = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		syslog.setSoTimeout(15000);
		DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		int trapPort = free.getLocalPort();
		free.close();
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + trapPort)));
		BlockingQueue<PDU> traps = new ArrayBlockingQueue<PDU>(4);
		snmp.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent e) { traps.offer(e.getPDU()); }
		});
		snmp.listen();
		ServerSetup setup = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		GreenMail mail = new GreenMail(setup.dynamicPort());
		mail.start();
		try
		{
			Properties p = new Properties();
			p.setProperty("snmp.agtopt", "0");
			p.setProperty("snmp.trapopt", String.valueOf(0x4000 | 0x1));
			p.setProperty("snmp.trap.0.ip", "127.0.0.1");
			p.setProperty("snmp.trap.0.port", String.valueOf(trapPort));
			p.setProperty("snmp.trap.0.ver", "1");
			Method m = Server_info_SNMP.class.getDeclaredMethod("fromValues", Properties.class);
			m.setAccessible(true);
			SMTPClient.getInstance().init("127.0.0.1", false, "", "", mail.getSmtp().getPort(), 0, "cc@example.com", 0, (Server_info_SNMP)m.invoke(null, p));
			SyslogClient.setSyslogServer(new SyslogServerInfo(true, "127.0.0.1", syslog.getLocalPort(), 1, 1, 0, 0));
			try (Connection c = DBConnPool.getConnection())
			{
				c.createStatement().executeUpdate("insert into EmailTask (task_id, subject, mailfrom, mailto, status, eventid, messagetype) values (7, 'Alert', 'cc@example.com', 'admin@example.com', '01', 'true', '01')");
				c.createStatement().executeUpdate("insert into eventmailrelation (task_id, eventid) values (7, '0530030')");
			}

			LogInfo log = new LogInfo();
			log.addParameters("Nightly backup", 0);
			assertTrue(log.putlog(LogInfo.EVENT_SYSTASK_COMTASK, log.mParameters));

			assertTrue(mail.waitForIncomingEmail(15000, 1));
			MimeMessage received = mail.getReceivedMessages()[0];
			assertEquals("admin@example.com", received.getAllRecipients()[0].toString());
			assertTrue(received.getSubject().startsWith("Alert --- Task completed"));

			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			syslog.receive(packet);
			assertTrue(new String(packet.getData(), 0, packet.getLength(), "UTF-8").contains("Task Nightly backup completed."));
			SyslogManager.PutSyslogIntoQueue(new SyslogEntity("", "Port 3 down", 255, 255));
			syslog.receive(packet);
			assertTrue(new String(packet.getData(), 0, packet.getLength(), "UTF-8").startsWith("<190>"));

			PDU trap = traps.poll(15, TimeUnit.SECONDS);
			assertNotNull(trap);
			assertTrue(trap.toString().contains("Task Nightly backup completed."));
			assertTrue(trap.getVariable(SnmpConstants.snmpTrapOID) instanceof OID);
		}
		finally
		{
			mail.stop();
			snmp.close();
			syslog.close();
		}
	}
}
