package obvatia.dal.garment;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Scope ("prototype")
@Service

public class ReplacementRenewalProcedure implements MethodObject {
    /** Resource bundle */
    private ResourceBundle res;
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    /** Persistence layer objects */
    private IPDPlant pdPlant;
    private IPDWorkOrder pdWorkOrder;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDProductListPerCustomer pdPLPC;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDStockRoom pdStockRoom;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDWEBUserCustomer pdWEBUserCustomer;
    private IPDDepartment pdDepartment;

    /** Appending WorkOrderLine to already Existing WorkOrder */
    boolean appendToExistingWorkOrder;
  private int replacementWO =1 ;
    /** Dialogs ID  */
    private long dialogID;
    boolean hasCentralStock;
    boolean hasINTERNALCALC;
    private boolean hasExtendedCustomerService;
    private int prewashForGarments;
    private boolean isPrewashForGarmentsDefault;
    private int ssWebWorkOrderReservation;

    private long getAutoFlagSubstituteFromDB () {
        try {
            if (AppServer.getInstance ().getAutoFlag (12,session != null && session.getCurrentBusinessUnit() != null && 
            session.getCurrentBusinessUnit().getPlant()!= null ? session.getCurrentBusinessUnit().getPlant().getID() : -1) != null)
            return AppServer.getInstance ().getAutoFlag (12,session != null && session.getCurrentBusinessUnit() != null && 
            session.getCurrentBusinessUnit().getPlant()!= null ? session.getCurrentBusinessUnit().getPlant().getID() : -1).getID ();
            ExceptionHandlerServer.addToLog ("Automatic flag for substitute not found !");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly (e,"Automatic flag for decrease max inventory, substitute not found !");
        }
        return -1;
    }



    private WorkOrder isWorkOrderCreatedBefore(ArrayList<WorkOrder> workOrders,WearerEmployment we,WearerInventory wi){
        Iterator<WorkOrder> it = workOrders.iterator();
        while (it.hasNext()){
            WorkOrder wo = it.next();
            if (wo.getWearerEmployment().getID()==we.getID()){
                // In mode 4 a wearer's work order counts only if it already holds the same
                // product, finishing method and size; in every other mode the first work order of
                // that wearer employment is returned.
                if (replacementWO==4){
                    if (workOrderContainsWearerInventoryProduct(wi,wo)) {
                        return wo;
                    }
                } else{
                    return wo;
                }
            }
        }
        // Null when the list is empty or no work order belongs to this wearer employment.
        return null;
    }


    private boolean workOrderContainsWearerInventoryProduct(WearerInventory wi,WorkOrder wo){
        for (WorkOrderLine wl : wo.getAllWorkOrderLines()){
            // A match needs product, finishing method and size definition all equal; a line
            // differing in any one of them does not count.
            if (wl.getProduct().getID()==wi.getProduct().getID() && wl.getFinishingMethod().getID()==wi.getFinishingMethod().getID() && wl.getSizeDefinition().getID()==wi.getSizeDefinition().getID()   ){
                return true;
            }
        }
        return false;
    }



    private void writeInLogPDA(String str, ImportPDAGarmentOrdering instanceOfImportPDA){
        if (instanceOfImportPDA!=null && str!=null){
            instanceOfImportPDA.writeInLog(str,5);
        }
    }

    private WorkOrder createWorkOrder(Customer customer, WearerInventory wi,
                                      ReplacementRenewal replace, String webUserLoginName, WearerInventory destWi, int origin, long webUserID
            ,ImportPDAGarmentOrdering instanceOfImportPDA,DTOWoReplacement dto) throws Exception {
        BusinessUnit bu = dto.getBusinessUnit();
        try {
            int ssWORKORDERRESERVATION = 1;
            try{
                ssWORKORDERRESERVATION = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WORKORDERRESERVATION" );
            } catch (Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex,"");
                ssWORKORDERRESERVATION =1;
            }
            int settingDefaultWorkorderDelFrom = 2;
            try {
                settingDefaultWorkorderDelFrom = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWORKORDERDELFROM");
            }catch (Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex,"");
            }
            DeliverySchemeProcedures deliverySchemesProcedures  =  Main.getBean(DeliverySchemeProcedures.class);

