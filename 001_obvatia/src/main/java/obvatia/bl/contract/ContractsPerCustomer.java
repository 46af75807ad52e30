package obvatia.bl.contract;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Contracts per customer.
 */
public class ContractsPerCustomer extends PersistentObject {

	private String code;
	private Timestamp dateActive;
	private Timestamp dateInactive;
	private String purchaseOrder;

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/cust/InvoiceHeaderCreator.java:937
	public boolean isActive(Date p0) {
		return false;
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
