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
 * Persistence delegate for WorkOrder, typed through IPersistenceDelegate. Most lookups report
 * failures as the checked ServerArchipelException. A few methods also declare SQLException, and
 * two declare no checked exception at all, so callers cannot handle every method the same way.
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
     * Returns a raw ArrayList, so the compiler does not check the element type. Callers must cast
     * each element and depend on the implementation for what is inside. The same holds for every
     * raw ArrayList or List result in this interface.
     */
    public ArrayList getCollection(SelectionCriteria selectionCriteria, Language language) throws ServerArchipelException;

    /**
     * Overload of getCollection. The flag chooses ordering by start date, and the two-argument
     * form leaves ordering to the implementation.
     */
    public ArrayList getCollection(SelectionCriteria selectionCriteria, Language language,
                                   boolean isSortedByStartDate) throws ServerArchipelException;

    /**
     * Returns a long. The WorkOrder-based overload further down returns nothing.
     */
    public long updateWorkOrderStatus(long workOrderID) throws ServerArchipelException;

    /**
     * Fills the passed WorkOrder in place rather than returning a new one. The next overload also
     * limits the load to a stockroom.
     */
    public void loadDetailsForIssue(WorkOrder workOrder) throws ServerArchipelException;

    public void loadDetailsForIssue(WorkOrder workOrder, long stockroomID) throws ServerArchipelException;

    public ArrayList getMountingOrdersForStatusControl(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    public ArrayList getCollectionForStatusControl(SelectionCriteria selectionCriteria, boolean checkMountingOrders) throws ServerArchipelException;

    /**
     * The result is a list of raw lists, so neither level is type-checked.
     */
    public ArrayList<ArrayList> getLinesBeforeCancelWorkOrder(String criteria) throws ServerArchipelException;

    public boolean shouldResetExportedFlagOnChangeOfStatus(long oldStatusID, long newStatusID) throws ServerArchipelException;

    public void updateWorkOrderStatusToCancel(long workOrderID) throws ServerArchipelException;

    /**
     * The cancel overloads add the B2B compression flag and then a user ID. Callers without that
     * data use the shorter forms.
     */
    public void updateWorkOrderStatusToCancel(long workOrderID, boolean isB2BPurchOrderCompressed) throws ServerArchipelException;

    public void updateWorkOrderStatusToCancel(long workOrderID, boolean isB2BPurchOrderCompressed, long userID) throws ServerArchipelException;

    public void changeMountingOrderStatusToCompleted(long workOrderID, Date actualCompletionDate, boolean isSingleSiteDatabase) throws ServerArchipelException;

    public void changeMountingOrderStatusToNotApproved(long workOrderID, Date actualCompletionDate) throws ServerArchipelException;

    public WorkOrder loadInfoForConfirmMountingOrder(long workOrderID, boolean isSingleSiteDatabase) throws ServerArchipelException;

    public ArrayList getLinesForSalesNoteConfirmMountingOrder(long workOrderID) throws ServerArchipelException;

    public ArrayList getLinesForUpdatingOnSiteInventory(long workOrderID) throws ServerArchipelException;

    public List<WorkOrderLine> getAmountsCollection(long workOrderID) throws ServerArchipelException;

    public long countWorkOrdersOnWearer(long wearerID) throws ServerArchipelException;

    public void updateWorkOrderStatusToCompleted(long workOrderID) throws ServerArchipelException;

    public Status getWorkOrderStatus(long workOrderID) throws ServerArchipelException;

    public boolean existsOutstandingWorkOrders(long plantID, long itemID, long stockroomID, long employmentID) throws ServerArchipelException;

    public void updateForPurchaseOrderApproval(long workOrderID) throws ServerArchipelException;

    /**
     * Overload that adds the online-company flag to the one-argument approval update.
     */
    public void updateForPurchaseOrderApproval(long workOrderID, boolean isOnlineCompany) throws ServerArchipelException;

    public void updateStockReservationsPerGradeForCancel(long workOrderID) throws ServerArchipelException;

    public Date getFirstNeededDate(long srgID) throws ServerArchipelException;

    /**
     * Overload that adds the supplier flag to the needed-date lookup per stock reservation per grade.
     */
    public Date getFirstNeededDate(long srgID, boolean forSupplier) throws ServerArchipelException;

    public ArrayList getCancelAmounts(long workOrderID) throws ServerArchipelException;

    public ArrayList getInfoCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    public ArrayList getOutstandingWorkOrders(long wearerID, long itemID) throws ServerArchipelException;

    public ArrayList getOutstandingWOPerWearerEmployment(long wearerEmploymentID) throws ServerArchipelException;


    public void updateAvailability() throws ServerArchipelException;

    public boolean hasSubstitutes(long itemID) throws ServerArchipelException;

    public WorkOrder getWorkOrderForReplacement(long wearerEmploymentID, long productID, long sizeID, long finishingMethodID,
                                                boolean fixedStockRoom,
                                                DTOWoReplacement replacement) throws ServerArchipelException;

    public boolean hasQtyFilled(long workOrderID) throws ServerArchipelException;

    public boolean hasQtyReturned(long workOrderID) throws ServerArchipelException;

    public void setLinesToInvoiced(List woLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

    public void disconnectCancelReplacementWorkOrder(long workOrderID, long invoiceHeaderID, int reversalCreated) throws ServerArchipelException;

    public ArrayList existsNotCompletedWorkOrders(long wearerID, long itemID, long stockroomID, long employmentID) throws ServerArchipelException;

    public long getStatusID(long workOrderID) throws ServerArchipelException;

    /**
     * Two lookups by work order number. This one takes the business unit as a String, the next as
     * a long, so callers must pick the overload that matches the key form they hold.
     */
    public long findWOByNumberForAxapta(long workOrderNumber, String businessUnitID) throws ServerArchipelException;

    public long findWOByNumberAndBusinessUnit(long workOrderNumber, long businessUnitID) throws ServerArchipelException;

    public ArrayList getWorkOrderInfoToExportToAxapta(long businessUnitID) throws ServerArchipelException;

    public void updateWorkOrderAfterExportToAxapta(WorkOrder workOrder) throws ServerArchipelException;

    /**
     * Returns an int, whereas most updates here return void, so callers can inspect the outcome,
     * for example a row count.
     */
    public int updateWorkOrderFromAxapta(long axaptaID, String newNumber, Date nextSystemDateTime, Date exportDateTime)
            throws ServerArchipelException;

    public ArrayList getOutstandingWO(long wearerID, long itemID, long stockroomID, long employmentID) throws ServerArchipelException;

    public PlantDepartment getPlantDepartmentIDForWebWorkOrder(long workOrderID, long businessUnitID) throws ServerArchipelException;

    public WorkOrder getMinimumInfoForReplacement(long oldWorkOrderID) throws ServerArchipelException;

    public boolean existsOpenWorkOrders(long wearerID, long itemID, long stockroomID, long employmentID) throws ServerArchipelException;

    public ArrayList getAllWorkOrdersForMoveUniqueItems(long wearerID, long itemID,
                                                        long oldEmployeeID,
                                                        long newEmployeeID) throws ServerArchipelException;


    public void updateRouteForMovedRouteStop(long newstockroomID, long oldstockroomID, long salesNoteID, Date date)
            throws ServerArchipelException;

    /**
     * Declares no checked exception, unlike its neighbours. An implementation cannot pass a
     * ServerArchipelException to the caller from here and must handle or wrap its failures itself.
     * The parameter uses the C-style array form, which is the same type as long[].
     */
    public ArrayList getCollectionForLeanliftExport(long stockroom[]);

    boolean existsInProgressWorkOrdersForWearer(long wearerID) throws ServerArchipelException;

    public List<WorkOrder> getNewWorkOrdersForWearer(long wearerID) throws ServerArchipelException;

    public ArrayList getWorkOrdersForLindstromPoC(long wearerID, long itemID) throws ServerArchipelException;

    /**
     * Overloads of the issue-at-workstation update. The three-argument form adds the
     * secondary-database flag, and another overload further down takes only an ID and a
     * cancel-prepick flag.
     */
    public void updateIssueAtWorkstation(WorkOrder workOrder, boolean isGarmentDBUpdating) throws ServerArchipelException;

    public void updateIssueAtWorkstation(WorkOrder workOrder, boolean isGarmentDBUpdating, boolean isFromSecondaryDb) throws ServerArchipelException;


    /**
     * Returns an int, and the meaning of the type argument is set by the implementation.
     */
    public int confirmWorkOrderForPickListLine(long pickListLineID, int type) throws ServerArchipelException;

    public boolean isWorkOrderOnPicklist(long workOrderID) throws ServerArchipelException;

    public boolean isStockroomRegisterPickingFlag(long processingStockroomID, String itemNumber) throws ServerArchipelException;

    public void checkMountOrderAvailability(PlantProcess plantProcess) throws ServerArchipelException;

    public void unlinkCancelledWOFromStop(long workOrderID) throws ServerArchipelException;

    public void updateMountingOrderStatus(long statusID, long workOrderID) throws ServerArchipelException;

    public Status getWOStatusPerNoOrigin(long workOrderID, int origin, long stockroomID) throws ServerArchipelException;

    /**
     * Takes raw ArrayLists of route stop IDs but returns typed Long IDs.
     */
    public ArrayList<Long> getAllOrdersToPrintForRouteStatusControls(ArrayList selectedRouteStopIDs,
                                                                     int status) throws ServerArchipelException;

    public ArrayList getAllOrdersToLinkToRouteStatusControl(long workOrderID, long linkedRouteID,
                                                            long utilizedRouteID,
                                                            Date expectedCompleteDate) throws ServerArchipelException;

    public ArrayList getCollectionFromVCreatePickListRscWoas(long stockroomID) throws ServerArchipelException;

    public ArrayList getCollectionFromVCreatePickListRscWops(long stockroomID) throws ServerArchipelException;

    public int updateWorkOrderForTruckLoadList(ArrayList selectedWorkOrders) throws ServerArchipelException;

    /**
     * Also declares no checked exception. Callers get only a boolean, so any lookup failure must
     * be turned into a return value or an unchecked exception inside the implementation.
     */
    public boolean hasTruckLoadForRoute(long routeControlID);

    public boolean hasLocationsForCreatingPickList(long stockroomID) throws ServerArchipelException;

    public WorkOrder getWorkOrderForApparelCenter(WorkOrder oldWorkOrder, int origin) throws ServerArchipelException;

    public int getQtyFirstServed(long itemID, long wearerID, long stockroomID, Date expectedCompleteDate,
                                 long workOrderID, long businessUnitID, long origin) throws ServerArchipelException;

    public ArrayList getWorkOrdersForAvailability() throws ServerArchipelException;

    /**
     * Both date updates take a quantity-confirm value and a web DB flag and return a boolean that
     * reports the outcome.
     */
    public boolean updateWOExpectedCompleteDate(long qtyConfirm, boolean isGarmentWebDBUpdating) throws ServerArchipelException;

    public boolean updateWOInternalShippingDate(long qtyConfirm, boolean isGarmentWebDBUpdating) throws ServerArchipelException;

    public ArrayList updateMountingAndSalesOrdersToMove(long routeControlID, long stopID, RouteControl newRouteControl, long newStopID)
            throws ServerArchipelException;

    public void updateWorkOrdersForCancelStop(long salesNoteID) throws ServerArchipelException;

    /**
     * Overload that takes an explicit list of work order IDs instead of a sales note ID.
     */
    public void updateWorkOrdersForCancelStop(ArrayList workOrderIDs) throws ServerArchipelException;

    public void updateWorkOrdersForMoveStop(long salesNoteID, long routeStopID, RouteControl newRoute,
                                            int origin, long oldRouteControlID) throws ServerArchipelException;

    public boolean isSalesNoteFromTruckLoad(long salesNoteID) throws ServerArchipelException;

    public void updateWorkOrderPrinted(WorkOrder workOrder) throws ServerArchipelException;

    public ArrayList<PickList> getPickListsForWorkOrder(long workOrderID, ArrayList<Long> wearerIDs)
            throws ServerArchipelException;

    public ArrayList getWorkOrdersFromVCreatePickListRscWops(long processingStockroomID, int selectedRadioButton)
            throws ServerArchipelException;

    ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stopID) throws ServerArchipelException;

    public ArrayList getOutstandingWorkOrders(long stockroomID, long employmentID, long wearerID, int origin)
            throws ServerArchipelException;

    public void updateRouteStopForMovedRouteStop(long routeStopID) throws ServerArchipelException;

    public void updateWorkOrderForStopNumber(long workOrderID, int maxNumberOfRouteStop)
            throws ServerArchipelException;

    public boolean isWorkOrderOnPicklistForOrigin(long workOrderID, int selectedRadioButton)
            throws ServerArchipelException;

    public boolean isWorkOrderPrinted(long workOrderID) throws ServerArchipelException;

    /**
     * Two-argument overload below adds the eBuy flag.
     */
    boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException;

    /**
     * Overload that adds the eBuy flag to the inventory-line existence check.
     */
    public boolean existsWorkOrderLine(WearerInventory wi, boolean eBuy) throws ServerArchipelException;

    public boolean existsOpenWorkOrdersForEmployment(long employmentID) throws ServerArchipelException;

    public long getProcessingStockroom(long workOrderID) throws ServerArchipelException;

    public ArrayList<WorkOrder> getWOSplitPerWorkOrder(long oldWorkOrderID) throws ServerArchipelException;

    public WorkOrder splitWorkOrder(WorkOrder workOrder, String processNumber, Date processDate)
            throws ServerArchipelException;

    public void updateReplacementWOLs(long oldWorkOrderID) throws ServerArchipelException;

    public ArrayList<Long> getInfoAboutReplacementWO(long workOrderID) throws ServerArchipelException;

    public int getQtyTotalReservedOthers(long plantID, boolean forCompanyRent, ArrayList itemIDs, Date expectedCompleteDate,
                                         boolean isIntervalDays) throws ServerArchipelException;

    public void updateWorkOrderAvailability(WorkOrder oldWorkOrder) throws ServerArchipelException;

    ArrayList getCollectionForWeb(SelectionCriteria selectionCriteria,
                                  Language systemLanguage, boolean isCompanyRent, long plantID, long customerNumber) throws ServerArchipelException;

    public boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException;

    public void updateWorkOrdersForMoveWearerEmployment(ArrayList workOrders, WearerEmployment wearerEmployment) throws ServerArchipelException;

    public ArrayList getWorkOrdersForSRG(long factoryStockroomID) throws ServerArchipelException;

    public ArrayList dynamicGetCollection(SelectionCriteria selectionCriteria, boolean isHeaderTableExist,
                                          boolean isLineTableExist, int numberFromEnum) throws ServerArchipelException;

    public ArrayList getPickedLocationsForWorkOrder(long workOrderID, int origin) throws ServerArchipelException;

    boolean hasEmblemAttachedAC(long workOrderID) throws ServerArchipelException;

    public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long webPlantID, Timestamp nextSystemDate)
            throws ServerArchipelException;

    public WorkOrder getWorkOrderForPushOrder(long purchaseOrderID) throws ServerArchipelException;

    public long getCustomerNumberForWO(long workOrderID) throws ServerArchipelException;

    public boolean pickListCreatedForWorkOrder(long workOrderID) throws ServerArchipelException;

    /**
     * Loads into the passed object, like loadDetailsForIssue.
     */
    public void loadDetailsForSales(WorkOrder workOrder) throws ServerArchipelException;

    public boolean isWOBillToCustomerRelated(long workOrderID) throws ServerArchipelException;

    public void updateWorkOrderTransportCostAndWeight(long workOrderID, double totalAmount, double totalWeight) throws ServerArchipelException;

    /**
     * Loads into the passed object in place.
     */
    public void loadWorkOrderMinimalInfo(WorkOrder oldWorkOrder) throws ServerArchipelException;

    void updateWorkOrdersPickingPool(SelectionCriteria selectionCriteria, int selectedRadioButton) throws ServerArchipelException;

    /**
     * The parameter named one is passed through as an int; its use is defined by the
     * implementation.
     */
    long getOrderedQty(long wearerID ,long itemID, long stockroomID, int one, long businessUnitID) throws ServerArchipelException;

    /**
     * Same shape as getOrderedQty, but with an origin and a work order ID in place of the business
     * unit.
     */
    long getOrderedQtyByReservation(long wearerID ,long itemID, long stockroomID, int origin, long workOrderID) throws ServerArchipelException;

    /**
     * The export uses the caller-supplied report sender and process objects.
     */
    void exportToSaperionPDFArchiving(SendReportsFromServer sendReports, long workOrderId, ProcessSaperionPDFArchiving process) throws ServerArchipelException;

    /**
     * Overload taking the whole WorkOrder. The ID-based form above returns a long.
     */
    void updateWorkOrderStatus(WorkOrder workOrder) throws ServerArchipelException;
    
    public void updateWorkOrderForAC(ArrayList workOrderIDs) throws ServerArchipelException;

    void updateOpportunity(List<WorkOrder> selectedWorkOrders, String opportunity) throws ServerArchipelException;

    public Date getWorkOrderNeededDate(long workOrderID) throws ServerArchipelException;

    public Date getFirstNeededDateForSlowMovers(long srgID) throws ServerArchipelException;

    public boolean isWorkOrderCompletelyPicked(long workOrderID) throws ServerArchipelException;

    public boolean canPartiallyPickWO(VCreatePickList newPickListLine) throws ServerArchipelException;

    public void updateWOPicked(long newPickListLineID) throws ServerArchipelException;

    public int getStockMoveItemsIntoTransit(long shippingStockroomID) throws ServerArchipelException;

    public WorkOrder getWOForShipmentList(long workOrderID, long wem_shipped, long wem_not_shipped)
            throws ServerArchipelException;

    public void updateWorkOrderExecutedBy(long workOrderID) throws ServerArchipelException;

    public long getQuantityFilledForWO(List<Long> selectedWorkOrderIDs) throws ServerArchipelException;

    public boolean checkPurchaseOrderForCancel(ArrayList purchaseOrdersFullData) throws ServerArchipelException;

    /**
     * Two overloads. The longer one adds the web DB flag and a crew pool ID.
     */
    public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long tobinID, long employeeID,
                                                             long stockroomID, long itemID,
                                                             long deliveryToStockroomID)
            throws ServerArchipelException;

    public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long tobinID, long employeeID,
                                                             long stockroomID, long itemID,
                                                             long deliveryToStockroomID,
                                                             boolean isGarmentWebDBUpdating,
                                                             long crewPoolID
    )
            throws ServerArchipelException;

    public void updateWOApprovedByWEBSupervisor(WorkOrder oldWorkOrder, String loginName)
            throws ServerArchipelException;

    /**
     * Fifth-argument overload of loadDetailsForIssue. It fills the given WorkOrder in place and
     * returns nothing.
     */
    public void loadDetailsForIssue(WorkOrder oldWorkOrder, boolean isIssuable, long plantID,
                                    long stockroomID, int origin) throws ServerArchipelException;

    public void updateWorkOrderRemark(long workOrderID, String remark) throws ServerArchipelException;

    WorkOrder getMinimumInfoForAvailability(long workOrderID) throws ServerArchipelException;

    public void updateWorkOrderInvoiceBusinessUnit(long invoiceHeaderID, long businessUnitID)
            throws ServerArchipelException;

    /**
     * SQLException is declared as well as ServerArchipelException, so callers must catch or
     * declare both. The same applies to the three salesNoteID amount methods and
     * getSalesOrderTotalVAT that follow.
     */
    double getSalesOrderLinesTotalNetAmount(long salesNoteID) throws ServerArchipelException, SQLException;

    double getSalesOrderLinesEmblemTotalNetAmount(long salesNoteID) throws ServerArchipelException, SQLException;

    /**
     * Keyed by both sales note and customer stop. The result covers only that pair, not the whole
     * sales note.
     */
    double getSalesOrderTotalVAT(long salesNoteID, long customerStopID)
            throws ServerArchipelException, SQLException;

    double getSalesOrderTotalNetAmount(long salesNoteID, long customerStopID) throws ServerArchipelException, SQLException;

    double getSalesOrderTotalGrossAmount(long salesNoteID, long customerStopID) throws ServerArchipelException, SQLException;

    /**
     * Unlike the amount getters above, this one and the later stop-based getters declare only
     * ServerArchipelException.
     */
    double getSalesOrderLinesWeight(long customerStopID) throws ServerArchipelException;

    double getSalesOrderTransportCosts(long stopID, long routeStopID) throws ServerArchipelException;

    double getSalesOrderDeliveryTermUnitPrice(long stopID, double totalNetAmount, Date creationDate)
            throws ServerArchipelException;

    double getSalesOrderLinesTotalAmount(long currentStopID) throws ServerArchipelException;

    double getSalesOrderLinesTotalDiscount(long currentStopID) throws ServerArchipelException;

    double getSalesOrderLinesEmblemTotalAmount(long currentStopID) throws ServerArchipelException;

    double getSalesOrderLinesEmblemTotalDiscount(long currentStopID, long stopType) throws ServerArchipelException;

    WorkOrder checkPushOrder(long id) throws ServerArchipelException;

    /**
     * Returns a WorkOrder; whether it may be null is set by the implementation.
     */
    WorkOrder getReplenishmentWorkOrderNew(long wearerID, long itemID, boolean purchaseUsed, boolean isGarmentWebDBUpdating) throws ServerArchipelException;

    ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long purchaseOrderID) throws ServerArchipelException;

    ArrayList<DTOWorkOrderSalesNotesTable> getAllWorkordersForMaintainSalesNotes(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    void updateIssueAtWorkstation(long workOrderID, boolean isForCancelPrepick) throws ServerArchipelException;

    WorkOrder createWOReplenishment(WorkOrder workOrder) throws ServerArchipelException;

    /**
     * The caller supplies the Connection, so the caller owns it. Commit, rollback and closing stay
     * with whoever opened it. SQLException is declared next to ServerArchipelException, so raw
     * driver errors may reach the caller unwrapped.
     */
    WorkOrder createWOForInternalPO(Connection con, Date dateTime, long tobinID, long stockroomID, long itemID,
                                    long defaultStockroomOfItemID, long serialNumberID, long amount,
                                    String notificationEmail, int deliveryCodeID, Date date, long purchaseOrderID,
                                    int buyOrComp, long salesNoteID, long salesNoteLineId) throws ServerArchipelException, SQLException;

    void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long purchaseOrderID, int status) throws ServerArchipelException;

    List<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long stockroomID, int status) throws ServerArchipelException;

    List<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long stockroomID, int status) throws ServerArchipelException;

    Plant getPlantForWOProcessingStockroom(long workOrderID) throws ServerArchipelException;

    void updateExpectedDate(long workOrderID, Date expectedCompleteDate) throws ServerArchipelException;

    WorkOrder getWorkOrderByNumber(long workOrderNumber) throws ServerArchipelException;

    boolean isWorkOrderShipped(long workOrderID) throws ServerArchipelException;

    WorkOrder getWorkOrderForShippingStockroomWS(long workOrderID) throws ServerArchipelException;

    WorkOrder getWorkOrderShipToInfoForBOWOL(long workOrderID) throws ServerArchipelException;

    WorkOrder getWorkOrderShipToInfoForBOWOLE(long workOrderID) throws ServerArchipelException;

    void updateWorkOrderStatusToApproved(long workOrderID) throws ServerArchipelException;

    /**
     * Reads the address from the passed work order object rather than from an ID.
     */
    Address getDeliveryAddressFormWorkOrder(WorkOrder workOrderOld) throws ServerArchipelException;

    boolean hasEmblemTemplate(WorkOrder workOrderOld) throws ServerArchipelException;

    boolean hasOpenWOL(long workOrderID) throws ServerArchipelException;

    boolean hasApprovedWOL(long workOrderID) throws ServerArchipelException;

    WorkOrder getWOInfoForPOExportPOS(long workOrderID) throws ServerArchipelException;

    void updateWorkOrderDeliverFromToStock(long deliverFromStockroomID, long deliveryNoteID) throws ServerArchipelException;

    List dynamicGetCollectionForSearchField(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    boolean existWorkOrdersOnWearer(long wearerID) throws ServerArchipelException;

    DTOFinancialInputFields getFinancialInputFields(long workOrderID, long businessUnitID) throws ServerArchipelException;

    ArrayList<WorkOrder> getWorkOrdersForPrintingWithGarmentPickListReport(long pickListID) throws ServerArchipelException;

    boolean existsCOGItemReplacedByWorkOrder(long workOrderID, long wearerEmploymentID) throws ServerArchipelException;

    boolean isReplacementWorkOrder(long originalWorkOrderID) throws ServerArchipelException;

    void updateWorkOrderFromWebClientX(long workOrderID, String statusCode, boolean rejected) throws ServerArchipelException;

    void updateWIReduceMaxInventoryIncrease(long wearerInventoryID) throws ServerArchipelException;

    List<WorkOrder> getReplacementWorkOrdersForNonUniqueItems(long originalWorkOrderID) throws ServerArchipelException;

    WorkOrderResponseDTO getWorkOrderInfoForWOF(long workOrderID) throws ServerArchipelException;

    WorkOrderValidationInfoDTO getWorkOrderValidationInfo(long workOrderID) throws ServerArchipelException;

    boolean isInvoiceHeaderSalesType(long invoiceHeaderID) throws ServerArchipelException;

    /**
     * Fills the passed work order in place after approval.
     */
    void loadWODataAfterApproval(WorkOrder oldWorkOrder, long employeeReplacementTobinID) throws ServerArchipelException;

    List<WorkOrder> getNewWorkOrders(long stockroomID) throws ServerArchipelException;

    boolean existsInProgressWorkOrders(long plantID) throws ServerArchipelException;

    boolean hasInactiveWearerInventory(long invoiceHeaderID) throws ServerArchipelException;

    /**
     * Maps each sales note ID to its delivery note IDs. The input is a Set, so duplicate IDs
     * cannot be passed.
     */
    Map<Long, List<Long>> getDeliveryNotesIDsPerSalesNote(Set<Long> salesNoteIDs) throws ServerArchipelException;

    /**
     * Builds one String from the reference numbers of the sales notes of the delivery notes.
     */
    String getReferenceNumberForInvoice(List<Long> deliveryNoteIDs) throws ServerArchipelException;

    int getStartRentForWorkOrderID(long workOrderID) throws ServerArchipelException;

    boolean existsSequence(String sequenceName) throws ServerArchipelException;

    String getSequenceNextNumber(String sequenceName) throws ServerArchipelException;

}
