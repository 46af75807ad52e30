/*
 * Reads and writes LANGUAGE rows through statements the base delegate prepares from the SQL
 * strings set in the constructor, and keeps copies of loaded languages in a map keyed by id.
 * loadInfo answers from that map when it can, otherwise reads the row and caches a separate copy;
 * store evicts the entry before updating, and reset clears all of it. getLanguageForCustomer and
 * getCollection first find ids with their own queries, then load each language through the base
 * class.
 */
package obvatia.dal.customer;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the languages (table LANGUAGE: code and whether descriptions are translated).
 * Languages rarely change, so loaded ones are kept until {@link #reset()}.
 */
@Repository
public class PDLanguage extends PersistenceDelegate<Language> implements IPDLanguage {

	/**
	 * Yields a row only when the customer's LANGUAGE_ID points to an existing language, so a
	 * customer without one gives no row.
	 */
	private static final String OF_CUSTOMER = "select L.LANGUAGE_ID from LANGUAGE L join CUSTOMER C on C.LANGUAGE_ID = L.LANGUAGE_ID where C.CUSTOMER_ID = ?";

	/**
	 * Holds copies, never the objects handed to callers, so a caller changing its Language leaves
	 * the cached one as it was.
	 */
	private final Map<Long, Language> cache = new ConcurrentHashMap<>();

	/**
	 * The parameter order of CREATE and STORE must match the set indexes used in create and store.
	 */
	public PDLanguage() {
		CREATE = "insert into LANGUAGE (LANGUAGE_ID, CODE, TRANSLATEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update LANGUAGE set CODE = ?, TRANSLATEDESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LANGUAGE_ID = ?";
		LOAD = "select CODE, TRANSLATEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from LANGUAGE where LANGUAGE_ID = ?";
		REMOVE = "delete from LANGUAGE where LANGUAGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LANGUAGE where LANGUAGE_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Language po) throws Exception {
		// A hit fills po from the cached copy without running the statement.
		Language cached = cache.get(po.getID());
		if (cached != null) {
			copy(cached, po);
			return;
		}
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row becomes an SQLException carrying the NO_DATA_FOUND code, so the
				// handler can tell it apart from other failures.
				throw new SQLException("No LANGUAGE " + po.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCode(rs.getString(1));
			// Any value other than "Y", null included, reads as false.
			po.setTranslateDescription("Y".equals(rs.getString(2)));
			po.setSystemUserID(rs.getLong(3));
			po.setTimestamp(rs.getTimestamp(4));
		}
		// A fresh copy is cached rather than po itself, so later edits to po do not reach the
		// cache.
		Language copy = new Language(po.getID());
		copy(po, copy);
		cache.put(po.getID(), copy);
	}

	private static void copy(Language from, Language to) {
		to.setCode(from.getCode());
		to.setTranslateDescription(from.isTranslateDescription());
		to.setSystemUserID(from.getSystemUserID());
		to.setTimestamp(from.getTimestamp());
	}

	@Override
	public long create(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		// A new row is not cached until it is first loaded.
		long id = getTableNextID("LANGUAGE");
		stmt.setLong(1, id);
		stmt.setString(2, po.getCode());
		stmt.setString(3, po.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Language po, long sysUserID) throws Exception {
		// Evicted first, so the next load reads the stored row again, with its new timestamp.
		cache.remove(po.getID());
		stmt.setString(1, po.getCode());
		stmt.setString(2, po.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, po.getID());
		stmt.executeUpdate();
	}

	/** The language of the customer, or null when it has none. */
	@Override
	public Language getLanguageForCustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(OF_CUSTOMER);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Language language = new Language(rs.getLong(1));
				loadInfo(language);
				return language;
			}
		} catch (Exception e) {
			// Errors go to the handler, and the method then falls through to return null.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** Forgets the loaded languages, so that they are read again. */
	@Override
	public void reset() {
		cache.clear();
	}

	/** The rows matching the criteria (all without criteria), in order of id, each fully loaded. */
	@Override
	public ArrayList<Language> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Language> result = new ArrayList<>();
		// Without criteria the query has no where clause and returns every language.
		String where = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select LANGUAGE_ID from LANGUAGE" + (where == null ? "" : " where " + where) + " order by LANGUAGE_ID");
			if (where != null) {
				// Variables are bound only when a where clause was added.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Language po = new Language(rs.getLong(1));
				load(po);
				result.add(po);
			}
		} catch (Exception e) {
			// On an error the languages collected so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
