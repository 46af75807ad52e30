/*
 * Reads and writes business units and the tables linked to them, through two paths. The CRUD
 * methods (loadInfo, create, store) receive prepared statements and bind values positionally for
 * the SQL that the constructor sets. Most other queries append a where clause to SELECT and go
 * through list. list runs the query via SqlRows, orders by code unless the clause has its own
 * order, and turns each row into a unit with fill. first takes the head of that list, and perUser
 * limits it to the units of the current system user's group. COLUMNS fixes the column order that
 * loadInfo, list and fill all rely on, so the three must change together.
 */
package obvatia.dal.plant;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.SqlRows;
import obvatia.dto.BusinessUnitDTO;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for business units (BUSINESSUNIT), the units a customer's activities are
 * processed and invoiced by (CUSTOMERACTIVITIES), the units an OR unit delivers to
 * (ORDELIVERBUSINESSUNIT) and the number sequences of a unit (BUSEQUENCE).
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit
{
	/**
	 * Twelve columns in a fixed order: index 0 is the id, 1 the code, and so on up to 11 the
	 * timestamp. loadInfo copies exactly 12 values and fill reads them by these positions, so
	 * adding or reordering a column means changing both.
	 */
	private static final String COLUMNS = "BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION, BU.PLANT_ID, BU.DEPOSITLOCATIONSTERILE,"
			+ " BU.DEPOSITLOCATIONNONSTERILE, BU.MERCHANT_ID, BU.PACKNOTENUMBERPREFIX, BU.ILNNUMBER, BU.INQUIRYALLOWED, BU.SYSTEMUSER_ID, BU.TIMESTAMP";
	/**
	 * The trailing space lets callers append a where clause directly, or an empty string when
	 * there is none.
	 */
	private static final String SELECT = "select " + COLUMNS + " from BUSINESSUNIT BU ";
	/** The units of the user group of the user bound. */
	private static final String PER_USER = " BU.BUSINESSUNIT_ID in (select BUG.BUSINESSUNIT_ID from BUSINESSUNITSPERUSERGROUP BUG, SYSTEMUSER SU"
			+ " where BUG.USERGROUP_ID = SU.USERGROUP_ID and SU.SYSTEMUSER_ID = ?) ";
	/**
	 * Closes a subquery that the caller opens and adds one placeholder for the customer id. Each
	 * use therefore adds one parameter.
	 */
	private static final String OF_CUSTOMER = " from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ?) ";

	public PDBusinessUnit()
	{
		// BUSINESSUNIT_ID is the tenth parameter here and also the tenth in STORE, after the nine
		// set columns. That is why store's single value array fits both the insert and the update.
		CREATE = "insert into BUSINESSUNIT (CODE, DESCRIPTION, PLANT_ID, DEPOSITLOCATIONSTERILE, DEPOSITLOCATIONNONSTERILE, MERCHANT_ID,"
				+ " PACKNOTENUMBERPREFIX, SYSTEMUSER_ID, TIMESTAMP, BUSINESSUNIT_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update BUSINESSUNIT set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, DEPOSITLOCATIONSTERILE = ?, DEPOSITLOCATIONNONSTERILE = ?,"
				+ " MERCHANT_ID = ?, PACKNOTENUMBERPREFIX = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNIT_ID = ?";
		LOAD = SELECT + "where BU.BUSINESSUNIT_ID = ?";
		REMOVE = "delete from BUSINESSUNIT where BUSINESSUNIT_ID = ?";
		// Reads the last editor and timestamp with a row lock, which lasts until the transaction
		// ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNIT where BUSINESSUNIT_ID = ? for update";
	}

	/**
	 * Binds the unit's id into the load statement, copies the first row's 12 columns and fills the
	 * unit from them. When no row exists it throws an SQLException carrying the NO_DATA_FOUND
	 * code. The result set is closed in the finally block even when fill fails.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnit bu) throws Exception
	{
		stmt.setLong(1, bu.getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			Object[] r = new Object[12];
			for (int i = 0; i < r.length; i++)
				r[i] = rs.getObject(i + 1);
			fill(bu, r);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Assigns the next table id to the unit before store runs, because store binds the id as its
	 * tenth value. With the CREATE statement, that id becomes the new row's key.
	 */
	@Override
	public long create(PreparedStatement stmt, BusinessUnit bu, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "BUSINESSUNIT");
		bu.setID(id);
		store(stmt, bu, sysUserID);
		return id;
	}

	/**
	 * Stamps the row with the given system user and the current time. A null plant is bound as a
	 * null PLANT_ID.
	 */
	@Override
	public void store(PreparedStatement stmt, BusinessUnit bu, long sysUserID) throws Exception
	{
		Object[] values = {bu.getCode(), bu.getDescription(), bu.getPlant() == null ? null : bu.getPlant().getID(), bu.getDepositLocationSterile(),
				bu.getDepositLocationNonSterile(), bu.getMerchantId(), bu.getPackNoteNumberPrefix(), sysUserID,
				new Timestamp(System.currentTimeMillis()), bu.getID()};
		for (int i = 0; i < values.length; i++)
			bindValue(stmt, i + 1, values[i]);
		// A count of zero (for example, an update of an id that has since been deleted) is
		// reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Maps selection-criteria property names to columns of the BU alias; "plant" and "plantID"
	 * both map to PLANT_ID. Any other name is left to the superclass.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		switch (property)
		{
			case "code": return "BU.CODE";
			case "description": return "BU.DESCRIPTION";
			case "plant":
			case "plantID": return "BU.PLANT_ID";
			default: return super.getDBColumnByProperty(property);
		}
	}

	/**
	 * Builds the where clause from the criteria. Variables are bound only when there is a clause,
	 * and rows are ordered by code. Only the id is read from each row; each unit is then loaded on
	 * its own through loadInfo.
	 */
	@Override
	public ArrayList<BusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		String where = getSQLWhere(sc);
		ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : "where " + where) + " order by BU.CODE");
			if (where != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				BusinessUnit bu = new BusinessUnit(rs.getLong(1));
				loadInfo(bu);
				al.add(bu);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Positional mapping from a COLUMNS row. The plant gets only its id, with no plant data
	 * loaded. A null PLANT_ID leaves the plant null. The same unit is returned so that list can
	 * add it in one step.
	 */
	private static BusinessUnit fill(BusinessUnit bu, Object[] r)
	{
		bu.setCode(SqlRows.str(r[1]));
		bu.setDescription(SqlRows.str(r[2]));
		bu.setPlant(r[3] == null ? null : new Plant(SqlRows.toLong(r[3])));
		bu.setDepositLocationSterile(SqlRows.str(r[4]));
		bu.setDepositLocationNonSterile(SqlRows.str(r[5]));
		bu.setMerchantId(SqlRows.toLong(r[6]));
		bu.setPackNoteNumberPrefix(SqlRows.str(r[7]));
		bu.setILNNumber(SqlRows.toLong(r[8]));
		bu.setInquiryAllowedForSwitchboard(SqlRows.yes(r[9]));
		bu.setSystemUserID(SqlRows.toLong(r[10]));
		bu.setTimestamp(SqlRows.timestamp(r[11]));
		return bu;
	}

	/** The business units of the query that follows SELECT, in code order unless it orders them. */
	private static ArrayList<BusinessUnit> list(String where, Object... params) throws ServerArchipelException
	{
		ArrayList<BusinessUnit> al = new ArrayList<BusinessUnit>();
		for (Object[] r : SqlRows.rows(SELECT + where + (where.contains("order by") ? "" : " order by BU.CODE"), params))
			al.add(fill(new BusinessUnit(SqlRows.toLong(r[0])), r));
		return al;
	}

	/**
	 * Loads the whole list and keeps the first entry, so the result is the unit with the lowest
	 * code, or null when none matches.
	 */
	private static BusinessUnit first(String where, Object... params) throws ServerArchipelException
	{
		ArrayList<BusinessUnit> al = list(where, params);
		return al.isEmpty() ? null : al.get(0);
	}

	/**
	 * PER_USER's placeholder comes before any placeholder in the added fragment, so the current
	 * system user id is placed first among the parameters. The fragment must be empty or start
	 * with "and". Example: getCollectionPerSystemUserAndPlant(7) binds [userId, 7].
	 */
	private ArrayList<BusinessUnit> perUser(String and, Object... params) throws ServerArchipelException
	{
		Object[] all = new Object[params.length + 1];
		all[0] = getSysUserID();
		System.arraycopy(params, 0, all, 1, params.length);
		return list("where" + PER_USER + and, all);
	}

	@Override
	public long getPlantIdForBusinessUnitId(long businessUnitId) throws ServerArchipelException
	{
		return SqlRows.longValue("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitId);
	}

	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser() throws ServerArchipelException
	{
		return perUser("");
	}

	@Override
	public List<BusinessUnit> getCollectionPerSystemUserForSelectionField() throws ServerArchipelException
	{
		return perUser("");
	}

	/**
	 * Narrows by plant in memory after the query. A null list keeps every unit; with a list, units
	 * without a plant are dropped.
	 */
	@Override
	public List<BusinessUnit> getCollectionPerSystemUserForSelectionField(List<Long> plantIds) throws ServerArchipelException
	{
		List<BusinessUnit> al = perUser("");
		al.removeIf(bu -> !ofPlants(bu, plantIds));
		return al;
	}

	/** Whether the unit is of one of the plants (the caller passes the plants of the licence); all units when there is no list. */
	private static boolean ofPlants(BusinessUnit bu, List<Long> plantIds)
	{
		// && binds tighter than ||. Example: with plantIds [3, 5], a unit of plant 5 is kept, one
		// of plant 4 is dropped, and one with no plant is dropped.
		return plantIds == null || bu.getPlant() != null && plantIds.contains(bu.getPlant().getID());
	}

	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUserAndPlant(long plantId) throws ServerArchipelException
	{
		return perUser("and BU.PLANT_ID = ?", plantId);
	}

	/**
	 * loadInfo leaves the plant holding only its id; genericLoadInfo then loads the plant's own
	 * data.
	 */
	@Override
	public void loadInfoAndPlant(BusinessUnit businessUnit) throws ServerArchipelException
	{
		loadInfo(businessUnit);
		if (businessUnit.getPlant() != null)
			genericLoadInfo(businessUnit.getPlant());
	}

	/** The user's units of the given plants; with withPC only those a customer's activities are processed by. */
	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean withPC, List<Long> plantIds) throws ServerArchipelException
	{
		ArrayList<BusinessUnit> al = getCollectionPerSystemUser(withPC);
		al.removeIf(bu -> !ofPlants(bu, plantIds));
		return al;
	}

	@Override
	public ArrayList getAllBUPerSystemUser(String minPlantCode, String maxPlantCode, String minBUCode, String maxBUCode) throws ServerArchipelException
	{
		// nvl(?, column) makes a null bound match every value, so each limit is optional. Example:
		// minBUCode null and maxBUCode "B" selects codes up to "B". The parameters are passed in
		// placeholder order, unit codes before plant codes, unlike the signature's order. Because
		// the clause has its own order by, list adds none.
		return perUser("and BU.CODE between nvl(?, BU.CODE) and nvl(?, BU.CODE) and BU.PLANT_ID in (select P.PLANT_ID from PLANT P"
				+ " where P.CODE between nvl(?, P.CODE) and nvl(?, P.CODE)) order by BU.CODE", minBUCode, maxBUCode, minPlantCode, maxPlantCode);
	}

	/**
	 * The iterator's remove drops entries whose unit no longer exists without breaking the loop.
	 * Each remaining entry receives its unit, and each key runs one query.
	 */
	@Override
	public void loadInfoMultiple(Map<Long, BusinessUnitPerUserGroup> hmBusinessUnitIds) throws ServerArchipelException
	{
		for (java.util.Iterator<Map.Entry<Long, BusinessUnitPerUserGroup>> it = hmBusinessUnitIds.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<Long, BusinessUnitPerUserGroup> entry = it.next();
			BusinessUnit bu = first("where BU.BUSINESSUNIT_ID = ?", entry.getKey());
			if (bu == null)
				it.remove();
			else
				entry.getValue().setBusinessUnit(bu);
		}
	}

	@Override
	public void removeBusinessUnitActivities(long businessUnitId) throws ServerArchipelException
	{
		SqlRows.update("delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?", businessUnitId);
	}

	/**
	 * Records the sequence of the unit (by its code) with its range and creates (anew) the database
	 * sequence &lt;sequenceName&gt;_&lt;buCode&gt; over that range; both start at the lowest value.
	 */
	@Override
	public void createSequence(String sequenceName, String buCode, long startValue, long endValue) throws ServerArchipelException
	{
		// The name is joined into the DDL text below, so it is restricted to word characters
		// before use.
		String name = sequenceName + "_" + buCode;
		if (!name.matches("\\w+"))
			throw new ServerArchipelException("Invalid sequence name: " + name);
		// Deleting before inserting keeps one BUSEQUENCE row per sequence name and unit code when
		// this is called again.
		SqlRows.update("delete from BUSEQUENCE where SEQUENCENAME = ? and BUCODE = ?", sequenceName, buCode);
		// The current value is set one below the start, so the first value handed out is the
		// start. Example: a range of 1000 to 1999 is stored with current value 999.
		SqlRows.update("insert into BUSEQUENCE (SEQUENCENAME, BUCODE, MINVALUE, MAXVALUE, CURRENTVALUE) values (?, ?, ?, ?, ?)", sequenceName, buCode,
				startValue, endValue, startValue - 1);
		// Unquoted identifiers are stored in upper case, so the lookup uses the upper-case name.
		// An existing sequence is dropped so that create does not fail.
		if (SqlRows.exists("select 1 from INFORMATION_SCHEMA.SEQUENCES where SEQUENCE_NAME = ?", name.toUpperCase()))
			SqlRows.update("drop sequence " + name);
		SqlRows.update("create sequence " + name + " start with " + startValue + " minvalue " + startValue + " maxvalue " + endValue);
	}

	@Override
	public BusinessUnit getFirstBusinessUnitOfPlant(long plantId) throws ServerArchipelException
	{
		return first("where BU.PLANT_ID = ?", plantId);
	}

	@Override
	public boolean hasSequences(String buCode) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from BUSEQUENCE where BUCODE = ?", buCode);
	}

	/** The next inscan batch number of the unit, counted on the unit's row. */
	@Override
	public String getNextBatchNrInscan(long businessUnitId) throws ServerArchipelException
	{
		// NVL makes a null counter start at 1; for example, null becomes 1 and 5 becomes 6. The
		// increment runs before the read so the read returns the new value. The update's row lock
		// keeps concurrent callers from getting the same number until the transaction ends.
		SqlRows.update("update BUSINESSUNIT set BATCHNRINSCAN = NVL(BATCHNRINSCAN, 0) + 1 where BUSINESSUNIT_ID = ?", businessUnitId);
		return String.valueOf(SqlRows.longValue("select BATCHNRINSCAN from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitId));
	}

	@Override
	public BusinessUnit getMinBusinessUnitForPlantCode(String plantCode) throws ServerArchipelException
	{
		// Returns the lowest-coded unit among those of plants with this code, because first takes
		// the head of the code-ordered list.
		return first("where BU.PLANT_ID in (select PLANT_ID from PLANT where CODE = ?)", plantCode);
	}

	@Override
	public BusinessUnit getBusinessUnitOfStop(long stopId) throws ServerArchipelException
	{
		// A stop id may appear as either STOP_ID or ROUTESTOP_ID, so it is bound twice.
		return first("where BU.BUSINESSUNIT_ID in (select PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES where STOP_ID = ? or ROUTESTOP_ID = ?)", stopId, stopId);
	}

	@Override
	public BusinessUnit getBusinessUnitOfRouteControl(long routeControlId) throws ServerArchipelException
	{
		return getFirstBusinessUnitOfPlantOfRouteControl(routeControlId);
	}

	@Override
	public ArrayList getAllBUDefinedAsInvoiceForPlant(long plantId) throws ServerArchipelException
	{
		return list("where BU.PLANT_ID = ? and BU.BUSINESSUNIT_ID in (select INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES)", plantId);
	}

	@Override
	public ArrayList getAllBusinessUnits() throws ServerArchipelException
	{
		return list("");
	}

	@Override
	public boolean isDeliverToBU(long deliverToBUId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from ORDELIVERBUSINESSUNIT where DELIVERBUSINESSUNIT_ID = ?", deliverToBUId);
	}

	@Override
	public ArrayList getAllORDeliverToBU(long businessUnitId) throws ServerArchipelException
	{
		return list("where BU.BUSINESSUNIT_ID in (select DELIVERBUSINESSUNIT_ID from ORDELIVERBUSINESSUNIT where BUSINESSUNIT_ID = ?)", businessUnitId);
	}

	@Override
	public void removeORDeliverToBU(long businessUnitId, long deliverToBUId) throws ServerArchipelException
	{
		SqlRows.update("delete from ORDELIVERBUSINESSUNIT where BUSINESSUNIT_ID = ? and DELIVERBUSINESSUNIT_ID = ?", businessUnitId, deliverToBUId);
	}

	@Override
	public List<BusinessUnit> getAllBusinessUnitsOfPlant(long plantId) throws ServerArchipelException
	{
		return list("where BU.PLANT_ID = ?", plantId);
	}

	/** Sets the new password only when the previous one is the stored one. */
	@Override
	public boolean changePasswordForSFTPAccount(long idBusinessUnit, String password, String previousPassword, Timestamp nextExpiryDate)
			throws ServerArchipelException
	{
		// NVL makes a stored null and a null previousPassword compare equal, since null = null is
		// not true in SQL. The result is true only when a row was changed, meaning the previous
		// password matched.
		return SqlRows.update("update BUSINESSUNIT set SFTPACCOUNTPASSWORD = ?, SFTPPASSWORDEXPIRYDATE = ? where BUSINESSUNIT_ID = ?"
				+ " and NVL(SFTPACCOUNTPASSWORD, '-') = NVL(?, '-')", password, nextExpiryDate, idBusinessUnit, previousPassword) > 0;
	}

	@Override
	public BusinessUnit getBusinessUnitOfDistrPoint(long distrPointId) throws ServerArchipelException
	{
		return first("where BU.BUSINESSUNIT_ID in (select C.BUSINESSUNIT_ID from CUSTOMER C, DEPARTMENT D, DISTRIBUTIONPOINT DP"
				+ " where DP.DISTRIBUTIONPOINT_ID = ? and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = C.CUSTOMER_ID)", distrPointId);
	}

	@Override
	public ArrayList getBUWithSFTPSettingsFilled(long loginBusinessUnitId) throws ServerArchipelException
	{
		// The scalar subquery takes the plant of the login unit, so only units with an SFTP
		// account in that same plant are listed.
		return list("where BU.SFTPACCOUNT is not null and BU.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?)", loginBusinessUnitId);
	}

	@Override
	public BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitId) throws ServerArchipelException
	{
		return first("where BU.BUSINESSUNIT_ID = ?", businessUnitId);
	}

	@Override
	public BusinessUnit getBusinessUnitCodeAndDesc(Connection con, long businessUnitId) throws ServerArchipelException
	{
		return getBusinessUnitCodeAndDesc(businessUnitId);
	}

	@Override
	public BusinessUnit loadBUforCreditCard(long businessUnitId) throws ServerArchipelException
	{
		return first("where BU.BUSINESSUNIT_ID = ?", businessUnitId);
	}

	@Override
	public boolean isInquiryAllowed(long businessUnitId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from BUSINESSUNIT where BUSINESSUNIT_ID = ? and INQUIRYALLOWED = 'Y'", businessUnitId);
	}

	@Override
	public ArrayList getAllBUDefinedForActivity(long activityId) throws ServerArchipelException
	{
		return getAllBUsForActivity(activityId);
	}

	@Override
	public ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException
	{
		return perUser("and BU.MANAGESTOCK = 'Y'");
	}

	@Override
	public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl(long routecontrolId) throws ServerArchipelException
	{
		return first("where BU.PLANT_ID = (select PLANT_ID from ROUTECONTROL where ROUTECONTROL_ID = ?)", routecontrolId);
	}

	@Override
	public BusinessUnit loadMinimalInfo(long businessUnitId) throws ServerArchipelException
	{
		return first("where BU.BUSINESSUNIT_ID = ?", businessUnitId);
	}

	@Override
	public BusinessUnit loadOnlyCode(Connection con, BusinessUnit businessUnit) throws ServerArchipelException
	{
		businessUnit.setCode(SqlRows.string("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnit.getID()));
		return businessUnit;
	}

	@Override
	public long getCountryIDFromBU(long businessUnitId) throws ServerArchipelException
	{
		return SqlRows.longValue("select P.COUNTRY_ID from PLANT P, BUSINESSUNIT BU where BU.PLANT_ID = P.PLANT_ID and BU.BUSINESSUNIT_ID = ?", businessUnitId);
	}

	@Override
	public BusinessUnit loadMinimalInfoWithDescription(long businessUnitId) throws ServerArchipelException
	{
		return first("where BU.BUSINESSUNIT_ID = ?", businessUnitId);
	}

	/** The units whose colour is not yet the one given. */
	@Override
	public ArrayList getAllAvailableBusinessUnitsForColor(Connection con, long colorId) throws ServerArchipelException
	{
		// NVL to -1 keeps units without a colour in the result, because a null compared with <> is
		// never true. Example: with colorId 3, a unit with no colour compares -1 <> 3 and is
		// included.
		return list("where NVL(BU.COLOR_ID, -1) <> ?", colorId);
	}

	/** The minimum nominal scrutiny counts of the unit: one row per product (product id, minimum). */
	@Override
	public ArrayList getAllScrutinyMinNominal(long businessUnitId) throws ServerArchipelException
	{
		// Returns raw rows rather than units, ordered by product.
		return new ArrayList<Object[]>(SqlRows.rows("select PRODUCT_ID, MINNOMINAL from SCRUTINYMINNOMINAL where BUSINESSUNIT_ID = ? order by PRODUCT_ID",
				businessUnitId));
	}

	@Override
	public boolean checkBUForUserGroup(long businessUnitId, long userGroupId) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from BUSINESSUNITSPERUSERGROUP where BUSINESSUNIT_ID = ? and USERGROUP_ID = ?", businessUnitId, userGroupId);
	}

	@Override
	public boolean updateSFTPPasswordWithOldPassword(long loginBUID, String nextPassword) throws ServerArchipelException
	{
		return SqlRows.update("update BUSINESSUNIT set SFTPACCOUNTPASSWORD = ? where BUSINESSUNIT_ID = ?", nextPassword, loginBUID) > 0;
	}

	@Override
	public ArrayList getBUsFromCustomerActivities(long customerId) throws ServerArchipelException
	{
		// Each OF_CUSTOMER closes one subquery and adds one placeholder, so the customer id is
		// passed twice. The result lists units that process or invoice any of the customer's
		// activities.
		return list("where BU.BUSINESSUNIT_ID in (select CA.PROCESSBUSINESSUNIT_ID" + OF_CUSTOMER + "or BU.BUSINESSUNIT_ID in (select CA.INVOICEBUSINESSUNIT_ID"
				+ OF_CUSTOMER, customerId, customerId);
	}

	@Override
	public ArrayList getBUsForResidentialRent(long customerId, long productId) throws ServerArchipelException
	{
		// "? <= 0 or" makes a productId of zero or less match every product of the customer. The
		// product id is bound twice, once for the test and once for the comparison.
		return list("where BU.BUSINESSUNIT_ID in (select PL.RENTBUSINESSUNIT_ID from PRODUCTLISTPERCUSTOMER PL where PL.CUSTOMER_ID = ?"
				+ " and (? <= 0 or PL.PRODUCT_ID = ?)) ", customerId, productId, productId);
	}

	@Override
	public boolean isBusinessUnitForCustomer(long customerId, long businessUnitId) throws ServerArchipelException
	{
		// Matches a unit that appears in any of the three activity roles for the customer.
		return SqlRows.exists("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ? in (PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID)",
				customerId, businessUnitId);
	}

	@Override
	public ArrayList getProcessingBUsFromCustomerActivities(long customerId, long internalBUId, boolean onlyAccessible) throws ServerArchipelException
	{
		// An internalBUId of zero or less matches every internal unit. This fragment is shared by
		// both branches below.
		String in = "BU.BUSINESSUNIT_ID in (select CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ?"
				+ " and (? <= 0 or CA.INTERNALPROCESSINGBU_ID = ?)) ";
		// With onlyAccessible, the fragment follows PER_USER and the user id is placed before the
		// three parameters. Otherwise it is the only where clause.
		return onlyAccessible ? perUser("and " + in, customerId, internalBUId, internalBUId) : list("where " + in, customerId, internalBUId, internalBUId);
	}

	@Override
	public ArrayList getInternalBUsFromCustomerActivities(long customerId, long processingBUId, boolean onlyAvailable) throws ServerArchipelException
	{
		// A processingBUId of zero or less matches every processing unit.
		return list("where BU.BUSINESSUNIT_ID in (select CA.INTERNALPROCESSINGBU_ID from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ?"
				+ " and (? <= 0 or CA.PROCESSBUSINESSUNIT_ID = ?)) ", customerId, processingBUId, processingBUId);
	}

	@Override
	public ArrayList getInvoiceBUsFromCustomerActivities(long customerId, long processingBUId, long internalBUId, boolean filterFromCollection)
			throws ServerArchipelException
	{
		// Each filter of zero or less is skipped, so passing 0 for both returns every invoicing
		// unit of the customer.
		return list("where BU.BUSINESSUNIT_ID in (select CA.INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ?"
				+ " and (? <= 0 or CA.PROCESSBUSINESSUNIT_ID = ?) and (? <= 0 or CA.INTERNALPROCESSINGBU_ID = ?)) ",
				customerId, processingBUId, processingBUId, internalBUId, internalBUId);
	}

	/** The user's units; with withPC only those that process a customer's activities. */
	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean withPC) throws ServerArchipelException
	{
		// With withPC false the fragment is empty and every unit of the user's group is returned.
		return perUser(withPC ? "and BU.BUSINESSUNIT_ID in (select PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES)" : "");
	}

	@Override
	public String getDepositStockLocationForBU(long businessUnitId) throws ServerArchipelException
	{
		return SqlRows.string("select DEPOSITLOCATIONNONSTERILE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitId);
	}

	@Override
	public ArrayList<BusinessUnit> getCollectionForComboSubcontractor(int prewashType) throws ServerArchipelException
	{
		return list("where BU.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUPREWASHDAYSDEFINITION where ACTIVITYTYPE = ?)", prewashType);
	}

	@Override
	public int getPrewashDays(long businessUnitId, int activityType) throws ServerArchipelException
	{
		// No row gives whatever SqlRows.longValue returns for a missing value. The result is
		// narrowed to int.
		return (int) SqlRows.longValue("select PREWASHDAYS from BUPREWASHDAYSDEFINITION where BUSINESSUNIT_ID = ? and ACTIVITYTYPE = ?", businessUnitId, activityType);
	}

	@Override
	public void updateBusinessUnitInvoicePeriodCloseDate(long businessUnitId, Date date) throws ServerArchipelException
	{
		SqlRows.update("update BUSINESSUNIT set INVOICEPERIODCLOSEDATE = ? where BUSINESSUNIT_ID = ?", date, businessUnitId);
	}

	@Override
	public ArrayList<BusinessUnit> getAllBUsForActivity(long activityId) throws ServerArchipelException
	{
		return list("where BU.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNITACTIVITIES where ACTIVITY_ID = ?)", activityId);
	}

	@Override
	public ArrayList<BusinessUnit> getAvailableBusinessUnitsForWorkflow() throws ServerArchipelException
	{
		return perUser("");
	}

	@Override
	public ArrayList<BusinessUnit> getAllBUsManagingStockForPlant(long plantId) throws ServerArchipelException
	{
		return list("where BU.MANAGESTOCK = 'Y' and BU.PLANT_ID = ?", plantId);
	}

	/**
	 * An empty list, not a list holding null, when the unit has no location in the chosen column.
	 */
	@Override
	public List<String> getDepositInSterileOrNonSterile(long businessUnitId, boolean isSterile) throws ServerArchipelException
	{
		List<String> al = new ArrayList<String>();
		String location = getDepositSterileOrNonSterile(businessUnitId, 0, false, isSterile);
		if (location != null)
			al.add(location);
		return al;
	}

	@Override
	public String getDepositSterileOrNonSterile(long businessUnitId, long sizeId, boolean isVO, boolean isSterile) throws ServerArchipelException
	{
		// The column name is chosen from the boolean, so only these two fixed names ever enter the
		// SQL text.
		return SqlRows.string("select " + (isSterile ? "DEPOSITLOCATIONSTERILE" : "DEPOSITLOCATIONNONSTERILE") + " from BUSINESSUNIT where BUSINESSUNIT_ID = ?",
				businessUnitId);
	}

	@Override
	public ArrayList getAllBUORDeliverToBU(long businessUnitId) throws ServerArchipelException
	{
		return getAllORDeliverToBU(businessUnitId);
	}

	@Override
	public ArrayList<BusinessUnit> getAllBUORProducingForBU(long businessUnitId) throws ServerArchipelException
	{
		return list("where BU.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from ORDELIVERBUSINESSUNIT where DELIVERBUSINESSUNIT_ID = ?)", businessUnitId);
	}

	@Override
	public ORDeliverBusinessUnit getORDeliverBU(long businessUnitId, long deliverBUId) throws ServerArchipelException
	{
		// An id of 0 is taken to mean that no link exists between the two units.
		long id = SqlRows.longValue("select ORDELIVERBUSINESSUNIT_ID from ORDELIVERBUSINESSUNIT where BUSINESSUNIT_ID = ? and DELIVERBUSINESSUNIT_ID = ?",
				businessUnitId, deliverBUId);
		return id == 0 ? null : new ORDeliverBusinessUnit(id);
	}

	@Override
	public void loadBuCodeAndPlant(BusinessUnit bu) throws ServerArchipelException
	{
		loadInfoAndPlant(bu);
	}

	@Override
	public int getPackNoteNumberPrefixForBusinessUnit(String buCode) throws ServerArchipelException
	{
		return (int) SqlRows.longValue("select PACKNOTENUMBERPREFIX from BUSINESSUNIT where CODE = ?", buCode);
	}

	/**
	 * Returns null when the unit does not exist; otherwise the DTO gets the id, code and
	 * description.
	 */
	@Override
	public DTOBusinessUnit getBuCodeDescAndColor(long businessUnitId) throws ServerArchipelException
	{
		BusinessUnit bu = first("where BU.BUSINESSUNIT_ID = ?", businessUnitId);
		if (bu == null)
			return null;
		DTOBusinessUnit dto = new DTOBusinessUnit();
		dto.setID(bu.getID());
		dto.setCode(bu.getCode());
		dto.setDescription(bu.getDescription());
		return dto;
	}

	/**
	 * Lists every unit in code order as DTOs holding id, code and description.
	 */
	@Override
	public List<BusinessUnitDTO> getAllBusinessUnitsForLogin() throws ServerArchipelException
	{
		List<BusinessUnitDTO> al = new ArrayList<BusinessUnitDTO>();
		for (BusinessUnit bu : list(""))
		{
			BusinessUnitDTO dto = new BusinessUnitDTO();
			dto.setID(bu.getID());
			dto.setCode(bu.getCode());
			dto.setDescription(bu.getDescription());
			al.add(dto);
		}
		return al;
	}

	@Override
	public List<MSLBusinessUnitDTO> getAllBusinessUnitsForMSL() throws ServerArchipelException
	{
		List<MSLBusinessUnitDTO> al = new ArrayList<MSLBusinessUnitDTO>();
		for (BusinessUnit bu : list(""))
		{
			MSLBusinessUnitDTO dto = new MSLBusinessUnitDTO();
			dto.setID(bu.getID());
			dto.setCode(bu.getCode());
			dto.setDescription(bu.getDescription());
			al.add(dto);
		}
		return al;
	}

	@Override
	public BusinessUnit getBusinessUnitForStockroom(long stockroomId) throws ServerArchipelException
	{
		// A scalar subquery, so it resolves to the unit of exactly this stockroom.
		return first("where BU.BUSINESSUNIT_ID = (select BUSINESSUNIT_ID from STOCKROOM where STOCKROOM_ID = ?)", stockroomId);
	}

	@Override
	public String getCreditInvoiceSeriesForBusinessUnit(long businessUnitId) throws ServerArchipelException
	{
		return SqlRows.string("select CREDITINVOICESERIES from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitId);
	}

	@Override
	public void updateORDepositLocation(long businessUnitId, String oldLocation, String newLocation) throws ServerArchipelException
	{
		// DECODE replaces each column only where it equals oldLocation and keeps it otherwise.
		// Example: sterile "A", non-sterile "B", old "A", new "C" gives sterile "C" and
		// non-sterile "B".
		SqlRows.update("update BUSINESSUNIT set DEPOSITLOCATIONSTERILE = DECODE(DEPOSITLOCATIONSTERILE, ?, ?, DEPOSITLOCATIONSTERILE),"
				+ " DEPOSITLOCATIONNONSTERILE = DECODE(DEPOSITLOCATIONNONSTERILE, ?, ?, DEPOSITLOCATIONNONSTERILE) where BUSINESSUNIT_ID = ?",
				oldLocation, newLocation, oldLocation, newLocation, businessUnitId);
	}
}
