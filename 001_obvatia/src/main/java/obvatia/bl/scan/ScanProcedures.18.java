package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.IPrintQueue;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

    // CHECKSTYLE:OFF ParameterNumber

	/**
	 * @param poolType pool type; 2 marks customer-owned items
	 * @return the print queue records of the labels to be printed
	 * @throws ServerArchipelException
	 */
    public ArrayList<IPrintQueue> issueItemsForBundleSortScan(
    		int qty, String primaryID, long productID, long sizeID, int poolType, long customerID, int qualityGradeType, 
    		long reasonCodeID, boolean printLabels, long bundleSortBoxID) throws ServerArchipelException {
    	
    	ArrayList<IPrintQueue> labelsForPrinting = new ArrayList<IPrintQueue>(qty);
		// Create unique items
		ArrayList<UniqueItemPool> itemsToIssue = new ArrayList<UniqueItemPool>(qty);
		// Without a captured ID, qty items are created, each with a freshly generated ID code.
		// With a captured ID, exactly one item is created and qty is ignored, so the returned list
		// holds at most one label.
		if (primaryID == null) { // No ID captured
			for (int i=1;i<=qty;i++) {
				String idCode = scanService.generateIdCode(1);
				UniqueItemPool ui = new UniqueItemPool(-1L);
				ui.setPrimaryID(idCode);
				itemsToIssue.add(ui);
			}
		} else { // ID captured
			UniqueItemPool ui = new UniqueItemPool(-1L);
			ui.setPrimaryID(primaryID);
			itemsToIssue.add(ui);
		}
		// Update record(s)
		BusinessUnit bu = getSession().getCurrentBusinessUnit();
		Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
		java.sql.Date todayDate = new java.sql.Date(System.currentTimeMillis());
		Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
		Stay stayBundleScan = new Stay(AppServer.getInstance().getStayID(1, 39, getSession().getLocale()));
		
		for (UniqueItemPool uniqueItem : itemsToIssue) {
			uniqueItem.setBusinessUnit(bu);
			if (scanService.isAssignIDCodeToSecondary(uniqueItem.getBusinessUnit().getID(), 1, uniqueItem.getPrimaryID())) {
				uniqueItem.setSecondaryID(uniqueItem.getPrimaryID());
			}
			uniqueItem.setIdCodeSequenceNumber(1);
			uniqueItem.setStatus(statusInCirc);
			uniqueItem.setStatusChangeDate(todayTimestamp);
			uniqueItem.setStay(stayBundleScan);
			uniqueItem.setStayChangeDate(todayTimestamp);
			uniqueItem.setLastScanDate(todayTimestamp);
			uniqueItem.setItemInfoUpdateDate(todayDate);
			uniqueItem.setProduct(new Product(productID));
			uniqueItem.setSizeDefinition(new SizeDefinition(sizeID));
			uniqueItem.setFinishingMethod(null); // product as issued does not have a finishing method
			uniqueItem.setPoolItem(1);
			// Any nonzero quality grade type counts as seconds, and those items start with a wash
			// total of 5. The same flag picks the conversion quality grade below.
			if (qualityGradeType != 0) { // Seconds
				uniqueItem.setWashesTotal(5);
			}
			uniqueItem.setCustomerOwned(poolType == 2);
			// Pool type 2 marks an item as customer owned. A customer is linked for any nonzero
			// pool type, but only when customerID is positive.
			if (poolType != 0 && customerID > 0) { // Customer pool
				uniqueItem.setRelatedCustomer(new Customer(customerID));
			}
			uniqueItem.setDeliveryFromStock(false);
			uniqueItem.setStartRentFrom(1);
			UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo();
			uniqueItemFixedInfo.setPurchaseDate(todayDate);
			uniqueItemFixedInfo.setFirstIssueDate(todayDate);
			uniqueItemFixedInfo.setLastIssueDate(todayDate);
			uniqueItemFixedInfo.setNumberOfIssues(1);
			uniqueItemFixedInfo.setEndDateFullRent(ABSDateUtils.getABSMaxDate());
			uniqueItemFixedInfo.setQualityGrade(new QualityGrade(pdQualityGrade.getQualityGradeForConversion(qualityGradeType == 0)));
	
			// The supplier is looked up once per item, inside the loop. The supplier must not be
			// null, since its currency is read right away.
			Supplier supplier;
			if (hasAdvancedPurchasing()) {
				supplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(getSession().getCurrentBusinessUnit().getID());
			} else {
				supplier = pdProduct.getSupplierInfo(productID);
			}
			uniqueItemFixedInfo.setSupplier(supplier);
			uniqueItemFixedInfo.setCurrency(supplier.getCurrency());
			
			uniqueItemFixedInfo.setReasonCode(new ReasonCode(reasonCodeID));
			uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

			// insert record(s)
			long newID = pdUniqueItem.create(uniqueItem);
	
			// secondary ID
			if ( uniqueItem.getSecondaryID() != null && !"".equals(uniqueItem.getSecondaryID())) {
				pdUniqueItem.addSecondaryID(newID, uniqueItem.getSecondaryID(), uniqueItem.getPrimaryID(), uniqueItem.getBusinessUnit().getID());
			}
			
			// insert scan
			Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 37L);				
			pdScan.create(scan);

			// insert issue history
			IssueHistory issueHistory = uniqueItem.makeIssueHistory(
					getSession().toUserSession(),
					todayDate,
					uniqueItemFixedInfo.getQualityGrade().getID(),
					uniqueItem.getRelatedCustomer() == null);
			issueHistory.setFromNonUniqueStock(false);
			// Pool types 0 and 2 always get issue status 1. Only pool type 1 checks the customer's
			// chargeprecharges setting.
			if (poolType != 1) {
				issueHistory.setIssueStatus(1);
			} else {
				// Any value other than "N" in the chargeprecharges column, including null, gives
				// issue status 0, which leaves the issue open for charging.
				Object customerChargePreCharges = pdCustomer.selectOneColumnGeneric("SELECT chargeprecharges FROM CUSTOMER WHERE CUSTOMER_ID = "+customerID);
				if("N".equals(customerChargePreCharges)) {
					issueHistory.setIssueStatus(1);
				} else {
					issueHistory.setIssueStatus(0);
				}
			}
			// The invoicing business unit is looked up only for issues still open for charging,
			// and only when the issue history carries a customer.
			if(issueHistory.getIssueStatus()==0){
				if(issueHistory.getCustomer() != null){
					issueHistory.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit( issueHistory.getCustomer().getID(), 
								issueHistory.getProduct().getID(),true,false));
				}
			}
			pdIssueHistory.create(issueHistory);
			
			// create garment dispenser transaction (if needed/applicable)
			if (poolType > 0 && customerID > 0) { // only for customer pools
				// check on garment dispenser
				GDTransaction gdtCheck = pdGDTransaction.loadCodesForGDTransaction(
					customerID, productID, sizeID, uniqueItemFixedInfo.getQualityGrade().getID());
				// create GD record (if needed/applicable)
				if (gdtCheck != null) {
					String gdCode = pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, true);
					// A customer with no garment dispenser code is only logged, and the issue
					// itself still goes ahead.
					if (gdCode == null) {
						ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
						ExceptionHandlerServer.addToLog(res.getString("msgNoGarmentDispenser") +
								" " + gdtCheck.getCustomer().getNumber());
					} else {
						GDTransaction gdTransaction = contractService.createGDTransaction(
							20,
							new Customer(customerID),
							gdtCheck.getProductCode(),
							gdtCheck.getSizeCode(),
							null,
							null);
						gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
						gdTransaction.setGarmentDispenserCode(gdCode);
						gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
						gdTransaction.setSecondaryID(uniqueItem.getSecondaryID());
						gdTransaction.setLastIssueDate(uniqueItemFixedInfo.getLastIssueDate());
						gdTransaction.setGradeCode(gdtCheck.getGradeCode());
						gdTransaction.setNumberOfWashings(uniqueItem.getWashesTotal());
						gdTransaction.setCustomerOwned(uniqueItem.isCustomerOwned());
						pdGDTransaction.create(gdTransaction);
					}
				}
			}
			 
			pdBundleSortBox.getBundleSortBoxForScan(uniqueItem,bundleSortBoxID);
			
			//Print labels if requested
			if(printLabels){
				// The layout ID falls back to -1 when the business unit has no bundle sort label
				// layout. The printer is looked up only for a positive layout, so a label is
				// queued only when both IDs are set.
				long codeLabelLayoutID = -1;
				long codeLabelPrinterID = -1;
				codeLabelLayoutID = ABSNumberUtils.toInt(pdCustomer.selectOneColumnGeneric("SELECT bundlesortlabellayout_id FROM BUSINESSUNIT WHERE BUSINESSUNIT_ID = "+getSession().getCurrentBusinessUnit().getID()),-1);
				if (codeLabelLayoutID > 0) {
					codeLabelPrinterID = scanService.getConfiguredLabelPrinterID(codeLabelLayoutID);
				}
				if (codeLabelPrinterID != -1 && codeLabelLayoutID != -1){
					try {
						IPrintQueue printQueue = applicationAccessService.createPrinterQueueRecord(uniqueItem, 1,
								codeLabelPrinterID, codeLabelLayoutID, 1, todayDate, 0, false);

						labelsForPrinting.add(printQueue);
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, this.res.getString("Error"));
					}
				}
			}
		}
		return labelsForPrinting;
	}    
    
	/**
	 * @param bsbcList contents of the bundle sort box, or null when no bundle sort box is involved
	 * @return the ID codes of the created bundles
	 * @throws ServerArchipelException
	 */
	public ArrayList<String> createBundles(
			String idCode, boolean generate, int nrBundles,
			long customerID, long productID, long sizeID, long finishingMethodID,
			int qty, int maxQty, ArrayList<BundleSortBoxContents> bsbcList) throws ServerArchipelException {
		// When generate is false, nrBundles only sizes the list, and exactly one bundle is created
		// with the given idCode.
		ArrayList<String> bundles = new ArrayList<String>(nrBundles);

		UniqueBundle ub = new UniqueBundle();
		ub.setBusinessUnit(getSession().getCurrentBusinessUnit());
		ub.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
		if (customerID > 0) { 
			ub.setCustomer(new Customer(customerID));
		}
		ub.setStatus(new Status(AppServer.getInstance().getStatusID("BN", "10", getSession().getLocale())));
		ub.setStay(new Stay(AppServer.getInstance().getStayID(4, 10, getSession().getLocale())));
		ub.setProduct(new Product(productID));
		ub.setSizeDefinition(new SizeDefinition(sizeID));
		// Bundles filled from a bundle sort box hold unique items ("U") and get no finishing
		// method or max quantity. All other bundles are non-unique ("N") and carry the finishing
		// method.
		ub.setFinishingMethod(bsbcList != null ? null : new FinishingMethod(finishingMethodID));
		ub.setContentsType(bsbcList != null ? "U" : "N");
		ub.setQuantity(qty);
		if (bsbcList != null) {
			ub.setMaxQuantity(maxQty);
		}

		if (!generate) {
			ub.setPrimaryID(idCode);
			pdUniqueBundle.create(ub);
			bundles.add(idCode);
		} else {
			// The same UniqueBundle object is reused for every generated bundle, with only its
			// primary ID changed before each create.
			for (int i=1;i<=nrBundles;i++) {
				idCode = scanService.generateIdCode(4);
				ub.setPrimaryID(idCode);
				pdUniqueBundle.create(ub);
				bundles.add(idCode);
			}
		}
		
		// When several bundles are generated, the item links use ub after the loop, so every item
		// is linked to the last created bundle.
		if (bsbcList != null) {
			long bsbID = 0;
			for (BundleSortBoxContents bsbc : bsbcList) {
				// add record to UBIL that links unique item to unique bundle
				UniqueBundleItemLink ubil = new UniqueBundleItemLink();
				ubil.setUniqueBundle(ub);
				ubil.setBundleScanDate(bsbc.getTimestamp());
				ubil.setUniqueItem(bsbc.getUniqueitem());
				pdUniqueBundleItemLink.create(ubil);
				// update unique item with unique bundle that it is assigned to
				pdUniqueBundleItemLink.updateUniqueItem(bsbc.getUniqueitem().getID(), ub.getID());
				// remember the bundle sort box to delete
				if (bsbID == 0) {
					bsbID = bsbc.getID();
				}
			}
			// delete bundle sort box from table
			pdBundleSortBox.remove(bsbID);
		}

		return bundles;
	}

	private boolean hasAdvancedPurchasing() {
		return AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
	}

	public void processPoolOutscanFromCleanroomBatch( String cleanroombatchNumber,   long cleanroomBatchId,
	        long uiID, long customerID,  long depID,  long dipID, ArrayList scanFlags, String customerContainer,double productWeight, boolean updateCleanroomBatchStatus) throws ScanException, ServerArchipelException {

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
	    // The item is stored, together with its outscan flags, before the scan is made, so the
	    // scan and the batch records see the updated item.
	    UniqueItemPool uniqueItem = updateUniqueItemForPoolOutscan(cleanroombatchNumber, uiID, dipID);
	    updateFlagsForPoolOutscan(scanFlags, uniqueItem);
	    pdUniqueItem.storeInfo(uniqueItem);
	    Scan scan = createScan(uniqueItem, timestamp, dipID, customerID, scanFlags, cleanroombatchNumber);
	    List<CleanroomBatchContent> crbc = getCleanroomBatchContentRecords(uniqueItem, cleanroomBatchId);
	    CleanroomBatchCustomer crbcust = getCleanroombatchCustomerForProcessPoolOutscan(cleanroomBatchId, uniqueItem, dipID, customerContainer, depID, customerID);
	    // If the item already has a content record in this batch, only the first record gets the
	    // outscan. Otherwise a new content record is created that has an outscan and no inscan.
	    if (crbc.isEmpty()) {
	    	createCleanroombatchContentForPoolOutscan(crbcust, uniqueItem, cleanroomBatchId, scan, customerContainer, productWeight);
	    } else {
	    	CleanroomBatchContent cleanroomBatchContent = crbc.get(0);
	    	updateCleanroomBatchContentOutscanColumn(scan,cleanroomBatchContent);
	    }
	    if (updateCleanroomBatchStatus) {
	    updateCleanroomBatchStatus(cleanroomBatchId);
	    }
	    createDeliveryScan(uniqueItem, timestamp, dipID, customerID, crbcust, cleanroombatchNumber);
	    }


	public void updateFlagsForPoolOutscan(ArrayList scanFlags, UniqueItemPool uniqueItem) throws ServerArchipelException {
		getFlagsForMultipleDialogs();
		updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
	    pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
	}

	public void createDeliveryScan(UniqueItemPool uniqueItem, Timestamp timestamp, long dipID, long customerID, CleanroomBatchCustomer cleanroomBatchCustomer, String cleanroombatchNumber) throws ServerArchipelException{
		// insert delivery scan
		DeliveryScan deliveryScan = new DeliveryScan();
		deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		if (hasInternalCalc) {
			deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
		}
		deliveryScan.setTimestamp(timestamp);
		deliveryScan.setScanTimeStamp(timestamp);
		deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
		deliveryScan.setCustomerLink(new CustomerLink(customerID));
		deliveryScan.setWearerEmploymentLink(null);
		DistributionPoint distrPoint = new DistributionPoint(dipID);
		pdDistributionPoint.load(distrPoint);
		deliveryScan.setDistributionPointLink(new DistributionPointLink(dipID));
		deliveryScan.setDeliveryPointLink(new DeliveryPointLink(distrPoint.getDeliveryPoint().getID()));
		deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
		deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
		// The item must have a finishing method here, because its ID is read without a null check.
		deliveryScan.setFinishingMethod(new FinishingMethod(uniqueItem.getFinishingMethod().getID()));
		deliveryScan.setPackingNote(null);
		deliveryScan.setFromStock(uniqueItem.isDeliveryFromStock());
		deliveryScan.setPreviousStay(uniqueItem.isDeliveryFromStock()?null:uniqueItem.getStay());
		deliveryScan.setReasonCode(null);
		deliveryScan.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
		deliveryScan.setScanStation(getSession().getWorkstation().getCode());
		deliveryScan.setChargeWashing(true);
		deliveryScan.setOutScanNoDelivery(0);
		deliveryScan.setBatchNumber(cleanroombatchNumber);
		// The planned delivery date comes from the batch customer record. That record is either
		// found in the batch, or newly created from the route and date of the distribution point.
		Date deliveryDate = cleanroomBatchCustomer.getDeliveryDate();
		deliveryScan.setPlannedDeliveryDate(deliveryDate);
		// Route control is set only when no plant process is set and scanning is by route. It is
		// set only when the batch customer also has a delivery route.
		boolean scanByRoute = plantProcess == null? isScanByRoute():false;
		if (scanByRoute) {
			Route outgoingRoute = cleanroomBatchCustomer.getDeliveryRoute();
			if (outgoingRoute != null) {
				deliveryScan.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(outgoingRoute.getID(), deliveryDate));
			}
		}
		
		pdDeliveryScan.create(deliveryScan);
	}

	

	public Scan createScan(UniqueItemPool uniqueItem, Timestamp timestamp, long dipID, long customerID, ArrayList scanFlags, String cleanroombatchNumber) throws ServerArchipelException {
		// insert scan
		long transactionTypeID = getTransactionTypeIdForOutscan();
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
		fillScan(scan, uniqueItem, null, timestamp, customerID, new DistributionPoint(dipID));
	    scan.setAllFlags(scanFlags);
	    scan.setBatchnumber(cleanroombatchNumber);
	    pdScan.create(scan);
		return scan;
	}

	public long getTransactionTypeIdForOutscan() {
		return 2L;
	}

	public void createCleanroombatchContentForPoolOutscan(CleanroomBatchCustomer cbCust, UniqueItemPool uniqueItem, long cleanroomBatchId, Scan scan, String customerContainer, double productWeight) throws ServerArchipelException{
		CleanroomBatch cb = new CleanroomBatch(cleanroomBatchId);
		CleanroomBatchContent cleanroomBatchContent = new CleanroomBatchContent(); 
		cleanroomBatchContent.setCleanroomBatch(cb);

		cleanroomBatchContent.setUniqueItem(uniqueItem);
		cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());  
		cleanroomBatchContent.setInscanRecord(null); 
		cleanroomBatchContent.setOutscanRecord(scan);
		cleanroomBatchContent.setProductWeight(productWeight);
		cleanroomBatchContent.setCleanroomBatchCustomer(cbCust);
		cleanroomBatchContent.setCustomerContainer(customerContainer);
		pdCleanroomBatchContent.create(cleanroomBatchContent);
	}

	public void updateCleanroomBatchStatus(long cleanroomBatchID) throws ServerArchipelException{
		CleanroomBatch cb = new CleanroomBatch(cleanroomBatchID);
		// Batch status 8 is set whenever the caller asks for it, without checking the current
		// status.
		cb.setBatchStatus(8);
		pdCleanroomBatch.changeCleanroomBatchStatus(cb); // update cleanroom batch status
	}


	
	public CleanroomBatchCustomer getCleanroombatchCustomerForProcessPoolOutscan(long cleanroomBatchId, UniqueItemPool uniqueItem, long dipID, String container, long depId, long customerId) throws ServerArchipelException {
		CleanroomBatchCustomer cleanroomBatchCustomer = pdCleanroomBatchCust.getCleanroombatchCustomerForPoolItem(cleanroomBatchId, dipID,
						uniqueItem.getProduct().getID(), uniqueItem.getFinishingMethod().getID(),
						uniqueItem.getSizeDefinition().getID(), container);
		
		// The lookup falls back in steps. First it tries an exact match on distribution point,
		// product, finishing method, size and container. Then it takes any record for the batch
		// and distribution point with the earliest delivery date. Last, it creates a new record
		// from the delivery route and date.
		if (cleanroomBatchCustomer == null) {
			List<CleanroomBatchCustomer> cleanroomBatchCustomerList =
					getAllCleanroomBatchCustomersForCleanroomBatchAndDistributionPoint(cleanroomBatchId, dipID);
				if (cleanroomBatchCustomerList != null && !cleanroomBatchCustomerList.isEmpty()) {
					cleanroomBatchCustomer = getCleanroombatchCustomerFromListWithClosestDeliveryDate(cleanroomBatchCustomerList);
				}
		}
		if (cleanroomBatchCustomer == null) {
			DTORouteDeliveryDateInfo dtoRouteDeliveryDate = getDeliveryRouteAndDate(dipID, depId, customerId);
			cleanroomBatchCustomer = createCleanroomBatchCustomerRecord(uniqueItem, cleanroomBatchId, dtoRouteDeliveryDate.getDeliveryDate(), dtoRouteDeliveryDate.getID(), null);
		}
		return cleanroomBatchCustomer;
	}
	
	/**
	 * This sorts the given list in place, so callers see the list reordered. Every record must
	 * have a delivery date, otherwise the comparison throws.
	 */
	public CleanroomBatchCustomer getCleanroombatchCustomerFromListWithClosestDeliveryDate(List<CleanroomBatchCustomer> cleanroomBatchCustomerList) {
		if (cleanroomBatchCustomerList.isEmpty()) {
			return null;
		}
		cleanroomBatchCustomerList.sort((c1, c2) -> 
	    c1.getDeliveryDate().compareTo(c2.getDeliveryDate()));
		return cleanroomBatchCustomerList.get(0);
	}
	
	public List<CleanroomBatchCustomer> getAllCleanroomBatchCustomersForCleanroomBatchAndDistributionPoint(long cleanroomBatchId, long dipID) throws ServerArchipelException {
		SelectionCriteria scCleanroomBatchCustomer = new SelectionCriteria();
		scCleanroomBatchCustomer.addCondition("CLEANROOMBATCH", 1, Long.valueOf(cleanroomBatchId), 9);
		scCleanroomBatchCustomer.addCondition("DISTRIBUTIONPOINT", 1, Long.valueOf(dipID), 9);
		return pdCleanroomBatchCust.getCollection(scCleanroomBatchCustomer);
	}
    // CHECKSTYLE:ON

}
