/*
 * Reads and writes the lines of CHARACTERISTICSTEMPLINE, each linking a characteristics template
 * to one characteristic and keyed by the pair of template id and characteristic id. A line's own
 * ID is the characteristic id. Single-row insert, update and delete go through PDPOChild, using
 * the SQL strings passed to its constructor and the parameter binding in createOrStore. Other
 * methods replace all lines of a template, load lines with characteristic data, or fill many
 * templates in one query and then hand the collected lines to pdCharacteristic for descriptions
 * and predefined values. Every method takes its connection from Transaction and passes caught
 * exceptions to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCharacteristicsTemplateLine extends PDPOChild<CharacteristicsTemplateLine> implements IPDCharacteristicsTemplateLine
{
	/**
	 * Used only by the multi-template loader, to attach descriptions and predefined values to the
	 * lines it collected.
	 */
	private IPDCharacteristic	pdCharacteristic;

	/**
	 * Same five columns in the same order as getSQLInsert, but bound one by one in
	 * addAllCharacteristicsTemplateLines instead of through createOrStore.
	 */
	private static final String	ADD_CHARACTERISTICSTEMPLATE_LINE
																								= "insert into CHARACTERISTICSTEMPLINE ( CHARACTERISTICSTEMPLATE_ID, "
																										+ "CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)";

	/**
	 * CHARACTERISTIC_ID is the first selected column, so loadAllCharacteristicsTemplateLines reads
	 * the line ID from column 1 and the sequence from column 2.
	 */
	private static final String	LOAD_ALL_CHARACTERISTICSTEMPLATE_LINES
																								= " SELECT CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP  "
																										+ "from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? "
																										+ " order by sequencenumber";

	/**
	 * LOAD and REMOVE_ALL are inherited fields set here. LOAD is bound by loadInfo, and REMOVE_ALL
	 * by removeAllCharacteristicsTemplateLines with the template id as its only parameter.
	 */
	public PDCharacteristicsTemplateLine()
	{
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOAD = getSQLSelectOneRecord();
		REMOVE_ALL = "delete from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ?";
	}

	/**
	 * Columns 1 and 2 repeat the two key values. This lets loadInfo continue reading at column 3
	 * with the same counter it used for the two bind parameters.
	 */
	private static String getSQLSelectOneRecord()
	{
		return " SELECT CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP  "
												+ "from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? "
												+ "and CHARACTERISTIC_ID = ? ";
	}

	/**
	 * The always-true "0 = 0" lets getCollection append " AND " plus the criteria without checking
	 * whether a WHERE clause already exists.
	 */
	private static String getSQLSelectAll()
	{
		return " SELECT  CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID,  SEQUENCENUMBER  FROM CHARACTERISTICSTEMPLINE  WHERE  0 = 0 ";
	}

	/**
	 * The five placeholders are bound by createOrStore with createOperation true: template id,
	 * characteristic id, sequence, user, timestamp.
	 */
	private static String getSQLInsert()
	{
		return "insert into CHARACTERISTICSTEMPLINE  " + "(CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, "
																							+ "SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP )  values ( "
																							+ getParams(5) + " )";
	}

	/**
	 * The three SET values come before the two keys, so createOrStore binds the keys last when
	 * updating.
	 */
	private static String getSQLUpdate()
	{
		return " update CHARACTERISTICSTEMPLINE " + "set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?   "
													+ "where CHARACTERISTICSTEMPLATE_ID = ? " + "and CHARACTERISTIC_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return "delete from CHARACTERISTICSTEMPLINE where CHARACTERISTICSTEMPLATE_ID = ? and CHARACTERISTIC_ID = ? ";
	}

	/**
	 * Returns lines holding only a template reference, the characteristic id and the sequence,
	 * with no characteristic data loaded. Criteria are bound only when getSQLWhere produced a
	 * clause, so the placeholders and the bound values stay in step.
	 */
	@Override
	public ArrayList<CharacteristicsTemplateLine> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CharacteristicsTemplateLine> al = null;

		try
		{

			String sqlStatement = getSQLSelectAll();

			final String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size is only an initial capacity. If the driver reports 0, the list simply
			// grows as rows are added.
			al = new ArrayList<>(rs.getFetchSize());

			while (rs.next())
			{
				int idx = 1;

				final CharacteristicsTemplateLine characteristicsTemplateLine = new CharacteristicsTemplateLine();
				// Columns are read in select order: 1 template id, 2 characteristic id as line ID,
				// 3 sequence.
				characteristicsTemplateLine.setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
				characteristicsTemplateLine.setID(rs.getLong(idx++));
				characteristicsTemplateLine.setSequenceNumber(rs.getShort(idx++));

				al.add(characteristicsTemplateLine);
			}

		}
		catch (final Exception e)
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
	 * Like getCollection but fixed to one template, and each line also gets characteristic info.
	 * The query has no ORDER BY, so lines come back in whatever order the database returns them.
	 */
	@Override
	public ArrayList<CharacteristicsTemplateLine> loadAll(long parentID) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CharacteristicsTemplateLine> al = null;
		try
		{
			String sqlStatement = " SELECT  CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER  FROM CHARACTERISTICSTEMPLINE "
												+ " WHERE  CHARACTERISTICSTEMPLATE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, parentID);

			rs = stmt.executeQuery();
			al = new ArrayList<>(rs.getFetchSize());

			while (rs.next())
			{
				int idx = 1;
				final CharacteristicsTemplateLine characteristicsTemplateLine = new CharacteristicsTemplateLine();
				characteristicsTemplateLine.setCharacteristicsTemplate(new CharacteristicsTemplate(rs.getLong(idx++)));
				characteristicsTemplateLine.setID(rs.getLong(idx++));
				// Called after setID, so the line already carries the characteristic id when its
				// characteristic info is loaded.
				genericLoadInfo(characteristicsTemplateLine, Characteristic.class);
				characteristicsTemplateLine.setSequenceNumber(rs.getShort(idx++));

				al.add(characteristicsTemplateLine);
			}
		}
		catch (final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	@Override
	public void loadDetails(CharacteristicsTemplateLine po) throws ServerArchipelException
	{

	}

	/**
	 * Always returns 0, because createOrStore never produces a generated key; the row is
	 * identified by the caller-supplied template and characteristic ids.
	 */
	@Override
	protected long create(PreparedStatement stmt, long parentId, CharacteristicsTemplateLine po, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentId, CharacteristicsTemplateLine po, long sysUserID) throws SQLException
	{
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Binding order, traced: on create, 1 template id, 2 characteristic id, 3 sequence, 4 user, 5
	 * timestamp; on update, 1 sequence, 2 user, 3 timestamp, 4 template id, 5 characteristic id.
	 * The line must have a template, because its ID is read in both paths.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
	{
		final long id = 0L;
		int index = 1;
		final CharacteristicsTemplateLine characteristicsTemplateLine = (CharacteristicsTemplateLine) po;

		if (createOperation)
		{
			stmt.setLong(index++, characteristicsTemplateLine.getCharacteristicsTemplate().getID());
			stmt.setLong(index++, characteristicsTemplateLine.getID());
		}

		stmt.setShort(index++, characteristicsTemplateLine.getSequenceNumber());

		stmt.setLong(index++, sysUserID);

		// The stored timestamp is the current time at binding, not the timestamp held by the line
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		// where here
		if (!createOperation)
		{
			stmt.setLong(index++, characteristicsTemplateLine.getCharacteristicsTemplate().getID());
			stmt.setLong(index++, characteristicsTemplateLine.getID());
		}

		final int rows = stmt.executeUpdate();

		// Only an update that matches no row is reported, as an SQLException carrying
		// NO_DATA_FOUND; an insert's row count is not checked.
		if (!createOperation && rows == 0)
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	// Need for exception handling
	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		final CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) po;
		return "CharacteristicsTemplateLine " + ctl;
	}

	@Override
	protected long getParentID(PersistentObject po)
	{
		final CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) po;
		// -1 stands for a line with no template.
		return ctl.getCharacteristicsTemplate() != null ? ctl.getCharacteristicsTemplate().getID() : -1;
	}

	/**
	 * Deletes every line of the template by template id alone. The list only decides whether to
	 * run: a null or empty list deletes nothing, and its elements are never read.
	 */
	@Override
	public void removeAllCharacteristicsTemplateLines(long characteristicsTemplateID, List characteristicsTemplateLines)
			throws ServerArchipelException
	{
		if (characteristicsTemplateLines != null && !characteristicsTemplateLines.isEmpty())
		{
			final Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;

			try
			{
				stmt = con.prepareStatement(REMOVE_ALL);

				stmt.setLong(1, characteristicsTemplateID);

				stmt.executeUpdate();

			}
			catch (final Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
			finally
			{
				DbUtils.close(stmt);
			}
		}
	}

	/**
	 * Inserts each line of the list under the given template id, one executeUpdate per line. The
	 * guard matches removeAllCharacteristicsTemplateLines, so with the same list the two either
	 * both run or both do nothing.
	 */
	@Override
	public void addAllCharacteristicsTemplateLines(long characteristicsTemplateID, List characteristicsTemplateLines)
			throws ServerArchipelException
	{
		if (characteristicsTemplateLines != null && !characteristicsTemplateLines.isEmpty())
		{
			final Connection con = Transaction.getConnection();
			PreparedStatement stmt = null;
			// Taken once, so every row inserted by this call gets the same timestamp.
			final Timestamp sysDate = new Timestamp(System.currentTimeMillis());

			try
			{
				stmt = con.prepareStatement(ADD_CHARACTERISTICSTEMPLATE_LINE);

				final Iterator it = characteristicsTemplateLines.iterator();

				while (it.hasNext())
				{
					final CharacteristicsTemplateLine ctl = (CharacteristicsTemplateLine) it.next();

					// lines flagged for removal are skipped
					if (ctl.getDbFlag() != 'D')
					{
						stmt.setLong(1, characteristicsTemplateID);
						stmt.setLong(2, ctl.getID());
						stmt.setShort(3, ctl.getSequenceNumber());
						// The user comes from the superclass, not from the line object.
						stmt.setLong(4, getSysUserID());
						stmt.setTimestamp(5, sysDate);
						stmt.executeUpdate();
					}
				}

			}
			catch (final Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
				// Returning here still runs the finally block, so the statement is closed after a
				// failure too.
				return;
			}
			finally
			{
				DbUtils.close(stmt);
			}
		}
	}

	/**
	 * Returns an untyped list ordered by sequence, with characteristic data loaded through
	 * genericLoad. These lines never get their template reference set.
	 */
	@Override
	public ArrayList loadAllCharacteristicsTemplateLines(long parentID) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		try
		{
			stmtLoadAll = con.prepareStatement(LOAD_ALL_CHARACTERISTICSTEMPLATE_LINES);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			final ArrayList al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				final CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine();
				ctl.setID(rs.getLong(1));
				// Sequence, user and timestamp are set after genericLoad, so the line ends with
				// the values from this template row.
				genericLoad(ctl, Characteristic.class);
				ctl.setSequenceNumber(rs.getShort(2));
				ctl.setSystemUserID(rs.getLong(3));
				ctl.setTimestamp(rs.getTimestamp(4));
				al.add(ctl);
			}
			return al;
		}
		catch (final Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		finally
		{
			// Exceptions raised while closing also go to ExceptionHandlerServer instead of
			// escaping the finally block.
			try
			{
				if (stmtLoadAll != null)
				{
					stmtLoadAll.close();
				}

				DbUtils.close(rs);
			}
			catch (final Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID,
			boolean onlyActive) throws ServerArchipelException
	{
		// Defaults onlyForFlexFields to false, so lines are filled with genericLoad.
		return this.getAllCharacteristicTemplatesLinesActive(characteristicTemplateID, onlyActive, false);
	}

	@Override
	public ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID,
			boolean onlyActive, boolean onlyForFlexFields) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			final String sql = " SELECT CTL.CHARACTERISTIC_ID,  CTL.SEQUENCENUMBER,  CTL.SYSTEMUSER_ID, CTL.TIMESTAMP, "
													+ "CH.DEFNUMBERVALUE, CH.DEFSTRINGVALUE "
													+ "  FROM CHARACTERISTICSTEMPLINE CTL, CHARACTERISTIC CH "
													+ " WHERE CTL.CHARACTERISTIC_ID = CH.CHARACTERISTIC_ID " + " AND CTL.CHARACTERISTICSTEMPLATE_ID = ? "
													+ (onlyActive ? " AND ACTIVE = 'Y' " : "") + " ORDER BY CTL.SEQUENCENUMBER ";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, characteristicTemplateID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				final CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(rs.getLong(1));

				if (onlyForFlexFields)
				{
					genericLoadInfo(ctl, Characteristic.class);
					genericLoadDetails(ctl, Characteristic.class);
				}
				else
				{
					genericLoad(ctl, Characteristic.class);
				}
				ctl.setSequenceNumber(rs.getShort(2));
				ctl.setSystemUserID(rs.getLong(3));
				ctl.setTimestamp(rs.getTimestamp(4));
				// getDouble turns a NULL DEFNUMBERVALUE into 0.0 here, whereas
				// populateCharacteristicsTemplateLine keeps it as null.
				ctl.setDefNumberValue(rs.getDouble(5));
				ctl.setDefStringValue(rs.getString(6));
				al.add(ctl);
			}
		}
		catch (final Exception e)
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
	 * Refreshes sequence, user and timestamp of a line whose template and characteristic ids are
	 * already set.
	 */
	@Override
	public void loadInfo(CharacteristicsTemplateLine po) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final CharacteristicsTemplateLine ctl = po;
		int index = 1;
		try
		{
			stmt = con.prepareStatement(LOAD);

			stmt.setLong(index++, ctl.getCharacteristicsTemplate().getID());
			stmt.setLong(index++, ctl.getID());

			rs = stmt.executeQuery();

			// A missing row becomes an SQLException with NO_DATA_FOUND, which the catch block
			// hands to ExceptionHandlerServer.
			if (!rs.next())
			{
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// index is 3 at this point after the two bind calls, so columns 3, 4 and 5 are read:
			// sequence, user, timestamp.
			ctl.setSequenceNumber(rs.getShort(index++));
			ctl.setSystemUserID(rs.getLong(index++));
			ctl.setTimestamp(rs.getTimestamp(index++));

		}
		catch (final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Example: sequences 1, 2 and 5 give 5. A template with no lines still gets one row from MAX,
	 * holding NULL, and getShort turns that into 0.
	 */
	@Override
	public short getMaxSequenceNumberForCharacteristicTemplateID(long characteristicTemplateID) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			final String sqlStatement = "select max(ctl.sequencenumber) "
																	+ "  from characteristicstempline ctl "
																	+ " where ctl.characteristicstemplate_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, characteristicTemplateID);

			rs = stmt.executeQuery();

			if (!rs.next())
			{
				return 0;
			}
			else
			{
				return rs.getShort(1);
			}

		}
		catch (final Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			return 0;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Removes the characteristic from every template that uses it, whatever the template.
	 */
	@Override
	public void deleteAllTempLinesForCharacteristicID(long characteristicID) throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try
		{
			final String sqlStatement = " delete from characteristicstempline ctl " + " where ctl.characteristic_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, characteristicID);
			stmt.executeUpdate();
		}
		catch (final Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Fills the templates in the map, keyed by template id, with their active lines, ordered by
	 * sequence within each template's list. An empty map returns before any query runs.
	 */
	@Override
	public void loadAllCharacteristicTemplatesLinesActive(Map<Long, CharacteristicsTemplate> characteristicsTemplatesMap)
			throws ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<Long> characteristicsTemplatesIDs = new ArrayList<>(characteristicsTemplatesMap.keySet());

		if (characteristicsTemplatesIDs.isEmpty())
		{
			return;
		}
		try
		{
			// the template id condition is built as a split IN clause
			final String sqlStatement = "select CTL.CHARACTERISTICSTEMPLATE_ID,\r\n"
																	+ "       CTL.CHARACTERISTIC_ID,\r\n"
																	+ "       C.CODE,\r\n"
																	+ "       C.DATATYPE,\r\n"
																	+ "       C.LENGTH,\r\n"
																	+ "       C.DECIMALS,\r\n"
																	+ "       C.MANDATORY,\r\n"
																	+ "       C.KEEPVALUE,\r\n"
																	+ "       C.MINVALUE,\r\n"
																	+ "       C.MAXVALUE,\r\n"
																	+ "       C.DEFNUMBERVALUE,\r\n"
																	+ "       C.DEFSTRINGVALUE,\r\n"
																	+ "       C.DEFDATEVALUE,\r\n"
																	+ "       C.DIALOG_ID,\r\n"
																	+ "       C.TOOLTIP,\r\n"
																	+ "       CTL.SEQUENCENUMBER,\r\n"
																	+ "       CTL.SYSTEMUSER_ID,\r\n"
																	+ "       CTL.TIMESTAMP\r\n"
																	+ "  from CHARACTERISTICSTEMPLINE CTL, CHARACTERISTIC C\r\n"
																	+ " where CTL.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID\r\n"
																	+ "   and C.ACTIVE = 'Y'\r\n"
																	+ "   and \r\n"
																	+ prepareConditionsForSqlInSplitted("CTL.CHARACTERISTICSTEMPLATE_ID",
																																			characteristicsTemplatesIDs,
																																			characteristicsTemplatesIDs.size())
																	+ " order by CTL.SEQUENCENUMBER";

			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			final List<Map<Long, CharacteristicsTemplateLine>> characteristicsTemplateLinesMaps = new ArrayList<>();

			while (rs.next())
			{
				int index = 1;

				final long characteristicsTemplateId = rs.getLong(index++);
				// The IN condition is built from the map's own keys, so each returned row's
				// template is found in the map.
				final CharacteristicsTemplate characteristicsTemplate = characteristicsTemplatesMap.get(characteristicsTemplateId);

				final CharacteristicsTemplateLine ctl = new CharacteristicsTemplateLine(rs.getLong(index++));

				// index is 3 here, so population starts at CODE and runs through TIMESTAMP, column
				// 18.
				populateCharacteristicsTemplateLine(rs, index, ctl);

				// Each map is keyed by characteristic id, so a characteristic used by several templates
				// places each of its lines in a different map for the description and
				// predefined-value loading below.
				Map<Long, CharacteristicsTemplateLine> characteristicsTemplateLinesMap = null;
				// Example: characteristic 7 used by templates A and B. The first row goes into map
				// 1; for the second, map 1 already holds key 7, so a new map 2 is created for it.
				for (final Map<Long, CharacteristicsTemplateLine> m : characteristicsTemplateLinesMaps)
				{
					if (!m.containsKey(ctl.getID()))
					{
						characteristicsTemplateLinesMap = m;
						break;
					}
				}
				if (characteristicsTemplateLinesMap == null)
				{
					characteristicsTemplateLinesMap = new HashMap<>();
					characteristicsTemplateLinesMaps.add(characteristicsTemplateLinesMap);
				}
				characteristicsTemplateLinesMap.put(ctl.getID(), ctl);

				// Lines are appended to any list the template already has, so repeated calls on
				// the same templates add the lines again.
				List<CharacteristicsTemplateLine> lines = characteristicsTemplate.getCharacteristicsTemplateLines();

				if (lines == null)
				{
					lines = new ArrayList<>();
					characteristicsTemplate.setCharacteristicsTemplateLines(lines);
				}

				lines.add(ctl);
			}

			// Lego a tutte le linee arrivate dal db le informazioni restanti
			for (final Map<Long, CharacteristicsTemplateLine> characteristicsTemplateLinesMap : characteristicsTemplateLinesMaps)
			{
				pdCharacteristic.loadDescriptionObjectsForMultipleCharacteristics(characteristicsTemplateLinesMap);
				pdCharacteristic.loadCharacteristicsPredefValuesForMultipleCharacteristics(characteristicsTemplateLinesMap);
			}

		}
		catch (final Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Reads from the given start column in the order of the batch loader's SELECT; any change to
	 * that column list must be mirrored here.
	 */
	private void populateCharacteristicsTemplateLine(ResultSet rs, int index, CharacteristicsTemplateLine ctl) throws SQLException
	{
		ctl.setCode(rs.getString(index++));
		ctl.setActive(true); // per come si estraggono tuple attive
		ctl.setDatatype(rs.getInt(index++));
		ctl.setLength(rs.getInt(index++));
		ctl.setDecimals(rs.getInt(index++));
		ctl.setMandatory("Y".equals(rs.getString(index++)));
		ctl.setKeepValue("Y".equals(rs.getString(index++)));
		// wasNull refers to the last column read, so it is checked right after each getDouble to
		// keep NULL apart from 0.
		double d = rs.getDouble(index++);
		if (rs.wasNull())
		{
			ctl.setMinValue(null);
		}
		else
		{
			ctl.setMinValue(Double.valueOf(d));
		}
		d = rs.getDouble(index++);
		if (rs.wasNull())
		{
			ctl.setMaxValue(null);
		}
		else
		{
			ctl.setMaxValue(Double.valueOf(d));
		}
		d = rs.getDouble(index++);
		if (rs.wasNull())
		{
			ctl.setDefNumberValue(null);
		}
		else
		{
			ctl.setDefNumberValue(Double.valueOf(d));
		}
		ctl.setDefStringValue(rs.getString(index++));
		// DEFDATEVALUE is read as a Y flag, not as a date.
		ctl.setDefDateValue("Y".equals(rs.getString(index++)));
		long id = rs.getLong(index++);
		if (rs.wasNull())
		{
			// A NULL DIALOG_ID gives no dialog, instead of a dialog with id 0.
			ctl.setDialog(null);
		}
		else
		{
			ctl.setDialog(new Dialogs(id));
		}
		ctl.setTooltip(rs.getString(index++));
		ctl.setSequenceNumber(rs.getShort(index++));
		ctl.setSystemUserID(rs.getLong(index++));
		// No increment, because this is the last selected column.
		ctl.setTimestamp(rs.getTimestamp(index));
	}

}
