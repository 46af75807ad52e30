/*
 * A persistent cluster with a code and description that points to its plant and invoice frequency
 * by raw ids rather than by objects.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Cluster.
 */
public class Cluster extends PersistentObject {

	/** Kept in INVOICECLUSTER; financialYearStart is the month (1-12) the cluster's financial year starts in. */
	private String code;
	private String description;
	/**
	 * The plant and invoice frequency are long ids; an unset id stays 0, and the setters do not
	 * check that the id exists.
	 */
	private long plantID;
	private long invoiceFrequencyID;
	/**
	 * No setter check keeps this within 1-12; any int is stored as given.
	 */
	private int financialYearStart;

	public Cluster() {
	}

	public Cluster(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getInvoiceFrequencyID() {
		return invoiceFrequencyID;
	}

	public void setInvoiceFrequencyID(long invoiceFrequencyID) {
		this.invoiceFrequencyID = invoiceFrequencyID;
	}

	public int getFinancialYearStart() {
		return financialYearStart;
	}

	public void setFinancialYearStart(int financialYearStart) {
		this.financialYearStart = financialYearStart;
	}
}
