/*
 * Hand-written SQL for plants. COLUMNS is the shared select list for LOAD and every query, and
 * read maps a row onto a Plant by column position. bind writes the same eight fields for both
 * create and store. query and single run a statement on the transaction connection and always
 * close what they opened. PER_USER limits plants to those where the current system user's group
 * has a business unit.
 */
package obvatia.dal.plant;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for plants (PLANT). A system user sees the plants in which his user group
 * has a business unit (BUSINESSUNITPERUSERGROUP).
 */
@Repository
public class PDPlant extends PersistenceDelegate<Plant> implements IPDPlant
{
	/**
	 * The positions are fixed: 1 is the id, which query reads, and 2 to 11 are read by read.
	 * Language code and translate flag come from scalar subqueries, so a plant without a language
	 * still returns its row. Adding a column means renumbering read.
	 */
	private static final String COLUMNS = "PLANT.PLANT_ID, PLANT.CODE, PLANT.NAME, PLANT.TIMEZONE, PLANT.IMAGE,"
			+ " PLANT.SYSTEMUSER_ID, PLANT.TIMESTAMP, PLANT.LANGUAGE_ID,"
			+ " (select L.CODE from LANGUAGE L where L.LANGUAGE_ID = PLANT.LANGUAGE_ID),"
			+ " (select L.TRANSLATEDESCRIPTION from LANGUAGE L where L.LANGUAGE_ID = PLANT.LANGUAGE_ID), PLANT.COUNTRY_ID";
	/**
	 * The exists subquery is left without its closing parenthesis so a caller can add conditions
	 * on BU before closing it. Its one placeholder takes the system user id.
	 */
	private static final String PER_USER = " exists (select 1 from BUSINESSUNIT BU, BUSINESSUNITSPERUSERGROUP BUG, SYSTEMUSER SU"
			+ " where BU.PLANT_ID = PLANT.PLANT_ID and BUG.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BUG.USERGROUP_ID = SU.USERGROUP_ID"
			+ " and SU.SYSTEMUSER_ID = ?";

	public PDPlant()
	{
		// The id comes first, followed by the eight values in bind order.
		CREATE = "insert into PLANT (plant_id, code, name, timezone, image, systemuser_id, timestamp, language_id, country_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The id comes last here, at the index bind returns.
		STORE = "update PLANT set code = ?, name = ?, timezone = ?, image = ?, systemuser_id = ?, timestamp = ?, language_id = ?, country_id = ? where plant_id = ?";
		LOAD = "select " + COLUMNS + " from PLANT where PLANT_ID = ?";
		REMOVE = "delete from PLANT where plant_id = ?";
		// Locks the plant row and reads who last changed it and when.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PLANT where plant_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Plant plant) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, plant.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("Plant " + plant.getID() + " not found", "02000", 100);
			read(rs, plant);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	private static Plant read(ResultSet rs, Plant plant) throws SQLException
	{
		plant.setCode(rs.getString(2));
		plant.setName(rs.getString(3));
		plant.setTimezone(rs.getString(4));
		plant.setImage(rs.getBytes(5));
		plant.setSystemUserID(rs.getLong(6));
		plant.setTimestamp(rs.getTimestamp(7));
		// getLong gives 0 for NULL, so wasNull is what tells a missing language apart. With no
		// language, setLanguage is not called and the plant keeps whatever language it already
		// had.
		long languageID = rs.getLong(8);
		if (!rs.wasNull())
		{
			Language language = new Language(languageID);
			language.setCode(rs.getString(9));
			// Only the exact string Y counts as true. NULL and any other value give false.
			language.setTranslateDescription("Y".equals(rs.getString(10)));
			plant.setLanguage(language);
		}
		long countryID = rs.getLong(11);
		// Unlike the language, a missing country is set explicitly to null.
		plant.setCountry(rs.wasNull() ? null : new Country(countryID));
		return plant;
	}

	/**
	 * Binds eight values starting at index i and returns the next free index. create starts at 2,
	 * fills 2 to 9 and gets back 10. store starts at 1, fills 1 to 8 and puts the id at the 9
	 * returned.
	 */
	private static int bind(PreparedStatement stmt, int i, Plant plant, long sysUserID) throws SQLException
	{
		stmt.setString(i++, plant.getCode());
		stmt.setString(i++, plant.getName());
		stmt.setString(i++, plant.getTimezone());
		stmt.setBytes(i++, plant.getImage());
		// The acting user and the current time are written in place of the plant's own
		// systemUserID and timestamp.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		bindValue(stmt, i++, plant.getLanguage() == null ? null : plant.getLanguage().getID());
		bindValue(stmt, i++, plant.getCountry() == null ? null : plant.getCountry().getID());
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Plant plant, long sysUserID) throws Exception
	{
		// The id is taken on the transaction connection before the insert and returned to the
		// caller.
		long id = getTableNextID(Transaction.getConnection(), "PLANT");
		stmt.setLong(1, id);
		bind(stmt, 2, plant, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Plant plant, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, 1, plant, sysUserID), plant.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Sort and filter property names become qualified PLANT columns. Any other name goes to
		// the base delegate.
		switch (property)
		{
			case "code": return "PLANT.CODE";
			case "name": return "PLANT.NAME";
			case "plantID": return "PLANT.PLANT_ID";
			default: return super.getDBColumnByProperty(property);
		}
	}

	@Override
	public ArrayList<Plant> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		String where = getSQLWhere(sc);
		// When the criteria give no condition, the query has no where clause and returns every
		// plant.
		return query("select " + COLUMNS + " from PLANT" + (where != null ? " where " + where : "") + " order by PLANT.CODE", sc);
	}

