/*
 * Records one overuse entry for a product list row of a distribution point. It holds the contract,
 * delivered, comparison, billed and overuse quantities, the overuse type, delivery date, week and
 * year, creation timestamp, packing note line, service employee and e-mail document. Most fields
 * are set through this class. Only the billed quantity, the overuse quantity and the packing note
 * line can be read back here.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.Employee;

/**
 * Overuse history.
 */
public class OveruseHistory extends PersistentObject {

	public OveruseHistory() {
	}

	public OveruseHistory(long id) {
		super(id);
	}

	/**
	 * The quantities are ints that start at 0, so a quantity never set reads the same as an
	 * explicit zero.
	 */
	private int billedQty;
	private int comparisonQty;
	private int contractQty;
	/**
	 * creationTimestamp keeps the time of day, while deliveryDate is a java.sql.Date for the day
	 * alone.
	 */
	private Timestamp creationTimestamp;
	private int deliveredQty;
	private Date deliveryDate;
	private EmailDocument emailDocument;
	private int overuseQty;
	private int overuseType;
	private ProductListPerDistributionPoint pLPD;
	private PackingNoteLine packingNoteLine;
	private Employee serviceEmployee;
	/**
	 * week and year are stored apart from deliveryDate; this class does not check that they agree.
	 */
	private int week;
	private int year;

	public int getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(int billedQty) {
		this.billedQty = billedQty;
	}

	public void setComparisonQty(int comparisonQty) {
		this.comparisonQty = comparisonQty;
	}

	public void setContractQty(int contractQty) {
		this.contractQty = contractQty;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setEmailDocument(EmailDocument emailDocument) {
		this.emailDocument = emailDocument;
	}

	public int getOveruseQty() {
		return overuseQty;
	}

	public void setOveruseQty(int overuseQty) {
		this.overuseQty = overuseQty;
	}

	public void setOveruseType(int overuseType) {
		this.overuseType = overuseType;
	}

	public void setPLPD(ProductListPerDistributionPoint pLPD) {
		this.pLPD = pLPD;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public void setServiceEmployee(Employee serviceEmployee) {
		this.serviceEmployee = serviceEmployee;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
