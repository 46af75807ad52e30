/*
 * Serializable bundle of the inputs for handling one invoice line: the line with its customer and
 * currency, the tax groups, the US tax places, several tables of turnover groups and four flags.
 * It holds no logic: one party fills it and another reads it. The getters return the stored maps,
 * lists and arrays themselves, so a change made through them is seen by every holder of this
 * object. Line types are keyed by Integer and the emblem and loss subtypes by Long, while the
 * repair, service-cost and budget subtypes come as plain arrays.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;

/**
 * Data transfer object: TurnoverGroupForInvoiceLineProcessingDTO.
 */
public class TurnoverGroupForInvoiceLineProcessingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Currency currency;
	private Customer customer;
	private InvoiceLine invoiceline;
	/**
	 * US tax places (city, county, state), stored next to the separate taxDefinitionUS flag.
	 */
	private TaxAuthoritiesDTO taxAuthoritiesUS;
	/**
	 * Tax groups for the line; each can give the rate in force on a date through getActiveTaxRate.
	 */
	private List<TaxGroup> taxes;
	private TurnoverGroup[] turnoverGroups;
	/**
	 * Declared as Map, so any Map implementation can be set, unlike the two HashMap fields below.
	 */
	private Map<Integer,TurnoverGroup> turnoverGroupsPerLineTypes;
	/**
	 * Declared as HashMap with Long keys, so the setter accepts only HashMap instances.
	 */
	private HashMap<Long,TurnoverGroup> turnoverGroupsPerSubtypesEmblem;
	private HashMap<Long,TurnoverGroup> turnoverGroupsPerSubtypesLoss;
	/**
	 * Unlike the emblem and loss tables, the repair, service-cost and budget tables are arrays
	 * with no key; a null array is kept as null.
	 */
	private TurnoverGroup[] turnoverGroupsPerSubtypesRepair;
	private TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts;
	/**
	 * The name starts with get, so its accessors are isGetTurnoverGroupOnCustomerLevel and
	 * setGetTurnoverGroupOnCustomerLevel.
	 */
	private boolean getTurnoverGroupOnCustomerLevel;
	/**
	 * All four boolean flags default to false until they are set.
	 */
	private boolean taxDefinitionUS;
	private boolean turnoverGroupObligated;
	private boolean updateInvoiceLine;
	/**
	 * Another keyless array table like the repair and service-cost ones, though it is declared
	 * after the flags.
	 */
	private TurnoverGroup[] turnoverGroupsPerSubtypesBudget;

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public InvoiceLine getInvoiceline() {
		return invoiceline;
	}

	public void setInvoiceline(InvoiceLine invoiceline) {
		this.invoiceline = invoiceline;
	}

	public TaxAuthoritiesDTO getTaxAuthoritiesUS() {
		return taxAuthoritiesUS;
	}

	public void setTaxAuthoritiesUS(TaxAuthoritiesDTO taxAuthoritiesUS) {
		this.taxAuthoritiesUS = taxAuthoritiesUS;
	}

	public List<TaxGroup> getTaxes() {
		return taxes;
	}

	public void setTaxes(List<TaxGroup> taxes) {
		this.taxes = taxes;
	}

	public TurnoverGroup[] getTurnoverGroups() {
		return turnoverGroups;
	}

	public void setTurnoverGroups(TurnoverGroup[] turnoverGroups) {
		this.turnoverGroups = turnoverGroups;
	}

	public Map<Integer,TurnoverGroup> getTurnoverGroupsPerLineTypes() {
		return turnoverGroupsPerLineTypes;
	}

	public void setTurnoverGroupsPerLineTypes(Map<Integer,TurnoverGroup> turnoverGroupsPerLineTypes) {
		this.turnoverGroupsPerLineTypes = turnoverGroupsPerLineTypes;
	}

	public HashMap<Long,TurnoverGroup> getTurnoverGroupsPerSubtypesEmblem() {
		return turnoverGroupsPerSubtypesEmblem;
	}

	public void setTurnoverGroupsPerSubtypesEmblem(HashMap<Long,TurnoverGroup> turnoverGroupsPerSubtypesEmblem) {
		this.turnoverGroupsPerSubtypesEmblem = turnoverGroupsPerSubtypesEmblem;
	}

	public HashMap<Long,TurnoverGroup> getTurnoverGroupsPerSubtypesLoss() {
		return turnoverGroupsPerSubtypesLoss;
	}

	public void setTurnoverGroupsPerSubtypesLoss(HashMap<Long,TurnoverGroup> turnoverGroupsPerSubtypesLoss) {
		this.turnoverGroupsPerSubtypesLoss = turnoverGroupsPerSubtypesLoss;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesRepair() {
		return turnoverGroupsPerSubtypesRepair;
	}

	public void setTurnoverGroupsPerSubtypesRepair(TurnoverGroup[] turnoverGroupsPerSubtypesRepair) {
		this.turnoverGroupsPerSubtypesRepair = turnoverGroupsPerSubtypesRepair;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesServiceCosts() {
		return turnoverGroupsPerSubtypesServiceCosts;
	}

	public void setTurnoverGroupsPerSubtypesServiceCosts(TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts) {
		this.turnoverGroupsPerSubtypesServiceCosts = turnoverGroupsPerSubtypesServiceCosts;
	}

	public boolean isGetTurnoverGroupOnCustomerLevel() {
		return getTurnoverGroupOnCustomerLevel;
	}

	public void setGetTurnoverGroupOnCustomerLevel(boolean getTurnoverGroupOnCustomerLevel) {
		this.getTurnoverGroupOnCustomerLevel = getTurnoverGroupOnCustomerLevel;
	}

	public boolean isTaxDefinitionUS() {
		return taxDefinitionUS;
	}

	public void setTaxDefinitionUS(boolean taxDefinitionUS) {
		this.taxDefinitionUS = taxDefinitionUS;
	}

	public boolean isTurnoverGroupObligated() {
		return turnoverGroupObligated;
	}

	public void setTurnoverGroupObligated(boolean turnoverGroupObligated) {
		this.turnoverGroupObligated = turnoverGroupObligated;
	}

	public boolean isUpdateInvoiceLine() {
		return updateInvoiceLine;
	}

	public void setUpdateInvoiceLine(boolean updateInvoiceLine) {
		this.updateInvoiceLine = updateInvoiceLine;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesBudget() {
		return turnoverGroupsPerSubtypesBudget;
	}

	public void setTurnoverGroupsPerSubtypesBudget(TurnoverGroup[] turnoverGroupsPerSubtypesBudget) {
		this.turnoverGroupsPerSubtypesBudget = turnoverGroupsPerSubtypesBudget;
	}
}
