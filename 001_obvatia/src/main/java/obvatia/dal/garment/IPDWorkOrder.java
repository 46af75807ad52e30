/*
 * Declares, without implementing, the persistence contract for WorkOrder, narrowing
 * IPersistenceDelegate to that type and adding queries and updates on work orders, their lines,
 * pick lists, stops, routes and sales amounts. Callers see only these signatures, so all SQL,
 * transaction handling and ordering of side effects belong to the implementing class, and the
 * interface itself holds no state and fixes no order of calls. Many methods pass database IDs as
 * long and return raw ArrayLists whose element type the compiler does not check. Most report
 * failure through the checked ServerArchipelException; a few also declare SQLException or plain
 * Exception, and two declare none.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOFinancialInputFields;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.wof.WorkOrderValidationInfoDTO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.wof.response.WorkOrderResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Binding the generic parameter to WorkOrder means the inherited delegate methods work on
 * WorkOrder, while the methods below add work-order-specific operations; members written without
 * the public modifier are still public, since interface methods are implicitly public and
 * abstract.
 */
public interface IPDWorkOrder extends IPersistenceDelegate<WorkOrder> {

    /**
     * Creates the in datasource given persistent object and sets the persistent object ID.
     *
     * @param ps a Prepared Statement. If null creates the prepared statement
     * @param po a Persistent object to create in datasource.
     * @return the code of the created persistent object.
     * @throws Exception If a problem occurred
     */

    public long createOrStore(PreparedStatement ps, PersistentObject po, long wearerID,
                              boolean isGarmentDBUpdating) throws Exception;

    /**
     * Returns a raw ArrayList, so the compiler does not fix the element type and each caller must
     * cast what it reads; the overload below is the same call with one added ordering flag.
     */
    public ArrayList getCollection(SelectionCriteria selectionCriteria, Language language) throws ServerArchipelException;

    public ArrayList getCollection(SelectionCriteria selectionCriteria, Language language,
                                   boolean isSortedByStartDate) throws ServerArchipelException;

    /**
     * Shares its name with updateWorkOrderStatus(WorkOrder) further down, but this form takes an
     * ID and returns a long while that one takes the object and returns nothing; Java picks
     * between them by the argument's static type.
     */
    public long updateWorkOrderStatus(long workOrderID) throws ServerArchipelException;

    /**
     * One of three loadDetailsForIssue overloads, all returning void, so whatever they load can
     * only reach the caller through the passed WorkOrder or through changes outside the call.
     */
    public void loadDetailsForIssue(WorkOrder workOrder) throws ServerArchipelException;

    /**
     * Adds a stockroom ID to the one-argument form; the five-argument overload further down adds
     * an issuable flag, an item ID and an int origin as well.
     */
    public void loadDetailsForIssue(WorkOrder workOrder, long stockroomID) throws ServerArchipelException;

