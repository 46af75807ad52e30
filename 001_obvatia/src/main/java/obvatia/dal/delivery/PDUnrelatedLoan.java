package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Unrelated loans (UNRELATEDLOAN): pieces lent to a customer outside its product list, from a start date, with the
 * quantity delivered and the quantity returned so far; a loan is open while less is returned than delivered.
 */
@Repository
public class PDUnrelatedLoan extends MappedPD<UnrelatedLoan> implements IPDUnrelatedLoan {

	/** The customer's loans open on the date. */
	private static final String OPEN = " where CUSTOMER_ID = ? and STARTDATE <= ? and NVL(RETURNEDQTY, 0) < NVL(DELIVEREDQTY, 0)";

	public PDUnrelatedLoan() {
		super(UnrelatedLoan.class);
	}

	/** The customer's loans still open on the invoice date, to be charged as lost. */
	@Override
	public ArrayList getCollectionForLossCharges(long customerID, Date invoiceDate) throws ServerArchipelException {
		// The customer and the date fill the two parameters of OPEN.
		return query(getSelect() + OPEN + " order by STARTDATE, UNRELATEDLOAN_ID", customerID, invoiceDate);
	}

	/** One open loan of the customer on the count date per product and size (the oldest), to be counted on a soil ticket. */
	@Override
	public List<UnrelatedLoan> getCollectionForSoilTicket(long customerID, Date countDate, boolean fromCleanroomBatch) throws ServerArchipelException {
		// The lowest id per product and size stands for the group. It is found among the open
		// loans only.
		return query(getSelect() + " where UNRELATEDLOAN_ID in (select min(UNRELATEDLOAN_ID) from UNRELATEDLOAN" + OPEN
				+ " group by PRODUCT_ID, SIZEDEFINITION_ID) order by UNRELATEDLOAN_ID", customerID, countDate);
	}

	/** Removes the customer's loans started on the date under the reference (a cancelled invoice's note). */
	@Override
	public void deleteUnrelatedLoans(Date startDate, String referenceNumber, long customerID) throws ServerArchipelException {
		// All three must match. A loan with a null reference is never removed here.
		execute("delete from UNRELATEDLOAN where CUSTOMER_ID = ? and STARTDATE = ? and REFERENCENUMBER = ?", customerID, startDate, referenceNumber);
	}

	/**
	 * Books a quantity on the customer's loans of the product and size. For "deliveredqty" a new loan starts on the date;
	 * otherwise the quantity is returned on the open loans, oldest first (taken back, newest first, when not added),
	 * and a loan fully returned gets the date as its return date.
	 *
	 * @return the quantity no loan could take (more returned than lent), 0 when all was booked
	 */
	@Override
	public double processUnrelatedLoan(long customerID, long productID, long sizeID, double quantity, String referenceNumber, String column,
			boolean add, Date date) throws ServerArchipelException {
		// Any other column name is booked as a return. The quantity is cut to a whole number.
		if ("deliveredqty".equalsIgnoreCase(column)) {
			execute("insert into UNRELATEDLOAN (UNRELATEDLOAN_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, DELIVEREDQTY, RETURNEDQTY,"
					+ " REFERENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (UNRELATEDLOAN_SEQ.nextval, ?, ?, ?, ?, ?, 0, ?, ?, CURRENT_TIMESTAMP)",
					customerID, productID, sizeID, date, (int) quantity, referenceNumber, getSysUserID());
			return 0;
		}
		// Example: return 6 against open loans 5 delivered/2 returned and 4/0. The first takes 3,
		// reaches 5 and gets the return date. The second takes 3, reaching 3 with no date. 0 is
		// returned. Returning 10 would leave 3.
		double rest = quantity;
		for (UnrelatedLoan loan : query(getSelect() + " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and "
				+ (add ? "NVL(RETURNEDQTY, 0) < NVL(DELIVEREDQTY, 0) order by STARTDATE, UNRELATEDLOAN_ID" : "NVL(RETURNEDQTY, 0) > 0 order by STARTDATE desc, UNRELATEDLOAN_ID desc"),
				customerID, productID, sizeID)) {
			if (rest <= 0) {
				break;
			}
			// Taking back is limited to what the loan has returned. Any take above 0 drops it
			// below delivered, so the return date is cleared. A fraction below one gives 0 and
			// stays in the result.
			int take = (int) Math.min(rest, add ? loan.getDeliveredQty() - loan.getReturnedQty() : loan.getReturnedQty());
			int returned = loan.getReturnedQty() + (add ? take : -take);
			execute("update UNRELATEDLOAN set RETURNEDQTY = ?, RETURNDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where UNRELATEDLOAN_ID = ?",
					returned, returned >= loan.getDeliveredQty() ? date : null, getSysUserID(), loan.getID());
			rest -= take;
		}
		return rest;
	}
}
