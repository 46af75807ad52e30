package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

	/**
	 * Use this method for returning (credit)returned items to stock
	 * 
	 * @param uniqueItem {@link UniqueItem} which will be returned
	 * @param workorderID ID of workorder
	 * @param updateStatusToInProgress boolean flag
	 * @param updateStatusToCompleted boolean flag
	 * @param workorderLineID ID of workorder line
	 * @param qtyReturned quantity value
	 * @param unique boolean flag
	 * @param srl {@link StockRoomLocation}
	 * @param customerRelated boolean flag
	 * @param sizeID ID of size
	 * @param grade quality grade
	 * @param rag boolean flag
	 * @param ragReason {@link RagReason}
	 * @throws ServerArchipelException An exception which is thrown by server methods
	 */
	public void returnCreditItems(UniqueItem uniqueItem, long workorderID, boolean updateStatusToInProgress,
			boolean updateStatusToCompleted, long workorderLineID, int qtyReturned,
			boolean unique, StockRoomLocation srl, boolean customerRelated, long sizeID, QualityGrade grade, boolean rag, RagReason ragReason)
					throws ServerArchipelException {
		// Get timestamp
		Date today = new Date(System.currentTimeMillis());
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		// Get workorder
		WorkOrder wo = new WorkOrder(workorderID);
		pdWorkOrder.load(wo);
		// Load customer and currency
		pdCustomer.loadInfo(wo.getCustomer());
		pdCurrency.loadInfo(wo.getCustomer().getCurrency());
		// Switch status of workorder
		if (updateStatusToCompleted) {
			long statusID = AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale());
			wo.setStatus(new Status(statusID));
			wo.setCompletionDate(today);
			// Store
			pdWorkOrder.store(wo);
		} else if (updateStatusToInProgress) {
			long statusID = AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale());
			wo.setStatus(new Status(statusID));
			// Store
			pdWorkOrder.store(wo);
		}

		// Get WorkOrderline
		WorkOrderLine wol = new WorkOrderLine(workorderLineID);
		// Update quantity-returned and completionDate
		pdWorkOrderLine.load(wol);
		wol.setQuantityReturned(wol.getQuantityReturned() + qtyReturned);
		// Completion is set only on an exact match; a batch that pushes quantity returned past
		// quantity to be credited leaves the line without a completion date.
		if (wol.getQuantityReturned() == wol.getQuantityToBeCredited()) {
			wol.setCompletionDate(today);
		}
		pdWorkOrderLine.store(wol);

		// Create GarmentSalesHistory-instance
		long invoiceBU = pdCustomerActivities.getInvoiceBUForCustProduct(

				wo.getCustomer().getID(),
				wol.getProduct().getID(),
				getSession().getCurrentBusinessUnit().getID());

		// Lookup falls back in three steps: the invoice unit for this customer and product at the
		// current business unit, then the same with -1 as the unit argument, then the customer's
		// default business unit.
		if (invoiceBU == -1) {
			invoiceBU = pdCustomerActivities.getInvoiceBUForCustProduct(wo.getCustomer().getID(), wol.getProduct().getID(),
					-1);
		}
		if (invoiceBU == -1) {
			invoiceBU = wo.getCustomer().getDefaultBU().getID();
		}
		GarmentSalesHistory gsh = new GarmentSalesHistory();
		// TODO Create correct scan and gsh for articles which are not stored in
		// Uniqueitem
		gsh.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		gsh.setInvoiceBusinessUnit(new BusinessUnit(invoiceBU));
		gsh.setCustomer(wo.getCustomer());
		gsh.setDepartment(wo.getDistributionPoint().getDepartment());
		gsh.setDistributionPoint(wo.getDistributionPoint());
		gsh.setProduct(wol.getProduct());
		gsh.setSizeDefinition(wol.getSizeDefinition());
		// Unique item
		if (unique) {
			gsh.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
			gsh.setUniqueItem(uniqueItem);
			// A unique item always books exactly one piece as a negative (credit) quantity,
			// whatever qtyReturned says; only non-unique lines use qtyReturned.
			gsh.setQuantity(-1);
			gsh.setPrimaryID(uniqueItem.getPrimaryID());
		} else {
			gsh.setQualityGrade(wol.getRequestedGrade());
			gsh.setQuantity(-qtyReturned);
		}
		if (srl != null) {
			gsh.setStockRoom(srl.getStockRoom());
		}
		gsh.setSalesdate(timestamp);
		gsh.setCustomerRelated(customerRelated);
		gsh.setResValPercentage(100D);
		gsh.setSalesPrice(wol.getSalesPrice());
		// Status = exists
		gsh.setStatus(1);
		// TODO: Correct year and week for invoice
		gsh.setYear(ABSDateUtils.getYearNumber(today));
		gsh.setWeek(ABSDateUtils.getWeekNumber(today));
		gsh.setDay(ABSDateUtils.getABSDayOfWeek(today));
		gsh.setCurrency(wo.getCustomer().getCurrency());
		// The amount stays positive even though the quantity is negative. Example: qtyReturned 3
		// at sales price 12.345 with 2 invoice decimals gives 37.04 (exact product 37.035,
		// rounding as ABSNumberUtils.round applies it).
		gsh.setAmount(ABSNumberUtils.round(qtyReturned * wol.getSalesPrice(), wo.getCustomer().getCurrency().getInvoiceAmountDecimals()));
		// Set workorderline-ID for relation with WorkOrderline and Stock
		gsh.setWorkOrderLine(wol);
		// Set reason code of the workorderline
		gsh.setReasonCode(wol.getReasonCode());

		// Store GarmentSalesHistory
		pdGarmentSalesHistory.create(gsh);
		// Rag check
		RaggedItem ragitem = null;
		// The ragged item is only built here; it is created after the unique item is removed
		// further down, so nothing is written for it in this block.
		if (rag) {
			if (uniqueItem != null) {
				ragitem = uniqueItem.makeRaggedItem(ragReason);
				// Set distribution-point to pools
				if (uniqueItem instanceof UniqueItemPool) {
					if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
						ragitem.setDistributionPointLink(new DistributionPointLink(((UniqueItemPool) uniqueItem).getDistributionPoint().getID()));
					}
					if (uniqueItem.getLastDistributionPoint() != null) {
						// The condition tests the base class getter but copies the pool-specific
						// link.
						ragitem.setLastDistributionPointLink(((UniqueItemPool) uniqueItem).getLastDistributionPointLink());
					}
				}
				// Set reasoncode
				ragitem.setReasonCode(wol.getReasonCode());
			}
		}
		// Update (not removed) UniqueItem
		if (!(uniqueItem == null) && !rag) {
			uniqueItem.setCustomerOwned(false);
			if (customerRelated) {
				uniqueItem.setRelatedCustomer(pdCustomer.getCustomerRelatedInfo(wo.getCustomer().getID()));
			} else {
				uniqueItem.setRelatedCustomer(null);
			}
			uniqueItem.setPrevStatus(uniqueItem.getStatus());
			uniqueItem.setStatus(getStatus("10"));
			// The previous stay has to be captured before setStay, otherwise prevStay would equal
			// the new stay and the scan below would record no transition.
			uniqueItem.setPrevStay(uniqueItem.getStay());
			uniqueItem.setStayChangeDate(timestamp);
			uniqueItem.setStay(
					new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
			uniqueItem.setLastScanDate(timestamp);
			uniqueItem.setPoolItem(0);
			if (uniqueItem instanceof UniqueItemPool) {
				UniqueItemPool uinp = (UniqueItemPool) uniqueItem;
				if (uinp.getDistributionPoint() != null) {
					// The current distribution point is kept as the last one before it is cleared,
					// so the pool item remembers where it came from.
					uinp.setLastDistributionPointLink(new DistributionPointLink(uinp.getDistributionPoint().getID()));
				}
				uinp.setDistributionPoint(null);
			}
			// UniqueItem could have another sizeID as the set one
			uniqueItem.setSizeDefinition(new SizeDefinition(sizeID));
			uniqueItem.setItemInfoUpdateDate(today);
			uniqueItem.getUniqueItemFixedInfo().setLastOnStockDate(today);
			uniqueItem.getUniqueItemFixedInfo().setDaysInStockPrevious(0);
			uniqueItem.getUniqueItemFixedInfo().setQualityGrade(grade);
			uniqueItem.getUniqueItemFixedInfo().setReasonCode(wol.getReasonCode());
			uniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(srl);
			pdUniqueItem.store(uniqueItem);
		}
		// TODO Correct way to handle non-unique articles
		long transactionTypeID = 53L;
		// Only unique items get a scan; non-unique returns produce only the sales history and
		// stock update.
		if (uniqueItem != null) {
			Scan scan = new Scan();
			scan.setBusinessUnit(getSession().getCurrentBusinessUnit());
			scan.setPrimaryID(uniqueItem.getPrimaryID());
			scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
			scan.setScanTimestamp(timestamp);
			scan.setCustomerLink(new CustomerLink(wo.getCustomer().getID()));
			scan.setDistributionPointLink(new DistributionPointLink(wo.getDistributionPoint().getID()));
			scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
			scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
			// Without rag the scan copies the stay and status just stored on the item. With rag
			// the item keeps its old values, so the target stay and status "40" are set directly
			// and the item's current stay becomes the previous one.
			if (!rag) {
				scan.setStay(uniqueItem.getStay());
				scan.setStatus(uniqueItem.getStatus());
				scan.setPrevStay(uniqueItem.getPrevStay());
			} else {
				scan.setStay(new Stay(
						AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
				scan.setStatus(getStatus("40"));
				scan.setPrevStay(uniqueItem.getStay());
			}
			scan.setScanStation(getSession().getWorkstationCode());
			scan.setTransactionType(new TransactionType(transactionTypeID));
			scan.setReasonCode(wol.getReasonCode());
			scan.setCustomerOwned(false);
			scan.setQualityGrade(grade);
			// TODO: Correct year and week for scan.
			scan.setYear(ABSDateUtils.getYearNumber(today));
			scan.setWeek(ABSDateUtils.getWeekNumber(today));
			scan.setDayNo(ABSDateUtils.getABSDayOfWeek(today));
			pdScan.create(scan);
		}
		// Finish operations when rag: remove UniqueItem and create ragged item
		if (rag && (uniqueItem != null)) {
			pdUniqueItem.remove(uniqueItem.getID());
			pdRaggedItem.create(ragitem);
		}
		// Update passive stock when passive-item and not rag
		if (!rag && wol.getProduct().isRecordPassiveStock()) {
			// A rag return never touches passive stock.
			if(uniqueItem != null){
				updateStockQuantityForReturnToStock(uniqueItem, transactionTypeID, workorderLineID);
			} else { // not uniqueitem
				ArrayList<StockRoomLocation> locations = new ArrayList<StockRoomLocation>();
				// srl is added before the null check, so the list may hold a null entry; it is
				// only used when srl and its stock room are present.
				locations.add(srl);
				if (srl != null && srl.getStockRoom() != null) {
					// Add non-uniqueItem stock
					ReturnToStockNonUIPO dto = fillReturnToStockPo(
							qtyReturned,
							srl.getStockRoom().getID(),
							customerRelated,
							grade.getID(),
							wo.getCustomer().getID(), wol, wol.getReasonCode());
					dto.setStockroomLocations(locations);
					updateStockQuantityForReturnToStockNonUnique(dto, -1, transactionTypeID, null, -1, "",
							-1);
				}
			}
		}
	}

	/**
	 * This method fills return to stock for non UNIQUE
	 * 
	 * @param qtyReturned quantity value
	 * @param stockRoomID ID of stock room
	 * @param customerRelated boolean flag
	 * @param gradeID quality grade
	 * @param customerID ID of customer
	 * @param wol {@link WorkOrderLine}
	 * @param reasonCode {@link ReasonCode}
	 * @return {@link ReturnToStockNonUIPO}
	 */
	private ReturnToStockNonUIPO fillReturnToStockPo(int qtyReturned, long stockRoomID, boolean customerRelated,
			long gradeID, long customerID, WorkOrderLine wol, ReasonCode reasonCode) {
		ReturnToStockNonUIPO dto = new ReturnToStockNonUIPO();
		dto.setCustomerRelated(customerRelated);
		dto.setProductID(wol.getProduct().getID());
		dto.setSizeID(wol.getSizeDefinition().getID());
		dto.setCustomerID(customerID);
		dto.setQuantity(qtyReturned);
		dto.setReasonCode(reasonCode);
		dto.setQualityGrade(new QualityGrade(gradeID));
		dto.setStockroomID(stockRoomID);
		return dto;
	}

	/**
	 * Method for changing owner of item from one tot an another customer
	 * 
	 * @param uniqueItemID ID of item
	 * @param customerID ID of customer
	 * @param temporary boolean flag
	 * @throws ServerArchipelException
	 */
	public void moveGarmentToAnotherCustomer(long uniqueItemID, long customerID, boolean temporary) throws ServerArchipelException {
		// Load item
		UniqueItemNonPool uinp = new UniqueItemNonPool(uniqueItemID);
		pdUniqueItem.loadInfo(uinp);
		pdUniqueItemNonPool.loadInfo(uinp);
		// TODO Is the WearerEmployment already set?
		// Load fixedInfo
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uinp.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		if (uif.getQualityGrade() != null) {
			pdQualityGrade.loadInfo(uif.getQualityGrade());
		}
		uinp.setUniqueItemFixedInfo(uif);
		// Get highest active wearer
		long wearernr = pdWearer.getMaxWearerActive(customerID);
		long wearerID = 0;
		try {
			wearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", customerID, "WEARERNUMBER", wearernr);
		} catch(ExhaustedResultSetException e) {
			throw new ServerArchipelException(res.getString("msgNoWearer"));
		}
		WearerInventory wi = pdWearerInventory.getFirstWearerInventory(wearerID,
				uinp.getProduct().getID(), uinp.getSizeDefinition().getID());
		// If there isn't a wearerInventory record yet, create a new one
		if (wi == null) {
			// In the wearerinventory is a reference to a wearerEmployment.
			// But a wearer, can have more than one wearerEployment
			// For now the first WearerEmployment will be set
			List employments = pdWearerEmployment.loadAll(wearerID);
			wi = new WearerInventory();
			// Only the first employment is used; a wearer with no employment at all makes get(0)
			// throw.
			wi.setWearerEmployment((WearerEmployment) employments.get(0));
			wi.setProduct(uinp.getProduct());
			wi.setSizeDefinition(uinp.getSizeDefinition());
			wi.setFinishingMethod(uinp.getFinishingMethod());
			wi.setChangesPerWeek(1);
			// Free extra garments count against the free-of-charge quantities, all others against
			// circulating and max inventory, both when creating and when incrementing.
			if (uinp.isFreeExtraGarment()) {
				wi.setFreeOfChargerQty(1);
				wi.setMaxFreeOfCharge(1);
			} else {
				wi.setCircInventory(1);
				wi.setMaxInventory(1);
			}
			wi.setDateActive(new Date(System.currentTimeMillis()));
			wi.setDateInActive(ABSDateUtils.getABSMaxDate());
			wi.setPersonalizedGarment(true);
			// Store to db;
			pdWearerInventory.create(wi);
		} else {
			if (uinp.isFreeExtraGarment()) {
				wi.setFreeOfChargerQty(wi.getFreeOfChargerQty() + 1);
				wi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge() + 1);
			} else {
				wi.setCircInventory(wi.getCircInventory() + 1);
				wi.setMaxInventory(wi.getMaxInventory() + 1);
			}
			pdWearerInventory.store(wi);
		}
		// Decrease old wearerInventory with one
		pdWearerInventory.loadInfo(uinp.getWearerInventory());
		uinp.getWearerInventory().setCircInventory(uinp.getWearerInventory().getCircInventory() - 1);
		if (uinp.getWearerInventory().getCircInventory() < 0) {
			uinp.getWearerInventory().setCircInventory(0);
		}
		uinp.getWearerInventory().setMaxInventory(uinp.getWearerInventory().getMaxInventory() - 1);
		if (uinp.getWearerInventory().getMaxInventory() < 0) {
			uinp.getWearerInventory().setMaxInventory(0);
		}
		pdWearerInventory.store(uinp.getWearerInventory());
		// Switch wearer
		// Backup wearer when temporary
		if (temporary) {
			uinp.setOriginalWearerEmployment(uinp.getWearerEmployment());
			uinp.setOriginalWearerInventory(uinp.getWearerInventory());
			uinp.setMovedDate(new Date(System.currentTimeMillis()));
		} else {
			uinp.setOriginalWearerEmployment(null);
			uinp.setOriginalWearerInventory(null);
			uinp.setMovedDate(null);
		}
		// The new employment is loaded after being set, so the wearer is available for the
		// customer change below.
		uinp.setWearerEmployment(wi.getWearerEmployment());
		pdWearerEmployment.loadInfo(uinp.getWearerEmployment());
		uinp.setWearerInventory(wi);
		// Store data
		pdUniqueItemNonPool.storeInfo(uinp);
		// Set the new customer on the wearer
		uinp.getWearerEmployment().getWearer().setCustomer(pdCustomer.getCustomerMinimalInfo(customerID));
		// Create a scan
		Scan scan = uinp.makeScan(getSession().toUserSession(), 88L);
		pdScan.create(scan);
	}

	/**
	 * Method used for receiving serial dismounted items
	 * 
	 * @param uniqueitem {@link UniqueItem}
	 * @param normLifeTime normal life time
	 * @param workOrder {@link WorkOrder}
	 * @param wolID ID of {@link WorkOrderLine}
	 * @param qualityGradeID ID of quality grade
	 * @param isCustomerRelated boolean flag
	 * @throws ServerArchipelException
	 */
	public void receiveItemsFromDismountingOrderUnique(UniqueItem uniqueitem, int normLifeTime, WorkOrder workOrder,
			long wolID, long qualityGradeID, boolean isCustomerRelated) throws ServerArchipelException {
		Date currentDate = new Date(System.currentTimeMillis());
		// The business unit is captured before fillUniqueItemForDismounting changes the item,
		// because the out-of-circulation history needs the old one.
		BusinessUnit oldBusinessUnit = uniqueitem.getBusinessUnit();
		long transactionTypeID = 0;
		// Transaction type: 15 when there is no previous status, 16 when the previous status code
		// is "30", otherwise it stays 0.
		if (uniqueitem.getPrevStatus() != null) {
			pdStatus.loadInfo(uniqueitem.getPrevStatus());
			if (uniqueitem.getPrevStatus().getCode().equals("30")) {
				transactionTypeID = 16L;
			}
		} else {
			transactionTypeID = 15L;
		}

		fillUniqueItemForDismounting(uniqueitem, workOrder, isCustomerRelated);
		// Now switch quality grade, the type gained after receiving the goods.
		// Thus after decoding and grading in the factory...

		uniqueitem.getUniqueItemFixedInfo().setQualityGrade(new QualityGrade(qualityGradeID));
		uniqueitem.getUniqueItemFixedInfo().setLastOnStockDate(currentDate);
		uniqueitem.getUniqueItemFixedInfo().setDaysInStockPrevious(0);
		// The days in circulation are added before the issue date could change. Example: 40
		// previous days plus an issue 10 days ago gives 50.
		uniqueitem.getUniqueItemFixedInfo().setDaysInCircPrevIssue(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()
				+ ABSDateUtils.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate));

		// Delete route when present
		// Get route and delete it.
		UniqueItemRoute uir = new UniqueItemRoute(uniqueitem.getID());
		// Any load failure is taken to mean the item has no route.
		try {
			pdUniqueItemRoute.loadInfo(uir, false);
			uniqueitem.setUniqueItemRoute(uir);
		} catch (Exception e) {
			uniqueitem.setUniqueItemRoute(null);
		}

		// Reset the route info. We are back in stock.
		if (uniqueitem.getUniqueItemRoute() != null) {
			pdUniqueItemRoute.remove(uniqueitem.getID());
		}
		// Remove flags
		ArrayList flags = pdUniqueItemFlag.loadAll(
				uniqueitem.getID(), false);
		if (flags != null) {
			Iterator it = flags.iterator();
			UniqueItemFlag flag = null;
			while(it.hasNext()){
				flag = (UniqueItemFlag)it.next();
				// Flags are marked 'D' instead of being removed from the list, so the store below
				// deletes them.
				flag.setDbFlag('D');
			}
			uniqueitem.setAllUniqueItemFlags(flags);
		}
		pdUniqueItem.store(uniqueitem);
		// Make a scan
		Scan scan = fillScanForDismounting(uniqueitem, workOrder, transactionTypeID);
		pdScan.create(scan);

		// Remove all related delivery scans
		pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueitem.getID());

		// Make outofscope record
		OutOfCirculationHistory history = fillOutOfCirculationHistoryForDismounting(uniqueitem, workOrder,
				oldBusinessUnit, normLifeTime);
		if (history != null) {
			pdOutOfCirculationHistory.create(history);
			// Now check if restocking fee has to be charged.
			history.setChargeType(2);
			boolean chargeCustomer = pdCustomer.isCustomerChargeRestockingFee(history
					.getCustomer().getID());

			// Status 0 means the fee is charged; it needs both a chargeable reason code and a
			// customer who is charged restocking fees.
			if (history.getReasonCode().isChargeRestockingFee()
					&& chargeCustomer) {
				history.setStatus(0);
			} else {
				history.setStatus(1);

			}

			// Now create OOCH for restocking fee
			pdOutOfCirculationHistory.create(history);
		}
		/** ************************************************************************ */
		/** Also update the stockrooms when necessary. */
		/** ************************************************************************ */
		long stockTransactionID = -1;
		// Check if stockroom module is in license
		int value = ServerMgr.getInstance().checkForModuleAvailability(
				getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.MAG);

		// A module check result of 0 means the stockroom licence is valid; 1 logs an expiry
		// warning; any non-zero value skips the stock update.
		if (value != 0) {
			if (value == 1) {
				// Write expired warning to exceptionfile
				ExceptionHandlerServer.handleWithLogOnly(new Exception("Licence for stockroom has expired !"),
						"Licence stockroom");
			}
		} else if (pdProduct.isRecordPassiveStock(uniqueitem.getProduct().getID())) {
			stockTransactionID = updateStockQuantityForReturnToStock(uniqueitem,
					transactionTypeID);
		}
		// When a workorderline is available, then the quantityreturned is
		// updated
		WorkOrderLine wol = new WorkOrderLine(wolID);
		// Update quantity-returned
		pdWorkOrderLine.loadInfo(wol);
		// Each call returns exactly one unique item, so the returned quantity increases by one.
		wol.setQuantityReturned(wol.getQuantityReturned() + 1);
		pdWorkOrderLine.store(wol);

		// Get workorder
		WorkOrder wo = wol.getWorkOrder();
		pdWorkOrder.loadInfo(wo);
		// If the status of the MO is not completed, then put the status into
		// in progress state
		long statusMOCompleted = AppServer.getInstance().getStatusID("MO", "30", getSession().getLocale());
		// A completed order keeps its status; any other status becomes "in progress".
		if (wo.getStatus().getID() != statusMOCompleted) {
			long statusMoInProgress = AppServer.getInstance().getStatusID("MO", "20", getSession().getLocale());
			wo.setStatus(new Status(statusMoInProgress));

			pdWorkOrder.store(wo);
		}

		// A stock transaction is linked to the order line only when the stock update above
		// actually produced an ID.
		if (stockTransactionID > 0) {
			stockRoomService.createOrStoreWorkOrderStockTransaction(stockTransactionID, wol.getID(),
					1L);
		}
	}

}
