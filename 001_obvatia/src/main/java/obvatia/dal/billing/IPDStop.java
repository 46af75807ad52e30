package obvatia.dal.billing;

import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.StopVO;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTORoute;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence contract for Stop records, typed to Stop through IPersistenceDelegate. Many lookups
 * come as overloads that differ only by extra filter arguments, so callers must pick the overload
 * whose parameter list matches the filters they intend. Most methods report failures as
 * ServerArchipelException; setStopsInactive throws SQLException and
 * updateVisitAndTranvelMinutesForRC throws Exception, so callers need separate handling for those.
 * Dates arrive either as java.sql.Date or as long values, and the two forms are not
 * interchangeable in these signatures.
 */
public interface IPDStop extends IPersistenceDelegate<Stop>
{

	/**
	 * Load Stop Information for an HHT. <br>
	 * DTO /Raw Data Object
	 * 
	 * @param routeControl
	 *            RouteControlId
	 */
	public ArrayList<Stop> loadStopInfoForHHT(long routeControl) throws ServerArchipelException;

	/**
	 * Here we look for the RouteStop and create a Stop for the existing customer, and set the route stop with stopNumber to that. <br>
	 * Be aware, the customer will be getting separate order cards even if CostCenters on Stop sequence are the same.
	 */
	public void createStopsForRouteControl(RouteControl rc) throws ServerArchipelException;

	/**
	 * Returns if there is any stop active for the customer specified. <br>
	 * Status 1 and 2
	 * 
	 * @param customerId
	 */
	public boolean existsActiveStop(long customerId) throws ServerArchipelException;

	/**
	 * Get The Move Out Stop of a Stop <br>
	 * 
	 * @param stopId
	 */
	public Stop getMoveOutStop(long stopId) throws ServerArchipelException;

	/**
	 * Maintains the logic to get the collection of stops for Auto Ordering <br>
	 * including or excluding the inactive as the parameter specifies.
	 * 
	 * @param customerId
	 * @param includeInactive
	 */
	public ArrayList<Stop> getCollectionToAutoOrder(long customerId, boolean includeInactive) throws ServerArchipelException;

	/**
	 * Returns the list of Stops that match with the route and sequence specified, sorts them by RouteStopId
	 * 
	 * @param routeId
	 *            route id
	 */
	public ArrayList<Stop> getStopsPerRouteStop(long routeId, long customerId, long plantId) throws ServerArchipelException;

	/**
	 * The stops of a route stop on a route control for a customer link and delivery point.
	 * Keep the parameter order routeStopId, routeControlId, customerLinkId, deliveryPointId: all
	 * four are long, so swapped arguments still compile.
	 */
	public ArrayList<Stop> getStopsPerRouteStop(long routeStopId, long routeControlId, long customerLinkId, long deliveryPointId) throws ServerArchipelException;

	/**
	 * Returns all the current for a customer that are scheduled (Move In).
	 * 
	 * @param customer
	 * @param currentDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getAllMoveInStops(long customer, Date currentDate) throws ServerArchipelException;

	/**
	 * Returns the most recent stop for a Customer (no matter if it is active or not), based on DrivingDate
	 * 
	 * @param customer
	 * @param todaysDate
	 */
	public Stop getStopForCustomerForDate(long customer, Date todaysDate) throws ServerArchipelException;

	/**
	 * Returns the most recent stop for a Customer. <br>
	 * If activeOnly is true, it takes stops with status 1|2. (Non cancelled)
	 * 
	 * @param customer
	 * @param todaysDate
	 */
	public Stop getStopForCustomerForDate(long customer, Date todaysDate, boolean activeOnly) throws ServerArchipelException;

	/**
	 * Returns the stops and each RouteStop info for that customer and plant - for the date received. <br>
	 * 
	 * @param drivingdate
	 *            : in this case is dueDatePO, which is equal to delivery/drivingDate in ostorm
	 * @param customerId
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<RouteStop> getStopListOfCustomerAndDeliveryPoint(long customer, long sq, long plantId, Date drivingDate, long warehousePlantId) throws ServerArchipelException;

	/**
	 * Return a list of Stops for a Customer on a Plant. <br>
	 * This is used for to know the number of stops for a CostCenter/deliveryPoint.
	 * 
	 * @param customer
	 *            Customer
	 * @param plant
	 *            Plant
	 * @return list of Stops
	 */
	public ArrayList<Stop> getStopsForCustomerAndPlant(long customer, long plant) throws ServerArchipelException;

