/*
 * Holds a price for one wearer inventory line with the date it starts to apply and a char flag; it
 * mirrors WearerEmpPrice but points at a WearerInventory instead of an employment.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * WearerInvPrice business object.
 */
public class WearerInvPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WearerInvPrice() {
	}

	public WearerInvPrice(long id) {
		super(id);
	}

	private double price;
	private Date startDate;
	/**
	 * Not kept in step with WearerInventory.defaultPrices; the caller links both sides.
	 */
	private WearerInventory wearerInventory;
	private char dbFlag;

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

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

}
