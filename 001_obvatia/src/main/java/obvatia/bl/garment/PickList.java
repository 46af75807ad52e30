/*
 * Header of a pick list: its number, status and stock room id, and the workstation that has it in
 * process together with the start of that processing.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.PersistentObjectDesc;

/**
 * PickList business object.
 */
public class PickList extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain int with no check. PickListGenerator writes 0 for open and 2 for picked through its
	 * STATUS_OPEN and STATUS_PICKED constants.
	 */
	private int status;
	/**
	 * Only the stock room's id is held, not a StockRoom object.
	 */
	private long stockRoomID;

	public PickList() {
	}

	public PickList(long id) {
		super(id);
	}

	private String picklistNumber;
	private Workstation inprocessatWorkstation;
	private Date inprocessStarted;

	public String getPicklistNumber() {
		return picklistNumber;
	}

	public void setPicklistNumber(String picklistNumber) {
		this.picklistNumber = picklistNumber;
	}

	/**
	 * The accessors use a lowercase "in" after get and set, so bean tools see the property as
	 * inprocessatWorkstation.
	 */
	public Workstation getinprocessatWorkstation() {
		return inprocessatWorkstation;
	}

	public void setinprocessatWorkstation(Workstation inprocessatWorkstation) {
		this.inprocessatWorkstation = inprocessatWorkstation;
	}

	public Date getInprocessStarted() {
		return inprocessStarted;
	}

	public void setInprocessStarted(Date inprocessStarted) {
		this.inprocessStarted = inprocessStarted;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStockRoomID() {
		return stockRoomID;
	}

	public void setStockRoomID(long stockRoomID) {
		this.stockRoomID = stockRoomID;
	}

}