	/**
	 * Retrieves the firstStop for Costcenter, assuming the ordering
	 * 
	 * @param costCenterID
	 * @param customerId
	 * @return The First Stop
	 */
	public Stop getFirstStopForCostCenter(long costCenterID, long customerId, long drivingDatePassed) throws ServerArchipelException;

	/**
	 * Builds an ArrayList of Stops specified for a customer to create a ASCII dynamic order form. <br>
	 * Each Stop will have a RouteStop.<br>
	 * Each Stop got associated with a record with Inlay and Outlay arrays<br>
	 * Each Outlay and Inlay array is related with a OrderContainer<br>
	 * If an OrderContainer does not exists for a stop, it will be created.<br>
	 * 
	 * @param customer
	 *            the customer object
	 * @param plant
	 * @param orderType
	 * @return
	 */
	public ArrayList<Stop> getStopsForASCIIOrderForm(long customerId, long plantId, int orderType) throws ServerArchipelException;

	/**
	 * Same as the three-argument overload, with a deliveryPointList added. The list is a raw
	 * ArrayList, so the compiler does not check its element type; callers and implementations must
	 * agree on what the elements are.
	 */
	public ArrayList<Stop> getStopsForASCIIOrderForm(long customerId, long plantId, int orderType, ArrayList deliveryPointList) throws ServerArchipelException;

	/**
	 * Return a List of Stops for a Customer within a range of Dates, status <br>
	 * 
	 * @param customerId
	 *            customerId
	 * @param status
	 *            -1 for all
	 * @param fromDate
	 * @param toDate
	 * @return a list of Stops
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStopsForCustomer(long customer, int deliveryStatus, Date fromDate, Date toDate) throws ServerArchipelException;

	/**
	 * Get all the stops for an RC/Customer which match the status coming to the params
	 * 
	 * @param customerId
	 * @param routeControlId
	 * @param active
	 * @return List of stops
	 * @throws ServerArchipelException
	 */
	public List<Stop> getStopsForCustomerInRouteControl(long customerId, long routeControlId, boolean active) throws ServerArchipelException;

	/**
	 * Return a Stop with the first deliveryPoint (by Sequence) for a Customer. That seems to be the main CostCenter<br>
	 * Used to Look for a Stop without a specific CostCenter.
	 * 
	 * @param customerId
	 * @param routeControlId
	 * @param deliveryPointId
	 *            the costCenter, related to OldSequence
	 * @return a Stop
	 */
	public Stop getFirstStopForDeliveryPoint(long customerId, long routeControlId, long deliveryPointId) throws ServerArchipelException;

	/**
	 * Sets the status=3 (Cancelled) to all stops between the FromDate and ToDate specified. <br>
	 * When the maintenance reason is suspension the changes are based on customer and suspension date <br>
	 * When the maintenance reason is moveout the changes are based on customer, suspension date and changes are just applied from the move out date <br>
	 * This procedure is already in OSTORM. <br>
	 * This must be called externally at the creation, update, delete of a suspension.
	 * 
	 * @param progressListener
	 *            Callback function to be called on every iteration
	 * @param customer
	 *            customerOBJECT
	 * @param fromDate
	 *            the from date. You may left this parameter null to ignore it
	 */
	public void setStopsInactive(ProxyCallbackProgressListener progressListener, Customer customer, Date fromDate) throws SQLException;

	/**
	 * Load Stop Information for an HHT. <br>
	 * DTO /Raw Data Object
	 * 
	 * @param activeOnly
	 *            just stops with Status = DeliveryStatus.ACTIVE
	 * @param routeControl
	 *            object
	 */
	public ArrayList<Stop> loadStopInfoForHHT(RouteControl rc, boolean activeOnly) throws ServerArchipelException;

	/**
	 * Load Stop Information for an HHT. <br>
	 * 
	 * @param activeOnly
	 *            just stops with Status = DeliveryStatus.ACTIVE
	 * @param moveInInclusive
	 *            just stops with Status = DeliveryStatus.ACTIVE
	 * @param routeControl
	 *            object
	 */
	public ArrayList<Stop> loadStopInfoForHHT(RouteControl rc, boolean activeOnly, boolean moveInInclusive) throws ServerArchipelException;

