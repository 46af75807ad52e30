package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.IPrintQueue;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {
    /**
     * Issues a non-pool unique item.
     */
    public ArrayList issueNonPoolUniqueItem(boolean issueDirect, WearerInventory wearerInventory, Product product,
                                            SizeDefinition sizeDef, FinishingMethod finishingMethod,
                                            WearerEmployment wearerEmployment, long workOrderID,
                                            BusinessUnit processBusinessUnit, Date deliveryDate, Route route,
                                            int startRentFrom, Date startDateFullRent, Date endDateFullRent,
                                            ReasonCode reasonCode, Date flagStartDate, Supplier supplier, Currency currency,
                                            Customer customerRelated, boolean itemWillBeSold, boolean itemFreeOfCharge,
                                            QualityGrade qualityGrade, QualityGrade requestedGrade, int garmSeqNo,
                                            boolean issueFromStock, UniqueItemNonPool uniqueItem, List modifications,
                                            List emblems, long codeLabelLayoutID, long nameLabelLayoutID,
                                            long codeLabelPrinterID, long nameLabelPrinterID,
                                            boolean issueFromUniqueStock, boolean issueAsLeaseItem,
                                            double replacementPrice, boolean putMissingFlag, Date missingFlagDate,
                                            String missingFlagRemark, SubstituteProduct substProduct,
                                            SubstituteSize substSize, WorkOrderLine workOrderLine,
                                            boolean issueCustomerOwned, boolean updateUniqueItemsProductSize,
                                            boolean calledFromDirectIssue, List uiFlagMissingModifications,
                                            int optionSelected, long stopID, DTONumber2 dtoPhaseInQty,
                                            List<QualityGrade> cachedQG) throws ServerArchipelException {

        // Delegates with calledFromReceiveItemsFromPO false, no purchase order line and no
        // preloaded product list per customer, so the product list is looked up during the issue.
        return issueNonPoolUniqueItem(issueDirect, wearerInventory, product, sizeDef, finishingMethod, wearerEmployment,
                workOrderID, processBusinessUnit, deliveryDate, route,
                startRentFrom, startDateFullRent, endDateFullRent, reasonCode, flagStartDate, supplier, currency,
                customerRelated,
                itemWillBeSold, itemFreeOfCharge, qualityGrade, requestedGrade, garmSeqNo,
                issueFromStock, uniqueItem, modifications, emblems, codeLabelLayoutID, nameLabelLayoutID,
                codeLabelPrinterID, nameLabelPrinterID,
                issueFromUniqueStock, false, null, issueAsLeaseItem, replacementPrice, putMissingFlag, missingFlagDate, missingFlagRemark,
                substProduct, substSize, workOrderLine, issueCustomerOwned, updateUniqueItemsProductSize,
                calledFromDirectIssue, uiFlagMissingModifications,
                optionSelected, stopID, dtoPhaseInQty,null, cachedQG);
    }

    /**
     * Issues a non-pool unique item.
     */
    public ArrayList issueNonPoolUniqueItem(boolean issueDirect, WearerInventory wearerInventory, Product product,
                                            SizeDefinition sizeDef, FinishingMethod finishingMethod,
                                            WearerEmployment wearerEmployment, long workOrderID,
                                            BusinessUnit processBusinessUnit, Date deliveryDate, Route route,
                                            int startRentFrom, Date startDateFullRent, Date endDateFullRent,
                                            ReasonCode reasonCode, Date flagStartDate, Supplier supplier, Currency currency,
                                            Customer customerRelated, boolean itemWillBeSold, boolean itemFreeOfCharge,
                                            QualityGrade qualityGrade, QualityGrade requestedGrade, int garmSeqNo,
                                            boolean issueFromStock, UniqueItemNonPool uniqueItem, List modifications,
                                            List emblems, long codeLabelLayoutID, long nameLabelLayoutID,
                                            long codeLabelPrinterID, long nameLabelPrinterID, boolean issueFromUniqueStock,
                                            boolean calledFromReceiveItemsFromPO, PurchaseOrderLine purchaseOrderLine,
                                            boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag,
                                            Date missingFlagDate, String missingFlagRemark, SubstituteProduct substProduct,
                                            SubstituteSize substSize, WorkOrderLine workOrderLine,
                                            boolean issueCustomerOwned, boolean updateUniqueItemsProductSize,
                                            boolean calledFromDirectIssue, List uiFlagMissingModifications,
                                            int optionSelected, long stopID, DTONumber2 dtoPhaseInQty,
                                            ProductListPerCustomer plpc,
                                            List<QualityGrade> listQG) throws ServerArchipelException {

        long workOrderLineID = -1;
        long webServiceTransactionID = -1;
        boolean createWebServiceTransactionForProductSizChange = false;

        // Zero means no option was passed, so the plant setting UPDATEGRADEUPONISSUE is read; if
        // that read fails, the value stays 0 and only the log records it.
        if (optionSelected == 0) {
            try {
                optionSelected = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "UPDATEGRADEUPONISSUE");
            }
            catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }

        if (workOrderLine != null) {
            workOrderLineID = workOrderLine.getID();
        }

        boolean scanByRoute = isScanByRoute();
        long qg_id = qualityGrade.getID();
        // The grade is resolved from listQG first; a miss loads it and appends it to listQG, so
        // the caller's list grows and later calls in the same batch reuse the loaded grade. listQG
        // must therefore be non-null and mutable.
        Optional<QualityGrade> qgOptional = listQG.stream().filter(q -> q.getID() == qg_id).findFirst();
        if(qgOptional.isPresent()) {
            qualityGrade = qgOptional.get();
        } else {
            pdQualityGrade.loadInfo(qualityGrade);
            listQG.add(qualityGrade);
        }

        Timestamp now = new Timestamp(System.currentTimeMillis());
        Date today = new Date(System.currentTimeMillis());
        Flag flagFreeOfCharge = getAutomaticFlag(5);
        Flag flagMissingEmblem = getAutomaticFlag(11);
        Flag flagSubstitute = getAutomaticFlag(12);
        UniqueItemNonPool oldUniqueItem = null;

        // When a phase-in quantity is given, its ID names the wearer inventory whose product, size
        // and finishing method IDs drive the requested size and finishing method further down.
        WearerInventory phasedInWI = dtoPhaseInQty != null ? new WearerInventory(dtoPhaseInQty.getID()) : null;
        if (phasedInWI != null) {
            pdWearerInventory.loadProdSizeFmIDs(phasedInWI);
        }


        // An ID above zero means an existing item is being reissued. Its stored state is loaded
        // before any setter runs, because oldUniqueItem is the reference for the product, size,
        // stock and residual value decisions below.
        if (uniqueItem.getID() > 0) {
            oldUniqueItem = new UniqueItemNonPool(uniqueItem.getID());
            try {
                pdUniqueItem.load(oldUniqueItem);
                uniqueItem.setSecondaryID(oldUniqueItem.getSecondaryID());
                pdUniqueItem.updateSecondaryIDBU(uniqueItem.getID(), processBusinessUnit.getID());
            }
            catch (NoDataFoundException ndfe) {
                // A positive ID with no stored row stops the issue here, before anything is
                // written.
                throw new ServerArchipelException(res.getString("msgUniqueItemNotFound"));
            }
        }

        uniqueItem.setBusinessUnit(processBusinessUnit);
        uniqueItem.setIdCodeSequenceNumber(1);
        // The previous status must be captured before the status is overwritten below.
        uniqueItem.setPrevStatus(uniqueItem.getStatus());

        uniqueItem.setStartRentFrom(startRentFrom);
        // Outside a plant process, start-rent options 1 and 5 give status 20 and every other
        // option gives 30. Inside a plant process, the status is always 20.
        if (plantProcess == null) {
            uniqueItem.setStatus(getStatus(startRentFrom == 1 || startRentFrom == 5 ? "20" : "30"));
        } else {
            uniqueItem.setStatus(getStatus("20"));
        }
        uniqueItem.setStatusChangeDate(now);


        if (plantProcess == null) {
            uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
        } else {
            uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 23, getSession().getLocale())));
        }
        uniqueItem.setStayChangeDate(now);
        uniqueItem.setPlannedDeliveryDate(deliveryDate);
        uniqueItem.setLastInScanDate(null);
        uniqueItem.setLastOutScanDate(null);
        uniqueItem.setLastScanDate(now);
        uniqueItem.setItemInfoUpdateDate(today);


        SizeDefinition originalRequestedSize = phasedInWI == null ? sizeDef : phasedInWI.getSizeDefinition();
        // The requested size counts as an alternative only for an existing item whose stored size
        // is registered as an alternative for it. In that case the stored size is not kept, and
        // the requested size is written instead.
        boolean alternativeSize = oldUniqueItem != null && pdAlternativeSizeDefinition.isAlternativeForSize(oldUniqueItem.getSizeDefinition().getID(), originalRequestedSize.getID());

        // Product precedence: substitute product, then the stored product of an existing item (or
        // the requested product when updateUniqueItemsProductSize is set), then the requested
        // product. With a phase-in quantity on a new item, the product already on uniqueItem is
        // left unchanged.
        if (substProduct != null) {
            uniqueItem.setProduct(substProduct.getProduct());
            createWebServiceTransactionForProductSizChange = true;
        } else if (oldUniqueItem != null) {
            uniqueItem.setProduct(updateUniqueItemsProductSize ? product : oldUniqueItem.getProduct());
        }

        //we have to keep the original product set on uniqueItem
        else if(dtoPhaseInQty == null) {
            uniqueItem.setProduct(product);
        }

        // Size follows the same precedence as product, except that an alternative size bypasses
        // the substitute and stored sizes and writes the requested size.
        if (substSize != null && !alternativeSize) {
            uniqueItem.setSizeDefinition(substSize.getSize());
            createWebServiceTransactionForProductSizChange = true;
        } else if (oldUniqueItem != null && !alternativeSize) {
            uniqueItem.setSizeDefinition(updateUniqueItemsProductSize ? sizeDef : oldUniqueItem.getSizeDefinition());
        }

        //we have to keep the original sizeDef set on uniqueItem
        else if(dtoPhaseInQty == null || alternativeSize) {
            uniqueItem.setSizeDefinition(originalRequestedSize);
        }

        // A positive Number2 on the phase-in DTO overrides the passed finishing method with that
        // ID.
        uniqueItem.setFinishingMethod(dtoPhaseInQty != null && dtoPhaseInQty.getNumber2() > 0 ? new FinishingMethod(dtoPhaseInQty.getNumber2()) : finishingMethod);

        uniqueItem.setPoolItem(2);
        // Captured before the customer-owned flag is overwritten. For a new item (ID -1) it equals
        // the requested flag; for an existing item it is the prior stored value. It later decides
        // the garment sales status.
        boolean saveCOGUnique = uniqueItem.getID() == -1 ? issueCustomerOwned : uniqueItem.isCustomerOwned();
        uniqueItem.setCustomerOwned(issueCustomerOwned);

        uniqueItem.setRelatedCustomer(customerRelated);
        uniqueItem.setDeliveryFromStock(true);
        uniqueItem.setStartRentFrom(startRentFrom);

        StockRoom stockRoom = null;

        //set the fixed info purchase date
        if (uniqueItem.getUniqueItemFixedInfo() == null) {
            uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo());
        }
        uniqueItem.getUniqueItemFixedInfo().setPurchaseDate(today);
        uniqueItem.getUniqueItemFixedInfo().setLossChargeInvoiceLine(new InvoiceLineProduct(0));
        uniqueItem.getUniqueItemFixedInfo().setLossChargeDate(null);

        boolean isFirstIssue = false;
        // The first issue date is written only once. Option 4 uses the full-rent start date.
        // Status 30 leaves it unset, so a later issue with another status still counts as the
        // first issue. Option 5 uses the full-rent start date, and any other option uses today.
        if (uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
            isFirstIssue = true;
            if (startRentFrom == 4) {
                uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(startDateFullRent);
            } else if (!uniqueItem.getStatus().getCode().equals("30")) {
                if (startRentFrom == 5) {
                    uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(startDateFullRent);
                } else {
                    uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(today);
                }
            }
        }

        // The last issue date is rewritten on every issue. Option 4 takes precedence even for
        // status 30; otherwise status 30 clears the date.
        if (startRentFrom == 4) {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(startDateFullRent);
        } else if (uniqueItem.getStatus().getCode().equals("30")) {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(null);
        } else if (startRentFrom == 5) {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(startDateFullRent);
        } else {
            uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(today);
        }

        // Status 30 does not count as an issue, so the issue counter and the days-in-stock figure
        // are left unchanged.
        if (!uniqueItem.getStatus().getCode().equals("30")) {
            uniqueItem.getUniqueItemFixedInfo().setNumberOfIssues(uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() + 1);
        }

        uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(endDateFullRent);
        if (substSize != null && substSize.getQualityGrade() != null) {
            uniqueItem.getUniqueItemFixedInfo().setQualityGrade(substSize.getQualityGrade());
        } else if (optionSelected == 2 || uniqueItem.getUniqueItemFixedInfo().getQualityGrade() == null) {
            uniqueItem.getUniqueItemFixedInfo().setQualityGrade(qualityGrade);
        }

        if (!uniqueItem.getStatus().getCode().equals("30")) {
            // Example: 12 days from the previous issue plus 30 days between the last on-stock date
            // and today gives 42.
            uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() + ABSDateUtils.getNoDaysInBetween(uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate(), today));
        }
        uniqueItem.getUniqueItemFixedInfo().setSupplier(supplier);
        uniqueItem.getUniqueItemFixedInfo().setCurrency(currency);
        if (uniqueItem.getID() == -1) {
            uniqueItem.getUniqueItemFixedInfo().setPurchasePrice(0);
        }
        // When receiving from a purchase order, the order's supplier, currency and price replace
        // the values passed in. The supplier and currency are replaced only if the line has a
        // header.
        if (calledFromReceiveItemsFromPO && purchaseOrderLine != null) {
            if (purchaseOrderLine.getPurchaseOrderHeader() != null) {
                uniqueItem.getUniqueItemFixedInfo().setSupplier(purchaseOrderLine.getPurchaseOrderHeader().getSupplier());
                uniqueItem.getUniqueItemFixedInfo().setCurrency(purchaseOrderLine.getPurchaseOrderHeader().getCurrency());
            }
            uniqueItem.getUniqueItemFixedInfo().setPurchasePrice(purchaseOrderLine.getPurchasePrice());
        }
        uniqueItem.getUniqueItemFixedInfo().setReasonCode(reasonCode);

        // The stock room is read from the stored location before the location is possibly cleared
        // below. It is then used for the stock reservation lookup and the issue history.
        if (uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
            pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
            stockRoom = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom();
        }

        int moveItemsIntoTransit = 0;
        // If the module or setting lookup fails, moveItemsIntoTransit stays 0. As a result, the
        // location is cleared.
        try {
            boolean hasPOSplitModule = AppServer.getInstance().hasModule(ABSModules.POSPLIT);
            boolean hasShipmentListModule = AppServer.getInstance().hasModule(ABSModules.SHIPMENTLIST);
            if (stockRoom != null && (hasPOSplitModule || hasShipmentListModule)) {
                moveItemsIntoTransit = (int) HelperService.getIDByCode("stockRoom", "stockRoom_ID", "MoveItemsIntoTransit", stockRoom.getID());
            }

        } catch (ServerArchipelException e) {
        }

        // The stock room location is kept only when the stock room is configured to move items
        // into transit (value 1).
        if (moveItemsIntoTransit != 1) {
            uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(null);
        }

        if (workOrderID != -1) {
            uniqueItem.getUniqueItemFixedInfo().setIssuedByWorkOrder(new WorkOrder(workOrderID));
        }
        uniqueItem.setGarmentSequenceNumber(garmSeqNo);
        uniqueItem.setWearerInventory(wearerInventory);
        uniqueItem.setWearerEmployment(wearerEmployment);
        uniqueItem.setFreeExtraGarment(itemFreeOfCharge);

        //manage flags
        if (itemFreeOfCharge) {
            //set free of charge flag
            if (flagFreeOfCharge != null) {
                UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagFreeOfCharge, flagStartDate, "");
                uniqueItemFlag.setDbFlag('I');
                // The flag list may be null on a fresh item, so each flag branch creates it before
                // adding. Flags marked 'I' are inserted when the item is persisted.
                if (uniqueItem.getAllUniqueItemFlags() == null) {
                    uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                }
                uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
            }
        }
        if (putMissingFlag) {
            //set missing emblem flag
            if (flagMissingEmblem != null) {
                UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagMissingEmblem, missingFlagDate, missingFlagRemark);
                uniqueItemFlag.setDbFlag('I');
                if (uniqueItem.getAllUniqueItemFlags() == null) {
                    uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                }
                uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
            }
        }
        if (substProduct != null) {
            if (flagSubstitute != null) {
                UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagSubstitute, null, "");
                // The substitute flag gets the maximum date as its start date instead of a given
                // date.
                uniqueItemFlag.setStartDate(ABSDateUtils.getABSMaxDate());
                uniqueItemFlag.setDbFlag('I');
                if (uniqueItem.getAllUniqueItemFlags() == null) {
                    uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                }
                uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
            }
        }

        if (uiFlagMissingModifications != null && !uiFlagMissingModifications.isEmpty()) {
            if (uniqueItem.getAllUniqueItemFlags() == null) {
                uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
            }
            uniqueItem.getAllUniqueItemFlags().addAll(uiFlagMissingModifications);
        }

        //route
        if (scanByRoute && plantProcess == null) {
            // The route record is built with the current item ID, which is -1 for a new item. The
            // real ID is set after create, before the route is saved.
            uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(deliveryDate);
            if (route != null && route.getID() > 0) {
                uniqueItem.getUniqueItemRoute().setPlannedOutRoute(route);
            }

            // An explicit stop wins. Otherwise, with ROUTECONTROLCREATION 3 or 4, a missing route
            // control is created for the route and date, and the stop is taken from the wearer's
            // next delivery date.
            if (stopID > 0) {
                uniqueItem.getUniqueItemRoute().setPlannedOutStop(new Stop(stopID));
            } else {
                try {
                    //check setting ROUTECONTROLCREATION
                    long idPlant = (long) HelperService.getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "PLANT_ID", uniqueItem.getBusinessUnit().getID());

                    int settingRouteControl = AppServer.getInstance().getIntSettingValue(new Plant(idPlant), "ROUTECONTROLCREATION");
                    if (settingRouteControl == 3 || settingRouteControl == 4) {
                        RouteControl rc = null;
                        if (route != null) {
                            rc = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
                        }

                        if (route != null && route.getID() > 0 && rc == null) {
                            pdRoute.load(route); //load the plant for the route
                            PackingNoteGenerator packingNoteGenerator = Main.getBean(PackingNoteGenerator.class);
                            packingNoteGenerator.createNewRouteControl(route, deliveryDate, route.getPlant(), 1, true);
                        }

                        DTODeliveryDateWithRouteStop dtoDeliveryDateWithRouteStop = contractService.getNextDeliveryDateWithRouteStopFromWearer(ABSDateUtils.fromDateToLong(deliveryDate), wearerEmployment.getWearer().getCustomer().getID(), wearerEmployment.getDistributionPoint() != null && wearerEmployment.getDistributionPoint().getDepartment() != null ? wearerEmployment.getDistributionPoint().getDepartment().getID() : -1, 2, true, wearerEmployment.getWearer().getID(), -1, true);
                        if (dtoDeliveryDateWithRouteStop != null && dtoDeliveryDateWithRouteStop.getPlannedOutStopID() > 0) {
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(new Stop(dtoDeliveryDateWithRouteStop.getPlannedOutStopID()));
                        }

                    }
                } catch (ServerArchipelException exc) {
                    // Route lookup failures are only logged, so the issue continues without a
                    // planned stop.
                    ExceptionHandlerServer.addToLogOnly(ABSStringUtils.getPrintStackTrace(-1, 0));

                }
            }
        }


        uniqueItem.setAllUniqueItemModifications(modifications);

        if (issueAsLeaseItem) {
            //set the default values for lease weeks
            if (uniqueItem.getID() == -1 || uniqueItem.getLeaseWeeks() == null) {

                uniqueItem.setLeaseWeeks(0);
                uniqueItem.setReplacementPrice(replacementPrice);
                uniqueItem.setResidualValueAmount(replacementPrice);
                uniqueItem.setResidualValue(100.0);
            }
        } else {
            uniqueItem.setResidualValue(0);
        }


        //compute the residual value and the replacement price before the unique item is stored
        try {
            if (plpc == null) {
                plpc = scanService.getProductListPerCustomer(wearerEmployment.getWearer().getCustomer().getID(),
                        product.getID(),
                        sizeDef.getID(),
                        finishingMethod.getID(),
                        ABSDateUtils.fromDateToLong(deliveryDate));
            }

            // Billing method 5, or no product list found, zeroes the residual value. Any failure
            // in this block is only logged, so the item is still stored.
            if (plpc != null && plpc.getBillingMethod() != 5) {
                boolean hasResidualValueHistory = AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY);
                double replacementPrice1 = 0;
                double actualPrice = 0;
                if (hasResidualValueHistory) {

                    GenericPrice price = null;
                    price = pdPrices.findPrice(3, plpc, new Date(System.currentTimeMillis()), false);

                    if (price != null) {
                        actualPrice = price.getPrice();
                    }

                    // On a reissue, historical first-use and last-use prices that are still 0 are
                    // initialised with the current price before the actual replacement price is
                    // computed.
                    if (!isFirstIssue) {
                        if (uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse() == 0) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceFirstUse(actualPrice);
                        }
                        if (uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceLastUse() == 0) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(actualPrice);
                        }
                    }

                    replacementPrice1 = contractService.calculateActualReplacementPrice(plpc, uniqueItem.getUniqueItemFixedInfo());
                    ResidualValueScheme rvs = plpc.getResidualValueScheme();
                    // Replacement price types 1, 2 and 3 pick the current price, the historical
                    // first-use price, and the calculated actual price respectively. A first issue
                    // always uses the current price and starts at 100% residual value.
                    if (rvs != null && (rvs.getReplacementPriceType() == 1 || rvs.getReplacementPriceType() == 2 || rvs.getReplacementPriceType() == 3)) {
                        if (isFirstIssue) {
                            uniqueItem.setReplacementPrice(actualPrice);
                            uniqueItem.setResidualValueAmount(uniqueItem.getReplacementPrice());
                            uniqueItem.setResidualValue(100);
                        } else {
                            if (rvs.getReplacementPriceType() == 1) {
                                uniqueItem.setReplacementPrice(actualPrice);

                            } else if (rvs.getReplacementPriceType() == 2) {
                                uniqueItem.setReplacementPrice(uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse());

                            } else if (rvs.getReplacementPriceType() == 3) {
                                uniqueItem.setReplacementPrice(replacementPrice1);
                            }

                            if (!isFirstIssue && plpc.getResetRvUponReissue() == 1) {
                                CustomerReissuePrice crprice = pdCustomerReissuePrice.getActualPrice(plpc.getID(), new Date(System.currentTimeMillis()));
                                if (crprice != null) {
                                    uniqueItem.setResidualValueAmount(crprice.getPrice() + uniqueItem.getResidualValueAmount());
                                }

                                if (uniqueItem.getReplacementPrice() != 0) {
                                    // Example: residual amount 30 with replacement price 40 gives
                                    // (long)(0.75 * 100) = 75. The fraction is truncated, and the
                                    // zero check avoids a division by zero.
                                    uniqueItem.setResidualValue((long) ((uniqueItem.getResidualValueAmount() / uniqueItem.getReplacementPrice()) * 100));
                                }
                            }
                        }
                    }

                    // The historical prices are updated after the replacement price is chosen, so
                    // that type 2 reads the value as it was before this issue.
                    if (isFirstIssue) {
                        uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceFirstUse(actualPrice);
                        uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(actualPrice);
                    } else {
                        if (plpc.getResetRvUponReissue() == 0) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(replacementPrice1);
                        } else if (plpc.getResetRvUponReissue() == 1) {
                            uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(replacementPrice1);
                        }
                    }
                }
            } else {
                uniqueItem.setResidualValue(0);
            }
        } catch (ServerArchipelException exc) {
            ExceptionHandlerServer.addToLogOnly(ABSStringUtils.getPrintStackTrace(-1, 0));
        }

        if (substProduct != null) {
            // For substitutes, the requested product and size are stored as the substitute fields,
            // while the item itself carries the substitute product and size set above.
            uniqueItem.setSubstituteProduct(product);
            createWebServiceTransactionForProductSizChange = true;

        }
        if (substSize != null) {
            uniqueItem.setSubstituteSizeDefinition(sizeDef);
            createWebServiceTransactionForProductSizChange = true;
        }


        // A new item is created, given its secondary ID, and recorded with an "A" web service
        // transaction. An existing item is restocked if its product or size changes and is then
        // stored with "U".
        if (uniqueItem.getID() == -1) {
            updateUniqueItemPurchaseInfoForIssueNonPoolItem(issueDirect, workOrderID, uniqueItem, workOrderLineID, stockRoom);
            long newID = pdUniqueItem.create(uniqueItem);
            uniqueItem.updateSystemUserAndTimestampFromPOUpdateInfo(PersistenceDelegate.getPOUpdateInfo("UNIQUEITEM", uniqueItem.getID()));
            if (uniqueItem.getSecondaryID() != null && !uniqueItem.getSecondaryID().isEmpty()) {
                pdUniqueItem.addSecondaryID(newID, uniqueItem.getSecondaryID(), uniqueItem.getPrimaryID(), uniqueItem.getBusinessUnit().getID());
            }
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "A", -1);
        } else {

            if (updateUniqueItemsProductSize) {
                try {
                    // Stock is adjusted against the stored item before it is overwritten. A
                    // failure here goes to the exception handler and the store still proceeds.
                    scanService.updateStockWhenChangingUniqueItem(uniqueItem, oldUniqueItem);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }

            uniqueItem.setLastWearerEmploymentLink(null);
            uniqueItem.setReplacementWorkOrder(null);

            updateUniqueItemPurchaseInfoForIssueNonPoolItem(issueDirect, workOrderID, uniqueItem, workOrderLineID, stockRoom);
            pdUniqueItem.store(uniqueItem);
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

        }
        //route
        if (scanByRoute && plantProcess == null) {
            // The route record is saved only after create or store, so it gets the item's real ID.
            uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
        }

        // Plant processes always use transaction type 28, regardless of the computed type.
        long transactionTypeID = getTransactionTypeID(issueDirect || calledFromDirectIssue, workOrderID == -1, uniqueItem.getStatus().getCode());
        if (plantProcess != null) {
            transactionTypeID = 28L;
        }

        Scan scan = null;
        if (plantProcess == null) {
            scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        } else {
            scan = uniqueItem.makeScan(null, transactionTypeID);
            scan.setBusinessUnit(processBusinessUnit);
        }


        if (scanByRoute && route != null && route.getID() > 0) {
            scan.setRoute(route);
        }

        // The scan is stamped one second ahead, so it sorts after the scan timestamps taken at the
        // start of this call.
        scan.setScanTimestamp(new java.sql.Timestamp(System.currentTimeMillis() + 1000));

        pdScan.create(scan);

        // The first web service transaction is linked to this scan. A product or size change then
        // adds a further "U" transaction after it.
        pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());
        if (createWebServiceTransactionForProductSizChange) {
            pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
        }

        IssueHistory issueHistory = null;
        if (issueFromUniqueStock) {
            if (plantProcess == null) {
                // The issue date is passed only for status 20. A flat-rated customer's issue that
                // is not the first for this employment gets status 1.
                issueHistory = uniqueItem.makeIssueHistory(getSession().toUserSession(), uniqueItem.getStatus().getCode().equals("20") ? today : null, uniqueItem.getCustomer(), requestedGrade.getID(), itemFreeOfCharge);

                if (issueHistory.getIssueStatus() == 0 && wearerEmployment.getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
                    boolean firstIssue = isFirstIssuePerEmployment(wearerEmployment.getID());
                    if (!firstIssue) {
                        issueHistory.setIssueStatus(1);
                    }
                }
            } else {
                issueHistory = uniqueItem.makeIssueHistory(null, uniqueItem.getStatus().getCode().equals("20") ? today : null, uniqueItem.getCustomer(), requestedGrade.getID(), itemFreeOfCharge);
                issueHistory.setProcessBusinessUnit(processBusinessUnit);
                // In a plant process, the issue history uses the plant's first workstation code
                // and is always given status 1.
                String importGDWorkstation = pdWorkstation.getFirstWorkstationCode(plantProcess.getPlant().getID());
                issueHistory.setWorkstationCode(importGDWorkstation);
                issueHistory.setIssueStatus(1);
            }
            issueHistory.setWearerEmployment(wearerEmployment);
            issueHistory.setDistributionPoint(wearerEmployment.getDistributionPoint());
            issueHistory.setStockRoom(stockRoom);
            // A purchase order receipt takes the stock room from the order header in place of the
            // location's stock room.
            if (calledFromReceiveItemsFromPO && purchaseOrderLine != null && purchaseOrderLine.getPurchaseOrderHeader() != null) {
                issueHistory.setStockRoom(purchaseOrderLine.getPurchaseOrderHeader().getStockRoom());
            }

            if (substProduct != null) {
                issueHistory.setSubstituteProduct(product);
            }
            if (sizeDef != null) {
                issueHistory.setSubstituteSizeDefinition(sizeDef);
            }

            issueHistory.setWorkOrder(workOrderID != -1 ? new WorkOrder(workOrderID) : null);

            if (issueHistory.getCustomer() != null) {
                issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(issueHistory.getCustomer().getID(), issueHistory.getProduct().getID(), true, false));
            }

            setIssueHistoryExchangeChargeStatus(issueHistory, workOrderID, wearerEmployment);

            if (issueDirect) {
                issueHistory.setOriginalGrade(oldUniqueItem != null && oldUniqueItem.getUniqueItemFixedInfo() != null ? oldUniqueItem.getUniqueItemFixedInfo().getQualityGrade() : null);
                issueHistory.setOriginalStockDefPerItem(null);
                issueHistory.setStockRoomLocation(null);
                issueHistory.setFromNonUniqueStock(false);
            } else {
                if (uniqueItem != null && uniqueItem.getUniqueItemFixedInfo() != null) {

                    // The stock location comes from the stored item, loading its fixed info if the
                    // location is not present. With no stock room, srl must be non-null, or the
                    // reservation lookup fails.
                    StockRoomLocation srl = oldUniqueItem != null && oldUniqueItem.getUniqueItemFixedInfo() != null ? oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() : null;
                    if (srl == null && oldUniqueItem != null && oldUniqueItem.getUniqueItemFixedInfo() != null) {
                        pdUniqueItemFixedInfo.loadInfo(oldUniqueItem.getUniqueItemFixedInfo());
                        srl = oldUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
                    }

                    StockReservationPerGrade srg = null;
                    try {
                        srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
                                stockRoom != null ? stockRoom.getID() : srl.getStockRoom().getID(),
                                uniqueItem.getProduct().getID(),
                                uniqueItem.getSizeDefinition().getID(),
                                uniqueItem.isCustomerOwned(),
                                customerRelated == null ? -1 : customerRelated.getID(),
                                uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null ?
                                        uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID()
                                        : qualityGrade.getID());
                    } catch (ServerArchipelException sae) {
                        // A reservation lookup failure is only logged, and the original grade and
                        // stock definition are left null.
                        ExceptionHandlerServer.handleWithLogOnly(sae, "ERR-issueNonPoolUniqueItem-srg:" + sae.getMessage());
                    }
                    issueHistory.setOriginalGrade(srg != null ? srg.getQualityGrade() : null);
                    issueHistory.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
                    issueHistory.setStockRoomLocation(srl);
                    issueHistory.setFromNonUniqueStock(false);

                }
            }
            pdIssueHistory.create(issueHistory);

            updateUIEmblems(emblems, uniqueItem, uniqueItem.getProduct(), issueHistory, uniqueItem.getCustomer(), wearerEmployment.getDistributionPoint(), wearerEmployment, reasonCode, computeEmblemHistoryStatus(itemFreeOfCharge, uniqueItem.getCustomer()), 1, workOrderLineID);


            if (itemWillBeSold) {
                double resValue = 0.00;
                if (issueFromStock) {
                    // The residual value is determined only when issuing from stock; otherwise,
                    // the sale is recorded with 0.
                    ArrayList normValueAndResValue = determineResidualValue(uniqueItem, new Date(System.currentTimeMillis())); //use the system date
                    resValue = (Double) normValueAndResValue.get(1);
                }
                int status = 0;
                // Customer-owned status is taken from before the update. A customer-owned item not
                // issued directly gets sales status 1.
                if (saveCOGUnique && !issueDirect) //customer-owned item not issued directly is still to be processed
                {
                    status = 1;
                }
                createGarmentSalesHistory(uniqueItem, uniqueItem.getCustomer(), wearerEmployment.getDistributionPoint().getDepartment(), wearerEmployment.getDistributionPoint(), wearerEmployment, uniqueItem.getProduct(), uniqueItem.getSizeDefinition(), requestedGrade, customerRelated != null, 1, resValue, calledFromReceiveItemsFromPO && purchaseOrderLine != null ? purchaseOrderLine.getPurchaseOrderHeader().getStockRoom() : stockRoom, workOrderLine, status, reasonCode);
            }
        }

        //create the garment dispenser transaction

        if (wearerEmployment.getGarmentDispenser() != null && plantProcess == null && substProduct == null) {
            long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
            if (uniqueItem.getSizeDefinition() != null) {
                String sizeDefinitionLegacySizeCode = (String) HelperService.getObjectByCode("sizedefinition", "legacysizecode", 1, new String[]{"sizedefinition_id"}, new Long[]{uniqueItem.getSizeDefinition().getID()});
                uniqueItem.getSizeDefinition().setLegacySizeCode(sizeDefinitionLegacySizeCode);
            }

            GDTransaction gdTransaction = uniqueItem.makeGDTransactionForIssue(gdTransactionStatusID);
            gdTransaction.setPersonalizedItem(wearerInventory.isPersonalizedGarment());
            gdTransaction.setDummyForPool(wearerEmployment.getWearer().isDummyForPool());
            gdTransaction.setSecondaryID(uniqueItem.getSecondaryID());
            gdTransaction.setAdminNr(wearerEmployment.getWearer().getCustomerEmployeeNumber());
            gdTransaction.setWearerName(wearerEmployment.getWearer().getFullName());
            gdTransaction.setCustomerOwned(uniqueItem.isCustomerOwned());
            pdGDTransaction.create(gdTransaction);

        }


        // Repair history rows are created only for customers with variable services, one per
        // repair type linked to the given modifications. Amount is 0, and quantity and minutes
        // come from the repair type defaults.
        if (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getVariableServices() != 0) {
            if (modifications != null && !modifications.isEmpty()) { //there are modifications
                List modificationsRepair = pdModification.getModificationRepair(modifications, uniqueItem.isCustomerOwned());
                for (int j = 0; j < modificationsRepair.size(); j++) {
                    RepairHistory rh = new RepairHistory();
                    RepairType repair = (RepairType) modificationsRepair.get(j);
                    rh.setRepairType(repair);
                    rh.setCustomer(uniqueItem.getCustomer());
                    rh.setDistributionPoint(wearerEmployment.getDistributionPoint());
                    rh.setWearerEmployment(wearerEmployment);
                    rh.setProduct(uniqueItem.getProduct());
                    rh.setUniqueItem(uniqueItem);

                    rh.setRepairDate(now);
                    rh.setYear(ABSDateUtils.getYearNumber(today));
                    rh.setWeek(ABSDateUtils.getWeekNumber(today));
                    rh.setDay(ABSDateUtils.getDayOfMonth(today));
                    rh.setBusinessUnit((getSession().getCurrentBusinessUnit()));
                    rh.setPrimaryID(uniqueItem.getPrimaryID());
                    rh.setAmount(0);
                    rh.setQuantity(repair.getDefaultFor());
                    rh.setMinutes(repair.getDefaultTime());
                    rh.setCustomerOwned(uniqueItem.isCustomerOwned());
                    rh.setStatus(scanService.computeRepairHistoryStatus(uniqueItem.getCustomer().getVariableServices(), uniqueItem.getUniqueItemFixedInfo().getReasonCode()));
                    pdRepairHistory.create(rh);
                }
            }
        }

        BusinessUnit invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), uniqueItem.getProduct().getID());

        // A copy of the employment is taken before printing and put back on the item afterwards,
        // so the label printing calls cannot change the employment the item ends up with.
        WearerEmployment savWearerEmployment = (WearerEmployment) wearerEmployment.makeCopy();
        ArrayList valuesToReturn = new ArrayList();

        try {
            // A printer or layout ID of -1 disables that label. Print failures are only logged, so
            // the issue itself is not undone.
            if ((codeLabelPrinterID != -1) && (codeLabelLayoutID != -1)) {
                IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 1, codeLabelPrinterID, codeLabelLayoutID, 1, today, garmSeqNo, false);
                valuesToReturn.add(printQueue);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Code Label not printed when issuing unique item " + uniqueItem.getPrimaryID());
        }

        try {
            if ((nameLabelPrinterID != -1) && (nameLabelLayoutID != -1)) {
                // A name label needs an invoice business unit. If none is found, the label is
                // skipped with a log entry.
                if (invoiceBU != null) {
                    invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), uniqueItem.getProduct().getID(), true, false);
                    IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 2, nameLabelPrinterID, nameLabelLayoutID, 1, today, garmSeqNo, invoiceBU, false);
                    valuesToReturn.add(printQueue);
                } else {
                    ExceptionHandlerServer.addToLog("Name Label not printed when issuing unique item " + uniqueItem.getPrimaryID() + "; no invoiceBU found for customer/product!");
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Name Label not printed when issuing unique item " + uniqueItem.getPrimaryID());
        }
        uniqueItem.setWearerEmployment(savWearerEmployment);//keep the initial wearer employment

        ragSmartBarcodeMBYOLinkedToThisItem(uniqueItem.getCustomer().getID(), uniqueItem.getWearerInventory().getID());

        // The returned list holds only the print queue records created, so it is empty when no
        // labels were queued.
        return valuesToReturn;

    }

}
