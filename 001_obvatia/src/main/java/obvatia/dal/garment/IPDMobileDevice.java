/*
 * Extends the generic MobileDevice delegate with lookups by ID, by code, and by employee, a usage
 * check, an export call and a record lock.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.MobileDevice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for MobileDevice rows.
 */
public interface IPDMobileDevice extends IPersistenceDelegate<MobileDevice> {


	ArrayList getMobileDeviceDescriptions(long mobileDeviceID) throws ServerArchipelException;
	/**
	 * plantId is a boxed Long, so callers may pass null here, unlike the primitive IDs elsewhere
	 * in this contract.
	 */
	MobileDevice getMobileDevice(String code, Long plantId) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, filtered by employee, by an all-plants flag and by a plant ID.
	 */
	ArrayList getAllMobileDevicesForEmployee(long empID, boolean isEmployeeWorkspotOnAllPlants, long plantID) throws ServerArchipelException;
	boolean isUsedByWS(long mobileDeviceID) throws ServerArchipelException;
	String getWorkstationCodeForMobileDevice(long stopID, String MobileDeviceCode) throws ServerArchipelException;
	/**
	 * Takes a Plant, a device code, a business unit code String and the count date as a long.
	 */
	void callExportBGGStockCount(Plant plant, String mobileDeviceCode, String BUCode, long lCountDate) throws ServerArchipelException;
	MobileDevice getMobileDeviceConfigurationForRA(long mobileDeviceID) throws ServerArchipelException;
	void lockMobileDeviceRecord(MobileDevice mobileDevice) throws ServerArchipelException;

}
