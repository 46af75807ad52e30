/*
 * Issues garments from stock against work-order lines, creating or updating a non-pool unique item
 * for each garment handed out. There are three entry paths. One handles a scanned item already
 * held in unique stock. One handles a batch of items drawn from a non-unique stock reservation;
 * processScannedItemFromNotUniqueStock also uses it for a single scan. The third handles items
 * tied to a receive-in-stock history record. Each path loads the issue context once and builds a
 * per-item InfoDataForIssueGarmentFromStockDTO, then calls issueNonPoolUniqueItemFromStockWO to
 * set and persist the item and processUniqueItemForOutscan to out-scan it. Afterwards it updates
 * replacement flags, the line's filled quantity and completion, work order status, wearer
 * inventory, passive-stock records and the wearer garment budget, in that rough order.
 */
package obvatia.bl.wof;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.Stop;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerReissuePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerReissuePrice;
import obvatia.dal.garment.IPDBackOrderExecutionWOL;
import obvatia.dal.garment.IPDBackOrderWOL;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLinePreparation;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.IssueFromSDOBackOrdersProcessing;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.wof.request.ProcessRequestDTO;
import obvatia.dto.wof.request.WorkOrderLineEmblemInfoRequestDTO;
import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup its own instance, so the module flags and settings below
 * are read again in initialize for each new instance.
 */
@Service
@Scope("prototype")
public class IssueGarmentWOFromStockProcessing implements MethodObject {
	/**
	 * This flag and hasShipmentListModule are read only by
	 * updateNonUniqueStockTransactionAndWOReservationAndPickList. Only when one of them is set
	 * does it look up the work order's move-into-transit setting; otherwise that setting counts as
	 * 0.
	 */
	private boolean hasPOSplitModule;
	private boolean hasShipmentListModule;
	/**
	 * Gates calculateResidualHistoryPriceAndValueNoBM5LEASE; when false, only the billing-method-5
	 * residual logic runs.
	 */
	private boolean hasResidualValueHistory;
	/**
	 * When true, createOrUpdateUniqueItemForIssueWOFromStock builds a UniqueItemRoute for the
	 * item, and issueNonPoolUniqueItemFromStockWO stores it once the item has its real ID.
	 */
	private boolean scanByRoute;
	/**
	 * When true, processUniqueItemForOutscan out-scans every issued item right after it is issued;
	 * when false that method does nothing.
	 */
	private boolean stockRoomDelivery;

	/**
	 * Services and persistence delegates used by the issue paths; this class declares them but
	 * never assigns them.
	 */
	private ScanService scanService;
	private StockRoomService stockRoomService;
	private HelperService helperService;
	private ContractService contractService;

	private IPDWorkOrder pdWorkOrder;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDReasonCode pdReasonCode;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDUniqueItemRoute pdUniqueItemRoute;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDCustomerReissuePrice pdCustomerReissuePrice;
	private IPDPickListLineOrigin pdPickListLineOrigin;
	private IPDNonUniqueItem pdNonUniqueItem;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private IPDStockTransaction pdStockTransaction;
	private IPDReceiveInStockHistory pdReceiveInStockHistory;
	private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
	private IPDBackOrderWOL pdBackOrderWOL;
	private IPDWorkOrderLinePreparation pdWorkOrderLinePreparation;
	private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
	private IPDSupplier pdSupplier;

