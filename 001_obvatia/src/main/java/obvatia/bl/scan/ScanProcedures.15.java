package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

	/**
	 * Books items returned from a dismounting work order as non-unique stock. It writes
	 * out-of-circulation history, optionally returns stock, and moves the work order on unless it
	 * is already in the status held as statusMOCompleted.
	 */
	public void receiveItemsFromDismountingOrderNonUnique(WorkOrder workOrder, WorkOrderLine workOrderLine,
			int normLifeTime, boolean customerRelated, ReasonCode reasonCode, long qualityGradeID,
			ArrayList stockRoomLocations, int quantity) throws ServerArchipelException {
		OutOfCirculationHistory history = null;
		StockRoomLocation srl = null;
		long statusMOCompleted = -1;

		statusMOCompleted = AppServer.getInstance().getStatusID("MO", "30", getSession()
				.getLocale());

		// Only the first location is used for the history and for the stockroom check. A null or
		// empty list leaves srl null, which skips the stock return below.
		if (stockRoomLocations != null && !stockRoomLocations.isEmpty()) {
			srl = (StockRoomLocation) stockRoomLocations.get(0);
		}

		history = fillOutOfCirculationHistoryForDismountingNU(workOrder, workOrderLine, normLifeTime, reasonCode,
				qualityGradeID, srl, quantity);

		if (history != null) {
			// The history is created once as filled in. It is then created again with charge type
			// 2 and a status that depends on the restocking fee.
			pdOutOfCirculationHistory.create(history);
			history.setChargeType(2);
			boolean chargeCustomer = pdCustomer.isCustomerChargeRestockingFee(history.getCustomer().getID());
			// Status 0 applies only when both the reason code and the customer ask for a
			// restocking fee. Otherwise the status is 1.
			if (history.getReasonCode().isChargeRestockingFee() && chargeCustomer) {
				history.setStatus(0);
			} else {
				history.setStatus(1);
			}
			pdOutOfCirculationHistory.create(history);
		}

		int value = ServerMgr.getInstance().checkForModuleAvailability(
				getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.MAG);
		// A module availability of 0 allows the stock return and 1 only logs an expired licence.
		// Any other value does neither.
		if (value == 0) {
			if (pdProduct.isRecordPassiveStock(workOrderLine.getProduct().getID()) && srl != null
					&& srl.getStockRoom() != null) {
				pdWorkOrderLine.loadInfo(workOrderLine);
				// The returned quantity accumulates on the freshly loaded line, so earlier returns
				// on the same line are kept.
				workOrderLine.setQuantityReturned(workOrderLine.getQuantityReturned() + quantity);
				pdWorkOrderLine.store(workOrderLine);

				// the stock transaction is delayed as long as the work order is not completed
				boolean stockTransactionDelayed = !(statusMOCompleted == workOrder.getStatus().getID());

				ReturnToStockNonUIPO dto = fillReturnToStockPo(quantity, srl.getStockRoom().getID(), customerRelated,
						qualityGradeID, workOrder.getCustomer().getID(), workOrderLine, reasonCode);
				dto.setStockroomLocations(stockRoomLocations);
				updateStockQuantityForReturnToStockNonUnique(dto, -1L, 15L, stockTransactionDelayed, -1L, "", -1L);
			}
		} else if (value == 1) {
			ExceptionHandlerServer.handleWithLogOnly(new Exception("Licence for stockroom has expired !"),
					"Licence stockroom");
		}
		// end check stockroom
		pdWorkOrder.loadInfo(workOrder);
		// The work order is reloaded first so this check sees its stored status. A completed order
		// is never moved back to in progress.
		if (workOrder.getStatus().getID() != statusMOCompleted) {
			long statusMoInProgress = AppServer.getInstance().getStatusID("MO", "20",
					getSession().getLocale());
			workOrder.setStatus(new Status(statusMoInProgress));
			pdWorkOrder.store(workOrder);
		}
	} // end receiveItemsFromDismountingOrderNonUnique

	/**
	 * Undoes an outscan batch.
	 * @param idCode the unique item to undo.
	 * @return 0 when done or nothing to undo, 1 when the item is not awaiting outscan, 2 when it is on a packing note (BNL).
	 * @throws ServerArchipelException when things go wrong.  
	 */
	public int undoOutscanSortBatch(String idCode) throws ServerArchipelException 
	{
		// The overloads fill in defaults: no scan time, outScanNoDelivery 0,
		// isOverAllUniqueGarmentID false, fromOSB true and scanType -1.
		return undoOutscanSortBatch(idCode,null,0);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID)
			throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,isOverAllUniqueGarmentID,0);
	}

	public int undoOutscanSortBatch(String idCode, int outScanNoDelivery) throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,null,outScanNoDelivery);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, int outScanNoDelivery)
			throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,false,outScanNoDelivery);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID,
			int outScanNoDelivery) throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,isOverAllUniqueGarmentID,outScanNoDelivery,true);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID,
			int outScanNoDelivery, boolean fromOSB) throws ServerArchipelException {
		return undoOutscanSortBatch(idCode,scanTime,isOverAllUniqueGarmentID,outScanNoDelivery,fromOSB,-1);
	}

	public int undoOutscanSortBatch(String idCode, Timestamp scanTime, boolean isOverAllUniqueGarmentID,
			int outScanNoDelivery, boolean fromOSB, int scanType) throws ServerArchipelException {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(idCode);
		int retVal = 0;
		Date today;
		Date deliveryDate;

		// Falls back to a lookup by ID code. Without a business unit the search runs at plant
		// level with -1 as the unit.
		if (currentUniqueItem == null)
		{
		if ( getSession().getCurrentBusinessUnit() != null)
		{
			currentUniqueItem = getUniqueItemByIDCode( getSession().getCurrentBusinessUnit().getID(), idCode, true, isOverAllUniqueGarmentID );
		}
		else
		{
			// Not in a business unit context, try to do it on plant level
			currentUniqueItem = getUniqueItemByIDCode(-1L, idCode, true, true );
		}
		}

		// From here on the item is dereferenced, so a code that matches nothing fails at this
		// point.
		UniqueItemFixedInfo uif = new UniqueItemFixedInfo(currentUniqueItem.getID());
		pdUniqueItemFixedInfo.loadInfo(uif);
		currentUniqueItem.setUniqueItemFixedInfo(uif);

		// The route is only loaded when no plant process is set. Any load failure stores a route
		// with ID 0, so later code never sees a null route.
		boolean scanByRoute = ((plantProcess == null) ? isScanByRoute() : false);
		if (scanByRoute) {
			UniqueItemRoute uir = new UniqueItemRoute(currentUniqueItem.getID());
			try {
				pdUniqueItemRoute.loadInfo(uir, false);
				currentUniqueItem.setUniqueItemRoute(uir);
			} catch (NoDataFoundException ndfe) {
				currentUniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));
			} catch (Exception e) {
				currentUniqueItem.setUniqueItemRoute(new UniqueItemRoute(0));
			}
		}
		if (currentUniqueItem instanceof UniqueItemNonPool) {
			if (((UniqueItemNonPool) currentUniqueItem).getWearerEmployment() != null) {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) currentUniqueItem).getWearerEmployment());
			}
		}

		long stayID = getStayIdForOutscanGarment();
		// Only an item whose stay is the outscan stay can be undone. Anything else returns 1
		// without changes.
		if (currentUniqueItem.getStay().getID() != stayID) {
			// Not awaiting outscan so can't be undone.
			retVal = 1;
		} else {
			today = new java.sql.Date(System.currentTimeMillis());
			deliveryDate = pdDeliveryScan.getDeliveryDateForDeliveryNoteOnDeliveryScans(currentUniqueItem.getID(),
					currentUniqueItem.getBusinessUnit().getID());

			if (deliveryDate != null) {
				// This item has a delivery scan regarding it.
				if (ABSDateUtils.compareSQLDates(deliveryDate, today) < 0) {
					// Different days between systems.
					retVal = 0;
				} else {
					String scanAction = null;
					switch (scanType) {
					case 3: // repairing
						scanAction = res.getString("msgTypeRepair");
						break;
					case 4: // rewashing
						scanAction = res.getString("msgTypeRewash");
						break;
					case 25: // treatment
						scanAction = res.getString("msgTypeTreatment");
						break;
					default:
						scanAction = res.getString("msgTypeReplacement");
						break;
				}
					boolean bnl = false;
					try {
						bnl = AppServer.getInstance().getDatabaseCode().equals(CustomerCode.BNL.getCode());
					} catch (Exception ex) {
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						bnl = false;
					}
					// The BNL database reports the packing note case as 2 instead of throwing. If
					// the database code cannot be read, the exception path is taken.
					if (bnl){
						return 2; 
					}
					else{
					throw new ServerArchipelException(res.getString("msgOutscanItemOnPackingNote1") + " " + scanAction
							+ " " + res.getString("msgOutscanItemOnPackingNote2"));
					}
				}
			} else {
				// this uniqueitem has no delivery scan and can be undone.
				deleteOrUpdateDeliveryScansOutscanSortBatch(scanTime, outScanNoDelivery, fromOSB, scanType, currentUniqueItem);

				pdProduct.loadInfo(currentUniqueItem.getProduct());
				createOptimaHistory(currentUniqueItem.getProduct(), 1.0, false);

				// Restores the previous stay. Without one, the item gets the stay looked up for
				// (1, 30).
				currentUniqueItem
						.setStay(currentUniqueItem.getPrevStay() != null ? currentUniqueItem.getPrevStay() : new Stay(
								AppServer.getInstance().getStayID(1, 30,
										getSession().getLocale())));
				// lastOutscanDate and plannedDeliveryDate come from the instance, so they must be
				// set by earlier processing.
				currentUniqueItem.setLastOutScanDate((lastOutscanDate == null) ? currentUniqueItem.getLastOutScanDate()
						: lastOutscanDate);
				currentUniqueItem.setPlannedDeliveryDate(plannedDeliveryDate);

				// undo the washes counted by the outscan
				if ( increaseWashes )
				{
					// Both wash counters drop by one, matching the single wash the outscan added.
					// The cast assumes a non-pool item whenever increaseWashes is set.
					currentUniqueItem.setWashesTotal( 
							currentUniqueItem.getWashesTotal() - 1);
					(( UniqueItemNonPool )currentUniqueItem).setWashesThisIssue( (( UniqueItemNonPool )currentUniqueItem).getWashesThisIssue() - 1);
				}
				
				pdUniqueItem.storeInfo(currentUniqueItem);
				// The reload picks up the stored values before processOutScan works on the item.
				pdUniqueItem.load(currentUniqueItem); // reload !
				if ( increaseWashes )
				{
					// The per-issue wash count is stored separately, and only when it was changed.
					pdUniqueItemNonPool.storeInfo( (UniqueItemNonPool)currentUniqueItem );
				}

				try
				{
					// Without a scan time, one second before now is used, e.g. a call at 12:00:05
					// scans at 12:00:04.
					if ( scanTime == null )
						processOutScan(currentUniqueItem, null, false, true, null, new Timestamp(System.currentTimeMillis() - 1000L), 0L, 22);
					else
						processOutScan(currentUniqueItem, null, false, true, null, scanTime, 0L, 22);
				}
				catch ( NoDataFoundException e )
				{
					// The item has already been stored by this point, so a return of 1 here does
					// not roll that back.
					return 1;
				}

				addUI(currentUniqueItem);
			}
		}
		if (retVal != 0) {
			return retVal;
		}
		return 0;
	}

	private void deleteOrUpdateDeliveryScansOutscanSortBatch(Timestamp scanTime, int outScanNoDelivery, boolean fromOSB, int scantype,
			UniqueItem currentUniqueItem) throws ServerArchipelException {
		// Read before the delivery scans are deleted or updated, so it reflects the state before
		// the undo.
		boolean isFromStock = pdDeliveryScan.isFromStock(currentUniqueItem.getID());

		if (fromOSB) {
			pdDeliveryScan.deleteOrUpdateDeliveryScansFromOutscanSortBatch(currentUniqueItem.getID(), scanTime,
					outScanNoDelivery);
		} else {
			pdDeliveryScan.deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(currentUniqueItem.getID(),
					outScanNoDelivery, currentUniqueItem.getBusinessUnit().getID());
		}

		// Mark the item as delivered from stock again.
		if (((scantype == 4) || (scantype == 3) || 
				(scantype == 6) || (scantype == -1)) && isFromStock) {
			currentUniqueItem.setDeliveryFromStock(true);
		}
	}

	/**
	 * Outscans every item on the active stock deliveries of the route control through the
	 * alternative procedure, then marks active stock completed.
	 */
	public void clearActiveStockLocationsAlternativeProcedure(long routeControlID) throws ServerArchipelException {
		ArrayList aSDDForAlternativeProcedures = pdActiveStockDelivery
				.getAllForActiveOutscanAlternativeProcedure(routeControlID);
		if (aSDDForAlternativeProcedures != null && !aSDDForAlternativeProcedures.isEmpty()) {
			Iterator it = aSDDForAlternativeProcedures.iterator();
			while (it.hasNext()) {
				ActiveStockDeliveryDetail asdd = (ActiveStockDeliveryDetail) it.next();

				// reload the active stock delivery before it gets updated
				pdActiveStockDelivery.load(asdd.getActiveStockDelivery());
				UniqueItem uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), asdd
						.getUniqueID(), true);
				UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
				pdUniqueItemFixedInfo.loadInfo(uif);
				uniqueItem.setUniqueItemFixedInfo(uif);

				pdStatus.loadInfo(uniqueItem.getStatus());
				pdStay.loadInfo(uniqueItem.getStay());

				UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
				try {
					pdUniqueItemRoute.loadInfo(uir, false);
					uniqueItem.setUniqueItemRoute(uir);
				} catch (NoDataFoundException ndfe) {
					// A missing route is replaced below by a route with ID 0, so the outscan
					// always has a route object.
					uniqueItem.setUniqueItemRoute(null);
				} catch (Exception e) {
					uniqueItem.setUniqueItemRoute(null);
				}
				if (uniqueItem.getUniqueItemRoute() == null) {
					uir = new UniqueItemRoute(0);
					uniqueItem.setUniqueItemRoute(uir);
				}

				setActiveStockOutscanDelivery(asdd.getActiveStockDelivery(), null, null);
				// The cast requires every listed item to be a pool item.
				processActiveStockOutScan((UniqueItemPool) (uniqueItem), null, true, true, true);
			}
			// Runs only when there was at least one detail, so an empty route control stays not
			// completed.
			pdRouteControl.updateColumn("ROUTECONTROL", "ROUTECONTROL_ID", routeControlID, "ACTIVESTOCKCOMPLETED",
					"Y", Types.VARCHAR);

		}
	}

	/**
	 * Reverses a unique stock reception: rags the item, writes a scan, takes one unit out of stock
	 * and the purchase order, and removes the reception record.
	 */
	public void undoStockReceptionUnique(UniqueItem uniqueitem, ReceiveInStockHistory receiveInStockHistory,
			PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		// Can undo it, and make unique item no longer part of batch !!!
		long ragReasonDefaultID = -1;
		long purchaseOrderLineID = purchaseOrderLine.getID();
		long time = System.currentTimeMillis();
		long rcDefaultID = -1;
		try {
			// Both default reasons must exist. Failing either stops the method before anything is
			// changed.
			ragReasonDefaultID = HelperService.getIDByCode("RAGREASON", "DEFAULTREASONUNDORECEIVEPO",
					"RAGREASON_ID", "Y");
		} catch (Exception sae) {
			throw new ServerArchipelException(res.getString("msgDefaultRagReasonStockReceptionNotFound"));
		}
		try {
			rcDefaultID = HelperService.getIDByCode("REASONCODE", "DEFAULTREASONUNDORECEIVEPO", "REASONCODE_ID", "Y");
		} catch (Exception re) {
			throw new ServerArchipelException(res.getString("msgDefaultReasonStockReceptionNotFound"));
		}

		long stockRoomID = HelperService.getIDByCode("PURCHASEORDERHEADER", "PURCHASEORDERHEADER_ID",
				"STOCKROOM_ID", purchaseOrderLine.getPurchaseOrderHeader().getID());
		RaggedItem rag = uniqueitem.makeRaggedItem(new RagReason(ragReasonDefaultID));
		rag.setReasonCode(new ReasonCode(rcDefaultID));
		long transactionTypeID = 102L;
		// The scan is built before the unique item is removed, while its data is still available.
		Scan scan = uniqueitem.makeScan(getSession().toUserSession(), transactionTypeID);
		// Delete the unique item
		pdUniqueItem.remove(uniqueitem.getID());
		pdRaggedItem.create(rag);
		// The scan links to the ragged item, because the unique item no longer exists.
		scan.setUniqueItemLink(new UniqueItemLink(rag.getID()));
		scan.setTransactionType(new TransactionType(transactionTypeID));
		scan.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "40",
				getSession().getLocale()))); // Ragged
		scan.setReasonCode(rag.getReasonCode());
		pdScan.create(scan);
		OutOfStockHistory history = null;
		StockReservationPerGrade srg = null;
		long srlID = -1;
		if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
			srlID = uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID();
		} else {
			String[] fieldNames = { "STOCKROOM_ID", "ROWCODE", "LOCATIONCODE" };
			Object[] values = { receiveInStockHistory.getStockRoom().getID(), receiveInStockHistory.getRowCode(),
					receiveInStockHistory.getLocationCode() };
			srlID = HelperService.getIDByCode("STOCKROOMLOCATION", "STOCKROOMLOCATION_ID",
					fieldNames.length, fieldNames, values);
			StockRoomLocation srl = new StockRoomLocation(srlID);
			pdStockRoomLocation.loadInfo(srl);
		}
		history = uniqueitem.makeOutOfStockHistory(getSession().getCurrentBusinessUnit(), rag.getRagReason());
		history.setReasoncode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		history.setReasoncode(rag.getReasonCode());
		history.setStockroom(new StockRoom(stockRoomID));
		long sdiID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoomID, uniqueitem.getProduct().getID(),
				uniqueitem.getSizeDefinition().getID(), uniqueitem.getRelatedCustomer() == null ? -1 : uniqueitem
						.getRelatedCustomer().getID(), uniqueitem.isCustomerOwned(), true);
		long srgID = stockRoomService.createOrGetStockReservationPerGrade(sdiID, uniqueitem.getUniqueItemFixedInfo()
				.getQualityGrade().getID(), true);
		srg = new StockReservationPerGrade(srgID);
		long stockQuantityID = -1;
		long stockTransactionID = -1;

		// Reduces the stock quantity at the location by one.
		stockRoomService.createOrStoreStockQuantity(srg.getID(), srlID, -1, true);
		stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), rag.getReasonCode().getID(),
				-1, true, transactionTypeID, false, new java.sql.Date(time), new java.sql.Timestamp(time), srlID, -1, 0,
				0, null, 0, 0, rag.getID(), -1, "");
		// rewrite the type of the stock transaction
		pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, srg.getID(), purchaseOrderLine
				.getPurchaseOrderHeader().getPurchaseOrderNumber(), purchaseOrderLine.getPurchaseOrderHeader()
				.getPurchaseorderType() == 0 ? 2 : 1);

		// This in-memory remainder is only used if the query below is not reached. The query
		// result replaces it.
		long mpolRemainingQty = (long) (purchaseOrderLine.getQuantityOrdered() - purchaseOrderLine.getQuantityReceived() - purchaseOrderLine
				.getQuantityCancelled());
		try {
			mpolRemainingQty = HelperService.getIDByCode("PURCHASEORDERLINE", "PURCHASEORDERLINE_ID",
					"QUANTITYORDERED - QUANTITYRECEIVED", purchaseOrderLineID);
		} catch (ExhaustedResultSetException ndfe) {
			ExceptionHandlerServer.addToLog("ScanProcedures.undoStockReceptionUnique, purchaseOrderLineID="
					+ purchaseOrderLineID + ", stacktrace:\n"
					+ ABSStringUtils.getPrintStackTrace(0, -1));
			// try to process when search fails
			mpolRemainingQty = 0;
		}
		// The purchase order link and received quantity change only for a real line and a created
		// transaction.
		if (purchaseOrderLineID > 0 && stockTransactionID != -1) {
			stockRoomService.createOrStorePurchaseOrderStockTransaction(stockTransactionID, purchaseOrderLineID, -1,
					(String) HelperService.getObjectByCode("receiveInStockHistory", "supplierdelnotenumber", 1,
							new String[] { "receiveInStockHistory_id" },
							new Object[] { Long.valueOf(receiveInStockHistory.getID()) }));
			pdPurchaseOrderLine.updateQuantity(purchaseOrderLineID, "quantityReceived", -1);
		}

		if (stockRoomService.hasModuleFifoValuation() && !uniqueitem.isCustomerOwned()
				&& uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()) {
			// FIFO value is reduced only for new, non-customer-owned garments.
			stockRoomService.decreaseStockValueFifo(srg, 1, 3, null , null, null);
		}
		if (mpolRemainingQty >= 0) {
			boolean polUnique = "Y"
					.equals(HelperService.getObjectByCode("PURCHASEORDERLINE", "UNIQUEITEM", 1,
							new String[] { "PURCHASEORDERLINE_ID" }, new Object[] { Long.valueOf(purchaseOrderLineID) }));
			pdStockReservationPerGrade.updateQtyOrdered(srg.getID(), -1, polUnique);
		}
		pdOutOfStockHistory.create(history);

		// The reception record is removed last, after the history that replaces it is written.
		pdReceiveInStockHistory.remove(receiveInStockHistory.getID());
	}

}
