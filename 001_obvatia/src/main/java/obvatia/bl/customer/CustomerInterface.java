package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Customer interface.
 */
public class CustomerInterface extends PersistentObject {

	/**
	 * A customer record of the CRM interface (table CUSTOMERINTERFACE): record number, plant number and
	 * number of the deliver-to customer, the chain and national account it names, its processing status.
	 */
	private long recNum;
	/**
	 * Kept as text, so leading zeros survive.
	 */
	private String plantNumber;
	/**
	 * A customer number as a long, not a Customer object. It is 0 when unset.
	 */
	private long delToCustomer;
	private String chainCode;
	private String chainDescription;
	private String nationalAccountCode;
	/**
	 * A plain int code. No range is checked, so any value is stored.
	 */
	private int status;

	public CustomerInterface() {
	}

	public CustomerInterface(long id) {
		super(id);
	}

	public long getRecNum() {
		return recNum;
	}

	public void setRecNum(long recNum) {
		this.recNum = recNum;
	}

	public String getPlantNumber() {
		return plantNumber;
	}

	public void setPlantNumber(String plantNumber) {
		this.plantNumber = plantNumber;
	}

	public long getDelToCustomer() {
		return delToCustomer;
	}

	public void setDelToCustomer(long delToCustomer) {
		this.delToCustomer = delToCustomer;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public String getChainDescription() {
		return chainDescription;
	}

	public void setChainDescription(String chainDescription) {
		this.chainDescription = chainDescription;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String nationalAccountCode) {
		this.nationalAccountCode = nationalAccountCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
