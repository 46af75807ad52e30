package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.TruckDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistence delegate for trucks, typed to Truck.
 */
public interface IPDTruck extends IPersistenceDelegate<Truck>  {

	public long getStockRoomLocationFromTruck (long routeControlID)
			throws ServerArchipelException;

	/**
	 * Takes the truck number and the id of the truck's plant.
	 */
	public void updateTruckMileage (String truckNo, long plantID,
									double truckMileage) throws ServerArchipelException;

	public ArrayList<Truck> getTruckStockLocations(long stockId) throws ServerArchipelException;

	public long getTruckCapacityForRouteControl(long routeControlID) throws ServerArchipelException;

	public String getTruckIdentificationBarcode(long routeControlID) throws ServerArchipelException;

	/**
	 * Checks a scanned code against the truck on a route control;
	 * setBarcodeForTruckOnRouteControl below stores it for the same route control.
	 */
	public boolean checkBarcodeForTruckOnRouteControl(long routeControlID, String qrCode) throws ServerArchipelException;

	/**
	 * fromBarcode decides whether idCode is matched against the truck's barcode (true) or its code (false).
	 */
	public Truck getTruckByIdCode(String idCode, boolean fromBarcode) throws ServerArchipelException;

	public void setBarcodeForTruckOnRouteControl(long routeControlID, String barcode) throws ServerArchipelException;

	public List<TruckDTO> getActiveTrucksforRA(long plantID) throws ServerArchipelException;


}