            if (bu.getPlant()==null){
                pdBusinessUnit.loadInfo (bu);
                pdPlant.loadInfo(bu.getPlant());
            }
            appendToExistingWorkOrder = false;
            // Lock the business unit's work order sequence for the whole lookup-or-create step, so
            // two replacements for the same wearer do not both miss an open work order and each
            // create their own.
            PlantService.lockBUSequence(bu, "SEQ_WORKORDER");
            WearerEmployment we = wi.getWearerEmployment();
            WorkOrder wo = null;
            StockRoom stockRoom = null;
            if (hasCentralStock) {
                // The default stockroom is looked up for the destination inventory item, not the
                // item being replaced; -1 stands for no reason code.
                stockRoom = pdStockRoom.getDefaultStockroomForPLPC(customer.getID(), destWi.getProduct().getID(), destWi.getSizeDefinition().getID(), destWi.getFinishingMethod().getID(),dto.getReasonCode() != null ? dto.getReasonCode().getID()  : -1, true, bu.getID());
            }
            // Mode 2 never looks for an existing work order, so every replacement gets a new one.
            if (replacementWO != 2){
                // A stockroom chosen by the caller wins; the default is used only when none was
                // given, which is marked by -1.
                dto.setStockroomID(hasCentralStock && stockRoom !=null && dto.getStockroomID()==-1 ?  stockRoom.getID() : dto.getStockroomID());
                // Setting value 4 puts new replacement orders on hold until approved.
                dto.setWaitingForApproval(ssWORKORDERRESERVATION == 4);
                wo = pdWorkOrder.getWorkOrderForReplacement(we.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), isFixedStockRoom(dto, stockRoom),dto);
                // Reuse the found work order when the mode is 1 regardless of printing; modes 3
                // and 4 reuse it only while it is unprinted, and mode 4 additionally needs a line
                // with the same product, finishing method and size.
                if (wo!=null && (replacementWO==1 || ( !wo.isWorkOrderPrinted() && (replacementWO==3  ||  (replacementWO==4 && workOrderContainsWearerInventoryProduct(wi,wo))) ) ) ){
                    // This flag is read by createWorkOrderLine to decide whether to merge into a
                    // matching line; it is reset to false at the start of every call, so it
                    // reflects only the latest work order.
                    appendToExistingWorkOrder=true;
                    return wo;
                }
            }
            int determineStartRent=0;
            int startRentReplacement=0;
            try{
                determineStartRent=AppServer.getInstance().getIntSettingValue(bu.getPlant(),"DETERMINESTARTRENT");
            }catch (Exception e){
                ExceptionHandlerServer.handleWithLogOnly(e,"Error");
            }
            try{
                startRentReplacement=AppServer.getInstance().getIntSettingValue(bu.getPlant(),"STARTRENTREPLACEMENT");
            }catch (Exception e){
                ExceptionHandlerServer.handleWithLogOnly(e,"Error");
            }
            Status statusNewWO = deliveryService.getStatus("WO", "10");
            Status statusWaitingWO = deliveryService.getStatus("WO", "05");
            Status statusWaitingSupervisorWO = deliveryService.getStatus("WO", "3");
            wo = new WorkOrder();
            wo.setCreateForReplacementNow(true);

            // Placeholder number; the real one is assigned on create, or drawn from the sequence
            // in test mode.
            wo.setWorkOrderNumber(-999);
            wo.setWearerEmployment(we);
            wo.setCustomer(customer);
            // Web user orders: supervisor approval first, then auto-approval (only without central
            // stock), otherwise a waiting status chosen by the web reservation setting.
            if (webUserID > 0){
                boolean woRequiresSupervisorApproval = deliveryService.isSupervisorApprovalRequired(replace.getDepartment(), customer, webUserID);
                if (woRequiresSupervisorApproval) {
                    wo.setStatus(statusWaitingWO);
                    wo.setiApprovedByCustomer(1);
                } else if (!hasCentralStock && customer.getCustomerInternetOptions() != null && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1) {
                    wo.setStatus(statusNewWO);
                } else {
                    if (ssWebWorkOrderReservation==2){
                        wo.setStatus(statusWaitingSupervisorWO);
                    }else {
                        wo.setStatus(statusWaitingWO);
                    }
                    if ((customer.getCustomerInternetOptions() != null && customer.getCustomerInternetOptions().isWorkOrderSupApprovalReq())
                            || pdWEBUserCustomer.isWorkorderApprovalRequired(customer.getID(), webUserID)) {
                        wo.setApprovedByCustomer(false);
                    }
                }
            }else if (webUserLoginName==null){
                // Origin 4 holds the order for settings 3 and 4; other origins hold it only for
                // setting 4. Any other setting value leaves the origin-4 status unset.
                if (origin==4){
                    switch (ssWORKORDERRESERVATION){
                        case 1:
                        case 2:wo.setStatus(statusNewWO); break;
                        case 3:
                        case 4:wo.setStatus(statusWaitingWO);break;
                    }
                }else{
                    if (ssWORKORDERRESERVATION==4){ wo.setStatus(statusWaitingWO); }
                    else {wo.setStatus(statusNewWO);}
                }
            } else{
                // No delivery source given: the order waits and falls back to the plant default,
                // which is 2 when the setting cannot be read.
                if (dto.getDeliverFrom() == 0){
                    wo.setStatus(statusWaitingWO);
                    dto.setDeliverFrom(settingDefaultWorkorderDelFrom);
                }
                else { wo.setStatus(statusNewWO); }
            }
            wo.setEntryDate(new java.sql.Date(System.currentTimeMillis()));
            wo.setRequestDate(dto.getOrderedDate());
            wo.setExpectedCompleteDate(dto.getExpectedDate());
            wo.setCompletionDate(ABSDateUtils.getABSMaxDate());
            wo.setReferenceNumber(dto.getCustomerReference());
            wo.setBusinessUnit(bu);
            if (hasINTERNALCALC) {
                // Only the first unique item is used: its own business unit becomes the order's
                // unit, and the session unit becomes the internal processing unit.
                if(replace.getUniqueIDs()!=null  && !replace.getUniqueIDs().isEmpty()){
                long uiID = (Long) replace.getUniqueIDs().get(0);
                long buID = HelperService.getIDByCode("UNIQUEITEM", "UNIQUEITEM_ID", "BUSINESSUNIT_ID",  uiID);
                wo.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(buID));
                wo.setInternalProcessingBU(bu);
                } 
            }
            wo.setDeliverFrom(dto.getDeliverFrom());
            wo.setCustomerOwned(dto.isCustomerOwned());
            wo.setBillToCustomerRelated(dto.isCustomerRelated());
            wo.setAllowPhasedDelivery(dto.isAllowPhasedDelivery());
            wo.setOrigin(origin);
            wo.setRemark(dto.getRemark());
            wo.setReasonCode(dto.getReasonCode());
            // The replacement start-rent value applies only when start-rent determination is
            // enabled, that is greater than 0.
            wo.setStartRentFrom(determineStartRent>0 ? startRentReplacement : 0);
            wo.setStartRentDate(null);
            wo.setCreationUserID(getSysUserID());
            wo.setWebUserName(webUserLoginName);
            if (session.getWorkstation()!=null){
                wo.setPlantDepartment(session.getWorkstation().getPlantDepartment());
            } else {
                PlantDepartment pd= pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
                wo.setPlantDepartment(pd);
            }
            // Requires a reason code on the request; a null reason code fails here.
            wo.setReplacement(wo.getReasonCode().getInventoryTrigger()== 6);
            wo.setWorkOrderPrinted(false);
            wo.setActivateReplacementFlag(dto.getActivateFlag());
            wo.setOrderPriority(new OrderPriority(dto.getPriorityID()));
            if(dto.getWorkOrderReferenceNumberID() > 0){
                wo.setWorkOrderReferenceNumber(new WorkOrderReferenceNumber(dto.getWorkOrderReferenceNumberID()));
            }
            if (dto.getDlgCode() != null) {
                try {
                    this.dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dto.getDlgCode());
                    wo.setDialogID(dialogID);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Dialog Code " + dto.getDlgCode() + " was not found into database");
                }
            }
            long departmentID = pdDepartment.getDepartmentIDForWearerEmployment(we.getID());
            RouteStop routeStop = deliverySchemesProcedures.getNextRouteStopForCustomer(dto.getRequestedDate(),
                    customer.getID(), departmentID,  2, true,
                    we.getDeliveryPoint() == null ? -1 : we.getDeliveryPoint().getID(),
                    bu.getPlant().getID());
            // Retry without a delivery point (-2) when the wearer's own delivery point has no
            // route stop.
            if(routeStop == null && we.getDeliveryPoint() != null && we.getDeliveryPoint().getID() > -1) {
                routeStop =  deliverySchemesProcedures.getNextRouteStopForCustomer(dto.getRequestedDate(),
                        customer.getID(), departmentID,2, true, -2, bu.getPlant().getID());
            }
            if(routeStop != null) {
                wo.setRoute(routeStop.getRoute());
            } else {
                writeInLogPDA(" replacement - work order does not have assigned a route because is no Route Stop assigned to : " +
                        "custID = " + customer.getID() + " / custNr = " + customer.getNumber()
                        + " requestedDate = " + dto.getRequestedDate() + " deliv point " + (we.getDeliveryPoint() == null ? -1 : we.getDeliveryPoint().getID())
                        + " plant ID = " + session.getCurrentBusinessUnit().getPlant().getID(),instanceOfImportPDA);
            }
            if (hasCentralStock){
                wo.setExpressOrder(dto.isExpressOrder());
                wo.setProcessingStockRoom(dto.getStockroomID()!=-1 ? new StockRoom(dto.getStockroomID()) :  stockRoom);
                wo.setFixedStockRoom(isFixedStockRoom(dto, stockRoom));
            }
            else if (dto.getStockroomID() != -1){
                wo.setProcessingStockRoom(new StockRoom(dto.getStockroomID()));
            }else if (customer.getOrderingStockRoom() != null){
                wo.setProcessingStockRoom(customer.getOrderingStockRoom());
            }else {//customer.getOrderingStockRoom() == null
                StockRoom stockRoomPrio = stockRoomService.getStockRoomHighestPriorityForBU(wo.getBusinessUnit().getID());
                wo.setProcessingStockRoom(stockRoomPrio);
            }
            // A requested date equal to the maximum date means none was given, so the needed date
            // is calculated instead.
            if (ABSDateUtils.compareSQLDates(dto.getRequestedDate(), ABSDateUtils.getABSMaxDate())!= 0){
                wo.setNeededDate(dto.getRequestedDate());
            } else{
                wo.setNeededDate(calculateWONeededDate(customer.getID(), we.getID(), we.getWearer().getID(), replace.getDestStartDate(),wo.getStatus().getCode()));
            }
            if(dto.getSpecialGradeID() > 0) {
                wo.setSpecialGrade(new QualityGrade(dto.getSpecialGradeID()));
            }

            if (!dto.isTest()) {
                wo.setID(pdWorkOrder.create(wo));
            }  else {
                // In test mode nothing is stored, but a real sequence number is still consumed for
                // display.
                wo.setWorkOrderNumber(Long.parseLong(pdWorkOrder.getSequenceNextNumber("SEQ_WORKORDER_" + wo.getBusinessUnit().getCode())));
            }
            return wo;
        } finally {
            // The sequence lock taken before the existing-order lookup is released here on every
            // path, including the early return of an appended work order and any exception thrown
            // while building the new one.
            PlantService.unlockBUSequence(bu, "SEQ_WORKORDER");
        }
    }

    private boolean isFixedStockRoom(DTOWoReplacement dto, StockRoom stockRoom) {
        // A stockroom is fixed only when it came from the default lookup, never when the caller
        // supplied one.
        if(hasCentralStock  && stockRoom !=null && dto.getStockroomID()==-1){
            return stockRoom.isFixedStockroom();
        }else{
            return false;
        }
    }


    private WorkOrderLine createWorkOrderLine(ReserveProductSizeGradeOnStock reserve,Customer customer, WearerEmployment we,
                                              WorkOrder wo, WearerInventory wi, int orderedQty,
                                              ReasonCode reasonCode, boolean test, boolean isReplaceOnlyQty,int replaceOption,long oldWearerInventoryID)
            throws Exception {
        WorkOrderLine line;
        // When appending, a line with the same product, size, finishing and reason code has its
        // quantity updated instead of getting a second line.
        if(appendToExistingWorkOrder){
            line = pdWorkOrderLine.getWorkOrderLineForReplacement(wo.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), reasonCode.getID());
            if (line != null){
                return updateExistingWOL(reserve,wo,wi,orderedQty,test,line);
            }
        }
        line = new WorkOrderLine();
        line.setInstructions(wi.getRemark());
        line.setProduct(wi.getProduct());
        line.setSizeDefinition(wi.getSizeDefinition());
        line.setFinishingMethod(wi.getFinishingMethod());
        QualityGrade grade;
        // Grade priority: the work order's special grade, then the inventory item's, then the
        // computed default; no grade at all stops the order.
        if (wo.getSpecialGrade() != null) {
            grade = wo.getSpecialGrade();
        } else if (wi.getSpecialGrade() != null) { // try specialgrade of wearer inventory
            grade = wi.getSpecialGrade();
        } else { // then get default
            grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(), wi.getSizeDefinition().getID(), customer, we, reasonCode);
            if (wo.getSpecialGrade() != null) {
                grade = wo.getSpecialGrade();
            }
            if (grade == null) {
                throw new Exception(res.getString(" proxyPL_Message55")+ " " + customer.getNumber() + "/" + wi.getProduct().getCode() + "/" +
                        we.getWearer().getWearerNumber() + "/" + we.getSequenceNumber() + "/" + reasonCode.getCode());
            }
        }
        line.setRequestedGrade(grade);
        line.setReasonCode(reasonCode);
        line.setCompletionDate(ABSDateUtils.getABSMaxDate());
        ProductListPerCustomer plpc = null;
        try {
            plpc = pdPLPC.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()),customer.getID(),wi.getProduct().getID(),
                    wi.getSizeDefinition().getID(),wi.getFinishingMethod().getID(), -1,false , true);
        } catch (Exception e) {
            throw new Exception (res.getString(" proxyPL_Message56")+ " " + customer.getNumber() + "/" +
                    (wi.getProduct().getCode() == null ? String.valueOf(wi.getProduct().getID()) : wi.getProduct().getCode()) + '/' +
                    (wi.getSizeDefinition().getCode() == null ? String.valueOf(wi.getSizeDefinition().getID()) : wi.getSizeDefinition().getCode()) + '/' +
                    (wi.getFinishingMethod().getCode() == null ? String.valueOf(wi.getFinishingMethod().getID()) : wi.getFinishingMethod().getCode()) );
        }
        // A failed lookup and a missing price list entry both give the same error naming customer,
        // product, size and finishing, using codes or IDs when codes are null.
        if (plpc == null) {
            throw new Exception (res.getString(" proxyPL_Message56")+ " " + customer.getNumber() + "/" +
                    (wi.getProduct().getCode() == null ? String.valueOf(wi.getProduct().getID()) : wi.getProduct().getCode()) + '/' +
                    (wi.getSizeDefinition().getCode() == null ? String.valueOf(wi.getSizeDefinition().getID()) : wi.getSizeDefinition().getCode()) + '/' +
                    (wi.getFinishingMethod().getCode() == null ? String.valueOf(wi.getFinishingMethod().getID()) : wi.getFinishingMethod().getCode()) );
        }
        line.setCodeUniquely(plpc.isCodeUniquely());
        line.setQuantityOrdered(orderedQty);
        // Prewash is copied from the price list only when prewash is enabled or on by default;
        // otherwise the line keeps its default.
        if (prewashForGarments != 0 || isPrewashForGarmentsDefault) {
            line.setPrewash(plpc.getAllowPreWash());
        }

        // Status 05 is the waiting status; held orders get no expected or shipping date.
        if (hasExtendedCustomerService && wo.getStatus()!= null &&  !"05".equals((wo.getStatus().getCode())) ) {
            calculateAndSetWOLExpectedDateAndShippingDate(customer, we, wo, line);
            // A real needed date is pushed later to the line's expected date if needed; the
            // maximum date means none is set yet, so the line's date is taken.
            if (ABSDateUtils.compareSQLDates(wo.getNeededDate() , ABSDateUtils.getABSMaxDate()) < 0 ) {
                wo.setNeededDate(ABSDateUtils.getMaxDate(wo.getNeededDate(), line.getExpectedDate()));
            } else {
                wo.setNeededDate(line.getExpectedDate());
            }
        }
        if (wi.getEmblemTemplate() != null ) {
            line.setEmblemTemplate(wi.getEmblemTemplate());
        }
        line.setDbFlag('I');
        createWOLModifications(wi, line);
        createWOLEmblems(we, wi,line);

        // Both branches record the old inventory item; only quantity-only replacements keep the
        // given replace option, others use 0.
        if (isReplaceOnlyQty){
            line.setReplaceOption(replaceOption);
            line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
        }else {
            line.setReplaceOption(0);
            line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
        }

        line.setWorkOrder(wo);
        if (!test) {
            line.setID(pdWorkOrderLine.create(line));
            // Stock is reserved only when delivering from source 2, while emblem reservations are
            // made for every stored line.
            if (wo.getDeliverFrom() == 2L ){
                reserve.makeWorkOrderLineReservation(line, wo);
            }
            List<WorkOrderLineEmblem> emblems = pdWorkOrderLineEmblem.loadAll(line.getID());
            Iterator<WorkOrderLineEmblem> itEmblem = emblems.iterator();
            while (itEmblem.hasNext()){
                WorkOrderLineEmblem emblem = itEmblem.next();
                reserve.makeWorkOrderLineEmblemReservation(emblem);
            }
        }
        return line;
    }
}
