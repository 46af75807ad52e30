/*
 * Maps countries between the COUNTRY table and Country objects. It also finds the country of a
 * customer, of the plant of a customer's default business unit, of a plant serving a stock room,
 * or a country with tax defined. The inherited persistence flow runs the SQL set up in the
 * constructor and calls loadInfo, create and store with the prepared statements. Those share fill
 * and bind, so column and parameter order stay aligned. The lookups go through selectOne, which
 * builds a country from the first row only and without the user and time columns.
 */
package obvatia.dal.customer;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Country;
import obvatia.bl.Main;
import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the countries (table COUNTRY: code, description, default currency and whether tax
 * is defined for it) and the lookups of the country of a customer, business unit or stock room.
 */
@Repository
public class PDCountry extends PersistenceDelegate<Country> implements IPDCountry {

	/**
	 * fill reads these five columns by position 1 to 5, so every query built on them must keep
	 * this order at the start.
	 */
	private static final String COLUMNS = "CO.COUNTRY_ID, CO.CODE, CO.DESCRIPTION, CO.CURRENCY_ID, CO.DEFINETAX";
	private static final String OF_CUSTOMER = "select " + COLUMNS + " from COUNTRY CO join CUSTOMER C on C.COUNTRY_ID = CO.COUNTRY_ID where C.CUSTOMER_ID = ?";
	private static final String OF_CUSTOMER_BU = "select " + COLUMNS + " from COUNTRY CO join PLANT P on P.COUNTRY_ID = CO.COUNTRY_ID "
			+ "join BUSINESSUNIT BU on BU.PLANT_ID = P.PLANT_ID join CUSTOMER C on C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID where C.CUSTOMER_ID = ?";
	/**
	 * Several business units may serve the stock room; the row limit keeps one of them, and no
	 * order clause decides which.
	 */
	private static final String OF_STOCKROOM = "select " + COLUMNS + " from COUNTRY CO join PLANT P on P.COUNTRY_ID = CO.COUNTRY_ID "
			+ "join BUSINESSUNIT BU on BU.PLANT_ID = P.PLANT_ID join STOCKROOMSSERVICINGBU SRSB on SRSB.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
			+ "where SRSB.STOCKROOM_ID = ? and rownum = 1";
	/**
	 * The id is bound twice and -1 turns the id test off. With -1 all taxed countries come back
	 * ordered by id and selectOne takes the lowest id. With 12, country 12 comes back only if tax
	 * is defined for it, else null.
	 */
	private static final String TAXABLE = "select " + COLUMNS + " from COUNTRY CO where CO.DEFINETAX = 'Y' and (? = -1 or CO.COUNTRY_ID = ?) order by CO.COUNTRY_ID";

	public PDCountry() {
		// Parameter order must match create: the id first, then the six values that bind sets from
		// index 2.
		CREATE = "insert into COUNTRY (COUNTRY_ID, CODE, DESCRIPTION, CURRENCY_ID, DEFINETAX, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update COUNTRY set CODE = ?, DESCRIPTION = ?, CURRENCY_ID = ?, DEFINETAX = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COUNTRY_ID = ?";
		// LOAD adds user and time as columns 6 and 7 after the shared five; only loadInfo reads
		// them.
		LOAD = "select " + COLUMNS + ", CO.SYSTEMUSER_ID, CO.TIMESTAMP from COUNTRY CO where CO.COUNTRY_ID = ?";
		REMOVE = "delete from COUNTRY where COUNTRY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COUNTRY where COUNTRY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Country po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row is raised as an SQLException carrying the no-data code, so a load
				// of an unknown id fails instead of leaving the country empty.
				throw new SQLException("No COUNTRY " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			fill(rs, po);
			po.setSystemUserID(rs.getLong(6));
			po.setTimestamp(rs.getTimestamp(7));
		}
	}

