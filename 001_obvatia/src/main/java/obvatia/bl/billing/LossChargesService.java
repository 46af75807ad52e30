package obvatia.bl.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Garment loss charges: what is charged to a wearer for items that did not come back.
 */
@Service
public class LossChargesService extends GenericService {

	/** Items of the wearer inventory flagged for a loss charge (linked to the loss-charge invoice line). */
	private static final String FLAGGED_ITEMS =
			"select count(*) from UNIQUEITEM where WEARERINVENTORY_ID = ? and LOSSCHARGEINVOICELINE_ID is not null";

	/**
	 * Counts the items of the wearer inventory already flagged for a loss charge. A failed query
	 * is handed to ExceptionHandlerServer, and the count is 0 if the handler returns.
	 */
	public int getQtyOfFlaggedItems(long wearerInventoryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(FLAGGED_ITEMS);
			stmt.setLong(1, wearerInventoryID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the query failed and the handler returned instead of throwing.
		return 0;
	}
}
