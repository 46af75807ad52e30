package obvatia.dal.customer;

import java.util.Date;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer budget def invoice line type.
 */
public interface IPDCustomerBudgetDefInvoiceLineType {

	List getInvoiceLinesTypesForCustomerBudget(long p0) throws ServerArchipelException;

	boolean overlapCustomerBudgetInvLineType(long p0, Date p1, Date p2) throws ServerArchipelException;

	void remove(long p0) throws ServerArchipelException;

	void updateInvoiceLineTypesForCustomerBudget(List p0) throws ServerArchipelException;
}
