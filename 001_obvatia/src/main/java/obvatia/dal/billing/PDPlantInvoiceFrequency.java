/*
 * Looks up a plant's invoice frequencies with plain JDBC on the current transaction's connection,
 * joining INVOICEFREQUENCY to PLANTINVOICEFREQUENCY through the two SQL constants. Each method
 * prepares its statement, binds the plant (and the use), reads at most one row, closes result set
 * and statement in finally, and hands any exception to ExceptionHandlerServer, falling back to
 * null or false.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The invoice frequencies a plant uses (PLANTINVOICEFREQUENCY), with the use they serve
 * (USAGE: 1 invoices, 2 statements).
 */
@Repository
public class PDPlantInvoiceFrequency implements IPDPlantInvoiceFrequency {

	/**
	 * Ascending INVOICEFREQUENCYNUMBER puts the lowest-numbered monthly frequency first, and that
	 * first row is the only one the loader keeps.
	 */
	private static final String MONTHLY_FOR_USAGE = "select IFR.INVOICEFREQUENCY_ID from INVOICEFREQUENCY IFR, PLANTINVOICEFREQUENCY PIF"
			+ " where PIF.INVOICEFREQUENCY_ID = IFR.INVOICEFREQUENCY_ID and PIF.PLANT_ID = ? and PIF.USAGE_ = ? and IFR.MONTHLY = 'Y'"
			+ " order by IFR.INVOICEFREQUENCYNUMBER";
	/**
	 * Counts across all uses, since USAGE_ is not filtered; number 1 is left out, so only
	 * frequency numbers of 2 and above count.
	 */
	private static final String MONTHLY_WITH_COEFFICIENT = "select count(*) from INVOICEFREQUENCY IFR, PLANTINVOICEFREQUENCY PIF"
			+ " where PIF.INVOICEFREQUENCY_ID = IFR.INVOICEFREQUENCY_ID and PIF.PLANT_ID = ? and IFR.MONTHLY = 'Y' and IFR.INVOICEFREQUENCYNUMBER > 1";

	/** The plant's first monthly frequency for the use (2: statement generation), loaded; null when there is none. */
	@Override
	public InvoiceFrequency getMonthlyInvoiceFrequencyForStatementGenerationProcess(long plantID, int usage) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(MONTHLY_FOR_USAGE);
			stmt.setLong(1, plantID);
			stmt.setInt(2, usage);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Only the id comes from this query; genericLoadInfo fills the rest of the
				// frequency from it.
				return PersistenceDelegate.genericLoadInfo(new InvoiceFrequency(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when the query returns no row, or when the handler returns instead of throwing.
		return null;
	}

	/** True when the plant has a monthly frequency of more than one month. */
	@Override
	public boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(MONTHLY_WITH_COEFFICIENT);
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// count(*) yields one row, so rs.next() is true for any plant; a plant with no
			// matching frequency gives 0 and therefore false.
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
