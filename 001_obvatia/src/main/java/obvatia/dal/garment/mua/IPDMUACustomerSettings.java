/*
 * Reads and writes the named settings a customer holds, implemented by PDMUACustomerSettings over
 * MUACUSTOMERSETTINGS, where each row ties a customer to a setting name and value.
 */
package obvatia.dal.garment.mua;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for MUACustomerSettings data.
 */
public interface IPDMUACustomerSettings {

	String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException;

	/**
	 * A settingID of -1 returns all of the customer's settings sorted by name; any other id
	 * returns at most that one setting, and nothing if it belongs to another customer.
	 */
	java.util.List<obvatia.bl.garment.mua.MUASettings> getMuaCustomerSettings(long customerID, long settingID) throws ServerArchipelException;

	/**
	 * A setting with an id above 0 is updated only under this customer. Any other setting gets a
	 * new sequence id set on the object and is inserted.
	 */
	void createOrStoreMuaCustomerSetting(long customerID, obvatia.bl.garment.mua.MUASettings setting) throws ServerArchipelException;

}
