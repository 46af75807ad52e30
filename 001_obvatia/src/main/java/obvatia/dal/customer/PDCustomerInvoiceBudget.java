/*
 * Attaches the monthly amounts to each budget definition chosen by selection criteria, and
 * replaces a definition's amounts as a whole. Loading takes the definitions from
 * pdCustomerBudgetDefinition, then runs one query per definition for its CUSTOMERINVOICEBUDGET
 * rows, ordered by year and month. Storing deletes the definition's rows and inserts one row per
 * list element.
 */
package obvatia.dal.customer;

import java.io.Serializable;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The amounts a customer may be invoiced per month under a budget definition (table CUSTOMERINVOICEBUDGET).
 */
@Repository
public class PDCustomerInvoiceBudget implements IPDCustomerInvoiceBudget {

	private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;

	/** The budget of one month of a definition. */
	public static class Budget implements Serializable {
		private static final long serialVersionUID = 1L;
		public int year;
		public int month;
		public double amount;

		public Budget(int year, int month, double amount) {
			this.year = year;
			this.month = month;
			this.amount = amount;
		}
	}

	/** The definitions of the criteria, each with its monthly budgets (Budget objects). */
	@Override
	public ArrayList<CustomerBudgetDefinition> loadAllCustomerInvoiceBudgets(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<CustomerBudgetDefinition> definitions = pdCustomerBudgetDefinition.getCollection(sc);
		for (CustomerBudgetDefinition definition : definitions) {
			ArrayList<Budget> budgets = new ArrayList<>();
			for (Object[] row : SqlRows.rows("select YEAR_, MONTH_, AMOUNT from CUSTOMERINVOICEBUDGET where CUSTOMERBUDGETDEFINITION_ID = ? order by YEAR_, MONTH_",
					definition.getID())) {
				// A null AMOUNT becomes 0, and year and month are read as whole numbers.
				budgets.add(new Budget((int) SqlRows.toLong(row[0]), (int) SqlRows.toLong(row[1]), row[2] == null ? 0 : ((Number) row[2]).doubleValue()));
			}
			definition.setAllCustomerInvoiceBudgets(budgets);
		}
		return definitions;
	}

	/** Makes the list the definition's monthly budgets. */
	@Override
	public void storeAll(long customerBudgetDefinitionID, ArrayList allCustomerInvoiceBudgets) throws ServerArchipelException {
		// Deleting first makes the list the whole set of rows: an empty list leaves the definition
		// with none, and a month left out is removed.
		SqlRows.update("delete from CUSTOMERINVOICEBUDGET where CUSTOMERBUDGETDEFINITION_ID = ?", customerBudgetDefinitionID);
		for (Object o : allCustomerInvoiceBudgets) {
			// Every element must be a Budget; any other object fails the cast after the delete has
			// already run.
			Budget b = (Budget) o;
			SqlRows.update("insert into CUSTOMERINVOICEBUDGET (CUSTOMERBUDGETDEFINITION_ID, YEAR_, MONTH_, AMOUNT, TIMESTAMP) values (?, ?, ?, ?, ?)",
					customerBudgetDefinitionID, b.year, b.month, b.amount, new java.sql.Timestamp(System.currentTimeMillis()));
		}
	}
}
