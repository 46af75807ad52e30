package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Customer budget definition.
 */
public class CustomerBudgetDefinition extends PersistentObject {

	private ArrayList allCustomerInvoiceBudgets;
	private String code;
	private Date endDate;
	private Date startDate;
	private boolean usedForInvoicing;

	public ArrayList getAllCustomerInvoiceBudgets() {
		return allCustomerInvoiceBudgets;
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
