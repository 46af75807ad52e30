package obvatia.bl.contract;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Contracts per customer.
 */
public class ContractsPerCustomer extends PersistentObject {

	private String code;
	private Timestamp dateActive;
	private Timestamp dateInactive;
	private String purchaseOrder;

	/** Whether the contract runs on the date (its end date included). */
	public boolean isActive(Date p0) {
		return (dateActive == null || !p0.before(dateActive)) && (dateInactive == null || !p0.after(dateInactive));
	}

	public String getCode() {
		return code;
	}

	public Timestamp getDateActive() {
		return dateActive;
	}

	public Timestamp getDateInactive() {
		return dateInactive;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}
}
