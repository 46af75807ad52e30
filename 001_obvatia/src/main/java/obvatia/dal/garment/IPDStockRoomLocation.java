/*
 * Declares the persistence contract for StockRoomLocation data, extending IPersistenceDelegate
 * typed to StockRoomLocation, and every method here throws ServerArchipelException. Lookups go by
 * id, by parent and child location codes, by unique id or by SelectionCriteria, and results come
 * back as single StockRoomLocation objects, ids as long, or lists that are raw in several
 * signatures.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation must provide each overload below as well as the inherited operations.
 */
public interface IPDStockRoomLocation extends IPersistenceDelegate<StockRoomLocation>{

    /**
     * Returns a DTONumber wrapper, while the overload below takes isStandard and returns a
     * primitive long.
     */
    DTONumber getUsedVolume(long locationId) throws ServerArchipelException;

    long getUsedVolume(long locationId, boolean isStandard) throws ServerArchipelException;

    ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException;

    boolean areLocationsStillValid(SelectionCriteria sc, ArrayList<Long> ids) throws ServerArchipelException;

    /**
     * Returns a typed list; the overload further down adds a list of location ids and returns a
     * raw ArrayList.
     */
    ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc, boolean isUniqueLocation) throws ServerArchipelException;

    /**
     * Takes two unique flags, isUnique and pIsUnique, so callers must pass them in this order.
     */
    ArrayList getAvailableStandardLocations(long idESR, boolean isUnique, long idProduct, boolean pIsUnique) throws ServerArchipelException;

    ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException;

    /**
     * Returns only the id, while getStockRoomLocation with the same arguments returns the full
     * object.
     */
    long getStockRoomLocationID(long idES, String parentLoc, String childLoc) throws ServerArchipelException;

    StockDefinitionPerItem getSDIFromStockRoomLocation(long idLocRow) throws ServerArchipelException;

    ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException;

    /**
     * Takes ten arguments, including a raw ArrayList of ids and two boolean flags.
     */
    ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long idSDInstance, long idProduct,
            String strParametersNeededToFind, boolean isUnique, long idSize, ArrayList alIdsProductStrategyLocation, 
            boolean plis, boolean plis2, long idStockRoom, long idLocation) throws ServerArchipelException;

    /**
     * Returns an int rather than a boolean.
     */
    int canDeleteStockRoomLocation(long idSRL) throws ServerArchipelException;

    long getUsedVolumNonUniqueSQ(long locationId) throws ServerArchipelException;

    ArrayList getStockRoomLocationTruck(long idStockRoom, long idTruck) throws ServerArchipelException;

    ArrayList getStockRoomLocationsWithQty(long idStockRoom, long srgID) throws ServerArchipelException;

    StockRoomLocation getStockRoomLocationForRouteControl(long routeControlID) throws ServerArchipelException;

    /**
     * Selects by stockroom, location, size and color ids plus a row code String.
     */
    StockRoomLocation getStockRoomLocationsUI(long idStockRoom, long idLocation, long idSize, long idColor,
            boolean isUnique, String locationRowCode) throws ServerArchipelException;

    long getLocationTypeFromStockRoomLocation(long locationId) throws ServerArchipelException;

    void disconnectProductsFromLocation(long idLocation) throws ServerArchipelException;
    
    /**
     * Overload of getAvailableLocations that adds a list of location ids and returns an untyped
     * list.
     */
    ArrayList getAvailableLocations(SelectionCriteria sc, boolean isUniqueLocation, ArrayList<Long> alIDsStockRoomLocation)
            throws ServerArchipelException;

    long getBUFromStockRoomLocation(long idLocation) throws ServerArchipelException;

    StockRoomLocation getStockRoomLocation(long idStockRoom, String parentLoc, String childLoc) throws ServerArchipelException;

    /**
     * Overload of the lookup above that adds an areaCode argument.
     */
    StockRoomLocation getStockRoomLocation(long idStockRoom, String parentLoc, String childLoc, String areaCode)
            throws ServerArchipelException;

    StockRoomLocation getStockRoomLocationFromUniqueID(long idStockRoom, String uniqueID)
            throws ServerArchipelException;

    boolean checkLocationTypeForStockRoomLocation(long idLocation, String primarySCC) throws ServerArchipelException;

    ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException;

    StockRoomLocation getStockRoomLocationForUI(long idStockRoomLocation)throws ServerArchipelException;

    /**
     * Returns void, so its effect reaches the caller through the passed StockRoomLocation or the
     * store.
     */
    void loadStockRoomLocation(StockRoomLocation stockRoomLocation, SelectionCriteria sc) throws ServerArchipelException;

    StockRoomLocation getStandardStockRoomLocation(long idStockRoom, String category) throws ServerArchipelException;

    ArrayList<StockRoomLocation> getStandardStockLocationsForCheckInPanel(long idStockRoom) throws ServerArchipelException;

    long getCheckInStockRoomLocation(long idStockRoom) throws ServerArchipelException;

    StockRoomLocation getStandardStockRoomLocationForProduct(long idStockRoom, long idProduct, long idSize, long idColor,
            boolean isLocationSearch) throws ServerArchipelException;

    /**
     * Takes no stockroom id, unlike getStockRoomLocation, and returns a List, so it can yield more
     * than one match.
     */
    List<StockRoomLocation> checkStockRoomLocationUniqueID(String parentLoc, String childLoc) throws ServerArchipelException;

    ArrayList getProductsForAddingStandardStockroomLocation(SelectionCriteria sc) throws ServerArchipelException;

    /**
     * Returns a boolean; getStandardEmblemLocation below returns the location itself.
     */
    boolean existsStandardEmblemLocation(long idES) throws ServerArchipelException;

    StockRoomLocation getStandardEmblemLocation(long idStockRoom) throws ServerArchipelException;
}
