package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService{

	
	private IPDRouteControl pdRouteControl;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDSoilCount pdSoilCount;
	private IPDStop pdStop;
	private IPDPlant pdPlant;
	private IPDStraightEvenReturn pdStraightEvenReturn;
	private IPDPackingNote pdPackingNote;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDUniqueItemRoute pdUniqueItemRoute;
	private IPDBatchJobContent pdBatchJobContent;
	private IPDBatchJob pdBatchJob;
	private IPDWorkOrder pdWorkOrder;
	private IPDTruck pdTruck;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDBagTag pdBagTag;
	private IPDDeliveryVariations  pdDeliveryVariations;
	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDDeliveryHistory pdDeliveryHistory;
	
	
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID, String customerContainer, long sterilizationDate) throws ServerArchipelException{
		
		Date today = new Date(System.currentTimeMillis());
		try{
			// Count mode stays 0 unless the call comes from the client. Only then is the COUNTMODE
			// setting read.
			int countMode = 0;
			if(fromClient){
				countMode = AppServer.getIntSettingValue("COUNTMODE");
			}
			// Without the internal calculation module the whole soil count is handled at once.
			// With it, each soil count found in the lines is handled separately.
			if(!hasInternalCalcModule()){
				storeOrReloadSoilCountQty(countMode,soilCount);
			}else {
				// store the soil lines grouped by their soil count
				List allLines = soilCount.getAllSoilLines();
				if (allLines != null && !allLines.isEmpty()) {
					long soilCountID = -1;
					ArrayList soilLinesTemp = new ArrayList();
					SoilCount soilCountTemp = null;
					// Lines are grouped by consecutive soil count ID, so lines of one soil count
					// must come next to each other. If they are interleaved, the same soil count
					// is split into several groups and stored more than once.
					for (int j = 0; j < allLines.size(); j++) {
						SoilCountLine sclTemp = (SoilCountLine) allLines.get(j);
						// A change of ID closes the current group. The finished group is stored or
						// reloaded before a fresh SoilCount is started for the new ID.
						if (sclTemp.getSoilCount().getID() != soilCountID) {
							soilCountID = sclTemp.getSoilCount().getID();
							// This is null only on the first line, when there is no earlier group
							// to flush yet.
							if (soilCountTemp != null) {
								storeOrReloadSoilCountQty(countMode,soilCountTemp);
							}
							soilCountTemp = new SoilCount(sclTemp.getSoilCount().getID());
							// The fresh SoilCount gets its header info from storage. Its line list
							// is replaced by only the lines of this group.
							pdSoilCount.loadInfo(soilCountTemp);
							soilLinesTemp = new ArrayList();
							soilCountTemp.setAllSoilLines(soilLinesTemp);
							soilLinesTemp.add(sclTemp);
						}
						else {
							soilLinesTemp.add(sclTemp);
						}
					}
					// This handles the last group, which the loop never flushes. Unlike
					// storeOrReloadSoilCountQty, this store has no reload-and-retry on
					// RecordChangedException.
					if (countMode != 1){
						pdSoilCount.store(soilCountTemp);
					}
					else {
						reloadSoilQuantities(soilCountTemp, countMode);
					}
				}
			}
			// now process the soil count
			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = (SettlementAndSoilCountProcessing)Main.getBean(SettlementAndSoilCountProcessing.class);
			// Batch handling is passed on only when the batch job is used and the call comes from
			// the client. The returned date is used below as the planned delivery date.
			Date date = settlementAndSoilCountProcessing.processCompleteSoilCount(soilCount, useBatchJob && fromClient, cleanroomBatchID,customerContainer, false, ABSDateUtils.fromLongToDate(sterilizationDate));
			boolean useWsp = AppServer.getInstance().hasModule(ABSModules.WSP);
			// if useBatchJobs and the WSP module: the current batch will not be set to null
			if (useBatchJob && useWsp) {
				// A free batch job with no workstation (-1) is tried first. If one is found, it
				// replaces the session's current batch job.
				BatchJob bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), -1L);
				if (bj != null){
					getSession().setCurrentBatchJob(bj);
				}
				// The workstation-specific lookup runs only when nothing was found above and the
				// session has no current batch job. An existing current batch job is kept as it
				// is.
				if (bj == null && getSession().getCurrentBatchJob() == null) {
					//free batch job without workstation could not be found, or all batch jobs are
					// full: get a new one
					bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), getSession().getWorkstation().getID());
					getSession().setCurrentBatchJob(bj);
				}
				if(getSession().getCurrentBatchJob() != null) {
					// A batch job claimed without a workstation is bound to this session's
					// workstation and stored right away.
					if (getSession().getCurrentBatchJob().getWorkstation() == null) {
						getSession().getCurrentBatchJob().setWorkstation(getSession().getWorkstation());
			            pdBatchJob.store(getSession().getCurrentBatchJob());
					}
				} else {
					// With WSP and batch jobs in use, having no current batch job at this point is
					// an error. That error is caught below and only handled, not rethrown.
					throw new ServerArchipelException(getResourceBundle().getString("msgNoBatchFound"));
				}
			}
			if (useBatchJob && getSession().getCurrentBatchJob() != null) {
				pdBatchJob.loadInfo(getSession().getCurrentBatchJob());
				// Status 3 is treated as closed. No content is added to the batch, and only a log
				// entry is written.
				if (getSession().getCurrentBatchJob().getStatus() != 3) {
					long id = 0;
					try{
						// If the lookup fails, id stays 0, so a new batch job content record is
						// created instead of updating an existing one.
						id = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID", getSession().getCurrentBatchJob().getID(), "DEPARTMENT_LINK_ID", soilCount.getDistributionPoint().getDepartment().getID());
					}catch(Exception e){
						ExceptionHandlerServer.handleWithLogOnly(e, "Error");
					}
					BatchJobContent bjc = new BatchJobContent(id);
					// There is one content record per batch job and department. An existing one is
					// only marked as bulk.
					if(id>0){
						pdBatchJobContent.load(bjc);
					    bjc.setBulk(true);
					    pdBatchJobContent.store(bjc);
					}else{
					    bjc.setBatchJob(getSession().getCurrentBatchJob());
					    bjc.setDepartment(soilCount.getDistributionPoint().getDepartment());
					    bjc.setBulk(true);

					    // A delivery date from the client that is today or earlier is dropped. The
					    // next delivery date counted from tomorrow is used instead.
					    if (date != null && fromClient && ABSDateUtils.compareSQLDates(date,today) <= 0){//not valid delivery date anymore...
					        date = null;
					    }

					    bjc.setPlannedDeliveryDate(date != null ? date : contractService.getNextDeliveryDateWithRouteStop(ABSDateUtils.getDatePlusDays(today, 1),
					            soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(),
					            0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID()));
					    bjc.setStatus(1);
					    pdBatchJobContent.create(bjc);
					}
				}else{
					ExceptionHandlerServer.addToLog("current batch job " + getSession().getCurrentBatchJob().getBatchNumber() + " has status closed, please check it ! ");
				}
			}
		}catch(ServerArchipelException ex){
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	/**
	 * Stores the soil count, or reloads its quantities when the count mode is 1
	 * or the record was changed in the meantime.
	 *
	 * @param countMode
	 * @param soilCountTemp
	 * @throws ServerArchipelException
	 */
	private void storeOrReloadSoilCountQty(int countMode,SoilCount soilCountTemp) throws ServerArchipelException{
		if (countMode != 1){
			try{
				pdSoilCount.store(soilCountTemp);
			} catch (RecordChangedException rce) {
				reloadSoilQuantities(soilCountTemp, countMode);
				pdSoilCount.store(soilCountTemp);
			}
		}
		else {
			reloadSoilQuantities(soilCountTemp, countMode);
		}
	}
	
	
	public void processCompleteSoilCountBagTag(SoilCount soilCount,long customerID) throws ServerArchipelException{
		try{
			try{
				pdSoilCount.store(soilCount);
			} catch (RecordChangedException rce) {
				// Here the reload always uses count mode 0 plus the extra true flag, whatever
				// COUNTMODE is set to.
				reloadSoilQuantities(soilCount, 0, true);
				pdSoilCount.store(soilCount);
			}
			// The bag tag must be set on the soil count. Its ID drives the sorting, stop scanning
			// and route control updates.
			pdBagTag.updateSortedBagTag(soilCount.getBagTag().getID());
	        pdStop.processScanBagTag(soilCount.getBagTag().getID());
	        RouteControl rc = pdBagTag.getBagTagRouteControl(soilCount.getBagTag().getID());
	        // Soil count status 2 is written to the route control only when the bag tag has one.
	        if (rc != null){
	            pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", rc.getID(),2);
	        }
	        boolean recordOnSiteInventory = false;
	        // If this setting can't be read, the error is handled and on-site inventory stays off.
	        try{
	            recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
	        }catch (Exception ex) {
	            ExceptionHandlerServer.handle(ex);
	        }
	        // now process the soil count
	        SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = (SettlementAndSoilCountProcessing)Main.getBean(SettlementAndSoilCountProcessing.class);
	        settlementAndSoilCountProcessing.processCompleteSoilHeaderBagTag(soilCount, recordOnSiteInventory,customerID);
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	public boolean hasInternalCalcModule() throws ServerArchipelException {
		boolean hasInternalCalcModule = false;
		try {
			String plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
			// If the session's plant has no code loaded, the code is looked up through the
			// business unit.
			if (plantCode == null) {
				plantCode = pdPlant.getPlantCodeForBusinessUnit(getSession().getCurrentBusinessUnit().getID());
			}
			hasInternalCalcModule = AppServer.getInstance().hasModuleForPlant(plantCode, ABSModules.INTERNALCALC);
		}
		catch (Exception e) {
			// Any error counts as no internal calculation module, so callers fall back to the
			// whole-soil-count path.
			hasInternalCalcModule = false;
			ExceptionHandlerServer.handle(e);
		}
		return hasInternalCalcModule;
	}

	public void deleteOneInvoice(int actionType, long invoiceID, boolean restore) throws ServerArchipelException {
		// Any other action type skips the clean-up, but the invoice is still removed.
		switch (actionType) {
			case 1:
				pdInvoiceHeader.cleanAdditionalInfo(invoiceID);
				break;
			case 2:
				pdInvoiceHeader.cleanAdditionalInfoFinal(invoiceID, restore);
				break;
			case 3:
				pdInvoiceHeader.cleanAdditionalInfoOldFinal(invoiceID);
				break;
		}
		pdInvoiceHeader.remove(invoiceID);
	}
	
	/**
	 * Cancels a stop and updates the data connected to it. For a moved stop, the original stop is
	 * canceled as well or, if reactivateStop = true, reactivated and the data moved back to it;
	 * the moved stop is removed.
	 * @param stopID
	 * @param reactivateStop
	 * @throws ServerArchipelException
	 */
	public void cancelStop(long stopID,boolean reactivateStop) throws ServerArchipelException{
	    Stop stop = new Stop(stopID);
	    pdStop.loadInfo(stop);
	    int sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
	    boolean hasPWBBasis = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
	    boolean ssPWBScanByRoute=AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
		// Status 0 or 4 is cancelled directly with its own data. Any other status is treated as a
		// stop that was created by a move.
		if(stop.getStatus() == 0 || stop.getStatus() ==4){
	        stop.setStatus(1);
	        pdStop.store(stop);
	        pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
	        pdPackingNote.updatePackingNotesForCancelStop(stopID);
	        pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
	        if (hasPWBBasis && ssPWBScanByRoute) {
	            pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
	        }
	        if(sysSettingDeliveryDateDetermination == 1){
	            pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
	        }
            pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
	        stop.getRouteControl().setPackingstatus(0);
	        pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(),false);
		}else{
//			when moving stop, a new stop is generated and the old stop's status is set to 'canceled'. Its moveToStop is the new stop;
//			the new stop's moveOutStop is the old stop; the new stop gets all the data (workorders, variatios, ...) of the old stop
		    stop.setMoveOutStop(pdStop.getMoveOutStop(stopID));
		    Stop originalStop = stop.getMoveOutStop();
		    if(originalStop != null){
		        // Without reactivation, the original stop is cancelled too (status 1) and the
		        // moved stop is deleted.
		        if(!reactivateStop){
		            originalStop.setMoveToStop(null);
		            originalStop.setStatus(1);
		            pdStop.store(originalStop);
		            pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
		            pdPackingNote.updatePackingNotesForCancelStop(stopID);
		            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
		            if (hasPWBBasis && ssPWBScanByRoute) {
		                pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
		            }
		            if(sysSettingDeliveryDateDetermination == 1){
		                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
		            }
                    pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
                    pdStop.remove(stopID);
		        }else{
		            // The original stop may itself have been moved in from another stop. In that
		            // case it keeps that link and gets status 3 instead of becoming active (0).
		            Stop movedOutOriginal = pdStop.getMoveOutStop(originalStop.getID());
		            if(movedOutOriginal != null){
		                originalStop.setStatus(3);
		                originalStop.setMoveOutStop(movedOutOriginal);
		            }else{
		                originalStop.setStatus(0);//reactivates the old stop
		            }
		            originalStop.setMoveToStop(null);
		            pdStop.store(originalStop);
		            // The route control is loaded here because its driving date, route and ID are
		            // needed by all the updates below.
		            pdRouteControl.loadInfo(originalStop.getRouteControl());
		            pdStraightEvenReturn.updateRecordsForMoveStop(stopID,originalStop.getID());
		            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, originalStop.getRouteControl().getID());
		            // get date of move in stop, and update delivery history, packing notes
                    // check whether further packing notes may be moved
		            Date destDate = originalStop.getRouteControl().getDrivingDate();// this is the original stop date, which is used to move back the packing notes
		            // The returned packing note IDs are needed for the unique item updates per
		            // packing note.
		            ArrayList<Long> packingNotesUpdated = pdDeliveryHistory.updateDeliveryHistoryForRouteStop(stop.getID(), destDate);
		            if(sysSettingDeliveryDateDetermination == 1){
		                long originalStopRouteId = originalStop.getRouteControl().getRoute().getID();//originalStop route id is needed
		                long originalStopId = originalStop.getID();//originalstop id is needed
		                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, true, originalStopRouteId,originalStopId, destDate, true);
		                pdUniqueItemRoute.updateUniqueItemsForMoveStop(stopID, -1, originalStopRouteId,originalStopId, destDate);
		                // unique items associated with packing notes
		                if (packingNotesUpdated != null) {
		                    for (Long pnId : packingNotesUpdated) {
		                        pdUniqueItemRoute.updateUniqueItemsForMoveStop(stopID, pnId, originalStopRouteId,originalStopId, destDate);
		                    }
		                }
		            }
		            pdDeliveryVariations.updateProcessedDeliveryVariationsForMoveStop(stopID, originalStop.getRouteControl().getDrivingDate());
		            // update packing notes
		            pdPackingNote.updatePackingNotesForMoveStop(stopID,originalStop.getID(),originalStop.getRouteControl(),originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
		            if (hasPWBBasis && ssPWBScanByRoute) {
		                pdClientDeliveryNote.updateClientDeliveryNotesForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
		            }
		            // update workorders, sales orders, giftwrapcontrols
		            boolean hasWashRoom = AppServer.getInstance().hasModule(ABSModules.WASHROOM);
		            if(hasWashRoom){
		                // The route controls must be loaded before their trucks and stock room
		                // locations are read.
		                pdRouteControl.loadDetails(originalStop.getRouteControl());
		                pdRouteControl.load(stop.getRouteControl());
                        ArrayList<?> pnIDs = pdPackingNote.getPackingNotesToMove(originalStop.getID());
                        ArrayList<?> woIDs = pdWorkOrder.updateMountingAndSalesOrdersToMove(stop.getRouteControl().getID(), stop.getID(), originalStop.getRouteControl(), originalStop.getID());
		                pdTruck.loadInfo(stop.getRouteControl().getTruck());
		                pdTruck.loadInfo(originalStop.getRouteControl().getTruck());
		                // Each work order entry is a list holding the ID (Long) at 0 and the
		                // origin (Integer) at 1. The casts fail if this shape changes.
		                if (woIDs.isEmpty() == false || pnIDs.isEmpty() == false) {
                            Iterator itWo = woIDs.iterator();
                            while (itWo.hasNext()) {
                                ArrayList woData = (ArrayList)itWo.next();
                                long woID = (Long) woData.get(0);
                                int origin = (Integer) woData.get(1);
                                ((BackOrderProcessing)Main.getBean(BackOrderProcessing.class)).processWorkOrderToMove(woID, origin, stop.getRouteControl().getTruck().getStockRoomLocation().getID(),
                                        originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(),false,originalStop.getRouteControl().getDrivingDate());
                            }
                            Iterator itPn = pnIDs.iterator();
                            while (itPn.hasNext()) {
                                long woID = (Long) itPn.next();
                                ((BackOrderProcessing)Main.getBean(BackOrderProcessing.class)).processWorkOrderToMove(woID, 90, stop.getRouteControl().getTruck().getStockRoomLocation().getID(),
                                        originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(),true,originalStop.getRouteControl().getDrivingDate());
                            }
                        }
		            }else{
//		                moving drops not yet delivered to the original stop
//                      in washroom moving stop to second route means process backorders which is already done above
		                pdWorkOrder.updateWorkOrdersForMoveStop(stopID,originalStop.getID(),originalStop.getRouteControl(),originalStop.getStopNumber(), originalStop.getRouteStop() == null ? -1 : originalStop.getRouteStop().getID());
		            }
                    // The driving date is read again from the database. Depending on the driver,
                    // the column comes back as Timestamp or Date, and both are handled.
                    Object drivingDateObject = pdRouteControl.selectOneColumnGeneric("select drivingDate from routeControl where routeControl_id = "
                            + stop.getRouteControl().getID());
                    stop.getRouteControl().setDrivingDate((drivingDateObject instanceof Timestamp) ? ABSDateUtils.fromTimestampToDate((Timestamp) drivingDateObject)
                            : (Date) drivingDateObject);
		            // update delivery variations not yet processed
		            if(ABSDateUtils.compareSQLDates(originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate()) != 0 ){
		                pdDeliveryVariations.updateNotProcessedDeliveryVariationsForMoveStop(stop.getID(), originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate());
		            }
		            // The original stop's packing status is updated with true (moved in), and this
		            // stop's with false below.
		            pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(originalStop.getRouteControl(), true);
		            pdStop.remove(stopID);
		        }
		        stop.getRouteControl().setPackingstatus(0);
		        pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(), false);
		    }
		}
		// check if BagTags module activated
		if(AppServer.getInstance().hasModule(ABSModules.BAGTAGS)){

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("STOP", 1,stop.getID(),9);
			ArrayList bagTags =(ArrayList)pdBagTag.getCollection(sc);
			Iterator it = bagTags.iterator();
			while(it.hasNext()){
				BagTag bt = (BagTag)it.next();
				pdDistributionPoint.loadRelatedInfo(bt.getDistributionPoint());
				// The stop's route control is reloaded for each bag tag before its driving date is
				// read.
				pdRouteControl.loadInfo(stop.getRouteControl());
				Stop nextStop;
				nextStop = pdStop.getNextAvailableStopForCustomerForDate(stop.getCustomer().getID(), stop.getRouteControl().getDrivingDate(), bt.getDistributionPoint().getDeliveryPoint().getID());
				// ID 0 means no next stop was found. The bag tag then loses its route, stop and
				// planned date.
				if(nextStop.getID() == 0){
					bt.setRoute(null);
					bt.setStop(null);
					bt.setPlannedDeliveryDate(null);
					pdBagTag.store(bt);
				}else{
					bt.setRoute(nextStop.getRouteControl().getRoute());
					bt.setStop(nextStop);
					bt.setPlannedDeliveryDate(nextStop.getRouteControl().getDrivingDate());
					pdBagTag.store(bt);
				}
			}
		}
	    
	}

}
