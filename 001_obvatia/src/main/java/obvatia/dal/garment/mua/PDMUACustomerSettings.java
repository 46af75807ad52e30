package obvatia.dal.garment.mua;

import org.springframework.stereotype.Repository;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.garment.mua.MUASettings;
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

	/** The customer's settings by name: all of them with settingID -1, else only that one. */
	@Override
	public List<MUASettings> getMuaCustomerSettings(long customerID, long settingID) throws ServerArchipelException {
		// Both the customer and the id are matched, so the id of another customer's setting gives
		// an empty list.
		List<Long> ids = settingID == -1
				? MappedPD.queryIDs("select MUACUSTOMERSETTINGS_ID from MUACUSTOMERSETTINGS where CUSTOMER_ID = ? order by SETTINGNAME", customerID)
				: MappedPD.queryIDs("select MUACUSTOMERSETTINGS_ID from MUACUSTOMERSETTINGS where CUSTOMER_ID = ? and MUACUSTOMERSETTINGS_ID = ?", customerID, settingID);
		List<MUASettings> result = new ArrayList<>();
		for (long id : ids) {
			// Name and value are read with one query each, so N settings take 2N + 1 queries.
			MUASettings setting = new MUASettings(id);
			setting.setSettingName(MappedPD.queryString("select SETTINGNAME from MUACUSTOMERSETTINGS where MUACUSTOMERSETTINGS_ID = ?", id));
			setting.setSettingValue(MappedPD.queryString("select SETTINGVALUE from MUACUSTOMERSETTINGS where MUACUSTOMERSETTINGS_ID = ?", id));
			result.add(setting);
		}
		return result;
	}

	/** Stores the customer's setting, creating it (with a new id set on it) when it has no id yet. */
	@Override
	public void createOrStoreMuaCustomerSetting(long customerID, MUASettings setting) throws ServerArchipelException {
		if (setting.getID() > 0) {
			// The customer is part of the where clause, so the id of another customer's setting
			// updates no row; TIMESTAMP is refreshed on every store.
			MappedPD.execute("update MUACUSTOMERSETTINGS set SETTINGNAME = ?, SETTINGVALUE = ?, TIMESTAMP = CURRENT_TIMESTAMP where MUACUSTOMERSETTINGS_ID = ? and CUSTOMER_ID = ?",
					setting.getSettingName(), setting.getSettingValue(), setting.getID(), customerID);
		} else {
			// The id is drawn from the sequence before the insert and set on the setting, so a
			// later call with the same object updates instead of inserting again.
			setting.setID(MappedPD.queryLong("select MUACUSTOMERSETTINGS_SEQ.nextval from dual"));
			MappedPD.execute("insert into MUACUSTOMERSETTINGS (MUACUSTOMERSETTINGS_ID, CUSTOMER_ID, SETTINGNAME, SETTINGVALUE, TIMESTAMP) values (?, ?, ?, ?, CURRENT_TIMESTAMP)",
					setting.getID(), customerID, setting.getSettingName(), setting.getSettingValue());
		}
	}
}
