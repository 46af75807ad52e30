/*
 * A persisted language with a code string and a translateDescription flag, both read and written
 * through plain accessors. The id constructor hands the id on to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Language.
 */
public class Language extends PersistentObject {

	private String code;
	private boolean translateDescription;

	public Language() {
	}

	public Language(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isTranslateDescription() {
		return translateDescription;
	}

	public void setTranslateDescription(boolean translateDescription) {
		this.translateDescription = translateDescription;
	}
}
