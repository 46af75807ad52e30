package obvatia.dal.plant;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.BusinessUnitDTO;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persistence contract for business units, typed on BusinessUnit. Every method declares
 * ServerArchipelException, so callers must handle or propagate it for reads as well as writes.
 */
public interface IPDBusinessUnit extends IPersistenceDelegate<BusinessUnit> {

	/**
	 * Gets plant id for business unit id.
	 *
	 * @param businessUnitId the business unit id
	 * @return plant id
	 * @throws ServerArchipelException the server archipel exception
	 */
	long getPlantIdForBusinessUnitId(long businessUnitId) throws ServerArchipelException;
	/**
	 * Takes no user argument, so the user whose units are returned is not passed in by the caller.
	 * Returns the concrete ArrayList type, which callers may rely on for mutation.
	 */
	ArrayList<BusinessUnit> getCollectionPerSystemUser() throws ServerArchipelException;
	/**
	 * Overload without an id filter; the variant below takes a list of ids to narrow the same
	 * selection.
	 */
	List<BusinessUnit> getCollectionPerSystemUserForSelectionField() throws ServerArchipelException;

	/**
	 * Gets collection per system user for selection field .
	 *
	 * @param plantIds the plant ids
	 * @return the collection per system user for selection field
	 * @throws ServerArchipelException the server archipel exception
	 */
	List<BusinessUnit> getCollectionPerSystemUserForSelectionField(List<Long> plantIds) throws ServerArchipelException;
	/**
	 * Same per-user collection as above, narrowed to one plant id.
	 */
	ArrayList<BusinessUnit> getCollectionPerSystemUserAndPlant(long plantId) throws ServerArchipelException;
	/**
	 * Fills the passed BusinessUnit in place and returns nothing, so the caller must hold the
	 * instance to be loaded.
	 */
	void loadInfoAndPlant(BusinessUnit businessUnit) throws ServerArchipelException;
	/**
	 * Overload of getCollectionPerSystemUser that adds the withPC flag and an id list; keep it
	 * consistent with the one-flag overload further down.
	 */
	ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean withPC, List<Long> plantIds) throws ServerArchipelException;
	
	/**
	 * Gets the all bu per system user.
	 *
	 * @param minPlantCode the lowest plant code
	 * @param maxPlantCode the highest plant code
	 * @param minBUCode the lowest business unit code
	 * @param maxBUCode the highest business unit code
	 * @return the all bu per system user
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList getAllBUPerSystemUser(String minPlantCode, String maxPlantCode, String minBUCode, String maxBUCode) throws ServerArchipelException;
	/**
	 * Loads info into the values of the given map, keyed by business unit id. Results arrive
	 * through the map values, not a return value.
	 */
	void loadInfoMultiple(Map<Long, BusinessUnitPerUserGroup> hmBusinessUnitIds) throws ServerArchipelException;
	/**
	 * Removes the activities of one business unit by id; nothing is returned to confirm how many
	 * rows were affected.
	 */
	void removeBusinessUnitActivities(long businessUnitId) throws ServerArchipelException;
	/**
	 * Start and end values are longs and the business unit is passed by its code as a string, so
	 * range and format checks are left to the implementation.
	 */
	void createSequence(String sequenceName, String buCode, long startValue, long endValue) throws ServerArchipelException;
	
	/**
	 * Gets the first business unit of plant.
	 *
	 * @param plantId the plant id
	 * @return the first business unit of plant
	 * @throws ServerArchipelException the server archipel exception
	 */
	BusinessUnit getFirstBusinessUnitOfPlant(long plantId) throws ServerArchipelException;
	/**
	 * Keyed by the business unit code rather than the numeric business unit id used elsewhere in
	 * this interface.
	 */
	boolean hasSequences(String buCode) throws ServerArchipelException;
	/**
	 * Returns the batch number as a String, not a number, so callers must not assume it parses.
	 */
	String getNextBatchNrInscan(long businessUnitId) throws ServerArchipelException;
	
	/**
	 * Gets the min business unit for plant code.
	 *
	 * @param currentSystemUserPlantCode the current system user plant code
	 * @return the min business unit for plant code
	 * @throws ServerArchipelException the server archipel exception
	 */
	BusinessUnit getMinBusinessUnitForPlantCode(String currentSystemUserPlantCode) throws ServerArchipelException;
	
	/**
	 * Gets the business unit of stop.
	 *
	 * @param stopId the stop id
	 * @return the business unit of stop
	 * @throws ServerArchipelException the server archipel exception
	 */
	BusinessUnit getBusinessUnitOfStop(long stopId) throws ServerArchipelException;
	/**
	 * Mirrors getBusinessUnitOfStop but resolves from a route control id.
	 */
	BusinessUnit getBusinessUnitOfRouteControl(long routeControlId) throws ServerArchipelException;
	/**
	 * Raw ArrayList return type: callers need casts, and element type errors surface only at
	 * runtime.
	 */
	ArrayList getAllBUDefinedAsInvoiceForPlant(long plantId) throws ServerArchipelException;
	ArrayList getAllBusinessUnits() throws ServerArchipelException;
	/**
	 * Answers for the id passed as deliverToBUId, not for a source business unit.
	 */
	boolean isDeliverToBU(long deliverToBUId) throws ServerArchipelException;
	ArrayList getAllORDeliverToBU(long businessUnitId) throws ServerArchipelException;
	/**
	 * Needs both ids, so a single delivery link is removed, not all links of the unit.
	 */
	void removeORDeliverToBU(long businessUnitId, long deliverToBUId) throws ServerArchipelException;
	List<BusinessUnit> getAllBusinessUnitsOfPlant(long plantId) throws ServerArchipelException;
	/**
	 * Takes the new and previous password together with the next expiry date in one call. The
	 * boolean result reports success, so callers must check it instead of relying only on the
	 * exception.
	 */
	boolean changePasswordForSFTPAccount(long idBusinessUnit, String sftpAccountPassword, String sftpAccountPasswordPrevious, Timestamp sftpAccountNextPasswordExpiryDate) throws ServerArchipelException;
	BusinessUnit getBusinessUnitOfDistrPoint(long distrPointId) throws ServerArchipelException;
	
	/**
	 * Gets the bu with sf tp settings filled.
	 *
	 * @param loginBusinessUnitId the login business unit id
	 * @return the bu with sf tp settings filled
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList getBUWithSFTPSettingsFilled(long loginBusinessUnitId) throws ServerArchipelException;
	
	/**
	 * Gets the business unit code and desc.
	 *
	 * @param businessUnitId the business unit id
	 * @return the business unit code and desc
	 * @throws ServerArchipelException the server archipel exception
	 */
	BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitId) throws ServerArchipelException;
	/**
	 * Overload that runs on a connection supplied by the caller. The caller keeps ownership of
	 * that connection and its transaction.
	 */
	BusinessUnit getBusinessUnitCodeAndDesc(Connection con, long businessUnitId) throws ServerArchipelException;
	/**
	 * Loads a BusinessUnit by id for a specific use, separate from loadMinimalInfo.
	 */
	BusinessUnit loadBUforCreditCard(long businessUnitId) throws ServerArchipelException;
	/**
	 * Takes one business unit id and answers a yes or no check.
	 */
	boolean isInquiryAllowed(long businessUnitId)throws ServerArchipelException;
	
	/**
	 * Gets the all bu defined for activity.
	 *
	 * @param activityId the activity id
	 * @return the all bu defined for activity
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList getAllBUDefinedForActivity(long activityId) throws ServerArchipelException;
	/**
	 * No argument, so the result depends on the current system user, like the other PerSystemUser
	 * methods.
	 */
	ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException;
	
	/**
	 * Gets the first business unit of plant of route control.
	 *
	 * @param routecontrolId the routecontrol id
	 * @return the first business unit of plant of route control
	 * @throws ServerArchipelException the server archipel exception
	 */
	BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl(long routecontrolId) throws ServerArchipelException;
	
	/**
	 * Gets the minimal info business unit.
	 *
	 * @param businessUnitId the business unit id
	 * @return the minimal info business unit
	 * @throws ServerArchipelException the server archipel exception
	 */
	BusinessUnit loadMinimalInfo(long businessUnitId) throws ServerArchipelException;
	/**
	 * Uses a caller-supplied Connection. It takes a BusinessUnit and also returns one.
	 */
	BusinessUnit loadOnlyCode(Connection con, BusinessUnit businessUnit) throws ServerArchipelException;
	long getCountryIDFromBU(long businessUnitId) throws ServerArchipelException;
	BusinessUnit loadMinimalInfoWithDescription(long businessUnitId) throws ServerArchipelException;
	/**
	 * Caller-supplied connection, as with the other Connection overloads.
	 */
	ArrayList getAllAvailableBusinessUnitsForColor(Connection con, long colorId) throws ServerArchipelException;
	ArrayList getAllScrutinyMinNominal(long businessUnitId) throws ServerArchipelException;
	/**
	 * Returns true or false for the pairing of a business unit id and a user group id.
	 */
	boolean checkBUForUserGroup(long stockroomBusinessUnitId, long userGroupId) throws ServerArchipelException;
	/**
	 * Returns a boolean success flag, like changePasswordForSFTPAccount.
	 */
	boolean updateSFTPPasswordWithOldPassword(long loginBUID, String sftpAccountNextPassword) throws ServerArchipelException;
	
	/**
	 * Gets the b us from customer activities.
	 *
	 * @param customerId the customer id
	 * @return the b us from customer activities
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList getBUsFromCustomerActivities(long customerId) throws ServerArchipelException;
	
	/**
	 * Gets the b us for residential rent.
	 *
	 * @param customerId the customer id
	 * @param productId the product id
	 * @return the b us for residential rent
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList getBUsForResidentialRent(long customerId, long productId) throws ServerArchipelException;
	/**
	 * Membership check between the customer id and the business unit id.
	 */
	boolean isBusinessUnitForCustomer(long customerId, long businessUnitId) throws ServerArchipelException;
	/**
	 * onlyAccessible narrows the result. The internal business unit id is passed together with the
	 * customer id.
	 */
	ArrayList getProcessingBUsFromCustomerActivities(long customerId, long internalBUId, boolean onlyAccessible) throws ServerArchipelException;
	/**
	 * The flag here is named onlyAvailable, not onlyAccessible as in the processing variant.
	 */
	ArrayList getInternalBUsFromCustomerActivities(long customerId, long processingBUId, boolean onlyAvailable) throws ServerArchipelException;
	/**
	 * Also takes an internal business unit id. filterFromCollection switches extra filtering.
	 */
	ArrayList getInvoiceBUsFromCustomerActivities(long customerId, long processingBUId, long internalBUId, boolean filterFromCollection) throws ServerArchipelException;
	/**
	 * Single-flag overload of the per-user collection.
	 */
	ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean withPC) throws ServerArchipelException;
	String getDepositStockLocationForBU(long businessUnitId) throws ServerArchipelException;
	/**
	 * prewashType is an int code whose allowed values are not constrained by this signature.
	 */
	ArrayList<BusinessUnit> getCollectionForComboSubcontractor(int prewashType) throws ServerArchipelException;
	/**
	 * activityType is an int code, and the day count is returned as an int.
	 */
	int getPrewashDays(long businessUnitId, int activityType) throws ServerArchipelException;
	/**
	 * Takes a java.sql.Date, so only the date part is passed, without time of day.
	 */
	void updateBusinessUnitInvoicePeriodCloseDate(long businessUnitId, Date date) throws ServerArchipelException;
	ArrayList<BusinessUnit> getAllBUsForActivity(long activityId) throws ServerArchipelException;
	ArrayList<BusinessUnit> getAvailableBusinessUnitsForWorkflow() throws ServerArchipelException;
	
	/**
	 * Gets the all bus managing stock for plant.
	 *
	 * @param plantId the plant id
	 * @return the all bus managing stock for plant
	 * @throws ServerArchipelException the server archipel exception
	 */
	ArrayList<BusinessUnit> getAllBUsManagingStockForPlant(long plantId) throws ServerArchipelException;
	/**
	 * The flag selects sterile or non-sterile deposits. Returns a list of strings.
	 */
	List<String> getDepositInSterileOrNonSterile(long businessUnitId, boolean isSterile) throws ServerArchipelException;
	/**
	 * Returns a single deposit string chosen by size and two flags.
	 */
	String getDepositSterileOrNonSterile(long businessUnitId, long sizeId, boolean isVO, boolean isSterile) throws ServerArchipelException;
	ArrayList getAllBUORDeliverToBU(long businessUnitId) throws ServerArchipelException;
	ArrayList<BusinessUnit> getAllBUORProducingForBU(long businessUnitId) throws ServerArchipelException;
	ORDeliverBusinessUnit getORDeliverBU(long businessUnitId, long deliverBUId) throws ServerArchipelException;
	void loadBuCodeAndPlant(BusinessUnit bu) throws ServerArchipelException;
	/**
	 * Looked up by business unit code string, not by id.
	 */
	int getPackNoteNumberPrefixForBusinessUnit(String buForInvoiceCode) throws ServerArchipelException;
	
	/**
	 * Gets the bu code desc and color.
	 *
	 * @param businessUnitId the business unit id
	 * @return DTO object
	 * @throws ServerArchipelException the server archipel exception
	 */
	DTOBusinessUnit getBuCodeDescAndColor(long businessUnitId) throws ServerArchipelException;
	/**
	 * Returns DTOs rather than BusinessUnit entities.
	 */
	List<BusinessUnitDTO> getAllBusinessUnitsForLogin()throws ServerArchipelException;
	List<MSLBusinessUnitDTO> getAllBusinessUnitsForMSL()throws ServerArchipelException;
	
	/**
	 * Gets the business unit for stockroom.
	 *
	 * @param stockroomId the stockroom id
	 * @return the business unit for stockroom
	 * @throws ServerArchipelException the server archipel exception
	 */
	BusinessUnit getBusinessUnitForStockroom(long stockroomId)throws ServerArchipelException;
	String getCreditInvoiceSeriesForBusinessUnit(long businessUnitId) throws ServerArchipelException;

	/**
	 * Moves the OR stock of the business unit from one deposit location to another.
	 */
	void updateORDepositLocation(long businessUnitId, String oldLocation, String newLocation) throws ServerArchipelException;
}
