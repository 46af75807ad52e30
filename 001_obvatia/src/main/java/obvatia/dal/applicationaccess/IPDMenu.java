package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Menu;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Menu.
 */
public interface IPDMenu {

	ArrayList<Menu> getMenuTreeForUserGroup(long p0, long p1) throws ServerArchipelException;
}
