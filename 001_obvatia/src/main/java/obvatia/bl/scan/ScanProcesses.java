package obvatia.bl.scan;

import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.Main;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.util.SelectionCriteria;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SortingColor;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDCustomerReissuePrice;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchCountContent;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDBundleSortBox;
import obvatia.dal.scan.IPDCleanroomBatchContent;
import obvatia.dal.scan.IPDCleanroomBatchCust;
import obvatia.dal.scan.IPDCustomerRagReason;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDFabricCharge;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDOutOfStockHistory;
import obvatia.dal.scan.IPDPrices;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDResidualValueHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDStockTransferLine;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDUniqueBundleItemLink;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dal.scan.IPDUniqueORPackRagContents;
import obvatia.dal.scan.IPDUniqueORPackUniqueContents;
import obvatia.dal.scan.IPDWearerEmploymentLink;
import obvatia.dal.scan.IPDWebServiceTransaction;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;

/**
 * Base of the scan procedures: the delegates, services and state they share (the plant process a
 * scheduled run works for, the texts, the modules checked once per run) and the small helpers used
 * throughout the scanning rules.
 */
public abstract class ScanProcesses extends GenericService {

	/**
	 * Data access delegates shared by all scan procedures; none is assigned in this class.
	 */
	protected IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDCleanroomBatch pdCleanroomBatch;
	protected IPDCleanroomBatchCountContent pdCleanroomBatchCountContent;
	protected IPDCountry pdCountry;
	protected IPDCurrency pdCurrency;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDCustomerExtraInfo pdCustomerExtraInfo;
	protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	protected IPDCustomerReissuePrice pdCustomerReissuePrice;
	protected IPDDeliveryPoint pdDeliveryPoint;
	protected IPDDeliveryScan pdDeliveryScan;
	protected IPDDeliveryVariations pdDeliveryVariations;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDFinishingMethod pdFinishingMethod;
	protected IPDGDTransaction pdGDTransaction;
	protected IPDGarmentDispenser pdGarmentDispenser;
	protected IPDGarmentSalesHistory pdGarmentSalesHistory;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDIssueHistory pdIssueHistory;
	protected IPDLocker pdLocker;
	protected IPDModification pdModification;
	protected IPDNonUniqueItem pdNonUniqueItem;
	protected IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	protected IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	protected IPDOutOfStockHistory pdOutOfStockHistory;
	protected IPDPlant pdPlant;
	protected IPDPlantDepartment pdPlantDepartment;
	protected IPDProduct pdProduct;
	protected IPDProductConversionLine pdProductConversionLine;
	protected IPDProductConversionSize pdProductConversionSize;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDPurchaseOrderLine pdPurchaseOrderLine;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDRagReason pdRagReason;
	protected IPDRaggedItem pdRaggedItem;
	protected IPDReasonCode pdReasonCode;
	protected IPDReceiveInStockHistory pdReceiveInStockHistory;
	protected IPDRepairHistory pdRepairHistory;
	protected IPDResidualValueScheme pdResidualValueScheme;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteStop pdRouteStop;
	protected IPDScan pdScan;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDStatus pdStatus;
	protected IPDStay pdStay;
	protected IPDStockQuantity pdStockQuantity;
	protected IPDStockReservationPerGrade pdStockReservationPerGrade;
	protected IPDStockRoom pdStockRoom;
	protected IPDStockRoomLocation pdStockRoomLocation;
	protected IPDStockTransaction pdStockTransaction;
	protected IPDStockTransferHeader pdStockTransferHeader;
	protected IPDStop pdStop;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	protected IPDUniqueItemFlag pdUniqueItemFlag;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDUniqueItemRoute pdUniqueItemRoute;
	protected IPDUnrelatedLoan pdUnrelatedLoan;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected IPDWorkstation pdWorkstation;

	protected IPDActiveStockDelivery pdActiveStockDelivery;
	protected IPDBundleSortBox pdBundleSortBox;
	protected IPDCleanroomBatchContent pdCleanroomBatchContent;
	protected IPDCleanroomBatchCust pdCleanroomBatchCust;
	protected IPDCustomerRagReason pdCustomerRagReason;
	protected IPDFabricCharge pdFabricCharge;
	protected IPDPrices pdPrices;
	protected IPDResidualValueHistory pdResidualValueHistory;
	protected IPDStockTransferLine pdStockTransferLine;
	protected IPDUniqueBundle pdUniqueBundle;
	protected IPDUniqueBundleItemLink pdUniqueBundleItemLink;
	protected IPDUniqueItemLoss pdUniqueItemLoss;
	protected IPDUniqueORPackRagContents pdUniqueORPackRagContents;
	protected IPDUniqueORPackUniqueContents pdUniqueORPackUniqueContents;
	protected IPDWearerEmploymentLink pdWearerEmploymentLink;
	protected IPDWebServiceTransaction pdWebServiceTransaction;
	protected ApplicationAccessService applicationAccessService;

	/** The scheduled process this run works for; null when started from a user session. */
	protected PlantProcess plantProcess;

	/**
	 * Loaded by initialize; null before the first call.
	 */
	protected ABSResourceBundle res;

	/**
	 * Read from the INTERNALCALC module licence in initialize.
	 */
	protected boolean hasInternalCalc;

	/** Whether the batch job module is licensed; read in {@link #initialize(PlantProcess)}. */
	protected boolean useBatchJob;

	/** Whether customer conversion products are in use (a setting of the current plant). */
	protected boolean hasCustomerConversionProduct;

	/** Set by a delivery-note run that puts items in circulation later, on delivery. */
	protected boolean bDelayInCirc;

	/** State of the current out-scan: whether the item's washes are counted up. */
	protected boolean increaseWashes;

	/** State of the current out-scan: the out-scan and planned delivery date given to the items. */
	protected Timestamp lastOutscanDate;

	/**
	 * processOutScan never clears this. Once set, it goes on every item out-scanned later in the
	 * run until it is reset.
	 */
	protected Date plannedDeliveryDate;

	/** The flag options each scan dialog allows ("OutScan", "ReturnToStock"...), by dialog code. */
	protected Map<String, Object> flagOptionsPerDialog = new HashMap<>();

