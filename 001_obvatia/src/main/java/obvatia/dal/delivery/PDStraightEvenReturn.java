/*
 * Maps DeliveryOrPickUp objects to STRAIGHTEVENRETURN rows. Single-row load, create and store use
 * the inherited LOAD, CREATE and STORE strings. For create and store, bind writes the ten shared
 * columns in one order; read takes the COLUMNS list back in that same order. The other methods are
 * set-based updates plus one query keyed by route control, and each opens its own statement on the
 * transaction's connection and passes failures to ExceptionHandlerServer.handle. setId writes any
 * id of 0 or below as SQL NULL, and read turns NULL columns back into null references or null
 * quantities.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the straight-even-return records: per stop and article, what is
 * delivered (from a packing note line) and what is picked up (from a soil count line). A record
 * waits without a stop until the stop of its customer and date is made, follows the stop when it
 * moves and loses it when the stop is cancelled.
 */
@Repository
public class PDStraightEvenReturn extends PersistenceDelegate<DeliveryOrPickUp> implements IPDStraightEvenReturn {

	/**
	 * The order must match read: id, stop, distribution point, product, size, finishing method,
	 * packing note line, soil count line, delivery scheme, delivered, returned. CUSTOMER_ID is
	 * written on create but never read back.
	 */
	private static final String COLUMNS = "SER.STRAIGHTEVENRETURN_ID, SER.STOP_ID, SER.DISTRIBUTIONPOINT_ID, SER.PRODUCT_ID, "
			+ "SER.SIZEDEFINITION_ID, SER.FINISHINGMETHOD_ID, SER.PACKINGNOTELINE_ID, SER.SOILCOUNTLINE_ID, SER.DELIVERYSCHEME_ID, "
			+ "SER.QTYDELIVERED, SER.QTYRETURNED";

	/**
	 * The join with STOP means only records already on a stop are found. The stop and customer ids
	 * are each bound twice, first compared with 0 and then with the column, so -1 drops that
	 * filter. Example: with includeDeliveries true and includePickUps false, a row with 0
	 * delivered and 3 returned is left out, while a row with both quantities 0 or null always
	 * passes.
	 */
	private static final String SELECT_FOR_ROUTE_CONTROL = "select " + COLUMNS + " from STRAIGHTEVENRETURN SER, STOP S "
			+ "where S.STOP_ID = SER.STOP_ID and S.ROUTECONTROL_ID = ? "
			+ "and (? <= 0 or SER.STOP_ID = ?) and (? <= 0 or S.CUSTOMER_ID = ?) "
			+ "and (? = 'Y' and NVL(SER.QTYDELIVERED, 0) <> 0 or ? = 'Y' and NVL(SER.QTYRETURNED, 0) <> 0 "
			+ "     or NVL(SER.QTYDELIVERED, 0) = 0 and NVL(SER.QTYRETURNED, 0) = 0) "
			+ "order by SER.STOP_ID, SER.DISTRIBUTIONPOINT_ID, SER.PRODUCT_ID, SER.SIZEDEFINITION_ID";

	/**
	 * Records of a cancelled stop keep their data and wait again without a stop, so ASSIGN_STOP
	 * can later give them to another stop.
	 */
	private static final String CANCEL_STOP = "update STRAIGHTEVENRETURN set STOP_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID = ?";

	/**
	 * Only the delivery side is cleared here: the packing note ids go to null and the delivered
	 * quantity to 0, while the returned quantity and the stop stay.
	 */
	private static final String CANCEL_PACKING_NOTE = "update STRAIGHTEVENRETURN set PACKINGNOTELINE_ID = null, PACKINGNOTE_ID = null, "
			+ "QTYDELIVERED = 0, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ?";

	/**
	 * Parameters are the new stop, the user, the time, then the old stop.
	 */
	private static final String MOVE_STOP = "update STRAIGHTEVENRETURN set STOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID = ?";

	/**
	 * Only waiting records (STOP_ID null) of the customer and date are taken, so a record already
	 * on a stop is never moved by this. The delivery point id is bound twice; a value of 0 or less
	 * takes all distribution points.
	 */
	private static final String ASSIGN_STOP = "update STRAIGHTEVENRETURN set STOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
			+ "where CUSTOMER_ID = ? and DELIVERYDATE = ? and STOP_ID is null "
			+ "and (? <= 0 or DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP where DP.DELIVERYPOINT_ID = ?))";

