package obvatia.dal.garment.mua;

import org.springframework.stereotype.Repository;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Settings of customers for the wearer web application (MUACUSTOMERSETTINGS: customer, name, value).
 */
@Repository
public class PDMUACustomerSettings implements IPDMUACustomerSettings {

	/** The customer's value of the setting; null when it has none. */
	@Override
	public String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException {
		return MappedPD.queryString("select SETTINGVALUE from MUACUSTOMERSETTINGS where CUSTOMER_ID = ? and SETTINGNAME = ?", customerID, settingName);
	}
}
