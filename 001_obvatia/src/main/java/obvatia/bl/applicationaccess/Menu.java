/*
 * A persistent menu holding its MenuGroups; the list is null until setMenuGroups is called, and
 * the getter returns it without copying.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Menu.
 */
public class Menu extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<MenuGroup> menuGroups;

	public Menu() {
	}

	public Menu(long id) {
		setID(id);
	}

	public ArrayList<MenuGroup> getMenuGroups() {
		return menuGroups;
	}

	public void setMenuGroups(ArrayList<MenuGroup> menuGroups) {
		this.menuGroups = menuGroups;
	}
}