	/**
	 * Returns to the External system the info of all the Stops for a given DrivingDate
	 * 
	 * @param drivingDate
	 * @param fromSequence
	 * @param toSequence
	 * @param active
	 *            whether return all or just active stops
	 * @return the list of Stops
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getAllStopsForExternalRouteOptimization(Date drivingDate, int fromSequence, int toSequence, boolean active, long warehouse) throws ServerArchipelException;

	/**
	 * Load the Stop for external Optimizer Status Import. <br>
	 * The Update and other actions are done on the calling object
	 * 
	 * @param customerId
	 *            Stop.Customer.Id in ostorm
	 * @param routeStopId
	 *            RouteControl.DrivingDate + SequenceToDeliver in ostorm
	 * @return the stop
	 */
	public Stop getStopForOptimizingStatusImport(long customerId, int sequence) throws ServerArchipelException;

	/**
	 * Set the inspcan flag to the Stop for the customer on the date specified. The DeliveryPoint, in case of are towards moved deliveries <br>
	 * The Inscan is performed at the first level. <br>
	 * There is one Stop record per CostCenter
	 * 
	 * @param customerId
	 * @param processDate
	 * @param deliveryPoint
	 */
	public void updateStopForInscan(long customerId, long processDate, long warehousePassed) throws ServerArchipelException;

	/**
	 * Update all the stops at the distribution point's delivery point, where the SoilUseTag != SoilUse.NO This is done in during CompleteSoilCount status (Scan received or Scan Lost)<br>
	 * If just one Garment has SoilUse=YES, COUNT_REQUIRED is set as Stop.SoilCountStatus
	 * 
	 * @param distributionPointId
	 *            the distribution point to be checked
	 */
	public void updateStopsForCompleteSoilCount(long distributionPointId) throws ServerArchipelException;

	/**
	 * Return the list of Stops to look for if a visit is required, creates a visit either for each stop or just one
	 * 
	 * @param criteria
	 * @param standardDelivery
	 * @param customer
	 * @param customerRouteId
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStopsForVisits(SelectionCriteria criteria, StandardDelivery standardDelivery, Customer customer, long customerRouteId) throws ServerArchipelException;

	/**
	 * Get all the stops for an specific customer, having an specified status (StopStatus), with the following criteria: <br>
	 * - dueDate.Date (routeControl.drivingDate because the stop may not exists) = given DrivingDate <br>
	 * - routeControl.customerRouteId = CustomerRouteId passed <br>
	 * - customerId = customer passed
	 * 
	 * @param customerId
	 * @param routeControlKey
	 * @param activeOnly
	 * @param customerRouteId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStatusFromStopsForDateField(long customerId, long drivingDate, int stopStatus, long customerRouteId) throws ServerArchipelException;

	/**
	 * Same as the four-argument overload, with an activeOnly flag placed before customerRouteId.
	 * drivingDate, stopStatus and customerRouteId keep their types and relative order, so adding
	 * or removing the flag changes which overload a call binds to.
	 */
	public ArrayList<Stop> getStatusFromStopsForDateField(long customerId, long drivingDate, int stopStatus, boolean activeOnly, long customerRouteId) throws ServerArchipelException;

	/**
	 * Returns the collection of Stops for the SelectionCriteria passed returning Stop and RouteControl information.
	 * 
	 * @param criteria
	 * @return the collection
	 */
	public ArrayList<?> getCollection(SelectionCriteria criteria, boolean returnIds, long deliveredForRouteControlId, boolean activeStops) throws ServerArchipelException;

	/**
	 * Get all the stops for an specific date, which have the following status: ACTIVE, MANUAL, MOVED_IN and MOVED_OUT + Route Control belongs to the plant, with all its due date PO associated This is used in pickup from a Delivery
	 * point
	 * 
	 * @param deliveryDate
	 * @param customerId
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStopsForPendingDeliveries(Date deliveryDate, long customerId, long plantId) throws ServerArchipelException;

	/**
	 * Removes the link between Stop and Garment / Bag , BagTag
	 * 
	 * @param stopId
	 */
	public void unlinkFromStop(long stopId, String linkField) throws ServerArchipelException;

	/**
	 * Multi unlinkFromStop<br>
	 * Removes the link between Stop and Garment / Bag , BagTag
	 * 
	 * @param stopCollection
	 */
	public void unlinkFromStop(ArrayList<Stop> stopCollection, String linkField) throws ServerArchipelException;

