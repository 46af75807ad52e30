package obvatia.util;

import java.util.Properties;

/**
 * Properties with typed getters that fall back to a default when a property is absent.
 */
public class PropertiesChecked extends Properties {

	private static final long serialVersionUID = 1L;

	/** @param defaults the defaults, may be null */
	public PropertiesChecked(Properties defaults) {
		// getProperty looks in the defaults before the default value of a getter is used.
		super(defaults);
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String v = getProperty(key);
		// Only "true", in any case, gives true; other text such as "yes" gives false, not the
		// default.
		return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
	}

	public void setBooleanProperty(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}
}
