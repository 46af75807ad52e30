package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.dto.bpa.response.BPARouteControlDTO;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTORouteInfoForAssignToRoute;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.tla.TLARouteInfoDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface for persistence delegate for the RouteControl object. 
 *
 */
public interface IPDRouteControl extends IPersistenceDelegate<RouteControl> {
	/**
	 * Answers per route and business unit pair, so a route can be invoiceable for one business
	 * unit and not another. Both ids are plain longs, so "no value" has to be agreed with callers
	 * rather than passed as null.
	 */
	public boolean canInvoiceForBU(long businessUnitId, long routeId) throws ServerArchipelException;
	/**
	 * Retrieves RouteControl object with given Route id and Date values. 
	 * 
	 * @param routeId - given Route id
	 * @param date - given Date value
	 * @return RouteControl object
	 * @throws ServerArchipelException
	 */
	public RouteControl getRouteControlForRouteAndDate(long routeId, Date date) throws ServerArchipelException;
	
	/**
	 * Retrieves RouteControl object with given Route id and Date values. 
	 * 
	 * @param routeId - given Route id
	 * @param date - given Date value
	 * @param includeCancelled - boolean value
	 * @return RouteControl object
	 * @throws ServerArchipelException
	 */
	public RouteControl getRouteControlForRouteAndDate(long routeId, Date date, boolean includeCancelled) throws ServerArchipelException;
	
	/**
	 * Retrieves RouteControl object with given Route id and Date values. 
	 * 
	 * @param routeId - given Route id
	 * @param date - given Date value
	 * @param includeCancelled - boolean value
	 * @param lockRecord - boolean value
	 * @return RouteControl object
	 * @throws ServerArchipelException
	 */
	public RouteControl getRouteControlForRouteAndDate(long routeId, Date date, boolean includeCancelled, boolean lockRecord) throws ServerArchipelException;
	
	/**
	 * Locks a route control record so changes made into database table can't be saved by other users.
	 * 
	 * @param routeControlId the ID of the route control to be locked
	 * @throws ServerArchipelException
	 */
	public void lockRouteControl(long routeControlId) throws ServerArchipelException;
	
	/**
	 * 
	 * @param routeControlId
	 * @param excludedPackingNoteId
	 * @param includeBulkPickup
	 * @param includeBulkStopConcurrency
	 * @param onlyInvoiced
	 * @return true/false
	 * @throws ServerArchipelException
	 */
	public boolean hasRouteControlPackingNotes(long routeControlId, long excludedPackingNoteId, boolean includeBulkPickup, boolean includeBulkStopConcurrency, long onlyInvoiced)
			throws ServerArchipelException;
	
	/**
	 * Updates route control delivery and invoice status values after invoice cancel operation.
	 * 
	 * @param routecontrol to be updated
	 * @throws ServerArchipelException
	 */
	public void updateRouteControlAfterCancelInvoice(RouteControl routecontrol) throws ServerArchipelException;
	
	/**
	 * Updates route control packing and delivery status after packing note deliver operation.
	 * 
	 * @param packingnote that was delivered
	 * @throws ServerArchipelException
	 */
	public void updateStatusOfRouteControlAfterProcessingNote(PackingNote packingNote, boolean updateUI) throws ServerArchipelException;
	
	
	/**
	 * @param ROID
	 * @param PS (Based on TransferTypeEnum -> K2K/K2I)
	 * @throws ServerArchipelException
	 */
	public void updateRouteControlPackingStatus(long ROID, int packingStatus) throws ServerArchipelException;
	
	/**
	 * Retrieves outstanding routecontrols for route with given Route id, BusinessUnit id and plant id. 
	 * 
	 * @param RID - given Route id
	 * @param BU - given BusinessUnit id
	 * @param plantId - given plant id
	 * @return ArrayList - collection of route control objects
	 * @throws ServerArchipelException
	 */
	public ArrayList getOutstandingRecords(long RID, long BU, long plantId) throws ServerArchipelException;
	
