/*
 * Persistent contract record built on PersistentObject, with one constructor that leaves the id to
 * the base default and one that passes it to super. Code and description have setters but no
 * getters, the end date has a getter but no setter, and the purchase order type has both.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Contract.
 */
public class Contract extends PersistentObject {

	private String code;
	private String description;
	private int purchaseOrderType;
	private java.sql.Date endDate;

	public Contract() {
	}

	public Contract(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public int getPurchaseOrderType() {
		return purchaseOrderType;
	}

	public void setPurchaseOrderType(int purchaseOrderType) {
		this.purchaseOrderType = purchaseOrderType;
	}
}
