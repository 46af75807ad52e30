/*
 * Holds one queued e-mail: its addresses, subject and body, the plant and customer link it belongs
 * to, the e-mail setting it was built from, a source and status, and the path of an attachment.
 * All fields are plain values set and read through accessors. Nothing here checks the status or
 * the addresses, or sends mail.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.PersistentObject;

/**
 * An e-mail waiting to be sent (table EMAILDOCUMENT): status 1 queued, 2 sent, 3 failed; its
 * source tells which process queued it, its attachment is a file on the server.
 */
public class EmailDocument extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String bccAddress;
	private String body;
	private String ccAddress;
	/**
	 * The customer link and plant tie the mail to the records it concerns, and both stay null
	 * unless set.
	 */
	private CustomerLink customerLink;
	private String fromAddress;
	private Plant plant;
	private String subject;
	private String toAddress;

	/**
	 * The setting the mail was built from; no code here copies its subject or body into this
	 * object.
	 */
	private EmailSetting emailSetting;
	private String source;
	/**
	 * Kept as an int as the class comment describes; a new object starts at 0, which is none of
	 * the listed statuses.
	 */
	private int status;

	private String attachmentPath;

	public EmailDocument() {
	}

	public EmailDocument(long id) {
		super(id);
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public EmailSetting getEmailSetting() {
		return emailSetting;
	}

	public void setEmailSetting(EmailSetting emailSetting) {
		this.emailSetting = emailSetting;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
}
