/*
 * Serializable bundle of a user's language code and a map of SystemUserPreference values keyed by
 * string, built empty and filled through the setters.
 */
package obvatia.dto.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import java.util.Map;
/**
 * SystemUserSettingsDTO.
 */
public class SystemUserSettingsDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String languageCode;
	/**
	 * Stored and returned as the same reference, not copied, so edits made through the getter
	 * change this object; null until set.
	 */
	private Map<String, SystemUserPreference> systemUserPreferences;

	public SystemUserSettingsDTO() {
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public Map<String, SystemUserPreference> getSystemUserPreferences() {
		return systemUserPreferences;
	}

	public void setSystemUserPreferences(Map<String, SystemUserPreference> systemUserPreferences) {
		this.systemUserPreferences = systemUserPreferences;
	}
}
