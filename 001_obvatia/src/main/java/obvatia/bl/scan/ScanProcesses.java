package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.RouteControl;
import java.io.OutputStreamWriter;
import obvatia.bl.product.SortingColor;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import obvatia.bl.delivery.Status;
import obvatia.dal.scan.IPDWebServiceTransaction;
import obvatia.dal.scan.IPDWearerEmploymentLink;
import obvatia.dal.scan.IPDUniqueORPackUniqueContents;
import obvatia.dal.scan.IPDUniqueORPackRagContents;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueBundleItemLink;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dal.scan.IPDStockTransferLine;
import obvatia.dal.scan.IPDResidualValueHistory;
import obvatia.dal.scan.IPDPrices;
import obvatia.dal.scan.IPDFabricCharge;
import obvatia.dal.scan.IPDCustomerRagReason;
import obvatia.dal.scan.IPDCleanroomBatchCust;
import obvatia.dal.scan.IPDCleanroomBatchContent;
import obvatia.dal.scan.IPDBundleSortBox;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.PlantProcess;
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
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDOutOfStockHistory;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

/**
 * Base of the scan procedures: the delegates, services and state they share (the plant process a
 * scheduled run works for, the texts, the modules checked once per run) and the small helpers used
 * throughout the scanning rules.
 */
public abstract class ScanProcesses extends GenericService {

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

