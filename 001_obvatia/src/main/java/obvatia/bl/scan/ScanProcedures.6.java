package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.IPrintQueue;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

	/**
	 * Issues one pool unique item and returns a list whose first element is always the stored
	 * item; a print queue record follows only when both a printer and a layout are given. The pool
	 * branch runs only when this is not a direct issue and uniqueItemID is set; every other call
	 * creates a new item with a new ID.
	 */
	public ArrayList issuePoolItem(boolean isDirectIssue, long workOrderID, long customerID, long productID, long sizeDefID, long finMethodID,
			long reasonCodeID, long requestedQualityGradeID, long issuedQualityGradeID, String primaryID, long codeLabelLayoutID, ArrayList emblemTemplateLines,
			Date endDateFullRent, boolean isCustomerOwned, boolean isCustomerRelated, BusinessUnit bu, Supplier supplier, long codeLabelPrinterID, long uniqueItemID,
			boolean calledFromReceiveItemsFromPO, PurchaseOrderLine purchaseOrderLine, boolean issueAsLeaseItem, double replacementPrice,
			boolean putMissingFlag, Date missingFlagDate, String missingFlagRemark, WorkOrderLine workOrderLine,
			DistributionPoint dip, boolean itemWillBeSold, String secondaryID, long[] fabricCharges) throws Exception {		
		Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
		Date todayDate = new Date(System.currentTimeMillis());
		
		Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
		Stay stayInStock = new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale()));
		
		// These hold the item's grade and stock room location from before the issue. They are read
		// only by the issue history branch for pool items; -1 and 0 both count as "none" there
		// because it tests "> 0".
		long prevQualityGradeID = -1;
		long prevStockRoomLocationID = -1;
		long prevStockRoomID = -1;
		
		// Starts as the passed flag, but the pool branch overwrites it with the item's stored
		// ownership before that is changed. The sales history status further down therefore
		// reflects ownership as it was before this issue.
		boolean saveCoGUnique = isCustomerOwned;		
		long webServiceTransactionID = -1;
		
		UniqueItem uniqueItem;
		Scan scan;
		
		// ISSUED FROM A UNIQUE ITEM THAT IS IN THE POOL
		if (!isDirectIssue && uniqueItemID != -1) {

			uniqueItem = new UniqueItemPool(uniqueItemID);
			pdUniqueItem.load(uniqueItem);

			if (purchaseOrderLine != null && purchaseOrderLine.getID() > 0) {
				pdPurchaseOrderLine.load(purchaseOrderLine);
			}
			// Captured before the stay is replaced so the scan below can record where the item
			// came from.
			Stay previousUniqueItemStay = uniqueItem.getStay();
			// Change item info
			uniqueItem.setPrevStatus(uniqueItem.getStatus());
			uniqueItem.setPrevStay(uniqueItem.getStay());
			uniqueItem.setStatus(statusInCirc);
			uniqueItem.setStatusChangeDate(todayTimestamp);
			if (secondaryID != null) uniqueItem.setSecondaryID(secondaryID);
			// The stay change date moves only when the stay really changes. Re-issuing an item
			// already in stock keeps its original date.
			if (uniqueItem.getStay() == null || uniqueItem.getStay().getID() != stayInStock.getID()) {
				uniqueItem.setStayChangeDate(todayTimestamp);
			}
			uniqueItem.setStay(stayInStock);
			uniqueItem.setFinishingMethod(new FinishingMethod(finMethodID));
			uniqueItem.setPoolItem(1);

			// Must be read before setCustomerOwned on the next line, otherwise the prior ownership
			// is lost.
			saveCoGUnique = uniqueItem.isCustomerOwned();
			uniqueItem.setCustomerOwned(isCustomerOwned); 
			if (customerID != -1) {
				long masterAccount_id = HelperService.getIDByCode("customer", "customer_id", "masteraccount_id", customerID);
				int customerRelatedType = (int) HelperService.getIDByCode("customer", "customer_id", "customerrelated", customerID);
				// When the customer belongs to a different master account and its related type is
				// 3, the item is tied to the master account instead of the customer.
				if (masterAccount_id != customerID && customerRelatedType == 3) {
					uniqueItem.setRelatedCustomer(new MasterAccount(masterAccount_id));
				}
				else {
					uniqueItem.setRelatedCustomer(new Customer(customerID));
				}
			}
			else {
				uniqueItem.setRelatedCustomer(null);
			}
			uniqueItem.setDeliveryFromStock(false);
			uniqueItem.setStartRentFrom(1);
			

			// Now update fixed info
			if (uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null) {
				uniqueItem.getUniqueItemFixedInfo().setFirstIssueDate(todayDate);
			}
			uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(todayDate);
			uniqueItem.getUniqueItemFixedInfo().setNumberOfIssues(uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() + 1);
			uniqueItem.getUniqueItemFixedInfo().setEndDateFullRent(endDateFullRent);

			// Read before the grade is replaced; this assumes the loaded item already has a
			// quality grade.
			prevQualityGradeID = uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID();
			uniqueItem.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(issuedQualityGradeID));
			uniqueItem.getUniqueItemFixedInfo().setIssuedByWorkOrder(new WorkOrder(workOrderID));
			uniqueItem.getUniqueItemFixedInfo().setReasonCode(new ReasonCode(reasonCodeID));
			// The worked value is the previous circulation days plus the days since the item was
			// last on stock. For example, 40 previous days plus 12 days since the last on-stock
			// date stores 52.
			uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(uniqueItem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()
										+ ABSDateUtils.getNoDaysInBetween(uniqueItem.getUniqueItemFixedInfo().getLastOnStockDate(), todayDate));			
			uniqueItem.getUniqueItemFixedInfo().setTemporaryID(false);
			// The location must be read before it is cleared below, so the issue history can still
			// report where the item was taken from.
			prevStockRoomLocationID = uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation() != null
				? uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID()
				: 0;
			if (prevStockRoomLocationID > 0) {
				prevStockRoomID = HelperService.getIDByCode("StockRoomLocation", "StockRoomLocation_id", "StockRoom_ID", prevStockRoomLocationID);
			}
			uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(null); // stock location is NULL

			// Clears any loss charge from an earlier loss, so a re-issued item starts without one.
			uniqueItem.getUniqueItemFixedInfo().setLossChargeInvoiceLine(new InvoiceLineProduct(0));
			uniqueItem.getUniqueItemFixedInfo().setLossChargeDate(null);

			if (issueAsLeaseItem) {
				// Lease values are set only the first time an item is leased. A pool item that
				// already has lease weeks keeps its residual values.
				if (uniqueItem.getLeaseWeeks() == null) {
					uniqueItem.setLeaseWeeks(0);
					uniqueItem.setReplacementPrice(replacementPrice);
					uniqueItem.setResidualValueAmount(replacementPrice);
					uniqueItem.setResidualValue(100);
				}
			}
			else {
				uniqueItem.setResidualValue(0);
			}
			
			((UniqueItemPool) uniqueItem).setDistributionPoint(dip);
			
			// If this is part of PO scan, then add it to the PO info!
			if (purchaseOrderLine != null && purchaseOrderLine.getID() > 0 && !isDirectIssue) {
				uniqueItem.getUniqueItemFixedInfo().setPurchasePrice(purchaseOrderLine.getPurchasePrice());
				// The received count is capped at the ordered quantity, so scanning more items
				// than ordered does not push the line past 100%.
				if (purchaseOrderLine.getQuantityReceived() < purchaseOrderLine.getQuantityOrdered()) {
					purchaseOrderLine.setQuantityReceived(purchaseOrderLine.getQuantityReceived() + 1);
					pdPurchaseOrderLine.store(purchaseOrderLine);					
				}
			}
			// This dereferences workOrderLine, so a non-null line is required on every call; the
			// same holds for updateUIEmblems below.
			updateUniqueItemPurchaseInfoForIssuePoolItemOrReturnToStock(workOrderLine.getID(), uniqueItem);
			
			pdUniqueItem.store(uniqueItem);

			webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

			// Transaction type 22 marks a re-issue of an existing pool item; the new-item branch
			// uses 20.
			long transactionTypeID = 22L;
			
			scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
			scan.setPrevStay(previousUniqueItemStay);
		}
		// New unique item or ISSUED FROM A UNIQUE ITEM THAT WAS NOT IN POOL
		else {
			
			uniqueItem = new UniqueItemPool(-1);
			uniqueItem.setBusinessUnit(bu);
			uniqueItem.setPrimaryID(primaryID);
			// Also use the ID code as secondary ID code when the business unit assigns ID codes to the secondary
			if (scanService.isAssignIDCodeToSecondary(uniqueItem.getBusinessUnit().getID(), 1, uniqueItem.getPrimaryID())) {
				uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
			}
			if (secondaryID != null) uniqueItem.setSecondaryID(secondaryID);
			uniqueItem.setIdCodeSequenceNumber(1);
			uniqueItem.setStatus(statusInCirc);
			uniqueItem.setStatusChangeDate(todayTimestamp);
			uniqueItem.setStay(stayInStock);
			uniqueItem.setStayChangeDate(todayTimestamp);
			uniqueItem.setLastScanDate(todayTimestamp);
			uniqueItem.setItemInfoUpdateDate(todayDate);
			uniqueItem.setProduct(new Product(productID));
			uniqueItem.setSizeDefinition(new SizeDefinition(sizeDefID));
			uniqueItem.setFinishingMethod(new FinishingMethod(finMethodID));
			uniqueItem.setPoolItem(1);
			// On a direct issue, an item that will be sold is always marked customer owned.
			uniqueItem.setCustomerOwned((isDirectIssue && itemWillBeSold) || isCustomerOwned);  // if product will be sold, then it must also be marked as owned
			if (customerID != -1) {
				long masterAccount_id = HelperService.getIDByCode("customer", "customer_id", "masteraccount_id", customerID);
				int customerRelatedType = (int) HelperService.getIDByCode("customer", "customer_id", "customerrelated", customerID);
				if (masterAccount_id != customerID && customerRelatedType == 3) {
					uniqueItem.setRelatedCustomer(new MasterAccount(masterAccount_id));
				}
				else {
					uniqueItem.setRelatedCustomer(new Customer(customerID));
				}
				
				// Now load the customer/master account group/parent customer info as well
				pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());
			} 
			else {
				uniqueItem.setRelatedCustomer(null);
			}
			uniqueItem.setDeliveryFromStock(false);
			uniqueItem.setStartRentFrom(1);

			UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo();
			uniqueItemFixedInfo.setPurchaseDate(todayDate);
			uniqueItemFixedInfo.setFirstIssueDate(todayDate);
			uniqueItemFixedInfo.setLastIssueDate(todayDate);
			uniqueItemFixedInfo.setNumberOfIssues(1);
			uniqueItemFixedInfo.setEndDateFullRent(endDateFullRent);
			uniqueItemFixedInfo.setQualityGrade(new QualityGrade(issuedQualityGradeID));

			Currency currency = null;
			if (supplier != null) {
				currency = supplier.getCurrency();
			}
			else {
				currency = new Currency(pdCountry.getCurrencyIdForCountry(pdBusinessUnit.getCountryIDFromBU(bu.getID())));
			}
			
			//Use the PO's supplier and PO's purchase price only when receiving from a PO or with advanced purchasing,
			//otherwise look up the purchase info (FIFO, supplier default or via the work order line).
			if (!calledFromReceiveItemsFromPO && !AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)) {
				if (AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION) 
						&& 
						uniqueItem.getProduct().isRecordPassiveStock() //check for passive
						&&
						uniqueItemFixedInfo.getQualityGrade().getStockValuationMethod() == 1) {
					try {
						if (isDirectIssue) {
							pdUniqueItemFixedInfo.getDefaultSupplierPurchaseInfo(uniqueItemFixedInfo, -1, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), new Date(System.currentTimeMillis()));
						}
						else {
							// The issuing work order is set only after this block, so the object
							// read here is whatever a new UniqueItemFixedInfo holds.
							WorkOrder workOrder = uniqueItemFixedInfo.getIssuedByWorkOrder();
							pdWorkOrder.loadInfo(workOrder);
							pdUniqueItemFixedInfo.getOldestFIFOPurchaseInfo(uniqueItemFixedInfo, workOrder.getProcessingStockRoom().getID(), 
									uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), 
									uniqueItemFixedInfo.getQualityGrade().getID(), new Date(System.currentTimeMillis()));
						}
					}
					catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}
				}
				else {
					if (uniqueItemFixedInfo.getPurchasePrice() <= 0) {
						try {
							pdUniqueItemFixedInfo.getPurchaseInfoDirectViaWOL(uniqueItemFixedInfo, workOrderLine.getID(), new Date(System.currentTimeMillis()));
						}
						catch (Exception e) {
							ExceptionHandlerServer.handle(e);
						}
					}					
				}
			}
			else {
				uniqueItemFixedInfo.setSupplier(purchaseOrderLine != null && purchaseOrderLine.getPurchaseOrderHeader() != null ? purchaseOrderLine.getPurchaseOrderHeader().getSupplier() : supplier);
				uniqueItemFixedInfo.setCurrency(purchaseOrderLine != null && purchaseOrderLine.getPurchaseOrderHeader() != null ? purchaseOrderLine.getPurchaseOrderHeader().getCurrency() : currency);
				// Without a PO line, the purchase price becomes 0.
				uniqueItemFixedInfo.setPurchasePrice(purchaseOrderLine != null ? purchaseOrderLine.getPurchasePrice() : 0);
			}
			uniqueItemFixedInfo.setIssuedByWorkOrder(new WorkOrder(workOrderID));
			uniqueItemFixedInfo.setReasonCode(new ReasonCode(reasonCodeID));
			uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);
			
			if (issueAsLeaseItem) {
				uniqueItem.setLeaseWeeks(0);
				uniqueItem.setReplacementPrice(replacementPrice);
				uniqueItem.setResidualValueAmount(replacementPrice);
				uniqueItem.setResidualValue(100);
			}
			else {
				uniqueItem.setResidualValue(0);
			}

			((UniqueItemPool) uniqueItem).setDistributionPoint(dip);
			
			// The item must be created before the secondary ID is added, because addSecondaryID
			// needs the new ID.
			long newID = pdUniqueItem.create(uniqueItem);
			
			//create secondary id code if there is one
			if (uniqueItem.getSecondaryID() != null && !"".equals(uniqueItem.getSecondaryID())) {
				pdUniqueItem.addSecondaryID(newID, uniqueItem.getSecondaryID(), uniqueItem.getPrimaryID(), uniqueItem.getBusinessUnit().getID());
			}
			
			webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "A", -1);
			
			long transactionTypeID = 20L;
			scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
		}

		if (putMissingFlag) {
			Flag flagMissingEmblem = getAutomaticFlag(11);
			if (flagMissingEmblem != null) {
				UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagMissingEmblem, missingFlagDate, missingFlagRemark);
				// 'I' marks the flag for insertion when all flags are stored.
				uniqueItemFlag.setDbFlag('I');
				if (uniqueItem.getAllUniqueItemFlags() == null) uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
				uniqueItem.getAllUniqueItemFlags().add(uniqueItemFlag);
				pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
			}
		}
		// The scan must exist before its ID is written back onto the web service transaction
		// created earlier.
		pdScan.create(scan);
		pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

		IssueHistory issueHistory = uniqueItem.makeIssueHistory(getSession().toUserSession(), todayDate, requestedQualityGradeID, uniqueItem.getRelatedCustomer() == null);
		// Receiving from a PO takes the stock room from the PO header. A direct issue with a work
		// order overrides it below with the processing stock room, or with null when there is
		// none.
		if (calledFromReceiveItemsFromPO && purchaseOrderLine != null) {
			issueHistory.setStockRoom(purchaseOrderLine.getPurchaseOrderHeader().getStockRoom());
		}
		issueHistory.setDistributionPoint(dip);
		
		
		issueHistory.setWorkOrder(workOrderID != -1 ? new WorkOrder(workOrderID) : null);
		if (issueHistory.getCustomer() != null) {				
			issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(issueHistory.getCustomer().getID(), issueHistory.getProduct().getID(), true, false));	
		}

		// store stockroom for processing
		if (isDirectIssue && workOrderID != -1) {
			long stockroomID = pdWorkOrder.getProcessingStockroom(workOrderID);
			if (stockroomID > 0 ) {
				issueHistory.setStockRoom(new StockRoom(stockroomID));
			}
			else {
				issueHistory.setStockRoom(null);
			}
		}

		if (isDirectIssue) { // NULL info if this was a direct Issue
			issueHistory.setOriginalGrade(uniqueItem.getUniqueItemFixedInfo() != null ? uniqueItem.getUniqueItemFixedInfo().getQualityGrade() : null);
			issueHistory.setStockRoomLocation(null);
			// A direct issue without a unique item ID counts as a withdrawal from non-unique
			// stock.
			issueHistory.setFromNonUniqueStock(uniqueItemID == -1); // Direct Issue?  Then non-unique item stock withdrawal
		}
		else if (uniqueItemID != -1) {
			StockReservationPerGrade srg = null;
			try {
				srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
						prevStockRoomID,
						uniqueItem.getProduct().getID(),
						uniqueItem.getSizeDefinition().getID(),
						uniqueItem.isCustomerOwned(),
						isCustomerRelated ? customerID : -1,
						uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID());
			} catch (ServerArchipelException sae) {
				ExceptionHandlerServer.handleWithLogOnly(sae, "ERR-issueNonPoolUniqueItem-srg:" + sae.getMessage());
			}
			// This value is overwritten with null two lines below, so the lookup's result does not
			// reach the history.
			issueHistory.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
			issueHistory.setOriginalGrade(prevQualityGradeID > 0 ? new QualityGrade(prevQualityGradeID) : null);
			issueHistory.setOriginalStockDefPerItem(null);
			issueHistory.setStockRoomLocation((prevStockRoomLocationID > 0 ? new StockRoomLocation(prevStockRoomLocationID) : null));
			issueHistory.setFromNonUniqueStock(false);
		}
		pdIssueHistory.create(issueHistory);
		
		updateUIEmblems(emblemTemplateLines, uniqueItem, new Product(productID), issueHistory,
						customerID == -1 ? null : new Customer(customerID), null, null, new ReasonCode(reasonCodeID),
						issueHistory.getIssueStatus(), 1, workOrderLine.getID());

		if (itemWillBeSold) {
			// When no distribution point is given, the customer's first one is used for the sales
			// history.
			if (dip == null) dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(uniqueItem.getCustomer().getID());
			int status = 0;
			// Sales history status is 1 when the item was customer owned before this issue, and 0
			// otherwise.
			if (saveCoGUnique) status = 1;
			createGarmentSalesHistory(uniqueItem, uniqueItem.getCustomer(), (dip != null ? dip.getDepartment() : null), dip, null, uniqueItem.getProduct(), uniqueItem.getSizeDefinition(), 
									new QualityGrade(requestedQualityGradeID), customerID != -1, 1, 0,
									calledFromReceiveItemsFromPO ? purchaseOrderLine.getPurchaseOrderHeader().getStockRoom() : (isDirectIssue ? issueHistory.getStockRoom() : null), workOrderLine, status, new ReasonCode(reasonCodeID));
		}

		//Add/remove fabric charges if applicable
		stockRoomService.createUniqueItemFabricCharges(fabricCharges, uniqueItem.getID());
		
		
		ArrayList uniqueItemAndPo = new ArrayList();
		uniqueItemAndPo.add(uniqueItem);
		// A label is queued only when both a printer ID and a layout ID are given.
		if (codeLabelPrinterID != -1 && codeLabelLayoutID != -1) {
			IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 1, codeLabelPrinterID, codeLabelLayoutID, 1, todayDate, 0, false);
			uniqueItemAndPo.add(printQueue);
		}

		//Garment dispenser: ordering the next batch
		if (customerID > 0) {
			// A garment dispenser transaction is created only when codes exist for this customer,
			// product, size and grade. If the customer has no dispenser code, the gap is only
			// logged and the issue still succeeds.
			GDTransaction gdtCheck = pdGDTransaction.loadCodesForGDTransaction(customerID, productID, sizeDefID, issuedQualityGradeID);
			if (gdtCheck != null) {
				String gdCode = pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, true);
				if (gdCode == null) {
					ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
					ExceptionHandlerServer.addToLog(res.getString ("msgNoGarmentDispenser") + " " + gdtCheck.getCustomer().getNumber());
				}
				else {
					// The 20 passed here is a transaction type specific to the garment dispenser.
					GDTransaction gdTransaction = contractService.createGDTransaction(20, new Customer(customerID), gdtCheck.getProductCode(), gdtCheck.getSizeCode(), null, null);
					gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
					gdTransaction.setGarmentDispenserCode(gdCode);
					gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
					gdTransaction.setSecondaryID(uniqueItem.getSecondaryID());
					gdTransaction.setLastIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
					gdTransaction.setGradeCode(gdtCheck.getGradeCode());
					gdTransaction.setNumberOfWashings(uniqueItem.getWashesTotal());
					gdTransaction.setCustomerOwned(uniqueItem.isCustomerOwned());
					pdGDTransaction.create(gdTransaction);					
				}
			}			
		}		
		
		return uniqueItemAndPo;
	}
}
