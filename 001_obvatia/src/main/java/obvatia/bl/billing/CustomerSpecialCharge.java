/*
 * Extends SpecialCharge with a customer, a business unit, a contract DTO, one turnover group and a
 * list of turnover groups, and a tax group for the charge. It only stores these references through
 * plain accessors and keeps no link between the single turnoverGroup and the list.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object CustomerSpecialCharge.
 */
public class CustomerSpecialCharge extends SpecialCharge {

	public CustomerSpecialCharge() {
	}

	/**
	 * Sets only the ID; all the added references start null.
	 */
	public CustomerSpecialCharge(long id) {
		setID(id);
	}

	/**
	 * Raw ArrayList, so its element type is not checked when items are added or read.
	 */
	private ArrayList allTurnoverGroups;
	private BusinessUnit businessUnit;
	private ContractDTO contractDTO;
	private Customer customer;
	/**
	 * Set on its own; nothing requires it to be one of the entries in allTurnoverGroups.
	 */
	private TurnoverGroup turnoverGroup;

	public ArrayList getAllTurnoverGroups() {
		return allTurnoverGroups;
	}

	public void setAllTurnoverGroups(ArrayList allTurnoverGroups) {
		this.allTurnoverGroups = allTurnoverGroups;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public ContractDTO getContractDTO() {
		return contractDTO;
	}

	public void setContractDTO(ContractDTO contractDTO) {
		this.contractDTO = contractDTO;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	/**
	 * Declared apart from the other fields, but it is stored and read the same way they are.
	 */
	private TaxGroup specialChargeTaxGroup;

	public TaxGroup getSpecialChargeTaxGroup() {
		return specialChargeTaxGroup;
	}

	public void setSpecialChargeTaxGroup(TaxGroup specialChargeTaxGroup) {
		this.specialChargeTaxGroup = specialChargeTaxGroup;
	}
}
