package obvatia.bl;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Language;

/**
 * A persistent object with a description per language ({@link DescriptionObject}s), loaded and
 * stored by <code>DescriptionObjectPDHelper</code>.
 */
public class PersistentObjectDesc extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private List<DescriptionObject> allDescriptions;

	public PersistentObjectDesc() {
	}

	public PersistentObjectDesc(long id) {
		super(id);
	}

	public List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void setAllDescriptions(List descriptions) {
		// The list is kept as given, not copied; changes through either reference are shared.
		this.allDescriptions = descriptions;
	}

	/** Replaces the descriptions by the one given for the language. */
	public void setAllDescriptions(Language language, String description) {
		allDescriptions = new ArrayList<>();
		// 'X' keeps the description as it is on store.
		allDescriptions.add(new DescriptionObject('X', language, description));
	}

	public void addDescription(DescriptionObject description) {
		// Created lazily, so the first add works after a null list.
		if (allDescriptions == null) {
			allDescriptions = new ArrayList<>();
		}
		allDescriptions.add(description);
	}

	/**
	 * The description in the language of the current session (else the first one); null when
	 * there is none.
	 */
	public String getDescription() {
		if (allDescriptions == null || allDescriptions.isEmpty()) {
			return null;
		}
		DescriptionObject d = null;
		try {
			// Any RuntimeException (no session, no language) falls back to the first description
			// below.
			d = getDescription(obvatia.bl.session.AppServer.getCurrentSession().getCurrentLanguage());
		} catch (RuntimeException e) {
			// no session on this thread: the first description
		}
		// The first description stands in for a missing translation.
		return (d != null ? d : allDescriptions.get(0)).getDescription();
	}

	/**
	 * The description in the language, or null. A description without a language (a custom text
	 * set in place of the translations) serves every language.
	 */
	public DescriptionObject getDescription(Language language) {
		if (allDescriptions == null) {
			return null;
		}
		for (DescriptionObject d : allDescriptions) {
			// The first match in list order wins, so a description without a language ahead of the
			// matching one is returned instead. Languages are compared by id, and a null language
			// only matches descriptions without one.
			if (d.getLanguage() == null || (language != null && d.getLanguage().getID() == language.getID())) {
				return d;
			}
		}
		return null;
	}
}
