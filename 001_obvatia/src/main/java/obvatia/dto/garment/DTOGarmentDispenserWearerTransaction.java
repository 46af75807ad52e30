/*
 * Collects the state of a wearer transaction run against a customer garment dispenser. It holds
 * the transaction text, the current line, the number of imported lines, and a count for each kind
 * of operation (add, change, delete, issue) that succeeded. All counters are plain ints that start
 * at 0. The setters overwrite them, so any counting up is done by the caller.
 */
package obvatia.dto.garment;

import obvatia.bl.garment.CustomerGarmentDispenser;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOGarmentDispenserWearerTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private int addOpOk;
	private int changeOpOk;
	/**
	 * Read and set like the counters; nothing here ties the current line to noOfImportedLines.
	 */
	private int crtLine;
	private CustomerGarmentDispenser customerGarmentDispenser;
	private int deleteOpOk;
	private int issueOpOk;
	private int noOfImportedLines;
	/**
	 * The transaction as a single string; this class does not parse it.
	 */
	private String transaction;

	public int getAddOpOk() {
		return addOpOk;
	}

	public void setAddOpOk(int addOpOk) {
		this.addOpOk = addOpOk;
	}

	public int getChangeOpOk() {
		return changeOpOk;
	}

	public void setChangeOpOk(int changeOpOk) {
		this.changeOpOk = changeOpOk;
	}

	public int getCrtLine() {
		return crtLine;
	}

	public void setCrtLine(int crtLine) {
		this.crtLine = crtLine;
	}

	public CustomerGarmentDispenser getCustomerGarmentDispenser() {
		return customerGarmentDispenser;
	}

	public void setCustomerGarmentDispenser(CustomerGarmentDispenser customerGarmentDispenser) {
		this.customerGarmentDispenser = customerGarmentDispenser;
	}

	public int getDeleteOpOk() {
		return deleteOpOk;
	}

	public void setDeleteOpOk(int deleteOpOk) {
		this.deleteOpOk = deleteOpOk;
	}

	public int getIssueOpOk() {
		return issueOpOk;
	}

	public void setIssueOpOk(int issueOpOk) {
		this.issueOpOk = issueOpOk;
	}

	public int getNoOfImportedLines() {
		return noOfImportedLines;
	}

	public void setNoOfImportedLines(int noOfImportedLines) {
		this.noOfImportedLines = noOfImportedLines;
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

}
