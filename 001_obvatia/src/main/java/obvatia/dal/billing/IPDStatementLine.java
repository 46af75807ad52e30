/*
 * Reads for statement lines, without extending IPersistenceDelegate: the invoice IDs to print,
 * from a list of statement numbers and a list of cut-off dates, and a raw collection chosen by
 * SelectionCriteria.
 */
package obvatia.dal.billing;

import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the StatementLine records.
 */
public interface IPDStatementLine {

	public ArrayList<Long> getInvoicesToPrintForStatement(ArrayList statementNumbers, ArrayList<Date> cutOffDates) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
