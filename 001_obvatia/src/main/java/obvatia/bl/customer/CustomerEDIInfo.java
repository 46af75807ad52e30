/*
 * Ties EDI info to a customer by its id; besides that id it holds only a character dBFlag, which
 * can be set but is not read back here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer e d i info.
 */
public class CustomerEDIInfo extends PersistentObject {

	private long customerID;
	private char dBFlag;

	public CustomerEDIInfo() {
	}

	public CustomerEDIInfo(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDBFlag(char dBFlag) {
		this.dBFlag = dBFlag;
	}
}
