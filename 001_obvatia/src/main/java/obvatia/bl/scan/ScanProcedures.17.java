package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class contains procedures for scanning in and out Items
 * and maintains the relations between items and customers.
 */
@Service
@Scope(value = "prototype")
public class ScanProcedures
        extends ScanProcesses {

    /**
     * Processes an "outScan" to a customer/distributionpoint of an item with a uiID. Provide a new finishing method.
     *
     * @param uiID              id of unique item of which all relations will be set
     * @param newFmID           the new finishing method
     * @param customerID        id of the customer to deliver this uiID to.
     *                          passed is the chosen customerID on which the packing note will be based.
     * @param refDate           the date the item is to be delivered. Null means not determined.
     * @param distributionPoint the destination
     * @param scanFlags         A list of ScanFlag objects that apply to this scan.
     * @throws ScanException            Thrown when the unique item has the wrong type, supplied wrong arguments.
     * @throws ServerArchipelException  for a failed database call
     */
    @SuppressWarnings("unchecked")
    public void processOutScanFromScansAndCounts(long uiID, long newFmID, long customerID,
                                                 Date refDate, long distributionPoint,
                                                 ArrayList scanFlags) throws ServerArchipelException, ScanException {
        // The date without time is used for the washes count, the loan return, the product list
        // lookups and the variations. The timestamp at 125 marks the scan moments.
        Date currentDate = new Date(System.currentTimeMillis());

        UniqueItem  currentUniqueItem = getCurrentUniqueItem(uiID);

        // After a reconnect, a missing item most likely means the session was lost. The user is
        // asked to scan again instead of getting the type error below.
        if (currentUniqueItem == null && getSession().isReconnected()) {
            throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() +
                      ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
        }
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        // check the unique item
        if (!(currentUniqueItem instanceof UniqueItemPool )) {
            // This also covers a null item when the session was not reconnected.
            throw new ScanException(res.getString("msgUnique_item_is_not"));
        }

	    // Route lookup only happens when there is no plant process. With a plant process the scan
	    // is stored without route control.
	    boolean scanByRoute = (plantProcess == null) ? isScanByRoute() : false;
    	
        UniqueItemPool uniqueItem = (UniqueItemPool) currentUniqueItem;


        pdUniqueItem.loadInfo(uniqueItem); // loads up the product properties in the item

        // First check whether we need to process a GD Transaction
        DistributionPoint dp =  uniqueItem.getDistributionPoint();
        // A garment dispenser transaction is only considered for an item with no related customer
        // that still sits at a distribution point. The dispenser is looked up by that point's
        // customer and delivery point.
        if(uniqueItem.getRelatedCustomer() == null &&  dp != null) {
            pdDistributionPoint.loadRelatedInfo(dp);
            GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(dp.getDepartment().getCustomer().getID(), dp.getDeliveryPoint().getID());

            if (gd != null) {
                if (pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())) {
                    CustomerGarmentDispenser cgd = new CustomerGarmentDispenser (dp.getDepartment().getCustomer().getID());
                    pdCustomerGarmentDispenser.loadInfo(cgd);
                    // Create the GD transaction internally unless the dispenser's interface type is 6
                    if (cgd.getInterfaceI() != 6) {
                        long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());

                        java.sql.Timestamp now  = new java.sql.Timestamp(System.currentTimeMillis());
                        GDTransaction gdTransaction = new GDTransaction();
                        gdTransaction.setCustomer(dp.getDepartment().getCustomer());
                        gdTransaction.setGdTransactionType(21);
                        gdTransaction.setCreationDate(now);
                        gdTransaction.setStatus(new Status(gdTransactionStatusID));
                        gdTransaction.setGarmentDispenserCode(gd.getCode());
                        gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
                        // This runs before 126 stamps the new out-scan time, so the last issue
                        // date is the item's previous out-scan. An item that was never scanned out
                        // uses today instead.
                        gdTransaction.setLastIssueDate(uniqueItem.getLastOutScanDate() == null ?
                                                       ABSDateUtils.fromTimestampToDate(now) : ABSDateUtils.fromTimestampToDate(uniqueItem.getLastOutScanDate()));
                        gdTransaction.setProductCode(uniqueItem.getProduct().getCode());
                        gdTransaction.setSizeCode(uniqueItem.getSizeDefinition().getCode());
                        gdTransaction.setNumberOfWashings(0L);
                        gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
                        gdTransaction.setChangesPerWeek(0);
                        gdTransaction.setPersonalizedItem(false);
                        gdTransaction.setCredit(0);
                        gdTransaction.setCustomerOwned(false);

                        pdGDTransaction.create(gdTransaction);
                    }
                }
            }
        }
        // update lastScanDate in uniqueItem
        java.sql.Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        uniqueItem.setLastOutScanDate(timestamp);
        uniqueItem.setLastScanDate(timestamp);
        // It is also possible for outscans to disregard the stock location the item was still assigned to
        // For instance it was not inscanned but found somewhere and the stock does not correctly reflect this
        uniqueItem.setActiveStockLocation(null);
        // Keep the old stay before it is overwritten at 135. The exchange check further down
        // compares this previous stay with the new one.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);

        long stayID = getStayIdForOutscanGarment();
        uniqueItem.setStay(new Stay(stayID));
        setTotalWashesAndPutFlagIfNeeded(currentDate, uniqueItem, stayID);
        uniqueItem.setDeliveryFromStock(false);
        uniqueItem.setPlannedDeliveryDate(null);
        if(uniqueItem.getDistributionPoint() != null){
	        // Record where the item was before 142 replaces the distribution point. The exchange
	        // handling below needs this link, and it stays unset when the item had no distribution
	        // point.
	        uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        }
        uniqueItem.setDistributionPoint(new DistributionPoint(distributionPoint));
	    uniqueItem.setFinishingMethod(new FinishingMethod(newFmID));
        // register the return of an unrelated loan
        if (uniqueItem.getUnrelatedLoan() != null) {
            UnrelatedLoan unrelatedLoan = uniqueItem.getUnrelatedLoan();
            pdUnrelatedLoan.loadInfo(unrelatedLoan);
            // Each out-scan of a loaned item counts one returned piece and unlinks the item from
            // the loan.
            unrelatedLoan.setReturnedQty(unrelatedLoan.getReturnedQty() + 1);
            unrelatedLoan.setReturnDate(currentDate);
            pdUnrelatedLoan.storeInfo(unrelatedLoan);
            uniqueItem.setUnrelatedLoan(null);
        }

        DeliveryScan deliveryScan = new DeliveryScan();

        // Fill out the scan table.
        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        if(hasInternalCalc) {
            deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
        }
        deliveryScan.setTimestamp(timestamp);
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        deliveryScan.setCustomerLink(new CustomerLink(customerID));
        deliveryScan.setWearerEmploymentLink(null);
        DistributionPoint distrPoint = new DistributionPoint(distributionPoint);
        // The distribution point must be loaded before its delivery point ID can be read on the
        // next lines.
        pdDistributionPoint.load(distrPoint); //Must load the DP into it because of the way loading works with parent objects
        deliveryScan.setDistributionPointLink(new DistributionPointLink(distributionPoint));
        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(distrPoint.getDeliveryPoint().getID()));

        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        // The finishing method was already replaced at 143, so the scan records the new finishing
        // method, not the one the item arrived with.
        deliveryScan.setFinishingMethod(new FinishingMethod(uniqueItem.getFinishingMethod().getID()));
        // The packing note is left empty, and the calling procedure is expected to fill it.
        deliveryScan.setPackingNote(null);  // Whoever uses this must put something there.
        deliveryScan.setFromStock(uniqueItem.isDeliveryFromStock());
        // Delivery from stock was cleared at 137, so the previous stay recorded here is always the
        // item's current stay, the one assigned at 135.
        deliveryScan.setPreviousStay(uniqueItem.isDeliveryFromStock() ? null : uniqueItem.getStay());
        deliveryScan.setReasonCode(null); // this property is not used at this wrapper level.
        deliveryScan.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());

        deliveryScan.setChargeWashing(true);
        deliveryScan.setOutScanNoDelivery(0);

        // The plannedDeliveryDate is set to the refDate passed in by the calling outscan procedure.
        deliveryScan.setPlannedDeliveryDate(refDate);

        if(scanByRoute){
	        Route outgoingRoute = null;
	        Date routeDate = currentDate;
	        try{
	            DeliveryPoint delPoint = new DeliveryPoint(deliveryScan.getDeliveryPointLink().getID());
	            // A count of zero skips the search loop entirely. The plant comes from the plant
	            // process if there is one, otherwise from the session's business unit.
	            boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(customerID, delPoint.getID(), (plantProcess == null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : plantProcess.getPlant().getID()) == 0 ? false : true;

	            //we look up to one year forward
	            for(int count = 0; hasStops && count < 365 && outgoingRoute == null; count++){
	                routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate,customerID, -1, 2, false, false);
	                RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate, customerID, delPoint.getID(), (plantProcess == null) ? null : plantProcess.getPlant(), 0);
	                if(routeStop != null){
	                    outgoingRoute = routeStop.getRoute();
	                    ArrayList rs = new ArrayList();
	                    rs.add(routeStop);
	                    // Only the stop that was found is attached to the route.
	                    outgoingRoute.setAllRouteStops(rs);
	                 }
	                 else{
	                     routeDate = ABSDateUtils.getDatePlusDays(routeDate,1);
	                 }
	            }
	        }
	        catch(Exception e){
	            ExceptionHandlerServer.handle(e);
	        }
	        if(outgoingRoute != null){
				// routeDate is the date on which the stop was found, so the route control matches
				// that day's run.
				deliveryScan.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(outgoingRoute.getID(),routeDate));
			}
        }
        
        // The item has to be stored before the scan records that reference it are created.
        long transactionTypeID = getTransactionTypeIdForOutscan();
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        fillScan(scan, uniqueItem, null, timestamp, customerID, new DistributionPoint(distributionPoint));

        pdUniqueItem.storeInfo(uniqueItem);
        // Any loss record for this item gets today as its returned date.
        pdUniqueItemLoss.updateReturnedDateForInscan(uniqueItem.getID(), new java.sql.Date(System.currentTimeMillis()));
        // Flags are adjusted for the pool out-scan before being attached to the scan at 224, so
        // the stored scan carries the updated list.
        updateFlagsForPoolOutscan(scanFlags, uniqueItem);
        pdDeliveryScan.create(deliveryScan);
        scan.setAllFlags(scanFlags);
        pdScan.create(scan);

        boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,customerID, uniqueItem.getProduct().getID(),
                                                                                         uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
                                                                                         -1, false, true );
        // Label data is only prepared for pool type 3 items whose customer product list has a
        // delivery label layout, on a workstation with label printers.
        if(uniqueItem.getPoolItem() == 3) {
            // load the label data when a delivery label layout and label printers are configured
            if (plpc != null && plpc.getDeliveryLabelLayout() != null && (getSession().getWorkstation().getWorkstationLabelPrinters() != null && !getSession().getWorkstation().getWorkstationLabelPrinters().isEmpty())) {
                try {
                    long labelLayoutID = -1;
                    if(plpc.getDeliveryLabelLayout() != null) {
                        labelLayoutID = plpc.getDeliveryLabelLayout().getID();
                    }
                    
                    long labelPrinterID = scanService.getConfiguredLabelPrinterID(labelLayoutID); // get the printer

                    // -1 means no layout or no configured printer. In that case the item's related
                    // data is not loaded.
                    if(labelPrinterID != -1 && labelLayoutID != -1){
                        uniqueItem.setRelatedCustomer(new Customer(customerID));
                        pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());

                        pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
                        pdDeliveryPoint.loadInfo(uniqueItem.getDistributionPoint().getDeliveryPoint());
                        pdProduct.load(uniqueItem.getProduct());
                        if(uniqueItem.getBusinessUnit().getPlant() != null){
                            pdPlant.loadInfo(uniqueItem.getBusinessUnit().getPlant());
                        }
                    }
                }
                catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
        
        // Additional handling of items that were exchanged.
        if(uniqueItem.getPrevStay().getID() == uniqueItem.getStay().getID() && uniqueItem.getLastDistributionPointLink() != null) { // item did not go through the plant so there must have been an exchange

            DistributionPoint dip = new DistributionPoint( uniqueItem.getLastDistributionPointLink().getID());
            // The customer is the owner of the previous distribution point, not the customerID
            // passed in.
            Customer cust = new Customer(pdDistributionPoint.getCustomerOfDistributionPoint(dip.getID()));
            
            //adjust the OSI so rental mutations will be adjusted
            if(recOnSiteInv) {
                pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(currentDate, cust.getID(), dip.getID(),
                        uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
                        5, null, -1);
            }
            
            // Check if the product can be exchanged without notification
            plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,cust.getID(), uniqueItem.getProduct().getID(),
                                                                                         uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
                                                                                         -1, false, true);
            DistributionPoint packingNoteDistributionPoint = new DistributionPoint(distributionPoint);
            // A delivery variation is recorded only when the previous point's product list allows
            // delayed even exchange, and the item now goes to a different distribution point.
            if(plpc != null && plpc.getDelayedEvenExchange() > 0 && packingNoteDistributionPoint != null && packingNoteDistributionPoint.getID() != uniqueItem.getLastDistributionPointLink().getID()) {
                DeliveryVariations delVars = new DeliveryVariations(-1);
                delVars.setDistributionPoint(dip);
                delVars.setProduct(uniqueItem.getProduct());
                delVars.setSizeDefinition(uniqueItem.getSizeDefinition());
                delVars.setFinishingMethod(uniqueItem.getFinishingMethod());
                delVars.setDeliveryDate(currentDate);
                // Each exchanged item adds one unit to the previous distribution point's variation
                // for today.
                delVars.setAmount(1);
                delVars.setFixedAmount(false);
                delVars.setProcessed(false);
                delVars.setOrigin(1);
                delVars.setUpdateRentQty(false);

                try {
                    pdDeliveryVariations.create(delVars);
                }
                catch(Exception e) {                                                                                               //identical rec found
                    // A unique or primary key violation means a matching variation already exists.
                    // It is looked up by its unique index and its amount is raised by one instead.
                    if((e instanceof  UniqueConstrainedException) || ((e instanceof SQLException) && (((((SQLException)e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) || (((SQLException)e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))))) {
                        DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(),
                                                                                                            delVars.getProduct().getID(),
                                                                                                            delVars.getSizeDefinition().getID(),
                                                                                                            delVars.getFinishingMethod().getID(),
                                                                                                            -1,
                                                                                                            false,
                                                                                                            delVars.getDeliveryDate(),
                                                                                                            delVars.getOrigin(),
                                                                                                            delVars.getCauseNote().getID(),
                                                                                                            delVars.isUpdateRentQty(),
                                                                                                            delVars.getSoilCountSubType(),
                                                                                                            delVars.getReference(),
                                                                                                            (delVars.getWebOrderLine() == null) ? -1 : delVars.getWebOrderLine().getID(),
                                                                                                            -1,
                                                                                                            -1,
                                                                                                            -1);
                        if(delVar != null) { //inc amount by one
                            delVar.setAmount(delVar.getAmount()+1);
                            pdDeliveryVariations.store(delVar);

                        }
                        else {
                            // The duplicate was reported but no matching row was found, so the
                            // original error is handled.
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    else {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }
        // History is written with a quantity of 1.0 for the workstation's plant department when
        // batch job use is enabled.
        if(useBatchJob){
            pdProduct.loadInfo(uniqueItem.getProduct());
            PlantDepartment plantDepartment = new PlantDepartment(getSession().getWorkstation().getPlantDepartment().getID());
            pdPlantDepartment.load(plantDepartment);
            createOptimaHistory(uniqueItem.getProduct(), 1.0, true, plantDepartment);
        }

    }
}
