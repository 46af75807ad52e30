/*
 * Child delegate for CityCounty records, with raw-ArrayList loaders keyed by a parent ID and a
 * single lookup by tax authority code string.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CityCounty;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.dal.IPDPOChild;

/**
 * Persistence delegate for the CityCounty records.
 */
public interface IPDCityCounty extends IPDPOChild<CityCounty> {

	/**
	 * The three loaders share the same parentID signature and differ only in name.
	 */
	ArrayList loadAll(long parentID) throws ServerArchipelException;

	ArrayList loadAllCities(long parentID) throws ServerArchipelException;

	ArrayList loadAllCounties(long parentID) throws ServerArchipelException;

	CityCounty getCityCountyByTaxAuthority (String taxAuthorityCode) throws ServerArchipelException;
}
