/*
 * Serializable holder of database-wide settings: locales, codes, tablespace and environment names,
 * language codes, a reference week and year, a time zone and two flags. Every field is private and
 * reached only through a plain getter and setter pair. There are no checks, conversions or derived
 * values, so whatever a setter receives comes back unchanged from its getter. A new instance holds
 * Java defaults until it is filled: null for the objects, 0 for the ints and false for the flags.
 * Nothing ties related fields together, so callers must set each field they later read.
 */
package obvatia.bl.session;

import java.util.Locale;
/**
 * DatabaseSettings.
 */
public class DatabaseSettings implements java.io.Serializable {

	/**
	 * Fixed at 1, so Java serialization still accepts copies written before a field change; fields
	 * absent from the stream are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a Locale object, separate from the String locale field below; setting one never
	 * updates the other.
	 */
	private Locale customerLocale;
	private String databaseSettingsABSHomePage;
	private String databaseSettingsCode;
	private String databaseSettingsDataTblspaceName;
	private String databaseSettingsEnvironmentName;
	private String databaseSettingsEnvironmentStage;
	private String databaseSettingsLocale;
	private String databaseSettingsMenuLanCode;
	/**
	 * Reference week and year are plain ints with no range check; both read 0 until they are set.
	 */
	private int databaseSettingsReferenceWeek;
	private int databaseSettingsReferenceYear;
	private String databaseSettingsServerLanCode;
	private String databaseSettingsTablespaceName;
	/**
	 * Stored as text; no zone name is parsed or rejected here.
	 */
	private String databaseSettingsTimeZone;
	private boolean databaseSettingsOverAllUniqueGarmentID;
	private boolean scansLoggingEnabled;

	/**
	 * Leaves every field at its default; callers fill the object through the setters.
	 */
	public DatabaseSettings() {
	}

	public Locale getCustomerLocale() {
		return customerLocale;
	}

	public void setCustomerLocale(Locale customerLocale) {
		this.customerLocale = customerLocale;
	}

	public String getDatabaseSettingsABSHomePage() {
		return databaseSettingsABSHomePage;
	}

	public void setDatabaseSettingsABSHomePage(String databaseSettingsABSHomePage) {
		this.databaseSettingsABSHomePage = databaseSettingsABSHomePage;
	}

	public String getDatabaseSettingsCode() {
		return databaseSettingsCode;
	}

	public void setDatabaseSettingsCode(String databaseSettingsCode) {
		this.databaseSettingsCode = databaseSettingsCode;
	}

	public String getDatabaseSettingsDataTblspaceName() {
		return databaseSettingsDataTblspaceName;
	}

	public void setDatabaseSettingsDataTblspaceName(String databaseSettingsDataTblspaceName) {
		this.databaseSettingsDataTblspaceName = databaseSettingsDataTblspaceName;
	}

	public String getDatabaseSettingsEnvironmentName() {
		return databaseSettingsEnvironmentName;
	}

	public void setDatabaseSettingsEnvironmentName(String databaseSettingsEnvironmentName) {
		this.databaseSettingsEnvironmentName = databaseSettingsEnvironmentName;
	}

	public String getDatabaseSettingsEnvironmentStage() {
		return databaseSettingsEnvironmentStage;
	}

	public void setDatabaseSettingsEnvironmentStage(String databaseSettingsEnvironmentStage) {
		this.databaseSettingsEnvironmentStage = databaseSettingsEnvironmentStage;
	}

	public String getDatabaseSettingsLocale() {
		return databaseSettingsLocale;
	}

	public void setDatabaseSettingsLocale(String databaseSettingsLocale) {
		this.databaseSettingsLocale = databaseSettingsLocale;
	}

	public String getDatabaseSettingsMenuLanCode() {
		return databaseSettingsMenuLanCode;
	}

	public void setDatabaseSettingsMenuLanCode(String databaseSettingsMenuLanCode) {
		this.databaseSettingsMenuLanCode = databaseSettingsMenuLanCode;
	}

	public int getDatabaseSettingsReferenceWeek() {
		return databaseSettingsReferenceWeek;
	}

	/**
	 * Accepts any int, zero and negative values included.
	 */
	public void setDatabaseSettingsReferenceWeek(int databaseSettingsReferenceWeek) {
		this.databaseSettingsReferenceWeek = databaseSettingsReferenceWeek;
	}

	public int getDatabaseSettingsReferenceYear() {
		return databaseSettingsReferenceYear;
	}

	public void setDatabaseSettingsReferenceYear(int databaseSettingsReferenceYear) {
		this.databaseSettingsReferenceYear = databaseSettingsReferenceYear;
	}

	public String getDatabaseSettingsServerLanCode() {
		return databaseSettingsServerLanCode;
	}

	public void setDatabaseSettingsServerLanCode(String databaseSettingsServerLanCode) {
		this.databaseSettingsServerLanCode = databaseSettingsServerLanCode;
	}

	public String getDatabaseSettingsTablespaceName() {
		return databaseSettingsTablespaceName;
	}

	public void setDatabaseSettingsTablespaceName(String databaseSettingsTablespaceName) {
		this.databaseSettingsTablespaceName = databaseSettingsTablespaceName;
	}

	public String getDatabaseSettingsTimeZone() {
		return databaseSettingsTimeZone;
	}

	public void setDatabaseSettingsTimeZone(String databaseSettingsTimeZone) {
		this.databaseSettingsTimeZone = databaseSettingsTimeZone;
	}

	public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
		return databaseSettingsOverAllUniqueGarmentID;
	}

	public void setDatabaseSettingsOverAllUniqueGarmentID(boolean databaseSettingsOverAllUniqueGarmentID) {
		this.databaseSettingsOverAllUniqueGarmentID = databaseSettingsOverAllUniqueGarmentID;
	}

	/**
	 * The boolean getters use the is prefix, as the JavaBeans convention expects for primitive
	 * boolean properties.
	 */
	public boolean isScansLoggingEnabled() {
		return scansLoggingEnabled;
	}

	public void setScansLoggingEnabled(boolean scansLoggingEnabled) {
		this.scansLoggingEnabled = scansLoggingEnabled;
	}
}