	private ArrayList<Plant> query(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException
	{
		ArrayList<Plant> al = new ArrayList<Plant>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			int i = 1;
			for (Object p : params)
				bindValue(stmt, i++, p);
			// Criteria variables are bound after the explicit parameters, from index i on. Calling
			// getSQLWhere again decides whether any are needed.
			if (sc != null && getSQLWhere(sc) != null)
				doBindVariables(i, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(rs, new Plant(rs.getLong(1))));
		}
		catch (Exception e)
		{
			// Every failure, including a failed bind, goes to the server exception handler. The
			// finally block then closes the result set and statement.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The first value of the first row of the query, or null. */
	private Object single(String sql, Object... params) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			// Only the first column of the first row is used. No row gives null, and so does a
			// NULL value.
			return rs.next() ? rs.getObject(1) : null;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getPlantCodeByID(long id) throws ServerArchipelException
	{
		return (String) single("select CODE from PLANT where PLANT_ID = ?", id);
	}

	@Override
	public long getPlantForBusinessUnit(long businessUnitID) throws ServerArchipelException
	{
		Object id = single("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID);
		// -1 stands for an unknown business unit and also for one without a plant. The Number cast
		// accepts whatever numeric type the driver returns.
		return id == null ? -1 : ((Number) id).longValue();
	}

	@Override
	public String getPlantCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException
	{
		return (String) single("select P.CODE from PLANT P, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = ? and P.PLANT_ID = BU.PLANT_ID",
				businessUnitID);
	}

	/** The turnover group on which the credit squeeze of the business unit is booked, or null. */
	@Override
	public Object creditSqueezeTGOfBU(long businessUnitID) throws ServerArchipelException
	{
		Object id = single("select CREDITSQUEEZETURNOVERGROUP_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID);
		return id == null ? null : new TurnoverGroup(((Number) id).longValue());
	}

	/** The head offices (headOffices true) or the other plants. */
	@Override
	public ArrayList getInfoCollection(boolean headOffices) throws ServerArchipelException
	{
		// NVL counts a plant with no HEADOFFICE value as N, so it lands in the non-head-office
		// list.
		return query("select " + COLUMNS + " from PLANT where NVL(PLANT.HEADOFFICE, 'N') = ? order by PLANT.CODE", null,
				headOffices ? "Y" : "N");
	}

	@Override
	public ArrayList<Plant> getCollectionPerSystemUser() throws ServerArchipelException
	{
		return getCollectionPerSystemUser(false);
	}

	/**
	 * The plants of the current user; with checkforservicingBU only through business units that
	 * service customers.
	 */
	@Override
	public ArrayList getCollectionPerSystemUser(boolean checkforservicingBU) throws ServerArchipelException
	{
		// This closing parenthesis ends the PER_USER subquery. That keeps the SERVICING condition
		// inside it, on the same business unit that links the plant to the user group.
		return query("select " + COLUMNS + " from PLANT where" + PER_USER + (checkforservicingBU ? " and BU.SERVICING = 'Y'" : "")
				+ ") order by PLANT.CODE", null, getSysUserID());
	}

	/** The plants offered in the web user dialog: those of the current user. */
	@Override
	public ArrayList getPlantsForWebUserDialog() throws ServerArchipelException
	{
		return getCollectionPerSystemUser(false);
	}

	@Override
	public DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException
	{
		ArrayList<Plant> l = query("select " + COLUMNS + " from PLANT where PLANT.PLANT_ID = ?", null, plantID);
		// A missing plant gives null rather than an empty DTOCode.
		return l.isEmpty() ? null : new DTOCode(plantID, l.get(0).getCode(), l.get(0).getName());
	}

	/** The time of day until which remittance batches of the plant are taken that day, or null. */
	@Override
	public Timestamp getRemitBatchTimeLimitForPlantID(long plantID) throws ServerArchipelException
	{
		return (Timestamp) single("select REMITBATCHTIMELIMIT from PLANT where PLANT_ID = ?", plantID);
	}

	@Override
	public Plant getFirstPlant() throws ServerArchipelException
	{
		// Loads every plant in id order and keeps the lowest id. No plants gives null.
		ArrayList<Plant> l = query("select " + COLUMNS + " from PLANT order by PLANT.PLANT_ID", null);
		return l.isEmpty() ? null : l.get(0);
	}
}