	/**
	 * Return the list of Stops to link the Orders to a Route Status. Returns The Stop and RouteControl information <br>
	 * 
	 * @param collection
	 *            the stops to look up
	 * @return a List of Stops, Stop with RouteControl Information
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStopsForLinkOrdersToRouteControl(ArrayList<Stop> collection) throws ServerArchipelException;

	/**
	 * Return the Move Out Stop for a Customer, without any condition. it needs to be ordered from the SQL, so ordering after the selected rows wont work. <br>
	 * If there is not a stop moved out, will return the move in stop.
	 * 
	 * @param customerId
	 * @return the stop with move out or move in status
	 */
	public Stop getMoveOutStopForLinkOrdersToRouteStatusControl(long customerId) throws ServerArchipelException;

	/**
	 * Return the Id of the Active Stop for a Customer, DrivingDate and Plant. <br>
	 * If no stop found return 0
	 * 
	 * @param customerId
	 * @param drivingDate
	 * @param plantId
	 * @return the stopId
	 */
	public long getActiveStop(long customerId, Date drivingDate, long plantId, long customerRouteId) throws ServerArchipelException;

	/**
	 * Return The Stop of a Customer on the route control at the delivery point; when there is none,
	 * one is made with the contact person, delivery fee and route stop given
	 * 
	 * @param routeControlId
	 * @param customerId
	 * @param deliveryPointId
	 * @param contactPersonId
	 * @param deliveryFee
	 * @param routeStopId
	 * @return the Stop
	 */
	public Stop getStopForCustomerForRoute(long routeControlId, long customerId, long deliveryPointId, long contactPersonId, int deliveryFee, long routeStopId) throws ServerArchipelException;

	/**
	 * Return The Stop for a Customer Hast got a NextStop for a DrivingDate<br>
	 * Stop1->NextStop => Stop2 <br>
	 * 
	 * @param customerId
	 * @param customerRouteId
	 * @param drivingDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public Stop getStopForCustomerForRoute(long customerId, long customerRouteId, Date drivingDate) throws ServerArchipelException;

	/**
	 * This method will create the PCD_DELIVERYSIGNATURES record for the Stop <br>
	 * 
	 * @param ds
	 */
	public void createStopSignature(DeliverySignature ds) throws ServerArchipelException;

	/**
	 * Update the visit time and the minutes calculated between two stops to the Visit object
	 * 
	 * @param routeControlId
	 *            RouteControl
	 * @throws Exception
	 */
	public void updateVisitAndTranvelMinutesForRC(long routeControlId) throws Exception;

	/**
	 * Return the list of Stops for a RouteControl to export, Filter out the ones without ClientDeliveryPackingNote This is used to export the packing note as PDS
	 * 
	 * @param routeControl
	 * @return the Stop,Routecontrol object with list of ClientDeliveryPacking Notes
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStopDeliveryNotesForExportPDS(RouteControl routeControl) throws ServerArchipelException;

	/*
	 * Updates the stop when a RouteStop is moved to another RouteControl, this sets the Stop.RouteStopId = routeStopId and Stop.RouteControlId to the one related to the RouteStop
	 */
	public void updateStopForMovedRouteStop(long routeStopId) throws ServerArchipelException;

	/**
	 * Creates a Stop for a Customer-DrivingDate-Plant <br>
	 * This Stop is only created if not already exists at Customer Specific Layer (StopNumber)
	 * 
	 * @param customerId
	 * @param drivingDate
	 * @param plantId
	 */
	public void createStopForCustomer(CallbackObject callbackObject, long customerId, Date drivingDate, long plantId) throws ServerArchipelException;

	/*
	 * Returns the collection of Stops to Generate the ConsignmentNotes
	 * @return the Collection of Stops in the list only loading Stop and CustomerInvoice data required to create the Consignment Note
	 */
	public ArrayList<Stop> getAllStopsForConsignmentNoteGeneration(long plantId, Date drivingDate) throws ServerArchipelException;

	/**
	 * Selects stops for consignment note generation by two int folder identifiers instead of a
	 * plant id. Both identifiers are int and sit next to each other, so swapping
	 * excludeFromCDNFolder and customerFolderId still compiles.
	 */
	public ArrayList<Stop> getAllStopsForConsignmentNoteGeneration(int excludeFromCDNFolder, int customerFolderId, Date drivingDate) throws ServerArchipelException;

