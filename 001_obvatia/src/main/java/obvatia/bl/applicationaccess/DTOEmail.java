/*
 * Carries the settings of one mail connection between layers as a serializable value: server,
 * port, account name and password, and whether to use secure SMTP. It also holds the sender
 * object, a recipient and a flag that a check passed. Every field is set and read through plain
 * accessors with no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.mail.MailSender;
/**
 * DTOEmail.
 */
public class DTOEmail implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int mailPort;
	/**
	 * The sender is serialized along with this object, so serializing a DTOEmail only works when
	 * the MailSender it holds is serializable or the field is null.
	 */
	private MailSender mailSender;
	private String mailUserName;
	private String mailUserPass;
	private String smtpServerName;
	private boolean emailViaSecureSMTPs;
	private boolean checkPassed;
	private String mailTo;

	public DTOEmail() {
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public MailSender getMailSender() {
		return mailSender;
	}

	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	public String getMailUserName() {
		return mailUserName;
	}

	public void setMailUserName(String mailUserName) {
		this.mailUserName = mailUserName;
	}

	public String getMailUserPass() {
		return mailUserPass;
	}

	public void setMailUserPass(String mailUserPass) {
		this.mailUserPass = mailUserPass;
	}

	public String getSmtpServerName() {
		return smtpServerName;
	}

	public void setSmtpServerName(String smtpServerName) {
		this.smtpServerName = smtpServerName;
	}

	public boolean isEmailViaSecureSMTPs() {
		return emailViaSecureSMTPs;
	}

	public void setEmailViaSecureSMTPs(boolean emailViaSecureSMTPs) {
		this.emailViaSecureSMTPs = emailViaSecureSMTPs;
	}

	public boolean isCheckPassed() {
		return checkPassed;
	}

	public void setCheckPassed(boolean checkPassed) {
		this.checkPassed = checkPassed;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}
}
