/*
 * Persists menu items in the MENUITEM table, together with their descriptions, a copy of those
 * descriptions in DIALOGS_DESC for the item's dialog, and each user group's read-only and visible
 * rights per item in ACCESSRIGHTSPERUSERGROUP. The constructor sets the inherited SQL templates,
 * and store, create and loadInfo bind their parameters in the same order. Item descriptions go
 * through a helper that initialize binds to MENUITEM_DESC after injection. Bulk readers fill menu
 * groups with their items and dialogs, or group item IDs by dialog code. Per-row flags pick
 * insert, update or delete, and every statement runs on the connection that Transaction returns.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDLicenseLanguage;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDMenuItem extends PersistenceDelegate<MenuItem> implements IPDMenuItem {

	/**
	 * getAccessRightsPerUserGroup extends this base query with an "and" condition over the menu
	 * item IDs, so the user group is always the first bound parameter.
	 */
	private static final String LOAD_ACCESSRIGHTS = "select MENUITEM_ID, READONLY, VISIBLE "
			+ "from ACCESSRIGHTSPERUSERGROUP where USERGROUP_ID=? ";
	private static final String CREATE_ACCESSRIGHTS = "insert into ACCESSRIGHTSPERUSERGROUP("
			+ "USERGROUP_ID,MENUITEM_ID,READONLY,VISIBLE,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")";
	private static final String STORE_ACCESSRIGHTS = "update ACCESSRIGHTSPERUSERGROUP " + "set READONLY = ?,"
			+ "VISIBLE = ?," + "SYSTEMUSER_ID=?, " + "TIMESTAMP=? " + "where USERGROUP_ID=? and MENUITEM_ID = ? ";
	private static final String REMOVE_ACCESSRIGHTS = "delete from ACCESSRIGHTSPERUSERGROUP "
			+ "where USERGROUP_ID = ? and MENUITEM_ID = ? ";
	/**
	 * Used to load and store menu item descriptions, and also to load the dialog descriptions in
	 * fillAllMenuItemsForMenuGroup.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	private static final String CREATE_DIALOGS_DESC = "insert into DIALOGS_DESC\n" + //
			"  (DIALOG_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, LICENSE_LANGUAGE_ID)\n" + //
			"values (\n" + getParams(5) + ")";

	/**
	 * Seven parameters: the five new column values, then the dialog ID and license language ID
	 * that select the row. Both key columns are rewritten with the same values they are matched
	 * on.
	 */
	private static final String STORE_DIALOGS_DESC = "update DIALOGS_DESC\n" + //
			"   set DIALOG_ID           = ?,\n" + //
			"       DESCRIPTION         = ?,\n" + //
			"       SYSTEMUSER_ID       = ?,\n" + //
			"       TIMESTAMP           = ?,\n" + //
			"       LICENSE_LANGUAGE_ID = ?\n" + //
			" where DIALOG_ID = ?\n" + //
			"   and LICENSE_LANGUAGE_ID = ?";

	private static final String REMOVE_DIALOGS_DESC = " delete from DIALOGS_DESC\n" + //
			" where DIALOG_ID = ?\n" + //
			"   and LICENSE_LANGUAGE_ID = ?";

	private IPDLicenseLanguage pdLicenseLanguage;

	@Autowired
	public PDMenuItem(DescriptionObjectPDHelper pdDescriptionObject) {
		pdDescr = pdDescriptionObject;
		REMOVE = "delete from MENUITEM where menuitem_id = ?";
		CREATE = "insert into MENUITEM (menuitem_id, menugroup_id, dialog_id, sequence, "
				+ "systemuser_id, timestamp ) values (?, ?, ?, ?, ?, ?)";
		LOAD = "select menuitem_id, menugroup_id, dialog_id, sequence, systemuser_id, "
				+ "timestamp  from MENUITEM where menuitem_id = ? ";
		STORE = "update MENUITEM set menugroup_id = ?, dialog_id = ?, sequence = ?, systemuser_id = ?,  timestamp = ?"
				+ "   where menuitem_id = ?";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("MENUITEM_DESC");
	}

	@Override
	public void store(PreparedStatement stmt, MenuItem obj, long sysUserID) throws Exception {
		MenuItem menuItem = obj;

		int index = 1;
		stmt.setLong(index++, menuItem.getMenuGroup().getID());
		stmt.setLong(index++, menuItem.getDialogs().getID());
		stmt.setLong(index++, menuItem.getSequenceNumber());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, obj.getID());

		int rows = stmt.executeUpdate();
		// A zero-row update means the item no longer exists. Raising NO_DATA_FOUND here stops both
		// description writes below from running for a missing item.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// Dialog descriptions are synced from the same list before the item descriptions, so each
		// description is mirrored for the item's dialog in the same call.
		synchroniseDialogsDescriptions(sysUserID, menuItem);

		pdDescr.storeDescriptions(menuItem.getID(), sysUserID, menuItem.getAllDescriptions());

	}

	/**
	 * Applies each description's dbFlag to DIALOGS_DESC: 'D' deletes, 'I' inserts and 'U' updates.
	 * Any other flag is skipped. The row is keyed by the dialog ID and the license language ID
	 * looked up by the description's language code.
	 */
	private void synchroniseDialogsDescriptions(long sysUserID, MenuItem menuItem) throws ServerArchipelException {
		for (DescriptionObject descriptionObject : menuItem.getAllDescriptions()) {
			switch (descriptionObject.getDbFlag()) {
			case 'D':
				removeDialogsDesc(menuItem, descriptionObject);
				break;
			case 'I':
				createDialogsDesc(menuItem, descriptionObject, sysUserID);
				break;
			case 'U':
				try {
					storeDialogsDesc(menuItem, descriptionObject, sysUserID);
				} catch (NoDataFoundException ex) {
					createDialogsDesc(menuItem, descriptionObject, sysUserID);
				}
				break;
			default:
				break;

			}

		}

	}

	/**
	 * Inserts one DIALOGS_DESC row for the item's dialog in the description's language. Only the
	 * duplicate-key error code is swallowed, so inserting a row that already exists is silently
	 * accepted. Every other error goes to the handler.
	 */
	private void createDialogsDesc(MenuItem menuItem, DescriptionObject descriptionObject, long systemUserID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(CREATE_DIALOGS_DESC);
			int index = 1;
			stmt.setLong(index++, menuItem.getDialogs().getID());
			stmt.setString(index++, descriptionObject.getDescription());
			stmt.setLong(index++, systemUserID);
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));
			
			int rows = stmt.executeUpdate();
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
		} catch (SQLException sqle) {
			if (sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
				ExceptionHandlerServer.handle(sqle);
				return;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Updates the DIALOGS_DESC row for the dialog and language. A zero-row result raises
	 * NO_DATA_FOUND, and that exception and any other go to the handler.
	 */
	private void storeDialogsDesc(MenuItem menuItem, DescriptionObject descriptionObject, long systemUserID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(STORE_DIALOGS_DESC);
			int index = 1;
			stmt.setLong(index++, menuItem.getDialogs().getID());
			stmt.setString(index++, descriptionObject.getDescription());
			stmt.setLong(index++, systemUserID);
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));
			stmt.setLong(index++, menuItem.getDialogs().getID());
			stmt.setLong(index++, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));

			int rows = stmt.executeUpdate();
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Deletes the dialog's description row for one language. A missing row raises NO_DATA_FOUND,
	 * which goes to the handler like any other error.
	 */
	private void removeDialogsDesc(MenuItem menuItem, DescriptionObject descriptionObject)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(REMOVE_DIALOGS_DESC);
			int index = 1;
			stmt.setLong(index++, menuItem.getDialogs().getID());
			stmt.setLong(index++, pdLicenseLanguage.getLicenseLanguagesIDs().get(descriptionObject.getLanguage().getCode()));
			
			int rows = stmt.executeUpdate();
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	@Override
	public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		return dataArray;

	}

	@Override
	public void loadInfo(PreparedStatement stmt, MenuItem obj) throws Exception {
		MenuItem mi = obj;

		stmt.setLong(1, mi.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {

				MenuGroup mg = new MenuGroup();
				mg.setID(rs.getLong(2));
				mi.setMenuGroup(mg);

				Dialogs d = new Dialogs();
				d.setID(rs.getLong(3));
				mi.setDialogs(d);

				mi.setSequenceNumber(rs.getInt(4));
				mi.setSystemUserID(rs.getLong(5));
				mi.setTimestamp(rs.getTimestamp(6));

				// Marks the loaded item as existing, so a later save takes the update path.
				mi.setDbFlag('U');
				// neither the menu group nor the dialog descriptions are loaded here
				mi.setAllDescriptions(pdDescr.loadDescriptions(mi.getID()));

			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(MenuItem obj) throws ServerArchipelException {
		MenuItem mi = obj;

		Dialogs d = mi.getDialogs();
		genericLoadInfo(d);
		mi.setDialogs(d);

	}

	@Override
	public long create(PreparedStatement stmt, MenuItem obj, long sysUserID) throws Exception {
		MenuItem mi = obj;
		long id = 0;
		id = getTableNextID(Transaction.getConnection(), "MENUITEM");
		stmt.setLong(1, id);

		obj.setID(id);
		stmt.setLong(2, mi.getMenuGroup().getID());
		stmt.setLong(3, mi.getDialogs().getID());
		stmt.setLong(4, mi.getSequenceNumber());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));

		stmt.execute();

		pdDescr.storeDescriptions(mi.getID(), sysUserID, mi.getAllDescriptions());

		return id;
	}

	@Override
	public void fillAllMenuItemsForMenuGroup(ArrayList<MenuGroup> menuGroupList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select MI.MENUITEM_ID, MI.SEQUENCE, MI.DIALOG_ID,\n"
				+ "D.CODE, D.ACTIVE, D.GRIDONLY, D.DIALOGONLY, D.GARMENTSCAN, D.ORPACKSCAN, D.CONTAINERSCAN, D.CONFPRINTPREVIEW,\n"
				+ "D.RESIDENTIALITEMSCAN, D.DIALOGTYPE, D.REPORTTYPE, D.REPORTSERVERCLUSTER_ID, D.DEFINEUSERINSTRUCTIONS, D.FLEXFIELDS,\n"
				+ "MI.MENUGROUP_ID\n" + "from MENUITEM MI join DIALOGS D on MI.DIALOG_ID = D.DIALOG_ID\n" + "where "
				+ this.prepareConditionsForSqlInSplitted("MI.MENUGROUP_ID", menuGroupList.size()) + "\n"
				+ "order by MI.MENUGROUP_ID, MI.SEQUENCE";
		try {
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			for (MenuGroup menuGroup : menuGroupList) {
				stmt.setLong(idx++, menuGroup.getID());
			}

			rs = stmt.executeQuery();
			// Collects items per group ID. Rows arrive ordered by group and then sequence, so each
			// list is already in sequence order. Example: rows (10,seq 1,a), (10,seq 2,b), (20,seq
			// 1,c) give {10:[a,b], 20:[c]}.
			Map<Long, ArrayList<MenuItem>> menuItemPerGroup = new HashMap<Long, ArrayList<MenuItem>>();

			while (rs.next()) {
				idx = 1;
				MenuItem mi = new MenuItem();
				mi.setID(rs.getLong(idx++));
				mi.setSequenceNumber(rs.getInt(idx++));

				Dialogs d = new Dialogs(rs.getLong(idx++));
				d.setCode(rs.getString(idx++));
				// Only the exact string "Y" counts as true. NULL, "N" or any other value reads as
				// false.
				d.setActive("Y".equals(rs.getString(idx++)));
				d.setGridOnly("Y".equals(rs.getString(idx++)));
				d.setDialogOnly("Y".equals(rs.getString(idx++)));
				d.setGarmentScan("Y".equals(rs.getString(idx++)));
				d.setOrPackScan("Y".equals(rs.getString(idx++)));
				d.setContainerScan("Y".equals(rs.getString(idx++)));
				d.setConfPrintPreview("Y".equals(rs.getString(idx++)));
				d.setResidentialItemScan("Y".equals(rs.getString(idx++)));
				d.setDialogType(rs.getInt(idx++));
				d.setReportType(rs.getInt(idx++));
				long id = rs.getLong(idx++);
				// getLong returns 0 for a SQL NULL, so wasNull is what tells a missing cluster
				// apart from ID 0.
				if (!rs.wasNull()) {
					//REPORTSERVERCLUSTER_ID is not null
					d.setReportServerCluster(new ReportServerCluster(id));
				}
				d.setDefineUserInstructions(rs.getInt(idx++));
				d.setFlexFields("Y".equals(rs.getString(idx++)));

				ArrayList<DescriptionObject> dialogDescriptions = (ArrayList<DescriptionObject>) pdDescr
						.loadDescList(d.getID());
				d.setAllDescriptions(dialogDescriptions);
				// Sets each language's display description to the first entry of that language's
				// description list, or to an empty string when the list is null or empty.
				for (DescriptionObject descriptionObject : dialogDescriptions) {
					d.setDescription(descriptionObject.getLanguage().getCode(), descriptionObject.getDescriptionList() != null &&
							!descriptionObject.getDescriptionList().isEmpty() ? descriptionObject.getDescriptionList().get(0) : "");
				}

				mi.setDialogs(d);
				mi.setDbFlag('U');
				// 'X' is a user flag that updateAccessRightsPerUserGroup ignores.
				// getAccessRightsPerUserGroup changes it to 'U' only for items that have a stored
				// rights row.
				mi.setDbUserFlag('X');
				mi.setAllDescriptions(pdDescr.loadDescriptions(mi.getID()));

				// Column 18, MENUGROUP_ID, is read without advancing idx because it is the last
				// column.
				long idMenuGroup = rs.getLong(idx);
				if (menuItemPerGroup.containsKey(idMenuGroup)) {
					menuItemPerGroup.get(idMenuGroup).add(mi);
				} else {
					ArrayList<MenuItem> miList = new ArrayList<MenuItem>();
					miList.add(mi);
					menuItemPerGroup.put(idMenuGroup, miList);
				}
			}

			for (MenuGroup menuGroup : menuGroupList) {
				menuGroup.setMenuItems(menuItemPerGroup.get(menuGroup.getID()));
				// A group with no matching rows gets null from the map. It receives an empty list
				// instead, so callers never see null. Items in a non-empty list are linked back to
				// their group.
				if (menuGroup.getMenuItems() != null) {
					menuGroup.getMenuItems().forEach(mi -> {
						mi.setMenuGroup(menuGroup);
					});
				} else {
					menuGroup.setMenuItems(new ArrayList<MenuItem>());
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<MenuItem> getAccessRightsPerUserGroup(long userGroupID, List<MenuItem> menuItems)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.prepareStatement(LOAD_ACCESSRIGHTS + " and "
					+ this.prepareConditionsForSqlInSplitted("MENUITEM_ID", menuItems.size()));
			int idx = 1;
			stmt.setLong(idx++, userGroupID);
			for (MenuItem menuItem : menuItems) {
				stmt.setLong(idx++, menuItem.getID());
			}

			rs = stmt.executeQuery();
			Map<Long, DTOCode> selectedMenuItems = new HashMap<Long, DTOCode>();
			while (rs.next()) {
				idx = 1;
				// DTOCode is used as a pair: READONLY goes into its code field and VISIBLE into
				// its description field. The -1 ID is not read.
				selectedMenuItems.put(rs.getLong(idx++), new DTOCode(-1L, rs.getString(idx++), rs.getString(idx)));
			}

			for (MenuItem menuItem : menuItems) {
				if (selectedMenuItems.containsKey(menuItem.getID())) {
					DTOCode menuItemReadOnlyAndVisible = selectedMenuItems.get(menuItem.getID());
					menuItem.setDbUserFlag('U');
					menuItem.setReadOnly("Y".equals(menuItemReadOnlyAndVisible.getCode()));
					menuItem.setVisible("Y".equals(menuItemReadOnlyAndVisible.getDescription()));
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}

		return menuItems;
	}

	@Override
	public List<MenuItem> updateAccessRightsPerUserGroup(long userGroupID, List<MenuItem> menuItems)
			throws ServerArchipelException {

		if (menuItems == null)
			return menuItems;

		Iterator<MenuItem> itm;
		MenuItem menuItem = new MenuItem();
		itm = menuItems.iterator();
		while (itm.hasNext()) {
			menuItem = itm.next();
			switch (menuItem.getDbUserFlag()) {
			case 'D':
				removeAccessRightsPerUserGroup(userGroupID, menuItem.getID());
				menuItem.setDbUserFlag('X');
				break;
			case 'U':
				storeAccessRightsPerUserGroup(userGroupID, menuItem);
				menuItem.setDbUserFlag('U');
				break;
			case 'I':
				createAccessRightsPerUserGroup(userGroupID, menuItem);
				menuItem.setDbUserFlag('U');
				break;
			default:
				break;
			}
		}

		return menuItems;
	}

	/**
	 * Inserts one rights row with "Y"/"N" values and commits at once, so each item's change is
	 * persisted on its own, not with the rest of the list.
	 */
	private void createAccessRightsPerUserGroup(long userGroupID, PersistentObject obj)
			throws ServerArchipelException {
		MenuItem menuItem = (MenuItem) obj;

		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();

		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(CREATE_ACCESSRIGHTS);

			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menuItem.getID());
			stmt.setString(3, menuItem.isReadOnly() ? "Y" : "N");
			stmt.setString(4, menuItem.isVisible() ? "Y" : "N");
			stmt.setLong(5, sysUserID);
			stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));

			stmt.execute();
			Transaction.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Deletes the group's row for one item. With zero rows, NO_DATA_FOUND is raised before the
	 * commit, so nothing is committed for that call.
	 */
	private void removeAccessRightsPerUserGroup(long userGroupID, long menuItemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(REMOVE_ACCESSRIGHTS);
			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menuItemID);
			int rows = stmt.executeUpdate();

			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			Transaction.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Updates READONLY and VISIBLE for the group and item, stamped with the current user and time.
	 * As with remove, zero rows raises NO_DATA_FOUND before the commit.
	 */
	private void storeAccessRightsPerUserGroup(long userGroupID, PersistentObject obj) throws ServerArchipelException {
		MenuItem menuItem = (MenuItem) obj;

		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement(STORE_ACCESSRIGHTS);

			stmt.setString(1, menuItem.isReadOnly() ? "Y" : "N");
			stmt.setString(2, menuItem.isVisible() ? "Y" : "N");
			stmt.setLong(3, sysUserID);
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(5, userGroupID);
			stmt.setLong(6, menuItem.getID());
			int rows = stmt.executeUpdate();

			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			Transaction.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	@Override
	public boolean isMenuItemReadOnly(long userGroupID, long menuItemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "select accessrightsperusergroup.readonly" + " from accessrightsperusergroup"
				+ " where accessrightsperusergroup.usergroup_id = ?" + " and"
				+ "   accessrightsperusergroup.menuitem_id = ? ";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menuItemID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				return "Y".equals(rs.getString(1));
			} else {
				return false;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return false;
	}

	@Override
	public Map<String, List<Long>> getMenuItemIDsPerDialogCode(List<Long> menuItemIDs) throws ServerArchipelException {

		Map<String, List<Long>> menuItemIDsPerDialogCode = new LinkedHashMap<String, List<Long>>();

		if (menuItemIDs.isEmpty())
			return menuItemIDsPerDialogCode;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "select D.CODE, MI.MENUITEM_ID\r\n" + "  from MENUITEM MI, DIALOGS D\r\n"
				+ " where MI.DIALOG_ID = D.DIALOG_ID\r\n" + " AND "
				+ this.prepareConditionsForSqlInSplitted("MI.MENUITEM_ID", menuItemIDs.size());

		try {
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			for (Long menuItemID : menuItemIDs) {
				stmt.setLong(index++, menuItemID);
			}

			rs = stmt.executeQuery();
			String prevDlgCode = "";
			while (rs.next()) {
				String dlgCode = rs.getString(1);
				long itemID = rs.getLong(2);

				// rows are not ordered by dialog code, so a code may reappear later
				if (!dlgCode.equals(prevDlgCode) && !menuItemIDsPerDialogCode.containsKey(dlgCode)) {
					List<Long> itemIDs = new ArrayList<Long>();
					itemIDs.add(Long.valueOf(itemID));

					menuItemIDsPerDialogCode.put(dlgCode, itemIDs);
				} else {
					List<Long> itemIDs = menuItemIDsPerDialogCode.get(dlgCode);
					itemIDs.add(Long.valueOf(itemID));
				}

				prevDlgCode = dlgCode;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return menuItemIDsPerDialogCode;
	}
}
