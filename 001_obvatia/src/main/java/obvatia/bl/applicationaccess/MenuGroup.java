/*
 * A group of MenuItems within a Menu, with a sequence number, visibility, two single-character
 * flags and a list of extra descriptions that addDescription builds up.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import java.util.List;
import java.sql.Timestamp;
import obvatia.bl.DescriptionObject;

/**
 * MenuGroup.
 */
public class MenuGroup extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set or until the first addDescription call, so readers must allow for null.
	 */
	private List<DescriptionObject> allDescriptions;
	private char dbUserFlag;
	/**
	 * Link back to the owning Menu; nothing here keeps it in step with that menu's group list.
	 */
	private Menu menu;
	/**
	 * Items are set as a whole list; nothing here sets their link back to this group.
	 */
	private java.util.List<MenuItem> menuItems;
	private int sequenceNumber;
	private boolean visible;
	private char dbFlag;

	public MenuGroup() {
	}

	public MenuGroup(long id) {
		setID(id);
	}

	public List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(List<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public char getDbUserFlag() {
		return dbUserFlag;
	}

	public void setDbUserFlag(char dbUserFlag) {
		this.dbUserFlag = dbUserFlag;
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public java.util.List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(java.util.List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	/**
	 * Creates the list on first use, then appends; duplicates are kept and a null argument is
	 * added as an element.
	 */
	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null) {
			allDescriptions = new java.util.ArrayList<>();
		}
		allDescriptions.add(description);
	}
}
