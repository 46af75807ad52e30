package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scan Procedures for Uniform Suite
 */

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {
	/**
	 * Chooses where the purchase price and supplier info on the item's fixed info come from, using
	 * the item's state, the work order and the FIFO valuation. Does nothing at all when advanced
	 * purchasing is active.
	 */
	public void updateUniqueItemPurchaseInfoForIssueNonPoolItem(boolean issueDirect, long workOrderID, UniqueItemNonPool uniqueItem, long workOrderLineID, StockRoom stockRoom) throws ServerArchipelException {
		
		if (AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)) return;
		UniqueItemFixedInfo uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();
		// stock valuation method 1 is FIFO
		boolean isFIFO = AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION) &&
				uniqueItem.getProduct().isRecordPassiveStock() && 
				uniqueItemFixedInfo.getQualityGrade().getStockValuationMethod() == 1;

		// Without a work order the given stock room is used, or -1 when none is given.
		long stockRoomID = stockRoom != null?stockRoom.getID():-1;
		
		// With a work order, an existing FIFO item looks up by -1 and every other item looks up by
		// the work order's processing stock room, whatever stock room was passed in.
		if (workOrderID > 0)
			stockRoomID = uniqueItem.getID() > 0 && isFIFO?-1:pdWorkOrder.getProcessingStockroom(workOrderID);
		
		try {
		 // pick the purchase info source from item state, work order and valuation method
		 if (uniqueItem.getID() == -1 && (workOrderID == -1 && (isFIFO || uniqueItemFixedInfo.getPurchasePrice() <= 0.0D) || workOrderID > 0 && isFIFO && issueDirect) || uniqueItem.getID() > 0 && !isFIFO && workOrderID == -1 && uniqueItemFixedInfo.getPurchasePrice() <= 0.0D) {
			 pdUniqueItemFixedInfo.getDefaultSupplierPurchaseInfo(uniqueItemFixedInfo, stockRoomID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), new Date(System.currentTimeMillis()));
		 } else if (workOrderID > 0L && !isFIFO && uniqueItemFixedInfo.getPurchasePrice() <= 0.0D) {
			 // workorder for non-fifo if PP=0
			  pdUniqueItemFixedInfo.getPurchaseInfoDirectViaWOL(uniqueItemFixedInfo, workOrderLineID, new Date(System.currentTimeMillis()));
		 } else if (uniqueItem.getID() == -1 && workOrderID > 0L && isFIFO && !issueDirect) {
			 // A new FIFO item issued through a work order but not directly takes the oldest FIFO
			 // purchase for its product, size and quality grade in the stock room.
			 pdUniqueItemFixedInfo.getOldestFIFOPurchaseInfo(uniqueItemFixedInfo, stockRoomID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItemFixedInfo.getQualityGrade().getID(), new Date(System.currentTimeMillis()));
		 } else if (uniqueItem.getID() > 0L && isFIFO){
			  // An existing FIFO item takes its purchase info from the work order that issued it.
			  // Here stockRoomID is -1 when a work order was given.
			  pdUniqueItemFixedInfo.getFIFOPurchaseInfoViaWO(uniqueItemFixedInfo, stockRoomID, uniqueItemFixedInfo.getIssuedByWorkOrder().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItemFixedInfo.getQualityGrade().getID(), new Date(System.currentTimeMillis()));
		  }

		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Sets the exchange charge status. Code 1 is used without the module, without a work order,
	 * when a COG item was already replaced by this work order, or when the work order is not a
	 * replacement. Otherwise codes 6 and 0 come from the customer's exchange charge setting.
	 */
	public void setIssueHistoryExchangeChargeStatus(IssueHistory issueHistory, long workOrderID, WearerEmployment wearerEmployment) throws ServerArchipelException{
		if(AppServer.getInstance().hasModule(ABSModules.GARMENTEXCHANGECHARGE) && workOrderID > 0){
			boolean existCOGReplaced = pdWorkOrder.existsCOGItemReplacedByWorkOrder(workOrderID, wearerEmployment.getID());
			boolean isWOForReplacement = pdWorkOrder.isReplacementWorkOrder(workOrderID);

			if(existCOGReplaced || !isWOForReplacement)
				issueHistory.setExchangeChargeStatus((byte) 1);
			else if (!pdCustomerExtraInfo.isCustomerUsingExchangeCharge(issueHistory.getCustomer().getID())) {
				// customer does not use exchange charge
				issueHistory.setExchangeChargeStatus((byte) 6);
			} else {
				// customer uses exchange charge
				issueHistory.setExchangeChargeStatus((byte) 0);
			}
		} else{
			 issueHistory.setExchangeChargeStatus((byte) 1);
		}
	}

	/**
	 * Rags the MBYO smart barcode linked to one wearer inventory. This runs only with the buyout
	 * charge and smart barcode modules, a customer using the buyout charge, and the plant setting
	 * DETERMINESTARTRENT equal to 0.
	 */
	public void ragSmartBarcodeMBYOLinkedToThisItem(long customerID, long wearerInventoryID) throws ServerArchipelException{
		long plantID = (getSession().getCurrentBusinessUnit()).getPlant().getID();
		// The automatic flags 4, 7 and 16 for the plant are read once and passed to the rag call.
		List<Flag> flagsFromCache = Arrays.asList(AppServer.getInstance().getAutoFlag(4, plantID),
				AppServer.getInstance().getAutoFlag(7, plantID),
				AppServer.getInstance().getAutoFlag(16, plantID));

		if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) && pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(customerID) && AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES) &&
				AppServer.getInstance().getIntSettingValue((getSession().getCurrentBusinessUnit()).getPlant(), "DETERMINESTARTRENT") == 0) {

			SelectionCriteria sc = new SelectionCriteria();
			ReasonCode reasonCodeProcessLostItems = null;

			try {
				// The first reason code marked for processing lost items is used. When the list is
				// empty, get(0) throws, the error is only logged, and null is passed on.
				sc.addCondition("processlostitems", 1, "Y", 9);
				List<ReasonCode> list = pdReasonCode.getCollection(sc);
				reasonCodeProcessLostItems = list.get(0);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgReasonCodeLost"));
			}

			RagReason ragReasonProcessLostItems = null;
			try {
				// The same criteria object is reused, so its conditions must be cleared before the
				// rag reason query.
				sc.resetConditions();
				sc.addCondition("PROCESSLOSTITEMS", 1, "Y", 9);
				List<RagReason> list = pdRagReason.getCollection(sc);
				ragReasonProcessLostItems = list.get(0);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgReasonRagLost"));
			}

			// rag only the smart barcode linked to this wearer inventory
			long smartBarcodeID = pdUniqueItem.getSmartBarcodeMBYOForRagging(reasonCodeProcessLostItems, ragReasonProcessLostItems, wearerInventoryID);
			// An ID of 0 or below means no smart barcode is linked, so nothing is ragged.
			if (smartBarcodeID > 0) {
				UniqueItemNonPool smartBarcode = new UniqueItemNonPool(smartBarcodeID);
				pdUniqueItem.ragUniqueItem(smartBarcode, reasonCodeProcessLostItems, ragReasonProcessLostItems, this, false, flagsFromCache);
			}
		}
	}

	/**
	 * Creates a non-unique item for the wearer inventory and queues its code and name labels. It
	 * returns the printer queue records that were created, which may be an empty list.
	 */
	public ArrayList issueNonPoolNonUniqueItem(WearerInventory wearerInventory, WearerEmployment wearerEmployment,
                                               Date startDateFullRent, Date flagStartDate, ReasonCode reasonCode, boolean itemFreeOfCharge, int garmSeqNo,
                                               long codeLabelLayoutID, long nameLabelLayoutID, long codeLabelPrinterID, long nameLabelPrinterID,
                                               boolean putMissingFlag, Date missingFlagDate, SubstituteProduct substProduct, SubstituteSize substSize,
                                               long workorderLineID)
		throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		Flag flagSubstitute = getAutomaticFlag(12);

		NonUniqueItem nonUniqueItem = new NonUniqueItem(-1L);
		nonUniqueItem.setWearerInventory(wearerInventory);
		nonUniqueItem.setIssueDate(today);
		nonUniqueItem.setStartRentDate(startDateFullRent);
		nonUniqueItem.setSequenceNumber(garmSeqNo);
		nonUniqueItem.setReasonCode(reasonCode);

		// If item is free of charge the Free of Charge flag should be put on the item
		if (itemFreeOfCharge) {
			nonUniqueItem.setFlag(getAutomaticFlag(5));
			if (nonUniqueItem.getFlag() != null)
				nonUniqueItem.setFlagStartDate(flagStartDate);
		}
		// If item is missing the Missing flag should be put on the item
		else if (putMissingFlag) {
			nonUniqueItem.setFlag(getAutomaticFlag(11));
			if (nonUniqueItem.getFlag() != null)
				nonUniqueItem.setFlagStartDate(missingFlagDate);
		}
		nonUniqueItem.setFreeItem(itemFreeOfCharge);

		// A substitute overrides any free or missing flag with the substitute flag, starting from
		// the maximum date. substSize must be non-null whenever substProduct is.
		if (substProduct != null) {
			nonUniqueItem.setSubstituteProduct(substProduct.getProduct());
			nonUniqueItem.setSubstituteSizeDefinition(substSize.getSize());
			nonUniqueItem.setFlag(flagSubstitute);
			nonUniqueItem.setFlagStartDate(ABSDateUtils.getABSMaxDate());
		}

		if (substProduct != null && workorderLineID > 0){
			nonUniqueItem.setSubstituteWorkOrderLine(new WorkOrderLine(workorderLineID));
		}
		
		// The item is created before the labels are queued so that the queue records and log
		// messages carry its ID.
		pdNonUniqueItem.create(nonUniqueItem);
		ArrayList printQueuesToReturn = new ArrayList();
		// A label failure is only logged and does not undo the issued item. Each label is skipped
		// when its printer or layout is -1.
		try {
			if (codeLabelPrinterID != -1 && codeLabelLayoutID != -1) {
				printQueuesToReturn.add(applicationAccessService.createPrinterQueueRecord(nonUniqueItem, 4, codeLabelPrinterID, codeLabelLayoutID, 1, today, garmSeqNo, false));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Code Label not printed when issuing non unique item " + nonUniqueItem.getID());
		}

		try {
			if (nameLabelPrinterID != -1 && nameLabelLayoutID != -1) {
				BusinessUnit invoiceBU = pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(), nonUniqueItem.getWearerInventory().getProduct().getID());
				printQueuesToReturn.add(applicationAccessService.createPrinterQueueRecord(nonUniqueItem, 2, nameLabelPrinterID, nameLabelLayoutID, 1, today, garmSeqNo, invoiceBU, false));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Name Label not printed when issuing non unique item " + nonUniqueItem.getID());
		}

		// rag the smart barcode MBYO linked to this wearer inventory
		ragSmartBarcodeMBYOLinkedToThisItem(nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().getID(), nonUniqueItem.getWearerInventory().getID());
		return printQueuesToReturn;
	}

	public void putAssignedInCirculationOnDeliveryNote(long uniqueItemID, Date deliveryDate) throws ServerArchipelException {
		putAssignedInCirculationOnDeliveryNote(uniqueItemID, deliveryDate, false);
	}

	/**
	 * Puts an assigned unique item in circulation, or marks it for delayed circulation, when its
	 * start rent source is 0 or 2. IDs of 0 or below are ignored. A missing ID code is only logged
	 * at debug level before the lookup.
	 */
	public void putAssignedInCirculationOnDeliveryNote(long uniqueItemID, Date deliveryDate, boolean bDelayInCirc) throws ServerArchipelException {
		if (uniqueItemID > 0L) {
			// This stores the delay flag on the instance as well, so later calls on this prototype
			// bean see it.
			this.bDelayInCirc = bDelayInCirc;
			// get info of ui from db
			String IDCode = this.pdUniqueItem.getPrimaryOrSecondaryID(uniqueItemID, true);
			if (logger.isDebugEnabled() && IDCode == null)
				logger.debug("putAssignedInCirculationOnDeliveryNote. Cannot find IDCode for uniqueItemID = " + uniqueItemID);
			UniqueItem uniqueItem = this.pdUniqueItem.getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), IDCode);
			//check if item is assigned and can be put in circulation
			Status statusAssigned = new Status(AppServer.getInstance().getStatusID("UI", "30", getSession().getLocale()));
			// Status codes: "30" is assigned and "20" is in circulation.
			if (uniqueItem.getStatus().getID() ==  statusAssigned.getID() &&
					(uniqueItem.getStartRentFrom() == 2 ||
					uniqueItem.getStartRentFrom() == 0)) {
				// get fixed info from db

				uniqueItem.setUniqueItemFixedInfo(new UniqueItemFixedInfo(uniqueItem.getID()));
				pdUniqueItemFixedInfo.loadInfo(uniqueItem.getUniqueItemFixedInfo());
				// get status in circulation
				Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
				// get info belong to assigned status of item
				if (uniqueItem instanceof UniqueItemPool) {
					// Fills in the distribution point, department and customer details of the last
					// link so that the status change records them.
					if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null) {
						pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
					} else if (((UniqueItemPool)uniqueItem).getLastDistributionPointLink() != null) {
						DistributionPoint dip = new DistributionPoint((((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).getID());
						pdDistributionPoint.loadRelatedInfo(dip);
						(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).setDistributionPointNumber(dip.getDistributionPointNumber());
						(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).setDescription(dip.getDescription());
						DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
						dept.setDepartmentNumber(dip.getDepartment().getNumber());
						dept.setDescription(dip.getDepartment().getDescription());
						CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
						cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
						cust.setName(dip.getDepartment().getCustomer().getName());
						dept.setCustomerLink(cust);
						(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()).setDepartmentLink(dept);
					}
				} else if (uniqueItem instanceof UniqueItemNonPool) {
					if (((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null) {
						pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
					}
					if (((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink() != null) {
						pdWearerEmploymentLink.loadInfo(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink());
						// The link's distribution point is updated in place with the freshly
						// loaded number, description and department.
						DistributionPoint dip = new DistributionPoint((((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().getID());
						pdDistributionPoint.loadRelatedInfo(dip);
						(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().setDistributionPointNumber(dip.getDistributionPointNumber());
						(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().setDescription(dip.getDescription());
						DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
						dept.setDepartmentNumber(dip.getDepartment().getNumber());
						dept.setDescription(dip.getDepartment().getDescription());
						CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
						cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
						cust.setName(dip.getDepartment().getCustomer().getName());
						dept.setCustomerLink(cust);

						(((UniqueItemNonPool)uniqueItem).getLastWearerEmploymentLink()).getDistributionPoint().setDepartmentLink(dept);
					}
				}
				// put item in circulation
				if (!bDelayInCirc){
					uniqueItem.setPrevStatus(uniqueItem.getStatus());
					uniqueItem.setStatus(statusInCirc);
					uniqueItem.setStatusChangeDate(new Timestamp(deliveryDate.getTime()));
					uniqueItem.setStartRentFrom(0);
				}else{
					uniqueItem.setStatus(statusAssigned);
					uniqueItem.setPrevStatus(uniqueItem.getPrevStatus());
					uniqueItem.setStartRentFrom(4);
				}
				
				// Item state is stored before the status change transaction is written. Type 24 is
				// used for circulation and 35 for a delay.
				pdUniqueItem.storeInfo(uniqueItem);

				//create status change
				if (!bDelayInCirc){
					long transactionTypeID = 24L;
					putAssignedInCirculation(uniqueItem, deliveryDate, new Timestamp(System.currentTimeMillis()), transactionTypeID, deliveryDate, bDelayInCirc);
				}else{
					long transactionTypeID = 35L;
					putAssignedInCirculation(uniqueItem, deliveryDate, new Timestamp(System.currentTimeMillis()), transactionTypeID, deliveryDate, bDelayInCirc);	
				}
			}
		}
	}

	/**
	 * Rags a unique item from stock as a stock correction.
	 * @param uniqueitem
	 * @param ragReason
	 * @param modifiedStock
	 * @param reason
	 * @throws ServerArchipelException
	 */
	public void ragUniqueItemFromStockCorrection( UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock, ReasonCode reason) throws ServerArchipelException{
		// Same as the plain stock rag, but recorded as a stock correction with a reason code.
		ragUniqueItemFromStock(false, uniqueitem, ragReason, modifiedStock, true, reason);
	}
	
	public void ragUniqueItemFromStock( UniqueItem uniqueitem, RagReason ragReason, boolean modifiedStock) throws ServerArchipelException{
		ragUniqueItemFromStock(false, uniqueitem, ragReason, modifiedStock, false, null);	
	}
	
	
}
