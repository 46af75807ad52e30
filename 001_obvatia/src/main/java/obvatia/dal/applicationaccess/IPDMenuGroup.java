/*
 * Extends the MenuGroup delegate with three calls: one fills a caller's Menu list in place, and
 * the other two read and update the menu groups of a user group id.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of MenuGroup.
 */
public interface IPDMenuGroup extends IPersistenceDelegate<MenuGroup> {

	void fillAllMenuGroupsPerMenu(List<Menu> menuList) throws ServerArchipelException;

	List<MenuGroup> getMenuGroupsPerUserGroup(long userGroupID, List<MenuGroup> menuGroups) throws ServerArchipelException;

	/**
	 * Unlike the void fill above, the update hands a list back to the caller.
	 */
	ArrayList<MenuGroup> updateMenuGroupsPerUserGroup(long userGroupID, ArrayList<MenuGroup> menuGroups) throws ServerArchipelException;
}
