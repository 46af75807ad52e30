package obvatia.dal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Loads and stores the descriptions per language of one kind of object, kept in a table
 * <code>X_DESC (X_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP)</code>. Each persistence
 * delegate gets its own helper and binds it to its table with {@link #initialize(String)}.
 */
@Component
@Scope("prototype")
public class DescriptionObjectPDHelper {

	private String table;
	private String idColumn;

	/** Binds the helper to the description table, e.g. "CONTACTCAUSE_DESC". */
	public void initialize(String descriptionTable) {
		// Upper-cased, e.g. "contactcause_desc" becomes CONTACTCAUSE_DESC with key column
		// CONTACTCAUSE_ID.
		table = descriptionTable.toUpperCase();
		idColumn = idColumnOf(table);
	}

	private static String idColumnOf(String descriptionTable) {
		String t = descriptionTable.toUpperCase();
		// 5 is the length of "_DESC"; a name without that suffix just gets "_ID", e.g. FOO becomes
		// FOO_ID.
		return (t.endsWith("_DESC") ? t.substring(0, t.length() - 5) : t) + "_ID";
	}

	/** All descriptions of the object, one per language. */
	public ArrayList<DescriptionObject> loadDescriptions(long id) throws ServerArchipelException, SQLException {
		ArrayList<DescriptionObject> list = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Table and column names cannot be bound parameters, so they are joined into the SQL
			// and only the id is bound. initialize must run first, or the SQL holds "null".
			stmt = Transaction.getConnection().prepareStatement("select LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from "
					+ table + " where " + idColumn + " = ? order by LANGUAGE_ID");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Loaded with flag 'X', so storing them back unchanged writes nothing.
				DescriptionObject d = new DescriptionObject('X', new Language(rs.getLong(1)), rs.getString(2));
				d.setSystemUserID(rs.getLong(3));
				d.setTimestamp(rs.getTimestamp(4));
				list.add(d);
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/** Same as {@link #loadDescriptions(long)}. */
	public List<DescriptionObject> loadDescList(long id) throws ServerArchipelException, SQLException {
		return loadDescriptions(id);
	}

	/** The object's description in the language, or null. */
	public String getDescription(long id, long languageID) throws ServerArchipelException {
		return getDescription(table, id, languageID);
	}

	/**
	 * The description in the language of the row of a table with descriptions, e.g.
	 * ("SIZEDEFINITION", id, languageID) reads SIZEDEFINITION_DESC; null when there is none.
	 */
	public static String getDescription(String table, long id, long languageID) throws ServerArchipelException {
		// Takes the table with or without the suffix: "SIZEDEFINITION" and "SIZEDEFINITION_DESC"
		// both read SIZEDEFINITION_DESC by SIZEDEFINITION_ID.
		String descTable = table.toUpperCase().endsWith("_DESC") ? table.toUpperCase() : table.toUpperCase() + "_DESC";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DESCRIPTION from " + descTable + " where "
					+ idColumnOf(descTable) + " = ? and LANGUAGE_ID = ?");
			stmt.setLong(1, id);
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			// Only the first row is read if there are several.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when handle returns instead of throwing.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Stores the object's descriptions by their db flag: 'D' (or no text) deleted; 'X' (as read)
	 * left as it is; the others updated, or inserted when their language has none yet.
	 */
	public void storeDescriptions(long id, long sysUserID, List<DescriptionObject> descriptions) throws ServerArchipelException {
		// Languages missing from the list keep their rows; only a 'D' entry or a null text deletes
		// one.
		if (descriptions == null) {
			return;
		}
		PreparedStatement del = null;
		PreparedStatement upd = null;
		PreparedStatement ins = null;
		try {
			// Prepared once and reused for every description of the call.
			del = Transaction.getConnection().prepareStatement("delete from " + table + " where " + idColumn + " = ? and LANGUAGE_ID = ?");
			upd = Transaction.getConnection().prepareStatement("update " + table
					+ " set DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ? and LANGUAGE_ID = ?");
			ins = Transaction.getConnection().prepareStatement("insert into " + table + " (" + idColumn
					+ ", LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)");
			// One timestamp for every row written by the call.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (DescriptionObject d : descriptions) {
				// Without a language there is no key, so the entry is skipped whatever its flag.
				if (d.getLanguage() == null) {
					continue;
				}
				long languageID = d.getLanguage().getID();
				if (d.getDbFlag() == 'X') {
					continue;
				}
				if (d.getDbFlag() == 'D' || d.getDescription() == null) {
					del.setLong(1, id);
					del.setLong(2, languageID);
					del.executeUpdate();
					continue;
				}
				upd.setString(1, d.getDescription());
				upd.setLong(2, sysUserID);
				upd.setTimestamp(3, now);
				upd.setLong(4, id);
				upd.setLong(5, languageID);
				// An update comes first, and an insert only when no row of that language exists.
				if (upd.executeUpdate() == 0) {
					ins.setLong(1, id);
					ins.setLong(2, languageID);
					ins.setString(3, d.getDescription());
					ins.setLong(4, sysUserID);
					ins.setTimestamp(5, now);
					ins.executeUpdate();
				}
			}
		} catch (Exception e) {
			// Rows already written in this call are not undone here.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(del, upd, ins);
		}
	}
}
