/*
 * Queues mails for one background sender: getInstance creates the MailSender thread on first call,
 * addMail appends a mail and wakes it, and getFromQ hands mails out in order.
 */
package jcc.loglib.mail;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MailManager implements Serializable {
	private static MailManager mail_mn = new MailManager();
	private static MailSender m_sender;
	private List m_mailQueue = Collections.synchronizedList(new LinkedList());

	public static MailManager getInstance() {
		if (m_sender == null) {
			m_sender = new MailSender(mail_mn);
		}
		return mail_mn;
	}

	public void addMail(MailInformation info) {
		m_mailQueue.add(info);

		synchronized (m_mailQueue) {
			m_mailQueue.notify();
		}
	}

	/**
	 * Waits at most one second on an empty queue, then removes the head or returns null.
	 */
	public Object getFromQ() {
		try {
			if (m_mailQueue.isEmpty()) {
				synchronized (m_mailQueue) {
					m_mailQueue.wait(1000);
				}
			}

		} catch (Exception e) {
			return null;
		}

		if (!m_mailQueue.isEmpty()) {
			try {
				return m_mailQueue.remove(0);
			} catch (Exception e) {
			}
		}

		return null;
	}
}