	/**
	 * 
	 * @param RID
	 * @param BU
	 * @return ArrayList
	 * @throws ServerArchipelException
	 */
	public ArrayList getOutstandingNotInvoicedRecords(long RID, long BU) throws ServerArchipelException;
	
	/**
	 * Loads all the RouteControl records that are available for selection and 
	 * satisfy the given selection criteria.
	 * 
	 * @param sc the selection criteria
	 * @return a list containing RouteControl objects that satisfy the selection criteria
	 * @throws ServerArchipelException
	 */
	public List<RouteControl> getAvailableRouteControl(SelectionCriteria sc) throws ServerArchipelException;
	
	/**
	 * Checks if a route control record is not imported from pocket PC.
	 * @param rcId the route control to be checked
	 * @return <code>true</code> if the record isn't imported from pocket PC
	 * @throws ServerArchipelException
	 */
	public boolean isRouteControlNotImportedFromPocketPC(long rcId) throws ServerArchipelException;
	
	/**
	 * Loads a collection of RouteControl objects for PDA for the given
	 * route and date key.
	 * 
	 * @param RID the route id
	 * @param DK the date key
	 * @return a collection of RouteControl objects
	 * @throws ServerArchipelException
	 */
	public ArrayList getRouteControlforPDA(long RID, long DK) throws ServerArchipelException;
	
	/**
	 * @param RCID
	 * @param onlyPickStops
	 * @throws ServerArchipelException
	 */
	public void updateMarkTransfer(long RCID, int PS, boolean allowToExportRC, boolean onlyPickStops) throws ServerArchipelException;
	
	/**
	 * 
	 * @param RID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getNotCompletePackingRouteControls(long RID) throws ServerArchipelException;
	
	/**
	 * Takes the route id and a java.sql.Date delivery date. It returns a single RouteControl, so
	 * callers get one record per route and date, not a list.
	 */
	public RouteControl getRCForOptimizingStatus(long RID, Date DD) throws ServerArchipelException;

	/**
	 * Update export date that is used for last imported from pda given from pda application.
	 * @param RCID the route control to be updated
	 * @throws ServerArchipelException
	 */
	public void updateExportDate(long RCID) throws ServerArchipelException;

	/**
	 * @param routeControls
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionFromVStockRoomPerRoute(ArrayList routeControls) throws ServerArchipelException;

	/**
	 * The collection is a raw ArrayList, so the compiler does not check its element type. Callers
	 * must pass only elements the implementation expects, or the failure shows up at runtime.
	 */
	public void updateRouteControlSortingStatus(ArrayList routeControls, int transferStatus) throws ServerArchipelException;

	/**
	 * Unlike the two-argument lookups, this one also narrows by plant id, and takes the route by
	 * its number. Callers moving an invoice pass the plant of the invoice's business unit.
	 */
	public RouteControl getRouteForMoveInvoice(long plantId, Date date, long routeNumber) throws ServerArchipelException;
	
	/**
	 * @param RID
	 * @param customerId
	 * @param DK
	 * @return BUID
	 * @throws ServerArchipelException
	 */
	public long getBusinessUnitIDForRouteControl (long RID, long customerId, Date DK) throws ServerArchipelException;

