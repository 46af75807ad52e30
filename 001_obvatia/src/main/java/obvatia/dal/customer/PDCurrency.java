/*
 * Maps currencies between the CURRENCY table and Currency objects, and finds a currency by code,
 * by customer, or by the plant of a business unit. The inherited persistence flow runs the SQL set
 * in the constructor and calls loadInfo, create and store, which share fill and bind so column and
 * parameter order stay the same. Every query selects the same eight columns, so currencies
 * returned by selectOne also carry user and time.
 */
package obvatia.dal.customer;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the currencies (table CURRENCY): code, decimals of prices and of invoice amounts,
 * rounding method and exchange rate.
 */
@Repository
public class PDCurrency extends PersistenceDelegate<Currency> implements IPDCurrency {

	/**
	 * fill reads these eight columns by position in this order, so a new column must be added in
	 * both places.
	 */
	private static final String COLUMNS = "CURRENCY.CURRENCY_ID, CURRENCY.CODE, CURRENCY.DECIMALS, CURRENCY.INVOICEAMOUNTDECIMALS, "
			+ "CURRENCY.ROUNDINGMETHOD, CURRENCY.EXCHANGERATE, CURRENCY.SYSTEMUSER_ID, CURRENCY.TIMESTAMP";
	private static final String BY_CODE = "select " + COLUMNS + " from CURRENCY where CURRENCY.CODE = ?";
	private static final String OF_CUSTOMER = "select " + COLUMNS + " from CURRENCY join CUSTOMER C on C.CURRENCY_ID = CURRENCY.CURRENCY_ID where C.CUSTOMER_ID = ?";
	private static final String OF_PLANT_OF_BU = "select " + COLUMNS + " from CURRENCY join PLANT P on P.CURRENCY_ID = CURRENCY.CURRENCY_ID "
			+ "join BUSINESSUNIT BU on BU.PLANT_ID = P.PLANT_ID where BU.BUSINESSUNIT_ID = ?";

	public PDCurrency() {
		CREATE = "insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS, ROUNDINGMETHOD, EXCHANGERATE, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(8) + ")";
		STORE = "update CURRENCY set CODE = ?, DECIMALS = ?, INVOICEAMOUNTDECIMALS = ?, ROUNDINGMETHOD = ?, EXCHANGERATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CURRENCY_ID = ?";
		LOAD = "select " + COLUMNS + " from CURRENCY where CURRENCY.CURRENCY_ID = ?";
		REMOVE = "delete from CURRENCY where CURRENCY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CURRENCY where CURRENCY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Currency po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("No CURRENCY " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			fill(rs, po);
		}
	}

	private static void fill(ResultSet rs, Currency c) throws SQLException {
		int i = 1;
		c.setID(rs.getLong(i++));
		c.setCode(rs.getString(i++));
		c.setDecimals(rs.getInt(i++));
		c.setInvoiceAmountDecimals(rs.getInt(i++));
		c.setRoundingMethod(rs.getInt(i++));
		c.setExchangeRate(rs.getDouble(i++));
		c.setSystemUserID(rs.getLong(i++));
		c.setTimestamp(rs.getTimestamp(i++));
	}

	@Override
	public long create(PreparedStatement stmt, Currency po, long sysUserID) throws Exception {
		long id = getTableNextID("CURRENCY");
		stmt.setLong(1, id);
		// bind from 2 puts code through time at indexes 2 to 8, matching the placeholders that
		// follow the id at 1.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Currency po, long sysUserID) throws Exception {
		// bind from 1 fills indexes 1 to 7 and returns 8, the next free index, which is the id in
		// the where clause of STORE.
		int next = bind(stmt, 1, po, sysUserID);
		stmt.setLong(next, po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, Currency po, long sysUserID) throws SQLException {
		stmt.setString(i++, po.getCode());
		stmt.setInt(i++, po.getDecimals());
		stmt.setInt(i++, po.getInvoiceAmountDecimals());
		stmt.setInt(i++, po.getRoundingMethod());
		stmt.setDouble(i++, po.getExchangeRate());
		stmt.setLong(i++, sysUserID);
		// The current time is stamped at binding, not taken from the currency.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * The key is an Object so the code string and the long ids can share this method through the
	 * inherited bindValue. Only the first row is used, and null is returned when none matches.
	 */
	private Currency selectOne(String sql, Object key) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bindValue(stmt, 1, key);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Currency c = new Currency();
				fill(rs, c);
				return c;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public Currency getCurrencyByCode(String code) throws ServerArchipelException {
		// If several currencies shared a code, the first row would be taken, in no set order.
		return selectOne(BY_CODE, code);
	}

	@Override
	public String getCurrencyCode(long currencyID) throws ServerArchipelException {
		Currency c = new Currency(currencyID);
		// The inherited load fills the whole currency, though only the code is returned.
		loadInfo(c, false);
		return c.getCode();
	}

	/** The currency of the customer, or null when it has none. */
	@Override
	public Currency getCurrencyInfoBasedOnCustomerID(long customerID) throws ServerArchipelException {
		return selectOne(OF_CUSTOMER, customerID);
	}

	/** The currency of the plant of the business unit. */
	@Override
	public Currency getPlantCurrencyByBU(long businessUnitID) throws ServerArchipelException {
		return selectOne(OF_PLANT_OF_BU, businessUnitID);
	}

	/** The rows matching the criteria (all without criteria), in order of id, each fully loaded. */
	@Override
	public ArrayList<Currency> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Currency> result = new ArrayList<>();
		String where = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only ids are selected; each currency is then read in full by load, one more query
			// per row.
			stmt = Transaction.getConnection().prepareStatement("select CURRENCY_ID from CURRENCY" + (where == null ? "" : " where " + where) + " order by CURRENCY_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Currency po = new Currency(rs.getLong(1));
				load(po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
