package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.BillingService;
import obvatia.dal.applicationaccess.IPDEmailDocument;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Sends the e-mails that processes queued for the plant (EMAILDOCUMENT rows of this sender's
 * source), with their document attached, and records for each whether it was sent (status 2)
 * or failed (3). The process ends with status 3 when any failed.
 */
public abstract class SendReportsByEmail extends GenericService {

	private IPDEmailDocument pdEmailDocument;
	private boolean grouppingUsed;

	/** The source of the e-mails this sender sends; null for all of the plant's. */
	protected abstract String getSource();

	public void setGrouppingUsed(boolean grouppingUsed) {
		this.grouppingUsed = grouppingUsed;
	}

	public boolean isGrouppingUsed() {
		return grouppingUsed;
	}

	public void sendReportsByEmail(PlantProcess plantProcess, AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		long plantId = plantProcess.getPlant().getID();
		// Only failures change the process status; with none, it keeps the status it had.
		int failed = send(plantId);
		if (failed > 0) {
			plantProcess.setStatus(3);
		}
	}

	/** Sends the queued e-mails of the plant; returns how many failed. */
	protected int send(long plantId) throws ServerArchipelException {
		List<EmailDocument> documents = pdEmailDocument.getQueuedEmailDocuments(plantId, getSource());
		// Returns before the mail sender is fetched, so a plant with nothing queued needs no mail
		// setup.
		if (documents.isEmpty()) {
			return 0;
		}
		MailSender mailSender;
		try {
			mailSender = Main.getBean(BillingService.class).getMailSender(plantId);
		} catch (ServerArchipelException e) {
			// Passed on unchanged; any other exception is wrapped with its message only.
			throw e;
		} catch (Exception e) {
			throw new ServerArchipelException(e.getMessage(), "");
		}
		int failed = 0;
		for (EmailDocument ed : documents) {
			try {
				// A row without an attachment path is sent with no attachment.
				List<File> files = ed.getAttachmentPath() == null ? Collections.emptyList()
						: Collections.singletonList(new File(ed.getAttachmentPath()));
				mailSender.sendEmail(ed.getToAddress(), ed.getFromAddress(), ed.getCcAddress(), ed.getBccAddress(), ed.getSubject(),
						ed.getBody(), files);
				pdEmailDocument.updateStatus(ed.getID(), 2);
			} catch (SendEmailException e) {
				pdEmailDocument.updateStatus(ed.getID(), 3);
				failed++;
			}
		}
		return failed;
	}

	/**
	 * A stop of a customer's purchase order for the container usage report, with the address
	 * the report goes to.
	 */
	public static class POEmailEntity implements Serializable {

		private static final long serialVersionUID = 1L;

		private long stopID;
		private long customerID;
		private String purchaseOrderNumber;
		private String email;

		public long getStopID() {
			return stopID;
		}

		public void setStopID(long stopID) {
			this.stopID = stopID;
		}

		public long getCustomerID() {
			return customerID;
		}

		public void setCustomerID(long customerID) {
			this.customerID = customerID;
		}

		public String getPurchaseOrderNumber() {
			return purchaseOrderNumber;
		}

		public void setPurchaseOrderNumber(String purchaseOrderNumber) {
			this.purchaseOrderNumber = purchaseOrderNumber;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
	}
}
