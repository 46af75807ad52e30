/*
 * Exposes stockroom, stock-quantity, pick-list, stock-valuation and purchasing operations as one
 * Spring service. Most methods forward straight to a data-access object (the pd* fields), to the
 * stock room service, or to a processing bean fetched with Main.getBean. Writing methods are
 * marked to commit. A few commit explicitly with Transaction.commit, and some route through
 * self(this) so that a REQUIRES_NEW target runs in its own committed transaction. The logic kept
 * here is mostly glue: receiving items into stock, converting print queue entries, validating ID
 * codes, combining stock across accounts, splitting FIFO values, and locking pick lists and
 * stockrooms to a workstation. The fields hold only data-access objects, so calls share nothing
 * but the database and the current transaction.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.ExportPOKardexShuttle;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAbsLog;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.GeneratePurchaseOrdersFromPurchaseRequisitions;
import obvatia.dal.garment.IPDBackOrderAllocationWOL;
import obvatia.dal.garment.IPDInternalSupplyChain;
import obvatia.dal.garment.IPDOOSAction;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDPOLineConfirmation;
import obvatia.dal.garment.IPDPickList;
import obvatia.dal.garment.IPDPickListLine;
import obvatia.dal.garment.IPDPickListLineLocation;
import obvatia.dal.garment.IPDPickListLineOrigin;
import obvatia.dal.garment.IPDPurchaseOrderApproval;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDPurchaseOrderLineDetail;
import obvatia.dal.garment.IPDPurchaseOrderStockTransaction;
import obvatia.dal.garment.IPDPurchaseRequisition;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStandardLocationPerSize;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockRoomProduct;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockValueAvgpp;
import obvatia.dal.garment.IPDStockValueFifo;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblemReservation;
import obvatia.dal.garment.IPDWorkOrderLineReservation;
import obvatia.dal.garment.LinkPurchaseRequisitionsToReplenishmentPOProcessing;
import obvatia.dal.garment.PurchaseOrderProcessing;
import obvatia.dal.garment.PurchaseRequisitionProcessing;
import obvatia.dal.garment.SelectPurchaseRequisitionAlternativeSupplierProcessing;
import obvatia.dal.garment.SelectPurchaseRequisitionAlternativeSupplierProductProcessing;
import obvatia.dal.garment.StockRoomProcessor;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.scan.IPDActiveStockLocation;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDOutOfStockHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.DTONumber;
import obvatia.dto.DTOPrintQueue;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.StockRoomLockedException;
import obvatia.exceptions.UniqueOptimizedPickListException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring registers the manager as a service behind a class-based proxy, and the class-level
 * AbsTransactional covers every method that has no annotation of its own. Methods that change data
 * override it with doCommit = true. Some also set a propagation or a throwToCaller exception type,
 * and those settings apply only when the call passes through the proxy.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class StockRoomMgr extends GenericManager implements IStockRoomMgr {

	/**
	 * Data-access objects for each table family. They are transient so they are not serialized
	 * with the manager, and nothing in this class assigns them, so they must be supplied from
	 * outside before any method runs.
	 */
	private transient IPDStockRoom pdStockRoom;
	private transient IPDStockRoomServicingBU pdStockRoomServicingBU;
	private transient IPDStockRoomLocation pdStockRoomLocation;
	private transient IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private transient IPDStockQuantity pdStockQuantity;
	private transient IPDStockReservationPerGrade pdStockReservationPerGrade;
	private transient IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	private transient IPDPlant pdPlant;
	private transient IPDProduct pdProduct;
	private transient IPDWorkOrderLine pdWorkOrderLine;
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDReceiveInStockHistory pdReceiveInStockHistory;
	private transient IPDStandardLocationPerProduct pdStandardLocationPerProduct;
	private transient IPDStandardLocationPerSize pdStandardLocationPerSize;
	private transient IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private transient IPDPurchaseOrderLine pdPurchaseOrderLine;
	private transient IPDQualityGrade pdQualityGrade;
	private transient IPDIssueHistory pdIssueHistory;
	private transient IPDOutOfStockHistory pdOutOfStockHistory;
	private transient IPDStockValueFifo pdStockValueFifo;
	private transient IPDSupplier pdSupplier;
	private transient IPDStockTransaction pdStockTransaction;
	private transient IPDWearerEmployment pdWearerEmployment;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDCustomer pdCustomer;
	private transient IPDStockValueAvgpp pdStockValueAvgpp;
	private transient IPDStockTransferHeader pdStockTransferHeader;
	private transient IPDSupplierProduct pdSupplierProduct;
	private transient IPDPickList pdPickList;
	private transient IPDPickListLine pdPickListLine;
	private transient IPDPickListLineOrigin pdPickListLineOrigin;
	private transient IPDPickListLineLocation pdPickListLineLocation;
	private transient IPDWorkOrder pdWorkOrder;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDWorkOrderLineEmblemReservation pdWorkOrderLineEmblemReservation;
	private transient IPDReasonCode pdReasoncode;
	private transient IPDNonBusinessDay pdNonBusinessDay;
	private transient IPDInternalSupplyChain pdInternalSupplyChain;
	private transient IPDBackOrderAllocationWOL pdBackOrderAllocationWOL;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDOOSAction pdOOSAction;
	private transient IPDPurchaseOrderStockTransaction pdPurchaseOrderStockTransaction;
	private transient IPDEmployee pdEmployee;
	private transient IPDPurchaseOrderApproval pdPurchaseOrderApproval;
	private transient IPDOrderPriority pdOrderPriority;
	private transient IPDCountry pdCountry;
	private transient IPDPOLineConfirmation pdPOLineConfirmation;
	private transient IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;
	private transient IPDTruck pdTruck;
	private transient IPDPurchaseRequisition pdPurchaseRequisition;
	private transient IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	private transient IPDStockRoomProduct pdStockRoomProduct;
	/**
	 * Used only by the active-stock-location methods at the end of the class:
	 * fillActiveStockLocationDistance, checkForIdenticalCoordinates and existsStockLocationsDist.
	 */
	private IPDActiveStockLocation pdActiveStockLocation;
	
	/**
	 * Read only in fillActiveStockLocationDistance, to fetch the latest log entry that the fill
	 * step wrote.
	 */
	private IPDAbsLog pdAbsLog;

	public ArrayList getAllBusinessUnits(long stockroomID) throws ServerArchipelException {
		return pdStockRoomServicingBU.loadAllBU(stockroomID);
	}

	/**
	 * Object caching is switched on for the current transaction before the location query runs.
	 * getAllReceiveInStockHistorys is the only other reader in this class that does the same.
	 */
	public ArrayList<StockRoomLocation> getAvailableLocations(SelectionCriteria sc,	boolean selectJustNeeded) throws ServerArchipelException {
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdStockRoomLocation.getAvailableLocations(sc, selectJustNeeded);
	}

	/**
	 * A negative location ID, such as -1 for an unsaved location, short-circuits to 0 without
	 * touching the database.
	 */
	public long getUsedVolume(long stockroomLocationID, boolean alsoNonUnique) throws ServerArchipelException {
		if(stockroomLocationID < 0) return 0;
		return pdStockRoomLocation.getUsedVolume(stockroomLocationID, alsoNonUnique);
	}
	
	/**
	 * Same negative-ID guard as getUsedVolume, but the result is a two-value DTONumber(0, 0). The
	 * one-argument DAO overload returns the unique and non-unique volumes together.
	 */
	public DTONumber getUsedVolumeUniqueNonUnique(long stockroomLocationID) throws ServerArchipelException {
		if(stockroomLocationID < 0) return new DTONumber(0, 0);
		return pdStockRoomLocation.getUsedVolume(stockroomLocationID);
	}

	public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws ServerArchipelException {
		return pdStockRoom.getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, sc, allProducts);
	}

	public PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID) throws ServerArchipelException {
		return pdStockRoom.getProductPerStockRoom(stockroomID, laundryOwned, customerRelatedID, productID);
	}

	public ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException{
		return pdStockRoom.getAllSizesPerStockRoom(stockDefinitionItems, perGrade);
	}

	/**
	 * Removes the stock quantity row that links the given reservation-per-grade to the given
	 * location, committed as its own unit.
	 */
	@AbsTransactional(doCommit = true)
	public void deleteStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException {
		pdStockQuantity.removeStockQuantity(stockReservationPerGradeID, stockRoomLocationID);
	}
	
	public ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID) throws ServerArchipelException{
		return pdStockDefinitionPerItem.getUniqueItemsPerStock(stockDefinitionPerItemID);
	}

	public ArrayList getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc) throws ServerArchipelException{
		return pdStockDefinitionPerItem.getWorkOrderReservationsPerStock(stockDefinitionPerItemID, sc);
	}

	public ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIN) throws ServerArchipelException{
		return pdStockDefinitionPerItem.getWorkOrderReservationsPerStockTransitItems(stockDefinitionPerItem, transitIN);
	}
	
	
	public boolean existItemsInStock(long productID) throws ServerArchipelException {
		return pdProduct.existItemsInStock(productID);
	}

	public boolean existStandardLocations(long productID) throws ServerArchipelException {
		return pdProduct.existStandardLocations(productID);
	}
	
	public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToCustomerRelated, long customerID, long productID, long sizeID) throws ServerArchipelException{
		// The service's store-non-unique-per-location setting is inserted here, so callers pass
		// only the work order line, customer, product and size filters.
		return pdWorkOrderLine.getReservationsPerWorkOrderLine(workOrderLineID, billToCustomerRelated, customerID, stockRoomService.isStoreNonUniquePerLocation(), productID, sizeID);
	}

	/**
	 * Passes every filter through unchanged to the stock quantity DAO. qtyWithModifications and
	 * subtractReserved decide which quantities it counts.
	 */
	public int getAvailableUniqueStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException {
		return pdStockQuantity.getAvailableStockQuantity(stockRoomID, productID, sizeDefinitionID, qualityGradeID, customerOwned, relatedCustomerID, qtyWithModifications, subtractReserved);
	}

	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID,
			long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID,
			boolean customerOwned, long customerRelatedID, ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, Modification modification1, 
			Modification modification2, Modification modification3, LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock,
			String lotNumber, long stockTransferLineID, boolean undoPickAndReturnToStock, long[] fabricCharges) throws ServerArchipelException {
		
		// The grade must be loaded before findTransactionType runs, because that call chooses the
		// transaction type from the grade's loaded state together with the undo-pick flag.
		QualityGrade quality = new QualityGrade(qualityGradeID);
		pdQualityGrade.loadInfo(quality);
		long transType = stockRoomService.findTransactionType(undoPickAndReturnToStock, quality);
		
		// Arguments the caller cannot set are passed as fixed values (null, true, zeros, false,
		// nulls and true) around the computed transaction type, lot number, transfer line and
		// fabric charges. Keep their positions in step with the service signature whenever either
		// side changes.
		return stockRoomService.receiveItemIntoStock(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID,	productID, sizeDefinitionID, qualityGradeID,
				ageInWeeks, noOfWashes, reasonCodeID, customerOwned, customerRelatedID, stockRoomLocations, quantities, isTemporaryID, modification1, modification2,
				modification3, labelLayout, stockTransferHeaderID, isUpdatingTransferStock, null, true, 0, 0, 0.0, transType, 0, false, lotNumber, stockTransferLineID, null, null, true, fabricCharges);
	}

	
	public ArrayList receiveItemsFromPushOrder(List<UniqueItem> items, long stockRoomID) throws ServerArchipelException {
		ArrayList pqList = new ArrayList();
		// get the status "Transfer Stock"
		Status statusTransferStock = deliveryService.getStatusWithinTrans("UI", "35");
		
		for(UniqueItem ui : items){
			try{
				// The item's current status is read straight from its UNIQUEITEM row. An item in
				// any other status is logged and skipped, so it is not received twice.
				long currentUiStatusID = HelperService.getIDByCode("UNIQUEITEM", "UNIQUEITEM_ID", "STATUS_ID", ui.getID());
				if(currentUiStatusID != statusTransferStock.getID()){
					ExceptionHandlerServer.addToLogOnly(ABSCalendar.getInstance().getTime() + String.format(": ABS-55606: uiID=[ %d ] uiPrimaryId=[ %s ] currentUiStatusID=[ %d ] ", ui.getID(), ui.getPrimaryID(), currentUiStatusID));
					continue;
				}
			}catch(Exception e){
				ExceptionHandlerServer.handleWithLogOnly(e, "ABS-55606: Found duplicate(s) on uniqueItemList:");
			}
			// Each unique item is received as exactly one piece into the location recorded in its
			// fixed info, so the two lists each hold a single element.
			ArrayList locations = new ArrayList();
			locations.add(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID());
			ArrayList quantities = new ArrayList();
			quantities.add(1);
			// The default reason for a push order is used unless the item's fixed info carries its
			// own reason code. In that case the item's own reason wins.
			long reasonCodeID = pdReasoncode.getDefaultReasonForSDOPush();
			if(ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getReasonCode() != null)
				reasonCodeID = ui.getUniqueItemFixedInfo().getReasonCode().getID();
			
			// sthID falls back to -1 when the item has no transfer header. The
			// isUpdatingTransferStock argument is true exactly when that header exists, and the
			// transfer line ID likewise falls back to -1.
			long sthID = ui.getStockTransferUniqueItem() != null && ui.getStockTransferUniqueItem().getStockTransferHeader() != null? ui.getStockTransferUniqueItem().getStockTransferHeader().getID() : -1;
			ArrayList pqReceived = receiveItemIntoStock(true, false, ui.getPrimaryID(), ui.getID(), stockRoomID, ui.getProduct().getID(),
					ui.getSizeDefinition().getID(), ui.getUniqueItemFixedInfo().getQualityGrade().getID(), ui.getUniqueItemFixedInfo().getNoOfWeeksTotal(), ui.getWashesTotal(), reasonCodeID, ui.isCustomerOwned(),
					ui.getDTORelatedCustomer() != null ? ui.getDTORelatedCustomer().getID() : -1, locations, quantities, false, ui.getModification((short)1), ui.getModification((short)
							2), ui.getModification((short)3), null,	/*stckTransferHeaderID*/sthID, (ui.getStockTransferUniqueItem() != null
									&& ui.getStockTransferUniqueItem().getStockTransferHeader() != null),	null,
									(ui.getStockTransferUniqueItem() != null
											&& ui.getStockTransferUniqueItem().getStockTransferLine() != null) ? ui.getStockTransferUniqueItem().getStockTransferLine().getID() : -1, false, null);
			// A null result from one item is skipped, and the print queue entries of all received
			// items are gathered into one list for the caller.
			if(pqReceived != null){
				pqList.addAll(pqReceived);
			}
		}
		
		return pqList;
	}

	public ArrayList getAllStockRoomLocationRows(SelectionCriteria sc) throws ServerArchipelException{
		return pdStockRoomLocation.getAllStockRoomLocationRows(sc);
	}

	public ArrayList getMixedStockReservationsPerGrade(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelated, 
			long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException{
		return pdStockReservationPerGrade.getMixedStockReservationsPerGradePerLocation(stockRoomID, productID, sizeID, customerOwned, customerRelated, customerID, 
				priorityGrade, unfinishedSizeID, hasAlternativeSize, workOrderLineID);
	}

	public long getNUQuantityOnStock(long productID, long sizeID, long customerID, int priorityGrade, long unfinishedSizeID, 
			boolean addAlternativeSizes, long stockroomId) throws ServerArchipelException{
		return pdStockReservationPerGrade.getNUQuantityOnStock(productID, sizeID, customerID, priorityGrade, unfinishedSizeID, addAlternativeSizes, stockroomId);
	}
	
	public StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException {
		return pdStockRoom.getStockRoomWithHigherPriorityForWOL(buID, workOrderLineID);
	}

	public long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID,
			boolean onlyNotUnique) throws ServerArchipelException {
		return pdStockRoom.getActualStock(stockRoomID, productID, sizeDefinitionID, qualityGradeID, stockRoomService.isStoreNonUniquePerLocation(), onlyNotUnique);
	}
	
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException{
		return pdStockReservationPerGrade.getAvailableNUQuantityForWO(workOrderLineID);
	}

	public boolean stockReservationExists(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, long relatedCustomerID, 
			boolean customerOwned, boolean qtyWithModifications) throws ServerArchipelException{
		try{
			// The final true asks for reserved quantities to be subtracted, so the sum is real
			// stock minus reserved. For example, 3 gives false, while 0 or -2 gives true.
			int sumOfQtyRealMinusReserved = pdStockQuantity.getAvailableStockQuantityIfExists(stockRoomID, productID, sizeDefinitionID, qualityGradeID, 
					customerOwned, relatedCustomerID, qtyWithModifications, true);
			return sumOfQtyRealMinusReserved <= 0;
		}
		catch(NoDataFoundException ndfe){
			// When no matching stock quantity exists at all, the DAO throws NoDataFoundException,
			// and the method answers false instead of passing the exception on.
			return false;
		}
	}
	
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit bu) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsServiceOneBUForCombo(bu);
	}

	public ArrayList getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsServicedByBUForCombo(bu, serviceEmblems, fromWorkOrder);
	}

	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsManagedByBU(bu);
	}

	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsServicedByUserGroupForCombo(userID);
	}

	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit bu) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsServicedByUserGroupForCombo(userID, bu);
	}

	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsServicedByOrManagedByBU(userID, bu);
	}

	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockRoomID) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsServicedByUserGroupAndStockroomForCombo(userID, stockRoomID);
	}

	public boolean areLocationsStillValid(SelectionCriteria sc, ArrayList<Long> alreadySelectedSRL) throws ServerArchipelException{
		return pdStockRoomLocation.areLocationsStillValid(sc, alreadySelectedSRL);
	}
	
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException{
		return pdStockReservationPerGrade.getSizesReserved(stockRoomID, productID, customerOwned, customerID, storeNonUniqueLoc, notEmptyOnly);
	}

	public ArrayList getSizesReserved(SelectionCriteria sc,	long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException{
		return pdStockReservationPerGrade.getSizesReserved(sc, stockRoomID, productID, customerOwned, customerID, storeNonUniqueLoc, notEmptyOnly);
	}

	public boolean isPriorityFound(long workOrderLineID, int priorityID) throws ServerArchipelException{
		return pdWorkOrderLine.isPriorityFound(workOrderLineID, priorityID);
	}

	public int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException{
		return pdWorkOrderLine.getHighestPriorityReserved(workOrderLineID);
	}

	public long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException{
		return pdStockRoom.getActualStockPerStandardLocation(stockRoomLocationID, productID, customerOwned, customerID);
	}

	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		return stockRoomService.getStockType(stockRoomLocationID);
	}

	@AbsTransactional(doCommit = true)
	public void deleteStandardLocationPerSize(long standardLocationPerProductID, long sizeID) throws ServerArchipelException {
		pdStandardLocationPerSize.removeStandardLocationPerSize(standardLocationPerProductID, sizeID);
	}

	public ArrayList getAvailableStandardLocations(long stockRoomID, boolean customerOwned, long customerID, boolean onlyEmpty) throws ServerArchipelException{
		return pdStockRoomLocation.getAvailableStandardLocations(stockRoomID, customerOwned, customerID, onlyEmpty);
	}

	@AbsTransactional(doCommit = true)
	public void storeAllStandardLocationsPerProduct(List locations) throws ServerArchipelException {
		// Each entry is handled by its database flag: 'I' creates the standard location and 'D'
		// removes it by ID. Any other flag, such as an unchanged row, is ignored, and every
		// element must be a StandardLocationPerProduct or the cast fails.
		StandardLocationPerProduct loc;
		Iterator it = locations.iterator();
		while(it.hasNext()){
			loc = (StandardLocationPerProduct)it.next();
			if(loc.getDbFlag() == 'I')
				pdStandardLocationPerProduct.create(loc);
			else if(loc.getDbFlag() == 'D')	
				pdStandardLocationPerProduct.remove(loc.getID());
		}
	}

	@AbsTransactional(doCommit = true)
	public void deleteStockRoomSupplier(long stockroomID, long supplierID) throws ServerArchipelException {
		pdStockRoom.removeSupplier(stockroomID, supplierID);
	}

	public int canDeleteStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException {
		return pdStockRoom.canDeleteStockRoomSupplier(stockRoomID, supplierID);
	}

	@AbsTransactional(doCommit = true)
	public void updateStockDefinitionItems(long supplierID, ArrayList stockdefinitionItems) throws ServerArchipelException {
		stockRoomService.updateStockDefinitionItems(supplierID,stockdefinitionItems);
	}

	public ArrayList getStockRoomSuppliersPerProduct(long stockRoomID,	long productID) throws ServerArchipelException {
		return pdStockRoom.getStockRoomSuppliersPerProduct(stockRoomID, productID);
	}

	public ArrayList getStockRoomPurchaseOrders(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException {
		return pdPurchaseOrderHeader.getStockRoomCollection(stockDefinitionPerItemID, customerID, onlyInProgress);
	}

	/**
	 * Returns the IDs produced by the service for the inserted stock definitions.
	 */
	@AbsTransactional(doCommit = true)
	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException {
		return stockRoomService.insertStockDefinitionPerItems(stockdefinitions);
	}
	
	public ArrayList<ReceiveInStockHistory> getAllReceiveInStockHistorys(SelectionCriteria sc) throws ServerArchipelException{
		// Object caching is switched on before the history query, as in getAvailableLocations.
		Transaction.startCaching(CacheManager.OBJECTS);
		return pdReceiveInStockHistory.getCollection(sc);
	}
	
	@AbsTransactional(doCommit = true)
	public ArrayList<MultiReadDirectIssuePoolBatchContents> receiveIdCodesIntoStockPO(boolean forUnique, boolean isGenerate, long stockRoomID,
			long productID, long sizeDefinitionID, long qualityGradeID, long reasonCodeID,
			boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, 
			boolean isUpdatingTransferStock,String lotNumber, ArrayList<String> idCodesList, boolean validate, boolean process) throws ServerArchipelException {
		
		// One validation entry per ID code is collected only when validate is true. With validate
		// false the returned list stays empty even though codes may be processed.
		ArrayList<MultiReadDirectIssuePoolBatchContents> validated = new ArrayList<MultiReadDirectIssuePoolBatchContents>();
		MultiReadDirectIssuePoolBatchContents validatedItem = null;
		
		// Whether the PO line is unique is read once for the whole batch, because it does not
		// change from one code to the next.
		boolean isPOLunique = pdPurchaseOrderLine.isPOlineUnique(lineID);
			
		for(String IDCode : idCodesList){
			if(validate){
				validatedItem = new MultiReadDirectIssuePoolBatchContents();
				validatedItem.setIDCode(IDCode);
				// A code passes the first check only if no unique item with that code exists in
				// the session's current business unit. Otherwise it carries the
				// IDCodeAlreadyExists message key.
				validatedItem.setValidatedOK(!scanService.uniqueItemExists(IDCode, getSession().getCurrentBusinessUnit().getID(), false));
				if(!validatedItem.isValidatedOK()){
					validatedItem.setErrorMessage("IDCodeAlreadyExists");
				}
				// For transfer-stock updates a second check runs on codes that passed the first. A
				// non-unique PO line accepts any code, while a unique line requires the code to
				// belong to this purchase order.
				if(validatedItem.isValidatedOK() && isUpdatingTransferStock){
					validatedItem.setValidatedOK(!isPOLunique || scanService.isValidForStockTransfer(purchaseOrderID, IDCode));
					if(!validatedItem.isValidatedOK()){
						validatedItem.setErrorMessage("IDCodeNotForThisPO");
					}
				}
				validated.add(validatedItem);
			}
			// Processing happens only when process is set, and then either without validation or
			// for a code that validated. For example, with validate and process set and codes A
			// (already existing) and B (new), the list holds A failed and B passed, and only B is
			// received.
			if(process && (!validate || (validatedItem != null && validatedItem.isValidatedOK()))){
				// Each code is received as a new item: isGenerate is false, the unique item ID is
				// -1 and no delivery note is passed. All codes share the same product, size,
				// grade, locations and quantities.
				stockRoomService.receiveItemIntoStockPO( forUnique, false, IDCode, -1, stockRoomID, productID, 
						sizeDefinitionID, qualityGradeID, reasonCodeID, customerOwned, customerID, stockRoomLocations, 
						quantities, isTemporaryID, labelLayout, supplierID, recordPasiveStock, purchaseOrderID, 
						lineID, isUpdatingTransferStock, lotNumber, null, false);
			}
		}
		
		return validated;
	}
	
	@AbsTransactional(doCommit = true)
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID, boolean isUpdatingTransferStock,
			String lotNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		
		ArrayList posToPrint = null;
		//cascade commit
		posToPrint = stockRoomService.receiveItemIntoStockPO(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID, sizeDefinitionID,
				qualityGradeID, reasonCodeID, customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, labelLayout, supplierID, 
				recordPasiveStock, purchaseOrderID, lineID, isUpdatingTransferStock, lotNumber, supplierDelNoteNumber);
		
		// The reception is committed before the result is converted, so an error while building
		// the DTOs below cannot undo the stock that was received.
		Transaction.commit();
		ArrayList dtoPosToPrint = null;
		
		// A null service result stays null. Otherwise the list keeps the same order and size as
		// posToPrint.
		if(posToPrint != null){
			dtoPosToPrint = new ArrayList(posToPrint.size());
			Object obj = null;
			PrintQueue pq = null;
			DTOPrintQueue dto = null;
			for(Iterator it = posToPrint.iterator();it.hasNext();){
				obj = it.next();
				// Only PrintQueue entries are copied into DTOPrintQueue objects. Anything else is
				// added to the result unchanged.
				if(obj instanceof PrintQueue ){
					pq = (PrintQueue)obj;
					dto = new DTOPrintQueue();
					dto.setID(pq.getID());
					dto.setLabelPrinter(pq.getLabelPrinter());
					dto.setStationNumber(pq.getStationNumber());
					dto.setStringBuilderToPrint(pq.getStringBuilderToPrint());
					dto.setSystemUserID(pq.getSystemUserID());
					dto.setTimestamp(pq.getTimestamp());
					// Item details are filled in from the print entry's unique item, with -1 or
					// false wherever the product, grade or customer is missing.
					if(pq.getUniqueItem() != null){
						dto.setUnqueItemId(pq.getUniqueItem().getID());
						dto.setProductTypeOfMerchandise((pq.getUniqueItem().getProduct() != null) ? pq.getUniqueItem().getProduct().getTypeOfMerchandise() : -1);
						dto.setQualityGradeNewGarment((pq.getUniqueItem().getUniqueItemFixedInfo() != null && pq.getUniqueItem().getUniqueItemFixedInfo().getQualityGrade() != null) ? pq.getUniqueItem().getUniqueItemFixedInfo().getQualityGrade().isNewGarment() : false);
						dto.setUniqueItemCustomerId((pq.getUniqueItem().getCustomer() != null) ? pq.getUniqueItem().getCustomer().getID() : -1);
						dto.setPrimaryID(pq.getUniqueItem().getPrimaryID());
					}else{
						// Without a unique item, every item field gets its default of -1 or false,
						// and the primary ID is left unset.
						dto.setUnqueItemId(-1);
						dto.setProductTypeOfMerchandise(-1);
						dto.setQualityGradeNewGarment(false);
						dto.setUniqueItemCustomerId(-1);
					}
					dtoPosToPrint.add(dto);
				}else{
					dtoPosToPrint.add(obj);
				}
			}
		}
		return dtoPosToPrint;
	}
	

	//----------------------- RENTAL LOGIC
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, 
			boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, boolean woForWearers) throws ServerArchipelException{
		
		// Always searches stock reserved for other customers and passes -999 as the work order
		// origin.
		return stockRoomService.getAvailableStock(customerID, customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique, 
				addModif, true, isBillToCustomer, prefferedStockroomID, -999, woForWearers);//search in reserved for another customers 
	}
	
	/**
	 * Adds the stock of the debtor or master account to the stock of the ordering customer.
	 */
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, 
			boolean onlyNonUnique, boolean addModif, long debtorOrMasterAccountID, 
			boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException{
		
		//get first the reservation over the preferred customer of workOrder
		long qty = stockRoomService.getAvailableStock(customerID, customerOwned, productID, sizeDefinitionID, priority, 
				onlyNonUnique, addModif, /*searchInReservedForOtherCustomers*/true, isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
		//check if the reservation over most important/higher financial account of preffered customer ( or first day) if exists
		if(customerID > 0 && debtorOrMasterAccountID > 0 && customerID != debtorOrMasterAccountID) {
			// The second lookup runs only when both IDs are positive and different, and it does
			// not search other customers' reservations. For example, customer 10 with 4 pieces and
			// master account 20 with 3 pieces gives 7. If the master account is also 10, or is 0,
			// the result is just 4.
			qty += stockRoomService.getAvailableStock(debtorOrMasterAccountID, customerOwned, productID, sizeDefinitionID, priority, 
					onlyNonUnique, addModif, /*searchInReservedForOtherCustomers*/false, isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
		}
		
		return qty;
	}

	public ArrayList getAllStockRoomLocationLocations(SelectionCriteria sc) throws ServerArchipelException{
		return pdStockRoomLocation.getAllStockRoomLocationLocations(sc);
	}
	
	public long getStockRoomLocationID(long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException{
		return pdStockRoomLocation.getStockRoomLocationID(stockRoomID, rowCode, locationCode);
	}

	public int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException{
		return pdStockQuantity.getStockQuantityPerLocation(stockRoomLocationID, productID, sizeDefinitionID, qualityGradeID, customerOwned, customerID);
	}

	public ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long stockRoomLocationID, boolean hideScanned, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomId) throws ServerArchipelException{
		return pdUniqueItem.getUniqueItemsForCorrection(productID, sizeID, customerID, customerOwned, qualityGradeID, stockRoomLocationID, hideScanned, excludeStockInventoryScan, useDTO, stockRoomId);
	}

	public ArrayList getStockQuantitiesForCorrection(SelectionCriteria sc) throws ServerArchipelException{
		return pdStockQuantity.getCollectionForCorrection(sc);
	}
	
	@AbsTransactional(doCommit = true)
	public void correctStockQuantities(ArrayList changedStockQuantities) throws ServerArchipelException{
		// A null or empty list returns at once, with nothing written.
		if(changedStockQuantities == null || changedStockQuantities.isEmpty())return;
		
		StockQuantity stockQuantity;
		for(Iterator it = changedStockQuantities.iterator();it.hasNext();){
			stockQuantity = (StockQuantity)it.next();
			//set the DATELASTINVCHECK of the sotck location
			pdStockRoomLocation.updateColumn("STOCKROOMLOCATION", "DATELASTINVCHECK", stockQuantity.getStockRoomLocation().getID(), new Date(System.currentTimeMillis()));
			pdStockQuantity.correctStockQty(stockQuantity);
		}
	}

	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID, long customerID, boolean customerOwned, long qualityGradeID) throws ServerArchipelException{
		return stockRoomService.getStockReservationPerGrade(stockRoomID, productID, sizeDefinitionID, customerID, customerOwned, qualityGradeID);
	}
	
	public long getLastChangedDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException{
		// The three latest dates are read for the same reservation: last receipt, last issue and
		// last out-of-stock. The result is the latest of the three as a long.
		Date maxReceiveDate = pdReceiveInStockHistory.getMaxReceiveDate(stockReservationPerGrade);
		Date maxAssignDate = pdIssueHistory.getMaxAssignDate(stockReservationPerGrade);
		Date maxOutOfStockDate = pdOutOfStockHistory.getMaxOutOfStockDate(stockReservationPerGrade);
		
		//get the max date of the receive, issue and out of stock dates
		if(ABSDateUtils.compareSQLDates(maxReceiveDate, maxAssignDate) <= 0){
			//issue
			if(ABSDateUtils.compareSQLDates(maxAssignDate, maxOutOfStockDate) <= 0){
				return ABSDateUtils.fromDateToLong(maxOutOfStockDate);
			}
			return ABSDateUtils.fromDateToLong(maxAssignDate);
		}
		else{
			//receive
			if(ABSDateUtils.compareSQLDates(maxReceiveDate, maxOutOfStockDate) <= 0){
				return ABSDateUtils.fromDateToLong(maxOutOfStockDate);
			}
			return ABSDateUtils.fromDateToLong(maxReceiveDate);
		}
	}

	public long getSumOfQtyCounted(long stockReservationPerGradeID) throws ServerArchipelException{
		//sum the counted quantities of all stock quantities of the given reservation
		SelectionCriteria sc = new SelectionCriteria();
		// The sum is restricted to stock quantities of the given reservation-per-grade and is
		// taken over the QTYCOUNTED column of STOCKQUANTITY.
		sc.addCondition("stockReservationPerGrade", SelectionCriteria.EQUAL, stockReservationPerGradeID, 9);
		
		return pdStockQuantity.getSumAmount("A.QTYCOUNTED", "STOCKQUANTITY A", sc);
	}
	
	@AbsTransactional(doCommit = true)
	public void correctStockReservation(StockReservationPerGrade srpg, int qty, ReasonCode reasonCode, long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException{
		stockRoomService.correctStockReservation(srpg, qty, reasonCode, stockRoomLocationID, addToExistingQuantity, correctionDate);
	}
	
	public boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException{
		return pdStockQuantity.existAnotherStockQuantityForReservation(stockQuantity);
	}
	
	public boolean isLocationDefinedAsStandard(StockQuantity stockQuantity) throws ServerArchipelException{
		return pdStandardLocationPerProduct.isLocationDefinedAsStandard(stockQuantity);
	}

	/**
	 * Returns the plants that the user groups of the current system user give access to.
	 */
	public List<Long> getPlantIDsDefinedForUser() throws ServerArchipelException {
		return pdBusinessUnitPerUserGroup.getPlantsForSystemUser(AppServer.getCurrentSysUserID());
	}

//	Stock values
	public ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID,	long purchaseNr, SelectionCriteria sc) throws ServerArchipelException{		
		return pdStockValueFifo.getAllStockValueFifoGeneral(stockroomID, customerID, purchaseNr, sc);
	}


	public ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID,	long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException{
		return pdStockValueFifo.getAllStockValueFifoDetails(stockRoomID, productID, sizeID, customerID, showEntireHistory, sc);		
	}
	

	public PersistentObject getStockValueFifo(long id) throws ServerArchipelException{
		// The object is created with the requested ID and filled in place by the DAO.
		StockValueFifo obj = new StockValueFifo(id);
		pdStockValueFifo.load(obj);
		return obj;
	}


	@AbsTransactional(doCommit = true)
	public void updateStockValueFifo(StockValueFifo obj) throws ServerArchipelException{
		pdStockValueFifo.store(obj);
	}
		
	
	@AbsTransactional(doCommit = true)
	public void splitStockValueFifo(StockValueFifo svf, long newQty, double newPieceValue, String remark) throws ServerArchipelException{
		//change original sotck value object
		svf.setQuantity(svf.getQuantity() - newQty);
		svf.setQtyActualStock(svf.getQtyActualStock() - newQty);
		pdStockValueFifo.store(svf);
		//create new StockValueFifo
		StockValueFifo svf2 = new StockValueFifo();
		svf2.setStockReservationPerGrade(svf.getStockReservationPerGrade());
		svf2.setTransactionDate(svf.getTransactionDate());
		svf2.setTransactionType(3); //typeTransaction
		svf2.setOrigin(8); //origin
		svf2.setPurchaseOrderNumber(svf.getPurchaseOrderNumber());
		svf2.setQuantity(newQty);
		svf2.setQtyActualStock(newQty);
		svf2.setPieceValue(newPieceValue);
		svf2.setRemark(remark);
		// The new entry is saved through the service, while the reduced original was stored
		// directly through the DAO above.
		stockRoomService.createOrStoreStockValueFifo(svf2);
	}	
			

	public ArrayList getActualStockValueFifo(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException{
		return pdStockValueFifo.getActualStockValue(stockRoomID, productID, minSize, maxSize, stockType, customerID);		
	}

	
	@AbsTransactional(doCommit = true)
	public void inventoryWriteOffStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID, double newPieceValue, String remark) throws ServerArchipelException{
		//get the StockReservationPerGrade that have qtyActualStock > 0
		ArrayList reservations = pdStockValueFifo.getStockReservationsPerGradeQty(stockRoomID, productID, minSize, maxSize, stockType, customerID); 
		
		//update qtyActualStock == 0 for all stockreservation in selection
		pdStockValueFifo.updateActualStockValue(stockRoomID, productID, minSize, maxSize, stockType, customerID);
		
		//insert new objects where qtyActualStock > 0
		if(reservations != null){
			StockValueFifo svf, svf2;
			
			// Each reservation read earlier gets one new entry dated today, carrying its previous
			// actual stock at the new piece value. For example, 5 pieces at the old value become a
			// new entry of 5 at newPieceValue.
			for(Iterator it = reservations.iterator(); it.hasNext(); ){
				svf = (StockValueFifo)it.next();
				
				svf2 = new StockValueFifo();
				svf2.setStockReservationPerGrade(svf.getStockReservationPerGrade());
				svf2.setTransactionDate(new Date(System.currentTimeMillis()));
				svf2.setTransactionType(3);
				svf2.setOrigin(7);
				svf2.setQuantity(svf.getQtyActualStock());
				svf2.setQtyActualStock(svf.getQtyActualStock());
				svf2.setPieceValue(newPieceValue);
				svf2.setRemark(remark);
			
				pdStockValueFifo.create(svf2);				
			}				
		}		
	}
	
	
	public StockRoom getDefaultStockroomForReturnEmblem(long productID, long sizeID) throws ServerArchipelException{
		// The default stockroom is looked up for the quality grade whose PRIORITY is 1.
		long qualitygradeID = HelperService.getIDByCode("QUALITYGRADE", "PRIORITY", "QUALITYGRADE_ID", Integer.valueOf(1));
		return pdStockRoom.getDefaultStockroomForReturnEmblem(productID, sizeID, qualitygradeID);
	}
	
	public long getActualStockForReplace(UniqueItemNonPool uinp, ReasonCode rc) throws ServerArchipelException {
		// The customer ID stays -1 on purpose, so the stock query below is not limited to this
		// item's customer.
		long customerID = -1;
		//read infos
		Customer customer = uinp.getCustomer();
		// The customer and each of its three grades are loaded before determineDefaultGrade, which
		// chooses among them together with the wearer employment and reason code.
		pdCustomer.loadInfo(customer);
		if(customer.getFirstDaysGrade() != null)
			pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
		if(customer.getFirstIssueGrade() != null)
			pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
		if(customer.getQualityGrade() != null)
			pdQualityGrade.loadInfo(customer.getQualityGrade());
		WearerEmployment we = uinp.getWearerEmployment();
		pdWearerEmployment.load(we);
		//get the grade
		QualityGrade grade = QualityGrade.determineDefaultGrade(uinp.getProduct().getID(), uinp.getSizeDefinition().getID(), customer, we, rc);
		// Priority 1 is the fallback when no default grade can be determined.
		int priority = 1;
		if (grade != null) {
		    priority = grade.getPriority();
		}
		//check for modifications
		ArrayList modifications = pdWearerInventory.loadAllModifications(uinp.getWearerInventory().getID());
		//return available stock
		return stockRoomService.getAvailableStock(customerID, false, uinp.getProduct().getID(), uinp.getSizeDefinition().getID(), //ignore customer
				priority, false, (modifications != null && !modifications.isEmpty()), /*searchInReservedForOtherCustomers*/true, false, 0L, -999, true);//ignore customer and no prefferedStockroomID
	}
	
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
		return pdStockRoomLocation.getSDIFromStockRoomLocation(stockRoomLocationID);
	}
	
	
	public ArrayList getAllStockRoomLocationWithSPL(SelectionCriteria sc) throws ServerArchipelException{
		return pdStockRoomLocation.getAllStockRoomLocationWithSPL(sc);
	}
	
	
	public void moveStockProcess(CallbackObject progress, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
			int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, boolean bGeneralStock, long changeCustomerNo, long reasonCodeID, boolean testRun) 
	throws ServerArchipelException {
		try{
			// A test run stays inside the caller's transaction and is never committed here, so its
			// changes go or stay with the caller.
			if (testRun) {
				/*
					A test run is executed within the current transaction without committing:
					-> moveStockWithoutCommit(...)
					-> MoveStockProcess.moveStock(...)
				*/
				moveStockWithoutCommit(progress, minStockroomID, maxStockroomID, minLocationID, maxLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, 
					stockType, stockGrade, bStockCustRelated, bStockCustOwned, stockCustomerNo, bOverflowLocation, bChangeStockCustRelated, bChangeStockCustOwned,
					bGeneralStock, changeCustomerNo, reasonCodeID, testRun);	
			} else {
				/*
				Otherwise the move runs in a new transaction that is committed:
				-> moveStockWithCommit(...)
				-> MoveStockProcess.moveStock(...)
				*/
				self(this).moveStockWithCommit(progress, minStockroomID, maxStockroomID, minLocationID, maxLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, 
					stockType, stockGrade, bStockCustRelated, bStockCustOwned, stockCustomerNo, bOverflowLocation, bChangeStockCustRelated, bChangeStockCustOwned,
					bGeneralStock, changeCustomerNo, reasonCodeID, testRun);
			}
		} catch (RecordChangedException e) {
			throw e;
		} catch (ProcessCancelledException pce){
			ExceptionHandlerServer.addToLog("Process MoveStockProcess cancelled by user!");
		}	
	}
	
	/**
	 * Runs the move in a new transaction that commits on return, independent of any transaction
	 * the caller holds.
	 */
	@AbsTransactional(doCommit = true, propagation=AbsPropagation.REQUIRES_NEW)
	public void moveStockWithCommit(CallbackObject progress, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
			int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, boolean bGeneralStock, long changeCustomerNo, long reasonCodeID, boolean testRun) 
	throws ServerArchipelException {
		Main.getBean(MoveStockProcess.class).moveStock(progress, minStockroomID, maxStockroomID, minLocationID, maxLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode,
			stockType, stockGrade, bStockCustRelated, bStockCustOwned, stockCustomerNo, bOverflowLocation, bChangeStockCustRelated, bChangeStockCustOwned, 
			bGeneralStock, changeCustomerNo, reasonCodeID, testRun);	
	}
	
	/**
	 * Has the same body as moveStockWithCommit but no transaction annotation of its own, so it
	 * runs within whatever transaction is current.
	 */
	public void moveStockWithoutCommit(CallbackObject progress, long minStockroomID, long maxStockroomID, long minLocationID, long maxLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
			int stockType, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, boolean bGeneralStock, long changeCustomerNo, long reasonCodeID, boolean testRun) 
	throws ServerArchipelException {
		Main.getBean(MoveStockProcess.class).moveStock(progress, minStockroomID, maxStockroomID, minLocationID, maxLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode,
			stockType, stockGrade, bStockCustRelated, bStockCustOwned, stockCustomerNo, bOverflowLocation, bChangeStockCustRelated, bChangeStockCustOwned, 
			bGeneralStock, changeCustomerNo, reasonCodeID, testRun);	
	}

	
	public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException{
		return pdWorkOrderLineReservation.existsWorkOrderlineReservationForAlternativeSize(sizeDefID, productID, stockType, workOrderLineID);
	}	
	
	public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkOrderLineReservation.existsWorkOrderlineReservation(sc);
	}
	
	@AbsTransactional(doCommit = true)
	public void deleteLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException {
		pdStockRoom.removeLocationTypeStockroom(stockroomID, locationtypeID);
	}
	
	public PersistentObject getLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException {
		return pdStockRoom.getLocationTypeStockroom(stockroomID, locationtypeID);
	}
	
	public ArrayList getAvailableLocationTypesStockroom(long stockroomID) throws ServerArchipelException {
		return pdStockRoom.getAvailableLocationTypesStockroom(stockroomID);
	}
	
	@AbsTransactional(doCommit = true)
	public long insertUpdateLocationType(PersistentObject po, long parentID, boolean insert, boolean stockStore) throws ServerArchipelException {
		long id = pdStockRoom.insertUpdateLocationType(po, parentID, insert, stockStore);
		return id;
	}
	
	public ArrayList getAllLocationTypesStockroom(long stockroomID) throws ServerArchipelException {
		return pdStockRoom.getAllLocationTypesStockroom(stockroomID);
	}
	
	public boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.existDefectItemsInStock(stockRoomID);
	}
	
	public boolean canDeleteStockRoomLocationType( long stockRoomID, long locationTypeID) throws ServerArchipelException {
		return pdStockRoom.canDeleteStockRoomLocationType( stockRoomID, locationTypeID);
	}
	
	@AbsTransactional(doCommit = true)
	public int canDeleteStockRoomLocation(long stockRoomLocationID) throws ServerArchipelException {
		return pdStockRoomLocation.canDeleteStockRoomLocation(stockRoomLocationID);
	}
	
	public long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws ServerArchipelException {
		if (stockRoomLocationID < 0)
			return 0;
		return pdStockRoomLocation.getUsedVolumNonUniqueSQ(stockRoomLocationID);
	}
	
	
	public ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException {
		return pdStockValueAvgpp.getAllStockValueAvgppGeneral(stockroomID, customerID, purchaseNr, sc);
	}
	
	public ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID,	long sizeID, long customerID, long gradeID,
			boolean showEntireHistory, long l_dateFrom, long l_dateTo, SelectionCriteria sc) throws ServerArchipelException {
		
		Date df = (l_dateFrom != 0) ? ABSDateUtils.fromLongToDate(l_dateFrom) : null;
		Date dt = (l_dateTo != 0) ? ABSDateUtils.fromLongToDate(l_dateTo) : null;
		
		return pdStockValueAvgpp.getAllStockValueAvgppDetails(stockRoomID, productID, sizeID, customerID, gradeID, showEntireHistory, df, dt, sc);
	}
	
	public PersistentObject getStockValueAvgpp(long id) throws ServerArchipelException {
		StockValueAvgpp obj = new StockValueAvgpp(id);
		pdStockValueAvgpp.load(obj);
		
		return obj;
	}
	
	public ArrayList getActualStockValueAvgpp(long stockRoomID, long productID, long sizeID, long qualityID, long customerID) throws ServerArchipelException {
		return pdStockValueAvgpp.getActualStockValueAvgpp(stockRoomID, productID, sizeID, qualityID, customerID);
	}
	
	public ArrayList getAllStockroomsStockValueAvgpp(long productID, long customerID, int stockType, boolean allSizes, boolean allGrades, 
			String minSize, String maxSize, String minGrade, String maxGrade) throws ServerArchipelException {
		
		return pdStockValueAvgpp.getAllStockroomsStockValueAvgpp(productID, customerID, stockType, allSizes, allGrades, minSize, maxSize, minGrade, maxGrade);
	}

	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID,	String area, boolean overflowLocations, 
			long exceptingStockRoomLocationID, ArrayList productIDs, boolean stockCustomerRelated, boolean stockCustomerOwned, long relatedCustomerID, long selectedSizeID) throws ServerArchipelException{
		return pdStockRoomLocation.getAllStockRoomLocationsForMoveStockWithinStockRoom(stockroomID, locationTypeID, area, overflowLocations, 
				exceptingStockRoomLocationID, productIDs, stockCustomerRelated, stockCustomerOwned, relatedCustomerID, selectedSizeID);
	}
	
	
	public ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, 
			String maxSizeCode, int stockGradeType, boolean customerRelatedStock,	boolean customerOwnedStock, long customerID) 
		throws ServerArchipelException
	{
		return pdStockReservationPerGrade.getAllProductsForMoveStockWithinStockroom(stockRoomLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockGradeType, customerRelatedStock, customerOwnedStock, customerID);
	}
	
	public void moveStockWithinStockroomProcess(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, 
			String minProductCode,	String maxProductCode,	String minSizeCode,
			String maxSizeCode, int stockGradeType,	int stockType, boolean stockCustomerRelated, boolean stockCustomerOwned, boolean bGeneralStock, long stockRelatedCustomerID, long toLocationTypeID, long toStockRoomLocationID,
			boolean overflowLocation, boolean changeGrade,	QualityGrade newQualityGrade, long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems,
			boolean isFromLocTypeService, boolean isToLocTypeService, boolean calledFromCheckInMonitor) 
	throws ServerArchipelException {
		try{
			// A test run executes in the caller's transaction without committing. Otherwise the
			// move runs through the proxy in a new committed transaction, as in moveStockProcess.
			if (testRun) {
				/*
					A test run is executed within the current transaction without committing:
					-> moveCWSStockWithoutCommit(...)
					-> MoveStockProcess.moveCWSStock(...)
				*/
				moveCWSStockWithoutCommit(progress, fromStockRoomLocationID, moveCompletely, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockGradeType, 
					stockType, stockCustomerRelated, stockCustomerOwned, bGeneralStock, stockRelatedCustomerID, toStockRoomLocationID, overflowLocation, 
					changeGrade, newQualityGrade, reasonCodeID, testRun, uniqueItemsIDs, nonUniqueItems, isFromLocTypeService, isToLocTypeService, 
					calledFromCheckInMonitor);
			} else {
				/*
				Otherwise the move runs in a new transaction that is committed:
				-> moveCWSStockWithCommit(...)
				-> MoveStockProcess.moveCWSStock(...)
				*/
				self(this).moveCWSStockWithCommit(progress, fromStockRoomLocationID, moveCompletely, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockGradeType, 
					stockType, stockCustomerRelated, stockCustomerOwned, bGeneralStock, stockRelatedCustomerID, toLocationTypeID, toStockRoomLocationID, overflowLocation, 
					changeGrade, newQualityGrade, reasonCodeID, testRun, uniqueItemsIDs, nonUniqueItems, isFromLocTypeService, isToLocTypeService, 
					calledFromCheckInMonitor);	
			}
		}catch(ProcessCancelledException pce){
			ExceptionHandlerServer.addToLog("Process MoveStockWithinStockroomProcess cancelled by user! testRun = "+testRun);
		}
	}
	
	/**
	 * Opens a new transaction that commits when the move returns.
	 */
	@AbsTransactional(doCommit = true, propagation=AbsPropagation.REQUIRES_NEW)
	public void moveCWSStockWithCommit(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, 
			String minProductCode,	String maxProductCode,	String minSizeCode, String maxSizeCode, 
			int stockGradeType,	int stockType, boolean stockCustomerRelated,	boolean stockCustomerOwned, boolean bGeneralStock, long stockRelatedCustomerID, long toLocationTypeID, long toStockRoomLocationID,
			boolean overflowLocation, boolean changeGrade,	QualityGrade newQualityGrade, 
			long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService,
			boolean calledFromCheckInMonitor) 
	throws ServerArchipelException {
		
		Main.getBean(MoveStockProcess.class).moveCWSStock(progress, fromStockRoomLocationID, moveCompletely, minProductCode, maxProductCode, 
				minSizeCode, maxSizeCode, stockGradeType, stockType, stockCustomerRelated, stockCustomerOwned, bGeneralStock, stockRelatedCustomerID, toStockRoomLocationID, overflowLocation, 
				changeGrade, newQualityGrade, reasonCodeID, testRun, uniqueItemsIDs, nonUniqueItems, isFromLocTypeService, isToLocTypeService,
				calledFromCheckInMonitor);		
	}
	
	/**
	 * Runs the within-stockroom move inside the current transaction, used for test runs.
	 */
	public void moveCWSStockWithoutCommit(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, 
			String minProductCode,	String maxProductCode,	String minSizeCode, String maxSizeCode, 
			int stockGradeType,	int stockType, boolean stockCustomerRelated,	boolean stockCustomerOwned, boolean bGeneralStock, long stockRelatedCustomerID, long toStockRoomLocationID,
			boolean overflowLocation, boolean changeGrade,	QualityGrade newQualityGrade, 
			long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService,
			boolean calledFromCheckInMonitor) 
	throws ServerArchipelException {
		
		Main.getBean(MoveStockProcess.class).moveCWSStock(progress, fromStockRoomLocationID, moveCompletely, minProductCode, maxProductCode, 
				minSizeCode, maxSizeCode, stockGradeType, stockType, stockCustomerRelated, stockCustomerOwned, bGeneralStock, stockRelatedCustomerID, toStockRoomLocationID, overflowLocation, 
				changeGrade, newQualityGrade, reasonCodeID, testRun, uniqueItemsIDs, nonUniqueItems, isFromLocTypeService, isToLocTypeService, 
				calledFromCheckInMonitor);		
	}
	
	public ArrayList moveStockWithinStockroomProcessQuickScan(CallbackObject progress, long fromStockRoomLocationID, 
			long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService) 
	throws ServerArchipelException {
		
		// Stays null when the user cancels the quick-scan move, so callers receive null in that
		// case.
		ArrayList al = null;
		try{
			al = Main.getBean(MoveStockProcess.class).moveStockQuickScan(progress, fromStockRoomLocationID,reasonCodeID, uniqueItemsIDs, isFromLocTypeService);			
		}catch(ProcessCancelledException pce){
			ExceptionHandlerServer.addToLog("Process MoveStockWithinStockroomProcessQuickScan cancelled by user!");
		}	
		return al;
	}
	
	public ArrayList getAllLocationTypesPerStockroom(long stockroomID, boolean locationOverflowPick) throws ServerArchipelException {
		return pdStockRoom.getAllLocationTypesPerStockroom(stockroomID, locationOverflowPick);
	}
	
	
	public void updateAvgPrices(CallbackObject pl, long businessUnitID, boolean allSizes, boolean allGrades, 
			String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode,
			String productCode, long productID, long currencyID, String actualValue, String actualQty, int stockType, 
			String customer, long customerID, String oldPieceValue, double newPieceValue, 
			long reasonCodeID, String remark, boolean canCommit) throws ServerArchipelException {
		
		ProxyCallbackProgressListener proxyPL = null;
		// The progress listener is wrapped only when one is given. Every later use checks for
		// null, so the update also runs without a listener.
		if(pl != null){
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		
		try{
			if(proxyPL != null){
				proxyPL.startProcess();
			}
			// Any exception from the price update is only logged, so the method returns normally
			// even when the update failed.
			Main.getBean(PriceAvgUpdates.class).updatePrices(proxyPL, businessUnitID, allSizes, allGrades, fromSizeCode,
					toSizeCode, fromGradeCode, toGradeCode, productCode, productID, currencyID, actualValue, actualQty, stockType,
					customer, customerID, oldPieceValue, newPieceValue, reasonCodeID, remark, canCommit);
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "Update AVG prices");
		}finally{
			if(proxyPL != null){
				proxyPL.endProcess(getSession());
			}
		}
	}
	
	
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean justFirstRecord) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsByPriorities(sc, bu, justFirstRecord);
	}
	
	
	public StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomId) throws ServerArchipelException {
		return pdStockTransferHeader.verifyReferenceNrStockTransfer(referenceNr, stockRoomId);
	}
	
	
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlant, String toPlant, long userID) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsLinkedToPlantAndUserForCombo(fromPlant, toPlant, userID);
	}
	
	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsLinkedToPlant(plant, typeOfMerchandise);
	}
	
	public ArrayList getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockReservationPerGrade.getProductsInStockForGrid(sc);
	}
	
	public ArrayList getAllPickListsForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdPickList.getCollectionForCombo(sc);
	}
	
	public PickList getPickListForPickingScan(long pickListID) throws ServerArchipelException {
		// Looks the pick list up by its ID. The two-argument form also lets the value be treated
		// as something other than an ID.
		return getPickListForPickingScan(pickListID, true);
	}
	
	public PickList getPickListForPickingScan(long pickListID, boolean idAsParameter) throws ServerArchipelException {
		PickList pl = null;
		//if got an error it is thrown by this method
		pl = pdPickList.getPickListForPickingScan(pickListID, idAsParameter);
		if(pl ==  null ){
			throw new ServerArchipelException("No pick list found!");
		}
		return pl;
	}
	
	public void lockPickListForWorkStation(long pickListID) throws ServerArchipelException {
		//get the pick list and check if it is current processed by an workstation exception and message
		PickList pl = pdPickList.getPickListForPickingScan(pickListID, true);
		// The lock belongs to the workstation of the current session.
		long workstationID = getSession().getWorkstation().getID();
		// A pick list already held by another workstation cannot be taken over, and the user gets
		// a message naming that workstation.
		if(pl.getinprocessatWorkstation() != null && pl.getinprocessatWorkstation().getID() != workstationID){
			//exception 
			ABSResourceBundle res2 = null;
			String errMsg = "";
			// The message is built from the session locale's bundle. If a key is missing there,
			// the default bundle is used instead.
			try {
				res2 = ABSResourceBundle.getBundle("PickingScanForm_Res", getSession().getLocale());
				errMsg = res2.getString("PickList") + " " + pl.getPicklistNumber() + " " +
					res2.getString("PickListIsCurrentlyProcessed") + " " + 
					pl.getinprocessatWorkstation().getCode() + " " + pl.getinprocessatWorkstation().getDescription() + ". " +
					res2.getString("ProcessingNotAllowed");
			} catch (MissingResourceException me) {
				res2 = ABSResourceBundle.getBundle("PickingScanForm_Res");
				errMsg = res2.getString("PickList") + " " + pl.getPicklistNumber() + " " +
					res2.getString("PickListIsCurrentlyProcessed") + " " + 
					pl.getinprocessatWorkstation().getCode() + " " + pl.getinprocessatWorkstation().getDescription() + ". " +
					res2.getString("ProcessingNotAllowed");
			}
			throw new ServerArchipelException(errMsg);
		}
		
		//lock it for current workstation
		if(pl.getinprocessatWorkstation() == null){
			pdPickList.loadInfo(pl);
			pl.setinprocessatWorkstation(getSession().getWorkstation());
			pl.setInprocessStarted(new Date(System.currentTimeMillis()));
			pdPickList.store(pl);
			Transaction.commit();
		}
	}
	
	public void releasePickList(long pickListID) throws ServerArchipelException {
		// The pick list is loaded by ID so its current lock can be read.
		PickList pl = new PickList(pickListID);
		pdPickList.loadInfo(pl);
		// The lock is cleared whichever workstation holds it. The commit happens only when a lock
		// existed, and an unlocked list is left untouched.
		if(pl.getinprocessatWorkstation() != null){
			pl.setinprocessatWorkstation(null);
			pl.setInprocessStarted(null);
			pdPickList.store(pl);
			Transaction.commit();
		}
	}
	
	public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException {
		StockValueDTO dto = null;
		
		// All products in the list are valued together in one DAO call.
		dto = pdStockRoom.getProductValue(prodList, defaultSupplierID);
		
		return dto;
	}
	public ArrayList<StockValueDTO> getValuesForProducts(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException {
		
		ArrayList<StockValueDTO> valuesDTO = new ArrayList<StockValueDTO>();
		
		// Each product is valued on its own through a one-element list, so the result holds one
		// value per input at the same index. Every element must be a ProductSizeQuality.
		for(int i = 0; i < prodList.size(); i++) {			
			ArrayList<ProductSizeQuality> oneElemProdList = new ArrayList<ProductSizeQuality>();
			oneElemProdList.add((ProductSizeQuality)prodList.get(i));
			StockValueDTO stockValue = pdStockRoom.getProductValue(oneElemProdList, defaultSupplierID);	
			valuesDTO.add(stockValue);
		}
		
		return valuesDTO;		
	}
	
	public long getTransitInOut(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean in, int unique, boolean defectItem) throws ServerArchipelException {
		return pdStockRoom.getTransitInOut(stockRoomID, customerRelatedID, productID, sizeID, qualityGradeID, newItem, in, unique, defectItem);
	}
	
	public long getPicked(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, int unique, boolean defectItem) throws ServerArchipelException {
		return pdStockRoom.getPicked(stockRoomID, customerRelatedID, productID, sizeID, qualityGradeID, newItem, unique, defectItem);
	}
	
	public long getAllocations(long stockRoomID, long customerRelatedID, long productID, long sizeID, long qualityGradeID, boolean newItem, boolean unique, boolean defectItem) throws ServerArchipelException {
		return pdStockRoom.getAllocations(stockRoomID, customerRelatedID, productID, sizeID, qualityGradeID, newItem, unique, defectItem);
	}
	
	
	public StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException {
		return stockRoomService.getStockRoomHighestPriorityForBU(buID);
	}
	
	
	//Confirm picked items
	public ArrayList getAllConfirmPickedItems(long pickListId) throws ServerArchipelException{
		// Returns the confirm-picked-item rows of every location on the pick list.
		return pdPickListLineLocation.getCollectionForConfirmPickedItems(pickListId, true);
	}
	
	@AbsTransactional(doCommit = true)
	public void processWOForPickList(ArrayList workOrders) throws ServerArchipelException {
		// The pick list generator bean takes the selected work orders and does all the work inside
		// this committed transaction.
		PickListGenerator pickListGenerator = Main.getBean(PickListGenerator.class);
		pickListGenerator.processWOForPickList(workOrders);
	}
	
	public ArrayList getAllPickListsToPrintForRouteStatusControls(ArrayList routeControlIds) throws ServerArchipelException{
		return pdPickList.getAllPickListsToPrintForRouteStatusControls(routeControlIds);
	}
	
	/**
	 * Checks whether no unprocessed pick list orders remain for the given origins and stockrooms.
	 * @param originList
	 * @param stockRoomList
	 * @return all picked and created
	 */
	public boolean allPickListOrdersProcessed(ArrayList originList, ArrayList stockRoomList) throws ServerArchipelException {
		int noPickList = 0;
		// The DAO counts the pick list orders for these origins and stockrooms that are still
		// unprocessed, and only a count of 0 gives true.
		noPickList = pdPickList.getAllPickListOrdersProcessed(originList, stockRoomList);
		if(noPickList == 0){
			return true;
		}
		
		return false;
	}
	
	public boolean isPickListLineRelated(String table, long link_id) throws ServerArchipelException{
		return pdPickListLineOrigin.isPickListLineRelated(table, link_id);
	}

	@AbsTransactional(doCommit = true)
	public void processConfirmPicking(boolean isPickedWithDifferences, String IDCode, int quantity, long pickListID, long pickListLineID, long pickListLineLocationID) 
		throws ServerArchipelException 
	{
		ScanProcedures sp = Main.getBean(ScanProcedures.class);
		// The scan procedures bean is initialized with null before its confirm method is used.
		sp.initialize(null);
		sp.processConfirmPicking(isPickedWithDifferences, IDCode, quantity, pickListID, pickListLineID, pickListLineLocationID, false);
	}
	
	/**
	 * process complete picking <br>
	 * for one or all pick list lines if pickListLineID==-1
	 */
	@AbsTransactional(doCommit = true)
	public void processCompletePicking(long pickListID, long pickListLineID, int quantity, /*disfunct, the data is treated server side*/boolean pickedWithDifferences) throws ServerArchipelException {
		try {
			// A line ID of -1 means the whole pick list: it is completed through the proxy and the
			// method returns without the per-location step below.
			if(pickListLineID == -1) {
				//same as complete picking, all locations on pick list filled or empty
				self(this).processCompletePickingEmpty(pickListID);
				return;
			}
			
			PickListGenerator plg = Main.getBean(PickListGenerator.class);
			// Completes the single given line first. The false flag is marked in place as confirm
			// picked items selected all.
			plg.processCompletePicking(pickListID, pickListLineID, false/*confirm picked items selected all*/);
			
			//populate the confirm picked items in the PickListLineLocation objects
			ScanProcedures sp = Main.getBean(ScanProcedures.class);
			sp.initialize(null);
			
			PickListLine line = null;
			// The confirm-picked rows are loaded for the whole pick list, not just the given line.
			// Each row's location and line are reloaded before their flags and quantities are
			// read.
			ArrayList cpiLines = pdPickListLineLocation.getCollectionForConfirmPickedItems(pickListID, true);
			Iterator iterCPI = cpiLines.iterator();
			while(iterCPI.hasNext()) {
				ConfirmPickedItems cpi = (ConfirmPickedItems)iterCPI.next();
				//check if has the with differences flag
				pdPickListLineLocation.load( cpi.getPickListLineLocation());
				pdPickListLine.load(cpi.getPickListLine());
				//if pick with diff don't try to add the items, they will be added later in pde by user pick selection
				if (cpi.getPickListLine().isPickWithDiff()) {
					continue;
				}
				//locations with nothing to pick and nothing picked are skipped
				if(cpi.getPickListLineLocation().getQtyToPick() == 0 && cpi.getPickListLineLocation().getQtyPicked() == 0 ){
					continue;
				}
				//add picked = to pick for rest of locations
				sp.processConfirmPicking(cpi.getPickListLine().isPickWithDiff(), String.valueOf(""), cpi.getPickListLineLocation().getQtyToPick() - cpi.getPickListLineLocation().getQtyPicked(), pickListID, cpi.getPickListLine().getID(), cpi.getPickListLineLocation().getID(), true);
			}
		} catch(Exception e) {
			// Any failure, including a ServerArchipelException from the steps above, is passed to
			// the server exception handler.
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * Completes picking for all lines of the given pick list.
	 * @param pickListID
	 * @throws ServerArchipelException
	 */
	public void processCompletePickingEmpty(long pickListID) throws ServerArchipelException {
		// The stock room service completes every line of the pick list.
		stockRoomService.processCompletePickingEmpty(pickListID);
	}
	
	public int getAllStockQuantityPerLocation(long stockRoomLocationID) throws ServerArchipelException{
		// Returns the quantity across all stock at the location, with -1 passed as the second DAO
		// filter.
		return pdStockQuantity.getAllStockQuantityPerLocation(stockRoomLocationID, -1);
	}
	
	public ArrayList getStockRoomLocationTruck(long stockroomID, long truckID) throws ServerArchipelException {
		return pdStockRoomLocation.getStockRoomLocationTruck(stockroomID, truckID);
	}
	
	public long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException {
		// Sums the non-unique quantity of one reservation through the stock room service.
		long qty = 0;
		qty = stockRoomService.getSumQtyNonUnique(stockReservationPerGradeID);
		return qty;
	}
	
	public Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long stockRoomID) throws ServerArchipelException{
		return pdWorkOrder.getWOStatusPerNoOrigin(workOrderNumber, origin, stockRoomID);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int quantity) throws ServerArchipelException{
		pdStockQuantity.updateQtyNONUniqueSQ(stockReservationPerGradeID, quantity);
	}
	
	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException {
		return pdSupplier.getSupplierForApparelCenter();
	}
	
	public StockRoomLocation getStockRoomLocationsUI(long productID, long stockroomID, long sizeID, long customerRelatedID, boolean customerOwned, String newCode) throws ServerArchipelException{
		return pdStockRoomLocation.getStockRoomLocationsUI(productID,stockroomID, sizeID, customerRelatedID, customerOwned, newCode);
	}
	
	public ArrayList getPickListsForMoveStops(long routeControlId) throws ServerArchipelException {
		return pdPickList.getPickListsForMoveStops(routeControlId);
	}

	public ArrayList getAllStockTransactionsForInquiryStock(SelectionCriteria sc) throws ServerArchipelException {
		return pdStockTransaction.getCollectionForInquiryStock(sc);
	}
	
	public StockTransaction getStockTransactionForInquiryStock(long stocktransactionID)  throws ServerArchipelException {
		return pdStockTransaction.getStockTransactionForInquiryStock(stocktransactionID);
	}
	
	public String getStockroomPassword(long stockRoomID) throws ServerArchipelException {
		// The password is read directly from the stockroom record.
		String passWord = "";
		passWord = pdStockRoom.getStockroomPassword(stockRoomID);
		return passWord;
	}

	public ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException{
		return pdPickListLine.getPickedQuantitiesForStockDelivery(workOrderLineID, qualityGradeID);
	}
	
	public PersistentObject getPickList(long id) throws ServerArchipelException {
		PickList obj = new PickList(id);
		pdPickList.load(obj);
		return obj;
	}
	
	public boolean isSalesNoteFromTruckLoad(long workOrderID) throws ServerArchipelException {
		return pdWorkOrder.isSalesNoteFromTruckLoad(workOrderID);
	}
	
	public boolean isLotReceived(long businessUnitID, long productID, long sizeDefinitionID, String lotNumber) throws ServerArchipelException {
		return pdReceiveInStockHistory.isLotReceived(businessUnitID, productID, sizeDefinitionID, lotNumber);
		
	}
	
	public ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException{
		return pdStockRoom.getAllStockRoomsTOM(typeOfMerchandise, plantID);
	}
	
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customer_id, long product_id) throws ServerArchipelException {
		return pdStockRoom.getAllStockRoomsServicedByBUForCustomerProduct(customer_id, product_id);
	}
	
	public StockRoom getDefaultStockroomForPLPC( long customerID, String productCode, String sizeCode, String finishingMethodCode, long reasonCodeID,
			 boolean checkExistingPLPC ) throws ServerArchipelException{
		StockRoom stockroom = null;
		
		// The product, size and finishing method codes are first turned into IDs, each looked up
		// by the code column of its own table.
		long productID = HelperService.getIDByCode("product", "product_id", 1, new String[]{ "code" }, new String[]{ productCode });
		long sizeID = HelperService.getIDByCode("sizedefinition", "sizedefinition_id", 1, new String[]{ "code" }, new String[]{ sizeCode });
		long finishingMethodID = HelperService.getIDByCode("finishingmethod", "finishingmethod_id", 1, new String[]{ "code" }, new String[]{ finishingMethodCode });
		
		// Business unit -1 is passed so the lookup is not limited to one business unit.
		stockroom = pdStockRoom.getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkExistingPLPC, -1);
		
		return stockroom;
	}
	
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID,
			boolean checkExistingPLPC, long businessUnitID ) throws ServerArchipelException{
		return pdStockRoom.getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkExistingPLPC, businessUnitID);
	}
	
	public boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException {
		return pdStockRoom.isBUServicingStockroom(stockRoomID, businessUnitID);
	}
	
	public boolean areBUsServicingStockroom(long stockRoomID, List<Long> businessUnitIDs) throws ServerArchipelException {
		// Returns true at the first business unit that services the stockroom. An empty list gives
		// false.
		for(Long businessUnitID : businessUnitIDs) {
			if(pdStockRoom.isBUServicingStockroom(stockRoomID, businessUnitID))
				return true;
		}
		return false;
	}
	
	@AbsTransactional(doCommit = true)
	public void disconnectProductsFromLocation(long stockRoomLocationID) throws ServerArchipelException {
		pdStockRoomLocation.disconnectProductsFromLocation(stockRoomLocationID);
	}
	
	public boolean existsStockRoomServicingBU(long stockRoomID, long processBUID)	throws ServerArchipelException {
		return pdStockRoomServicingBU.existsStockRoomServicingBU(stockRoomID, processBUID);
	}
	
	/**
	 * Updates the existing stock definitions of the supplier and then inserts the new ones, both
	 * inside one committed transaction.
	 */
	@AbsTransactional(doCommit = true)
	public void storeStockDefinitionItems(long supplierID, List<Long> stockDefinitionItemsForUpdate,
			List<StockDefinitionPerItem> stockDefinitionItemsForInsert) throws ServerArchipelException {
		
		stockRoomService.updateStockDefinitionItems(supplierID, stockDefinitionItemsForUpdate);
		stockRoomService.insertStockDefinitionPerItems(stockDefinitionItemsForInsert);
	}
	
	public DTONumber getPriorityForActualStock(UniqueItemNonPool uinp, ReasonCode rc) throws ServerArchipelException {
		// The ID -1 marks a result for which no priority was determined.
		DTONumber dtoNumber = new DTONumber(-1);
		long customerID = -1;
		
		// A null argument fails the instanceof test, so the -1 result is returned before any
		// loading.
		if(false == uinp instanceof UniqueItemNonPool ) return dtoNumber;
		//read infos
		Customer customer = uinp.getCustomer();
		// Loads the customer, its three grades and the wearer employment exactly as
		// getActualStockForReplace does, so both methods reach the same priority.
		pdCustomer.loadInfo(customer);
		if(customer.getFirstDaysGrade() != null)
			pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
		if(customer.getFirstIssueGrade() != null)
			pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
		if(customer.getQualityGrade() != null)
			pdQualityGrade.loadInfo(customer.getQualityGrade());
		WearerEmployment we = uinp.getWearerEmployment();
		pdWearerEmployment.load(we);
		//get the grade
		QualityGrade grade = QualityGrade.determineDefaultGrade(uinp.getProduct().getID(), uinp.getSizeDefinition().getID(), customer, we, rc);
		int priority = 1;
		if (grade != null) {
		    priority = grade.getPriority();
		}
		//check for modifications
		ArrayList modifications = pdWearerInventory.loadAllModifications(uinp.getWearerInventory().getID());
		
		//get finishingMethodID
		long fmID = pdUniqueItem.getFinishingMethodForNonUniqueItem(uinp.getID());
		
		// The result packs three values into one DTO: the priority as ID, the number of
		// modifications, and the finishing method ID as text. For example, priority 2, three
		// modifications and method 15 give ID 2, number 3 and name "15".
		dtoNumber.setID(priority);
		dtoNumber.setNumber(modifications != null ? modifications.size() : 0);
		dtoNumber.setName(""+fmID);
		
		return dtoNumber;
	}
	
	
	public ArrayList getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getAllStockLabels(isNew, stockRoomID);
	}
	
	@AbsTransactional(doCommit = true)	
	public void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException {
		// The stockroom processor bean fills the table in a committed transaction.
		Main.getBean(StockRoomProcessor.class).fillTable(isNew, stockRoomID);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException {
		pdStockRoom.updateStockLabels(stockLabels);
	}
	
	public ArrayList getEmptyStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		return pdStockRoom.getEmptyStockLabels(isNew, stockRoomID);
	}
	
	/**
	 * Decides whether a reception sticker is printed automatically for this stockroom, dialog,
	 * type of merchandise and new or used grade.
	 */
	public boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean isGradeNew) throws ServerArchipelException {
		return pdStockRoom.isAutoPrintStockReceptionSticker(stockRoomID, dialogCode, typeOfMerchandise, isGradeNew);
	}
	
	public StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID) throws ServerArchipelException {
		return pdStockTransferHeader.getStockTransferHeaderForWorkOrder(workOrderID);
	}
	
	public boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException {
		return pdStockRoom.supplierProductDefined(supplierID, productID);
	}
	
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockRoomID, String dialogCode) throws ServerArchipelException {
		return pdStockRoom.getAutoPrintPerStockroom(stockRoomID, dialogCode);
	}
	
	public ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException {
		return pdSupplier.getSupplierForCombo(stockRoomID, onlyActive);
	}

	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID) throws ServerArchipelException{
		return pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
	}
	
	public ArrayList getAllForPlantAndProduct(long plantId, long[] productIds) throws ServerArchipelException {
		return pdStandardLocationPerProduct.getAllForPlantAndProduct(plantId, productIds);
	}

	/**
	 * One overload delegates to a two-argument DAO call that also takes the forPDA flag.
	 */
	public boolean allPickListsProcessed(long stockroomId) throws ServerArchipelException {
		return pdPickList.getAllPickListsProcessed(stockroomId);
	}
	
	public boolean allPickListsProcessed(long stockroomId, boolean forPDA) throws ServerArchipelException{
		return pdPickList.getAllPickListsProcessed(stockroomId, forPDA);
	}
	
	public StockRoomLocation getStockRoomLocation( long stockRoomID, String rowCode, String locationCode) throws ServerArchipelException {
		return pdStockRoomLocation.getStockRoomLocation( stockRoomID, rowCode, locationCode);
		
	}
		

	public boolean stockInventoryCloseLocation(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long stockRoomLocationID, boolean hideScanned) throws ServerArchipelException {
		ArrayList allScans = null;
		
		// Both reads use only the location: every other filter is -1 or off, so the product, size,
		// customer, grade and hideScanned parameters are not applied.
		try{		
			//get all items after not found items
			   allScans = pdUniqueItem.getUniqueItemsForCorrection(-1,-1,-1,false,-1,stockRoomLocationID,false,false,true,-1);

			   //get only items after not found items
			   ArrayList onlyNotInventory = pdUniqueItem.getUniqueItemsForCorrection(-1,-1,-1,false,-1,stockRoomLocationID,true,true,true,-1);
			   
				// The location can be closed when it holds no items, or when items exist but all
				// have been scanned. Closing stamps the inventory date, commits and returns true.
				if ((allScans.isEmpty()) || (!allScans.isEmpty() && onlyNotInventory.isEmpty())
						) {
					//set the DATELASTINVCHECK of the stock location
					pdStockRoomLocation.updateColumn("STOCKROOMLOCATION", "DATELASTINVCHECK", stockRoomLocationID, new Date(System.currentTimeMillis()));
					Transaction.commit();
					return true;
				}			
		} catch (Exception e) {
			// Failures go to the exception handler.
			ExceptionHandlerServer.handle(e);
		}
		// When the location cannot be closed, this returns false, since allScans holds items at
		// that point.
		return allScans.isEmpty(); 
	}

	/**
	 * SUPPORTS joins a caller's transaction if there is one but does not start its own.
	 */
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void moveStockProcessCloseInventory(CallbackObject progress, long fromStockRoomLocationID, boolean moveCompletely, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, int stockType,
			boolean stockCustomerRelated, boolean stockCustomerOwned, long stockRelatedCustomerID, long toLocationTypeID, long toStockRoomLocationID, boolean overflowLocation, boolean changeGrade, QualityGrade newQualityGrade,
			long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService) throws ServerArchipelException {
			//move the stock, then record the inventory check date in its own transaction
			self(this).moveStockWithinStockroomProcess(progress, fromStockRoomLocationID, moveCompletely, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockGradeType, stockType, stockCustomerRelated, 
					stockCustomerOwned, /*bGeneralStock*/false, stockRelatedCustomerID, toLocationTypeID, toStockRoomLocationID, overflowLocation, changeGrade, newQualityGrade, reasonCodeID, testRun, uniqueItemsIDs, nonUniqueItems, isFromLocTypeService, isToLocTypeService, false);
			// The date update runs through the proxy in its own committed transaction. If the move
			// throws, this line is not reached.
			self(this).updateDateLastInvCheck(fromStockRoomLocationID);
	}	

	
	
	/**
	 * Stamps the location's last inventory check with today's date in a new transaction that
	 * commits by itself.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateDateLastInvCheck(long fromStockRoomLocationID) throws ServerArchipelException {
		pdStockRoomLocation.updateColumn("STOCKROOMLOCATION", "DATELASTINVCHECK", fromStockRoomLocationID, new Date(System.currentTimeMillis()));
		
	}


	/**
	 * 
	 * @param stockRoomID
	 * @param uniqueIDCode //EncryptedUniqueItem  OR newCodeUniqueItem OR primaryId
	 */
	public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueIDCode) throws ServerArchipelException {
		return pdStockRoomLocation.getStockRoomLocationFromUniqueID(stockRoomID, uniqueIDCode);
	}

	
	public StockRoom getStockRoomHighestPriorityForCustomerBU(long customerID) throws ServerArchipelException{
		// The stockroom is chosen from the customer's default business unit, looked up in the
		// CUSTOMER table.
		long buID = HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEFAULTBUSINESSUNIT_ID", customerID);
		return stockRoomService.getStockRoomHighestPriorityForBU(buID);
	}

	public ArrayList getAllAreasForStockRoomLocation(SelectionCriteria sc) throws ServerArchipelException{
		return pdStockRoomLocation.getAllAreasForStockRoomLocation(sc);
	}
	
	public ArrayList getStockRoomAreaCodes(long stockRoomID) throws ServerArchipelException{
		return pdStockRoom.getStockRoomAreaCodes(stockRoomID);
	}

	/**
	 * The annotation names UniqueOptimizedPickListException under throwToCaller, the same setup
	 * lockStockRoomForPRGeneration uses for its lock exception.
	 */
	@AbsTransactional(throwToCaller = UniqueOptimizedPickListException.class)
	public PickList generateUniqueOptimizedPickListFromPool(long businessunitId, long stockroomId, String areaCode, long mobileDeviceId) throws ServerArchipelException{
		return pdPickList.generateUniqueOptimizedPickListFromPool(businessunitId, stockroomId, areaCode, mobileDeviceId);		
	}
	

	public ArrayList getPickListInfoForAssignPDA(long pickListID) throws ServerArchipelException {
		return pdPickList.getPickListInfoForAssignPDA(pickListID);
	}
	

	@AbsTransactional(doCommit = true)
	public void updatePickListAfterAssignToPDA(long pickListID, long mobileDeviceID) throws ServerArchipelException {
		pdPickList.updatePickListAfterAssignToPDA(pickListID, mobileDeviceID);
	}
	
	@AbsTransactional(doCommit = true)
	public void updatePickListAfterCancel(long pickListID) throws ServerArchipelException {
		pdPickList.updatePickListAfterCancel(pickListID);
	}

	@AbsTransactional(doCommit = true)
	public void updateInProcessAtWorkstation(PickList pickList, boolean release, boolean updateTimestamp) throws ServerArchipelException {
		// Sets or clears the workstation lock on the pick list, depending on release, and may
		// refresh its timestamp.
		pdPickList.updateInProcessAtWorkstation(pickList, release, updateTimestamp);
	}

	/** Returns only the pick list line origins bound to the given pick list. */
	public ArrayList getAllPLLOriginForPickList( long plId) throws ServerArchipelException {
		 return pdPickListLineOrigin.getAllPLLOriginForPickList(plId);
	}
	
	public ArrayList getPickListLinesItemsActiveStock(long pickListID) throws ServerArchipelException{
		return pdPickList.getPickListLinesItemsActiveStock(pickListID);
	}
	
	public ArrayList getPickListLinesItemsFromStock(long pickListID, boolean areaCode) throws ServerArchipelException{
		return pdPickList.getPickListLinesItemsFromStock(pickListID, areaCode);
	}
	

	public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, boolean loadDetails) throws ServerArchipelException{
		return pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeID, customerOwned, customerID, loadDetails);
	}

	@AbsTransactional(doCommit=true)
	public long exportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException {
		try {
			ExportPOKardexShuttle exportPOKardexShuttle=Main.getBean(ExportPOKardexShuttle.class);
			return exportPOKardexShuttle.exportPurchaseOrders(purchaseOrderNo);
		} catch (Exception e) {
			// Errors are handed to the exception handler. If the handler returns without throwing,
			// the caller receives -1.
			ExceptionHandlerServer.handle(e);
		}
		return -1;
	}

	public boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException{
		return pdReceiveInStockHistory.existTransForExportKardexShuttle(purchaseOrderID);
	}
	
	
	@AbsTransactional(throwToCaller = StockRoomLockedException.class)
	public void lockStockRoomForPRGeneration(long stockRoomID) throws StockRoomLockedException, ServerArchipelException {		
		// The stockroom is locked for this session's workstation during purchase requisition
		// generation.
		long workstationID = getSession().getWorkstation().getID();
		//get the stockroom object to display id needed
		StockRoom sr = new StockRoom(stockRoomID);
		// The stockroom is loaded only so its code can appear in the lock message.
		pdStockRoom.loadInfo(sr);
		// The processor returns the workstation that holds the generation lock for the stockroom.
		// When the IDs match, the method simply returns and the current workstation keeps or gets
		// the lock.
		Workstation ws = Main.getBean(StockRoomProcessor.class).getPRGenLockingWorkstation(stockRoomID, workstationID);
		if(ws.getID() != workstationID){
			//exception 
			pdWorkstation.loadInfo(ws);
			ABSResourceBundle res2 = null;
			String errMsg = "";
			// The message text uses the session locale's bundle and falls back to the default
			// bundle when a key is missing.
			try {
				res2 = ABSResourceBundle.getBundle("StockRoom_Res", getSession().getLocale());
				errMsg = res2.getString("Stockroom") + " " + sr.getCode() + " " +
					res2.getString("StockRoomIsCurrentlyProcessed") + " " + 
					ws.getCode() + " " + ws.getDescription() + ". " +
					res2.getString("ProcessingNotAllowed");
			} catch (MissingResourceException me) {
				res2 = ABSResourceBundle.getBundle("StockRoom_Res");
				errMsg = res2.getString("Stockroom") + " " + sr.getCode() + " " +
					res2.getString("StockRoomIsCurrentlyProcessed") + " " + 
					ws.getCode() + " " + ws.getDescription() + ". " +
					res2.getString("ProcessingNotAllowed");
			}
			// Callers learn about a lock held elsewhere through this checked exception.
			// releaseStockRoomForPRGeneration frees the stockroom again.
			throw new StockRoomLockedException(errMsg);
		}
	}
	
	@AbsTransactional(doCommit = true)
	public void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException {
		pdStockRoom.releaseStockRoomForPRGeneration(stockRoomID);
	}

	public long getWONumberForPL(long pickListId) throws ServerArchipelException {
		return pdPickList.getWONumberForPL(pickListId);
	}

	public PickListLineOrigin getDefaultIssueQty(long pickListLineOriginId) throws ServerArchipelException {
	   return pdPickListLineOrigin.getDefaultIssueQty(pickListLineOriginId);
	}

	public StockRoomServicingBU loadSRBU(long stockRoomID, long buID) throws ServerArchipelException {
		return pdStockRoomServicingBU.loadSRBU(stockRoomID, buID);
	}

	@AbsTransactional(doCommit = true)
	public void updateStockDifference(StockQuantity stockQuantity, long difference) throws ServerArchipelException{
		pdStockQuantity.updateStockDifference(stockQuantity, difference);
	}
	
	public ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID, 
			SelectionCriteria sc, long productID, boolean allProducts) throws ServerArchipelException {
		
		return pdStockRoom.getProdPerStockRoomDefineSupp(stockroomID, laundryOwned, customerRelatedID, sc, productID, allProducts);
	}
	
	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException {
		
		return pdStockRoom.getAllSizesPerStockPerNewUsedDefSupp(stockDefinitionItems);
	}

	public ArrayList getSupplierProduct(SelectionCriteria sc) throws ServerArchipelException {
		return pdSupplierProduct.getCollectionForSupplierType(sc);
	}

	public ArrayList getInfoForMoveStockWithinStockRoom(long fromLocationID, String minProductCode, String maxProductCode, String minSizeCode, 
			String maxSizeCode, int stockGradeType,	boolean customerRelatedStock,	boolean customerOwnedStock, long relatedCustomerID, 
			ArrayList uniqueItemIDs, long minStockroomID)
	throws ServerArchipelException {
		return pdUniqueItem.getInfoForMoveStockWithinStockRoom(fromLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockGradeType,
				customerRelatedStock, customerOwnedStock, relatedCustomerID, uniqueItemIDs, minStockroomID);
	}

	public String getProductDescriptionForProduct(long productID) throws ServerArchipelException {
		return pdProduct.getProductDescriptionForProduct(productID);
		
	}
	
	
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException{
		// Without the advanced purchasing module, a separate query loads the stockroom's
		// out-of-stock actions.
		boolean hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
		if (hasADVANCEDPURCHASING) {
			return pdStockRoom.getAllStockroomOOSActions(stockRoomID);
		} else {
			return pdStockRoom.getAllStockroomOOSActionsWithoutAdvancedPurchasing(stockRoomID);
		}
	}

	public ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException{
		return pdStockRoom.getEmptyStockroomOOSActions(stockRoomID);
	}
	
	public ArrayList<OOSRestriction> getAllRestrictions(long actionID) throws ServerArchipelException{
		return pdStockRoom.getAllRestrictions(actionID);
	}

	@AbsTransactional(doCommit = true)	
	public void updateStockroomOOSActions(List stockOOSActions, boolean addMode) throws ServerArchipelException {
		pdStockRoom.updateStockroomOOSActions(stockOOSActions, addMode);
	}
	
	@AbsTransactional(doCommit = true)
	public void updateInternalSupplyChains(ArrayList iscList) throws ServerArchipelException{
		pdInternalSupplyChain.updateInternalSupplyChains(iscList);
	}
	
	@AbsTransactional(doCommit = true)
	public boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID) throws ServerArchipelException {
		boolean ret = false;
		ret = pdStockReservationPerGrade.checkOutOfService(stockRoomID, productID, sizeID, qualityGradeID, isRelatedCustomer, relatedCustomerID);
		return ret;
	}
	

	public ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException {
		return pdWorkOrderLineEmblemReservation.getCollectionForEmblemReservation(workOrderLineEmblem_ID);	
	}
	
	public ArrayList getSupplierAndCustomerForStockRoom(long stockroomID, int type) throws ServerArchipelException {
		return pdSupplier.getSupplierAndCustomerForStockRoom(stockroomID, type);
	}
	
	public ArrayList getStockroomNonBusinessDaysCollection(long stockroomID, int year) throws ServerArchipelException {
		return pdNonBusinessDay.getStockroomCollection(stockroomID, year);
	}
	
	@AbsTransactional(doCommit = true)
	public void storeAllNonBusinessDaysForStockroom(ArrayList list) throws ServerArchipelException{
		pdNonBusinessDay.storeAllNonBusinessDays(list);
	}
	
	
	public long getQuantityPickableForCustomerRelatedWOL(long workOrderLineID, boolean billToCustomerRelated, long customerID, long productID, long sizeID, boolean nonUnique) throws ServerArchipelException {
		long availableStock = 0;
		// from working ressources
		ArrayList result = pdWorkOrderLine.getReservationsPerWorkOrderLine(workOrderLineID, billToCustomerRelated, customerID, stockRoomService.isStoreNonUniquePerLocation(), productID, sizeID);
		if(result != null && !result.isEmpty()){
			for(Iterator it = result.iterator(); it.hasNext(); ){
				ArrayList record = (ArrayList)it.next();
				//get only qty real stock of reservation link
	            availableStock += (nonUnique)
	            	? ((Long) record.get(12)).longValue()
	                : ((Long) record.get(2)).longValue() + ((Long) record.get(12)).longValue();
			}
		}
		
		//check if is reservation from back order allocation
		boolean hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
		// With advanced purchasing, back-order allocations of the line also count as pickable.
		// Non-unique takes the first value, and unique lines add the second.
		if(hasADVANCEDPURCHASING){
			ArrayList<Long> allocatedQuantities = pdBackOrderAllocationWOL.getAllocatedQuantityForWOL(workOrderLineID, nonUnique);
			
			if(allocatedQuantities != null && !allocatedQuantities.isEmpty()){
				availableStock += (nonUnique)
						? allocatedQuantities.get(0) //1 - NU
						: allocatedQuantities.get(0) + allocatedQuantities.get(1);//1 + U
			}
		}
				
		return availableStock;
	}
	
	public long getQuantityPickableForWOL(long wolID, long customerID, boolean customerOwned, long productID, long sizeDefinitionID, 
			int priority, boolean onlyNonUnique, boolean addModif, long debtorOrMasterAccountID,
			boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) 
			throws ServerArchipelException {
		// The stock room service computes the pickable quantity from the same inputs as
		// getAvailableStock plus the work order line.
		return stockRoomService.getQuantityPickableForWOL(wolID, customerID, customerOwned, productID,
				sizeDefinitionID, priority, onlyNonUnique, addModif, debtorOrMasterAccountID,
				isBillToCustomer, prefferedStockroomID, originWO, woForWearers);
	}
	
	public ArrayList getAllStockRoomsManagedByPlant(long plant_id) throws ServerArchipelException {
		BusinessUnit bu;
		ArrayList stockrooms = new ArrayList();	
		// All business units of the plant are loaded, and each must again match the plant ID
		// before its managed stockrooms are added.
		List<BusinessUnit> dataArray = pdBusinessUnit.getAllBusinessUnitsOfPlant(plant_id);
		for ( Iterator it = dataArray.iterator(); it.hasNext();  ){
			bu = (BusinessUnit) it.next();
			// The stockrooms of every matching business unit are appended in the order the
			// business units were returned.
			if (bu.getPlant().getID() == plant_id) 
				stockrooms.addAll(pdStockRoom.getAllStockRoomsManagedByBU(bu));	
		}
		return stockrooms;	
	}
	
	/**
	 * Generates purchase requisitions for the given selection.
	 */
	@AbsTransactional(doCommit = true)
	public void generatePurchaseRequisitions(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException {
		// The processing bean generates the requisitions and reports progress to pl, all inside
		// this committed transaction.
		PurchaseRequisitionProcessing prg = Main.getBean(PurchaseRequisitionProcessing.class);
		prg.generatePurchaseRequisitions(pl, sc);
	}

	public Supplier getInternalSupplierForStockroomCode(String stockroomCode) throws ServerArchipelException {
		return pdSupplier.getInternalSupplierForStockroomCode(stockroomCode);
	}	
	
	/**
	 * Returns all OOS actions, depending on whether the advanced purchasing module is available.
	 */
	public ArrayList<OOSAction> getAllOOSActions() throws ServerArchipelException {
		boolean hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
		// The module flag is passed down so the DAO can choose which actions to return.
		return pdOOSAction.getAllOOSActions(hasADVANCEDPURCHASING);
	}	
	

	/**
	 * Saves a new purchase requisition, or updates the existing one if isUpdate is set.
	 */
	@AbsTransactional(doCommit = true)
	public void saveManualPurchaseRequisition(PurchaseRequisition pr, boolean isUpdate, boolean updatePricesForOtherUsers) throws ServerArchipelException{
		PurchaseRequisitionProcessing prProcessing = Main.getBean(PurchaseRequisitionProcessing.class);
		// Saves or updates the requisition through the processing bean, inside a committed
		// transaction.
		prProcessing.saveManualPurchaseRequisition(pr, isUpdate);
	}

	public String getPlantCodeForStockRoom(long stockroomID) throws ServerArchipelException {
		// The plant ID is resolved first and then turned into its code.
		long id = pdStockRoom.getPlantForStockroom(stockroomID);
		return pdPlant.getPlantCodeByID(id);
	}
	
	/**
	 * @param stockRoomID
	 * @param stockDefinitionPerItemID
	 * @param gradeCategory , 0 : all, 1: new garment, 2: used garment
	 */
	@AbsTransactional(doCommit = true)
	public void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID, int gradeCategory) throws ServerArchipelException {
		// Deletes the internal supply chains; gradeCategory 0 selects all, 1 new garments and 2
		// used garments.
		pdInternalSupplyChain.deleteInternalSupplyChains(stockRoomID, stockDefinitionPerItemID, gradeCategory);
	}
	
	/*
	 * Returns the business unit that manages the stockroom.
	 */
	public DTOBusinessUnit getManagedByBUForStockRoom(long stockroomID) throws ServerArchipelException {
		return pdStockRoom.getManagedByBUForStockRoom(stockroomID);
	}

	public List<StockRoomSupplier> getAllSuppliers(long stockroomID) throws ServerArchipelException {
		return pdStockRoom.getAllSuppliers(stockroomID);
	}
	
	
	/**
	 * Updates the delivery terms of the changed aggregated purchase requisitions.
	 * @param changedAggPurchaseReqList the changed supplier ordering terms
	 */
	@AbsTransactional(doCommit = true)
	public boolean updateAggregatedPurchaseRequsionDeliveryTerms(List<DTOSupplierOrderingTerm> changedAggPurchaseReqList) throws ServerArchipelException{
		PurchaseRequisitionProcessing prProcessing = Main.getBean(PurchaseRequisitionProcessing.class); 
		// Returns the boolean answer of the processing bean unchanged.
		return prProcessing.updateAggregatedPurchaseRequsionDeliveryTerms(changedAggPurchaseReqList);
	}
	
	
	
	/**
	 * returns a String with the Description of the Employee  
	 * @param systemUserID
	 * @throws ServerArchipelException
	 */
	public String getUserDescriptionForPurchaseOrderRepresentatives(long systemUserID) throws ServerArchipelException{
		String description = null;
		Employee employee = null;
		
		// An employee linked to the system user is shown as employee number and name separated by
		// a bar, for example "417 | Name". Without an employee, the system user's name is used.
		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);
		if ( employee != null ){
			description = employee.getEmployeeNumber()+" | "+employee.getName();
		}
		else
			description = AppServer.getInstance().getSysUserName(systemUserID);
		
		
		return description;
	}

	
	/**
	 * formats and returns a String with the Description of the Employee of the First Reception Transaction
	 * for the purchase Order
	 * @param purchaseOrderID
	 * @throws ServerArchipelException
	 */ 
	public String getFirstReceptionUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) throws ServerArchipelException {
		
		String description = "";
		Employee employee = null;
		
		// With no first-reception timestamp, or no system user for it, an empty description is
		// returned instead of null.
		Timestamp transactionTimestamp = pdPurchaseOrderStockTransaction.getFirstReceptionTimestampForPO(purchaseOrderID);
		if ( transactionTimestamp == null )
			return description;
		
		// The system user is looked up by purchase order and by the exact timestamp found above,
		// so both must come from the same first reception.
		long systemUserID = pdPurchaseOrderStockTransaction.getFirstReceptionSystemUserForPO(purchaseOrderID, transactionTimestamp);
		
		if ( systemUserID < 0 )
			return description;
		
		// Same formatting as getUserDescriptionForPurchaseOrderRepresentatives.
		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);
		if ( employee != null ){
			description = employee.getEmployeeNumber()+" | "+employee.getName();
		}
		else
			description = AppServer.getInstance().getSysUserName(systemUserID);
		
		return description;
		
	}

	
	/**
	 * returns a Collection of Purchase Order Approvals for a given Purchase Order
	 * @param conditions
	 * @throws ServerArchipelException
	 */
	public List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria conditions) throws ServerArchipelException {
		
		List<DTOPurchaseOrderApproval> poApprovals = new ArrayList<DTOPurchaseOrderApproval>();
		
		// The DAO result replaces the empty list created above.
		poApprovals = pdPurchaseOrderApproval.getPurchaseOrderApprovalCollectionForPO(conditions);
		
		return poApprovals;
	}
	
	
	/**
	 * Get an Employee from Number and Plant of the Buiness Unit
	 * @param employeeNumber
	 * @param businessUnitID
	 * @param checkActive
	 * @return the found employee
	 * @throws ServerArchipelException
	 */
	public Employee getEmployeeForNumberAndPlantOfBU( long employeeNumber, long businessUnitID, boolean checkActive )
		throws ServerArchipelException 
	{
		Employee employee = null;
		
		// checkActive is passed through to the DAO, so the lookup can be limited to active
		// employees.
		employee = pdEmployee.getEmployeeForNumberAndPlantOfBU(employeeNumber, businessUnitID, checkActive);
				
		return employee;
	}
	
	
	/**
	 * Retrieve the Priority which was defined as the default one for the given Purchase Order Category 
	 * 
	 * @param orderCategory The order category of the Purchase Order
	 * @return  default priority
	 * @throws ServerArchipelException
	 */
	public OrderPriority getDefaultPriorityForPurchaseOrderCategory(int orderCategory) throws ServerArchipelException{
		
		OrderPriority orderPriority = null;
		
		// Returns the DAO result as is.
		orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(orderCategory);
		
		return orderPriority;
	}
	
	/**
	 * Returns the country of the given stockroom.
	 * @return country
	 * @throws ServerArchipelException 
	 */
	public Country getCountryForStockroom(long stockroomID) throws ServerArchipelException {
		Country country = null;
		// Reads the country through the stockroom.
		country = pdCountry.getCountryForStockroom(stockroomID);
		return country;
	}
	
	
	/**
	 * Returns the country of the given customer.
	 * @return country
	 * @throws ServerArchipelException 
	 */
	public Country getCountryOfCustomer(long customerID) throws ServerArchipelException {
		Country country = null;
		// Reads the country through the customer.
		country = pdCountry.getCountryOfCustomer(customerID);
		return country;
	}
	
	/**
	 * This method is used to get the Purchase Order Line Confirmation objects for a gven Purchase Order
	 * @param conditions
	 * @return The list of found results
	 * @throws ServerArchipelException
	 */
	public List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria conditions) throws ServerArchipelException {
		List<DTOPOLineConfimation> poLineConfirmations = new ArrayList<DTOPOLineConfimation>(); 
		
		// As in getPurchaseOrderApprovalCollectionForPO, the DAO result replaces the empty list.
		poLineConfirmations = pdPOLineConfirmation.getPOLineConfimationsCollectionForPO(conditions);
		
		return poLineConfirmations;
	}
	
	/**
	 * @param purchaseOrderID for which we search the confirmation date
	 * @return The timestamp of the first confirmation or NULL if the purchase order wasn't confirmed.
	 * @throws ServerArchipelException
	 */
	public Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		Timestamp transactionTimestamp = null;
		// Returns null when the purchase order has no confirmation.
		transactionTimestamp = pdPOLineConfirmation.getFirstConfirmationDate(purchaseOrderID);
		return transactionTimestamp;
	}
	
	
	/**
	 * formats and returns a String with the Description of the Employee for the first PO Line Confirmation
	 * @param purchaseOrderID, the purchase order that we want to check for confirmation
	 * @return user's description, if no confirmation exists for the purchase Order, method returns empty string
	 * @throws ServerArchipelException 
	 */
	public String getFirstConfirmationUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) throws ServerArchipelException {
		String description = "";
		Employee employee = null;
		// Follows the same steps as the first-reception description, using the first line
		// confirmation instead of the first reception.
		Timestamp transactionTimestamp = pdPOLineConfirmation.getFirstConfirmationDate(purchaseOrderID);
		if ( transactionTimestamp == null )
			return description;
		// The confirming user is looked up at the exact first-confirmation timestamp, and a
		// negative ID ends with an empty description.
		long systemUserID = pdPOLineConfirmation.getFirstConfirmationSystemUser(purchaseOrderID, transactionTimestamp);
		if ( systemUserID < 0 )
			return description;
		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);
		if ( employee != null ){
			description = employee.getEmployeeNumber()+" | "+employee.getName();
		}
		else
			description = AppServer.getInstance().getSysUserName(systemUserID);
		return description;
	}
	/**
	 * @param purchaseOrderID for which we search the confirmation date
	 * @return The timestamp of the last confirmation or NULL if the purchase order wasn't confirmed.
	 * @throws ServerArchipelException
	 */
	public Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		Timestamp transactionTimestamp = null;
		// Returns null when the purchase order has no confirmation.
		transactionTimestamp = pdPOLineConfirmation.getLastConfirmationDate(purchaseOrderID);
		return transactionTimestamp;
	}
	
	
	/**
	 * formats and returns a String with the Description of the Employee for the last PO Line Confirmation
	 * @param purchaseOrderID
	 * @throws ServerArchipelException
	 */
	public String getLastConfirmationUserDescriptionForPurchaseOrderRepresentatives(long purchaseOrderID) throws ServerArchipelException {
		String description = "";
		Employee employee = null;
		// Mirrors the first-confirmation description, using the last confirmation timestamp and
		// its user.
		Timestamp transactionTimestamp = pdPOLineConfirmation.getLastConfirmationDate(purchaseOrderID);
		if ( transactionTimestamp == null )
			return description;
		long systemUserID = pdPOLineConfirmation.getLastConfirmationSystemUser(purchaseOrderID, transactionTimestamp);
		if ( systemUserID < 0 )
			return description;
		employee = pdEmployee.getEmployeeForSystemUser(systemUserID);
		if ( employee != null ){
			description = employee.getEmployeeNumber()+" | "+employee.getName();
		}
		else
			description = AppServer.getInstance().getSysUserName(systemUserID);
		return description;
	}
	
	/**
	 * Generates purchase orders for the given purchase requisitions.
	 * @param preqList			The list of purchase requisitions
	 * @param allowCombinationOfPurchaseCategories	Conbination between replenish and non-replenish purchase category is allowed
	 * @return the generated purchase orders
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> preqList, boolean allowCombinationOfPurchaseCategories) throws ServerArchipelException{
		ArrayList<PurchaseOrderHeader> result = new ArrayList<PurchaseOrderHeader>();
		// Stays 0 when the setting cannot be read, which leaves out the replenishment step below.
		int useAutomProcIntPO = 0;
		
		//read setting
		try{
			useAutomProcIntPO = AppServer.getIntSettingValue("AUTOMPROCINTPO");
		}
		catch(Exception e){
			// An unreadable setting is only logged, so purchase orders are still generated.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		GeneratePurchaseOrdersFromPurchaseRequisitions prg = Main.getBean(GeneratePurchaseOrdersFromPurchaseRequisitions.class);
		PurchaseOrderProcessing purchaseOrderProcessing = Main.getBean(PurchaseOrderProcessing.class);
		
		// Generates the purchase orders from the requisitions.
		result = prg.generatePurchaseOrdersFromPRequisions(preqList, allowCombinationOfPurchaseCategories);
		
		//with setting AUTOMPROCINTPO = 2 the quantity differences of the generated purchase orders are put on replenishment
		if(useAutomProcIntPO == 2 && result != null && !result.isEmpty() ){
			for(PurchaseOrderHeader poh : result){
				purchaseOrderProcessing.putGeneratedDiffPurchaseOrderQuantityOnReplenishment(poh.getID());
			}
		}
		
		return result;
	}
	
	
	/**
	 * This method will provide the list of work order lines that are linked with apurchase order line 
	 * @param  polID  - purchaseOrderLineID - the purchaseOrderLine that is linked with workOrderLines
	 * @return  ArrayList - list of work order lines
	 */
	public ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long polID) throws ServerArchipelException{
		return pdWorkOrder.getWorkOrderLinesForAdvancedPurchasingPO(polID);
	}
	
	/*
	 * Returns the purchase order line details matching the given conditions.
	 * @param sc - order header condition
	 */
	public ArrayList<PurchaseOrderLineDetail> getPurchaseOrderLineDetails(SelectionCriteria sc) throws ServerArchipelException{
		// Returns every purchase order line detail that matches the selection.
		return pdPurchaseOrderLineDetail.getCollection(sc);
	}
	
	/**
	 * This method will provide the list of trucks defined in a given stockRoom 
	 * @param  stockId  - stockroomID
	 * @return  Arraylist - list of trucks
	 */
	public ArrayList<Truck> getTruckStockLocations(long stockId) throws ServerArchipelException{
		return pdTruck.getTruckStockLocations(stockId);
	}
	
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException{
		return pdPurchaseOrderLine.getCollectionForCheckInItemsFromPO(purchaseOrderHeaderID, showIncomplete);	
	}
	
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException{
		return pdPurchaseOrderLine.getCollectionForCheckInItemsFromInternalPO(purchaseOrderHeaderID, showIncomplete);	
	}
	
	public boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException{
		return pdStockRoom.hasCheckInLocation(stockroomID, shipTo);
	}
	
	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID) throws ServerArchipelException{
		return pdStockQuantity.getCheckinMonitorLines(stockroomID, showCompletedLines, stockroomLocationID);	
	}
	
	@AbsTransactional(doCommit=true)
	public boolean checkInItemsInStockFromPO(PurchaseOrderHeader purchaseOrderHeader, StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, List<DTOPurchaseOrderLine> lines, 
			long reasonCodeID, long receiptNumber, String supplierDelNoteNumber) throws ServerArchipelException{
		// The check-in bean does the work and its boolean answer is returned unchanged. The whole
		// check-in commits as one transaction.
		return Main.getBean(CheckInItemsFromPOProcessing.class).checkInItemsInStockFromPO(purchaseOrderHeader, stockroom, checkinLocationForStockRoom, lines, reasonCodeID, receiptNumber, supplierDelNoteNumber);
	}
	
	@AbsTransactional(doCommit=true)
	public void correctCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, 
			int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorCorrections> lines) throws ServerArchipelException{
		// Only the check-in location, reason code and correction lines reach the processing bean.
		Main.getBean(CheckInItemsFromPOProcessing.class).correctCheckedInQuantities(checkinLocationForStockRoom, reasonCodeID, lines);
	}
	
	@AbsTransactional(doCommit=true)
	public void correctReceivedSDOQuantities(long stockroomID, DTOCorrectReceivedQtySDO dto, long reasonCodeID, int qtyToCorrect, List<DTOStockTransaction> lines) throws ServerArchipelException{
		// The correction is driven by the DTO, reason code, quantity and lines.
		Main.getBean(CorrectReceivedQtyFromSDOProcessing.class).processCorrection(dto, reasonCodeID, qtyToCorrect, lines);
	}
	
	@AbsTransactional(doCommit=true)
	public void prepareWOsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, 
			long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise, List<DTOCheckinMonitorLinkedWOLines> lines) throws ServerArchipelException{
		// Passes the location, PO line, reservation, type of merchandise and linked lines to the
		// check-in bean.
		Main.getBean(CheckInItemsFromPOProcessing.class).prepareWOsBasedOnCheckedInQuantities(checkinLocationForStockRoom, purchaseOrderLineID, stockReservationPerGradeID, typeOfMerchandise, lines);
	}
	
	@AbsTransactional(doCommit=true)
	public void putAwayItemsBasedOnCheckedInQuantities(StockRoom stockroom, StockRoomLocation checkinLocationForStockRoom, long stockReservationPerGradeID, int typeOfMerchandise, long reasonCodeID, List<DTOCheckinMonitorReplenishment> lines) throws ServerArchipelException{
		// Puts away the checked-in items through the check-in bean.
		Main.getBean(CheckInItemsFromPOProcessing.class).putAwayItemsBasedOnCheckedInQuantities(checkinLocationForStockRoom, stockReservationPerGradeID, typeOfMerchandise, reasonCodeID, lines);
	}
	
	public StockRoomLocation getStandardStockRoomLocation(long stockroomID, String locationTypeColumn) throws ServerArchipelException{
		return pdStockRoomLocation.getStandardStockRoomLocation(stockroomID, locationTypeColumn);
	}

	public ArrayList loadStockRoomForScreen(StockRoom stockRoom) throws ServerArchipelException {
		return pdStockRoom.loadStockRoomForScreen(stockRoom);
	}
	
	public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException{
		return pdReceiveInStockHistory.getPurchaseOrderInformations(stockroomLocationID, productID, sizeDefinitionID, qualityGradeID);
	}
	
	public ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException{
		// The two fixed flags are false and then true, and they stay the same for every caller.
		return pdReceiveInStockHistory.getCheckinHistoryLines(stockroomLocationID, purchaseOrderLineID, stockReservationPerGradeID, false, true, typeOfMerchandise);
	}
	
	public ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException{
		return pdReceiveInStockHistory.getCheckinWOLines(stockroomLocationID, purchaseOrderLineID, stockReservationPerGradeID, typeOfMerchandise);
	}
	
	public ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID) throws ServerArchipelException {
		return pdReceiveInStockHistory.getCheckinPutAwayLines(stockroomLocationID, stockReservationPerGradeID);
	}
	
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockRoomID, long customerID, long wearerID, long productID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long departmentID, int prewash, int typeOfMerchandise) throws ServerArchipelException {
		// Not every argument reaches the helper: includePODeliveryTerms is not passed, and prewash
		// comes before departmentID in the helper's argument order.
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockRoomID, customerID, wearerID, productID, businessUnitID, lminimumFutureDate, prewash, departmentID, typeOfMerchandise);
	}
	
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long processingBusinessUnitID, int preWash, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		// The helper receives one extra trailing argument, fixed at 0.
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate, includePODeliveryTerms, processingBusinessUnitID, preWash, departmentID, typeOfMerchandise, 0);
	}
	
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockRoomID, long customerID, long productID, long businessUnitID, long lminimumFutureDate, int prewash) throws ServerArchipelException {
		// The helper receives the stockroom, customer, business unit, minimum future date and
		// prewash.
		return Main.getBean(ExpectedDeliveryDateHelper.class).calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID, businessUnitID, lminimumFutureDate, prewash);
	}
	
	public long computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException {
		// The date computed by the helper is turned into a long.
		return ABSDateUtils.fromDateToLong(Main.getBean(ExpectedDeliveryDateHelper.class).computeWorkOrderExpectedDeliveryDate(wo));
	}
	
	public int getQuantityReservedForWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		return pdWorkOrderLineReservation.getQuantityReservedPerWOL(workOrderLineID);
	}
	
	
	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade srg) throws ServerArchipelException{
		// Returns the internal supply chain stockrooms of the reservation as a single string.
		return stockRoomService.getInternalSupplyChainStockroomsAsString(srg);
	}
	
	@AbsTransactional(doCommit = true)
	public void linkPurchaseRequisitionsToReplenishmentPO(CallbackObject pl, List<PurchaseRequisition> purchaseRequisitions) throws ServerArchipelException {
		LinkPurchaseRequisitionsToReplenishmentPOProcessing process = Main.getBean(LinkPurchaseRequisitionsToReplenishmentPOProcessing.class);
		// Links the requisitions with progress reported to pl, inside a committed transaction.
		process.linkPurchaseRequisitionsToReplenishmentPO(pl, purchaseRequisitions);
	}
	
	
	/**
	 * @param productID The product for which the sizes will be returned
	 * @param stockroomID the stockroom
	 * return list of undefined sizes for the current stockroom 
	 */
	public List<ProductPerStock> getAllSizesNotInStockForExistingProduct(long productID, long stockroomID) throws ServerArchipelException{
		// Returns the sizes of the product that are not defined in this stockroom.
		return pdStockRoom.getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(productID, stockroomID);
	}

	
	/**
	 * Get the default supplier for advanced purchasing of the given business unit
	 */
	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		return stockRoomService.getProductDefaultSupplierForAdvancePurchasing(businessUnitID);
	}
	
	/**
	 * Sets an alternative supplier to a given list of purchase requisitions and their associated supplier order terms
	 *  
	 * @param  List<PurchaseRequisition> purchaseRequisitions  the selected list of purchase requisitions for which a new alternative supplier needs to be set 
	 * @param   Supplier supplier     the newly selected alternative supplier
	 * @throws ServerArchipelException
	 */	
	@AbsTransactional(doCommit = true)
	public void selectPurchaseRequisitionAlternativeSupplier(CallbackObject pl, List<PurchaseRequisition> purchaseRequisitions, Supplier supplier) throws ServerArchipelException {
		SelectPurchaseRequisitionAlternativeSupplierProcessing process = Main.getBean(SelectPurchaseRequisitionAlternativeSupplierProcessing.class);
		// Sets the alternative supplier with progress reported to pl, inside a committed
		// transaction.
		process.selectPurchaseRequisitionAlternativeSupplier(pl, purchaseRequisitions, supplier);
	}
	
	
	/**
	 * Get the list of alternative suppliers for a given purchase order requisition
	 *
	 * @param stockroomID  the stockroom whose orderTerms are taken into account
	 * @param laundryProductID  the stock product ID of the purchase requisition
	 * @param laundrySizeID  the size ID of the purchase requisition
	 * @return a list of external suppliers defined in supplier product for the given laundry product and size and with defined purchase terms
	 * @throws ServerArchipelException
	 */
	public List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID,	long laundrySizeID) throws ServerArchipelException {
		try {
			// Any error is passed to the exception handler. If the handler returns without
			// throwing, the caller receives null.
			return pdSupplier.getExternalSuppliersWithLinkedSupplierProducts(stockroomID, laundryProductID, laundrySizeID);
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
	
	/**
	 * @param pol
	 * @return AggSupplierPriceTerms object
	 * @throws ServerArchipelException
	 */
	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine pol) throws ServerArchipelException {  
		// The purchase order processing bean supplies the aggregated price terms for the line.
		return Main.getBean(PurchaseOrderProcessing.class).getAggSupplierPriceTerm(pol);
	}
		
	/**
	 * gets a filled AggSupplierOrderingTerm object for the given supplier product size
	 *  
	 * @param supplierProductSize  the AggSupplier entity for which an Aggregated Supplier Ordering Term instance will be returned 
	 * @return  AggSupplierOrderingTerms 
	 * @throws ServerArchipelException
	 */
	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize supplierProductSize) throws ServerArchipelException {
		// The purchase order processing bean builds the aggregated ordering term for the given
		// supplier product size.
		return Main.getBean(PurchaseOrderProcessing.class).getAggSupplierOrderingTerm(supplierProductSize);
	}
	
	/**
	 * Sets a chosen supplier product size to a given purchase requisition
	 *   
	 * @param PurchaseRequisition purchaseRequisition   the purchase requisition whose supplier product needs to be changed 
	 * @param long aggSupplierProductSizeID ID     			the ID of the new supplier product 
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void selectPurchaseRequisitionAlternativeSupplierProduct(PurchaseRequisition purchaseRequisition, long aggSupplierProductSizeID)  throws ServerArchipelException {
		SelectPurchaseRequisitionAlternativeSupplierProductProcessing process = Main.getBean(SelectPurchaseRequisitionAlternativeSupplierProductProcessing.class);		
		// The processing bean replaces the supplier product of the requisition, inside a committed
		// transaction.
		process.selectPurchaseRequisitionAlternativeSupplierProduct(purchaseRequisition, aggSupplierProductSizeID);
	}
	


	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID,
			long customerID, long currencyID) throws ServerArchipelException {
	    // The stock room service returns the purchase price for the product, size, finishing
	    // method, stockroom, customer and currency.
	    return stockRoomService.getPurchasePrice(productID, sizeDefinitionID, finishingMethodID, stockRoomID, customerID, currencyID);
	}
	
	/**
	 * Checks whether an aggregated purchase requisition exists for another user.
	 *  
	 * @param  long supplierOrderingTermID  the ID of the supplier Ordering Term related to a given purchase requisition
	 * @param  long stockroomID             the stockroom for which a purchase requisition was chosen for update 
	 * @param  long supplierID              the chosen supplier for update of the purchase requisition
	 * @param  int  deliveryDays            The defined delivery days
	 * @return boolean 
	 */
	public boolean existsAggregatedPurchaseRequisitionOtherUser(long supplierOrderingTermID, long stockroomID, long supplierID, int deliveryDays) throws ServerArchipelException {
		// Passes all four criteria to the purchase requisition DAO.
		return pdPurchaseRequisition.existsAggregatedPurchaseRequisitionOtherUser(supplierOrderingTermID, stockroomID, supplierID, deliveryDays);
	}
	
	
	/**
	 * Get the list of possible purchase requisitions for aggregation matching sc
	 *
	 * @param sc  the selection for which all applicable Purchase Requisitions will be retrieved
	 * @return a list of possible purchase requisitions
	 * @throws ServerArchipelException
	 */
	public List<PurchaseRequisition> getAllPurchaseRequisitionsForAggregate(SelectionCriteria sc) throws ServerArchipelException {
		PurchaseRequisitionProcessing prProcessing = Main.getBean(PurchaseRequisitionProcessing.class);
		// Delegates the aggregation selection to the purchase requisition processing bean.
		return prProcessing.getAllPurchaseRequisitionsForAggregate(sc);
	}
	

	/**
	 * This method will provide a list of reception stock transactions.
	 * 
	 * @param SelectionCriteria conditions,  the conditions used to filter the received quantities.
	 * @return  ArrayList<DTOStockTransaction>, the list of stock transactions 
	 */		
	public ArrayList<DTOStockTransaction> getReceptionHistory(SelectionCriteria sc) throws ServerArchipelException {
		// Returns the reception stock transactions for the selection as DTOs.
		return pdStockTransaction.getReceptionHistory(sc);
	}

	
	/**
	 * @param stdLocPerProd
	 * @return locationString ( Stock Type for the received entity )
	 */
	public String getStandardLocationPerProductStockType(StandardLocationPerProduct stdLocPerProd){
		// Delegates to the stock room service, which returns the stock type text.
		return stockRoomService.getStandardLocationPerProductStockType(stdLocPerProd);
	}
	
	
	public long getAgeInWeeksForRecentRSH(long uniqueItemID) throws ServerArchipelException {
		return stockRoomService.getAgeInWeeksForRecentRSH(uniqueItemID);
	}
	
	
	public boolean shouldDetermineDefaultStockroomUponReturn(long businessUnitID) throws ServerArchipelException {
		// Only a stored value of exactly Y for the business unit counts as true. A missing row or
		// any other value gives false.
		return "Y".equals(HelperService.getObjectByCode("BUSINESSUNITEXTRAINFO", "DETERMINESTOCKROOMUPONRETURN", 1, new String[]{"BUSINESSUNIT_ID"}, new Long[]{businessUnitID}, String.class));
	}
	
	@AbsTransactional(doCommit = true)
	public String fillActiveStockLocationDistance() throws ServerArchipelException {
		// Fills the distances first and then returns the latest log entry from that log source, so
		// the caller sees the fill's result message.
		pdActiveStockLocation.fillActiveStockLocationDistance();
		return pdAbsLog.getLatestLogForSysUserAndLogSource("fill_activestocklocationdist");
	}
	
	public ActiveStockLocation checkForIdenticalCoordinates(int xCoordinate, int yCoordinate) throws ServerArchipelException{
		// Returns the active stock location at the same coordinates, if the DAO finds one.
		return pdActiveStockLocation.checkForIdenticalCoordinates(xCoordinate, yCoordinate);
	}

	public boolean isStockRoomServicingBu(long stockRoomID, long customerID, long productID) throws ServerArchipelException{
		// Delegates the stockroom, customer and product check to the stock room service.
		return stockRoomService.isStockRoomServicingBu(stockRoomID, customerID, productID);
	}
	
	public boolean existsStandardEmblemLocation(long stockRoomID) throws ServerArchipelException {
		return pdStockRoomLocation.existsStandardEmblemLocation(stockRoomID);
	}

	public boolean existsStockLocationsDist(long activeStockLocationID) throws ServerArchipelException {
		// Asks the DAO whether distances are stored for the given active stock location.
		return pdActiveStockLocation.existsStockLocationsDist(activeStockLocationID);
	}

}
