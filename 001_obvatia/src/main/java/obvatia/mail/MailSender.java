/*
 * Builds a MIME message and sends it through JavaMail. The settings are plain fields set through
 * setters, and every send builds a fresh Session from them, so a change applies to the next mail.
 * Without attachments the body is the message's only text. With attachments, a multipart holds the
 * text first and then one part per file. Messaging and file errors both surface as
 * SendEmailException.
 */
package obvatia.mail;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends e-mails over SMTP with the plant's mail settings (server, port, user, password,
 * STARTTLS). Several addresses are separated by ',' or ';'.
 */
public class MailSender {

	private String smtpServer;
	/**
	 * 25, the plain SMTP port, applies when setMailPort is never called.
	 */
	private int mailPort = 25;
	private String userName;
	private String password;
	private boolean useSTARTTLS;
	/**
	 * Passed to the JavaMail session's debug output.
	 */
	private boolean debug;

	public void sendEmail(String to, String from, String subject, String body) throws SendEmailException {
		// Sends with no cc, no bcc and no attachments.
		sendEmail(to, from, null, null, subject, body, Collections.emptyList());
	}

	/**
	 * Sends a text mail with the files attached.
	 */
	public void sendEmail(String to, String from, String cc, String bcc, String subject, String body, List<File> attachments)
			throws SendEmailException {
		// Checked before any message is built, so a missing server or recipient fails with
		// SendEmailException rather than a JavaMail error.
		if (smtpServer == null || smtpServer.isEmpty()) {
			throw new SendEmailException("No SMTP server set");
		}
		if (to == null || to.trim().isEmpty()) {
			throw new SendEmailException("No address to send to");
		}
		try {
			MimeMessage message = new MimeMessage(session());
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, addresses(to));
			// A null or blank cc or bcc is skipped rather than parsed.
			if (cc != null && !cc.trim().isEmpty()) {
				message.setRecipients(Message.RecipientType.CC, addresses(cc));
			}
			if (bcc != null && !bcc.trim().isEmpty()) {
				message.setRecipients(Message.RecipientType.BCC, addresses(bcc));
			}
			// Subject and text are encoded as UTF-8, and a null body is sent as empty text.
			message.setSubject(subject, "UTF-8");
			if (attachments == null || attachments.isEmpty()) {
				message.setText(body == null ? "" : body, "UTF-8");
			} else {
				Multipart multipart = new MimeMultipart();
				MimeBodyPart text = new MimeBodyPart();
				text.setText(body == null ? "" : body, "UTF-8");
				multipart.addBodyPart(text);
				for (File file : attachments) {
					MimeBodyPart part = new MimeBodyPart();
					// attachFile reads the file, so a missing file raises IOException, which the
					// catch below turns into SendEmailException.
					part.attachFile(file);
					multipart.addBodyPart(part);
				}
				message.setContent(multipart);
			}
			Transport.send(message);
		} catch (MessagingException | IOException e) {
			// Only the cause's message is kept; the cause itself is not chained.
			throw new SendEmailException("Sending the e-mail \"" + subject + "\" to " + to + " failed: " + e.getMessage());
		}
	}

	private static InternetAddress[] addresses(String list) throws MessagingException {
		// Turning ';' into ',' makes "a@x;b@y" parse as two addresses, the same as "a@x,b@y".
		return InternetAddress.parse(list.replace(';', ','));
	}

	private Session session() {
		Properties p = new Properties();
		p.put("mail.smtp.host", smtpServer);
		p.put("mail.smtp.port", String.valueOf(mailPort));
		p.put("mail.smtp.starttls.enable", String.valueOf(useSTARTTLS));
		// Authentication is switched on only when a non-empty user name is set; the password is
		// then used as given.
		boolean auth = userName != null && !userName.isEmpty();
		p.put("mail.smtp.auth", String.valueOf(auth));
		Session session = auth ? Session.getInstance(p, new javax.mail.Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(userName, password);
			}
		}) : Session.getInstance(p);
		session.setDebug(debug);
		return session;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUseSTARTTLS(boolean useSTARTTLS) {
		this.useSTARTTLS = useSTARTTLS;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