	/**
	 * Reads the three module flags first, outside the try, so a settings failure cannot affect
	 * them. If reading SCANBYROUTE throws, stockRoomDelivery is never read and keeps its default
	 * false. If STOCKROOMDELIVERY throws, the scanByRoute value already read is reset to false.
	 */
	@PostConstruct
	private void initialize() {
		hasResidualValueHistory = AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY);
		hasPOSplitModule = AppServer.getInstance().hasModule(ABSModules.POSPLIT);
		hasShipmentListModule = AppServer.getInstance().hasModule(ABSModules.SHIPMENTLIST);
		try {
			// check if user wants scan by route
			scanByRoute = AppServer.getBooleanSettingValue("SCANBYROUTE");
			stockRoomDelivery = AppServer.getBooleanSettingValue("STOCKROOMDELIVERY");
		} catch (ServerArchipelException ex) {
			scanByRoute = false;
		}
	}

	/**
	 * Issues one scanned item that already exists in unique stock. Steps: load it, swap a
	 * temporary ID for the scanned code, set the secondary ID, issue and out-scan it. Then mark
	 * one replaced item, add 1 to the line's filled quantity, store the line and refresh the work
	 * order. Wearer inventory, passive stock with its FIFO purchase-order link, and the budget are
	 * updated for a quantity of 1.
	 */
	public void processForIssueWONonPoolItemFromUniqueStock(ProcessRequestDTO processScannedItemRequestDTO)
			throws ServerArchipelException {

		UniqueItemNonPool uniqueItem = new UniqueItemNonPool(processScannedItemRequestDTO.getScanRequest().getUniqueItemID());

		// loadInfo fills the item first and loadInfoForIssue adds issue-specific data; the fixed
		// info read on the next lines depends on these loads.
		pdUniqueItem.loadInfo(uniqueItem);
		pdUniqueItem.loadInfoForIssue(uniqueItem);

		// The current location is kept before createOrUpdateUniqueItemForIssueWOFromStock may set
		// it to null. The passive-stock update later needs it to find the scanned stock
		// reservation and the location the stock leaves from.
		StockRoomLocation oldStockRoomLocation = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
		// Fills the existing supplier record in place. issueNonPoolUniqueItemFromStockWO reuses
		// this supplier for items that already have an ID, and its currency is copied onto the
		// fixed info.
		pdSupplier.load(uniqueItem.getUniqueItemFixedInfo().getSupplier());

		// It is possible to scan a temporary ID
		if (uniqueItem.getUniqueItemFixedInfo().isTemporaryID()) {
			// The scanned primary code replaces the temporary ID, and clearing the flag makes the
			// stored item carry a permanent ID.
			uniqueItem.setPrimaryID(processScannedItemRequestDTO.getScanRequest().getPrimaryCode());
			uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
		}

		// IMPORTANT - do not reload the workOrderLine after this point!!!
		InfoDataForIssueDTO infoDataForIssue = Main.getBean(WOFUtils.class).getInfoDataForIssueWOLRBased(
				processScannedItemRequestDTO.getWorkOrderLineID(), processScannedItemRequestDTO.getStockReservationPerGradeID(),
				processScannedItemRequestDTO.getStockType(), processScannedItemRequestDTO.getSequenceNumber());

		// These objects come from one context load and are shared across the steps below;
		// workOrderLine is changed in memory and stored once near the end.
		WorkOrderLine workOrderLine = infoDataForIssue.getWorkOrderLine();
		WorkOrder workOrder = infoDataForIssue.getWorkOrderLine().getWorkOrder();
		WearerEmployment wearerEmployment = infoDataForIssue.getWearerEmployment();
		WearerInventory wearerInventory = infoDataForIssue.getWearerInventory();
		WorkOrderLineReservation wolr = infoDataForIssue.getWorkOrderLineReservation();

		DTODeliveryDateWithRouteStop deliveryDateWithRouteStop = Main.getBean(WOFUtils.class).getDeliveryDateWithRouteStop(
				workOrder, wearerEmployment);
		// The planned out date doubles as the delivery date for the out-scan.
		Date deliveryDate = ABSDateUtils.fromLongToDate(deliveryDateWithRouteStop.getLplannedOutDate());
		// A reason-code inventory trigger of 5 is what this class treats as free of charge; it is
		// passed to the wearer inventory update.
		boolean itemFreeOfCharge = pdReasonCode.getInventoryTrigger(workOrderLine.getReasonCode().getID()) == 5;

		// An explicit secondary code wins; otherwise one is generated only if the request asks for
		// it; otherwise the item keeps what was loaded.
		if (!ABSStringUtils.isEmpty(processScannedItemRequestDTO.getSecondaryIdCode())) {
			uniqueItem.setSecondaryID(processScannedItemRequestDTO.getSecondaryIdCode());
		} else if (processScannedItemRequestDTO.isGenerateSecondaryIdCode()) {
			uniqueItem.setSecondaryID(scanService.generateIdCode(1));
		}

		// The quality grade comes from the reservation's stock reservation per grade. It is
		// applied only where the item's fixed info has no grade yet.
		InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO = getInfoDataForIssueGarmentFromStockDTO(
				processScannedItemRequestDTO.getStockType(), processScannedItemRequestDTO.getConfirmedModificationList(),
				processScannedItemRequestDTO.getConfirmedEmblemList(), infoDataForIssue, wolr.getStockReservationPerGrade()
						.getQualityGrade(), deliveryDateWithRouteStop, uniqueItem);
		// The builder does not attach the item, so it is set here before the issue step reads it
		// from the DTO.
		infoDataForIssueGarmentFromStockDTO.setUniqueItem(uniqueItem);

		issueNonPoolUniqueItemFromStockWO(infoDataForIssueGarmentFromStockDTO);

		// Runs after the item has been issued and stored, so the out-scan sees its final ID,
		// status and route.
		processUniqueItemForOutscan(uniqueItem, workOrderLine, workOrder, deliveryDate,
				infoDataForIssueGarmentFromStockDTO.getRoute());

		// Marks one replaced item for this line. The last argument is true only when the work
		// order's activate-replacement flag is 2 or 3. The returned count is not used here, unlike
		// the batch paths, which push any shortfall onto non-unique items.
		pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(
				workOrderLine.getID(),
				-1,
				1,
				false,
				1,
				Date.valueOf(LocalDate.now()),
				false,
				workOrder.getActivateReplacementFlag() == 2 || workOrder.getActivateReplacementFlag() == 3);

		// process work order line that was just issued.....
		workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + 1);

		// Completion here means getQuantityTODO() is 0 or less. The two batch paths instead
		// compare ordered with filled for the flag they pass to wearer inventory.
		boolean isWorkorderLineCompleted = workOrderLine.getQuantityTODO() <= 0;

		if (isWorkorderLineCompleted)
			workOrderLine.setCompletionDate(Date.valueOf(LocalDate.now()));

		// With replace option 1 and a linked old wearer inventory, that old inventory's quantity
		// to be returned is decreased by the one item issued.
		if (workOrderLine.getReplaceOption() == 1 && (workOrderLine.getOldWearerInventory() != null)) {
			pdWearerInventory.updateQtyToBeReturnedDecreaseMaxForOldWI(workOrderLine.getOldWearerInventory().getID(), workOrderLine, 1);
		}

		// The line is stored after its filled quantity and completion date change and before the
		// work order status is recalculated by ID. A status update that reads the stored line
		// therefore sees the new quantity.
		pdWorkOrderLine.storeInfo(workOrderLine);

		pdWorkOrder.updateWorkOrderStatus(workOrder.getID());

		pdWearerInventory.updateWearerInventoryForIssueWO(wearerInventory.getID(), 1, itemFreeOfCharge,
				wearerEmployment.getWearer().getCustomer().isSwingSuitDelivery(), workOrderLine.getID(),
				workOrderLine.getWorkOrder().getRequestDate(), false, true, isWorkorderLineCompleted);

		// Stock transactions, reservations, pick lists and the FIFO purchase-order link are
		// touched only for products that record passive stock.
		if (wearerInventory.getProduct().isRecordPassiveStock()) {
			updateUniqueStockTransactionAndWOReservationAndPickList(uniqueItem, wolr, workOrderLine, workOrder, oldStockRoomLocation);

			// update purchase order line for FIFO
			long poLineID = Main.getBean(ScanProcedures.class).determinePurchaseOrderLineForFIFOUniqueItem(
					uniqueItem.getUniqueItemFixedInfo(), uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(), uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID());

			// A positive purchase-order line ID is written straight to the UNIQUEITEMFIXEDINFO
			// row, keyed by the fixed info's ID. A result of 0 or below leaves the column
			// unchanged.
			if (poLineID > 0) {
				HashMap<String, Object> uniqueItemUpdatableFields = new HashMap<>();
				uniqueItemUpdatableFields.put("PURCHASEORDERLINE_ID", poLineID);

				helperService.updateColumns("UNIQUEITEMFIXEDINFO", "UNIQUEITEM_ID", uniqueItem.getUniqueItemFixedInfo().getID(),
						uniqueItemUpdatableFields);
			}
		}

		// The garment budget is charged for exactly one item on this path.
		Main.getBean(WOFRelatedInfoProcessing.class).updateWearerGarmentBudgetForIssue(wearerEmployment.getID(), workOrderLine,
				workOrder.getWorkOrderNumber(), workOrder.getCustomer().getID(), 1);

	}

	/**
	 * Shared per-item step for all three issue paths. It picks the supplier, creates or updates
	 * and stores the item, then adds the secondary ID and route. After that it creates the scan,
	 * web service transaction, issue history, optional sales history, emblems, GD transaction and
	 * modifications, and stores the item again.
	 */
	private void issueNonPoolUniqueItemFromStockWO(InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO)
			throws ServerArchipelException {

		UniqueItemNonPool uniqueItem = infoDataForIssueGarmentFromStockDTO.getUniqueItem();

		// A negative ID marks an item not yet stored. Only then is the supplier derived from
		// product, purchase-order line and the work order's processing stock room rather than read
		// from the item.
		boolean createUniqueItem = uniqueItem.getID() < 0;

		Supplier supplier = createUniqueItem ? Main.getBean(WOFUtils.class).getSupplier(
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getProduct().getID(),
				infoDataForIssueGarmentFromStockDTO.getPurchaseOrderLineID(),
				pdWorkOrder.getProcessingStockroom(infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getWorkOrder().getID()))
				: uniqueItem.getUniqueItemFixedInfo().getSupplier();

		// Taken before createOrUpdateUniqueItemForIssueWOFromStock, which can switch customer
		// ownership on. It therefore reflects ownership held before this issue, and only for items
		// with a positive ID.
		boolean isUniqueItemCOG = uniqueItem.getID() > 0 && uniqueItem.isCustomerOwned();

		// After this call a new item carries its created ID, which the secondary ID, route and
		// scan records below rely on.
		long uiId = createOrUpdateUniqueItemForIssueWOFromStock(infoDataForIssueGarmentFromStockDTO, supplier);

		// The secondary ID can be added only now, because it is stored against the ID returned by
		// the create or store.
		if (uniqueItem.getSecondaryID() != null && !uniqueItem.getSecondaryID().isEmpty()) {
			pdUniqueItem.addSecondaryID(uiId, uniqueItem.getSecondaryID(), uniqueItem.getPrimaryID(), uniqueItem.getBusinessUnit()
					.getID());
		}

		// fillUniqueItemRouteInfo built the route with the item's ID as it was before the create.
		// For a new item that was the unsaved ID, so the route's ID is replaced with the real one
		// before it is stored.
		if (scanByRoute) {
			// scan by route, update route info for new unique item
			uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
			pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
		}

		// The scan ID returned here links the web service transaction created two calls later.
		Scan scan = Main.getBean(WOFRelatedInfoProcessing.class).createUniqueItemScan(uniqueItem,
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getWorkOrder().getID(),
				infoDataForIssueGarmentFromStockDTO.getRoute());
		StockRoom stockRoom = Main.getBean(WOFRelatedInfoProcessing.class).getUniqueItemStockRoom(uniqueItem);
		Main.getBean(WOFRelatedInfoProcessing.class).createWebServiceTransaction(uniqueItem, createUniqueItem, scan.getID());
		// The issue history record is handed to emblem processing so emblem charges attach to this
		// issue.
		IssueHistory issueHistory = Main.getBean(WOFRelatedInfoProcessing.class).createIssueHistoryForIssueGarmentFromStock(
				infoDataForIssueGarmentFromStockDTO, uniqueItem, stockRoom);
		// Sales history is written only when the DTO says the item will be sold. The ownership
		// captured before the update decides how that record treats a customer-owned garment.
		if (infoDataForIssueGarmentFromStockDTO.isItemWillBeSold()) {
			Main.getBean(WOFRelatedInfoProcessing.class).createGarmentSalesHistory(
					infoDataForIssueGarmentFromStockDTO.getWearerEmployment(),
					infoDataForIssueGarmentFromStockDTO.getCustomerRelated(), isUniqueItemCOG,
					infoDataForIssueGarmentFromStockDTO.getQualityGrade(), uniqueItem,
					infoDataForIssueGarmentFromStockDTO.getWorkOrderLine(), stockRoom);
		}
		Main.getBean(WOFEmblemProcessing.class).processUniqueItemEmblem(uniqueItem,
				infoDataForIssueGarmentFromStockDTO.isItemFreeOfCharge(), infoDataForIssueGarmentFromStockDTO.getEmblems(),
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine(), issueHistory);
		Main.getBean(WOFRelatedInfoProcessing.class).createGDTransactionForIssueGarmentFromStock(
				infoDataForIssueGarmentFromStockDTO.getWearerInventory(), infoDataForIssueGarmentFromStockDTO.getWearerEmployment(),
				uniqueItem);

		Main.getBean(WOFModificationProcessing.class).processModifications(infoDataForIssueGarmentFromStockDTO.getWearerEmployment(),
				uniqueItem, infoDataForIssueGarmentFromStockDTO.getModifications(),
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getID());

		// Stores the item again so that its in-memory state after all the related records above is
		// persisted.
		pdUniqueItem.store(uniqueItem);

		// check if SmartBarcodeMBYO items linked to ReissuableWI exist
		Main.getBean(ScanProcedures.class).ragSmartBarcodeMBYOLinkedToThisItem(uniqueItem.getCustomer().getID(),
				infoDataForIssueGarmentFromStockDTO.getWearerInventory().getID());
	}

	/**
	 * Sets the issue state on the item: ownership, fixed info and grade, location, business unit,
	 * status and stay, scan dates, rent and issue dates, supplier, wearer links, free-of-charge
	 * flag, route and residual values. It then stores the item with its purchase info and returns
	 * the stored ID.
	 */
	private long createOrUpdateUniqueItemForIssueWOFromStock(
			InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO, Supplier supplier)
			throws ServerArchipelException {

		// Status IDs for codes 20 and 30 in group UI. The start-rent setting picks between them
		// below, and code 30 also decides whether issue counters move.
		long statusUniqueItemInCircID = AppServer.getInstance().getStatusID("UI", "20", Locale.getDefault());
		long statusUniqueItemAssignedID = AppServer.getInstance().getStatusID("UI", "30", Locale.getDefault());

		// get product list per customer
		ProductListPerCustomer plpc = scanService.getProductListPerCustomer(infoDataForIssueGarmentFromStockDTO
				.getWearerEmployment().getWearer().getCustomer().getID(), infoDataForIssueGarmentFromStockDTO.getWorkOrderLine()
				.getProduct().getID(), infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getSizeDefinition().getID(),
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getFinishingMethod().getID(),
				ABSDateUtils.fromDateToLong(infoDataForIssueGarmentFromStockDTO.getDeliveryDate()));

		// The work order's start rent setting determines the status of the unique item
		int startRentFrom = infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getWorkOrder().getStartRentFrom();
		// update unique item info for unique item to set the correct status and
		// stay
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// Date-only value for the item info update and the days-in-stock count; now holds the full
		// timestamp for status, stay and scan changes.
		Date currentDate = Date.valueOf(LocalDate.now());

		UniqueItemNonPool uniqueItem = infoDataForIssueGarmentFromStockDTO.getUniqueItem();

		// An item that is already customer owned keeps that ownership. Non-owned items take the
		// will-be-sold decision.
		if (!uniqueItem.isCustomerOwned()) {
			uniqueItem.setCustomerOwned(infoDataForIssueGarmentFromStockDTO.isItemWillBeSold());
		}

		// Fixed info is created when missing so the setters below never hit null. An existing
		// quality grade is kept; the requested grade fills only an empty one.
		if (uniqueItem.getUniqueItemFixedInfo() == null) {
			uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo());
		}
		if (uniqueItem.getUniqueItemFixedInfo().getQualityGrade() == null) {
			uniqueItem.getUniqueItemFixedInfo().setQualityGrade(infoDataForIssueGarmentFromStockDTO.getQualityGrade());
		}

		// Unless the item is moved into transit, it is taken out of its stock
		// room location.
		if (Main.getBean(WOFUtils.class).getMoveItemsIntoTransit(uniqueItem) != 1) {
			// The caller kept the old location before this point, because the stock transaction
			// still needs it.
			uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(null);
		}

		// The business unit ID is -1 when no product list per customer was found during DTO
		// building.
		uniqueItem.setBusinessUnit(infoDataForIssueGarmentFromStockDTO.getProcessBusinessUnit());
		uniqueItem.setIdCodeSequenceNumber(1);
		// The previous status and stay are copied before being overwritten so the item keeps one
		// step of history.
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		uniqueItem.setStartRentFrom(startRentFrom);
		// Example: startRentFrom 1 or 5 gives the status for code 20; any other value, such as 2,
		// gives the status for code 30.
		uniqueItem
				.setStatus(startRentFrom == 1 || startRentFrom == 5 ? new Status(statusUniqueItemInCircID) : new Status(
						statusUniqueItemAssignedID));
		uniqueItem.setStatusChangeDate(now);
		uniqueItem.setPrevStay(uniqueItem.getStay());
		uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, Locale.getDefault())));
		uniqueItem.setStayChangeDate(now);
		uniqueItem.setPlannedDeliveryDate(infoDataForIssueGarmentFromStockDTO.getDeliveryDate());
		// Issue clears the in and out scan dates and stamps the last scan time with now.
		uniqueItem.setLastInScanDate(null);
		uniqueItem.setLastOutScanDate(null);
		uniqueItem.setLastScanDate(now);
		uniqueItem.setItemInfoUpdateDate(currentDate);
		uniqueItem.setFinishingMethod(infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getFinishingMethod());
		uniqueItem.setSizeDefinition(infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getSizeDefinition());
		// Pool item value 2 is set on every item issued here.
		uniqueItem.setPoolItem(2);
		uniqueItem.setRelatedCustomer(infoDataForIssueGarmentFromStockDTO.getCustomerRelated());
		uniqueItem.setDeliveryFromStock(true);

		// The end of full rent is derived from the line's start date and the customer's product
		// list entry.
		Date startDateFullRent = Main.getBean(WOFUtils.class).getStartDateRentForIssue(
				infoDataForIssueGarmentFromStockDTO.getWorkOrderLine());
		uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(
				Main.getBean(WOFUtils.class).getUniqueItemEndFullRentDate(uniqueItem, plpc, startDateFullRent));
		uniqueItem.getUniqueItemFixedInfo().setLossChargeInvoiceLine(new InvoiceLineProduct(0L));
		uniqueItem.getUniqueItemFixedInfo().setLossChargeDate(null);
		// Read before the first issue date is set, so it is true only for an item never issued
		// before. It is also passed to the residual value calculation.
		boolean isFirstIssue = uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null;
		boolean isUniqueItemAssigned = uniqueItem.getStatus().getID() == statusUniqueItemAssignedID;
		// The first issue date is set once; the last issue date below is refreshed on every issue
		// with the same calculated value.
		if (isFirstIssue)
			uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(
					Main.getBean(WOFUtils.class).calculateIssueDate(isUniqueItemAssigned, startRentFrom, startDateFullRent));
		uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(
				Main.getBean(WOFUtils.class).calculateIssueDate(isUniqueItemAssigned, startRentFrom, startDateFullRent));
		// Counters move only when the item is not in the code-30 status. Example: 10 days in
		// circulation before the previous issue plus 4 days since it was last on stock gives 14
		// days in stock previous, and the issue count rises by one.
		if (!isUniqueItemAssigned) {
			uniqueItem.getUniqueItemFixedInfo().setNumberOfIssues(uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() + 1);
			uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(
					uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()
							+ ABSDateUtils.getNoDaysInBetween(uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate(), currentDate));
		}

		uniqueItem.getUniqueItemFixedInfo().setSupplier(supplier);
		uniqueItem.getUniqueItemFixedInfo().setCurrency(supplier.getCurrency());
		uniqueItem.getUniqueItemFixedInfo().setReasonCode(infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getReasonCode());
		uniqueItem.getUniqueItemFixedInfo().setIssuedByWorkOrder(infoDataForIssueGarmentFromStockDTO.getWorkOrderLine().getWorkOrder());

		// The garment sequence number is the next one for this work order line.
		uniqueItem.setGarmentSequenceNumber(scanService.getNextSequenceWI(infoDataForIssueGarmentFromStockDTO.getWorkOrderLine()
				.getID()));

		uniqueItem.setWearerInventory(infoDataForIssueGarmentFromStockDTO.getWearerInventory());
		uniqueItem.setWearerEmployment(infoDataForIssueGarmentFromStockDTO.getWearerEmployment());
		uniqueItem.setFreeExtraGarment(infoDataForIssueGarmentFromStockDTO.isItemFreeOfCharge());

		// A free-of-charge flag dated for delivery is appended when the item is free and such a
		// flag exists.
		setUniqueItemFlagFreeOfCharge(infoDataForIssueGarmentFromStockDTO.isItemFreeOfCharge(), uniqueItem,
				infoDataForIssueGarmentFromStockDTO.getDeliveryDate());

		if (scanByRoute) {
			// create uniqueitemroute for uniqueitem
			fillUniqueItemRouteInfo(infoDataForIssueGarmentFromStockDTO, uniqueItem);
		}

		// Both methods run, in this order. The first sets residual value 0 for every non-5 billing
		// method or a null entry, and sets lease values for billing method 5. The second may then
		// set residual values for other billing methods when the residual value history module is
		// on.
		calculateResidualHistoryPriceAndValueBM5LEASE(uniqueItem, plpc);
		calculateResidualHistoryPriceAndValueNoBM5LEASE(uniqueItem, plpc, isFirstIssue);

		// The last wearer employment link and replacement work order are cleared on every issue.
		uniqueItem.setLastWearerEmploymentLink(null);
		uniqueItem.setReplacementWorkOrder(null);

		// Returns the ID of the stored item, which is newly created when the ID was -1.
		return storeUniqueItemWithPurchaseInfo(infoDataForIssueGarmentFromStockDTO.getWorkOrderLine(), uniqueItem,
				infoDataForIssueGarmentFromStockDTO.getPurchaseOrderLineID());
	}

	/**
	 * Builds a fresh UniqueItemRoute keyed by the item's current ID, which
	 * issueNonPoolUniqueItemFromStockWO replaces with the stored ID. The planned out route is set
	 * only for a route with a positive ID. The planned stop comes from the DTO when positive,
	 * otherwise it is looked up from employment, item, date and route.
	 */
	private void fillUniqueItemRouteInfo(InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO,
			UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
		uniqueItem.getUniqueItemRoute().setPlannedOutDate(infoDataForIssueGarmentFromStockDTO.getDeliveryDate());
		if (infoDataForIssueGarmentFromStockDTO.getRoute() != null && infoDataForIssueGarmentFromStockDTO.getRoute().getID() > 0) {
			uniqueItem.getUniqueItemRoute().setPlannedOutRoute(infoDataForIssueGarmentFromStockDTO.getRoute());
		}
		long stopID = infoDataForIssueGarmentFromStockDTO.getStopID() > 0 ? infoDataForIssueGarmentFromStockDTO.getStopID()
				: Main.getBean(WOFUtils.class).getPlannedOutRouteStopID(infoDataForIssueGarmentFromStockDTO.getWearerEmployment(),
						uniqueItem, infoDataForIssueGarmentFromStockDTO.getDeliveryDate(),
						infoDataForIssueGarmentFromStockDTO.getRoute());
		uniqueItem.getUniqueItemRoute().setPlannedOutStop(new Stop(stopID));
	}

	/**
	 * Does nothing when the item is not free of charge or no flag is found. The flag list is
	 * created only when it is still null, so existing flags are kept and the new one is appended.
	 */
	private void setUniqueItemFlagFreeOfCharge(boolean itemFreeOfCharge, UniqueItemNonPool uniqueItem, Date deliveryDate)
			throws ServerArchipelException {
		if (itemFreeOfCharge) {
			UniqueItemFlag uniqueItemFlag = Main.getBean(WOFUtils.class).getUniqueItemFlagFreeOfCharge(deliveryDate);

			if (uniqueItemFlag != null) {
				if (uniqueItem.getAllUniqueItemFlags() == null)
					uniqueItem.setAllUniqueItemFlags(new ArrayList<>());
				uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
			}
		}
	}

	/**
	 * Billing method 5 only. A new item (ID -1) or one with no lease weeks starts at 0 lease
	 * weeks, and its residual amount equals the replacement price at 100. Example: price 80 gives
	 * amount 80 and value 100. An existing item with lease weeks keeps its values. Any other
	 * billing method, or no entry, sets residual value to 0.
	 */
	private void calculateResidualHistoryPriceAndValueBM5LEASE(UniqueItemNonPool uniqueItem, ProductListPerCustomer plpc) {
		if ((plpc != null) && (plpc.getBillingMethod() == 5)) {
			if ((uniqueItem.getID() == -1) || (uniqueItem.getLeaseWeeks() == null)) {
				double replacementPrice = Main.getBean(WOFUtils.class).getReplacementPriceForPlpc(plpc);
				uniqueItem.setLeaseWeeks(0);
				uniqueItem.setReplacementPrice(replacementPrice);
				uniqueItem.setResidualValueAmount(replacementPrice);
				uniqueItem.setResidualValue(100);
			}
		} else
			uniqueItem.setResidualValue(0);
	}

	/**
	 * Runs only for a non-null entry whose billing method is not 5, with the residual value
	 * history module present. It fills the historical first-use and last-use replacement prices,
	 * then sets the replacement price and residual values according to the scheme's replacement
	 * price type.
	 */
	private void calculateResidualHistoryPriceAndValueNoBM5LEASE(UniqueItemNonPool uniqueItem, ProductListPerCustomer plpc,
			boolean isFirstIssue) throws ServerArchipelException {
		if ((plpc == null) || (plpc.getBillingMethod() == 5) || !hasResidualValueHistory)
			return;

		// No BM5: residual history info...
		// Calculate actual replacement price
		// L1
		double actualPrice = Main.getBean(WOFUtils.class).getReplacementPrice(plpc);
		// The first-use price is written only while it is still 0.0, so later issues never change
		// it.
		if (uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceFirstUse() == 0.0) {
			uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceFirstUse(actualPrice);
		}

		// L2
		double replacementPrice1 = contractService.calculateActualReplacementPrice(plpc, uniqueItem.getUniqueItemFixedInfo());

		// On a reissue with reset option 0 or 1, the last-use price takes the contract-calculated
		// price. In every other case it is filled with the actual price only while it is still
		// 0.0.
		if (!isFirstIssue && (plpc.getResetRvUponReissue() == 0 || plpc.getResetRvUponReissue() == 1)) {
			// Set histReplacementPriceLastUse if not first issue and reset RV
			// upon reissue = none or reissue
			// reset
			uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(replacementPrice1);
		} else if (uniqueItem.getUniqueItemFixedInfo().getHistReplacementPriceLastUse() == 0.0) {
			uniqueItem.getUniqueItemFixedInfo().setHistReplacementPriceLastUse(actualPrice);
		}

		// Calculate the replacement price depending on
		// the Replacement Price Type (actualPrice and replacementPrice1)
		ResidualValueScheme rvs = plpc.getResidualValueScheme();
		// Only replacement price types 1, 2 and 3 set the replacement price. Any other type, or no
		// scheme, leaves replacement price and residual values as they are.
		if ((rvs == null)
				|| !((rvs.getReplacementPriceType() == 1) || (rvs.getReplacementPriceType() == 2) || (rvs.getReplacementPriceType() == 3)))
			return;

		uniqueItem.setReplacementPrice(Main.getBean(WOFUtils.class).calculateUniqueItemReplacementPrice(uniqueItem, isFirstIssue,
				actualPrice, replacementPrice1, rvs.getReplacementPriceType()));

		// On first issue the residual amount equals the new replacement price at 100.
		if (isFirstIssue) {
			uniqueItem.setResidualValueAmount(uniqueItem.getReplacementPrice());
			uniqueItem.setResidualValue(100);
		}

		// Reissue with resetRVupponReissue = reissuePrice!
		// L5
		if (!isFirstIssue && (plpc.getResetRvUponReissue() == 1)) {
			Date currentDate = new Date(System.currentTimeMillis());
			CustomerReissuePrice crprice = pdCustomerReissuePrice.getActualPrice(plpc.getID(), currentDate);
			if (crprice != null)
				uniqueItem.setResidualValueAmount(crprice.getPrice() + uniqueItem.getResidualValueAmount());
			if (uniqueItem.getReplacementPrice() != 0.0) {
				uniqueItem.setResidualValue((long) (uniqueItem.getResidualValueAmount() / uniqueItem.getReplacementPrice() * 100));
			}
		}
	}

	/**
	 * Sets today's purchase date, adds purchase-order line and price when advanced purchasing is
	 * present, and applies the non-pool purchase info update. It then creates the item when its ID
	 * is exactly -1 and stores it otherwise. Finally it refreshes the system user and timestamp
	 * from the stored row and returns the ID.
	 */
	private long storeUniqueItemWithPurchaseInfo(WorkOrderLine workOrderLine, UniqueItemNonPool uniqueItem, long purchaseOrderLineID)
			throws ServerArchipelException {
		UniqueItemFixedInfo uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();

		uniqueItemFixedInfo.setPurchaseDate(Date.valueOf(LocalDate.now()));

		if (AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)) {
			storeUniqueItemPurchaseInfoAdvPurchasing(uniqueItem, purchaseOrderLineID);
		}
		Main.getBean(ScanProcedures.class).updateUniqueItemPurchaseInfoForIssueNonPoolItem(false,
				workOrderLine.getWorkOrder().getID(), uniqueItem, workOrderLine.getID(), null);
		if (uniqueItem.getID() == -1)
			uniqueItem.setID(pdUniqueItem.create(uniqueItem));
		else
			pdUniqueItem.store(uniqueItem);

		// Runs after the create or store so the item picks up the system user and timestamp just
		// written for its row.
		uniqueItem.updateSystemUserAndTimestampFromPOUpdateInfo(PersistenceDelegate.getPOUpdateInfo("UNIQUEITEM", uniqueItem.getID()));

		return uniqueItem.getID();
	}

	/**
	 * The purchase-order line is linked only for a positive ID; the purchase price is set in every
	 * case.
	 */
	private void storeUniqueItemPurchaseInfoAdvPurchasing(UniqueItemNonPool uniqueItem, long purchaseOrderLineID)
			throws ServerArchipelException {
		UniqueItemFixedInfo uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();

		if (purchaseOrderLineID > 0) {
			uniqueItemFixedInfo.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
		}

		uniqueItemFixedInfo.setPurchasePrice(calculateAggPurchasePrice(uniqueItem, purchaseOrderLineID));
	}

	/**
	 * With a positive purchase-order line ID, the price is read from that line's PURCHASEPRICE
	 * column. Otherwise it is taken from the aggregated supplier price terms for the item's
	 * supplier, product and size. The result is 0 when no terms or no price term are found.
	 */
	private double calculateAggPurchasePrice(UniqueItemNonPool uniqueItem, long purchaseOrderLineID) throws ServerArchipelException {
		if (purchaseOrderLineID > 0) {
			// take the purchase price of the purchase order line
			return HelperService.getObjectByCode("PURCHASEORDERLINE", "PURCHASEPRICE", 1, new String[] { "PURCHASEORDERLINE_ID" },
					new Object[] { purchaseOrderLineID }, Double.class);
		} else {
			// we will need to get the info for this supplier
			// unique item fixed info
			UniqueItemFixedInfo uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();

			AggSupplierPriceTerms currentPriceTerm = null;
			DTOAggPriceTerm dtoAggPriceTerm = pdAggSupplierPriceTerms.getAggSuppProdPriceTermPerSuppAndLaundryProd(
					uniqueItemFixedInfo.getSupplier().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition()
							.getID());

			if (dtoAggPriceTerm != null) {
				currentPriceTerm = pdAggSupplierPriceTerms.getPriceTermForPurchaseRequisition(dtoAggPriceTerm.getPriceTermsLevel(),
						dtoAggPriceTerm.getPriceTermsParentID(), 1, 1, 0, 0);
			}

			return currentPriceTerm != null ? currentPriceTerm.getPurchasePrice() : 0;
		}
	}

	/**
	 * Issues a batch of non-unique stock items against one work order line and stock reservation.
	 * Each item is issued and out-scanned in turn; the counters, flags, stock records and budget
	 * are then updated once using the list size.
	 */
	public void processForIssueWONonPoolItemsFromNotUniqueStock(long workOrderLineID, long stockReservationPerGradeID,
			int stockType, long sequenceNumber, List<UniqueItemNonPool> uniqueItemList,
			List<WorkOrderFulfillmentModificationDTO> confirmedModificationList,
			List<WorkOrderLineEmblemInfoRequestDTO> confirmedEmblemList) throws ServerArchipelException {
		InfoDataForIssueDTO infoDataForIssue = Main.getBean(WOFUtils.class).getInfoDataForIssueWOLRBased(workOrderLineID,
				stockReservationPerGradeID, stockType, sequenceNumber);
		WorkOrderLine workOrderLine = infoDataForIssue.getWorkOrderLine();
		WorkOrder workOrder = infoDataForIssue.getWorkOrderLine().getWorkOrder();
		WearerEmployment wearerEmployment = infoDataForIssue.getWearerEmployment();
		WearerInventory wearerInventory = infoDataForIssue.getWearerInventory();
		WorkOrderLineReservation wolr = infoDataForIssue.getWorkOrderLineReservation();

		// The wearer inventory is linked to the loaded employment before any item is issued.
		wearerInventory.setWearerEmployment(wearerEmployment);

		DTODeliveryDateWithRouteStop deliveryDateWithRouteStop = Main.getBean(WOFUtils.class).getDeliveryDateWithRouteStop(
				workOrder, wearerEmployment);
		Date deliveryDate = ABSDateUtils.fromLongToDate(deliveryDateWithRouteStop.getLplannedOutDate());
		boolean itemFreeOfCharge = pdReasonCode.getInventoryTrigger(workOrderLine.getReasonCode().getID()) == 5;

		// The DTO is rebuilt per item because the related customer depends on the item itself.
		for (UniqueItemNonPool uniqueItem : uniqueItemList) {
			InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO = getInfoDataForIssueGarmentFromStockDTO(
					stockType, confirmedModificationList, confirmedEmblemList, infoDataForIssue, wolr.getStockReservationPerGrade()
							.getQualityGrade(), deliveryDateWithRouteStop, uniqueItem);

			// Product, size and finishing method are copied from the line, since items from
			// non-unique stock carry none of their own.
			uniqueItem.setProduct(workOrderLine.getProduct());
			uniqueItem.setSizeDefinition(workOrderLine.getSizeDefinition());
			uniqueItem.setFinishingMethod(workOrderLine.getFinishingMethod());
			// Ownership is switched on when the item will be sold or the reservation's stock
			// definition is customer owned. Ownership already set is kept.
			if (!uniqueItem.isCustomerOwned()) {
				uniqueItem.setCustomerOwned(infoDataForIssueGarmentFromStockDTO.isItemWillBeSold()
						|| wolr.getStockReservationPerGrade().getStockDefinitionPerItem().isCustomerOwned());
			}

			infoDataForIssueGarmentFromStockDTO.setUniqueItem(uniqueItem);

			issueNonPoolUniqueItemFromStockWO(infoDataForIssueGarmentFromStockDTO);
			processUniqueItemForOutscan(uniqueItem, workOrderLine, workOrder, deliveryDate,
					infoDataForIssueGarmentFromStockDTO.getRoute());
		}

		// Returns how many unique item flags were updated; the rest go to non-unique items.
		// Example: 5 items with 3 flags updated leaves 2 for non-unique items, and 5 updated
		// leaves none.
		int qtyUpdated = pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(workOrderLineID, -1, uniqueItemList.size(), false, 1,
				Date.valueOf(LocalDate.now()), false, workOrder.getActivateReplacementFlag() == 2
						|| workOrder.getActivateReplacementFlag() == 3);

		if (qtyUpdated < uniqueItemList.size()) {
			pdNonUniqueItem.updateNonUniqueItemFlagWhenReplaced(workOrderLineID, -1, uniqueItemList.size() - qtyUpdated);
		}

		workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + uniqueItemList.size());

		// True only when filled equals ordered exactly. Example: ordered 4, filled 1 plus 3 issued
		// gives 4 and true; if filled became 5 it would be false.
		boolean isWorkorderLineCompleted = workOrderLine.getQuantityOrdered() == workOrderLine.getQuantityFilled();

		// The completion date follows the to-do quantity, which is a separate test from the
		// equality flag above.
		if (workOrderLine.getQuantityTODO() <= 0) {
			workOrderLine.setCompletionDate(new Date(System.currentTimeMillis()));
		}

		if (workOrderLine.getReplaceOption() == 1 && (workOrderLine.getOldWearerInventory() != null)) {
			pdWearerInventory.updateQtyToBeReturnedDecreaseMaxForOldWI(workOrderLine.getOldWearerInventory().getID(), workOrderLine,
					uniqueItemList.size());
		}

		pdWorkOrderLine.storeInfo(workOrderLine);

		pdWorkOrder.updateWorkOrderStatus(workOrder.getID());

		pdWearerInventory.updateWearerInventoryForIssueWO(infoDataForIssue.getWearerInventory().getID(), uniqueItemList.size(),
				itemFreeOfCharge, wearerEmployment.getWearer().getCustomer().isSwingSuitDelivery(), workOrderLine.getID(),
				workOrderLine.getWorkOrder().getRequestDate(), false, true, isWorkorderLineCompleted);

		// Stock transaction, reservation and pick list updates run only for products that record
		// passive stock.
		if (wearerInventory.getProduct().isRecordPassiveStock()) {
			updateNonUniqueStockTransactionAndWOReservationAndPickList(uniqueItemList.size(), workOrderLine, workOrder, wolr);
		}

		Main.getBean(WOFRelatedInfoProcessing.class).updateWearerGarmentBudgetForIssue(wearerEmployment.getID(), workOrderLine,
				workOrder.getWorkOrderNumber(), workOrder.getCustomer().getID(), uniqueItemList.size());
	}

	/**
	 * Does nothing unless the stock-room delivery setting is on. When on, it clears the in-memory
	 * flag list and stamps the last out route and date on an existing route. It fills a missing
	 * finishing method from the line, then out-scans the item.
	 */
	private void processUniqueItemForOutscan(UniqueItemNonPool uniqueItem, WorkOrderLine workOrderLine, WorkOrder workOrder,
			Date deliveryDate, Route route) throws ServerArchipelException {

		if (stockRoomDelivery) {
			uniqueItem.setAllUniqueItemFlags(null);

			if (uniqueItem.getUniqueItemRoute() != null) {
				uniqueItem.getUniqueItemRoute().setLastOutRoute(route);
				uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
			}

			if (uniqueItem.getFinishingMethod() == null) {
				uniqueItem.setFinishingMethod(workOrderLine.getFinishingMethod());
			}

			// The work order's reason code is passed only for a replacement work order that has
			// one; otherwise -1.
			Main.getBean(ScanProcedures.class).processOutScan(uniqueItem, null, true, true, null, null, -1, true, 0L, null, false,
					null, workOrder.isReplacement() && workOrder.getReasonCode() != null ? workOrder.getReasonCode().getID() : -1,
					-1);
		}

	}

	/**
	 * Records passive stock for one unique item. Unless it moves into transit, the matching
	 * reservation is found by the old stock room, product, size, ownership, related customer (-1
	 * when none) and grade. The requested reservation is used when there is no match, and one unit
	 * is issued from the old location. The reservation always drops by one. The pick list is
	 * updated for register-picking work orders and origins 6, 8 and 9.
	 */
	public void updateUniqueStockTransactionAndWOReservationAndPickList(UniqueItemNonPool uniqueItem,
			WorkOrderLineReservation wolr, WorkOrderLine workOrderLine, WorkOrder workOrder, StockRoomLocation oldStockRoomLocation)
			throws ServerArchipelException {

		StockReservationPerGrade srgRequested = wolr.getStockReservationPerGrade();
		if (Main.getBean(WOFUtils.class).getMoveItemsIntoTransit(uniqueItem) != 1) {
			Customer customerRelated = uniqueItem.getRelatedCustomer();
			StockReservationPerGrade srgScanned = pdStockReservationPerGrade.getStockReservationPerGrade(
					oldStockRoomLocation.getStockRoom().getID(), uniqueItem.getProduct().getID(),
					uniqueItem.getSizeDefinition().getID(), uniqueItem.isCustomerOwned(),
					customerRelated == null ? -1 : customerRelated.getID(), uniqueItem.getUniqueItemFixedInfo().getQualityGrade()
							.getID());

			if (srgScanned == null) {
				srgScanned = srgRequested;
			}

			updateStockTransactionsWO(workOrderLine, srgScanned.getID(), workOrderLine.getReasonCode().getID(), 1, true,
					oldStockRoomLocation.getID(), uniqueItem.getID());
		}
		updateWorkOrderLineReservation(wolr, 1);

		if (pdWorkOrder.isStockroomRegisterPickingFlag(workOrder.getID(), "REGISTERPICKINGFORWORKORDER") || workOrder.getOrigin() == 6
				|| workOrder.getOrigin() == 8 || workOrder.getOrigin() == 9) {
			pdPickListLineOrigin.updatePickListIssuedQuantity(1, wolr.getWorkOrderLineID(), workOrder.getOrigin(),
					srgRequested.getID(), wolr.getStocktype(), workOrder.getID());
		}

	}

	/**
	 * Lowers the reservation by quantity, or removes it when nothing would remain. Example: 3 less
	 * 1 stores 2; 1 less 1 removes it, and so does 2 less 5.
	 */
	private void updateWorkOrderLineReservation(WorkOrderLineReservation wolr, int quantity) throws ServerArchipelException {
		if (wolr.getQuantity() - quantity > 0) {
			wolr.setQuantity(wolr.getQuantity() - quantity);
			pdWorkOrderLineReservation.storeInfo(wolr);
		} else {
			pdWorkOrderLineReservation.removeWorkOrderLineReservation(wolr.getWorkOrderLineID(), wolr.getStocktype(), wolr
					.getStockReservationPerGrade().getID(), wolr.getSequenceNumber());
		}
	}

	/**
	 * Wraps one scanned code in a new item and passes it to the batch issue path as a list of one.
	 * The returned response DTO is empty.
	 */
	public UniqueItemIssueResponseDTO processScannedItemFromNotUniqueStock(ProcessRequestDTO processScannedItemRequestDTO)
			throws ServerArchipelException {

		// create a uniqueitem object
		UniqueItemNonPool uniqueItem = new UniqueItemNonPool();
		uniqueItem.setPrimaryID(processScannedItemRequestDTO.getScanRequest().getPrimaryCode());
		if (!ABSStringUtils.isEmpty(processScannedItemRequestDTO.getSecondaryIdCode())) {
			uniqueItem.setSecondaryID(processScannedItemRequestDTO.getSecondaryIdCode());
		} else if (processScannedItemRequestDTO.isGenerateSecondaryIdCode()) {
			uniqueItem.setSecondaryID(scanService.generateIdCode(1));
		}
		ArrayList<UniqueItemNonPool> uniqueItemList = new ArrayList<>();
		uniqueItemList.add(uniqueItem);

		processForIssueWONonPoolItemsFromNotUniqueStock(processScannedItemRequestDTO.getWorkOrderLineID(),
				processScannedItemRequestDTO.getStockReservationPerGradeID(), processScannedItemRequestDTO.getStockType(),
				processScannedItemRequestDTO.getSequenceNumber(), uniqueItemList,
				processScannedItemRequestDTO.getConfirmedModificationList(),
				processScannedItemRequestDTO.getConfirmedEmblemList());

		return new UniqueItemIssueResponseDTO();
	}

	/**
	 * Builds quantity new items with generated primary IDs and does not persist them; a quantity
	 * of 0 gives an empty list. When the customer has process business unit data, element 0 is
	 * read as a long and element 1 as a string for unit-specific ID generation. The unit ID also
	 * decides whether the primary ID doubles as the secondary ID.
	 */
	public List<UniqueItemNonPool> getGeneratedUniqueItemList(ProcessRequestDTO processRequestDTO) throws ServerArchipelException {

		WorkOrderLine workOrderLine = new WorkOrderLine(processRequestDTO.getWorkOrderLineID());
		pdWorkOrderLine.loadInfo(workOrderLine);
		WorkOrder workOrder = new WorkOrder(processRequestDTO.getWorkOrderID());
		pdWorkOrder.loadInfo(workOrder);

		int quantity = processRequestDTO.getGenerateRequest().getQuantity();
		List<UniqueItemNonPool> genUniqueItems = new ArrayList<>();

		ArrayList listProcessBUForCustActivities = pdCustomerActivities.getProcessBUCodeForProduct(workOrder.getCustomer().getID(),
				workOrderLine.getProduct().getID());

		for (int i = 0; i < quantity; i++) {
			UniqueItemNonPool uniqueItem = new UniqueItemNonPool();
			if (listProcessBUForCustActivities != null) {
				uniqueItem.setPrimaryID(scanService.generateIdCodeBU(1, (long) listProcessBUForCustActivities.get(0),
						(String) listProcessBUForCustActivities.get(1)));
			} else {
				uniqueItem.setPrimaryID(scanService.generateIdCode(1));
			}

			if (listProcessBUForCustActivities != null && scanService.isAssignIDCodeToSecondary((long) listProcessBUForCustActivities.get(0), 1, uniqueItem.getPrimaryID())) {
				uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
			}

			genUniqueItems.add(uniqueItem);
		}

		return genUniqueItems;
	}

	/**
	 * Non-unique counterpart of the unique stock update. A stock transaction for quantity is
	 * written only when the move-into-transit value is 0, with no location or item (both -1). The
	 * reservation is then lowered by quantity, and the pick list is updated for register-picking
	 * work orders and origins 6, 8 and 9.
	 */
	public void updateNonUniqueStockTransactionAndWOReservationAndPickList(int quantity, WorkOrderLine workOrderLine,
			WorkOrder workOrder, WorkOrderLineReservation wolr) throws ServerArchipelException {
		int moveItemsIntoTransit = 0;
		if (hasPOSplitModule || hasShipmentListModule)// check ItemMoveIntoTransit setting
		{
			moveItemsIntoTransit = pdWorkOrder.getStockMoveItemsIntoTransit(workOrder.getID());
		}
		int originWo = workOrder.getOrigin();

		boolean isRegisterPickingWO = pdWorkOrder.isStockroomRegisterPickingFlag(workOrder.getID(),
				"REGISTERPICKINGFORWORKORDER");

		StockReservationPerGrade srg = wolr.getStockReservationPerGrade();

		if (moveItemsIntoTransit == 0) {
			updateStockTransactionsWO(workOrderLine, srg.getID(), workOrderLine.getReasonCode().getID(), quantity, false, -1, -1);
		}

		updateWorkOrderLineReservation(wolr, quantity);
		if (isRegisterPickingWO || originWo == 6 || originWo == 8 || originWo == 9) {
			pdPickListLineOrigin.updatePickListIssuedQuantity(quantity, wolr.getWorkOrderLineID(), originWo, srg.getID(),
					wolr.getStocktype(), workOrder.getID());
		}
	}

	/**
	 * Writes a negative stock movement for an issue. Example: 3 issued stores -3 on both the stock
	 * transaction and the work order link. The transaction type is 50 for a sales line; otherwise
	 * it is 32 when the item's status code is 30, else 22. The price comes from the internal
	 * supplier only with advanced purchasing and a parent origin of 8 or 9; otherwise it is 0.
	 */
	public void updateStockTransactionsWO(WorkOrderLine workOrderLine, long srgID, long reasonCodeID, int qtyToIssue,
			boolean unique, long fromStockRoomLocationID, long uniqueItemID) throws ServerArchipelException {
		Date currentDate = Date.valueOf(LocalDate.now());
		Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());

		long transactionTypeIssueID = -1;

		int woOrigin = pdWorkOrderLine.getParentOrigin(workOrderLine.getID());

		if (pdWorkOrderLine.isSales(reasonCodeID, workOrderLine.getID())) {
			transactionTypeIssueID = 50;
		} else {
			String uniqueItemStatusCode = pdUniqueItem.getStatusForUniqueItem(uniqueItemID);
			if (!"30".equals(uniqueItemStatusCode)) {
				transactionTypeIssueID = 22;
			} else {
				transactionTypeIssueID = 32;
			}
		}

		int stockValuationMethod = workOrderLine.getRequestedGrade().getStockValuationMethod();

		boolean shouldCalculateStockPriceFromInternalSupplier = AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)
				&& (woOrigin == 8 || woOrigin == 9);

		StockValueDTO stv = null;
		if (shouldCalculateStockPriceFromInternalSupplier) {
			stv = Main.getBean(IssueFromSDOBackOrdersProcessing.class).calculateStockTransactionPrice(workOrderLine, srgID,
					qtyToIssue);
		}

		long stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgID, reasonCodeID, -qtyToIssue, unique,
				transactionTypeIssueID, false, currentDate, currentTimestamp, fromStockRoomLocationID, -1, 0, 0L, null,
				stockValuationMethod, shouldCalculateStockPriceFromInternalSupplier ? stv.getCalculationPrice() : 0, uniqueItemID,
				-1L, "");

		// Sales lines get one of two values, with 3 when the parent origin is 1 and 6 otherwise;
		// non-sales lines always get 3. The parent work order number is recorded in both cases.
		if ((pdWorkOrderLine.isSales(reasonCodeID, workOrderLine.getID()))) {
			pdStockTransaction.updateStockTransaction(
					stockTransactionID,
					woOrigin == 1 ? ABSNumberUtils.toLong(100250L, -1L) : ABSNumberUtils.toLong(100150L, -1L),
					srgID,
					pdWorkOrderLine.getParentWONumber(workOrderLine.getID()),
					woOrigin == 1 ? 3 : 6);
		} else {
			pdStockTransaction.updateStockTransaction(stockTransactionID, ABSNumberUtils.toLong(100122L, -1L), srgID,
					pdWorkOrderLine.getParentWONumber(workOrderLine.getID()), 3);
		}

		stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, workOrderLine.getID(), -qtyToIssue);
	}

	/**
	 * Issues items against a work order line preparation tied to a receive-in-stock history
	 * record. The quality grade, reservation and purchase-order line come from that record, not
	 * from a line reservation. Passive stock updates the back order execution, back order line and
	 * preparation filled quantities, and lowers the check-in location's non-unique stock.
	 */
	public void processForIssueWONonPoolItemsFromNotUniqueStockWOLPBased(long workOrderLineID, long receiveInStockHistoryID,
			int stockType, List<UniqueItemNonPool> uniqueItemList,
			List<WorkOrderFulfillmentModificationDTO> confirmedModificationList,
			List<WorkOrderLineEmblemInfoRequestDTO> confirmedEmblemList) throws ServerArchipelException {
		// IMPORTANT - do not reload the workOrderLine after this point!!!
		InfoDataForIssueDTO infoDataForIssue = Main.getBean(WOFUtils.class).getInfoDataForIssueWOLPBased(workOrderLineID,
				receiveInStockHistoryID);

		WorkOrderLine workOrderLine = infoDataForIssue.getWorkOrderLine();
		WorkOrder workOrder = infoDataForIssue.getWorkOrderLine().getWorkOrder();
		WearerEmployment wearerEmployment = infoDataForIssue.getWearerEmployment();

		// The history record is loaded and then its reservation, because the ownership test in the
		// loop reads the reservation's stock definition.
		ReceiveInStockHistory rih = new ReceiveInStockHistory(receiveInStockHistoryID);
		pdReceiveInStockHistory.load(rih);

		pdStockReservationPerGrade.load(rih.getStockReservationPerGrade());

		DTODeliveryDateWithRouteStop deliveryDateWithRouteStop = Main.getBean(WOFUtils.class).getDeliveryDateWithRouteStop(
				workOrder, wearerEmployment);

		for (UniqueItemNonPool uniqueItem : uniqueItemList) {
			InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO = getInfoDataForIssueGarmentFromStockDTO(
					stockType, confirmedModificationList, confirmedEmblemList, infoDataForIssue, rih.getQualityGrade(),
					deliveryDateWithRouteStop, uniqueItem);

			// Carrying the record's purchase-order line lets the purchase info step link it and
			// take its purchase price.
			if (rih.getPurchaseOrderLine() != null) {
				infoDataForIssueGarmentFromStockDTO.setPurchaseOrderLineID(rih.getPurchaseOrderLine().getID());
			}

			uniqueItem.setProduct(workOrderLine.getProduct());
			uniqueItem.setSizeDefinition(workOrderLine.getSizeDefinition());
			uniqueItem.setFinishingMethod(workOrderLine.getFinishingMethod());

			if (!uniqueItem.isCustomerOwned()) {
				uniqueItem.setCustomerOwned(infoDataForIssueGarmentFromStockDTO.isItemWillBeSold()
						|| rih.getStockReservationPerGrade().getStockDefinitionPerItem().isCustomerOwned());
			}
			infoDataForIssueGarmentFromStockDTO.setUniqueItem(uniqueItem);

			issueNonPoolUniqueItemFromStockWO(infoDataForIssueGarmentFromStockDTO);
			processUniqueItemForOutscan(uniqueItem, workOrderLine, workOrder,
					ABSDateUtils.fromLongToDate(deliveryDateWithRouteStop.getLplannedOutDate()),
					infoDataForIssueGarmentFromStockDTO.getRoute());
		}

		int qtyUpdated = pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(workOrderLineID, -1, uniqueItemList.size(), false, 1,
				Date.valueOf(LocalDate.now()), false, workOrder.getActivateReplacementFlag() == 2
						|| workOrder.getActivateReplacementFlag() == 3);

		if (qtyUpdated < uniqueItemList.size()) {
			pdNonUniqueItem.updateNonUniqueItemFlagWhenReplaced(workOrderLineID, -1, uniqueItemList.size() - qtyUpdated);
		}

		workOrderLine.setQuantityFilled(workOrderLine.getQuantityFilled() + uniqueItemList.size());

		boolean isWorkorderLineCompleted = workOrderLine.getQuantityOrdered() == workOrderLine.getQuantityFilled();

		if (workOrderLine.getReplaceOption() == 1 && (workOrderLine.getOldWearerInventory() != null)) {
			pdWearerInventory.updateQtyToBeReturnedDecreaseMaxForOldWI(workOrderLine.getOldWearerInventory().getID(), workOrderLine,
					uniqueItemList.size());
		}

		// Unlike the other batch path, wearer inventory is updated here before the line's
		// completion date is set and the line is stored.
		boolean itemFreeOfCharge = pdReasonCode.getInventoryTrigger(workOrderLine.getReasonCode().getID()) == 5;
		pdWearerInventory.updateWearerInventoryForIssueWO(infoDataForIssue.getWearerInventory().getID(), uniqueItemList.size(),
				itemFreeOfCharge, wearerEmployment.getWearer().getCustomer().isSwingSuitDelivery(), workOrderLine.getID(),
				workOrderLine.getWorkOrder().getRequestDate(), false, true, isWorkorderLineCompleted);

		if (workOrderLine.getQuantityTODO() <= 0) {
			workOrderLine.setCompletionDate(Date.valueOf(LocalDate.now()));
		}
		pdWorkOrderLine.storeInfo(workOrderLine);

		pdWorkOrder.updateWorkOrderStatus(workOrder.getID());

		if (infoDataForIssue.getWearerInventory().getProduct().isRecordPassiveStock()) {
			BackOrderExecutionWOL backOrderExecutionWOL = pdBackOrderExecutionWOL.getBOExecutionForWOLP(workOrderLineID,
					receiveInStockHistoryID);

			// The execution record is set to an absolute total, its current filled quantity plus
			// the batch size. The back order line call below receives only the batch size.
			pdBackOrderExecutionWOL.updateBOEWOLQuantityFilled(backOrderExecutionWOL.getID(),
					backOrderExecutionWOL.getQuantityFilled() + uniqueItemList.size());
			pdBackOrderWOL.updateBOWOLQuantityFilled(backOrderExecutionWOL.getBackOrderWOL().getID(), uniqueItemList.size());

			// The preparation's filled quantity is also set to an absolute total: the loaded value
			// plus the batch size.
			pdWorkOrderLinePreparation.updateQtyFilled(workOrderLineID, receiveInStockHistoryID, infoDataForIssue
					.getWorkOrderLinePreparation().getQtyFilled() + uniqueItemList.size());

			long checkInStockRoomLocationID = pdStockRoomLocation.getCheckInStockRoomLocation(workOrder.getProcessingStockRoom()
					.getID());

			// Check-in stock is reduced by the batch size only when the processing stock room has
			// a check-in location.
			if (checkInStockRoomLocationID > 0) {
				stockRoomService.createOrStoreStockQuantityNonUnique(rih.getStockReservationPerGrade().getID(),
						checkInStockRoomLocationID, -uniqueItemList.size(), true);
			}
		}

		Main.getBean(WOFRelatedInfoProcessing.class).updateWearerGarmentBudgetForIssue(wearerEmployment.getID(), workOrderLine,
				workOrder.getWorkOrderNumber(), workOrder.getCustomer().getID(), uniqueItemList.size());

	}

	/**
	 * Builds the per-item issue DTO. The item will be sold when the product list entry has
	 * automatic sales or the reason-code inventory trigger is 9; with no entry only the trigger
	 * counts. The process business unit is looked up only when an entry exists, else -1. A route
	 * is attached only for a positive route ID.
	 */
	private InfoDataForIssueGarmentFromStockDTO getInfoDataForIssueGarmentFromStockDTO(int stockType,
			List<WorkOrderFulfillmentModificationDTO> confirmedModificationList,
			List<WorkOrderLineEmblemInfoRequestDTO> confirmedEmblemList, InfoDataForIssueDTO infoDataForIssue,
			QualityGrade qualityGrade, DTODeliveryDateWithRouteStop deliveryDateWithRouteStop, UniqueItemNonPool uniqueItem)
			throws ServerArchipelException {

		ProductListPerCustomer plpc = Main.getBean(WOFUtils.class).getPlpc(
				infoDataForIssue.getWorkOrderLine(),
				infoDataForIssue.getWearerEmployment().getWearer().getCustomer().getID(),
				ABSDateUtils.fromLongToDate(deliveryDateWithRouteStop.getLplannedOutDate()));
		boolean itemWillBeSold = ((plpc != null) ? plpc.isAutomaticSales() : false)
				|| pdReasonCode.getInventoryTrigger(infoDataForIssue.getWorkOrderLine().getReasonCode().getID()) == 9;

		long processBusinessUnitID = plpc != null ? pdCustomerActivities.getProcessBUForProduct(infoDataForIssue
				.getWorkOrderLine().getWorkOrder().getCustomer().getID(), infoDataForIssue.getWorkOrderLine().getProduct().getID())
				: -1;
		boolean itemFreeOfCharge = pdReasonCode.getInventoryTrigger(infoDataForIssue.getWorkOrderLine().getReasonCode().getID()) == 5;

		InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO = new InfoDataForIssueGarmentFromStockDTO();
		infoDataForIssueGarmentFromStockDTO.setWearerInventory(infoDataForIssue.getWearerInventory());
		infoDataForIssueGarmentFromStockDTO.setWearerEmployment(infoDataForIssue.getWearerEmployment());
		infoDataForIssueGarmentFromStockDTO.setProcessBusinessUnit(new BusinessUnit(processBusinessUnitID));
		infoDataForIssueGarmentFromStockDTO.setDeliveryDate(ABSDateUtils.fromLongToDate(deliveryDateWithRouteStop
				.getLplannedOutDate()));
		infoDataForIssueGarmentFromStockDTO.setRoute(deliveryDateWithRouteStop.getPlannedOutRouteID() > 0 ? new Route(
				deliveryDateWithRouteStop.getPlannedOutRouteID()) : null);
		// The related customer is resolved per item from the item, employment, product list entry
		// and sale decision, which is why this builder takes the item.
		infoDataForIssueGarmentFromStockDTO.setCustomerRelated(Main.getBean(WOFUtils.class).getRelatedCustomer(uniqueItem,
				infoDataForIssue.getWearerEmployment(), plpc, itemWillBeSold));
		infoDataForIssueGarmentFromStockDTO.setItemWillBeSold(itemWillBeSold);
		infoDataForIssueGarmentFromStockDTO.setItemFreeOfCharge(itemFreeOfCharge);
		infoDataForIssueGarmentFromStockDTO.setQualityGrade(qualityGrade);
		infoDataForIssueGarmentFromStockDTO.setModifications(confirmedModificationList);
		infoDataForIssueGarmentFromStockDTO.setEmblems(confirmedEmblemList);
		infoDataForIssueGarmentFromStockDTO.setWorkOrderLine(infoDataForIssue.getWorkOrderLine());
		infoDataForIssueGarmentFromStockDTO.setStopID(deliveryDateWithRouteStop.getPlannedOutStopID());
		infoDataForIssueGarmentFromStockDTO.setStockType(stockType);

		return infoDataForIssueGarmentFromStockDTO;
	}
}
