package obvatia.dal.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The invoice line types whose amounts count for a customer budget definition (table CUSTOMERBUDGETDEFINVLINETYPE).
 */
@Repository
public class PDCustomerBudgetDefInvoiceLineType implements IPDCustomerBudgetDefInvoiceLineType {

	/** An invoice line type of a budget definition. */
	public static class Link implements Serializable {
		private static final long serialVersionUID = 1L;
		public long customerBudgetDefinitionID;
		public long invoiceLineTypeID;

		public Link(long customerBudgetDefinitionID, long invoiceLineTypeID) {
			this.customerBudgetDefinitionID = customerBudgetDefinitionID;
			this.invoiceLineTypeID = invoiceLineTypeID;
		}
	}

	/** The invoice line types of the definition (Link objects). */
	@Override
	public List getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
		List<Link> al = new ArrayList<>();
		// Sorting by type id keeps the returned order stable between calls.
		for (long id : SqlRows.ids("select INVOICELINETYPE_ID from CUSTOMERBUDGETDEFINVLINETYPE where CUSTOMERBUDGETDEFINITION_ID = ? order by INVOICELINETYPE_ID",
				customerBudgetDefID)) {
			al.add(new Link(customerBudgetDefID, id));
		}
		return al;
	}

	/**
	 * Whether another budget definition of the same customer that overlaps the time span counts one of
	 * the definition's invoice line types too.
	 */
	@Override
	public boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, Date startDate, Date endDate) throws ServerArchipelException {
		// Spans overlap when the other definition starts on or before this span's end and ends on
		// or after its start. A null span end or a null ENDDATE means open-ended. The definition
		// itself is excluded by its id, so only other definitions of the same customer count.
		return SqlRows.exists("select 1 from CUSTOMERBUDGETDEFINVLINETYPE L, CUSTOMERBUDGETDEFINITION D, CUSTOMERBUDGETDEFINITION OWN "
				+ "where OWN.CUSTOMERBUDGETDEFINITION_ID = ? and D.CUSTOMER_ID = OWN.CUSTOMER_ID and D.CUSTOMERBUDGETDEFINITION_ID <> OWN.CUSTOMERBUDGETDEFINITION_ID "
				+ "and (? is null or D.STARTDATE <= ?) and (D.ENDDATE is null or D.ENDDATE >= ?) and L.CUSTOMERBUDGETDEFINITION_ID = D.CUSTOMERBUDGETDEFINITION_ID "
				+ "and L.INVOICELINETYPE_ID in (select INVOICELINETYPE_ID from CUSTOMERBUDGETDEFINVLINETYPE where CUSTOMERBUDGETDEFINITION_ID = ?)",
				customerBudgetDefID, endDate, endDate, startDate, customerBudgetDefID);
	}

	/** Removes the invoice line types of the definition. */
	@Override
	public void remove(long customerBudgetDefID) throws ServerArchipelException {
		SqlRows.update("delete from CUSTOMERBUDGETDEFINVLINETYPE where CUSTOMERBUDGETDEFINITION_ID = ?", customerBudgetDefID);
	}

	/** Makes the links of the list the invoice line types of their definitions. */
	@Override
	public void updateInvoiceLineTypesForCustomerBudget(List customerBudgetLineTypes) throws ServerArchipelException {
		// Every definition in the list is cleared before any insert. This way a list with several
		// links to one definition keeps all of them. Clearing inside the insert loop would delete
		// links inserted a moment earlier. Definitions absent from the list keep their links, and
		// an empty list changes nothing.
		for (Object o : customerBudgetLineTypes) {
			remove(((Link) o).customerBudgetDefinitionID);
		}
		for (Object o : customerBudgetLineTypes) {
			Link link = (Link) o;
			SqlRows.update("insert into CUSTOMERBUDGETDEFINVLINETYPE (CUSTOMERBUDGETDEFINITION_ID, INVOICELINETYPE_ID, TIMESTAMP) values (?, ?, ?)",
					link.customerBudgetDefinitionID, link.invoiceLineTypeID, new java.sql.Timestamp(System.currentTimeMillis()));
		}
	}
}
