/*
 * Reads and writes container rent prices, each a GENERALCONTAINERRENTPRICE row that links a
 * general price list and a container type to a price and a start date. The constructor hands the
 * insert, update and delete SQL to the PDPOChild base, and createOrStore binds values by position
 * onto a statement built from that SQL. The query methods take the connection from Transaction,
 * bind by position, pass any exception to ExceptionHandlerServer.handle and close the result set
 * and statement in finally. Customer lookups join PRICELISTPERCUSTOMER and rank rows by priority,
 * then by newest start date.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.containerbilling.GeneralContainerRentPrice;
import obvatia.bl.delivery.ContainerType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for price rows that are children of a general price list; getParentID returns
 * that price list's ID.
 */
@Repository
public final class PDGeneralContainerRentPrice extends PDPOChild<GeneralContainerRentPrice> implements IPDGeneralContainerRentPrice {

	public PDGeneralContainerRentPrice() {
		// The static builders supply the SQL because instance methods cannot be called in the
		// arguments of super(); column order here must match the bindings in createOrStore.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		// LOAD holds the same single-row select by ID that load() prepares.
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public List<GeneralContainerRentPrice> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		return this.getInfoCollection(parentID, sc);
	}

	@Override
	public List<GeneralContainerRentPrice> loadAll(long parentID) throws ServerArchipelException {
		// Passing null criteria skips the extra AND clause and its bind variables.
		return this.getInfoCollection(parentID, null);
	}

	/**
	 * Returns every price of one price list and flags each row as the price in effect. With start
	 * dates 10, 40 and 90 days ago and one 30 days ahead, only the row from 10 days ago gets 1,
	 * because the subselect takes the latest start date at or before sysdate for the same
	 * container type and price list.
	 */
	private List<GeneralContainerRentPrice> getInfoCollection(long generalPriceListID, SelectionCriteria sc)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index;
		ResultSet rs = null;

		ArrayList<GeneralContainerRentPrice> al = new ArrayList<GeneralContainerRentPrice>();
		try {
			// The first value bound below is the language ID, so the binding order assumes the
			// description subselect holds the first placeholder, ahead of the price list ID in the
			// WHERE clause.
			String sqlStatement = "select GCRP.GENERALCONTAINERRENTPRICE_ID," +
					"\n       GCRP.GENERALPRICELIST_ID," +
					"\n       GCRP.CONTAINERTYPE_ID," +
					"\n       CONTAINERTYPE.CODE," +
					"\n" + getCFsDescriptionSubSelect("CONTAINERTYPE.CONTAINERTYPE_ID", "CONTAINERTYPE") +
					",        GCRP.PRICE," +
					"\n       GCRP.STARTDATE," +
					"\n       case GCRP.STARTDATE" +
					"\n         when (select max(GPS.STARTDATE)" +
					"\n             from GENERALCONTAINERRENTPRICE GPS" +
					"\n            where GPS.STARTDATE <= sysdate" +
					"\n              and GPS.CONTAINERTYPE_ID = CONTAINERTYPE.CONTAINERTYPE_ID" +
					"\n              and GPS.GENERALPRICELIST_ID = GCRP.GENERALPRICELIST_ID) then" +
					"\n          1" +
					"\n         else" +
					"\n          0" +
					"\n       end," +
					"\n       GCRP.SYSTEMUSER_ID," +
					"\n       GCRP.TIMESTAMP" +
					"\n  from GENERALCONTAINERRENTPRICE GCRP" +
					"\n  join CONTAINERTYPE" +
					"\n    on GCRP.CONTAINERTYPE_ID = CONTAINERTYPE.CONTAINERTYPE_ID" +
					"\n where GCRP.GENERALPRICELIST_ID = ?";

			// A non-null fragment is appended with AND, and its variables are bound after the two
			// fixed ones, starting at index 3.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// Groups rows by container type code, with the newest start date first within each
			// type.
			sqlStatement = sqlStatement + " order by CONTAINERTYPE.CODE asc, GCRP.STARTDATE desc";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, generalPriceListID);
			if (sqlWhere != null) {
				doBindVariables(index, stmt, sc);
			}

			rs = stmt.executeQuery();

