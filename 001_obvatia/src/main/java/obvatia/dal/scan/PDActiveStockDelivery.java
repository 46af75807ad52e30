/*
 * Reads and updates active stock delivery rows through the connection of the current Transaction.
 * The alternative out-scan lookup lists the details of a route control's deliveries that have no
 * OUTSCANDATE. Each detail holds its own id, its unique id string and its delivery as a bare
 * PersistentObject carrying only the id. updateOutscanDate writes that column, so once a delivery
 * is marked its details no longer match the lookup. load fills the user id and timestamp of any
 * persistent object from its delivery row.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.ActiveStockDeliveryDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Active stock deliveries (ACTIVESTOCKDELIVERY) of a route control and the items they hold
 * (ACTIVESTOCKDELIVERYDETAIL); OUTSCANDATE is set once the delivery is out-scanned.
 */
@Repository
public class PDActiveStockDelivery implements IPDActiveStockDelivery {

	/**
	 * The join lets the filter use the delivery's route control and out-scan state, and ordering
	 * by detail id gives callers a stable sequence.
	 */
	private static final String DETAILS_TO_OUTSCAN = "select D.ACTIVESTOCKDELIVERYDETAIL_ID, D.ACTIVESTOCKDELIVERY_ID, D.UNIQUEID"
			+ " from ACTIVESTOCKDELIVERYDETAIL D join ACTIVESTOCKDELIVERY A on A.ACTIVESTOCKDELIVERY_ID = D.ACTIVESTOCKDELIVERY_ID"
			+ " where A.ROUTECONTROL_ID = ? and A.OUTSCANDATE is null order by D.ACTIVESTOCKDELIVERYDETAIL_ID";
	private static final String LOAD = "select SYSTEMUSER_ID, TIMESTAMP from ACTIVESTOCKDELIVERY where ACTIVESTOCKDELIVERY_ID = ?";

	/** The details of the route control's deliveries not out-scanned yet. */
	@Override
	public ArrayList getAllForActiveOutscanAlternativeProcedure(long routeControlID) throws ServerArchipelException {
		ArrayList<ActiveStockDeliveryDetail> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(DETAILS_TO_OUTSCAN);
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ActiveStockDeliveryDetail d = new ActiveStockDeliveryDetail(rs.getLong(1));
				d.setActiveStockDelivery(new PersistentObject(rs.getLong(2)));
				d.setUniqueID(rs.getString(3));
				al.add(d);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** Reads the delivery's update info. */
	@Override
	public void load(PersistentObject po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// An unknown id is turned into an SQLException with the NO_DATA_FOUND code, so it
			// follows the same handling path as database errors instead of leaving po unchanged
			// without notice.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(1));
			po.setTimestamp(rs.getTimestamp(2));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateOutscanDate(long activeStockDeliveryID, Timestamp outscanDate) throws ServerArchipelException {
		// Only the out-scan column is written; the user id and timestamp that load reads stay
		// unchanged.
		MappedPD.execute("update ACTIVESTOCKDELIVERY set OUTSCANDATE = ? where ACTIVESTOCKDELIVERY_ID = ?", outscanDate, activeStockDeliveryID);
	}
}
