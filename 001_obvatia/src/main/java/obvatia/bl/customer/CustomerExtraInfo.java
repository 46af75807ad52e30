/*
 * Holds extra settings of one customer, referenced by id: whether exchange, merchandise buyout and
 * special size charges apply, the myUniformAssistAllow flag, a store number and a mobile template
 * header. Each flag and the store number has a getter and a setter, while the template header can
 * only be set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.mobile.MAATemplateHeader;

/**
 * Customer extra info.
 */
public class CustomerExtraInfo extends PersistentObject {

	/**
	 * Held as an object, whereas the customer is held only by its id.
	 */
	private MAATemplateHeader mobileTemplateHeader;
	private boolean chargeExchangeCharge;
	private boolean merchandiseBuyoutCharge;
	private boolean myUniformAssistAllow;
	private boolean specialSizeCharge;
	private String storeNumber;

	public CustomerExtraInfo() {
	}

	public CustomerExtraInfo(long id) {
		super(id);
	}

	public boolean isChargeExchangeCharge() {
		return chargeExchangeCharge;
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public void setMobileTemplateHeader(MAATemplateHeader mobileTemplateHeader) {
		this.mobileTemplateHeader = mobileTemplateHeader;
	}

	public boolean isMyUniformAssistAllow() {
		return myUniformAssistAllow;
	}

	public boolean isSpecialSizeCharge() {
		return specialSizeCharge;
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	/**
	 * Declared among the methods, but an ordinary field with its own getter and setter.
	 */
	private long customerID;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setChargeExchangeCharge(boolean chargeExchangeCharge) {
		this.chargeExchangeCharge = chargeExchangeCharge;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public void setMyUniformAssistAllow(boolean myUniformAssistAllow) {
		this.myUniformAssistAllow = myUniformAssistAllow;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	public void setStoreNumber(String storeNumber) {
		this.storeNumber = storeNumber;
	}
}
