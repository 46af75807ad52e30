package obvatia.bl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obvatia.bl.customer.Language;

/**
 * The description of an object in one language, as kept in the <code>X_DESC</code> tables. Its
 * db flag tells what to do with it on store: 'I' insert, 'U' update, 'D' delete, 'X' or ' ' keep.
 */
public class DescriptionObject extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Language language;
	private String description;

	public DescriptionObject() {
	}

	public DescriptionObject(char dbFlag, Language language, String description) {
		setDbFlag(dbFlag);
		this.language = language;
		this.description = description;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The description as a list of texts (empty when there is none). */
	public List<String> getDescriptionList() {
		// A new modifiable list on each call, so callers may add to it without changing this
		// object. It holds one element, or none when the description is null.
		return description == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(description));
	}

	@Override
	public String toString() {
		// Returns null when no description is set, so string joins show "null".
		return description;
	}
}
