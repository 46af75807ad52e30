/*
 * A menu entry inside a MenuGroup that points at a Dialogs record, with a sequence number,
 * read-only and visibility flags, two single-character flags, and descriptions kept in two
 * separate stores: a list and a map by language code.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import java.util.List;
import java.sql.Timestamp;
import obvatia.bl.DescriptionObject;

/**
 * MenuItem.
 */
public class MenuItem extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by addDescription or setAllDescriptions; the language-code lookups below never read
	 * it.
	 */
	private List<DescriptionObject> allDescriptions;
	private char dbFlag;
	private char dbUserFlag;
	private Dialogs dialogs;
	/**
	 * Link back to the owning group, set independently of that group's item list.
	 */
	private MenuGroup menuGroup;
	private int sequenceNumber;
	private boolean readOnly;
	private boolean visible;

	public MenuItem() {
	}

	public MenuItem(long id) {
		setID(id);
	}

	public List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(List<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public char getDbUserFlag() {
		return dbUserFlag;
	}

	public void setDbUserFlag(char dbUserFlag) {
		this.dbUserFlag = dbUserFlag;
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public MenuGroup getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(MenuGroup menuGroup) {
		this.menuGroup = menuGroup;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Creates the list on first use and appends, keeping duplicates.
	 */
	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null) {
			allDescriptions = new java.util.ArrayList<>();
		}
		allDescriptions.add(description);
	}

	/**
	 * Language code to description; created on the first setDescription call, so it stays null
	 * until then.
	 */
	private java.util.Map<String, String> descriptionsByLanguage;

	/** The description in the language with the code, or null. */
	public String getDescription(String languageCode) {
		// Returns null both when nothing was ever set and when the code has no entry.
		return descriptionsByLanguage == null ? null : descriptionsByLanguage.get(languageCode);
	}

	/** Sets the description in the language with the code. */
	public void setDescription(String languageCode, String description) {
		if (descriptionsByLanguage == null) {
			descriptionsByLanguage = new java.util.HashMap<>();
		}
		// A second call with the same code replaces the earlier description.
		descriptionsByLanguage.put(languageCode, description);
	}
}
