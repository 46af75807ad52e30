package obvatia.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's texts: a properties bundle {@code <baseName>.properties} (and its language
 * variants) on the class path. A key that the bundle lacks gives the key itself, so that a
 * process never fails on a missing text.
 */
public class ABSResourceBundle {

	private final ResourceBundle bundle;

	private ABSResourceBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static ABSResourceBundle getBundle(String baseName) {
		return getBundle(baseName, Locale.getDefault());
	}

	public static ABSResourceBundle getBundle(String baseName, Locale locale) {
		try {
			// A null locale means the default one. A missing bundle gives an instance whose
			// getString returns every key as it is.
			return new ABSResourceBundle(ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale));
		} catch (MissingResourceException e) {
			return new ABSResourceBundle(null);
		}
	}

	public String getString(String key) {
		// containsKey also searches the parent bundles; a key found nowhere returns the key
		// instead of throwing MissingResourceException.
		if (bundle != null && bundle.containsKey(key)) {
			return bundle.getString(key);
		}
		return key;
	}
}
