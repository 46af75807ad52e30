/*
 * Declares the persistence contract for StockRoom data and related stock figures, extending
 * IPersistenceDelegate typed to StockRoom so the inherited operations work on StockRoom. Methods
 * take numeric ids, codes, SelectionCriteria and boolean or int flags, and return entities, DTOs,
 * counts as long, or lists. Many lists are raw ArrayList, so the compiler does not check their
 * element types and callers must cast. Most methods throw ServerArchipelException, but
 * resetPOBoxQuantityCorrections, recalculatePrWoLinks and determineCurrentAveragePurchasePrice
 * throw SQLException instead, so callers need a separate catch for those three. Several names are
 * overloaded with extra trailing parameters, and an implementation must supply every overload.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.msl.MSLStockRoomDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation must provide every method below plus the inherited ones, all typed to
 * StockRoom.
 */
public interface IPDStockRoom extends IPersistenceDelegate<StockRoom> {

    /**
     * Returns a raw ArrayList, so the element type is not fixed by the signature and each caller
     * casts the elements it reads.
     */
    ArrayList getAllProductsPerStockRoom(long idStockRoom, boolean isUnique, long idProductCategory,
            SelectionCriteria sc, boolean inactive) throws ServerArchipelException;

    /**
     * Declared to return the base type PersistentObject, so a caller needing a concrete subtype
     * must cast or test with instanceof.
     */
    PersistentObject getProductPerStockRoom(long idStockRoom, boolean isUnique, long customerRelatedID, long idProduct)
            throws ServerArchipelException;

    /**
     * Both the argument and the result are raw ArrayLists, so the compiler checks neither element
     * type; a wrong element type only fails at run time when cast.
     */
    ArrayList getAllSizesPerStockRoom(ArrayList productsIt, boolean isUnique) throws ServerArchipelException;