	/**
	 * Returns a single DeliverySignature for the customer and plant. The isCust flag changes which
	 * signature is chosen, so callers must pass it explicitly.
	 */
	public DeliverySignature getMostRecentDelivSignature(long customerId, long plantId, boolean isCust) throws ServerArchipelException;

	/**
	 * Remove the Stops passed
	 * 
	 * @param stopCollection
	 */
	public void removeStops(ArrayList<Stop> stopCollection) throws ServerArchipelException;

	/**
	 * Update thhe stops passed using the new status
	 * 
	 * @throws ServerArchipelException
	 */
	public void updateStopsStatus(ArrayList<Stop> stopCollection, int newStatus) throws ServerArchipelException;

	/**
	 * Used During ContainerShippig to identifing the stop being processed
	 * 
	 * @param customerId
	 * @param plantId
	 * @param drivingDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public Stop getStopForContainerShippingScan(long customerId, long plantId, Date drivingDate) throws ServerArchipelException;

	/**
	 * Loaded for the stop the Stock and rest for container delivery, then remove the row of the REdisLayer <br>
	 * To Unblock the Screen in AP to allow requesting of containers. it updates the FlagForInfoValidityCheck on RouteControl Level.
	 * 
	 * @param bagTagId
	 * @throws ServerArchipelException
	 */
	public void processScanBagTag(long bagTagId) throws ServerArchipelException;

	/**
	 * Last Step <br>
	 * Disable the Current Row in Redis and also remove all the garmentPremaps which are one-to-one with the rows
	 * 
	 * @param plantId
	 *            used to get the BagTags.plantId
	 * @throws ServerArchipelException
	 */
	public void quitScanBagTag(Date drivingDate, long plantId) throws ServerArchipelException;

	/**
	 * Returns the most recent stop for a Customer. <br>
	 * If activeOnly is true, it takes stops with status 1|2. (Non cancelled)
	 * 
	 * @param customerId
	 *            the customer
	 * @param todaysDate
	 *            the date to find active stops
	 * @param activeOnly
	 *            true to find only active stops
	 * @param plantId
	 *            the plant id
	 * @param customerRouteId
	 * @return
	 * @throws ServerArchipelException
	 */
	public Stop getStopForCustomerForDate(long customerId, Date todaysDate, boolean activeOnly, long plantId, long customerRouteId) throws ServerArchipelException;

	/**
	 * Creates a Stop for a Customer-DrivingDate-Plant <br>
	 * This Stop is only created if not already exists at Customer Specific Layer (StopNumber)
	 * 
	 * @param customerId
	 * @param drivingDate
	 * @param plantId
	 * @param isMoved
	 *            if the stop is a moved in allows to create the stop anyway with no need to check
	 */
	public void createStopForCustomer(CallbackObject callbackObject, long customerId, Date drivingDate, long plantId, boolean isMoved, boolean isFirstInsert) throws ServerArchipelException;

	/**
	 * Returns the most recent available stop for a Customer. <br>
	 * 
	 * @param customerId
	 *            the customer
	 * @param date
	 *            the date after which to find active stops
	 * @param deliveryPointId
	 *            the delivery point id
	 * @return Stop with the 3 fields set:<b> customerId , dueDatePO, drivingDate</b> <br>
	 *         or <b>NULL</b> if no stop is availble
	 * @throws ServerArchipelException
	 */
	public Stop getNextAvailableStopForCustomerForDate(long customerId, Date date, long deliveryPointId) throws ServerArchipelException;

	/**
	 * get already existing Stop, that is the StatusOut and has NextStopId field set
	 */
	public long getOriginalMovedOutStop(long stopId) throws ServerArchipelException;

	/**
	 * get already existing Stop, where the NextStopId = parameter and no further invoices are available.
	 */
	public long getFinalMovedInStop(long stopId) throws ServerArchipelException;

	/**
	 * get CustomerRoute Description and RC drivingDate for stopId
	 * 
	 * @param stopId
	 * @return
	 * @throws ServerArchipelException
	 */
	public String getRouteDescAndRCDrivingDateForStop(long stopId) throws ServerArchipelException;