    public ArrayList getMountingOrdersForStatusControl(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    public ArrayList getCollectionForStatusControl(SelectionCriteria selectionCriteria, boolean checkMountingOrders) throws ServerArchipelException;

    /**
     * Takes the work order IDs together as one String rather than a collection, so the signature
     * does not fix their separator or format; the result is a list of raw lists, each of whose
     * element type the caller must know.
     */
    public ArrayList<ArrayList> getLinesBeforeCancelWorkOrder(String workOrderIDs) throws ServerArchipelException;

    public boolean shouldResetExportedFlagOnChangeOfStatus(long workOrderID, long newStatusID) throws ServerArchipelException;

    public void updateWorkOrderStatusToCancel(long workOrderID) throws ServerArchipelException;

    /**
     * The cancel overloads add the flag whether the lines' outstanding quantities are cancelled
     * too, and then a user ID. Callers without that data use the shorter forms.
     */
    public void updateWorkOrderStatusToCancel(long workOrderID, boolean cancelLines) throws ServerArchipelException;

    public void updateWorkOrderStatusToCancel(long workOrderID, boolean cancelLines, long userID) throws ServerArchipelException;

    /**
     * The completion date is a java.sql.Date, which by convention carries no time of day; the
     * isSingleSiteDatabase flag appears again on loadInfoForConfirmMountingOrder, so a caller in
     * one database mode passes the same value to both.
     */
    public void changeMountingOrderStatusToCompleted(long workOrderID, Date actualCompletionDate, boolean isSingleSiteDatabase) throws ServerArchipelException;

    public void changeMountingOrderStatusToNotApproved(long workOrderID, Date actualCompletionDate) throws ServerArchipelException;

    public WorkOrder loadInfoForConfirmMountingOrder(long workOrderID, boolean isSingleSiteDatabase) throws ServerArchipelException;

    public ArrayList getLinesForSalesNoteConfirmMountingOrder(long workOrderID) throws ServerArchipelException;

    public ArrayList getLinesForUpdatingOnSiteInventory(long workOrderID) throws ServerArchipelException;

    /**
     * Unlike most collection getters here, this one declares its element type, so callers get
     * WorkOrderLine objects without casts.
     */
    public List<WorkOrderLine> getAmountsCollection(long workOrderID) throws ServerArchipelException;

    /**
     * Returns the count as a long, so it can be compared with zero directly without checking for a
     * missing result.
     */
    public long countWorkOrdersOnWearer(long wearerEmploymentID) throws ServerArchipelException;

    public void updateWorkOrderStatusToCompleted(long workOrderID) throws ServerArchipelException;

    public Status getWorkOrderStatus(long workOrderID) throws ServerArchipelException;

    /**
     * The excludedWorkOrderID argument lets a caller leave one order out of the check while naming
     * the wearer employment, product and size it is asked about.
     */
    public boolean existsOutstandingWorkOrders(long wearerEmploymentID, long productID, long sizeID, long excludedWorkOrderID) throws ServerArchipelException;

    public void updateForPurchaseOrderApproval(long workOrderID) throws ServerArchipelException;

    /**
     * Overload that adds the approved flag to the one-argument approval update.
     */
    public void updateForPurchaseOrderApproval(long workOrderID, boolean approved) throws ServerArchipelException;

    public void updateStockReservationsPerGradeForCancel(long workOrderID) throws ServerArchipelException;

    /**
     * Keyed by a single srgID rather than a work order ID; the two-argument overload and
     * getFirstNeededDateForSlowMovers take the same key and return the same java.sql.Date type.
     */
    public Date getFirstNeededDate(long srgID) throws ServerArchipelException;

    /**
     * Overload that adds the supplier flag to the needed-date lookup per stock reservation per grade.
     */
    public Date getFirstNeededDate(long srgID, boolean forSupplier) throws ServerArchipelException;

    public ArrayList getCancelAmounts(long workOrderID) throws ServerArchipelException;

    public ArrayList getInfoCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    /**
     * Two-argument form of getOutstandingWorkOrders; the four-argument overload further down adds
     * a wearer employment ID and an int origin, while getOutstandingWO takes the same four values
     * but with origin as a long.
     */
    public ArrayList getOutstandingWorkOrders(long customerID, long businessUnitID) throws ServerArchipelException;

    public ArrayList getOutstandingWOPerWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;


    public void updateAvailability() throws ServerArchipelException;

    public boolean hasSubstitutes(long workOrderID) throws ServerArchipelException;

    /**
     * Mixes plain IDs, a fixed-stockroom flag and a DTOWoReplacement object in one call, and
     * returns a single WorkOrder rather than a list.
     */
    public WorkOrder getWorkOrderForReplacement(long wearerEmploymentID, long productID, long sizeID, long finishingMethodID,
                                                boolean fixedStockRoom,
                                                DTOWoReplacement replacement) throws ServerArchipelException;

    public boolean hasQtyFilled(long workOrderID) throws ServerArchipelException;

    public boolean hasQtyReturned(long workOrderID) throws ServerArchipelException;

    /**
     * The lines arrive as a raw List, so the compiler does not check that its elements are work
     * order lines before the invoice header is applied.
     */
    public void setLinesToInvoiced(List woLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

    /**
     * reversalCreated is an int, not a boolean, so the signature does not limit it to two values.
     */
    public void disconnectCancelReplacementWorkOrder(long workOrderID, long wearerInventoryID, int reversalCreated) throws ServerArchipelException;

    public ArrayList existsNotCompletedWorkOrders(long customerID, long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException;

    public long getStatusID(long workOrderID) throws ServerArchipelException;

    /**
     * Takes the business unit as a String, whereas findWOByNumberAndBusinessUnit just below takes
     * it as a long; both return the match as a long ID.
     */
    public long findWOByNumberForAxapta(long workOrderNumber, String businessUnitID) throws ServerArchipelException;

    public long findWOByNumberAndBusinessUnit(long workOrderNumber, long businessUnitID) throws ServerArchipelException;

    public ArrayList getWorkOrderInfoToExportToAxapta(long businessUnitID) throws ServerArchipelException;

    public void updateWorkOrderAfterExportToAxapta(WorkOrder workOrder) throws ServerArchipelException;

    /**
     * Returns an int rather than void, and takes two java.sql.Date values alongside the String
     * reference.
     */
    public int updateWorkOrderFromAxapta(long workOrderID, String reference, Date expectedComplete, Date internalShipping)
            throws ServerArchipelException;

    public ArrayList getOutstandingWO(long customerID, long businessUnitID, long wearerEmploymentID, long origin) throws ServerArchipelException;

    public PlantDepartment getPlantDepartmentIDForWebWorkOrder(long customerID, long businessUnitID) throws ServerArchipelException;

    public WorkOrder getMinimumInfoForReplacement(long oldWorkOrderID) throws ServerArchipelException;

    public boolean existsOpenWorkOrders(long customerID, long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException;

    public ArrayList getAllWorkOrdersForMoveUniqueItems(long customerID, long fromWearerEmploymentID,
                                                        long toWearerEmploymentID,
                                                        long businessUnitID) throws ServerArchipelException;


    public void updateRouteForMovedRouteStop(long oldRouteID, long newRouteID, long customerID, Date date)
            throws ServerArchipelException;

    /**
     * The C-style parameter form long workOrderIDs[] is the same type as long[]; this method
     * declares no checked exception, so a failure in it can only reach callers as an unchecked
     * exception.
     */
    public ArrayList getCollectionForLeanliftExport(long workOrderIDs[]);

    /**
     * Declared without public, which changes nothing inside an interface; it is as visible as
     * every other member here.
     */
    boolean existsInProgressWorkOrdersForWearer(long wearerEmploymentID) throws ServerArchipelException;

    public List<WorkOrder> getNewWorkOrdersForWearer(long wearerEmploymentID) throws ServerArchipelException;

    public ArrayList getWorkOrdersForLindstromPoC(long customerID, long businessUnitID) throws ServerArchipelException;

    /**
     * Three updateIssueAtWorkstation overloads exist: this one and the next take the WorkOrder
     * object, the next one adding a secondary-database flag, while the one further down takes only
     * an ID and a cancel-prepick flag.
     */
    public void updateIssueAtWorkstation(WorkOrder workOrder, boolean release) throws ServerArchipelException;

    public void updateIssueAtWorkstation(WorkOrder workOrder, boolean release, boolean isFromSecondaryDb) throws ServerArchipelException;


    /**
     * Returns an int. The quantity is the quantity picked on the pick list line.
     */
    public int confirmWorkOrderForPickListLine(long pickListLineID, int quantity) throws ServerArchipelException;

    public boolean isWorkOrderOnPicklist(long workOrderID) throws ServerArchipelException;

    /**
     * The flag to check is named by a String, so the compiler cannot verify the name; a misspelt
     * name is only found when the implementation runs.
     */
    public boolean isStockroomRegisterPickingFlag(long workOrderID, String flagName) throws ServerArchipelException;

    public void checkMountOrderAvailability(PlantProcess plantProcess) throws ServerArchipelException;

    public void unlinkCancelledWOFromStop(long stopID) throws ServerArchipelException;

    public void updateMountingOrderStatus(long workOrderID, long statusID) throws ServerArchipelException;

    /**
     * Looks the status up by number, int origin and stockroom rather than by work order ID,
     * returning the same Status type as getWorkOrderStatus.
     */
    public Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long stockroomID) throws ServerArchipelException;

    /**
     * Takes raw ArrayLists of route control IDs but returns typed Long IDs.
     */
    public ArrayList<Long> getAllOrdersToPrintForRouteStatusControls(ArrayList routeControlIDs,
                                                                     int origin) throws ServerArchipelException;

    /**
     * Takes three route IDs and a java.sql.Date and returns a raw ArrayList, so the element type
     * is left to the caller to know.
     */
    public ArrayList getAllOrdersToLinkToRouteStatusControl(long routeID, long linkedRouteID,
                                                            long utilizedRouteID,
                                                            Date expectedCompleteDate) throws ServerArchipelException;

    public ArrayList getCollectionFromVCreatePickListRscWoas(long stockroomID) throws ServerArchipelException;

    public ArrayList getCollectionFromVCreatePickListRscWops(long stockroomID) throws ServerArchipelException;

    /**
     * Receives the IDs in a raw ArrayList and returns an int, whose meaning the signature does not
     * state.
     */
    public int updateWorkOrderForTruckLoadList(ArrayList workOrderIDs) throws ServerArchipelException;

    /**
     * Declares no checked exception, unlike nearly all the other queries here, so callers are not
     * made to handle a ServerArchipelException for it.
     */
    public boolean hasTruckLoadForRoute(long routeID);

    public boolean hasLocationsForCreatingPickList(long stockroomID) throws ServerArchipelException;

    public WorkOrder getWorkOrderForApparelCenter(WorkOrder oldWorkOrder, int origin) throws ServerArchipelException;

    /**
     * The origin here is a long while several other methods take it as an int; an int argument
     * widens to long implicitly, but the reverse needs an explicit cast.
     */
    public int getQtyFirstServed(long productID, long sizeID, long stockroomID, Date expectedCompleteDate,
                                 long workOrderID, long businessUnitID, long origin) throws ServerArchipelException;

    public ArrayList getWorkOrdersForAvailability() throws ServerArchipelException;

    /**
     * Both date updates take a work order ID and a web DB flag and return a boolean that reports
     * the outcome.
     */
    public boolean updateWOExpectedCompleteDate(long workOrderID, boolean isGarmentWebDBUpdating) throws ServerArchipelException;

    public boolean updateWOInternalShippingDate(long workOrderID, boolean isGarmentWebDBUpdating) throws ServerArchipelException;

    /**
     * Takes both the old route control ID and the new RouteControl object, plus the old and new
     * stop IDs, and returns a raw ArrayList.
     */
    public ArrayList updateMountingAndSalesOrdersToMove(long routeControlID, long stopID, RouteControl newRouteControl, long newStopID)
            throws ServerArchipelException;

    /**
     * One-stop form of updateWorkOrdersForCancelStop; Java chooses between it and the list
     * overload by whether a long or an ArrayList is passed.
     */
    public void updateWorkOrdersForCancelStop(long stopID) throws ServerArchipelException;

    /**
     * Overload that takes an explicit list of stop IDs instead of one stop ID.
     */
    public void updateWorkOrdersForCancelStop(ArrayList stopIDs) throws ServerArchipelException;

    /**
     * Passes the new route as a RouteControl object while the stop, route stop and stop number
     * arrive as plain numbers.
     */
    public void updateWorkOrdersForMoveStop(long stopID, long newStopID, RouteControl newRoute,
                                            int stopNumber, long routeStopID) throws ServerArchipelException;

    public boolean isSalesNoteFromTruckLoad(long salesNoteID) throws ServerArchipelException;

    public void updateWorkOrderPrinted(WorkOrder workOrder) throws ServerArchipelException;

    /**
     * One of the few methods with typed collections: the wearer IDs come as ArrayList<Long> and
     * the result is ArrayList<PickList>.
     */
    public ArrayList<PickList> getPickListsForWorkOrder(long workOrderID, ArrayList<Long> wearerIDs)
            throws ServerArchipelException;

    public ArrayList getWorkOrdersFromVCreatePickListRscWops(long processingStockroomID, int origin)
            throws ServerArchipelException;

    /**
     * Declared without public yet implicitly public; the result is a list of Strings, while
     * existWorkOrdersAndPackNotesForCancelStop further down gives a boolean for a Stop object.
     */
    ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stopID) throws ServerArchipelException;

    public ArrayList getOutstandingWorkOrders(long customerID, long businessUnitID, long wearerEmploymentID, int origin)
            throws ServerArchipelException;

    public void updateRouteStopForMovedRouteStop(long stopID) throws ServerArchipelException;

    /**
     * The second argument is an int, while the stop numbers elsewhere in this interface are also
     * passed as int.
     */
    public void updateWorkOrderForStopNumber(long workOrderID, int maxNumberOfRouteStop)
            throws ServerArchipelException;

    public boolean isWorkOrderOnPicklistForOrigin(long workOrderID, int origin)
            throws ServerArchipelException;

    public boolean isWorkOrderPrinted(long workOrderID) throws ServerArchipelException;

    /**
     * Two-argument overload below adds the open-only flag.
     */
    boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException;

    /**
     * Overload that adds the open-only flag to the inventory-line existence check.
     */
    public boolean existsWorkOrderLine(WearerInventory wi, boolean openOnly) throws ServerArchipelException;

    public boolean existsOpenWorkOrdersForEmployment(long employmentID) throws ServerArchipelException;

    public long getProcessingStockroom(long workOrderID) throws ServerArchipelException;

    /**
     * Returns ArrayList<WorkOrder>, typed, for one old work order ID; splitWorkOrder just below
     * returns a single WorkOrder.
     */
    public ArrayList<WorkOrder> getWOSplitPerWorkOrder(long oldWorkOrderID) throws ServerArchipelException;

    /**
     * Takes the WorkOrder object together with a remark and a needed date, and hands back a
     * WorkOrder rather than changing only the one passed in.
     */
    public WorkOrder splitWorkOrder(WorkOrder workOrder, String remark, Date neededDate)
            throws ServerArchipelException;

    public void updateReplacementWOLs(long workOrderID) throws ServerArchipelException;

    public ArrayList<Long> getInfoAboutReplacementWO(long workOrderID) throws ServerArchipelException;

    /**
     * Mixes a typed flag set with a raw ArrayList of work order IDs, so the compiler does not
     * check that list's elements; the result is an int quantity.
     */
    public int getQtyTotalReservedOthers(long srgID, boolean forCompanyRent, ArrayList workOrderIDs, Date expectedCompleteDate,
                                         boolean isIntervalDays) throws ServerArchipelException;

    public void updateWorkOrderAvailability(WorkOrder oldWorkOrder) throws ServerArchipelException;

    /**
     * Declared without public yet implicitly public; it adds the company-rent flag, customer ID
     * and customer number to the selection criteria and language that getCollection takes.
     */
    ArrayList getCollectionForWeb(SelectionCriteria selectionCriteria,
                                  Language systemLanguage, boolean isCompanyRent, long customerID, long customerNumber) throws ServerArchipelException;

    public boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException;

    public void updateWorkOrdersForMoveWearerEmployment(ArrayList workOrders, WearerEmployment wearerEmployment) throws ServerArchipelException;

    public ArrayList getWorkOrdersForSRG(long srgID) throws ServerArchipelException;

    /**
     * numberFromEnum is a plain int, so the compiler does not limit it to the constants of any
     * enum; the two boolean flags are passed alongside the selection criteria.
     */
    public ArrayList dynamicGetCollection(SelectionCriteria selectionCriteria, boolean isHeaderTableExist,
                                          boolean isLineTableExist, int numberFromEnum) throws ServerArchipelException;

    public ArrayList getPickedLocationsForWorkOrder(long workOrderID, int origin) throws ServerArchipelException;

    boolean hasEmblemAttachedAC(long workOrderID) throws ServerArchipelException;

    /**
     * Takes a java.sql.Timestamp, which keeps time of day, unlike the java.sql.Date parameters
     * used elsewhere, and returns typed DTONumber values.
     */
    public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long stockRoomID, Timestamp nextSystemDate)
            throws ServerArchipelException;

    public WorkOrder getWorkOrderForPushOrder(long customerID) throws ServerArchipelException;

    public long getCustomerNumberForWO(long workOrderID) throws ServerArchipelException;

    public boolean pickListCreatedForWorkOrder(long workOrderID) throws ServerArchipelException;

    public void loadDetailsForSales(WorkOrder workOrder) throws ServerArchipelException;

    public boolean isWOBillToCustomerRelated(long workOrderID) throws ServerArchipelException;

    public void updateWorkOrderTransportCostAndWeight(long workOrderID, double transportCost, double totalWeight) throws ServerArchipelException;

    public void loadWorkOrderMinimalInfo(WorkOrder oldWorkOrder) throws ServerArchipelException;

    /**
     * Returns nothing, and added is an int rather than a boolean.
     */
    void updateWorkOrdersPickingPool(SelectionCriteria selectionCriteria, int added) throws ServerArchipelException;

    /**
     * Returns the quantity as a long although many other quantity getters here return int.
     */
    long getOrderedQty(long stockRoomID ,long productID, long sizeID, int origin, long businessUnitID) throws ServerArchipelException;

    /**
     * Same shape as getOrderedQty, but with a work order ID in place of the business unit.
     */
    long getOrderedQtyByReservation(long stockRoomID ,long productID, long sizeID, int origin, long workOrderID) throws ServerArchipelException;

    /**
     * Receives both the report sender and the archiving process object from the caller rather than
     * creating them.
     */
    void exportToSaperionPDFArchiving(SendReportsFromServer sendReports, long workOrderId, ProcessSaperionPDFArchiving process) throws ServerArchipelException;

    /**
     * Object-based overload of updateWorkOrderStatus; unlike the ID form it returns nothing.
     */
    void updateWorkOrderStatus(WorkOrder workOrder) throws ServerArchipelException;
    
    public void updateWorkOrderForAC(ArrayList workOrders) throws ServerArchipelException;

    /**
     * Applies one opportunity String to a whole typed list of work orders in a single call.
     */
    void updateOpportunity(List<WorkOrder> selectedWorkOrders, String opportunity) throws ServerArchipelException;

    public Date getWorkOrderNeededDate(long workOrderID) throws ServerArchipelException;

    public Date getFirstNeededDateForSlowMovers(long srgID) throws ServerArchipelException;

    public boolean isWorkOrderCompletelyPicked(long workOrderID) throws ServerArchipelException;

    /**
     * Takes a VCreatePickList row rather than a work order ID, so the decision rests on the data
     * in that row.
     */
    public boolean canPartiallyPickWO(VCreatePickList newPickListLine) throws ServerArchipelException;

    public void updateWOPicked(long workOrderID) throws ServerArchipelException;

    public int getStockMoveItemsIntoTransit(long workOrderID) throws ServerArchipelException;

    /**
     * Looks the work order up by number, customer and business unit together, not by ID.
     */
    public WorkOrder getWOForShipmentList(long workOrderNumber, long customerID, long businessUnitID)
            throws ServerArchipelException;

    public void updateWorkOrderExecutedBy(long workOrderID) throws ServerArchipelException;

    /**
     * Takes a typed List<Long> of work order IDs and returns one long total for all of them.
     */
    public long getQuantityFilledForWO(List<Long> selectedWorkOrderIDs) throws ServerArchipelException;

    /**
     * Takes the IDs in a raw ArrayList and returns one boolean for the whole list.
     */
    public boolean checkPurchaseOrderForCancel(ArrayList workOrderIDs) throws ServerArchipelException;

    /**
     * Five-argument form of calculateDefaultDeliveryDate; the overload below adds a web database
     * flag and a crew pool ID, and both return a DTOWorkOrderDelivery.
     */
    public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long customerID, long employeeID,
                                                             long stockroomID, long itemID,
                                                             long deliveryToStockroomID)
            throws ServerArchipelException;

