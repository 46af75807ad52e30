package obvatia.dal.applicationaccess;

import java.util.List;
import obvatia.bl.applicationaccess.Menu;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Menu.
 */
public interface IPDMenu {

	/** The menus with their groups and items the user group sees in the plant. */
	ArrayList<Menu> getMenuTreeForUserGroup(long userGroupID, long plantID) throws ServerArchipelException;

	/** The menu items opening the dialog that the user group has in the plant. */
	List<Long> getMenuItemsIDsIfDialogDefinedForUserGroup(long userGroupID, String dialogCode, long plantID) throws ServerArchipelException;
}
