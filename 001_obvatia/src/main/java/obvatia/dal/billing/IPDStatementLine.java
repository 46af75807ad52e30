package obvatia.dal.billing;

import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the StatementLine records.
 */
public interface IPDStatementLine {

	public ArrayList<Long> getInvoicesToPrintForStatement(ArrayList arrayList, ArrayList<Date> arrayList1) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