	protected ABSResourceBundle res;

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
	protected Date lastOutscanDate;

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
		this.plantProcess = plantProcess;
		this.res = getResourceBundle();
		this.hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		this.useBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
	}

	/** Releases a sorting colour handed out earlier in this run. */
	public void removeUsedColor(SortingColor color) {
		usedColors.remove(color);
	}

	/** The unique item status with the given code, in the language of the session. */
	protected Status getStatus(String code) throws ServerArchipelException {
		return new Status(AppServer.getInstance().getStatusID("UI", code, getSession().getLocale()));
	}
	// generated-members

	public void addUI(UniqueItem uniqueItem) throws ServerArchipelException {
		// TODO
	}

	public ArrayList calculateResidualValue(ProductListPerCustomer productListPerCustomer, UniqueItem uniqueItem, Object value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public ArrayList calculateResidualValueActualWeeksInUse(ResidualValueScheme residualValueScheme, UniqueItem uniqueItem, double value, Object value2, boolean value3, boolean value4) throws ServerArchipelException {
		// TODO
		return null;
	}

	public int computeEmblemHistoryStatus(boolean value, Customer customer) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public CleanroomBatchCustomer createCleanroomBatchCustomerRecord(UniqueItemPool uniqueItemPool, long value, Date date, InvoiceLineProduct invoiceLineProduct, Object value2) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void createGarmentSalesHistory(UniqueItem uniqueItem, Customer customer, Department department, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, Product product, SizeDefinition sizeDefinition, QualityGrade qualityGrade, Object value, int value2, int value3, Object value4, Object value5, Object value6, ReasonCode reasonCode) throws ServerArchipelException {
		// TODO
	}

	public void createOptimaHistory(Product product, double value, boolean value2) throws ServerArchipelException {
		// TODO
	}

	public void createOptimaHistory(Product product, double value, boolean value2, PlantDepartment plantDepartment) throws ServerArchipelException {
		// TODO
	}

	public RouteControl createRouteControl(Route route, Date date) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void createUniqueItemReturnRent(UniqueItem uniqueItem, Date date, boolean value, Customer customer) throws ServerArchipelException {
		// TODO
	}

	public long createUpdateWearerInventoryCredit(UniqueItem uniqueItem, WearerInventory wearerInventory, boolean value, int value2, int value3) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public void createWearerBudgetTransaction(UniqueItem uniqueItem, ReturnToStockNonUIPO returnToStockNonUIPO, long value) throws ServerArchipelException {
		// TODO
	}

	public ArrayList determineResidualValue(UniqueItemNonPool uniqueItemNonPool, Date date) throws ServerArchipelException {
		// TODO
		return null;
	}

	public ArrayList determineResidualValue(UniqueItem uniqueItem, ReasonCode reasonCode, Date date) throws ServerArchipelException {
		// TODO
		return null;
	}

	public double determineResidualValue(long value, long value2, long value3, long value4, long value5, Date date, Date date2) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public OutOfCirculationHistory fillOutOfCirculationHistoryForDismounting(UniqueItem uniqueItem, WorkOrder workOrder, BusinessUnit businessUnit, int value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public OutOfStockHistory fillOutOfCirculationHistoryForDismountingNU(WorkOrder workOrder, WorkOrderLine workOrderLine, int value, ReasonCode reasonCode, long value2, StockRoomLocation stockRoomLocation, int value3) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void fillScan(Scan scan, UniqueItemPool uniqueItemPool, Object value, Timestamp timestamp, long value2, DistributionPoint distributionPoint) throws ServerArchipelException {
		// TODO
	}

	public Scan fillScanForDismounting(UniqueItem uniqueItem, WorkOrder workOrder, long value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void fillUniqueItemForDismounting(UniqueItem uniqueItem, WorkOrder workOrder, boolean value) throws ServerArchipelException {
		// TODO
	}

	public Flag getAutomaticFlag(int value) throws ServerArchipelException {
		long plantID = plantProcess != null && plantProcess.getPlant() != null ? plantProcess.getPlant().getID()
				: getSession().getCurrentBusinessUnit() == null ? -1L : getSession().getCurrentBusinessUnit().getPlant().getID();
		AutomaticFlag af = AppServer.getInstance().getAutomaticFlagFromCache(value, plantID);
		return af == null ? null : af.getFlag();
	}

	public int getChargeResValueForGrade() throws ServerArchipelException {
		// TODO
		return 0;
	}

	public ArrayList<CleanroomBatchContent> getCleanroomBatchContentRecords(UniqueItemPool uniqueItemPool, long value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public char getCountWashesAt() throws ServerArchipelException {
		// TODO
		return ' ';
	}

	public UniqueItem getCurrentUniqueItem(long value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public DTORouteDeliveryDateInfo getDeliveryRouteAndDate(long value, long value2, long value3) throws ServerArchipelException {
		// TODO
		return null;
	}

	public Dialogs getFlagsForMultipleDialogs() throws ServerArchipelException {
		// TODO
		return null;
	}

	public int getInscanAllowHourInterval() throws ServerArchipelException {
		// TODO
		return 0;
	}

	public int getMaxWashes(UniqueItemPool uniqueItemPool, Object value) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public int getOutscanAllowHourInterval() throws ServerArchipelException {
		// TODO
		return 0;
	}

	public long getPlantDepartmentID() throws ServerArchipelException {
		// TODO
		return 0;
	}

	public StockRoom getStockRoom() throws ServerArchipelException {
		// TODO
		return null;
	}

	public long getTransactionTypeID(Object value, Object value2, String text) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public UniqueItem getUniqueItemByIDCode(long value, long value2, boolean value3) throws ServerArchipelException {
		// TODO
		return null;
	}

	public UniqueItem getUniqueItemByIDCode(long value, String text, boolean value2, boolean value3) throws ServerArchipelException {
		// TODO
		return null;
	}

	public int getUseTreatmentCheck() throws ServerArchipelException {
		// TODO
		return 0;
	}

	public int getWeeksLossGracePeriod() throws ServerArchipelException {
		// TODO
		return 0;
	}

	public boolean isFirstIssuePerEmployment(long value) throws ServerArchipelException {
		// TODO
		return false;
	}

	public boolean isScanByRoute() throws ServerArchipelException {
		// TODO
		return false;
	}

	public OutOfStockHistory makeOutOfCirculationHistory(UniqueItem uniqueItem, RagReason ragReason, double value, double value2, int value3, GenericPrice genericPrice, Object value4, boolean value5, boolean value6, double value7, ProductListPerCustomer productListPerCustomer, QualityGrade qualityGrade) throws ServerArchipelException {
		// TODO
		return null;
	}

	public ArrayList mixArrays(ArrayList arrayList, ArrayList arrayList2) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void processActiveStockOutScan(Object value, Object value2, boolean value3, boolean value4, boolean value5) throws ServerArchipelException {
		// TODO
	}

	public void processOutScan(UniqueItem uniqueItem, Object value, boolean value2, boolean value3, Object value4, Timestamp timestamp, long value5, int value6) throws ServerArchipelException {
		// TODO
	}

	public void putAssignedInCirculation(UniqueItem uniqueItem, Date date, Timestamp timestamp, long value, Date date2, boolean value2) throws ServerArchipelException {
		// TODO
	}

	public void removeUI(long value) throws ServerArchipelException {
		// TODO
	}

	public void setActiveStockOutscanDelivery(PersistentObject persistentObject, Object value, Object value2) throws ServerArchipelException {
		// TODO
	}

	public void updateCleanroomBatchContentOutscanColumn(Scan scan, CleanroomBatchContent cleanroomBatchContent) throws ServerArchipelException {
		// TODO
	}

	public void updateFlagsList(UniqueItem uniqueItem, ArrayList arrayList, Object value) throws ServerArchipelException {
		// TODO
	}

	public long updateStockQuantityForReturnToStock(UniqueItem uniqueItem, long value) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public void updateStockQuantityForReturnToStock(UniqueItem uniqueItem, long value, long value2) throws ServerArchipelException {
		// TODO
	}

	public void updateStockQuantityForReturnToStockNonUnique(ReturnToStockNonUIPO returnToStockNonUIPO, long value, int value2, String text) throws ServerArchipelException {
		// TODO
	}

	public void updateStockQuantityForReturnToStockNonUnique(ReturnToStockNonUIPO returnToStockNonUIPO, int value, long value2, Boolean value3, int value4, String text, int value5) throws ServerArchipelException {
		// TODO
	}

	public void updateUIEmblems(ArrayList arrayList, UniqueItem uniqueItem, Product product, IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint, WearerEmployment wearerEmployment, ReasonCode reasonCode, int value, int value2, long value3) throws ServerArchipelException {
		// TODO
	}

	public void writeToLog(OutputStreamWriter outputStreamWriter, String text) throws ServerArchipelException {
		// TODO
	}

}
