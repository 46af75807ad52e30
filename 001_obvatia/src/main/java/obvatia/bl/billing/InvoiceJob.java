/*
 * Describes an invoice job as a persistent object: a code, an integer invoice type, and the
 * Cluster and BusinessUnit it is tied to, all set and read through plain accessors without
 * validation.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Cluster;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object InvoiceJob.
 */
public class InvoiceJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public InvoiceJob() {
	}

	/**
	 * Creates a job for an existing identity by passing the id to setID; the other fields stay
	 * null or zero.
	 */
	public InvoiceJob(long id) {
		setID(id);
	}

	private String code;
	private int invoiceType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	private Cluster cluster;

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	private BusinessUnit businessUnit;

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
