/*
 * Holds one budget definition of a customer: a code, a start and an end date, whether it is used
 * for invoicing, and the customer invoice budgets that belong to it. Only the list of invoice
 * budgets can be replaced through a setter. The code, the dates and the invoicing flag are read
 * through getters.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Customer budget definition.
 */
public class CustomerBudgetDefinition extends PersistentObject {

	/**
	 * A raw list, so each element comes back as Object and the caller must cast it.
	 */
	private ArrayList allCustomerInvoiceBudgets;
	private String code;
	private Date endDate;
	private Date startDate;
	private boolean usedForInvoicing;
	/** Kept in CUSTOMERBUDGETDEFINITION with the fields above: the customer and the budget unit defined. */
	private long customerID;
	private long budgetUnitID;

	public CustomerBudgetDefinition() {
	}

	public CustomerBudgetDefinition(long id) {
		super(id);
	}

	public ArrayList getAllCustomerInvoiceBudgets() {
		return allCustomerInvoiceBudgets;
	}

	public void setAllCustomerInvoiceBudgets(ArrayList allCustomerInvoiceBudgets) {
		this.allCustomerInvoiceBudgets = allCustomerInvoiceBudgets;
	}

	public String getCode() {
		return code;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isUsedForInvoicing() {
		return usedForInvoicing;
	}
}