	/**
	 * Method is used to get Stops for a DrivingDate which involve the given Customer
	 * 
	 * @param drivingDate
	 * @param customerId
	 * @param whereCl
	 *            is added to existing where clause
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStopsForMoveStopLogging(Date drivingDate, long customerId, String whereCl, int action, boolean isMovedStopOut) throws ServerArchipelException;

	/**
	 * Method Gets the Stop Numbers based on delivery date, Customers Id and DeliveryPoint
	 * 
	 * @param deliveryDate
	 * @param customerId
	 * @param deliveryPointId
	 * @return
	 */
	public ArrayList<Stop> getStopNumberAndRouteForDelDateCustDelPoint(Date deliveryDate, long customerId, long deliveryPointId, boolean showRoute) throws ServerArchipelException;

	/**
	 * Return if the stop is moved out or not for the drivingDate passed and the status
	 * 
	 * @param stopId
	 * @param statusMovedOut
	 *            see constants in Stop
	 * @param routeControlDrivingDate
	 * @return the request
	 * @throws ServerArchipelException
	 */
	public boolean isStopMovedOutForDrivingDate(long stopId, int statusMovedOut, Date routeControlDrivingDate) throws ServerArchipelException;

	/**
	 * Return a List of Moved In Stop for the Route Control, obligatory setting the plantId, and have List of Invoice1,ListOfInvoice2 <br/>
	 * 
	 * @param routeControlID
	 * @param customerRouteId
	 * @param warehousePlantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getMovedInStopsPerRouteControl(long routeControlID, long customerRouteId, long warehousePlantId) throws ServerArchipelException;

	/**
	 * Return just normal active stops and moved in stops
	 * 
	 * @return
	 */
	public ArrayList<Stop> getNormalOrMovedInStopsPerRouteControl(long routeControlID, long customerRouteId, long warehousePlantId) throws ServerArchipelException;

	/**
	 * Return if exists a moved stop for the RouteControl
	 * 
	 * @param routeControl
	 * @return
	 */
	public boolean existsMovedStopsForRouteControl(long routeControl) throws ServerArchipelException;

	/**
	 * Return the list of Stops To Remove either manualy or automatically Based on the customer uupdates the stop setting the reasonCode <br/>
	 * 
	 * @param routeControl
	 *            the route control
	 * @param warehousePlantId
	 */
	public ArrayList<Stop> getInactiveStopsForInactiveCustomers(RouteControl routeControl, long warehousePlantId, boolean shouldCombine) throws ServerArchipelException;

