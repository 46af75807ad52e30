package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interface used to retrieve the MenuItem objects
 */
public interface IPDMenuItem extends IPersistenceDelegate<MenuItem> {

    /**
     * Returns nothing, so results are written into the MenuGroup objects in the list passed in.
     */
    public void fillAllMenuItemsForMenuGroup(ArrayList<MenuGroup> arrayMenuGroup)throws ServerArchipelException;

    /**
     * Takes a menu item list and returns a list of the same type for the given user group.
     */
    public List<MenuItem> getAccessRightsPerUserGroup(long currentUsergroupID,List<MenuItem> arrayMenuItems)throws ServerArchipelException;

    /**
     * Returns a list even though it is an update.
     */
    public List<MenuItem> updateAccessRightsPerUserGroup(long currentUsergroupID,List<MenuItem> arrayMenuItems)throws ServerArchipelException;

    public boolean isMenuItemReadOnly(long systemUserGroupID, long menuItemID)throws ServerArchipelException;

    /**
     * Takes a list of menu item ids; the result maps each dialog code to a list of them.
     */
    Map<String,List<Long>> getMenuItemIDsPerDialogCode(List<Long> menuItemIDs)throws ServerArchipelException;
}