	public PDStraightEvenReturn() {
		// The 14 placeholders are the id, the ten columns from bind, the customer, the user and
		// the timestamp. STORE has ten columns, the user, the time, and the id in its where
		// clause.
		CREATE = "insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, STOP_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, PACKINGNOTELINE_ID, SOILCOUNTLINE_ID, DELIVERYSCHEME_ID, QTYDELIVERED, QTYRETURNED, CUSTOMER_ID, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(14) + ")";
		LOAD = "select " + COLUMNS + " from STRAIGHTEVENRETURN SER where SER.STRAIGHTEVENRETURN_ID = ?";
		STORE = "update STRAIGHTEVENRETURN set STOP_ID = ?, DISTRIBUTIONPOINT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, "
				+ "FINISHINGMETHOD_ID = ?, PACKINGNOTELINE_ID = ?, SOILCOUNTLINE_ID = ?, DELIVERYSCHEME_ID = ?, QTYDELIVERED = ?, "
				+ "QTYRETURNED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STRAIGHTEVENRETURN_ID = ?";
		REMOVE = "delete from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryOrPickUp po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row is reported as NO_DATA_FOUND, the same way as a failed store.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryOrPickUp po, long sysUserID) throws Exception {
		// The id is drawn and set on the object before binding, so it is set even if the insert
		// then fails.
		po.setID(getTableNextID(Transaction.getConnection(), "STRAIGHTEVENRETURN"));
		stmt.setLong(1, po.getID());
		// bind fills positions 2 to 11 and returns 12, the position of CUSTOMER_ID.
		int i = bind(stmt, 2, po);
		// The customer comes from the distribution point's department; if any link in that chain
		// is null, -1 is passed and setId writes NULL.
		setId(stmt, i++, po.getDistributionPoint() == null || po.getDistributionPoint().getDepartment() == null
				|| po.getDistributionPoint().getDepartment().getCustomer() == null ? -1L
						: po.getDistributionPoint().getDepartment().getCustomer().getID());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryOrPickUp po, long sysUserID) throws Exception {
		// Here bind fills positions 1 to 10 and returns 11, leaving the user at 11, the time at 12
		// and the id at 13; CUSTOMER_ID is never updated.
		int i = bind(stmt, 1, po);
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(i, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * The records on the stops of a route control; a stop or customer id of -1 or less takes all.
	 * Records with a delivery or a pick-up are taken as asked; records with neither always are.
	 */
	public ArrayList<DeliveryOrPickUp> getAllForRouteControl(long routeControlID, long stopID, long customerID,
			boolean includeDeliveries, boolean includePickUps) throws ServerArchipelException {
		ArrayList<DeliveryOrPickUp> list = new ArrayList<>();
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(SELECT_FOR_ROUTE_CONTROL)) {
			int i = 1;
			// The bind order follows the placeholders of SELECT_FOR_ROUTE_CONTROL one by one,
			// including the repeated stop and customer ids.
			stmt.setLong(i++, routeControlID);
			stmt.setLong(i++, stopID);
			stmt.setLong(i++, stopID);
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, customerID);
			// The flags are passed as 'Y' or 'N' because the SQL compares them with the literal
			// 'Y'.
			stmt.setString(i++, includeDeliveries ? "Y" : "N");
			stmt.setString(i++, includePickUps ? "Y" : "N");
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					DeliveryOrPickUp dp = new DeliveryOrPickUp();
					read(rs, dp);
					list.add(dp);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return list;
	}

	@Override
	public void updateRecordsForCancelStop(long stopID) throws ServerArchipelException {
		// update binds the user, the time and then this id, which matches the three placeholders
		// of CANCEL_STOP.
		update(CANCEL_STOP, stopID);
	}

	@Override
	public void updateRecordsForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		update(CANCEL_PACKING_NOTE, packingNoteID);
	}

	@Override
	public void updateRecordsForMoveStop(long fromStopID, long toStopID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(MOVE_STOP)) {
			stmt.setLong(1, toStopID);
			// The update user comes from getSysUserID, not from the caller.
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, fromStopID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Gives the waiting records of the customer for the delivery date to the stop; with a delivery
	 * point only those of its distribution points. The plant and packing department range are not
	 * stored on the records and do not narrow the selection.
	 */
	@Override
	public void updateRecordsForStopPerPlantDepartment(long customerID, Date deliveryDate, long stopID, DeliveryPoint deliveryPoint,
			long plantID, String minPackingDepartmentCode, String maxPackingDepartmentCode) throws ServerArchipelException {
		// A null delivery point becomes -1, so the SQL's "? <= 0" branch takes all distribution
		// points.
		long deliveryPointID = deliveryPoint == null ? -1L : deliveryPoint.getID();
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(ASSIGN_STOP)) {
			int i = 1;
			stmt.setLong(i++, stopID);
			stmt.setLong(i++, getSysUserID());
			stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(i++, customerID);
			stmt.setDate(i++, deliveryDate);
			// The same id fills both the test placeholder and the subquery placeholder.
			stmt.setLong(i++, deliveryPointID);
			stmt.setLong(i, deliveryPointID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * This helper is shared by the two cancel statements, whose three placeholders are always the
	 * user, the time, then the key.
	 */
	private void update(String sql, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(sql)) {
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	private static void read(ResultSet rs, DeliveryOrPickUp dp) throws SQLException {
		int i = 1;
		dp.setID(rs.getLong(i++));
		// getLong returns 0 for NULL, so wasNull must be checked right after each read to tell a
		// NULL column from a real value; nothing may come between the two calls.
		long id = rs.getLong(i++);
		dp.setStop(rs.wasNull() ? null : new Stop(id));
		id = rs.getLong(i++);
		dp.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(i++);
		dp.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(i++);
		dp.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(i++);
		dp.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(i++);
		dp.setPackingNoteLine(rs.wasNull() ? null : new PackingNoteLine(id));
		id = rs.getLong(i++);
		// Unlike the other links, the soil count line is built with the no-argument constructor
		// and then given its id.
		if (!rs.wasNull()) {
			SoilCountLine scl = new SoilCountLine();
			scl.setID(id);
			dp.setSoilCountLine(scl);
		}
		id = rs.getLong(i++);
		dp.setDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(id));
		// A NULL quantity stays null rather than becoming 0, although the route control query
		// treats NULL as 0 when filtering.
		int qty = rs.getInt(i++);
		dp.setQtyDelivered(rs.wasNull() ? null : qty);
		qty = rs.getInt(i++);
		dp.setQtyReturned(rs.wasNull() ? null : qty);
		// Each object that is read gets a blank db flag.
		dp.setDbFlag(' ');
	}

	/**
	 * Writes the ten shared columns starting at position i and returns the next free position; a
	 * null reference is passed as -1 and so stored as NULL.
	 */
	private static int bind(PreparedStatement stmt, int i, DeliveryOrPickUp dp) throws SQLException {
		setId(stmt, i++, dp.getStop() == null ? -1L : dp.getStop().getID());
		setId(stmt, i++, dp.getDistributionPoint() == null ? -1L : dp.getDistributionPoint().getID());
		setId(stmt, i++, dp.getProduct() == null ? -1L : dp.getProduct().getID());
		setId(stmt, i++, dp.getSizeDefinition() == null ? -1L : dp.getSizeDefinition().getID());
		setId(stmt, i++, dp.getFinishingMethod() == null ? -1L : dp.getFinishingMethod().getID());
		setId(stmt, i++, dp.getPackingNoteLine() == null ? -1L : dp.getPackingNoteLine().getID());
		setId(stmt, i++, dp.getSoilCountLine() == null ? -1L : dp.getSoilCountLine().getID());
		setId(stmt, i++, dp.getDeliveryScheme() == null ? -1L : dp.getDeliveryScheme().getID());
		// A null quantity is written as a NUMERIC NULL, not as 0.
		if (dp.getQtyDelivered() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setInt(i++, dp.getQtyDelivered());
		}
		if (dp.getQtyReturned() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setInt(i++, dp.getQtyReturned());
		}
		return i;
	}

	private static void setId(PreparedStatement stmt, int i, long id) throws SQLException {
		// Only ids above 0 are written; 0 and negative ids become NULL, so an object with id 0 is
		// stored as no link.
		if (id > 0) {
			stmt.setLong(i, id);
		} else {
			stmt.setNull(i, Types.NUMERIC);
		}
	}
}
