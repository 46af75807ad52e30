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

	public long getStockRoomLocationFromTruck (long truckID)
			throws ServerArchipelException;

	/**
	 * Takes both the truck number and the truck id.
	 */
	public void updateTruckMileage (String truckNo, long truckID,
									double truckMileage) throws ServerArchipelException;

	public ArrayList<Truck> getTruckStockLocations(long locationId) throws ServerArchipelException;

	public long getTruckCapacityForRouteControl(long currentTruckId) throws ServerArchipelException;

	public String getTruckIdentificationBarcode(long currentTruckId) throws ServerArchipelException;

	/**
	 * Checks a scanned code against the truck on route control for an expedition;
	 * setBarcodeForTruckOnRouteControl below stores it for the same expedition.
	 */
	public boolean checkBarcodeForTruckOnRouteControl(long expeditionId, String qrCode) throws ServerArchipelException;

	/**
	 * fillRoutes decides whether the route data is loaded along with the truck.
	 */
	public Truck getTruckByIdCode(String idCode, boolean fillRoutes) throws ServerArchipelException;

	public void setBarcodeForTruckOnRouteControl(long expeditionId, String barcode) throws ServerArchipelException;

	public List<TruckDTO> getActiveTrucksforRA(long projectId) throws ServerArchipelException;


}
