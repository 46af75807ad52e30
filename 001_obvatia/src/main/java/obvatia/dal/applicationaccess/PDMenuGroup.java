/*
 * Persists menu groups: each group's own row in MENUGROUP, its descriptions through the
 * description helper, and its child menu items through the inherited generic create, store and
 * remove calls. The base class runs the CRUD statements set in the constructor, and store, create
 * and loadInfo bind their parameters; the after-store and after-create hooks then cascade to the
 * items. Bulk methods serve menu screens: fillAllMenuGroupsPerMenu attaches groups to a list of
 * menus, getMenuGroupsPerUserGroup overlays a user group's visibility, and
 * updateMenuGroupsPerUserGroup writes visibility changes to MENUGROUPSPERUSERGROUP, handing each
 * group's items on to pdMenuItem.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDMenuGroup extends PersistenceDelegate<MenuGroup> implements IPDMenuGroup {

    /**
     * Menu-item persistence used by the bulk load and user-group methods to carry the same work
     * down to each group's items.
     */
    private IPDMenuItem pdMenuItem;
    /**
     * Description helper; initialize binds it to MENUGROUP_DESC, and descriptions are read and
     * written keyed by the menu group ID.
     */
    private final DescriptionObjectPDHelper pdDescr;

    private static final String LOAD_USERMENUGROUP = "select MENUGROUP_ID, VISIBLE from MENUGROUPSPERUSERGROUP where USERGROUP_ID=? ";
    /**
     * VISIBLE is stored as the string "Y" or "N"; create and store below write it that way, and
     * getMenuGroupsPerUserGroup reads only "Y" as visible.
     */
    private static final String CREATE_USERMENUGROUP = "insert into MENUGROUPSPERUSERGROUP( USERGROUP_ID,MENUGROUP_ID,VISIBLE,SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ") ";
    /**
     * The key columns come last here, after visibility, user and timestamp;
     * storeMenuGroupsPerUserGroup binds in exactly this order.
     */
    private static final String STORE_USERMENUGROUP = "update MENUGROUPSPERUSERGROUP set VISIBLE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERGROUP_ID=? and MENUGROUP_ID=? ";
    private static final String REMOVE_USERMENUGROUP = "delete from MENUGROUPSPERUSERGROUP where USERGROUP_ID=? and MENUGROUP_ID=? ";

    @Autowired
    public PDMenuGroup(DescriptionObjectPDHelper pdDescriptionObject) {
        pdDescr = pdDescriptionObject;

        // Placeholder order must match the binding in store, create and loadInfo; STORE puts
        // menugroup_id last, which is why store binds the ID at index 5.
        REMOVE = "delete from MENUGROUP where menugroup_id = ?";
        CREATE = "insert into MENUGROUP (menugroup_id, menu_id, sequence, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
        LOAD   = "select menugroup_id, menu_id, sequence, systemuser_id, timestamp from MENUGROUP where menugroup_id = ? ";
        STORE  = "update MENUGROUP set menu_id = ?, sequence = ?, systemuser_id = ?, timestamp = ? where menugroup_id = ?";
    }

    /**
     * Runs after injection, so the helper knows its table before any load or store touches
     * descriptions.
     */
    @PostConstruct
    public void initialize() {
        pdDescr.initialize("MENUGROUP_DESC");
    }

    /**
     * Binds STORE with the caller's user and the current time. If no row matches the ID, it throws
     * an SQLException carrying NO_DATA_FOUND before any description is written.
     */
    @Override
    public void store(PreparedStatement stmt, MenuGroup obj, long sysUserID) throws Exception {
        MenuGroup mg = obj;
        stmt.setLong(1, mg.getMenu().getID());
        stmt.setLong(2, mg.getSequenceNumber());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(5, obj.getID()); // WHERE clause

        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        pdDescr.storeDescriptions(mg.getID(), sysUserID, mg.getAllDescriptions());
    }

    /**
     * After the base store, saves child items with this group's ID as their parent.
     */
    @Override
    protected void actionsAfterStorePO(MenuGroup obj) throws ServerArchipelException {
        MenuGroup mg = obj;
        storeMenuItems(mg.getID(), mg.getMenuItems());
    }

    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        return new ArrayList<>();
    }

    /**
     * Fills the group from its row by ID. Only the menu ID is set, on a fresh Menu, not the whole
     * menu. If no row exists it throws NO_DATA_FOUND; descriptions are loaded only when a row is
     * found.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, MenuGroup obj) throws Exception {
        MenuGroup mg = obj;
        stmt.setLong(1, mg.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (rs.next()) {
                Menu menu = new Menu();
                menu.setID(rs.getLong(2));
                mg.setMenu(menu);
                mg.setSequenceNumber(rs.getInt(3));
                mg.setSystemUserID(rs.getLong(4));
                mg.setTimestamp(rs.getTimestamp(5));
                // 'U' is the flag storeMenuItems and updateMenuGroupsPerUserGroup route to an
                // update.
                mg.setDbFlag('U');

                mg.setAllDescriptions(pdDescr.loadDescriptions(mg.getID()));
            } else {
                throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            // Only the result set is closed; the statement came from the caller and is left open.
            DbUtils.close(rs);
        }
    }

    /**
     * The new ID comes from getTableNextID on the transaction's connection and is written back to
     * obj before the insert. storeDescriptions and actionsAfterCreatePO both read it from there.
     */
    @Override
    public long create(PreparedStatement stmt, MenuGroup obj, long sysUserID) throws Exception {
        MenuGroup mg = obj;
        long id = 0;

        id = getTableNextID(Transaction.getConnection(), "MENUGROUP");
        stmt.setLong(1, id);
        obj.setID(id);
        stmt.setLong(2, mg.getMenu().getID());
        stmt.setLong(3, mg.getSequenceNumber());
        stmt.setLong(4, sysUserID);
        stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));

        stmt.execute();

        pdDescr.storeDescriptions(mg.getID(), sysUserID, mg.getAllDescriptions());
        return id;
    }

    /**
     * Runs after create, so the items get the freshly assigned group ID as parent.
     */
    @Override
    protected void actionsAfterCreatePO(MenuGroup obj) throws ServerArchipelException {
        MenuGroup mg = obj;
        storeMenuItems(mg.getID(), mg.getMenuItems());
    }

    /**
     * One query covers all menus, with a condition built for menuList.size() IDs and rows ordered
     * by MENU_ID, SEQUENCE, so each menu's list comes out in sequence order. Example: rows
     * (g1,1,7), (g2,2,7), (g3,1,9) give {7:[g1,g2], 9:[g3]}. Descriptions load once per row. Items
     * load in a single batch call. Each menu then gets its list and a back-reference from every
     * group.
     */
    @Override
    public void fillAllMenuGroupsPerMenu(List<Menu> menuList) throws ServerArchipelException {
        ArrayList<MenuGroup> dataArray = new ArrayList<>();

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "select MENUGROUP_ID, SEQUENCE, MENU_ID from MENUGROUP where " + prepareConditionsForSqlInSplitted("MENU_ID", menuList.size()) + " order by MENU_ID, SEQUENCE";

        try {

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            for (Menu menu : menuList) {
                stmt.setLong(idx++, menu.getID());
            }

            rs = stmt.executeQuery();
            Map<Long, ArrayList<MenuGroup>> menuGroupsByMenu = new HashMap<>();

            while (rs.next()) {
                idx = 1;
                MenuGroup menuGroup = new MenuGroup();
                menuGroup.setID(rs.getLong(idx++));
                menuGroup.setSequenceNumber(rs.getInt(idx++));

                // Defaults before any user-group overlay: 'X' means no MENUGROUPSPERUSERGROUP row
                // is known, and visible is true until a stored row says otherwise.
                menuGroup.setDbFlag('U');
                menuGroup.setDbUserFlag('X');
                menuGroup.setVisible(true);// per default the menugroup should always be visible

                menuGroup.setAllDescriptions(pdDescr.loadDescriptions(menuGroup.getID()));

                // idx is 3 after the two reads above, so this is the MENU_ID column.
                long idMenu = rs.getLong(idx);
                if (menuGroupsByMenu.containsKey(idMenu)) {
                    menuGroupsByMenu.get(idMenu).add(menuGroup);
                } else {
                    ArrayList<MenuGroup> mgList = new ArrayList<>();
                    mgList.add(menuGroup);
                    menuGroupsByMenu.put(idMenu, mgList);
                }

                dataArray.add(menuGroup);
            }

            // The item lookup is skipped when no groups were found.
            if (!dataArray.isEmpty()) {
                pdMenuItem.fillAllMenuItemsForMenuGroup(dataArray);
            }

            for (Menu menu : menuList) {
                menu.setMenuGroups(menuGroupsByMenu.get(menu.getID()));
                if (menu.getMenuGroups() != null) {
                    menu.getMenuGroups().forEach((mg) -> {
                        mg.setMenu(menu);
                    });
                } else {
                    // Menus without any group get an empty list instead of the null the map lookup
                    // returned.
                    menu.setMenuGroups(new ArrayList<>());
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Binds the user group first, then each group ID in list order. Groups with a stored row get
     * flag 'U' and that row's visibility; the others keep the flags and visibility they already
     * had. Every group's getMenuItems() must be non-null, because all items are flattened into one
     * list for the item rights lookup. It returns the same list, changed in place.
     */
    @Override
    public List<MenuGroup> getMenuGroupsPerUserGroup(long userGroupID, List<MenuGroup> menuGroups) throws ServerArchipelException {
        // Load the user rights for each menu per user group
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement("select MENUGROUP_ID, VISIBLE from MENUGROUPSPERUSERGROUP where USERGROUP_ID=? " + " and " + prepareConditionsForSqlInSplitted("MENUGROUP_ID", menuGroups.size()));

            int idx = 1;
            stmt.setLong(idx++, userGroupID);
            for (MenuGroup menuGroup : menuGroups) {
                stmt.setLong(idx++, menuGroup.getID());
            }

            rs = stmt.executeQuery();

            // Prepare a map of menu group ID to visibility
            Map<Long, Boolean> selectedMenuGroups = new HashMap<>();
            while (rs.next()) {
                idx = 1;
                // idx is 2 after the increment, so VISIBLE is read; any value other than "Y", null
                // included, gives false.
                selectedMenuGroups.put(rs.getLong(idx++), "Y".equals(rs.getString(idx)));
            }

            // Set the user information for each menu
            for (MenuGroup menuGroup : menuGroups) {
                if (selectedMenuGroups.containsKey(menuGroup.getID())) {
                    menuGroup.setDbUserFlag('U');
                    menuGroup.setVisible(selectedMenuGroups.get(menuGroup.getID()));
                }
            }

            List<MenuItem> menuItemList = menuGroups.stream().flatMap((mg) -> mg.getMenuItems().stream()).collect(Collectors.toList());
            pdMenuItem.getAccessRightsPerUserGroup(userGroupID, menuItemList);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return menuGroups;
    }

    /**
     * Applies each group's dbUserFlag: 'D' deletes the row and resets the flag to 'X', 'I' inserts
     * and becomes 'U', and 'U' updates. Any other flag leaves the row alone. Item rights are
     * updated for every group whatever its flag, and the returned list replaces the group's items.
     * A null list is returned unchanged.
     */
    @Override
    public ArrayList<MenuGroup> updateMenuGroupsPerUserGroup(long userGroupID, ArrayList<MenuGroup> menuGroups) throws ServerArchipelException {
        if (menuGroups == null) {
            return menuGroups;
        }

        for (MenuGroup menuGroup : menuGroups) {
            switch (menuGroup.getDbUserFlag()) {
                case 'D':
                    removeMenuGroupsPerUserGroup(userGroupID, menuGroup.getID());
                    menuGroup.setDbUserFlag('X');
                    break;
                case 'I':
                    createMenuGroupsPerUserGroup(userGroupID, menuGroup);
                    menuGroup.setDbUserFlag('U');
                    break;
                case 'U':
                    storeMenuGroupsPerUserGroup(userGroupID, menuGroup);
                    menuGroup.setDbUserFlag('U');
                    break;
                default:
                    // Intentionally empty
                    break;
            }

            menuGroup.setMenuItems(pdMenuItem.updateAccessRightsPerUserGroup(userGroupID, menuGroup.getMenuItems()));
        }

        return menuGroups;
    }

    /**
     * Inserts one visibility row stamped with the current system user and time, then calls
     * Transaction.commit at once; any exception goes to ExceptionHandlerServer.handle.
     */
    private void createMenuGroupsPerUserGroup(long userGroupID, PersistentObject obj) throws ServerArchipelException {
        MenuGroup menuGroup = (MenuGroup) obj;

        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(CREATE_USERMENUGROUP);
            stmt.setLong(1, userGroupID);
            stmt.setLong(2, menuGroup.getID());
            stmt.setString(3, menuGroup.isVisible() ? "Y" : "N");
            stmt.setLong(4, sysUserID);
            stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.execute();

            Transaction.commit();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Deletes one visibility row and commits immediately.
     */
    private void removeMenuGroupsPerUserGroup(long userGroupID, long menuGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE_USERMENUGROUP);
            stmt.setLong(1, userGroupID);
            stmt.setLong(2, menuGroupID);

            stmt.execute();

            Transaction.commit();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Updates one visibility row. When no row matches, NO_DATA_FOUND is raised before the commit
     * and passed to the exception handler.
     */
    private void storeMenuGroupsPerUserGroup(long userGroupID, PersistentObject obj) throws ServerArchipelException {
        MenuGroup menuGroup = (MenuGroup) obj;

        Connection con = Transaction.getConnection();
        long sysUserID = getSysUserID();

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(STORE_USERMENUGROUP);
            stmt.setString(1, menuGroup.isVisible() ? "Y" : "N");
            stmt.setLong(2, sysUserID);
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, userGroupID);
            stmt.setLong(5, menuGroup.getID());
            int rows = stmt.executeUpdate();

            if (rows == 0) {
                throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            Transaction.commit();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * A null list does nothing. Each item's group ID is overwritten with parentID before dispatch,
     * so items of a just-created group point at its new ID; every item needs a non-null
     * getMenuGroup(). Items flagged 'D', 'I' or 'U' go to the generic remove, create or store, and
     * any other flag is skipped.
     */
    private void storeMenuItems(long parentID, List<MenuItem> menuItems) throws ServerArchipelException {
        if(menuItems == null){
            return;
        }
        for (MenuItem menuItem : menuItems) {
            menuItem.getMenuGroup().setID(parentID);
            switch (menuItem.getDbFlag()) {
                case 'D':
                    genericRemove(menuItem.getID(), MenuItem.class);
                    break;
                case 'I':
                    genericCreate(menuItem);
                    break;
                case 'U':
                    genericStore(menuItem);
                    break;
            }
        }
    }
}
