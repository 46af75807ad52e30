/*
 * Reads and writes ADDRESS rows: the constructor fills the inherited CREATE, STORE, LOAD, REMOVE
 * and LOCK_AND_GET_UPD_INFO texts, and loadInfo, create and store bind and run the statement they
 * are given through the shared fill and bind helpers, which both follow the column order of
 * COLUMNS. The other lookups open their own statements on Transaction.getConnection, pass failures
 * to ExceptionHandlerServer.handle and close resources in finally.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of the addresses (table ADDRESS) of customers, delivery points and contact persons.
 */
@Repository
public class PDAddress extends PersistenceDelegate<Address> implements IPDAddress {

	/**
	 * These are the eight address columns in the order fill reads and bind writes them, so a
	 * change of order here needs the same change in both helpers.
	 */
	private static final String COLUMNS = "STREET, STREET2, HOUSENR, HOUSENREXT, ZIPCODE, CITY, STATE, COUNTY";
	private static final String ZIPCODE_OF_BU = "select A.ZIPCODE from ADDRESS A join PLANT P on P.ADDRESS_ID = A.ADDRESS_ID join BUSINESSUNIT BU on BU.PLANT_ID = P.PLANT_ID where BU.BUSINESSUNIT_ID = ?";

	public PDAddress() {
		// Eleven placeholders: the new id, the eight COLUMNS, the system user and the timestamp;
		// create binds the id at 1 and the rest from 2.
		CREATE = "insert into ADDRESS (ADDRESS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		// The id comes last, as the eleventh parameter, because bind started at 1 returns 11.
		STORE = "update ADDRESS set STREET = ?, STREET2 = ?, HOUSENR = ?, HOUSENREXT = ?, ZIPCODE = ?, CITY = ?, STATE = ?, COUNTY = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ADDRESS_ID = ?";
		LOAD = "select " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from ADDRESS where ADDRESS_ID = ?";
		REMOVE = "delete from ADDRESS where ADDRESS_ID = ?";
		// FOR UPDATE keeps the row locked for the rest of the transaction while its last user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ADDRESS where ADDRESS_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Address po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// The vendor code NO_DATA_FOUND marks a missing row, as opposed to other SQL
				// failures.
				throw new SQLException("No ADDRESS " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// fill started at column 1 returns 9, so the system user is column 9 and the timestamp
			// column 10, as in LOAD.
			int i = fill(rs, 1, po);
			po.setSystemUserID(rs.getLong(i++));
			po.setTimestamp(rs.getTimestamp(i++));
		}
	}

	private static int fill(ResultSet rs, int i, Address a) throws SQLException {
		a.setStreet(rs.getString(i++));
		a.setStreet2(rs.getString(i++));
		a.setHouseNr(rs.getLong(i++));
		a.setHouseNrExt(rs.getString(i++));
		a.setZipCode(rs.getString(i++));
		a.setCity(rs.getString(i++));
		a.setState(rs.getString(i++));
		a.setCounty(rs.getString(i++));
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Address po, long sysUserID) throws Exception {
		// The id is taken from getTableNextID before the insert and returned as the new row's id.
		long id = getTableNextID("ADDRESS");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Address po, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, 1, po, sysUserID), po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, Address a, long sysUserID) throws SQLException {
		stmt.setString(i++, a.getStreet());
		stmt.setString(i++, a.getStreet2());
		stmt.setLong(i++, a.getHouseNr());
		stmt.setString(i++, a.getHouseNrExt());
		stmt.setString(i++, a.getZipCode());
		stmt.setString(i++, a.getCity());
		stmt.setString(i++, a.getState());
		stmt.setString(i++, a.getCounty());
		stmt.setLong(i++, sysUserID);
		// The timestamp comes from the server clock at bind time, not from a value the address
		// carries.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** Whether an address matches the conditions of the criteria (e.g. zip code and country). */
	@Override
	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException {
		// When the criteria yield no condition (null), every address is counted, so any non-empty
		// table gives true.
		String where = getSQLWhere(sc);
		Object count = selectOneColumnGeneric("select count(*) from ADDRESS" + (where == null ? "" : " where " + where), sc);
		// A result that is not a Number, including null, gives false.
		return count instanceof Number && ((Number) count).longValue() > 0;
	}

	/** The zip code of the address of the business unit's plant (where it ships from), or null. */
	@Override
	public String getZipCodeBasedOnBusinessUnit(long businessUnitId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(ZIPCODE_OF_BU);
			stmt.setLong(1, businessUnitId);
			rs = stmt.executeQuery();
			// Only the first row is read, and no plant address gives null.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** Fills the addresses of the map (keyed by their ids) from the database, in one query. */
	@Override
	public void loadDeliveryAddressesById(Map<Long, Address> addressMapById) throws ServerArchipelException {
		// Returning early also keeps the query from being built with an IN list that has no
		// placeholders.
		if (addressMapById == null || addressMapById.isEmpty()) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select ADDRESS_ID, " + COLUMNS + " from ADDRESS where ADDRESS_ID in ("
					+ getParams(addressMapById.size()) + ")");
			int i = 1;
			// Keys are bound in iteration order; the order does not matter, because each row is
			// matched back by its ADDRESS_ID.
			for (Long id : addressMapById.keySet()) {
				stmt.setLong(i++, id);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Address a = addressMapById.get(rs.getLong(1));
				if (a != null) {
					// Column 1 is ADDRESS_ID, so the address fields start at column 2; an address
					// with no row stays as it was.
					fill(rs, 2, a);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
