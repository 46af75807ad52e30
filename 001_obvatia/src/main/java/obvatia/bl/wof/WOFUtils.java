/*
 * Works out what a garment issue against a work order needs: delivery dates and route stops,
 * prices, suppliers, rent dates, flags, and the locked work order line and wearer inventory data.
 * Module flags and the SCANBYROUTE setting are read once in initialize and then steer
 * getDeliveryDateWithRouteStop, getSupplier and getMoveItemsIntoTransit. Both getInfoDataForIssue
 * methods first call getWorkOrderRelatedInfo, which locks and loads the line and the wearer
 * inventory. They then add the reservation or the preparation record to the same DTO.
 */
package obvatia.bl.wof;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.bl.scan.GenericScanProcedures;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.time.LocalDate;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a new instance, so the flags read in initialize reflect
 * module and setting state when that instance was created.
 */
@Service
@Scope(value = "prototype")
public class WOFUtils implements MethodObject {

	/**
	 * Filled once by initialize and never re-read, so a module or setting change only reaches
	 * instances created afterwards.
	 */
	private boolean hasAdvancedPurchasing;
	private boolean scanByRoute;
	
	private boolean hasPOSplitModule;
	private boolean hasShipmentListModule;

	private ContractService contractService;
	private ScanService scanService;
	private StockRoomService stockRoomService;

	private GenericScanProcedures genericScanProcedures;

	private IPDWearer pdWearer;
	private IPDRouteControl pdRouteControl;
	private IPDRoute pdRoute;
	private IPDProduct pdProduct;
	private IPDAutomaticFlag pdAutomaticFlag;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDWorkOrder pdWorkOrder;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private IPricesPDHelper pdPrices;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;
	private IPDSupplier pdSupplier;

	@PostConstruct
	private void initialize(){
		hasAdvancedPurchasing = AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
		hasPOSplitModule = AppServer.getInstance().hasModule(ABSModules.POSPLIT);
		hasShipmentListModule = AppServer.getInstance().hasModule(ABSModules.SHIPMENTLIST);

		// A failure to read SCANBYROUTE counts as the setting being off, so delivery dates use the
		// contract-only search instead of bean creation failing.
		try {
			scanByRoute = AppServer.getBooleanSettingValue("SCANBYROUTE");
		} catch (ServerArchipelException ex) {
			scanByRoute = false;
		}

		pdPrices = Main.getBean(PricesPDHelper.class);
	}

	/**
	 * Without scan by route only the planned out date is filled, from the contract search starting
	 * today. With it, the contract service also resolves the route stop for the wearer, passing
	 * the distribution point's department ID, or -1 when there is no distribution point or
	 * department. A planned out date of 0 means no date was found, which triggers the fallback
	 * below.
	 */
	public DTODeliveryDateWithRouteStop getDeliveryDateWithRouteStop(WorkOrder workOrder, WearerEmployment wearerEmployment) throws ServerArchipelException {
		DTODeliveryDateWithRouteStop deliveryDateWithRouteStop = new DTODeliveryDateWithRouteStop();
		if (!this.scanByRoute) {
			Date nextDeliveryDate = contractService.getNextDeliveryDateWithinTrans(Date.valueOf(LocalDate.now()), workOrder.getCustomer().getID(), -1L, 2, true, false, 0L, -2L);
			deliveryDateWithRouteStop.setLplannedOutDate(ABSDateUtils.fromDateToLong(nextDeliveryDate));
		} else {
			deliveryDateWithRouteStop = contractService.getNextDeliveryDateWithRouteStopFromWearer(
					ABSDateUtils.fromDateToLong(Date.valueOf(LocalDate.now())), workOrder.getCustomer().getID(),
					wearerEmployment.getDistributionPoint() != null && wearerEmployment.getDistributionPoint().getDepartment() != null
							? wearerEmployment.getDistributionPoint().getDepartment().getID() : -1,
					2, true, wearerEmployment.getWearer().getID(), -1L, true);
		}

		// Fallback: use the work order's needed date, but if that date is already past, replace it
		// with the next delivery date from today for the wearer's delivery point. Example: no date
		// found and needed date yesterday gives the next delivery date after today.
		if (deliveryDateWithRouteStop.getLplannedOutDate() == 0) {
			deliveryDateWithRouteStop.setLplannedOutDate(ABSDateUtils.fromDateToLong(workOrder.getNeededDate()));
			if (ABSDateUtils.compareSQLDates(workOrder.getNeededDate(), Date.valueOf(LocalDate.now())) < 0) {
				long deliveryPointID = pdWearer.getDeliveryPointOfEmployment(wearerEmployment.getWearer().getID(), 1);
				deliveryDateWithRouteStop.setLplannedOutDate(ABSDateUtils.fromDateToLong(contractService.getNextDeliveryDateWithRouteStop(Date.valueOf(LocalDate.now()),
						workOrder.getCustomer().getID(), -1L, 2, true, deliveryPointID)));
			}
		}
		return deliveryDateWithRouteStop;
	}

