/*
 * Holds a price for a wearer employment with the date it starts to apply, a char flag and a link
 * back to the employment, all as plain fields with no checks.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * WearerEmpPrice business object.
 */
public class WearerEmpPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WearerEmpPrice() {
	}

	public WearerEmpPrice(long id) {
		super(id);
	}

	private double price;
	private Date startDate;
	private char dbFlag;
	/**
	 * Not kept in step with WearerEmployment.actualPrice or defaultPrices; the caller must set
	 * each side.
	 */
	private WearerEmployment wearerEmployment;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

}
