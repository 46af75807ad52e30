package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Day;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The days of the week (table DAY: DAY_ID, DAYNUMBER; descriptions per language in DAY_DESC). DAY is
 * a keyword in H2, so the table is named quoted here.
 */
@Repository
public class PDDay extends PersistenceDelegate<Day> implements IPDDay {

	/**
	 * read() takes the columns by position 1 to 4 in this order, so both must change together.
	 */
	private static final String SELECT = "select D.DAY_ID, D.DAYNUMBER, D.SYSTEMUSER_ID, D.TIMESTAMP from \"DAY\" D";

	public PDDay() {
		LOAD = SELECT + " where D.DAY_ID = ?";
		CREATE = "insert into \"DAY\" (DAY_ID, DAYNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		STORE = "update \"DAY\" set DAYNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DAY_ID = ?";
		REMOVE = "delete from \"DAY\" where DAY_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Day po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing day is reported with the NO_DATA_FOUND code instead of leaving the day
				// unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	/** Reads the row (as SELECT) and the day's descriptions into the day. */
	private void read(ResultSet rs, Day po) throws Exception {
		po.setID(rs.getLong(1));
		// Day numbers are small enough to be read as a byte.
		po.setDayNumber(rs.getByte(2));
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
		DescriptionObjectPDHelper helper = new DescriptionObjectPDHelper();
		helper.initialize("DAY_DESC");
		// Every day read costs two more queries: all descriptions, then the one for the session's
		// language.
		po.setAllDescriptions(helper.loadDescriptions(po.getID()));
		po.setDescription(getDayDescription(po.getID()));
	}

	@Override
	public long create(PreparedStatement stmt, Day po, long sysUserID) throws Exception {
		// No id is drawn here, so the day must already carry the id it is created with.
		stmt.setLong(1, po.getID());
		stmt.setInt(2, po.getDayNumber());
		stmt.setLong(3, sysUserID);
		// The stamp is the server clock at write time; the day's own timestamp is ignored.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, Day po, long sysUserID) throws Exception {
		stmt.setInt(1, po.getDayNumber());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, po.getID());
		stmt.executeUpdate();
	}

	private ArrayList<Day> query(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Day> al = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The id is set before read() only so the Day can be built; read() sets it again
				// from column 1.
				Day day = new Day(rs.getLong(1));
				read(rs, day);
				al.add(day);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** All days by day number, with their descriptions. */
	@Override
	public ArrayList<Day> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The selection criteria are not applied.
		return getAllDaysFullInfo();
	}

	@Override
	public ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException {
		return query(SELECT + " order by D.DAYNUMBER");
	}

	/** The day's description in the session's language, or in any language when it has none in that one. */
	@Override
	public String getDayDescription(long dayID) throws ServerArchipelException {
		// Without a session or language, 0 is used. The order by then falls back to the lowest
		// LANGUAGE_ID. Example: descriptions in languages 1 and 2 give language 2's text for
		// session language 2, and language 1's for language 3.
		long languageID = getSession() == null || getSession().getCurrentLanguage() == null ? 0 : getSession().getCurrentLanguage().getID();
		return obvatia.dal.product.SqlRows.string("select DESCRIPTION from DAY_DESC where DAY_ID = ? order by case when LANGUAGE_ID = ? then 0 else 1 end, LANGUAGE_ID",
				dayID, languageID);
	}

	/** The days of the week the plant's operating hours are kept for: all of them. */
	@Override
	public ArrayList getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException {
		// plantID is not used.
		return getAllDaysFullInfo();
	}

	/** The days on which a route of the plant drives. */
	@Override
	public List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException {
		// The in-subquery lists each driving day once, even when several routes of the plant drive
		// on it.
		return query(SELECT + " where D.DAY_ID in (select R.DRIVINGDAY_ID from ROUTE R where R.PLANT_ID = ?) order by D.DAYNUMBER", plantID);
	}
}
