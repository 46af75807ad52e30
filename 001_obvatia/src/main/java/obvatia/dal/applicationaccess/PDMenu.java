/*
 * Builds the menu tree a user group sees and finds the menu items that open a given dialog for a
 * user group. The tree is built in stages: the menu ids are read first, the groups of all menus
 * are filled in one call to the menu group delegate, and then, for each menu, its items are filled
 * and filtered down to the groups and items the user group may see. The menu group and menu item
 * delegates held in the fields do the per-level work.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The menus of the program (table MENU) with their groups and items, as a user group sees them.
 */
@Repository
public class PDMenu implements IPDMenu {

	private IPDMenuGroup pdMenuGroup;
	private IPDMenuItem pdMenuItem;

	/**
	 * The menus with the groups and items visible to the user group; items of dialogs that are not
	 * active (not licensed) are left out.
	 */
	@Override
	public ArrayList<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID) throws ServerArchipelException {
		ArrayList<Menu> menus = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// SEQUENCE gives the display order, and MENU_ID keeps menus with the same sequence in
			// a stable order.
			stmt = Transaction.getConnection().prepareStatement("select MENU_ID from MENU order by SEQUENCE, MENU_ID");
			rs = stmt.executeQuery();
			while (rs.next()) {
				menus.add(new Menu(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// With no menus there are no groups or items to fetch, so the delegate calls are skipped.
		if (menus.isEmpty()) {
			return menus;
		}
		pdMenuGroup.fillAllMenuGroupsPerMenu(menus);
		for (Menu menu : menus) {
			// A menu with no groups after the fill gets an empty list, so callers never receive
			// null groups.
			if (menu.getMenuGroups() == null) {
				menu.setMenuGroups(new ArrayList<>());
				continue;
			}
			pdMenuItem.fillAllMenuItemsForMenuGroup(menu.getMenuGroups());
			ArrayList<MenuGroup> visible = new ArrayList<>();
			// Groups are judged by the user group's rights as returned by the delegate. A group
			// that is not visible is dropped along with all its items.
			for (MenuGroup group : pdMenuGroup.getMenuGroupsPerUserGroup(userGroupID, menu.getMenuGroups())) {
				if (group.isVisible()) {
					List<MenuItem> items = new ArrayList<>();
					for (MenuItem item : pdMenuItem.getAccessRightsPerUserGroup(userGroupID,
							group.getMenuItems() == null ? new ArrayList<>() : group.getMenuItems())) {
						// An item with no dialog is kept whenever it is visible. An item with a
						// dialog is also kept only if that dialog is active.
						if (item.isVisible() && (item.getDialogs() == null || item.getDialogs().isActive())) {
							items.add(item);
						}
					}
					group.setMenuItems(items);
					visible.add(group);
				}
			}
			menu.setMenuGroups(visible);
		}
		return menus;
	}

	@Override
	public List<Long> getMenuItemsIDsIfDialogDefinedForUserGroup(long userGroupID, String dialogCode, long plantID) throws ServerArchipelException {
		List<Long> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only items whose right for the user group is visible ('Y') are returned, in
			// ascending id order. An unknown dialog code gives an empty list.
			stmt = Transaction.getConnection().prepareStatement("select MI.MENUITEM_ID from MENUITEM MI join DIALOGS D on D.DIALOG_ID = MI.DIALOG_ID "
					+ "join ACCESSRIGHTSPERUSERGROUP AR on AR.MENUITEM_ID = MI.MENUITEM_ID where AR.USERGROUP_ID = ? and D.CODE = ? and AR.VISIBLE = 'Y' "
					+ "order by MI.MENUITEM_ID");
			stmt.setLong(1, userGroupID);
			stmt.setString(2, dialogCode);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