	/**
	 * Return a Collection of Stops for a RouteControl and a Collection of customer, ordered by sequenceToDeliver Loads also the RouteControl to make the screen to Refresh...<br>
	 * Returns both Move In and Move out stops. <br>
	 * The collection of stops, Loads the Stop with RouteObject, and the Customer
	 * 
	 * @param criteria
	 *            required DrivingDate, Collection of customer, routeControl
	 * @return
	 */
	public ArrayList<Stop> getStopsPerRouteForCheckInScreen(SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * Returns the first stop for the given routeControl and customer
	 * 
	 * @param routeControlId
	 * @return
	 */
	public Stop getFirstStopForRouteControlAndCustomer(long routeControlId, long customerId) throws ServerArchipelException;

	/**
	 * Return a stop by id loading the customer
	 * 
	 * @param stopId
	 * @return
	 */
	public Stop getCustomerForStop(long stopId) throws ServerArchipelException;

	/**
	 * Replace the Stop.ClientDeliveryNote instances Person, one by the new One Passed.
	 * 
	 * @param newPersonId
	 *            the new Person to associate (Driver)
	 * @param oldPersonId
	 *            The old Person to replace
	 */
	public void updateStopsForReplacedPerson(long newPersonId, long oldPersonId) throws ServerArchipelException;

	/**
	 * DELETES the customer's stops (Owner and related clientdeliveryNotes) on the given routes from drivingDate on. <br>
	 * 
	 * @param drivingDate
	 * @param customerId
	 * @param routeIds
	 *            ArrayList of ids of the routes whose stops are deleted<br>
	 * @throws ServerArchipelException
	 */
	public void deleteStopsForCustomer(Date drivingDate, long customerId, ArrayList routeIds) throws ServerArchipelException;

	/**
	 * Return the most recent Stop for the criteria passed
	 * 
	 * @param customerId
	 * @param drivingDate
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public Stop getStopForCustomerForRoute(long customerId, long customerRouteId, Date drivingDate, long plantId) throws ServerArchipelException;

	/**
	 * Returns the collection of Stops for the SelectionCriteria passed returning Stop and RouteControl information. This allows to load or not the Customer
	 * 
	 * @param criteria
	 * @return the collection
	 */
	public ArrayList<Stop> getCollection(SelectionCriteria criteria, boolean returnIds, long deliveryDate, boolean activeStops, boolean loadCustomer) throws ServerArchipelException;

	/**
	 * Resolves the Stop for a given RouteControl and ClientDeliveryNote pair; both objects are
	 * passed whole rather than as ids.
	 */
	public Stop getStopForCDN(RouteControl routeControl, ClientDeliveryNote cdn) throws ServerArchipelException;

	/**
	 * This method will look for any stops that have the Emai Status = 'Async PDF Needed' for the route control passed and updates all those stops to Email Status = 'Need to Create PDF' <br>
	 * This method is used in the active Mq code
	 * 
	 * @param routeControlId
	 * @throws ServerArchipelException
	 */
	public void updateEmailStatusForStops(long routeControlId) throws ServerArchipelException;

	/**
	 * Returns whether the route control has stops whose PDF still needs to be created
	 * 
	 * @param rcId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean hasRCStopsWithEmailStatusNeedsToCreatePDF(long rcId) throws ServerArchipelException;

	/**
	 * Set Stop.ReasonCode to not process status all the stops from the route control, where the reason code is empty. if had containers delivered or removed, set reason code to Sys Delivery Counted if did not have any container movement, set it to
	 * Sys No Delivery in both cases if the Stop has alreaduy a Reason Code Set, ignore it.
	 * 
	 * @param routeControlId
	 *            the route control to be checked
	 */
	public void updateAllStopsWithReasonCode(long routeControlId) throws ServerArchipelException;

	/**
	 * From all the route controls where system reason code =1, it gets all the routes and for each route controls, get the containerusage report details
	 * 
	 * @param customerId
	 * @return ArrayList<POEmailEntity>
	 * @throws ServerArchipelException
	 */
	public ArrayList<SendReportsByEmail.POEmailEntity> getStopsForContainerUsageReport(long customerId) throws ServerArchipelException;

	/**
	 * Records the generated container usage report file name against the stop with the given id.
	 * It takes only the id and the name, so the caller must already have the file name for that
	 * stop.
	 */
	public void updateStopForPDFCntUsageReportGeneration(long stopId, String fileName) throws ServerArchipelException;

	/**
	 * Returns whether a Delivery manual stop exists already for this routeStop, if exists, does not create another one for 24 hrs
	 * 
	 * @param routeStopId
	 * @param customerId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsManualStopForRouteStop(long routeStopId, long customerId) throws ServerArchipelException;

	/**
	 * Returns whether the route control has stops with movedOut = 0 and movedIn = 1
	 * 
	 * @param routeControlId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean routeControlHasOnlyPickUpStops(long routeControlId) throws ServerArchipelException;

	/**
	 * Retrieve Stops for Maps Calculation without having to load a RouteControl<br>
	 * SELECT S.Id AS StopId, S.SequenceToDeliver AS positionObj, DPA.AddressTo AS ddressTo FROM PCD_STOPS AS S INNER JOIN PCD_ROUTESTOPS RS ON RS.Id = S.RouteStopId INNER JOIN PCD_COSTCENTERS AS CC ON CC.Id = RS.CostCenterToId INNER JOIN
	 * PCD_CUSTOMERS AS CU ON CU.Id = RS.CustomerToId INNER JOIN PCD_DELIVERYADDRESSES AS DPA ON DPA.DeliveryPointId = RS.DeliveryPointId AND DPA.DeliveryAddressType = 2 AND RS.CostCenterToId = DPA.CostCenterId AND RS.CustomerToId
	 * = DPA.CustomerId WHERE S.RouteControlId = 9999 AND S.SequenceToDeliver BETWEEN 1 AND 10 ORDER BY S.SequenceToDeliver
	 * 
	 * @param stops
	 *            with required values set
	 * @return the updated stops
	 * @throws ServerArchipelException
	 */
	public ArrayList<Stop> getStopsForMaps(ArrayList<StopVO> stops) throws ServerArchipelException;

	/**
	 * Return an Address instance usable all over the class to retrieve coordinates
	 * 
	 * @param stopId
	 * @return
	 * @throws ServerArchipelException
	 */
	public Address getStopAddressCoordinates(long stopId) throws ServerArchipelException;

	/**
	 * Return if exists a non cancelled Stop for the Customer, plant and dates
	 * 
	 * @param customerId
	 * @param warehouse
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public boolean existsStopForCustomer(long customerId, long warehouse, Date fromDate, Date toDate) throws ServerArchipelException;

	/**
	 * Return the list of InvoiceHeaders for a PO, to make the DueDate PO also change when doing Change PO Loads also the CustomerInvoice Data
	 * 
	 * @param dueDate
	 * @param warehousePlantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<InvoiceHeader> getInvoiceHeadersForChangePO(long dueDate, long warehousePlantId) throws ServerArchipelException;

	/**
	 * Return the route stop code
	 * 
	 * @param customerId
	 * @return
	 * @throws ServerArchipelException
	 */
	public String getRouteStopCode(long customerId) throws ServerArchipelException;

	/**
	 * Return the list of Customers, by the sequence order ( for a customer route) We have S.SequenceToDeliver= SQ1.SequenceToDeliver order by S.SequenceToDeliver ("J"), desc(K)
	 * 
	 * @param customerRouteId
	 * @param sequenceType
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<Long> getCustomerBySortSequence(long customerRouteId, String sequenceType) throws ServerArchipelException;

	/* @param stopId
	 * @return true if packingnote exists 
	 * @throws ServerArchipelException
	 */
	public boolean existsPackingnoteForStopID(long stopId) throws ServerArchipelException;

	/**
	 * Returns the Route Ids which have Priority < RouteControl.Route and (YYYY(RouteControl.DrivingDate)-YYYY(Invoice.DueDate))*12 + MONTH(RouteControl.DrivingDate)-Month(Invoice.DueDate) Mod 12 =1 and Stop.CustomerId = given customerId and
	 * CustomerInvoice.WithDrawaDate != NULL
	 * 
	 * @param customerId
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<DTORoute> getNewRoutesForMovingInvoiceInRouteCheckIn(long customerId, Date fromDate, Date toDate) throws ServerArchipelException;

	/**
	 * This method will check for a Invoice and will return a date <b>minus</b> the no of months given to get the maxdate for moving the invoices to a different driving date. If found any return that if not throw
	 * {@link ServerArchipelException}
	 * 
	 * @param stop
	 *            contains the replace garment's amount
	 * @param moveToRouteControl
	 *            invoice will be moved fromDate to this routecontrol.drivingdate
	 * @param numberOfMonths
	 *            based on this no of months the max date is taken.
	 * @return
	 * @throws ServerArchipelException
	 */
	public LocalDate getMaxDateToMoveInvoice(Stop stop, String moveToRouteControl, long numberOfMonths) throws ServerArchipelException;

	/**
	 * Get RouteInfo, Moved in, moved out
	 * 
	 * @param routeControlId
	 * @return
	 * @throws ServerArchipelException
	 */
	public Stop getStopInfoForRouteControl(long routeControlId) throws ServerArchipelException;

	/**Method used to get the Delivery Point Of stop for logging the garment def change.
	 * 
	 * @param stopId
	 * @return Stop
	 */
	public Stop getStopForGarmentDeliveryLogging(long stopId) throws ServerArchipelException;

	/** This method is will return the stop number
	 * 
	 * @param stopID
	 * @throws ServerArchipelException
	 * @return
	 */
	public int  getStopNumberForStopID(long stopID) throws ServerArchipelException;

	/**
	 * Fetch the max(DrivingDate) from the stops per customer where the status of the deliverystatus of the stop is containerdelivery and the Driving Date of the container delivery should be >= Custom Deliverydate Fetch the Driving date of
	 * the Container delivery instead use max of drivingdate from the stops
	 * 
	 * @param customerId
	 * @return Date
	 * @throws ServerArchipelException
	 * 
	 */
	public Date getLastDrivingDateAfterContainerDeliveryPerCustomer(long customerId, Date selectedTimeLine) throws ServerArchipelException;

	
	/**
	 * Fetch all the fields from stop for gps transactions
	 * 
	 * @param stop
	 * @throws ServerArchipelException
	 * 
	 */
	public void loadStopForGPSTransactions(Stop stop) throws ServerArchipelException;

}
