/*
 * Persists contact categories in the CONTACTCATEGORY table for the generic persistence base class,
 * which runs the CREATE, STORE, LOAD and REMOVE statements set in the constructor and calls back
 * into createOrStore, loadInfo and the actionsAfter/actionsBefore hooks. Multilingual descriptions
 * live in CONTACTCATEGORY_DESC and are read and written through the injected description helper,
 * which initialize binds to that table after construction. Saving a category flagged as default
 * clears the flag on the other categories that carry it. Criteria, language and description
 * lookups build their own SQL on the current transaction connection.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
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
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for classes
 * <code>ContactCategory</code>
 */
@Repository
public final class PDContactCategory extends PersistenceDelegate<ContactCategory> implements IPDContactCategory {
	/**
	 * Shared by every load and store path; it only works on CONTACTCATEGORY_DESC once initialize
	 * has run.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDContactCategory(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// The id is the first placeholder here, matching createOrStore, which binds the new id
		// before the other columns on create.
		CREATE = "insert into CONTACTCATEGORY (contactcategory_id, code, defaultcontactcategory, systemuser_id, timestamp) values (?, ?, ?, ?, ?) ";
		// The id is the last placeholder here, so createOrStore binds it after the timestamp on
		// update.
		STORE ="update CONTACTCATEGORY set code = ?, defaultcontactcategory = ?, systemuser_id = ?, timestamp = ? where contactcategory_id = ? ";
		// loadInfo binds the id with the same counter it later uses for reading, so reading starts
		// at column 2 and the id column is skipped.
		LOAD = "select contactcategory_id, code, defaultcontactcategory, systemuser_id, timestamp from CONTACTCATEGORY where contactcategory_id = ? ";
		REMOVE = "delete from CONTACTCATEGORY where contactcategory_id = ? ";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper knows its table before any load or store uses it.
		pdDescriptionObject.initialize("CONTACTCATEGORY_DESC");
	}

	protected void actionsAfterCreatePO(ContactCategory obj) throws ServerArchipelException {
		// Creation reuses the store hook, so a newly created default category also demotes the
		// others.
		actionsAfterStorePO(obj);
	}

	/**
	 * Invocation of method defined within parent class - An extension
	 *
	 * @param contactCategory Contact Category Object
	 *
	 * @exception ServerArchipelException
	 */
	protected void actionsAfterStorePO(ContactCategory contactCategory) throws ServerArchipelException {
		// Only a category that is itself the default triggers the demotion.
		if (!contactCategory.isDefaultContactCategory()) {
			return;
		}

		// all other categories lose their default flag
		SelectionCriteria sc = new SelectionCriteria();
		// Excludes the saved category by id; "id" is the only property getDBColumnByProperty
		// accepts, mapping to CONTACTCATEGORY_ID.
		sc.addCondition("id", SelectionCriteria.NOT_EQUAL, contactCategory.getID(), 9);

		// getCollection returns null when the query fails before its list is built, hence the null
		// check.
		ArrayList<ContactCategory> contactCategories = getCollection(sc);
		if (contactCategories == null || contactCategories.isEmpty()) {
			return;
		}
		Iterator<ContactCategory> it = contactCategories.iterator();
		while (it.hasNext()) {
			ContactCategory cm = it.next();

			if (cm.isDefaultContactCategory()) {
				cm.setDefaultContactCategory(false);
				// Each demoted category goes through the full store path, which re-enters this
				// hook but returns at once because its flag is now false.
				store(cm);
			}
		}
	}