    /**
     * Identifies stock by stockroom, product, size and color ids, with two extra boolean flags,
     * and returns a primitive long, so there is no null result to check.
     */
    long getActualStock(long idStockRoom, long idProduct, long idSize, long idColor, boolean isAFSILinkid,
            boolean forceReturnQuality) throws ServerArchipelException;

    ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit bu) throws ServerArchipelException;

    ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long idUserGroup, long idLW)
            throws ServerArchipelException;

    /**
     * One of the few stockroom lookups here that returns a typed ArrayList<StockRoom>, so its
     * elements need no cast.
     */
    ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean isUnique, boolean getCustomerOrderStockRooms) 
            throws ServerArchipelException;

    /**
     * Overloaded with the List form further down: this one takes a single location id and returns
     * one long, while the other takes and returns List<StockRoomLocation> and names the product by
     * code.
     */
    long getActualStockPerStandardLocation(long stockRoomLocationID, long idProduct, boolean customerOwned, long customerID)
            throws ServerArchipelException;

    String getStockType(long id) throws ServerArchipelException;

    void removeSupplier(long idStockRoom, long idSupplier) throws ServerArchipelException;

    /**
     * Answers with an int, as canDeleteStockRoomLocation in the location delegate does, while
     * canDeleteStockRoomLocationType answers with a boolean, so callers must handle the two styles
     * differently.
     */
    int canDeleteStockRoomSupplier(long idStockRoom, long supplierID) throws ServerArchipelException;

    ArrayList getStockRoomSuppliersPerProduct(long idStockRoom, long idProduct) throws ServerArchipelException;

    /**
     * Quality is passed as an int while the other ids are long; the three include flags and the
     * location id are all required arguments in this overload.
     */
    long getAvailableStock(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality,
            boolean includeReserved, boolean includeTransit, boolean includeAllocated, long locationId)
            throws ServerArchipelException;

    /**
     * Same leading parameters as the overload above, with qualityLowerLimitID and isAssortedLot
     * appended; changes to the shared parameters must be made to both overloads.
     */
    long getAvailableStock(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality,
            boolean includeReserved, boolean includeTransit, boolean includeAllocated, long locationId,
            int qualityLowerLimitID, boolean isAssortedLot) throws ServerArchipelException;

    /**
     * Returns a raw list rather than a single number, unlike the getAvailableStock overloads, so
     * callers read and cast its elements.
     */
    ArrayList getPhysicalAndReservedStock(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality,
            boolean includeInTransit, long idLegalEntity, long idBusinessUnit) throws ServerArchipelException;

    StockRoom getDefaultStockroomForReturnEmblem(long idCustomer, long idSize, long idLocation)
            throws ServerArchipelException;


    /**
     * Returns a boxed Long, unlike the primitive long of the getAvailableStock overloads, so an
     * implementation may return null and callers that unbox it should check first.
     */
    Long getTotalAvailableStock(long idStockRoom, long productId) throws ServerArchipelException;

    StockRoom getStockRoomWithHigherPriorityForWOL(long idStockRoom, long idCustomerSite) throws ServerArchipelException;

    ArrayList getAllStockRoomsServicedByUserGroupForCombo(long idUserGroup) throws ServerArchipelException;

    /**
     * Overload of the method above that adds a BusinessUnit argument.
     */
    ArrayList getAllStockRoomsServicedByUserGroupForCombo(long idUserGroup, BusinessUnit bu) throws ServerArchipelException;

    /**
     * Takes its codes as Strings and quality as an int, together with two boolean flags and an
     * order type id.
     */
    boolean getReservationForStock(long idStockRoom, String codeBoarding, String codeDestination, String codeOriginator,
            String codeStyle, int quality, boolean isUnique, boolean isStandard, long idOrderType) throws ServerArchipelException;

    /**
     * Returns a StockQuantity object rather than a number.
     */
    StockQuantity decreaseUniqueStock(long paramStockRoomId) throws ServerArchipelException;

    /**
     * Overload of the method above that adds includeReserved.
     */
    StockQuantity decreaseUniqueStock(long paramStockRoomId, boolean includeReserved) throws ServerArchipelException;

    /**
     * Shares its seventeen-parameter list exactly with getStockResForProcessNonUniqueStock, so
     * edits to one signature normally have to be mirrored in the other and in every caller.
     */
    ArrayList getProductsForProcessNonUniqueStock(long idStockRoom, long idProduct, long idSize, long idColor,
            String codeRequest, String codeDestination, String codeOriginator, String codeQuality, int quailityId,
            boolean isMultiDestination, boolean isMultiBoarding, long idOrder, boolean isMultiOriginator, boolean isMultiSize,
            boolean isUnique, long idMainStockRoom, boolean secondRun) throws ServerArchipelException;

    boolean isValidLocation(long paramLocationId, long paramProductId, long paramStockRoomId, boolean paramCalledFromMakeSO,
            long paramIsAllocated) throws ServerArchipelException;

    boolean isStoredInMultipleLocation(long paramProductId, long paramLocationId) throws ServerArchipelException;

    /**
     * Same parameters as getProductsForProcessNonUniqueStock; the two differ only in name, and
     * both return raw ArrayLists.
     */
    ArrayList getStockResForProcessNonUniqueStock(long idStockRoom, long idProduct, long idSize, long idColor,
            String codeRequest, String codeDestination, String codeOriginator, String codeQuality, int quailityId,
            boolean isMultiDestination, boolean isMultiBoarding, long idOrder, boolean isMultiOriginator, boolean isMultiSize,
            boolean isUnique, long idMainStockRoom, boolean secondRun) throws ServerArchipelException;

    /**
     * Takes both a business unit id and a BusinessUnit object.
     */
    ArrayList getAllStockRoomsServicedByOrManagedByBU(long idBusinessUnit, BusinessUnit bu)
            throws ServerArchipelException;

    void removeLocationTypeStockroom(long idStockRoom, long idLocationType) throws ServerArchipelException;

    LocationTypePerStockroom getLocationTypeStockroom(long idStockRoom, long idLocationType)
            throws ServerArchipelException;

    ArrayList getAvailableLocationTypesStockroom(long idStockRoom) throws ServerArchipelException;

    /**
     * Overloaded below with a checkActive flag.
     */
    ArrayList getAllLocationTypesPerStockroom(long idStockRoom) throws ServerArchipelException;

    ArrayList getAllLocationTypesPerStockroom(long idStockRoom, boolean checkActive) throws ServerArchipelException;

    boolean isBUServicingStockroom(long idStockRoom, long idBs) throws ServerArchipelException;

    /**
     * Accepts any PersistentObject, so the compiler does not restrict which type is passed;
     * returns a long.
     */
    long insertUpdateLocationType(PersistentObject ob, long idStockRoom, boolean insertionProcess, boolean assortedLot)
            throws ServerArchipelException;

    ArrayList getAllLocationTypesStockroom(long idStockRoom) throws ServerArchipelException;

    boolean existDefectItemsInStock(long idStockRoom) throws ServerArchipelException;

    boolean canDeleteStockRoomLocationType(long idStockRoom, long idLocationType) throws ServerArchipelException;

    /**
     * Takes SelectionCriteria, a BusinessUnit and a visibility flag, and returns a raw list.
     */
    ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean isReturnStoreXVisible)
            throws ServerArchipelException;

    ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String plantCode, String firstName, long idUserGroup)
            throws ServerArchipelException;

    /**
     * Takes the stockroom ids as a raw ArrayList, so the element type is not checked.
     */
    StockValueDTO getProductValue(ArrayList StockRoomsIDs, long productID) throws ServerArchipelException;
    
    /**
     * Overload of getProductValue that adds isNonUniqueStockroom.
     */
    StockValueDTO getProductValue(ArrayList StockRoomsIDs, long productID, boolean isNonUniqueStockroom) throws ServerArchipelException;

    /**
     * in selects which transit direction is counted, inbound or outbound.
     */
    long getTransitInOut(long idStockRoom, long customerRelatedID, long idProduct, long idSize, long qualityGradeID,
            boolean newItem, boolean in, int unique, boolean defectItem) throws ServerArchipelException;

    /**
     * getPicked and getTransitInOut take unique as an int, while getAllocations takes it as a
     * boolean, so callers must pass the right type to each.
     */
    long getPicked(long idStockRoom, long customerRelatedID, long idProduct, long idSize, long qualityGradeID,
            boolean newItem, int unique, boolean defectItem) throws ServerArchipelException;

    long getAllocations(long paramStockRoomId, long customerRelatedID, long paramProductId, long paramSizeId,
            long qualityGradeID, boolean newItem, boolean unique, boolean defectItem)
            throws ServerArchipelException;

    /**
     * Returns a typed List of StockRoomSupplier.
     */
    List<StockRoomSupplier> getAllSuppliers(long stockroomId) throws ServerArchipelException;

    StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnit) throws ServerArchipelException;

    boolean isBUManagedByStockroom(long idSR, long idBU) throws ServerArchipelException;

    String getStockroomPassword(long stockroomId) throws ServerArchipelException;

    /**
     * Takes the non-unique selector as an int, not a boolean as isUnique is in most other methods
     * here; getAllStockRoomsTOM does the same.
     */
    ArrayList getAllStockRoomsLinkedToPlant(Plant paramPlant, int nonUniqueStockRoom) throws ServerArchipelException;

    ArrayList getAllStockRoomsTOM(int isNonUnique, long plantID) throws ServerArchipelException;

    /**
     * Overloaded below with an extra businessUnitID argument; both return a single StockRoom.
     */
    StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID,
            boolean checkExistingPLPC) throws ServerArchipelException;

    StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID,
            boolean checkExistingPLPC, long businessUnitID) throws ServerArchipelException;

    ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customerID, long productID)
            throws ServerArchipelException;

    StockRoom getCodeAndName(long idStockroom) throws ServerArchipelException;

    ArrayList getAllStockLabels(boolean isCompletePrintInfo, long stockroomId) throws ServerArchipelException;

    /**
     * Returns typed Long ids rather than StockRoom objects.
     */
    ArrayList<Long> getStockRoomPrintingStickers(boolean isUnique)throws ServerArchipelException;

    /**
     * Returns void and takes two long arguments.
     */
    void fillTable(long legalEntity, long tabeGuid) throws ServerArchipelException;

    /**
     * Takes a raw ArrayList, so any element type compiles.
     */
    void updateStockLabels(ArrayList stickers) throws ServerArchipelException;

    ArrayList getEmptyStockLabels(boolean isUnique, long legalEntity) throws ServerArchipelException;

    boolean isAutoPrintStockReceptionSticker(long idStockRoom, String codeStickerType, int idQualityCode, boolean isUnique)
            throws ServerArchipelException;

    long getPlantForStockroom(long idStockroom) throws ServerArchipelException;

    long getMinCustomerLinkID() throws ServerArchipelException;

    ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException;

    boolean supplierProductDefined(long supplierID, long idProduct) throws ServerArchipelException;

    /**
     * Returns a typed ArrayList<StockLabels> and takes the sticker type as a String code.
     */
    ArrayList<StockLabels> getAutoPrintPerStockroom(long idStockRoom, String strStickerTypeCode) 
            throws ServerArchipelException;

    ArrayList getStockRoomAreaCodes(long paramStockRoomId) throws ServerArchipelException;

    /**
     * Takes a selected stockroom id as well as the plant id and returns an id as a long.
     */
    long getDefaultStockRoomIDForPickListForPlant(long paramPlantID, long paramStockRoomIDSelected)
            throws ServerArchipelException;

    ArrayList getStockRoomsForPickListForPlant(long paramPlantID) throws ServerArchipelException;

    /**
     * Returns a Workstation for a stockroom and connection id.
     */
    Workstation getPRGenLockingWorkstation(long stockroomID, long paramConnectionID) throws ServerArchipelException;

    void releaseStockRoomForPRGeneration(long paramLegalEntityID) throws ServerArchipelException;

    boolean isStockRegisterPicking(long srgID) throws ServerArchipelException;

    /**
     * Takes idSupplier, isUnique, a product category, SelectionCriteria, a stockroom id and a
     * defineSupp flag, and returns a raw list.
     */
    ArrayList getProdPerStockRoomDefineSupp(long idSupplier, boolean isUnique, long idProdCategory, SelectionCriteria sc, 
            long idStockroom, boolean defineSupp)
            throws ServerArchipelException;

    ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList productIds) throws ServerArchipelException;

    /**
     * The last argument is a raw ArrayList passed in by the caller.
     */
    boolean existsLowerGradeRequest(long idStockRoom, boolean isUnique, long idProduct, long idSize, int idQuality, 
            boolean includeInTransit, long idColor, long idLocation, ArrayList _alGettedQualityID) 
            throws ServerArchipelException;

    /**
     * Returns a typed ArrayList<StockroomOOSActions>, while getEmptyStockroomOOSActions below
     * returns a raw list.
     */
    ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockroomId) throws ServerArchipelException;

    ArrayList getEmptyStockroomOOSActions(long stockroomId) throws ServerArchipelException;

    ArrayList<OOSRestriction> getAllRestrictions(long stockroomId) throws ServerArchipelException;

    /**
     * Takes a raw List of OOS actions plus a flag, and returns nothing.
     */
    void updateStockroomOOSActions(List oosActions, boolean shouldUpdateOOSRestriction) throws ServerArchipelException;

    /**
     * Throws SQLException rather than ServerArchipelException, like the next two methods.
     */
    void resetPOBoxQuantityCorrections(long idStockRoom) throws SQLException;

    void recalculatePrWoLinks() throws SQLException;

    /**
     * Returns a double, not a long as the other value lookups here do.
     */
    double determineCurrentAveragePurchasePrice(long idSize) throws SQLException;

    long getStockroomOOSRestrictionForOOSAction(long stockroomId, long oosActionId) throws ServerArchipelException;

    long getStockroomLegalEntity(long stockRoomId) throws ServerArchipelException;

    DTOStockRoom getStockroomInfoForWOReplenishment(long idStockRoom) throws ServerArchipelException;

    ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long stockroomID)
            throws ServerArchipelException;

    boolean hasCheckInLocation(long idStockRoom, int idQualityCode) throws ServerArchipelException;

    /**
     * Takes a StockRoom and returns a raw list.
     */
    ArrayList loadStockRoomForScreen(StockRoom dtoStockroom) throws ServerArchipelException;

    int getSupplyChainPerGradeCategory(long paramGradeCategoryID) throws ServerArchipelException;

    /**
     * Returns one StockRoom for a customer id.
     */
    StockRoom getOrderingStockRoomForCustomer(long idCustomer) throws ServerArchipelException;

    /**
     * Returns a DTOBusinessUnit rather than the BusinessUnit entity used elsewhere in this
     * interface.
     */
    DTOBusinessUnit getManagedByBUForStockRoom(long idStockRoom) throws ServerArchipelException;

    List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productId, long stockroomId) 
            throws ServerArchipelException;

    /**
     * Maps a String code to a numeric id.
     */
    long getStockRoomByCode(String code) throws ServerArchipelException;

    List<Long> getAllStockRoomsManagedByBUPerPlant(long idStockRoom) throws ServerArchipelException;

    /**
     * Takes no arguments and returns a typed list of MSLStockRoomDTO.
     */
    List<MSLStockRoomDTO> getAllStockroomsForMSL()throws ServerArchipelException;

    /**
     * Overload of the single-location getActualStockPerStandardLocation; it names the product by a
     * String code plus size and color ids and returns the locations as StockRoomLocation objects.
     */
    List<StockRoomLocation> getActualStockPerStandardLocation(List<StockRoomLocation> locations, long stockroomId,
            String productCode, long productSizeId, long productColorId) throws ServerArchipelException;
}
