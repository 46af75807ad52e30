package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * A price list of a contract: the general price list of a price type its customers get, from its
 * start until its end date.
 */
public class ContractPriceList extends PersistentObject {

	private Contract contract;
	/**
	 * Int code for the price type; 0 when unset.
	 */
	private int priceType;
	private obvatia.bl.customer.GeneralPriceList generalPriceList;
	private java.sql.Date startDate;
	/**
	 * Nothing here checks that endDate is on or after startDate. A null date is stored as null.
	 */
	private java.sql.Date endDate;

	public ContractPriceList() {
	}

	public ContractPriceList(long id) {
		super(id);
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public obvatia.bl.customer.GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(obvatia.bl.customer.GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.sql.Date endDate) {
		this.endDate = endDate;
	}
}
