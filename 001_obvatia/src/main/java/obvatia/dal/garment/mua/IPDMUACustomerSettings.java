package obvatia.dal.garment.mua;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for MUACustomerSettings data.
 */
public interface IPDMUACustomerSettings {

	String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException;

}