	/**
	 * Retrieve all ContactCategories depending on
	 * different criterions - selection criteria
	 *
	 * @exception ServerArchipelException
	 * @return ArrayList of Contact Category Objects
	 * @param sc Selection Criteria Object
	 */
	public ArrayList<ContactCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactCategory> al = null;
		try {
			// The always-true 0=0 lets an optional condition be appended with a plain AND.
			String sqlStatement = "\tSELECT CONTACTCATEGORY_ID,CODE,DEFAULTCONTACTCATEGORY,SYSTEMUSER_ID,TIMESTAMP \t\tFROM CONTACTCATEGORY \t WHERE 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			// Descending on the Y/N flag puts the default category ('Y') first, then the rest by
			// code.
			sqlStatement += " ORDER BY DEFAULTCONTACTCATEGORY DESC, CODE ASC";
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a clause, so a criteria object
			// without conditions queries the whole table.
			if (sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<ContactCategory>();
			while (rs.next()) {
				// Column positions must follow the SELECT list order above.
				int index = 1;
				ContactCategory contactcategory = new ContactCategory(rs.getLong(index++));
				contactcategory.setCode(rs.getString(index++));
				contactcategory.setDefaultContactCategory("Y".equals(rs.getString(index++)));
				contactcategory.setSystemUserID(rs.getLong(index++));
				contactcategory.setTimestamp(rs.getTimestamp(index++));
				// Each row triggers a separate description lookup through the helper.
				contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
				al.add(contactcategory);
			}
		} catch (Exception e) {
			// After the handler runs, the caller gets null or a partly filled list, depending on
			// where the failure happened.
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Obtain information of ContactCategory Object by ID
	 *
	 * @exception Exception
	 * @param stmt Prepared Statement
	 * @param po Contact Category Object
	 */
	public void loadInfo(PreparedStatement stmt, ContactCategory po) throws Exception {
		ContactCategory contactcategory = po;
		int index = 1;
		stmt.setLong(index++, contactcategory.getID());
		ResultSet rs = null;
		try  {
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException whose vendor code is NO_DATA_FOUND.
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// The counter is already 2 here, so reading starts at CODE.
			contactcategory.setCode(rs.getString(index++));
			contactcategory.setDefaultContactCategory("Y".equals(rs.getString(index++)));
			contactcategory.setSystemUserID(rs.getLong(index++));
			contactcategory.setTimestamp(rs.getTimestamp(index++));
			contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
 	 * Create or Store ContactCategory Object
 	 *
	 * @return ContactCategory ID
	 * @exception Exception
	 * @param stmt Prepared Statement
	 * @param po Contact Category Object
	 * @param sysUserID System User ID
	 * @param createOperation Is a create operation
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		ContactCategory contactCategory = (ContactCategory) po;
		int index = 1;
		if (createOperation) {
			// The id is fetched and set on the object before the insert, so the description rows
			// and the caller see the same id.
			id = getTableNextID(Transaction.getConnection(), "CONTACTCATEGORY");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setString(index++, contactCategory.getCode());
		// Stored as a Y/N string; readers use "Y".equals, so null or any other value reads back as
		// false.
		stmt.setString(index++, contactCategory.isDefaultContactCategory() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The written timestamp is the server clock at save time, not the timestamp held by the
		// object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			// Binds the trailing id placeholder of STORE.
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// Only updates are checked: an update touching no rows means the category no longer
		// exists.
		if (!createOperation && rows==0 )  throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Check for descriptions
		if (createOperation) {
			pdDescriptionObject.storeDescriptions(id, sysUserID, contactCategory.getAllDescriptions());
		} else {
			pdDescriptionObject.storeDescriptions(contactCategory.getID(), sysUserID, contactCategory.getAllDescriptions());
		}
		// Returns 0 for store operations, since id is only assigned on create.
		return id;
	}

	/**
	 * Create ContactCategory Object
	 *
	 * @return ContactCategory ID
	 * @exception Exception
	 * @param stmt Prepared Statement
	 * @param po Contact Category Object
	 * @param sysUserID System User ID
	 */
	public long create(PreparedStatement stmt, ContactCategory po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Store ContactCategory Object Data
	 *
	 * @exception Exception
	 * @param stmt Prepared Statement
	 * @param po Contact Category Object
	 * @param sysUserID System User ID
	 */
	public void store(PreparedStatement stmt, ContactCategory po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Conversion of property name to corresponding table database column
	 *
	 * @return DB Column
	 * @exception IllegalArgumentException
	 * @param property Property
	 */
	public String getDBColumnByProperty(String property) {
		// Only "id" is mapped, so any other property in selection criteria throws.
		if("id".equals(property)) return "CONTACTCATEGORY_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Invocation of method defined within parent class - An extension
	 *
	 * @param id ContactCategory ID
	 * @exception ServerArchipelException
	 */
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Runs before REMOVE, so the description rows for this id are deleted before the
			// category row.
			String sqlStatement = "delete from CONTACTCATEGORY_DESC where CONTACTCATEGORY_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Retrieve all ContactCategories
	 *
	 * @return ArrayList of Contact Category Objects
	 * @exception ServerArchipelException
	 * @param languageCode Language Code
	 */

	public ArrayList<ContactCategory> getAllContactCategoriesForLanguageCode(String languageCode) throws  ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContactCategory> al = null;
		try {
			String sqlStatement = "";
			// With a language code, one query returns a single description per category; without
			// one, every description is loaded per row through the helper.
			if(languageCode != null )  {
				// Descriptions are limited to the given language before the outer join, so
				// categories without a description in that language are kept with a null description.
				sqlStatement = "select cc.contactcategory_id,        cc.code,        cc.defaultcontactcategory,        ccd.description  from contactcategory cc   LEFT OUTER join (select d.contactcategory_id, d.description from contactcategory_desc d JOIN languages lang     ON (d.language_id = lang.language_id    AND lang.code = ?)) ccd     on cc.contactcategory_id = ccd.contactcategory_id ";
			} else {
				sqlStatement = " select cc.contactcategory_id,        cc.code,        cc.defaultcontactcategory   from contactcategory cc ";
			}
			stmt = con.prepareStatement(sqlStatement);
			if(languageCode != null )  {
				// The only placeholder is lang.code in the inner join.
				stmt.setString(1, languageCode);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<ContactCategory>();
			while (rs.next()) {
				int index = 1;
				ContactCategory contactcategory = new ContactCategory(rs.getLong(index++));
				contactcategory.setCode(rs.getString(index++));
				contactcategory.setDefaultContactCategory("Y".equals(rs.getString(index++)));

				if(languageCode != null )  {
					// The fourth column is null when the category has no description in that
					// language.
					contactcategory.setDescription(rs.getString(index++));
				} else {
					contactcategory.setAllDescriptions(pdDescriptionObject.loadDescriptions(contactcategory.getID()));
				}
				al.add(contactcategory);

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Returns the category whose description equals the argument, otherwise the one with the
	 * lowest id. Matching rows get CATEGORYDESC 0 and the rest 1; sorting by that then by id and
	 * keeping ROWNUM < 2 takes the first row. Example: category 3 described "X" and category 1
	 * described "Y"; argument "X" gives 3, argument "Z" gives 1. A null argument never matches, so
	 * the lowest id wins. The inner join means categories without any description row are never
	 * returned.
	 */
	public ContactCategory getContactCategoryByDescriptionOrMinCategory(String description) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ContactCategory contactCategory = null;
		int index = 1;
		try {
			String sqlStatement =   "select *\r\n" +
					"  from (select C.CONTACTCATEGORY_ID,\r\n" +
					"               C.CODE,\r\n" +
					"               C.DEFAULTCONTACTCATEGORY,\r\n" +
					"               case\r\n" +
					"                 when CD.DESCRIPTION = ? then\r\n" +
					"                  0\r\n" +
					"                 else\r\n" +
					"                  1\r\n" +
					"               end CATEGORYDESC\r\n" +
					"          from CONTACTCATEGORY C, CONTACTCATEGORY_DESC CD\r\n" +
					"         where C.CONTACTCATEGORY_ID = CD.CONTACTCATEGORY_ID\r\n" +
					"         order by CATEGORYDESC, C.CONTACTCATEGORY_ID)\r\n" +
					" where ROWNUM < 2\r\n";

			stmt = con.prepareStatement(sqlStatement);
			// Index 1 binds the single placeholder, then the same counter reads columns 1 to 3;
			// the last read does not increment.
			stmt.setString(index,description);
			rs = stmt.executeQuery();
			if (rs.next()) {
				contactCategory = new ContactCategory(rs.getLong(index++));
				contactCategory.setCode(rs.getString(index++));
				contactCategory.setDefaultContactCategory("Y".equals(rs.getString(index)));
			}
		} catch (Exception e) {
			// Null is returned both on failure and when no row came back.
			ExceptionHandlerServer.handle(e);
			return contactCategory;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return contactCategory;
	}
}
