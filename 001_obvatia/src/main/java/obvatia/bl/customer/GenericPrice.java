/*
 * Holds the fields shared by the price classes of this package: amount, priority, volume, validity
 * dates and the owning GeneralPriceList. It also keeps a one-character dbFlag and who created and
 * ratified the price, and when. Subclasses add the product, size, category or charge that the
 * price applies to.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Generic price.
 */
public class GenericPrice extends PersistentObject {

	private Timestamp creationTimestamp;
	private long creationUserID;
	/**
	 * A single char, so it holds the zero char until setDbFlag is called.
	 */
	private char dbFlag;
	/**
	 * startDate and endDate are java.sql.Date, the JDBC type for SQL DATE columns, while
	 * ratificationStartDate is a java.util.Date.
	 */
	private java.sql.Date endDate;
	private GeneralPriceList generalPriceList;
	private double price;
	private int priority;
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	private long ratificationUserID;
	private java.sql.Date startDate;
	private int volume;

	/**
	 * The long constructor passes the record ID to PersistentObject; the no-argument one leaves it
	 * to that class's default.
	 */
	public GenericPrice(long id) {
		super(id);
	}

	public GenericPrice() {
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.sql.Date endDate) {
		this.endDate = endDate;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setRatificationStartDate(Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate;
	}

	public void setRatificationTimestamp(Timestamp ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
}
