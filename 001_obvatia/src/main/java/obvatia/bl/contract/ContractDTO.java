/*
 * Serializable carrier of a contract's id, code, description and start date. Code and description
 * can be set but not read back here, while the id and the start date have both accessors.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.billing.bm6.ProductGroupBM6DelDays;

/**
 * Contract d t o.
 */
public class ContractDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String description;
	/**
	 * A plain long not tied to PersistentObject, 0 until setID is called.
	 */
	private long iD;
	/**
	 * A java.util.Date, unlike the java.sql.Date fields on the persistent contract classes.
	 */
	private Date startDate;

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getID() {
		return iD;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setID(long iD) {
		this.iD = iD;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