	/**
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionForSettleWebCatalogRoutes(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * This is the short form of the five-argument overload below, which takes the customer, the
	 * route and the assign-route and credit flags.
	 */
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long RID, long decode) throws ServerArchipelException;

	/**
	 * This lookup goes by route id and date. The variant below goes by a RouteControl id instead,
	 * and the two can give different rows when a route has several controls.
	 */
	public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long RID, Date EVD) throws ServerArchipelException;
	
	/**
	 * Loads a linked VStockRoomPerRoute object for a RC..
	 * 
	 * @param rcId the route control whose VStockRoomPerRoute object to be loaded
	 * @return the linked VStockRoomPerRoute
	 */
	public VStockRoomPerRoute getRouteFromVStockRoomPerRouteControl(long rcId) throws ServerArchipelException;

	/**
	 * Retrieves all RouteControl objects which have imported packing status
	 * for destination plant which is different from the current plant.
	 * 
	 * @param sc
	 * @return List<RouteControl>
	 * @throws ServerArchipelException
	 */
	public List<RouteControl> getImportedRouteControls(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Gets min info of a route control 
	 * @param rcId
	 * @return
	 * @throws ServerArchipelException
	 */
	public RouteControl loadRouteControlMinInfo(long rcId) throws ServerArchipelException;

	/**
	 * Gets Route info of an imported out of plant route control
	 * @param rcId
	 * @return
	 * @throws ServerArchipelException
	 */
	public RouteControl getImportedRouteControlInfo(long rcId) throws ServerArchipelException;

	/**
	 * Gets RC for a given route for outscan sort batch - plant specific
	 * @param DK
	 * @param RID
	 * @param plantID
	 * @return
	 * @throws ServerArchipelException
	 */
	public RouteControl getRouteControlForOutscanSortBatch(Date DK, long RID, long plantID) throws ServerArchipelException;
	
	/**
	 * Returns the mileage for previous day based on driver code 
	 * and current date.
	 * 
	 * @param driver code
	 * @param date
	 * @return mileage for previous day
	 * @throws ServerArchipelException
	 */
	public double getMileagePrevDay(String driverCode, Date currentDate) throws ServerArchipelException;

	/**
	 * Update RC packing status (REMOVED/RTP) for RC from which destination stop was moved in or out. 
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(RouteControl rc, boolean markAsReadyToPack)
			throws ServerArchipelException;

	/**
	 * Retrieve last visisted date for routeId
	 * @param RID
	 * @return
	 * @throws ServerArchipelException
	 */
	public Date getLastVisitedOnDate(long RID) throws ServerArchipelException;

	/**
	 * This overload takes the customer, the route and the assign-route and credit flags, unlike
	 * the three-argument form. Keep both in step when the selection rules change.
	 */
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long customerId, long routeId, boolean assignRoute, boolean credit) throws ServerArchipelException;
	
	/**
	 * Update packing status for given collection of RouteControl IDs
	 * after RC is settled successfully.
	 * 
	 * @param collection of RCs to be updated
	 * @throws ServerArchipelException
	 */
	public void updatePackingStatusAfterPNProcessing(ArrayList<Long> rcIDs)
			throws ServerArchipelException;

	/**
	 * Same update as the single-argument form, but one packing note id is left out of the
	 * evaluation. This lets a status be worked out as if that note were already gone.
	 */
	public void updatePackingStatusAfterPNProcessing(ArrayList<Long> rcIDs, long excludedPackingNoteId) throws ServerArchipelException;

	/**
	 * fromTS and toTS are bag transfer status values bounding the selection. Whether the bounds
	 * are inclusive is set by the implementation.
	 */
	public ArrayList<RouteControl> getRouteControlForBagTransferStatusControl(SelectionCriteria sc, int fromTS, int toTS) throws ServerArchipelException;

	/**
	 * This selects by a range of route ids plus a single date. Both bounds are raw ids, so their
	 * order matters to the implementation.
	 */
	public ArrayList<RouteControl> getRouteControlsForRouteRangeAndDate(long fromRouteId, long toRouteId, Date date) throws ServerArchipelException;

	/**
	 * Works on a route id, not a RouteControl id. Passing an RCID here targets a different record.
	 */
	public void completeRouteForOutscanBulk(long RID) throws ServerArchipelException;

	/**
	 * Raw ArrayList, so the element type is unchecked. The flag is applied to every control in the
	 * list.
	 */
	public void updateAllRouteControlsForOutscanBulk(ArrayList routeControls, boolean used) throws ServerArchipelException;

	/**
	 * Update connected notes information that are connected to given route control.
	 * Transfer information about connected notes and products in connected notes
	 * into route control main note and product information.
	 * 
	 * @param rcId
	 * @throws ServerArchipelException
	 */
	public void updateNotConnectedNotes(long rcId) throws ServerArchipelException;

	/**
	 * Returns the concrete ArrayList type, so callers may modify the result.
	 */
	public ArrayList<RouteControl> getRoutesForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Raw ArrayList result, so callers must cast its elements. The element type is not fixed by
	 * this signature.
	 */
	public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Short form of the overload below, which adds getHiddenRC. Here that choice is made by the
	 * implementation.
	 */
	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls) throws ServerArchipelException;
	
	/**
	 * getHiddenRC decides whether customers from hidden route controls are included. The list
	 * parameter is read-only from the caller's side in intent, but this is not enforced by the
	 * type.
	 */
	public ArrayList<Customer> getAllCustomerForRC(List<RouteControl> routeControls, boolean getHiddenRC)
			throws ServerArchipelException;

	/**
	 * Sets or clears the workstation lock flag on one route control, identified by its RCID.
	 */
	public void updateRouteControlWorkstationLock(long RCID, boolean newVal) throws ServerArchipelException;

	/**
	 * Links manual invoices to the given route control for the given stop. Both objects are passed
	 * whole, not by id.
	 */
	public void assignManualInvoicesToRouteControl(RouteControl rc, RouteStop stop) throws ServerArchipelException;

	/**
	 * This is keyed by a String code rather than a numeric id. A code that matches no record is
	 * left to the implementation.
	 */
	public void updateRouteControlPocketPcStatus(String code, int pocketPcStatus) throws ServerArchipelException;
	
	/**
	 * Marks the RouteControl as having it's Email CNT Usage Report sent
	 * @param routeControlID
	 * @param status
	 * @throws ServerArchipelException
	 */
	public void updateRouteControlEmailCNTUsageRpt(long routeControlID, int status) throws ServerArchipelException;
	
	/**
	 * 
	 * @param RCID
	 * @param value
	 * @throws ServerArchipelException
	 */
	public void updateEmailCNTUsageRpt(long RCID, boolean value) throws ServerArchipelException;

	/**
	 * 
	 * @param rcList
	 * @throws ServerArchipelException
	 */
	public boolean calculateDnNotLinked(ArrayList<RouteControl> rcList) throws ServerArchipelException;
	/**
	 * Update packing status of the RouteControls of the given packing notes
	 * after some INCOMPLETE packing notes are reduced to keep,
	 * so RC has one less INCOMPLETE packing note
	 * 
	 * @param pnIDs collection of IDs of the packing notes (reduced notes and their bulk notes) whose RCs are updated
	 * @throws ServerArchipelException
	 */
	public void updatePackingStatusAfterPNReduce(ArrayList<Long> pnIDs)
			throws ServerArchipelException;

	/**
	 * @param dateKey
	 * @param customerID
	 * @return true/false
	 * @throws ServerArchipelException
	 */
	public boolean existsPickUpContainersForThisDateAndCustomer(Date dateKey, long customerID)
			throws ServerArchipelException;
	
	/**
	 * @param rc
	 * @return List<Customer>
	 * @throws ServerArchipelException
	 */
	public List<Customer> getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(
			RouteControl rc) throws ServerArchipelException;
	
	/**
	 * Retrieves all routecontrols for given plant and with given route and businessUnit
	 * to calculate all courses for a sample invoice.
	 * 
	 * @param RID - given Route id
	 * @param BU - given BusinessUnit id
	 * @param plantID - given plant id
	 * @return ArrayList - collection of route control objects
	 * @throws ServerArchipelException
	 */
	public ArrayList<RouteControl> getCollectionForSampleInvoices(long RID, long CID, long BU, long plantID, Date dateKey)
			throws ServerArchipelException;
	/**
	 * Returns an int status code for PDA export, not a boolean. Callers must compare it against
	 * the status values and not treat it as true or false.
	 */
	public int getRouteControlExportedToPDAStatus(long RCID) throws ServerArchipelException;
	
	/**
	 * Loads a DateKey of the source route control from it's id of 
	 * the moved stop on this route.
	 * 
	 * @param stopId id of the moved stop whose source DateKey to be loaded
	 * @return the DateKey of the source route control of this moved stop
	 * @throws ServerArchipelException
	 */
	public Date getRouteControlDateFromMovedStop(long stopId) throws ServerArchipelException;

	/**
	 * Determine if RouteControl settlement is started.
	 * 
	 * @param rcId
	 * @return true - if settlement is started.
	 * @throws ServerArchipelException
	 */
	public boolean isRouteControlSettled(long rcId)
			throws ServerArchipelException;

	/**
	 * Get list of route controls for pallets availability
	 * which are exported into PDA or available for exporting into PDA
	 * based on start packing date calculated from current date and
	 * exportedDaysInAdvance.
	 *  
	 * @param routeId
	 * @param exportedDaysInAdvance
	 * @return List<PARouteControlDTO> that are eligible for pallet availability.
	 * @throws ServerArchipelException
	 */
	public List<PARouteControlDTO> getRouteControlListForPA(long routeId, long exportedDaysInAdvance)
			throws ServerArchipelException;

	/**
	 * Converts a route control id (ROID) into its route id.
	 */
	public long getRouteIDForRouteControl(long ROID)
			throws ServerArchipelException;

	/**
	 * Returns route and delivery-date details for one route control, bundled in a DTO.
	 */
	public DTORouteDeliveryDateInfo getRouteInfoForRouteControl(long ROID)
			throws ServerArchipelException;
	
	/**
	 * Update Return Status for given RC.
	 * @param ROID
	 * @param returnStatus (Based on ReturnStatusEnum)
	 * @throws ServerArchipelException
	 */
	public void updateRouteControlReturnStatus(long ROID, int returnStatus)
			throws ServerArchipelException;

	/**
	 * DD is a delivery date, combined with a route id and a business unit id. The result is a
	 * List, so there may be several matching controls.
	 */
	public List<RouteControl> getRouteControlWithPAStatusImported(Date DD, long RID, long BUID) throws ServerArchipelException;
	
	/**
	 * Selects by route and business unit only, with no date, so the result can span several days.
	 */
	public List<BPARouteControlDTO> getRouteControlsForBPA(long RID, long BUID) throws ServerArchipelException;

	/**
	 * Calculate Fill Route Status control
	 *
	 * @param PP
	 * @return
	 * @throws SQLException
	 */
	public int processFillRouteStatusControl(PlantProcess PP) throws SQLException;

	/**
	 * @param RCID
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean isRouteControlSettledOrInProgress(long RCID) throws ServerArchipelException;
	
	/**
	 * The input is a bulk packing id (BPID), not a route control id. The result is a route id.
	 */
	public long getRouteIDForRouteControlBulkPackingID (long BPID) throws ServerArchipelException;

	/**
	 * @param routeControlId
	 * @return
	 * @throws ServerArchipelException
	 */
	public TLARouteInfoDTO getRouteBasicInfoForTLA(long routeControlId) throws ServerArchipelException;

	/**
	 * @param routeId
	 * @param businessUnitId
	 * @param dateKey
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<DTORouteInfoForAssignToRoute> getRoutesForAssignToRoute(long routeId, long businessUnitId, Date dateKey) throws
			ServerArchipelException;

	/**
	 * Find OID for RC in which destination stop was moved
	 * @param routeControlId
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getRouteControlForPreviousWeek(long routeControlId, boolean includeCancelled, boolean includeSettled) throws ServerArchipelException;

	/**
	 * Find date for which route control is when driving is executed.
	 * @param RCID
	 * @return date when driving is executed
	 * @throws ServerArchipelException
	 */
	public Date getDrivingDate(long RCID) throws ServerArchipelException;

	/**
	 * Works from a route id. The id of whatever it creates is not returned.
	 */
	public void createRouteControlInternalBU(long RID) throws ServerArchipelException;

	/**
	 * Looks up by route code and date key. It is the only lookup here keyed by the next control
	 * after a date.
	 */
	public RouteControl getNextRouteControlByCode(String routeCode, Date dateKey) throws ServerArchipelException;

	/**
	 * Overload of updateRouteControlPackingStatus(long, int). This form works out the status from
	 * the object and returns it as a DTO instead of taking it as an argument.
	 */
	public DTORouteControlPackingStatus updateRouteControlPackingStatus(RouteControl routeControl) throws ServerArchipelException;
	
	/**
	 * The last flag changes which controls qualify, based on the auto-settlement setting.
	 */
	public List<RouteControl> getAllRouteControlsForCreditInvoiceAutomatic(long routeId, long businessUnitId, Date dateKey, boolean autoCreditInvoiceRouteControlSettlement) throws ServerArchipelException;

	/**
	 * The return type is a boxed Long, so the implementation may return null. Unboxing into a long
	 * without a check would throw NullPointerException.
	 */
	public Long getNextAvailableDateToBeCreditedWithHouseRouteUnchecked(long routeID, long businessUnitId) throws ServerArchipelException;

	/**
	 * This is the house-route-checked twin of the method above. It also returns a boxed Long that
	 * callers must null-check before unboxing.
	 */
	public Long getNextAvailableDateToBeCreditedWithHouseRouteChecked(long routeID, long businessUnitId) throws ServerArchipelException;

	/**
	 * Marks settlement as in progress for one route control id (ROID).
	 */
	public void updateSettlementStatusInProgress(long ROID) throws ServerArchipelException;

	/**
	 * Get collection with all route controls for credit invoice automatic (unchecked)
	 * @param routeID
	 * @param businessUnitId
	 * @param dateKey
	 * @return ArrayList<RouteControl>
	 * @throws ServerArchipelException
	 */
	public ArrayList<RouteControl> getAllRouteControlsForCreditInvoiceAutomaticHouseRouteNotChecked(long routeID, long businessUnitId, Date dateKey) throws ServerArchipelException;

	/**
	 * Loads all RouteControls where auto-settlement was enabled for the current plant
	 * and which can be automatically settled.
	 * 
	 * @return the list of RouteControls which can be automatically settled
	 * @throws ServerArchipelException
	 */
	public ArrayList<RouteControl> getAllRCsForAutomaticSettlementForCurrentPlant() throws ServerArchipelException;

	/**
	 * Keyed by customer only, so it looks across all of that customer's routes.
	 */
	public boolean hasCustomerAnUnsettledGeneratedInvoiceOnARouteOnRA(long customerId) throws ServerArchipelException;

	/**
	 * Overload without the updateUI flag. The implementation picks the UI-update behaviour here.
	 */
	public void updateStatusOfRouteControlAfterProcessingNote(PackingNote pn) throws ServerArchipelException;

	/**
	 * @param routeControl
	 * @param businessUnitId
	 * @throws ServerArchipelException
	 */
	public void loadSalesNoteCustomerList(RouteControl routeControl, long businessUnitId) throws ServerArchipelException;

	/**
	 * Get Route Controls which have pallets with given Packing Status
	 * @param routeID
	 * @param businessUnitId
	 * @param packingStatus
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<BPARouteControlDTO> getRouteControlsForStepPacking(long routeID, long businessUnitId, int packingStatus) throws ServerArchipelException;

	/**
	 * Get Route Controls for Mark Ready for Transfer screen.
	 * @param rcID
	 * @return
	 * @throws ServerArchipelException
	 */
	public RouteControl getRouteControlInfoForMarkReadyForTransfer(long rcID) throws ServerArchipelException;

	/**
	 * @param rc
	 * @throws ServerArchipelException
	 */
	public void calculateDnNotLinkedForOneRoute(RouteControl rc) throws ServerArchipelException;
	
	/**
	 * Loads all settled routecontrols with not triggered auto-generations.
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<RouteControl> getSettledRouteControlsForAutoGeneration() throws ServerArchipelException;

	/**
	 * Get list of invoice ids from param list of invoice ids that are assigned to a route
	 * and that were downloaded on RA
	 * @param invoiceIds
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Long> getInvoicesThatAreAssignedToRouteAndDownloadedOnRA(List<Long> invoiceIds) throws ServerArchipelException;

	/**
	 * @param routeControl
	 * @throws ServerArchipelException
	 */
	public void updateBulkPutUpGeneratedTs(RouteControl routeControl) throws ServerArchipelException;

	/**
	 * @param routeControl
	 * @return
	 * @throws ServerArchipelException
	 */
	public Timestamp getBulkPutUpTimestampOneWeekEarlier(RouteControl routeControl) throws ServerArchipelException;

}
