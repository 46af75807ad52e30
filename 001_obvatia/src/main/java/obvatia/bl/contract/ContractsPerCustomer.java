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
	private obvatia.bl.customer.Customer customer;
	private Contract contract;
	private boolean aniversaryPrice;

	public ContractsPerCustomer() {
	}

	public ContractsPerCustomer(long id) {
		super(id);
	}

	public obvatia.bl.customer.Customer getCustomer() {
		return customer;
	}

	public void setCustomer(obvatia.bl.customer.Customer customer) {
		this.customer = customer;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	/** Whether the prices of the contract change on its anniversary (not by general price updates). */
	public boolean isAniversaryPrice() {
		return aniversaryPrice;
	}

	public void setAniversaryPrice(boolean aniversaryPrice) {
		this.aniversaryPrice = aniversaryPrice;
	}

	/** Whether the contract runs on the date (its end date included). */
	public boolean isActive(Date date) {
		return (dateActive == null || !date.before(dateActive)) && (dateInactive == null || !date.after(dateInactive));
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