    public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long customerID, long employeeID,
                                                             long stockroomID, long itemID,
                                                             long deliveryToStockroomID,
                                                             boolean isGarmentWebDBUpdating,
                                                             long crewPoolID
    )
            throws ServerArchipelException;

    /**
     * Takes the login name as a String next to the WorkOrder object.
     */
    public void updateWOApprovedByWEBSupervisor(WorkOrder oldWorkOrder, String loginName)
            throws ServerArchipelException;

    /**
     * Longest loadDetailsForIssue overload; it adds an issuable flag, an item ID and an int origin
     * to the stockroom form, and returns nothing like the others.
     */
    public void loadDetailsForIssue(WorkOrder oldWorkOrder, boolean isIssuable, long stockRoomID,
                                    long itemID, int origin) throws ServerArchipelException;

    public void updateWorkOrderRemark(long workOrderID, String remark) throws ServerArchipelException;

    WorkOrder getMinimumInfoForAvailability(long workOrderID) throws ServerArchipelException;

    public void updateWorkOrderInvoiceBusinessUnit(long workOrderID, long businessUnitID)
            throws ServerArchipelException;

    /**
     * This getter and the four after it declare SQLException besides ServerArchipelException, so a
     * caller must handle or declare both checked exceptions.
     */
    double getSalesOrderLinesTotalNetAmount(long salesNoteID) throws ServerArchipelException, SQLException;

    double getSalesOrderLinesEmblemTotalNetAmount(long salesNoteID) throws ServerArchipelException, SQLException;

    /**
     * Both this and the next two totals take a sales note ID together with a customer stop ID,
     * unlike the lines totals, which take the sales note ID alone.
     */
    double getSalesOrderTotalVAT(long salesNoteID, long customerStopID)
            throws ServerArchipelException, SQLException;

    double getSalesOrderTotalNetAmount(long salesNoteID, long customerStopID) throws ServerArchipelException, SQLException;

    double getSalesOrderTotalGrossAmount(long salesNoteID, long customerStopID) throws ServerArchipelException, SQLException;

    /**
     * Unlike the amount getters above, this one and the later getters declare only
     * ServerArchipelException.
     */
    double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException;

    double getSalesOrderTransportCosts(long workOrderID, long routeStopID) throws ServerArchipelException;

    /**
     * Takes a unit price and a creation date as input and returns another double, so the date
     * takes part in computing the returned price.
     */
    double getSalesOrderDeliveryTermUnitPrice(long workOrderID, double unitPrice, Date creationDate)
            throws ServerArchipelException;

    double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException;

    double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException;

    double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException;

    /**
     * Unlike the other emblem getters, this one adds a stopType argument, passed as a long.
     */
    double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, long stopType) throws ServerArchipelException;

    WorkOrder checkPushOrder(long customerID) throws ServerArchipelException;

    /**
     * The create and isGarmentWebDBUpdating booleans sit beside stockroom and business unit IDs,
     * and the result is a single WorkOrder.
     */
    WorkOrder getReplenishmentWorkOrderNew(long stockRoomID, long businessUnitID, boolean create, boolean isGarmentWebDBUpdating) throws ServerArchipelException;

    ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long purchaseOrderID) throws ServerArchipelException;

    ArrayList<DTOWorkOrderSalesNotesTable> getAllWorkordersForMaintainSalesNotes(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    void updateIssueAtWorkstation(long workOrderID, boolean isForCancelPrepick) throws ServerArchipelException;

    /**
     * Takes a WorkOrder and returns a WorkOrder, so the caller should use the returned object
     * rather than assume the argument was changed.
     */
    WorkOrder createWOReplenishment(WorkOrder workOrder) throws ServerArchipelException;

    /**
     * The only method here that takes a java.sql.Connection from the caller instead of obtaining
     * one; it declares SQLException besides ServerArchipelException, and several of its arguments
     * are int codes such as origin and buyOrComp.
     */
    WorkOrder createWOForInternalPO(Connection con, Date neededDate, long customerID, long businessUnitID, long stockRoomID,
                                    long defaultStockroomOfItemID, long serialNumberID, long amount,
                                    String remark, int origin, Date requestDate, long purchaseOrderID,
                                    int buyOrComp, long salesNoteID, long salesNoteLineId) throws ServerArchipelException, SQLException;

    /**
     * The status is passed as an int, as in the two list queries just below.
     */
    void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long workOrderID, int status) throws ServerArchipelException;

    List<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long purchaseOrderHeaderID, int status) throws ServerArchipelException;

    List<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long purchaseOrderHeaderID, int status) throws ServerArchipelException;

    Plant getPlantForWOProcessingStockroom(long workOrderID) throws ServerArchipelException;

    void updateExpectedDate(long workOrderID, Date expectedCompleteDate) throws ServerArchipelException;

    WorkOrder getWorkOrderByNumber(long workOrderNumber) throws ServerArchipelException;

    boolean isWorkOrderShipped(long workOrderID) throws ServerArchipelException;

    WorkOrder getWorkOrderForShippingStockroomWS(long workOrderNumber) throws ServerArchipelException;

    WorkOrder getWorkOrderShipToInfoForBOWOL(long workOrderLineID) throws ServerArchipelException;

    WorkOrder getWorkOrderShipToInfoForBOWOLE(long workOrderLineEmblemID) throws ServerArchipelException;

    void updateWorkOrderStatusToApproved(long workOrderID) throws ServerArchipelException;

    /**
     * Returns an Address built from the WorkOrder passed in, not from a work order ID.
     */
    Address getDeliveryAddressFormWorkOrder(WorkOrder workOrderOld) throws ServerArchipelException;

    boolean hasEmblemTemplate(WorkOrder workOrderOld) throws ServerArchipelException;

    boolean hasOpenWOL(long workOrderID) throws ServerArchipelException;

    boolean hasApprovedWOL(long workOrderID) throws ServerArchipelException;

    WorkOrder getWOInfoForPOExportPOS(long workOrderID) throws ServerArchipelException;

    void updateWorkOrderDeliverFromToStock(long workOrderID, long deliverFrom) throws ServerArchipelException;

    List dynamicGetCollectionForSearchField(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    boolean existWorkOrdersOnWearer(long wearerEmploymentID) throws ServerArchipelException;

    DTOFinancialInputFields getFinancialInputFields(long workOrderID, long businessUnitID) throws ServerArchipelException;

    ArrayList<WorkOrder> getWorkOrdersForPrintingWithGarmentPickListReport(long stockRoomID) throws ServerArchipelException;

    boolean existsCOGItemReplacedByWorkOrder(long workOrderID, long wearerEmploymentID) throws ServerArchipelException;

    boolean isReplacementWorkOrder(long workOrderID) throws ServerArchipelException;

    /**
     * The status arrives as a String code together with a rejected flag, so the compiler does not
     * check the code's value.
     */
    void updateWorkOrderFromWebClientX(long workOrderID, String statusCode, boolean rejected) throws ServerArchipelException;

    void updateWIReduceMaxInventoryIncrease(long workOrderID) throws ServerArchipelException;

    List<WorkOrder> getReplacementWorkOrdersForNonUniqueItems(long wearerEmploymentID) throws ServerArchipelException;

    /**
     * Returns a response DTO from the wof package rather than a WorkOrder, as does
     * getWorkOrderValidationInfo just below.
     */
    WorkOrderResponseDTO getWorkOrderInfoForWOF(long workOrderID) throws ServerArchipelException;

    WorkOrderValidationInfoDTO getWorkOrderValidationInfo(long workOrderID) throws ServerArchipelException;

    boolean isInvoiceHeaderSalesType(long invoiceHeaderID) throws ServerArchipelException;

    /**
     * Takes a second ID alongside the WorkOrder and returns nothing.
     */
    void loadWODataAfterApproval(WorkOrder oldWorkOrder, long employeeReplacementTobinID) throws ServerArchipelException;

    List<WorkOrder> getNewWorkOrders(long customerID) throws ServerArchipelException;

    boolean existsInProgressWorkOrders(long customerID) throws ServerArchipelException;

    boolean hasInactiveWearerInventory(long workOrderID) throws ServerArchipelException;

    /**
     * Takes the sales note IDs as a Set, so duplicate IDs collapse before the call, and returns a
     * Map from a Long key to a list of Long IDs.
     */
    Map<Long, List<Long>> getDeliveryNotesIDsPerSalesNote(Set<Long> salesNoteIDs) throws ServerArchipelException;

    /**
     * Builds one String from the reference numbers of the sales notes of the delivery notes.
     */
    String getReferenceNumberForInvoice(List<Long> deliveryNoteIDs) throws ServerArchipelException;

    /**
     * Returns an int for one work order ID.
     */
    int getStartRentForWorkOrderID(long workOrderID) throws ServerArchipelException;

    /**
     * Looks the sequence up by a String name and answers only whether it exists.
     */
    boolean existsSequence(String sequenceName) throws ServerArchipelException;

    /**
     * Returns the next number as a String, not a long, so callers that need a number must parse
     * it.
     */
    String getSequenceNextNumber(String sequenceName) throws ServerArchipelException;

}