			while (rs.next()) {
				// Columns are read in select order; the 1/0 CASE column becomes the last-active
				// flag.
				index = 1;
				GeneralContainerRentPrice generalContainerRentPrice = new GeneralContainerRentPrice(rs.getLong(index++));
				generalContainerRentPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
				generalContainerRentPrice.setContainerType(new ContainerType(rs.getLong(index++)));
				generalContainerRentPrice.getContainerType().setCode(rs.getString(index++));
				generalContainerRentPrice.getContainerType().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				generalContainerRentPrice.setPrice(rs.getDouble(index++));
				generalContainerRentPrice.setStartDate(rs.getDate(index++));
				generalContainerRentPrice.setLastActiveDefinedPrice(rs.getInt(index++) == 1);
				generalContainerRentPrice.setSystemUserID(rs.getLong(index++));
				generalContainerRentPrice.setTimestamp(rs.getTimestamp(index));
				al.add(generalContainerRentPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs whether or not reading succeeds, so the statement is closed even when the
			// handler is invoked.
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills an object that already carries its ID and loads the container type's details through
	 * genericLoadInfo.
	 */
	@Override
	public void load(GeneralContainerRentPrice generalContainerRentPrice) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			// The ++ here leaves index at 2, so reading starts at GENERALPRICELIST_ID and skips
			// the ID column, which the object already has.
			stmt.setLong(index++, generalContainerRentPrice.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				generalContainerRentPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
				generalContainerRentPrice.setContainerType(new ContainerType(rs.getLong(index++)));
				generalContainerRentPrice.setPrice(rs.getDouble(index++));
				generalContainerRentPrice.setStartDate(rs.getDate(index++));
				generalContainerRentPrice.setSystemUserID(rs.getLong(index++));
				generalContainerRentPrice.setTimestamp(rs.getTimestamp(index));
				genericLoadInfo(generalContainerRentPrice.getContainerType());
			} else {
				// An empty result is turned into an SQLException with the NO_DATA_FOUND code, so
				// the handler treats it like a missing row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, GeneralContainerRentPrice generalContainerRentPrice, long sysUserID) throws Exception {
		// Takes the parent ID from the object's price list, so the price list must be set.
		return this.create(stmt, generalContainerRentPrice.getGeneralPriceList().getID(), generalContainerRentPrice, sysUserID);
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, GeneralContainerRentPrice generalContainerRentPrice, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, generalContainerRentPrice, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, GeneralContainerRentPrice generalContainerRentPrice, long sysUserID) throws Exception {
		this.store(stmt, generalContainerRentPrice.getGeneralPriceList().getID(), generalContainerRentPrice, sysUserID);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, GeneralContainerRentPrice generalContainerRentPrice, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, generalContainerRentPrice, sysUserID, false);
	}

	/**
	 * Insert binds seven values (ID, parent, container type, price, start date, user, timestamp).
	 * Update binds the same last six, then the ID for its WHERE clause. Returns the new ID on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, GeneralContainerRentPrice generalContainerRentPrice, long sysUserID, boolean createOperation)
			throws SQLException {
		long id = 0L;
		int index = 1;
		if (createOperation) {
			try {
				// A new ID is drawn from the table sequence through getTableNextID and written
				// back to the object before the insert runs.
				id = getTableNextID("GENERALCONTAINERRENTPRICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			generalContainerRentPrice.setID(id);
			stmt.setLong(index++, generalContainerRentPrice.getID());
		}
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, generalContainerRentPrice.getContainerType().getID());
		stmt.setDouble(index++, generalContainerRentPrice.getPrice());
		stmt.setDate(index++, generalContainerRentPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's current time, not a value taken from the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index, generalContainerRentPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row fails with NO_DATA_FOUND, the same code load() uses.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * Finds the single price that applies to a customer on a date. The date is bound three times:
	 * the price has started, and the customer's price list assignment is active and not yet
	 * inactive. Only the first row is read, so the lowest priority number wins even over a newer
	 * price on another list. Within one list the latest start wins. Returns null when no row
	 * matches.
	 */
	@Override
	public GeneralContainerRentPrice getActivePriceFromGeneralPriceList(long customerID, long containerTypeID, Date startDate) throws ServerArchipelException {
		GeneralContainerRentPrice generalContainerRentPrice = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index;
		ResultSet rs = null;

		try {
			String sqlStatement = "select GCRP.GENERALCONTAINERRENTPRICE_ID,\n\t\t\t\tGCRP.GENERALPRICELIST_ID,\n\t\t\t\tGCRP.PRICE,\n\t\t\t\tGCRP.STARTDATE,\n\t\t\t\tPLC.PRIORITY," +
					" \n       GCRP.SYSTEMUSER_ID,\n       GCRP.TIMESTAMP\n  " +
					"from GENERALCONTAINERRENTPRICE GCRP\n  join GENERALPRICELIST GPL\n    on GCRP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID" +
					"\n  join PRICELISTPERCUSTOMER PLC\n    on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n where PLC.CUSTOMER_ID = ?" +
					"\n   and GCRP.CONTAINERTYPE_ID = ?" +
					"\n   and GCRP.STARTDATE <= ?" +
					"\n\t\tand PLC.DATEACTIVE <= ?" +
					"\n\t\tand PLC.DATEINACTIVE > ?" +
					"\norder by PLC.PRIORITY, GCRP.STARTDATE desc";
			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, containerTypeID);
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, startDate);
			// Last placeholder, so no ++ is needed.
			stmt.setDate(index, startDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				index = 1;
				generalContainerRentPrice = new GeneralContainerRentPrice(rs.getLong(index++));
				generalContainerRentPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
				generalContainerRentPrice.setPrice(rs.getDouble(index++));
				generalContainerRentPrice.setStartDate(rs.getDate(index++));
				generalContainerRentPrice.setPriority(rs.getInt(index++));
				generalContainerRentPrice.setSystemUserID(rs.getLong(index++));
				generalContainerRentPrice.setTimestamp(rs.getTimestamp(index));
				// Only the container type ID is known here; its code and description are not
				// queried.
				generalContainerRentPrice.setContainerType(new ContainerType(containerTypeID));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return generalContainerRentPrice;
	}

	/**
	 * Lists a customer's container prices. With showOnlyActive false, it returns every price on
	 * all of the customer's price lists regardless of dates. With true, it returns at most one row
	 * per container type: the top-ranked price active today.
	 */
	@Override
	public List<GeneralContainerRentPrice> getGeneralContainerRentPricesForCustomer(long customerID,
																					boolean showOnlyActive) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GeneralContainerRentPrice> result = new ArrayList<GeneralContainerRentPrice>();

		try {
			String sqlStatement = getSQLGeneralContainerRentPricesForCustomer(showOnlyActive);
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			// Index stays at 2 here; the loop's pre-increment then binds positions 3, 4 and 5 with
			// today's date.
			stmt.setLong(index, customerID);
			if (showOnlyActive)
				for (int i = 0; i < 3; i++) {
					// Uses today's date from the JVM's default time zone, whereas
					// getInfoCollection compares against the database's sysdate.
					stmt.setDate(++index, java.sql.Date.valueOf(LocalDate.now()));
				}

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				GeneralContainerRentPrice gcrp = new GeneralContainerRentPrice(rs.getLong(index++));
				gcrp.setPrice(rs.getDouble(index++));
				gcrp.setStartDate(rs.getDate(index++));
				gcrp.setSystemUserID(rs.getLong(index++));
				// Both query forms start with the same thirteen columns in this order; the plain
				// form's trailing ROW_NUMBER column is not read.
				gcrp.setTimestamp(rs.getTimestamp(index++));
				ContainerType ct = new ContainerType(rs.getLong(index++));
				ct.setCode(rs.getString(index++));
				ct.addDescription(new DescriptionObject('U',
						getSession().getCurrentLanguage(), rs.getString(index++)));
				gcrp.setContainerType(ct);
				GeneralPriceList gpl = new GeneralPriceList(rs.getLong(index++));
				gpl.setCode(rs.getString(index++));
				gpl.setDescription(rs.getString(index++));
				gcrp.setGeneralPriceList(gpl);
				gcrp.setPriority(rs.getInt(index++));
				// The end date is the price list assignment's DATEINACTIVE, not a date of the
				// price row itself.
				gcrp.setEndDate(rs.getDate(index));
				result.add(gcrp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private String getSQLGeneralContainerRentPricesForCustomer(boolean showOnlyActive) {
		String sqlStatement =
				" select GCRP.GENERALCONTAINERRENTPRICE_ID," +
						"\n       GCRP.PRICE," +
						"\n       GCRP.STARTDATE," +
						"\n       GCRP.SYSTEMUSER_ID," +
						"\n       GCRP.TIMESTAMP," +
						"\n       CT.CONTAINERTYPE_ID," +
						"\n       CT.CODE as CONTAINERTYPECODE," +
						"\n" + getCFsDescriptionSubSelect("CT.CONTAINERTYPE_ID", "CONTAINERTYPE") + " as CONTAINERTYPEDESC, " +
						"\n       GPL.GENERALPRICELIST_ID," +
						"\n       GPL.CODE," +
						"\n       GPL.DESCRIPTION," +
						"\n       PLC.PRIORITY," +
						"\n       PLC.DATEINACTIVE," +
						"\n       ROW_NUMBER() OVER(partition by CT.CONTAINERTYPE_ID order by PLC.PRIORITY, GCRP.STARTDATE desc) as ROW_NUMBER" +
						"\n  from GENERALCONTAINERRENTPRICE GCRP" +
						"\n  join GENERALPRICELIST GPL" +
						"\n    on GCRP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID" +
						"\n  join PRICELISTPERCUSTOMER PLC" +
						"\n    on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID" +
						"\n  join CONTAINERTYPE CT" +
						"\n    on GCRP.CONTAINERTYPE_ID = CT.CONTAINERTYPE_ID" +
						"\n where PLC.CUSTOMER_ID = ?\n";
		// The date filters go inside the CTE, so ROW_NUMBER ranks only active rows. Take a
		// container type with priority-1 prices that started 5 and 20 days ago and a priority-2
		// price that started 1 day ago: row 1 is the priority-1 price from 5 days ago.
		if (showOnlyActive) {
			return "with CONTAINERRENTPRICES as (" + sqlStatement +
					"   and GCRP.STARTDATE <= ?\n   and PLC.DATEACTIVE <= ?\n   and PLC.DATEINACTIVE > ?)" +
					"\n select CRP.GENERALCONTAINERRENTPRICE_ID," +
					"\n       CRP.PRICE," +
					"\n       CRP.STARTDATE," +
					"\n       CRP.SYSTEMUSER_ID," +
					"\n       CRP.TIMESTAMP," +
					"\n       CRP.CONTAINERTYPE_ID," +
					"\n       CRP.CONTAINERTYPECODE," +
					"\n       CRP.CONTAINERTYPEDESC," +
					"\n       CRP.GENERALPRICELIST_ID," +
					"\n       CRP.CODE," +
					"\n       CRP.DESCRIPTION," +
					"\n       CRP.PRIORITY," +
					"\n       CRP.DATEINACTIVE" +
					"\n  from CONTAINERRENTPRICES CRP" +
					"\n where CRP.ROW_NUMBER = 1";
		}
		return sqlStatement;
	}

	@Override
	public long getParentID(PersistentObject po) {
		// Throws ClassCastException if given any other PersistentObject type.
		GeneralContainerRentPrice generalContainerRentPrice = (GeneralContainerRentPrice) po;
		return generalContainerRentPrice.getGeneralPriceList().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		GeneralContainerRentPrice generalcontainerrentprice = (GeneralContainerRentPrice) po;
		return generalcontainerrentprice.toString();
	}

	/**
	 * Maps criteria property names to columns under the aliases used in getInfoCollection's query.
	 * Any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("CODE"))
			return "CONTAINERTYPE.CODE";
		if (property.equals("PRICE"))
			return "GCRP.PRICE";
		if (property.equals("STARTDATE"))
			return "GCRP.STARTDATE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	private static String getSQLSelectOneRecord() {
		return "" +
				" select GENERALCONTAINERRENTPRICE_ID," +
				" GENERALPRICELIST_ID," +
				" CONTAINERTYPE_ID," +
				" PRICE," +
				" STARTDATE," +
				" SYSTEMUSER_ID," +
				" TIMESTAMP" +
				" " +
				" from GENERALCONTAINERRENTPRICE " +
				" where GENERALCONTAINERRENTPRICE_ID = ? ";
	}

	/**
	 * Seven columns and getParams(7) values; the column order fixes the binding order of
	 * createOrStore's create branch.
	 */
	private static String getSQLInsert() {
		return "" +
				" insert into GENERALCONTAINERRENTPRICE " +
				" (GENERALCONTAINERRENTPRICE_ID," +
				" GENERALPRICELIST_ID," +
				" CONTAINERTYPE_ID," +
				" PRICE," +
				" STARTDATE," +
				" SYSTEMUSER_ID," +
				" TIMESTAMP" +
				" ) ".concat(" values ").concat("( ".concat(getParams(7)).concat(" )"));
	}

	/**
	 * The ID is the last placeholder, matching createOrStore's store branch.
	 */
	private static String getSQLUpdate() {
		return "" +
				" update GENERALCONTAINERRENTPRICE " +
				" set" +
				"  GENERALPRICELIST_ID = ?," +
				" CONTAINERTYPE_ID = ?," +
				" PRICE = ?," +
				" STARTDATE = ?," +
				" SYSTEMUSER_ID = ?," +
				" TIMESTAMP = ? " +
				" where GENERALCONTAINERRENTPRICE_ID = ? ";
	}

	/**
	 * Deletes one row by its ID.
	 */
	private static String getSQLDelete() {
		return "" +
				" delete from GENERALCONTAINERRENTPRICE " +
				" where GENERALCONTAINERRENTPRICE_ID = ? ";
	}
}