	private static void fill(ResultSet rs, Country c) throws SQLException {
		c.setID(rs.getLong(1));
		c.setCode(rs.getString(2));
		c.setDescription(rs.getString(3));
		long currencyID = rs.getLong(4);
		// getLong returns 0 for SQL NULL, so wasNull is checked right after it to tell a missing
		// currency from id 0; the currency built here holds only its id.
		c.setDefaultCurrency(rs.wasNull() ? null : new Currency(currencyID));
		// Any stored value other than "Y", NULL included, reads as no tax.
		c.setDefineTax("Y".equals(rs.getString(5)));
	}

	@Override
	public long create(PreparedStatement stmt, Country po, long sysUserID) throws Exception {
		long id = getTableNextID("COUNTRY");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Country po, long sysUserID) throws Exception {
		// bind from 1 fills code to time at indexes 1 to 6 and returns 6, so the id goes to 7, the
		// where clause of STORE.
		stmt.setLong(bind(stmt, 1, po, sysUserID) + 1, po.getID());
		stmt.executeUpdate();
	}

	/** Binds code, description, currency, tax flag, user and time from index i; returns the index of the time parameter. */
	private static int bind(PreparedStatement stmt, int i, Country c, long sysUserID) throws SQLException {
		stmt.setString(i++, c.getCode());
		stmt.setString(i++, c.getDescription());
		if (c.getDefaultCurrency() != null) {
			stmt.setLong(i++, c.getDefaultCurrency().getID());
		} else {
			// A missing default currency is written as NULL, which fill reads back as null through
			// wasNull.
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		stmt.setString(i++, c.isDefineTax() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		// The time is taken at binding, not from the country, so each create or store stamps the
		// current moment.
		stmt.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Binds the keys in order from index 1, so a query that needs the same id twice gets it passed
	 * twice. Returns null when no row matches, and the result set and statement are closed in
	 * every case.
	 */
	private Country selectOne(String sql, long... keys) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < keys.length; i++) {
				stmt.setLong(i + 1, keys[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				Country c = new Country();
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

	/** The country of the plant of the customer's default business unit. */
	@Override
	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		return selectOne(OF_CUSTOMER_BU, customerID);
	}

	@Override
	public Country getCountryForStockroom(long stockroomID) throws ServerArchipelException {
		return selectOne(OF_STOCKROOM, stockroomID);
	}

	@Override
	public Country getCountryOfCustomer(long customerID) throws ServerArchipelException {
		return selectOne(OF_CUSTOMER, customerID);
	}

	/** The id of the default currency of the country, -1 when it has none. */
	@Override
	public long getCurrencyIdForCountry(long countryID) throws ServerArchipelException {
		Country c = new Country(countryID);
		loadInfo(c, false);
		// -1 stands for a country without a default currency.
		return c.getDefaultCurrency() == null ? -1 : c.getDefaultCurrency().getID();
	}

	/** The first country for which tax is defined. */
	@Override
	public Country getTaxableCountry() throws ServerArchipelException {
		return getTaxableCountry(-1L);
	}

	/** The country if tax is defined for it (any such country with -1), else null. */
	@Override
	public Country getTaxableCountry(long countryID) throws ServerArchipelException {
		return selectOne(TAXABLE, countryID, countryID);
	}

	/** As {@link #getTaxableCountry(long)}; with loadCurrency the default currency is loaded too. */
	@Override
	public Country getTaxableCountry(long countryID, boolean loadCurrency) throws ServerArchipelException {
		Country c = getTaxableCountry(countryID);
		// The country from selectOne holds a currency with only its id; the currency repository
		// fills in the other fields on that same object.
		if (c != null && loadCurrency && c.getDefaultCurrency() != null) {
			Main.getBean(IPDCurrency.class).loadInfo(c.getDefaultCurrency(), false);
		}
		return c;
	}

	/** The rows matching the criteria (all without criteria), in order of id, each fully loaded. */
	@Override
	public ArrayList<Country> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Country> result = new ArrayList<>();
		String where = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only ids are selected here; each country is then read in full by the inherited load,
			// one more query per row.
			stmt = Transaction.getConnection().prepareStatement("select COUNTRY_ID from COUNTRY" + (where == null ? "" : " where " + where) + " order by COUNTRY_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Country po = new Country(rs.getLong(1));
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