	/** The sorting colours handed out in this run and not yet released. */
	protected List<SortingColor> usedColors = new ArrayList<>();

	/**
	 * Prepares a run: remembers the plant process (null for a user session), loads the texts and
	 * reads the modules the rules depend on.
	 */
	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		// Resets only the plant process, texts and module flags. The out-scan state, usedColors
		// and flagOptionsPerDialog carry over between runs.
		this.plantProcess = plantProcess;
		this.res = getResourceBundle();
		this.hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		this.useBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
	}

	/** Releases a sorting colour handed out earlier in this run. */
	public void removeUsedColor(SortingColor color) {
		// Removes the first equal entry only; a colour not in the list is ignored.
		usedColors.remove(color);
	}

	/** The plant the run works for: that of the plant process, else that of the session. */
	protected Plant getPlant() {
		// Without a plant process, this needs a session with a current business unit.
		return plantProcess != null ? plantProcess.getPlant() : getSession().getCurrentBusinessUnit().getPlant();
	}

	private String sessionKey() {
		// Calls without a session or session UUID all share one entry of CURRENT_ITEMS.
		return getSession() == null || getSession().getSessionUUID() == null ? "" : getSession().getSessionUUID();
	}

	/** The unique item status with the given code, in the language of the session. */
	protected Status getStatus(String code) throws ServerArchipelException {
		// Needs a session for its locale; the status carries only its id and code.
		Status status = new Status(AppServer.getInstance().getStatusID("UI", code, getSession().getLocale()));
		status.setCode(code);
		return status;
	}
	/**
	 * The unique items scanned in a session and not yet booked, per session: a scan dialog reads an
	 * item first and books it in a second call. After a server switch the item is gone and must be
	 * scanned again.
	 */
	private static final Map<String, Map<Long, UniqueItem>> CURRENT_ITEMS = new ConcurrentHashMap<>();

	/**
	 * The map is static, shared by every instance in this server. It is keyed by item id, so
	 * adding an item again replaces the earlier object; the item stays until removeUI.
	 */
	public void addUI(UniqueItem uniqueItem) throws ServerArchipelException {
		CURRENT_ITEMS.computeIfAbsent(sessionKey(), k -> new ConcurrentHashMap<>()).put(uniqueItem.getID(), uniqueItem);
	}

	public ArrayList calculateResidualValue(ProductListPerCustomer productListPerCustomer, UniqueItem uniqueItem, Object replacementPrice) throws ServerArchipelException {
		// The residual value of the item by the scheme of its product list line: [amount, percentage].
		ResidualValueScheme rvs = productListPerCustomer.getResidualValueScheme();
		// A scheme whose definitions are not loaded is read again in full by its id.
		if (rvs != null && rvs.getAllDefinitions() == null) {
			rvs = genericLoad(rvs.getID(), ResidualValueScheme.class);
		}
		// Any Number overrides the item's replacement price; null or another type falls back to
		// it.
		double price = replacementPrice instanceof Number ? ((Number) replacementPrice).doubleValue() : uniqueItem.getReplacementPrice();
		// A null scheme gives [0.0, 0.0].
		return calculateResidualValueActualWeeksInUse(rvs, uniqueItem, price, null, true, true);
	}

	public ArrayList calculateResidualValueActualWeeksInUse(ResidualValueScheme residualValueScheme, UniqueItem uniqueItem, double replacementPrice, Object value2, boolean value3, boolean value4) throws ServerArchipelException {
		// The age of the item today (weeks in use or washes, by the scheme) gives the percentage of
		// the replacement price still to be charged: [amount, percentage].
		ArrayList result = new ArrayList(2);
		double percentage = 0d;
		UniqueItemFixedInfo fi = uniqueItem.getUniqueItemFixedInfo();
		// Without a scheme or fixed info the percentage stays 0, so amount and percentage are both
		// 0.
		if (residualValueScheme != null && fi != null) {
			// Element 1 of the scheme's result is taken as the percentage.
			percentage = ((Number) residualValueScheme.determineResidualValue(new Date(System.currentTimeMillis()), fi.getDaysInCircPrevIssue(),
					fi.getLastIssueDate(), uniqueItem.getWashesTotal()).get(1)).doubleValue();
		}
		// Rounded to 2 decimals: a price of 59.99 at 35% gives 20.9965, stored as 21.00.
		result.add(Double.valueOf(ABSNumberUtils.round(replacementPrice * percentage / 100d, 2)));
		result.add(Double.valueOf(percentage));
		return result;
	}

	public int computeEmblemHistoryStatus(boolean itemFreeOfCharge, Customer customer) throws ServerArchipelException {
		// Emblems of a free item, or without customer, are history status 1 (not to charge); the
		// others 0 (to charge).
		return itemFreeOfCharge || customer == null ? 1 : 0;
	}

	public CleanroomBatchCustomer createCleanroomBatchCustomerRecord(UniqueItemPool uniqueItemPool, long cleanroomBatchID, Date date, InvoiceLineProduct invoiceLineProduct, Object value2) throws ServerArchipelException {
		// The customer record of the cleanroom batch for the item's distribution point and delivery.
		CleanroomBatchCustomer cbc = new CleanroomBatchCustomer();
		cbc.setCleanroomBatch(new CleanroomBatch(cleanroomBatchID));
		cbc.setDistributionPoint(uniqueItemPool.getDistributionPoint());
		cbc.setDeliveryDate(date);
		// The required sterilization date is the delivery date itself.
		cbc.setRequiredSterilizationDate(date);
		// The new id is set on the object, so callers can refer to the record.
		cbc.setID(pdCleanroomBatchCust.create(cbc));
		return cbc;
	}

	public void createGarmentSalesHistory(UniqueItem uniqueItem, Customer customer, Department department, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, boolean customerRelated, int quantity, double amount, StockRoom stockRoom, WorkOrderLine workOrderLine, int status, ReasonCode reasonCode) throws ServerArchipelException {
		// A sale of the item to the customer: what, to whom, from which stock, and when.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		GarmentSalesHistory gsh = new GarmentSalesHistory();
		gsh.setUniqueItem(uniqueItem);
		// A null item is allowed and leaves the primary ID null.
		gsh.setPrimaryID(uniqueItem == null ? null : uniqueItem.getPrimaryID());
		gsh.setCustomer(customer);
		gsh.setDepartment(department);
		gsh.setDistributionPoint(distributionPoint);
		gsh.setWearerEmployment(wearerEmployment);
		gsh.setProduct(product);
		gsh.setSizeDefinition(sizeDefinition);
		gsh.setQualityGrade(qualityGrade);
		gsh.setCustomerRelated(customerRelated);
		gsh.setQuantity(quantity);
		gsh.setAmount(amount);
		gsh.setStockRoom(stockRoom);
		gsh.setWorkOrderLine(workOrderLine);
		gsh.setStatus(status);
		gsh.setReasonCode(reasonCode);
		gsh.setSalesdate(now);
		// The year of the week rather than of the date, so it pairs with the week number around
		// new year.
		gsh.setYear(ABSDateUtils.getYearNumberOfWeek(now));
		gsh.setWeek(ABSDateUtils.getWeekNumber(now));
		gsh.setDay(ABSDateUtils.getABSDayOfWeek(new Date(now.getTime())));
		// Needs a session even in a plant-process run. The invoice business unit is the item's
		// when there is an item, else the session's.
		gsh.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		gsh.setInvoiceBusinessUnit(uniqueItem != null ? uniqueItem.getBusinessUnit() : getSession().getCurrentBusinessUnit());
		pdGarmentSalesHistory.create(gsh);
	}

	public void createOptimaHistory(Product product, double quantity, boolean outScan) throws ServerArchipelException {
		// A plant department id of 0 or less passes none, which reaches the delegate as -1.
		createOptimaHistory(product, quantity, outScan, getSession().getCurrentPlantDepartmentID() > 0
				? new PlantDepartment(getSession().getCurrentPlantDepartmentID()) : null);
	}

	public void createOptimaHistory(Product product, double quantity, boolean outScan, PlantDepartment plantDepartment) throws ServerArchipelException {
		// The production count of the product (in-scan or out-scan) for the production figures of
		// the plant department.
		pdUniqueItem.createOptimaHistory(product.getID(), quantity, outScan, plantDepartment == null ? -1L : plantDepartment.getID(),
				getSession().getCurrentBusinessUnit().getID());
	}

	public RouteControl createRouteControl(Route route, Date date) throws ServerArchipelException {
		// A route control of the route for the driving date, in the plant of the run.
		RouteControl rc = new RouteControl();
		rc.setRoute(route);
		rc.setDrivingDate(date);
		rc.setPlant(getPlant());
		// The route must not be null.
		rc.setDriver(route.getDriver());
		// The packing deadline gets the same instant as the driving date.
		rc.setPackingDeadline(new Timestamp(date.getTime()));
		rc.setID(genericCreate(rc));
		return rc;
	}

	/**
	 * A null customer is passed on as -1.
	 */
	public void createUniqueItemReturnRent(UniqueItem uniqueItem, Date date, boolean customerRelated, Customer customer) throws ServerArchipelException {
		// The rent the customer keeps paying for an item returned to stock, customer related
		// or not.
		pdUniqueItem.createUniqueItemReturnRent(uniqueItem.getID(), customer == null ? -1L : customer.getID(), date, customerRelated);
	}

	public long createUpdateWearerInventoryCredit(UniqueItem uniqueItem, WearerInventory wearerInventory, boolean freeExtraGarment, int items, int freeItems) throws ServerArchipelException {
		// The items given back on the wearer inventory are credited: the items, freeItems of them
		// free. Returns the wearer inventory's id, or -1 without inventory.
		if (wearerInventory == null) {
			return -1L;
		}
		// Note the order: freeItems is passed before items.
		pdWearerInventory.updateWearerInventoryForReturnToStockNonUnique(wearerInventory.getID(), freeItems, items, 0, true, false, freeExtraGarment);
		return wearerInventory.getID();
	}

	public void createWearerBudgetTransaction(UniqueItem uniqueItem, ReturnToStockNonUIPO returnToStockNonUIPO, long finishingMethodID) throws ServerArchipelException {
		// A returned garment gives its quantity back to the wearer's budget.
		long weID = uniqueItem instanceof UniqueItemNonPool && ((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null
				? ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getID() : returnToStockNonUIPO.getWEmplID();
		long customerID = uniqueItem != null && uniqueItem.getCustomer() != null ? uniqueItem.getCustomer().getID() : returnToStockNonUIPO.getCustomerID();
		int quantity = uniqueItem != null ? 1 : returnToStockNonUIPO.getQuantity();
		// Negative, since the return gives the quantity back: 3 items returned books -3 on the
		// budget.
		pdUniqueItem.createWearerBudgetTransaction(weID, customerID, -quantity);
	}

	public ArrayList determineResidualValue(UniqueItem uniqueItemNonPool, Date date) throws ServerArchipelException {
		return determineResidualValue(uniqueItemNonPool, null, date);
	}

	public ArrayList determineResidualValue(UniqueItem uniqueItem, ReasonCode reasonCode, Date date) throws ServerArchipelException {
		// [age, percentage, product line] of the item by the scheme of its customer's product line for
		// its product, size and finishing method; a reason code that charges no residual value gives 0.
		if (reasonCode != null && reasonCode.getID() > 0 && !reasonCode.isChargeResidualValue()) {
			ArrayList none = new ArrayList(3);
			none.add(Integer.valueOf(0));
			none.add(Double.valueOf(0d));
			none.add(null);
			return none;
		}
		UniqueItemFixedInfo fi = uniqueItem.getUniqueItemFixedInfo();
		// The item needs a product and a size definition. A missing customer or finishing method
		// is passed as -1, and missing fixed info as 0 days with no date.
		return determineResidualValue(uniqueItem.getCustomer() == null ? -1L : uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(),
				uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod() == null ? -1L : uniqueItem.getFinishingMethod().getID(),
				fi == null ? 0L : fi.getDaysInCircPrevIssue(), fi == null ? null : fi.getLastIssueDate(), date);
	}

	public ArrayList determineResidualValue(long customerID, long productID, long sizeID, long fmID, long daysInCircPrevIssue, Date lastIssueDate, Date referenceDate) throws ServerArchipelException {
		// [age, percentage, product line] by the residual value scheme of the product line of the
		// customer for the product, size and finishing method, for an item daysInCircPrevIssue days in
		// use before its last issue date.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customerID, productID, 0, sizeID, fmID, null);
		ResidualValueScheme rvs = plpc != null && plpc.getResidualValueScheme() != null ? genericLoad(plpc.getResidualValueScheme().getID(), ResidualValueScheme.class) : null;
		ArrayList result = new ArrayList(3);
		// No line or no scheme gives [0, 0.0, line], with the line possibly null.
		if (rvs == null) {
			result.add(Integer.valueOf(0));
			result.add(Double.valueOf(0d));
		} else {
			// Washes are passed as 0 here, whereas calculateResidualValueActualWeeksInUse passes
			// the item's total.
			result.addAll(rvs.determineResidualValue(referenceDate, daysInCircPrevIssue, lastIssueDate, 0));
		}
		// The product line always comes last, so callers find it after the scheme's values.
		result.add(plpc);
		return result;
	}

	public OutOfCirculationHistory fillOutOfCirculationHistoryForDismounting(UniqueItem uniqueItem, WorkOrder workOrder, BusinessUnit businessUnit, int normLifeTime) throws ServerArchipelException {
		// An item taken back from the customer into stock (dismounted): not charged, for the old
		// business unit.
		OutOfCirculationHistory history = makeOutOfCirculationHistory(uniqueItem, null, null, 0d, normLifeTime, null, null, false,
				uniqueItem instanceof UniqueItemPool, 0d, null, null);
		// Replaces the item's business unit set by makeOutOfCirculationHistory.
		history.setForBusinessUnit(businessUnit);
		// Status 1 replaces whatever makeOutOfCirculationHistory chose, including a leased item's
		// 4.
		history.setStatus(1);
		return history;
	}

	public OutOfCirculationHistory fillOutOfCirculationHistoryForDismountingNU(WorkOrder workOrder, WorkOrderLine workOrderLine, int normLifeTime, ReasonCode reasonCode, long qualityGradeID, StockRoomLocation stockRoomLocation, int quantity) throws ServerArchipelException {
		// The quantity of non-unique items of the work order line taken back into the stock room location.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		OutOfCirculationHistory history = new OutOfCirculationHistory();
		// Both business units are the session's, so this needs a session even in a plant-process
		// run.
		history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		history.setForBusinessUnit(getSession().getCurrentBusinessUnit());
		// workOrder and workOrderLine must not be null. There is no unique item, so the quantity
		// counts the pieces.
		history.setCustomer(workOrder.getCustomer());
		history.setProduct(workOrderLine.getProduct());
		history.setSizeDefinition(workOrderLine.getSizeDefinition());
		history.setQuantity(quantity);
		history.setReasonCode(reasonCode);
		history.setNormLifeTime(normLifeTime);
		history.setOutOfCircDate(now);
		history.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(now));
		history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(now));
		history.setStockRoom(stockRoomLocation == null ? null : stockRoomLocation.getStockRoom());
		history.setStatus(1);
		history.setWorkstationCode(getSession().getWorkstationCode());
		return history;
	}

	public void fillScan(Scan scan, UniqueItemPool uniqueItemPool, Object value, Timestamp timestamp, long customerID, DistributionPoint distributionPoint) throws ServerArchipelException {
		// Completes an out-scan of a pool item: when, for which customer and distribution point, and
		// the item's stay before and after.
		scan.setScanTimestamp(timestamp);
		// A customer id of 0 or less, or no distribution point, leaves any link set earlier
		// untouched.
		if (customerID > 0) {
			scan.setCustomerLink(new CustomerLink(customerID));
		}
		if (distributionPoint != null && distributionPoint.getID() > 0) {
			scan.setDistributionPointLink(new DistributionPointLink(distributionPoint.getID()));
		}
		scan.setSecondaryID(uniqueItemPool.getSecondaryID());
		scan.setPrevStay(uniqueItemPool.getPrevStay());
		scan.setStay(uniqueItemPool.getStay());
		// A business unit set earlier is kept.
		if (scan.getBusinessUnit() == null) {
			scan.setBusinessUnit(plantProcess == null ? getSession().getCurrentBusinessUnit() : uniqueItemPool.getBusinessUnit());
		}
	}

	public Scan fillScanForDismounting(UniqueItem uniqueItem, WorkOrder workOrder, long transactionTypeID) throws ServerArchipelException {
		// The scan of the item coming back into stock with the work order's customer.
		Scan scan = uniqueItem.makeScan(plantProcess == null ? getSession().toUserSession() : null, transactionTypeID);
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		scan.setStatus(uniqueItem.getStatus());
		if (workOrder != null && workOrder.getCustomer() != null) {
			scan.setCustomerLink(new CustomerLink(workOrder.getCustomer().getID()));
		}
		return scan;
	}

	public void fillUniqueItemForDismounting(UniqueItem uniqueItem, WorkOrder workOrder, boolean customerRelated) throws ServerArchipelException {
		// Back in stock: status "10" (in stock), no customer, wearer or planned delivery any more;
		// a customer related item keeps its customer as the related one.
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		uniqueItem.setStatus(getStatus("10"));
		// The related customer is read before the customer is cleared on the next line. Nothing is
		// stored here; the caller stores the item.
		uniqueItem.setRelatedCustomer(customerRelated ? uniqueItem.getCustomer() : null);
		uniqueItem.setCustomer(null);
		uniqueItem.setPlannedDeliveryDate(null);
		uniqueItem.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
		if (uniqueItem instanceof UniqueItemNonPool) {
			((UniqueItemNonPool) uniqueItem).setWearerEmployment(null);
		}
	}

	public Flag getAutomaticFlag(int autoFlagType) throws ServerArchipelException {
		// The plant process's plant wins. Without it the session's plant is used, or -1 when the
		// session has no business unit.
		long plantID = plantProcess != null && plantProcess.getPlant() != null ? plantProcess.getPlant().getID()
				: getSession().getCurrentBusinessUnit() == null ? -1L : getSession().getCurrentBusinessUnit().getPlant().getID();
		// No flag defined for the type (no AUTOMATICFLAG row) means the flag is not set: null.
		return AppServer.getInstance().getAutoFlag(autoFlagType, plantID);
	}

	public int getChargeResValueForGrade() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(getPlant(), "CHARGERESVALUEFORGRADE");
	}

	public ArrayList<CleanroomBatchContent> getCleanroomBatchContentRecords(UniqueItemPool uniqueItemPool, long cleanroomBatchID) throws ServerArchipelException {
		// The contents of the cleanroom batch that hold the item.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("uniqueItem", SelectionCriteria.EQUAL, Long.valueOf(uniqueItemPool.getID()), 9);
		sc.addCondition("cleanroomBatch", SelectionCriteria.EQUAL, Long.valueOf(cleanroomBatchID), 9);
		return genericGetAll(sc, CleanroomBatchContent.class);
	}

	public char getCountWashesAt() throws ServerArchipelException {
		// "I" counts a wash at in-scan, "O" at out-scan.
		String at = AppServer.getInstance().getStringSettingValue(getPlant(), "COUNTWASHESAT");
		// Null or empty counts at out-scan; any other value gives its first character unchecked.
		return at == null || at.isEmpty() ? 'O' : at.charAt(0);
	}

	public UniqueItem getCurrentUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// Only items added in this session on this server are found; otherwise the result is null.
		Map<Long, UniqueItem> items = CURRENT_ITEMS.get(sessionKey());
		return items == null ? null : items.get(uniqueItemID);
	}

	public UniqueItem getCurrentUniqueItem(String idCode) throws ServerArchipelException {
		Map<Long, UniqueItem> items = CURRENT_ITEMS.get(sessionKey());
		// A linear search. When two items share a code the first one met wins, in no set order.
		if (items != null && idCode != null) {
			for (UniqueItem ui : items.values()) {
				if (idCode.equals(ui.getPrimaryID()) || idCode.equals(ui.getSecondaryID())) {
					return ui;
				}
			}
		}
		return null;
	}

	public DTORouteDeliveryDateInfo getDeliveryRouteAndDate(long distributionPointID, long departmentID, long customerID) throws ServerArchipelException {
		// The next delivery date of the customer from today, by its delivery schemes.
		DTORouteDeliveryDateInfo info = new DTORouteDeliveryDateInfo();
		// Only the delivery date is filled in; the route stays unset.
		info.setDeliveryDate(Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(new Date(System.currentTimeMillis()), customerID, departmentID, 0, false, false));
		return info;
	}

	public void getFlagsForMultipleDialogs() throws ServerArchipelException {
		// The flag options of the scan dialogs, read once per run and kept by dialog code.
		for (String code : new String[] { "OutScan", "ReturnToStock" }) {
			// containsKey also holds for a stored null, so each dialog is read once for the life
			// of the instance. initialize does not clear this map.
			if (!flagOptionsPerDialog.containsKey(code)) {
				flagOptionsPerDialog.put(code, pdUniqueItemFlag.getFlagOptionsForDialog(code));
			}
		}
	}

	public int getInscanAllowHourInterval() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(getPlant(), "INSCANALLOWHOURINTERVAL");
	}

	public int getMaxWashes(UniqueItemPool uniqueItemPool, Object value) throws ServerArchipelException {
		// The maximum number of washes of the item's product for its customer (0: no maximum).
		return pdUniqueItem.getMaxWashes(uniqueItemPool.getID());
	}

	public int getOutscanAllowHourInterval() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(getPlant(), "OUTSCANALLOWHOURINTERVAL");
	}

	public long getPlantDepartmentID() throws ServerArchipelException {
		return getSession().getCurrentPlantDepartmentID();
	}

	public StockRoom getStockRoom() throws ServerArchipelException {
		// The stock room items are booked into: the one of highest priority for the business unit.
		return stockRoomService.getStockRoomHighestPriorityForBU(getSession().getCurrentBusinessUnit().getID());
	}

	public long getTransactionTypeID(Object directIssue, Object withoutWorkOrder, String statusCode) throws ServerArchipelException {
		// The out-scan transaction type by the kind of issue: 24 a direct issue, 23 an issue without
		// work order, 21 an item that was in stock (status 10/25) and 22 a regular out-scan.
		if (Boolean.TRUE.equals(directIssue)) {
			return 24L;
		}
		if (Boolean.TRUE.equals(withoutWorkOrder)) {
			return 23L;
		}
		return "10".equals(statusCode) || "25".equals(statusCode) ? 21L : 22L;
	}

	public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode, boolean withFixedInfo) throws ServerArchipelException {
		// The boolean goes on as withSecondary, and the search is not over all unique garment IDs.
		return getUniqueItemByIDCode(businessUnitID, idCode, withFixedInfo, false);
	}

	public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode, boolean withSecondary, boolean overAllUniqueGarmentID) throws ServerArchipelException {
		// A business unit of -1 searches the whole plant.
		return pdUniqueItem.getUniqueItemByIDCode(businessUnitID, idCode, withSecondary, overAllUniqueGarmentID);
	}

	public int getUseTreatmentCheck() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(getPlant(), "USETREATMENTCHECK");
	}

	public int getWeeksLossGracePeriod() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(getPlant(), "WEEKSLOSSGRACEPERIOD");
	}

	public boolean isFirstIssuePerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// No item was issued yet on the wearer employment.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearerEmployment", SelectionCriteria.EQUAL, Long.valueOf(wearerEmploymentID), 9);
		// Only the minimal info is read; any row means an item was issued.
		return pdIssueHistory.getCollectionMinimalInfo(sc).isEmpty();
	}

	public boolean isScanByRoute() throws ServerArchipelException {
		return AppServer.getInstance().getBooleanSettingValue(getPlant(), "SCANBYROUTE");
	}

	public OutOfCirculationHistory makeOutOfCirculationHistory(UniqueItem uniqueItem, RagReason ragReason, ResidualValueAmtPerc enteredPercentage, double calculatedPercentage, int normLifeTime, GenericPrice genericPrice, Object size, boolean forRagBatch, boolean poolItem, double residualValue, ProductListPerCustomer productListPerCustomer, QualityGrade qualityGrade) throws ServerArchipelException {
		// The history of an item taken out of circulation (ragged or returned to stock): when, why,
		// how long it was used and what part of its value the customer is charged.
		UniqueItemFixedInfo fixedInfo = uniqueItem.getUniqueItemFixedInfo();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A generic price, when given, replaces the item's replacement price for the amount.
		double replacementPrice = genericPrice == null ? uniqueItem.getReplacementPrice() : genericPrice.getPrice();
		OutOfCirculationHistory history = new OutOfCirculationHistory();
		// In a plant-process run the item's business unit is the processing one; otherwise the
		// session's, which must then exist.
		history.setProcessBusinessUnit(plantProcess == null ? getSession().getCurrentBusinessUnit() : uniqueItem.getBusinessUnit());
		history.setForBusinessUnit(uniqueItem.getBusinessUnit());
		history.setUniqueItem(uniqueItem);
		history.setPrimaryID(uniqueItem.getPrimaryID());
		history.setOutOfCircDate(now);
		history.setQuantity(1);
		history.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(now));
		history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(now));
		Calendar calendar = Calendar.getInstance();
		history.setOutOfCircDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
		if (fixedInfo != null) {
			history.setInCircDate(fixedInfo.getFirstIssueDate());
			history.setReasonCode(fixedInfo.getReasonCode());
			// Days are rounded to whole weeks: 45 days give 6.43, stored as 6.
			history.setWeeksInUsePrevIssue((int) ABSNumberUtils.round(fixedInfo.getDaysInCircPrevIssue() / 7d, 0));
			if (fixedInfo.getLastIssueDate() != null) {
				// Counted from the last issue to now: 10 days give 1.43, stored as 1; 4 days give
				// 0.57, rounded to 1.
				history.setWeeksInUseThisIssue((int) ABSNumberUtils.round(ABSDateUtils.getDaysBetween(fixedInfo.getLastIssueDate(), now) / 7d, 0));
			}
			history.setEndDateFullRent(fixedInfo.getEndDateFullRent());
			if (fixedInfo.getStockRoomLocation() != null) {
				history.setStockRoom(fixedInfo.getStockRoomLocation().getStockRoom());
			}
		}
		history.setNormLifeTime(normLifeTime);
		// Leased items keep their residual value as the theoretical percentage and are not charged.
		if (uniqueItem.getLeaseWeeks() == null) {
			history.setTheoreticalPercentage(calculatedPercentage);
			// Without an entered percentage, nothing is charged.
			history.setEnteredPercentage(enteredPercentage == null ? 0d : enteredPercentage.getEnteredPercentage());
			history.setToBeChargePercentage(enteredPercentage == null ? 0d : enteredPercentage.getPercentage(replacementPrice));
		} else {
			history.setTheoreticalPercentage(uniqueItem.getResidualValue());
			history.setEnteredPercentage(0d);
			history.setToBeChargePercentage(0d);
		}
		history.setRagReason(ragReason);
		// poolItem must match the item's class; the casts below fail otherwise.
		if (poolItem) {
			UniqueItemPool pool = (UniqueItemPool) uniqueItem;
			// A pool item at a distribution point needs its department set. Without a point, the
			// related customer is used.
			history.setCustomer(pool.getDistributionPoint() != null ? pool.getDistributionPoint().getDepartment().getCustomer()
					: uniqueItem.getRelatedCustomer());
			history.setDistributionPoint(pool.getDistributionPoint());
		} else {
			UniqueItemNonPool nonPool = (UniqueItemNonPool) uniqueItem;
			history.setCustomer(uniqueItem.getCustomer());
			history.setWearerEmployment(nonPool.getWearerEmployment());
			if (nonPool.getWearerEmployment() != null) {
				history.setDistributionPoint(nonPool.getWearerEmployment().getDistributionPoint());
			}
		}
		// Leased items get status 4; items whose reason code charges no residual value, customer
		// owned items and items from a rag reason that charges none get 1; the rest 0 (to charge).
		if (uniqueItem.getLeaseWeeks() != null) {
			history.setStatus(4);
		} else if ((history.getReasonCode() != null && !history.getReasonCode().isChargeResidualValue())
				|| (ragReason != null && !ragReason.isChargeResidualValue()) || uniqueItem.isCustomerOwned()) {
			history.setStatus(1);
		} else {
			history.setStatus(0);
		}
		history.setInvoiceHeaderID(0);
		history.setProduct(uniqueItem.getProduct());
		// Only a SizeDefinition overrides the item's size; anything else is ignored.
		history.setSizeDefinition(size instanceof SizeDefinition ? (SizeDefinition) size : uniqueItem.getSizeDefinition());
		history.setWorkstationCode(getSession() == null ? null : getSession().getWorkstationCode());
		history.setCustomerOwned(uniqueItem.isCustomerOwned());
		history.setCustomerRelated(uniqueItem.getRelatedCustomer() != null);
		// A given quality grade wins, else the fixed info's.
		history.setQualityGrade(qualityGrade != null ? qualityGrade : fixedInfo == null ? null : fixedInfo.getQualityGrade());
		history.setResidualValue(residualValue);
		// A custom amount is taken as is. Otherwise it is the price times the charged percentage,
		// rounded to 2 decimals: 45.50 at 30% gives 13.65. The history is returned unstored.
		history.setAmount(enteredPercentage == null ? 0d
				: enteredPercentage.isCustomAmount() ? enteredPercentage.getAmount() : ABSNumberUtils.round(replacementPrice * history.getToBeChargePercentage() / 100d, 2));
		return history;
	}

	public ArrayList mixArrays(ArrayList arrayList, ArrayList arrayList2) throws ServerArchipelException {
		// Rag in batch's wearers' unique and non-unique items (each list in customer and wearer order) as one list in that
		// order, each element once; null when neither kind was read.
		if (arrayList == null && arrayList2 == null) {
			return null;
		}
		ArrayList result = new ArrayList();
		// Unique items come first, then non-unique ones, before the sort reorders them.
		for (ArrayList list : new ArrayList[] { arrayList, arrayList2 }) {
			for (Object o : list == null ? new ArrayList() : list) {
				// Duplicates are dropped by equals, keeping the first occurrence; the cost grows
				// with the square of the list length.
				if (!result.contains(o)) {
					result.add(o);
				}
			}
		}
		// Every element must be a non-pool item with a wearer employment, or a non-unique item
		// with a wearer inventory. List.sort is stable, so ties keep the merged order.
		result.sort(java.util.Comparator.comparingLong(o -> wearerOf(o).getCustomer().getNumber()).thenComparingLong(o -> wearerOf(o).getWearerNumber()));
		return result;
	}

	private static obvatia.bl.garment.Wearer wearerOf(Object item) {
		// Anything that is not a non-pool item is cast to NonUniqueItem.
		return item instanceof UniqueItemNonPool ? ((UniqueItemNonPool) item).getWearerEmployment().getWearer()
				: ((NonUniqueItem) item).getWearerInventory().getWearerEmployment().getWearer();
	}

	public void processActiveStockOutScan(Object item, Object value2, boolean value3, boolean value4, boolean value5) throws ServerArchipelException {
		// An item out-scanned for an active stock delivery goes to its customer as a regular out-scan.
		if (item instanceof UniqueItem) {
			processOutScan((UniqueItem) item, value2, value3, value4, null, new Timestamp(System.currentTimeMillis()), 0L, 22);
		}
	}

	public void processOutScan(UniqueItem uniqueItem, Object value, boolean value2, boolean value3, Object value4, Timestamp timestamp, long customerID, int transactionTypeID) throws ServerArchipelException {
		processOutScan(uniqueItem, value, value2, value3, value4, timestamp, customerID, false, transactionTypeID, null, false, null, -1L, 0L);
	}

	public void processOutScan(UniqueItem uniqueItem, Object value, boolean value2, boolean value3, Object value4, Timestamp timestamp, long customerID, boolean value6, long transactionTypeID, Object value8, boolean value9, Object value10, long reasonCodeID, long value11) throws ServerArchipelException {
		// The item leaves the plant to its customer: status "20" (in circulation), out-scan date and
		// a scan of the given transaction type (22 when not given).
		Timestamp ts = timestamp == null ? new Timestamp(System.currentTimeMillis()) : timestamp;
		// The previous status is saved before it is overwritten.
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		uniqueItem.setStatus(getStatus("20"));
		uniqueItem.setStatusChangeDate(ts);
		uniqueItem.setLastOutScanDate(ts);
		if (plannedDeliveryDate != null) {
			uniqueItem.setPlannedDeliveryDate(plannedDeliveryDate);
		}
		// The item is stored before the scan is written, so a failing store leaves no scan.
		pdUniqueItem.storeInfo(uniqueItem);
		Scan scan = uniqueItem.makeScan(plantProcess == null ? getSession().toUserSession() : null, transactionTypeID > 0 ? transactionTypeID : 22L);
		scan.setScanTimestamp(ts);
		scan.setStatus(uniqueItem.getStatus());
		if (customerID > 0) {
			scan.setCustomerLink(new CustomerLink(customerID));
		}
		if (reasonCodeID > 0) {
			scan.setReasonCode(new ReasonCode(reasonCodeID));
		}
		pdScan.create(scan);
		// Kept on the instance for the rest of the run.
		lastOutscanDate = ts;
	}

	public void putAssignedInCirculation(UniqueItem uniqueItem, Date issueDate, Timestamp timestamp, long transactionTypeID, Date deliveryDate, boolean delayInCirc) throws ServerArchipelException {
		// Records the status change of an assigned item (in circulation, or held for later) as a
		// scan of the given transaction type, dated at the delivery.
		Scan scan = uniqueItem.makeScan(plantProcess == null ? getSession().toUserSession() : null, transactionTypeID);
		scan.setScanTimestamp(timestamp);
		scan.setIssueDate(issueDate);
		scan.setStatus(uniqueItem.getStatus());
		// Outside a plant process, the business unit is left to makeScan.
		if (plantProcess != null) {
			scan.setBusinessUnit(uniqueItem.getBusinessUnit());
		}
		// A non-pool item takes its wearer employment's distribution point; a pool item uses its
		// own.
		if (uniqueItem instanceof UniqueItemNonPool) {
			WearerEmployment we = ((UniqueItemNonPool) uniqueItem).getWearerEmployment();
			if (we != null) {
				scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
				if (we.getDistributionPoint() != null) {
					scan.setDistributionPointLink(new DistributionPointLink(we.getDistributionPoint().getID()));
				}
			}
		} else if (uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
			scan.setDistributionPointLink(new DistributionPointLink(((UniqueItemPool) uniqueItem).getDistributionPoint().getID()));
		}
		pdScan.create(scan);
	}

	public void removeUI(long uniqueItemID) throws ServerArchipelException {
		Map<Long, UniqueItem> items = CURRENT_ITEMS.get(sessionKey());
		if (items != null) {
			// The session's map stays even when emptied.
			items.remove(uniqueItemID);
		}
	}

	public void setActiveStockOutscanDelivery(PersistentObject persistentObject, Object value, Object value2) throws ServerArchipelException {
		// The active stock delivery is out-scanned now.
		pdActiveStockDelivery.updateOutscanDate(persistentObject.getID(), new Timestamp(System.currentTimeMillis()));
	}

	public void updateCleanroomBatchContentOutscanColumn(Scan scan, CleanroomBatchContent cleanroomBatchContent) throws ServerArchipelException {
		// The content record points at its out-scan.
		cleanroomBatchContent.setOutscanRecord(scan);
		genericStore(cleanroomBatchContent);
	}

	public void updateFlagsList(UniqueItem uniqueItem, ArrayList arrayList, Object flagOptions) throws ServerArchipelException {
		// The flags set in the dialog are added to the item's flags, those the dialog allows
		// (its flag options, null all) and the item has not yet.
		List<UniqueItemFlag> flags = uniqueItem.getAllUniqueItemFlags() == null ? new ArrayList<>() : uniqueItem.getAllUniqueItemFlags();
		if (arrayList != null) {
			for (Object o : arrayList) {
				UniqueItemFlag f = (UniqueItemFlag) o;
				// Flag options that are not a Collection, null included, allow every flag.
				boolean allowed = !(flagOptions instanceof java.util.Collection) || ((java.util.Collection<?>) flagOptions).contains(f.getFlag());
				// Matched by flag id. Entries without a flag are never found present, while a flag
				// repeated in the input is added once.
				boolean present = flags.stream().anyMatch(x -> x.getFlag() != null && f.getFlag() != null && x.getFlag().getID() == f.getFlag().getID());
				if (allowed && !present) {
					f.setUniqueItemID(uniqueItem.getID());
					f.setDbFlag('I');
					flags.add(f);
				}
			}
		}
		uniqueItem.setAllUniqueItemFlags(flags);
	}

	public long updateStockQuantityForReturnToStock(UniqueItem uniqueItem, long transactionTypeID) throws ServerArchipelException {
		// -1 books the return on no work order line.
		return stockTransactionForReturn(uniqueItem, transactionTypeID, -1L);
	}

	public void updateStockQuantityForReturnToStock(UniqueItem uniqueItem, long transactionTypeID, long workOrderLineID) throws ServerArchipelException {
		stockTransactionForReturn(uniqueItem, transactionTypeID, workOrderLineID);
	}

	public void updateStockQuantityForReturnToStockNonUnique(ReturnToStockNonUIPO returnToStockNonUIPO, long transactionTypeID, int value2, String remark) throws ServerArchipelException {
		// Books without a work order line (-1) and without a delay.
		updateStockQuantityForReturnToStockNonUnique(returnToStockNonUIPO, -1L, transactionTypeID, null, -1L, remark, -1L);
	}

	public void updateStockQuantityForReturnToStockNonUnique(ReturnToStockNonUIPO returnToStockNonUIPO, long workOrderLineID, long transactionTypeID, Boolean stockTransactionDelayed, long value4, String remark, long value5) throws ServerArchipelException {
		// The non-unique items come back into the stock room: a stock transaction of the transaction
		// type for the quantity, on the work order line (when given).
		StockTransaction st = new StockTransaction();
		st.setQuantity(returnToStockNonUIPO.getQuantity());
		st.setTransactionTypeID(transactionTypeID);
		st.setReasonCode(returnToStockNonUIPO.getReasonCode());
		st.setRemark(remark);
		st.setWorkOrderLineID(workOrderLineID);
		st.setUniqueItemTransaction(false);
		st.setTransactionDate(new Date(System.currentTimeMillis()));
		st.setTransactionTimestamp(new Timestamp(System.currentTimeMillis()));
		// Only the first location is used; null or an empty list leaves none.
		if (returnToStockNonUIPO.getStockroomLocations() != null && !returnToStockNonUIPO.getStockroomLocations().isEmpty()) {
			st.setStockRoomLocationID(returnToStockNonUIPO.getStockroomLocations().get(0).getID());
		}
		genericCreate(st);
	}

	public void updateUIEmblems(List list, UniqueItem uniqueItem, Product product, IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, ReasonCode reasonCode, int status, int quantity, long workOrderLineID) throws ServerArchipelException {
		// The emblems put on the item at its issue: each one a history line (with the status) for the
		// item, customer and wearer.
		if (list == null) {
			return;
		}
		// One line per element; an element that is not an EmblemTemplateLine still gets a line,
		// without a template.
		for (Object o : list) {
			EmblemHistory eh = new EmblemHistory();
			eh.setUniqueItem(uniqueItem);
			eh.setProduct(product);
			eh.setSizeDefinition(uniqueItem.getSizeDefinition());
			eh.setDistributionPoint(distributionPoint);
			eh.setWearerEmployment(wearerEmployment);
			eh.setBusinessUnit(getSession().getCurrentBusinessUnit());
			eh.setIssueDate(new Date(System.currentTimeMillis()));
			eh.setStatus(status);
			eh.setQuantity(quantity);
			if (o instanceof EmblemTemplateLine) {
				eh.setEmblemTemplateLine((EmblemTemplateLine) o);
			}
			genericCreate(eh);
		}
	}

	/** A stock transaction for the item coming back into stock (of the transaction type, on the work order line); its id. */
	private long stockTransactionForReturn(UniqueItem uniqueItem, long transactionTypeID, long workOrderLineID) throws ServerArchipelException {
		StockTransaction st = new StockTransaction();
		// A unique item is always a quantity of 1, and the location comes from its fixed info when
		// there is one.
		st.setQuantity(1);
		st.setUniqueItemID(uniqueItem.getID());
		st.setUniqueItemTransaction(true);
		st.setTransactionTypeID(transactionTypeID);
		st.setWorkOrderLineID(workOrderLineID);
		st.setTransactionDate(new Date(System.currentTimeMillis()));
		st.setTransactionTimestamp(new Timestamp(System.currentTimeMillis()));
		UniqueItemFixedInfo fi = uniqueItem.getUniqueItemFixedInfo();
		if (fi != null && fi.getStockRoomLocation() != null) {
			st.setStockRoomLocationID(fi.getStockRoomLocation().getID());
		}
		return genericCreate(st);
	}

	public void writeToLog(OutputStreamWriter outputStreamWriter, String text) throws ServerArchipelException {
		try {
			outputStreamWriter.write(text + System.lineSeparator());
			// Flushed per line, so each line is written out at once.
			outputStreamWriter.flush();
		} catch (java.io.IOException e) {
			// A write error is only logged, and the caller's run goes on.
			ExceptionHandlerServer.handleWithLogOnly(e, "writeToLog");
		}
	}

}