	/**
	 * Returns -1 unless the ROUTECONTROLCREATION setting of the plant is 3 or 4; that plant is
	 * found from the item's business unit. Only a stop ID above 0 from the wearer-based delivery
	 * search is returned; anything else leaves -1.
	 */
	public long getPlannedOutRouteStopID(WearerEmployment wearerEmployment, UniqueItemNonPool uniqueItem, Date deliveryDate, Route route)
			throws ServerArchipelException {
		long plannedOutRouteStopID = -1L;
		long plantID = HelperService.getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "PLANT_ID", Long.valueOf(uniqueItem.getBusinessUnit().getID()));
		int settingRouteControl = AppServer.getInstance().getIntSettingValue(new Plant(plantID), "ROUTECONTROLCREATION");
		if (settingRouteControl == 3 || settingRouteControl == 4) {
			RouteControl rc = null;
			if (route != null) {
				rc = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
			}
			// When the route has a positive ID and no route control exists for the delivery date,
			// the route is loaded and a route control is created before the stop lookup runs. A
			// null route skips both steps.
			if (route != null && route.getID() > 0L && rc == null) {
				pdRoute.load(route);
				PackingNoteGenerator packingNoteGenerator = Main.getBean(PackingNoteGenerator.class);
				packingNoteGenerator.createNewRouteControl(route, deliveryDate, route.getPlant(), 1, true);
			}

			DTODeliveryDateWithRouteStop dtoDeliveryDateWithRouteStop = contractService.getNextDeliveryDateWithRouteStopFromWearer(ABSDateUtils.fromDateToLong(deliveryDate),
					wearerEmployment.getWearer().getCustomer().getID(),
					wearerEmployment.getDistributionPoint() != null && wearerEmployment.getDistributionPoint().getDepartment() != null
							? wearerEmployment.getDistributionPoint().getDepartment().getID() : -1,
					2, true, wearerEmployment.getWearer().getID(), -1L, true);
			if (dtoDeliveryDateWithRouteStop != null && dtoDeliveryDateWithRouteStop.getPlannedOutStopID() > 0) {
				plannedOutRouteStopID = dtoDeliveryDateWithRouteStop.getPlannedOutStopID();
			}
		}
		return plannedOutRouteStopID;
	}

	/**
	 * Looks up the customer's product list entry for the line's product, size and finishing method
	 * at the delivery date, and returns null when none is found. For billing method 5, price slot
	 * 3 is overwritten with the replacement price the contract service finds for that date.
	 */
	public ProductListPerCustomer getPlpc(WorkOrderLine workOrderLine, long customerId, Date deliveryDate) throws ServerArchipelException {
		ProductListPerCustomer plpc = scanService.getProductListPerCustomer(customerId, workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(),
				workOrderLine.getFinishingMethod().getID(), ABSDateUtils.fromDateToLong(deliveryDate));
		if (plpc != null && plpc.getBillingMethod() == 5) {
			plpc.setCurrentPrice(3, contractService.findPrice(ContractService.PRICE_TYPE_REPLACEMENT, plpc, deliveryDate));
		}
		return plpc;
	}
	
	/**
	 * A customer-related entry takes the related customer of the wearer's customer. If that gives
	 * null, the wearer's own customer is used only when the item will be sold or is customer
	 * owned; otherwise null is returned. plpc must not be null.
	 */
	public Customer getRelatedCustomer(UniqueItemNonPool uniqueItem, WearerEmployment wearerEmployment, ProductListPerCustomer plpc, boolean itemWillBeSold) {
		Customer relatedCustomer = null;
		if (plpc.isCustomerRelated()) {
			relatedCustomer = wearerEmployment.getWearer().getCustomer().getRelatedCustomer();
		}
		if (relatedCustomer == null && (itemWillBeSold || uniqueItem.isCustomerOwned())) {
			relatedCustomer = wearerEmployment.getWearer().getCustomer();
		}
		return relatedCustomer;
	}

	/**
	 * With advanced purchasing, a positive purchase order line decides the supplier; otherwise the
	 * stock room's default supplier is used. Without the module only the product's supplier info
	 * counts, and the other two IDs are ignored.
	 */
	public Supplier getSupplier(long productID, long purchaseOrderLineID, long stockRoomID) throws ServerArchipelException {
		if (hasAdvancedPurchasing) {
			if (purchaseOrderLineID > 0) {
				return pdSupplier.getSupplierForPurchaseOrderLine(purchaseOrderLineID);
			} else {
				return stockRoomService.getProductDefaultSupplierForStockroomForAdvancePurchasing(new StockRoom(stockRoomID));
			}
		} else {
			return pdProduct.getSupplierInfo(productID);
		}
	}

	/**
	 * Reads the price already held in slot 3, without a database lookup. Returns 0 when plpc or
	 * that price is missing.
	 */
	public double getReplacementPriceForPlpc(ProductListPerCustomer plpc) {
		if (plpc != null) {
			GenericPrice genericPrice = plpc.getCurrentPrice(3);
			if (genericPrice != null) {
				return genericPrice.getPrice();
			}
		}
		return 0;
	}

	/**
	 * The line's own start rent date wins only when the work order has none. Otherwise a
	 * start-rent-from of 2 or 3 means today, and any other value gives the work order's date.
	 * Example: both dates null and start-rent-from 1 returns null.
	 */
	public Date getStartDateRentForIssue(WorkOrderLine workOrderLine) {
		if (workOrderLine.getWorkOrder().getStartRentDate() == null && workOrderLine.getStartRentDate() != null) {
			return workOrderLine.getStartRentDate();
		} else if (workOrderLine.getWorkOrder().getStartRentFrom() == 2 || workOrderLine.getWorkOrder().getStartRentFrom() == 3) {
			return Date.valueOf(LocalDate.now());
		}
		return workOrderLine.getWorkOrder().getStartRentDate();
	}
	
	/**
	 * Returns null when automatic flag 5 does not exist. Otherwise the flag gets an empty text and
	 * the start date from getAutoFlagFreeOfChargeStartDate, and is marked with db flag 'I'.
	 */
	public UniqueItemFlag getUniqueItemFlagFreeOfCharge(Date deliveryDate) throws ServerArchipelException {
		Flag flagFreeOfCharge = genericScanProcedures.getAutomaticFlag(5);
		if (flagFreeOfCharge == null) {
			return null;
		}

		UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagFreeOfCharge, getAutoFlagFreeOfChargeStartDate(deliveryDate), "");
		uniqueItemFlag.setDbFlag('I');
		return uniqueItemFlag;
	}

	/**
	 * If automatic flag 5 loads with a flag, the flag starts the day after delivery: delivery day
	 * D gives D+1. Otherwise it starts today.
	 */
	private Date getAutoFlagFreeOfChargeStartDate(Date deliveryDate) throws ServerArchipelException {
		AutomaticFlag autoFlag = new AutomaticFlag(5L);
		pdAutomaticFlag.load(autoFlag);
		if (autoFlag.getFlag() != null) {
			return ABSDateUtils.getDatePlusDays(deliveryDate, 1);
		} else {
			return Date.valueOf(LocalDate.now());
		}

	}

	/**
	 * End date = start + 7 × calculation weeks − days in circulation at the previous issue. For
	 * end rent date method 1, the days between the start and the last issue date are also
	 * subtracted. Example: 52 weeks, 30 days in circulation, method 2 gives start + 364 − 30 =
	 * start + 334 days. Missing start, plpc or scheme gives the maximum date.
	 */
	public Date getUniqueItemEndFullRentDate(UniqueItem uniqueItem, ProductListPerCustomer plpc, Date startDateFullRent) {
		if (startDateFullRent != null && plpc != null && plpc.getResidualValueScheme() != null) {
			return ABSDateUtils.getDatePlusDays(startDateFullRent, 7 * plpc.getResidualValueScheme().getCalculationWeeks()
					- uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() - (plpc.getEndRentDateMethod() == 1
							? ABSDateUtils.getDaysBetween(startDateFullRent, uniqueItem.getUniqueItemFixedInfo().getLastIssueDate()) : 0));
		}
		return ABSDateUtils.getABSMaxDate();
	}
	
	/**
	 * After the shared work order data, the grade reservation is loaded first and set on a
	 * reservation record. That record, keyed by stock type, sequence number and line ID, is then
	 * loaded and attached.
	 */
	public InfoDataForIssueDTO getInfoDataForIssueWOLRBased(long workOrderLineID, long stockReservationPerGradeID, int stockType, long sequenceNumber) throws ServerArchipelException{
        InfoDataForIssueDTO infoDataForIssue = getWorkOrderRelatedInfo(workOrderLineID);
        StockReservationPerGrade srg = new StockReservationPerGrade(stockReservationPerGradeID);
        pdStockReservationPerGrade.load(srg);
        WorkOrderLineReservation workOrderLineReservation = new WorkOrderLineReservation();
        workOrderLineReservation.setStockReservationPerGrade(srg);
        workOrderLineReservation.setStocktype(stockType);
        workOrderLineReservation.setSequenceNumber(sequenceNumber);
        workOrderLineReservation.setWorkOrderLineID(workOrderLineID);
        pdWorkOrderLineReservation.load(workOrderLineReservation);
        infoDataForIssue.setWorkOrderLineReservation(workOrderLineReservation);
        return infoDataForIssue;
    }	
	

	/**
	 * The preparation record is keyed by the receive-in-stock history ID together with the work
	 * order line, and is loaded after the shared work order data.
	 */
	public InfoDataForIssueDTO getInfoDataForIssueWOLPBased(long workOrderLineID, long receiveInStockHistoryID) throws ServerArchipelException{
		InfoDataForIssueDTO infoDataForIssue = getWorkOrderRelatedInfo(workOrderLineID);
		WorkOrderLinePreparation wolp = new WorkOrderLinePreparation(receiveInStockHistoryID);
		wolp.setWorkOrderLine(new WorkOrderLine(workOrderLineID));
		pdWorkOrderLinePreparation.load(wolp);
		infoDataForIssue.setWorkOrderLinePreparation(wolp);
		return infoDataForIssue;
	}
	
    
    /**
     * For both the line and the wearer inventory, lockAndGetUpdateInfo runs before loadInfo. The
     * work order is reloaded into a new object and set on the line. The wearer employment comes
     * from that work order and is loaded with its related info.
     */
    public InfoDataForIssueDTO getWorkOrderRelatedInfo(long workOrderLineID) throws ServerArchipelException{
        InfoDataForIssueDTO infoDataForIssue = new InfoDataForIssueDTO();
        WorkOrderLine workOrderLine = new WorkOrderLine(workOrderLineID);
        pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
        pdWorkOrderLine.loadInfo(workOrderLine);
        infoDataForIssue.setWorkOrderLine(workOrderLine);
        WorkOrder workOrder = new WorkOrder(workOrderLine.getWorkOrder().getID());
        pdWorkOrder.loadInfo(workOrder);
        infoDataForIssue.getWorkOrderLine().setWorkOrder(workOrder);
        WearerEmployment wearerEmployment = workOrder.getWearerEmployment();
        pdWearerEmployment.loadRelatedInfo(wearerEmployment);
        infoDataForIssue.setWearerEmployment(wearerEmployment);
        // The wearer inventory ID is found by the product, size and employment of this line.
        long wearerInventoryID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", "PRODUCT_ID", Long.valueOf(workOrderLine.getProduct().getID()),
                "SIZEDEFINITION_ID", Long.valueOf(workOrderLine.getSizeDefinition().getID()), "WEAREREMPLOYMENT_ID", Long.valueOf(wearerEmployment.getID()));
        WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
        pdWearerInventory.lockAndGetUpdateInfo(wearerInventory);
        pdWearerInventory.loadInfo(wearerInventory);
        pdProduct.loadInfo(wearerInventory.getProduct());
        infoDataForIssue.setWearerInventory(wearerInventory);
        // Puts the loaded employment back on the inventory, so the DTO's employment and the
        // inventory's employment are the same object.
        infoDataForIssue.getWearerInventory().setWearerEmployment(wearerEmployment);        
        return infoDataForIssue;
    }

    /**
     * Unlike getReplacementPriceForPlpc, this asks the price helper for the price of type 3 at the
     * current time. Returns 0 when no price is found.
     */
    public double getReplacementPrice(ProductListPerCustomer plpc) throws ServerArchipelException {
		GenericPrice price = null;
		price = pdPrices.findPrice(3, plpc, new Date(System.currentTimeMillis()), false);
		if (price != null) {
			return price.getPrice();
		}
		return 0;
	}
    
    /**
     * The item's stock room location is loaded to reach its stock room. The stock room's
     * MOVEITEMSINTOTRANSIT column is read through getIDByCode and cast to int. Returns 0 when the
     * item has no location, or when neither the PO split nor the shipment list module is active.
     */
    public int getMoveItemsIntoTransit( UniqueItemNonPool uniqueItem) throws ServerArchipelException {
    	
    	StockRoom stockRoom = null;
        if (uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
        	pdStockRoomLocation.loadInfo(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
             stockRoom = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom();
         }
        int moveItemsIntoTransit = 0;
		if (stockRoom != null && (hasPOSplitModule || hasShipmentListModule)) {
           	moveItemsIntoTransit = (int)HelperService.getIDByCode("STOCKROOM", "STOCKROOM_ID", "MOVEITEMSINTOTRANSIT", Long.valueOf(stockRoom.getID())) ;
		}
    	
    	return moveItemsIntoTransit;
    }
    
    /**
     * The order of checks matters. Start-rent-from 4 returns the full-rent start date even for an
     * assigned item; any other assigned item gets null. Start-rent-from 5 gives the full-rent
     * start, and anything else gives today. Example: assigned item with 5 returns null.
     */
    public Date calculateIssueDate(boolean isUniqueItemAssigned, int startRentFrom, Date startDateFullRent) {
		if (startRentFrom == 4) {
			return startDateFullRent;
		} else if (isUniqueItemAssigned) {
			return null;
		} else if (startRentFrom == 5) {
			return startDateFullRent;
		} else {
			return Date.valueOf(LocalDate.now());
		}
	}
	
	/**
	 * On the first issue, or for any other price type, actualPrice is kept. Otherwise type 2 takes
	 * the item's historical first-use replacement price and type 3 takes replacementPrice1.
	 */
	public double calculateUniqueItemReplacementPrice(UniqueItemNonPool uniqueItem, boolean isFirstIssue, double actualPrice, double replacementPrice1, int residualValueSchemeReplPriceType) {
		double price = actualPrice;
		if (!isFirstIssue) {
			if (residualValueSchemeReplPriceType == 2) {
				price = uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse();
			} else if (residualValueSchemeReplPriceType == 3) {
				price = replacementPrice1;
			}
		}
		return price;
	}
}
