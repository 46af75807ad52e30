package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * @see ScanProcesses
 * This is an extension of the Scan Processes-class, but this is for processes that actually do something
 */
@Service
@Scope(value = "prototype")
public class ScanProcedures extends ScanProcesses {
    
   
    
    
    /**
     * Rag a garment
     * This procedure will create a new RaggedItem and a new Scan and log it in the OutOfStockHistory
     * The unique item will be removed and the transaction writtern to the table StockTransaction
     * @throws ServerArchipelException
     */
    public void ragUniqueItemFromStock(boolean forRagBatch, UniqueItem uniqueitem,RagReason ragReason, boolean modifiedStock, boolean correction, ReasonCode reason)throws ServerArchipelException{
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date currentDate = new Date(System.currentTimeMillis());
      long time = System.currentTimeMillis();

      boolean hasResidualValueHistory = AppServer.getInstance().hasModule(ABSModules.RESIDUALVALUEHISTORY);
      boolean hasCleanroomBatches = AppServer.getInstance().hasModule(ABSModules.CLEANROOMBATCHES);
      boolean hasCleanroom = AppServer.getInstance().hasModule(ABSModules.CLEANROOM);

      RaggedItem rag = uniqueitem.makeRaggedItem(ragReason);
      
      if (forRagBatch){
       rag.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
       
       if (uniqueitem.getLeaseWeeks() != null){
        rag.setResidualValue(uniqueitem.getResidualValueAmount());
       }
      }
      if (correction){
        rag.setReasonCode(reason);
      }
      rag.setLastWearerEmploymentLink(uniqueitem.getLastWearerEmploymentLink());

      // A leased garment is always marked as charged, whatever the reason codes say. Otherwise
      // charging is switched off when the correction reason says not to charge, when the rag
      // reason says not to charge, or when the item is customer owned. Because && binds tighter
      // than ||, a null reason only skips the first test.
      if (uniqueitem.getLeaseWeeks() != null){
          rag.setResValueCharged(1);
       }else if (reason != null && reason.isChargeResidualValue() == false ||
                         ragReason.isChargeResidualValue() == false  ||
                         uniqueitem.isCustomerOwned()){
          rag.setResValueCharged(0);
      }else{
          rag.setResValueCharged(1);
      }

      long transactionTypeID;
      // The transaction type is 44 for a correction, 40 for a single rag and 41 for a rag batch.
      // The same value is used for the scan and for the stock transaction written further down.
      if (correction){
        transactionTypeID = 44;
      }else{
      if (forRagBatch == false){
        transactionTypeID = 40;
      }else{
        transactionTypeID = 41;
      }
      }
      Scan scan = uniqueitem.makeScan(this.getSession().toUserSession(), transactionTypeID);
      // A single rag clears the issue, wearer and distribution point on the scan. A rag batch
      // keeps them and restores the previous stay if the item has one.
      if (forRagBatch == false){
          scan.setIssueDate(null);
          scan.setWearerEmploymentLink(null);
          scan.setDistributionPointLink(null);
          }else{
          if (uniqueitem.getPrevStay() != null){
            scan.setStay(uniqueitem.getPrevStay());
          }
      }
      if (correction){
        scan.setReasonCode(reason);
      }
      scan.setRoute(null);
      scan.setDaysLate(0);
      scan.setCustomerOwned(uniqueitem.isCustomerOwned());
      scan.setStatus(this.getStatus("40"));

      //if the unique item is an in in stock item that we can the out of stock history
      OutOfStockHistory history = null;
      StockReservationPerGrade srg = null;
      // Out of stock history and stock quantity changes apply only to items that currently sit in
      // a stock room location. For any other item, srg stays null and every stock step below is
      // skipped.
      if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null){
        history = uniqueitem.makeOutOfStockHistory( getSession().getCurrentBusinessUnit(), ragReason);
        history.setReasoncode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
        if (correction){
          history.setReasoncode(reason);
        }

        //reduce the stock quantities
             srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(),
                                                                                                                 uniqueitem.getProduct().getID(),
                                                                                                                 uniqueitem.getSizeDefinition().getID(),
                                                                                                                 uniqueitem.isCustomerOwned() ,
                                                                                                                 uniqueitem.getRelatedCustomer() == null ? 0 : uniqueitem.getRelatedCustomer().getID(),
                                                                                                                 uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getID());
        if (srg != null){
            ArrayList woList = pdWorkOrder.getWorkOrdersForSRG(srg.getID());
            // The stock quantity at the item's location goes down by one. The last flag is the
            // inverse of modifiedStock.
            stockRoomService.createOrStoreStockQuantity(srg.getID(),
                                                        uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                                                        -1,
                                                        !modifiedStock);
            if (correction){
              StockQuantity sq = new StockQuantity();
              sq.setStockReservationPerGrade(srg);
              sq.setStockRoomLocation(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation());
              pdStockQuantity.load(sq);
              // On a correction, a stock difference that is recorded and not zero is adjusted by
              // one. This offsets the unit just removed.
              if (sq.getStockDifference() != null && sq.getStockDifference() != 0){
                pdStockQuantity.updateStockDifference(sq, 1);
              }
            }

            //recalculate the stock reservation after this ragging.
            try{
              int settingRECALCSTOCKRESERVAFTERRAG = 0;
              settingRECALCSTOCKRESERVAFTERRAG = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),"RECALCSTOCKRESERVAFTERRAG");
              if (settingRECALCSTOCKRESERVAFTERRAG == 1 && pdStockRoom.isStockRegisterPicking(srg.getID()) == false){
                this.garmentService.recalculateReservations(null, woList, null);
              }
            }
            catch (Exception exc){
              ExceptionHandlerServer.addToLog(ABSStringUtils.getPrintStackTrace(0, -1) + exc.getMessage());
              }
         }
        //decrease the FIFO stock value for new, not customer owned garments
        if (srg != null && stockRoomService.hasModuleFifoValuation() && uniqueitem.isCustomerOwned() == false && uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment()){
          stockRoomService.decreaseStockValueFifo(srg,
               1,
               3,
               null,
               null, null);
        }
 
      }

      //for a leased garment, log the out of circulation history.
      OutOfCirculationHistory history2 = null;
      // Out of circulation history is written only for leased garments, meaning those where lease
      // weeks is not null.
      if (uniqueitem.getLeaseWeeks() != null){
        history2 = new OutOfCirculationHistory();
        history2.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
        history2.setForBusinessUnit(rag.getBusinessUnit());
        history2.setUniqueItem(uniqueitem);
        history2.setOutOfCircDate(timestamp);
        // In a rag batch, circulation is counted from the first issue date. In a single rag it is
        // counted from the last issue date.
        if (forRagBatch){
          history2.setInCircDate(rag.getFirstIssueDate());
        }else{
          history2.setInCircDate(rag.getLastIssueDate());
        }
        history2.setReasonCode(rag.getReasonCode());
        history2.setQuantity(1);
        history2.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(currentDate));
        history2.setOutOfCircWeek(ABSDateUtils.getWeekNumber(currentDate));
        history2.setOutOfCircDay(ABSDateUtils.getABSDayOfWeek(currentDate));
        // Weeks are rounded up from days, so 8 days in circulation counts as 2 weeks and 0 days
        // counts as 0.
        history2.setWeeksInUsePrevIssue((int)ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()/ 7.0 ));
        history2.setEndDateFullRent(rag.getEndDateFullRent());
        history2.setTheoreticalPercentage(uniqueitem.getResidualValue());
        history2.setEnteredPercentage(0.0);
        history2.setToBeChargePercentage(uniqueitem.getResidualValue());
        history2.setRagReason(rag.getRagReason());
        
        history2.setCustomer(uniqueitem.getLastCustomer());
        // If the item has no last customer, the related customer is used instead.
        if (history2.getCustomer() == null){
            history2.setCustomer(uniqueitem.getRelatedCustomer());
        }
        history2.setStatus(5);
        
        if (uniqueitem.getLastWearerEmploymentLink() != null){
          WearerEmployment we = new WearerEmployment(uniqueitem.getLastWearerEmploymentLink().getID());
          history2.setWearerEmployment(we);
        }
        history2.setDistributionPoint(uniqueitem.getLastDistributionPoint());
        //if there is no distribution point then get the first point of the customer.
        if (history2.getDistributionPoint() == null &&
                     history2.getCustomer() != null){
          history2.setDistributionPoint(pdDistributionPoint.getFirstDistributionPointOfCustomer(history2.getCustomer().getID()));
        }
        history2.setProduct(new Product(rag.getProductLink().getID()));
        history2.setSizeDefinition(new SizeDefinition(rag.getSizeDefinitionLink().getID()));
        history2.setWorkstationCode(getSession().getWorkstationCode());
        history2.setCustomerOwned(rag.isCustomerOwned());
        history2.setCustomerRelated(rag.getRelatedCustomer() != null);
        history2.setResidualValue(uniqueitem.getResidualValueAmount());
        history2.setAmount(uniqueitem.getResidualValueAmount());
        history2.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
        if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
          history2.setStockRoom(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().
                                        getStockRoom());
        }
        history2.setPrimaryID(uniqueitem.getPrimaryID());
        history2.setChargeType(3);
        if (uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null) {
          history2.setRowCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode());
          history2.setLocationCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode());
        }
        // This overwrites the reason code set from the ragged item above. In a correction, that
        // means the history keeps the item's fixed reason code rather than the correction reason.
        history2.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
      }


      //persist the data
      pdRaggedItem.create(rag);
      pdScan.create(scan);
        
      // Cleanroom batch content is updated when either cleanroom module is active.
      if(hasCleanroomBatches || hasCleanroom){
        updateCleanroomBatchContentForUniqueItem(uniqueitem, rag);
      }
      // The unique item is removed only after the ragged item and scan exist and the cleanroom
      // batch content has been relinked to the ragged item, because that relinking still reads the
      // item's ID from the batch content rows.
      pdUniqueItem.remove(uniqueitem.getID());
      // Stock transactions are written only when a stock reservation was found, so ragging an item
      // that is not in a stock room location leaves no stock transaction. With correction set, the
      // reason parameter must be non-null or this dereference fails.
      if (srg != null){
        long stockTransactionID =
               stockRoomService.createOrStoreStockTransaction(srg.getID(),
                                                              correction ? reason.getID() : uniqueitem.getUniqueItemFixedInfo().getReasonCode().getID(),
                                                              -1l,
                                                              true,
                                                              transactionTypeID,
                                                              false,
                                                              new java.sql.Date(time),
                                                              new java.sql.Timestamp(time),
                                                              uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getID(),
                                                              -1l,
                                                              0,
                                                              0L,
                                                              null,
                                                              0,
                                                              0.0,
                                                              rag.getID(),
                                                              -1L,
                                                                "");
        if (transactionTypeID == 41 || transactionTypeID == 40 || transactionTypeID == 44){
          pdStockTransaction.updateStockTransaction(stockTransactionID,transactionTypeID, srg.getID());
        }
        }
      if (history != null){
        pdOutOfStockHistory.create(history);
      }
      if (history2 != null){
        pdOutOfCirculationHistory.create(history2);
      }
      if (hasResidualValueHistory ){
      //log a closing record in the residual value history for the ragged unique item
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("UNIQUEITEM_LINK_ID", 1, uniqueitem.getID(), 9);
        ArrayList<ResidualValueHistory>  list = pdResidualValueHistory.getCollection(sc);
        ResidualValueHistory rvh = null;
        // If residual value history already exists, the first record is copied as a new row: ID 0
        // makes it a new insert. It is closed with transaction type 4 and a zero amount. If no
        // history exists, a closing record is built from scratch.
        if (list != null && list.isEmpty() == false){
          rvh = list.get(0);
          rvh.setID(0);
          rvh.setCalculationDate(timestamp);
          rvh.setTransactionType(4);
          rvh.setYear(ABSDateUtils.getYearNumberOfWeek(currentDate));
          rvh.setWeek(ABSDateUtils.getWeekNumber(currentDate));
          rvh.setResidualValueAmount(0.0);
        }else{
          rvh = new ResidualValueHistory();
          rvh.setUniqueItemLink(new UniqueItemLink((uniqueitem.getID())));
          if (uniqueitem.getProduct() != null){
            rvh.setProductLink(new ProductLink(uniqueitem.getProduct().getID()));
          }
          if (uniqueitem.getSizeDefinition() != null){
            rvh.setSizeDefinitionLink(new SizeDefinitionLink(uniqueitem.getSizeDefinition().getID()));
          }
          rvh.setFinishingMethod(uniqueitem.getFinishingMethod());
          rvh.setCalculationDate(timestamp);
          rvh.setTransactionType(4);
          rvh.setYear(ABSDateUtils.getYearNumberOfWeek(currentDate));
          rvh.setWeek(ABSDateUtils.getWeekNumber(currentDate));
          rvh.setBaseCalculationWeeks(0);
          rvh.setReplacementPriceType((byte)1);
          rvh.setDefinitionType((byte)1);
          rvh.setReplacementPrice(0.0);
          if (uniqueitem.getCustomer() != null){
            // The calculation basis is taken from the customer's residual value scheme, when a
            // product list entry is found. A finishing method of null is passed as -1.
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForResValue(new Date(System.currentTimeMillis()), uniqueitem.getCustomer().getID(), uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(), uniqueitem.getFinishingMethod() == null ? -1 : uniqueitem.getFinishingMethod().getID());
            ResidualValueScheme rvs = null;
            if (plpc != null){
              rvs = plpc.getResidualValueScheme();
              pdResidualValueScheme.load(rvs);
            }
            if (rvs != null){
              rvh.setCalculationBasis(rvs.getCalculationBasis());
            }
          }
          rvh.setResidualValuePercentage(0.0);
          rvh.setResidualValueAmount(0.0);
          rvh.setCurrency(uniqueitem.getUniqueItemFixedInfo().getCurrency());
          rvh.setCalculationWeeks((int)ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()/7.0));
          rvh.setWeeksInCirc((int)ABSNumberUtils.roundUp(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue()/7.0));
          // Weeks on stock add the days already spent in stock before to the days since the item
          // was last put in stock, then round up to whole weeks. For example, 10 + 5 = 15 days
          // gives 3 weeks.
          rvh.setWeeksOnStock((int)ABSNumberUtils.roundUp((uniqueitem.getUniqueItemFixedInfo().getDaysInStockPrevious() + ABSDateUtils.getDaysBetween(currentDate,uniqueitem.getUniqueItemFixedInfo().getLastOnStockDate()))/ 7.0));
          rvh.setWashes(uniqueitem.getWashesTotal());
        }


        pdResidualValueHistory.create(rvh);

      }
    }



   /**
    * Batches with status 2 (completed) keep their content rows, which are relinked to the ragged
    * item in a single update. Content in batches that are not completed is deleted instead.
    */
   private void updateCleanroomBatchContentForUniqueItem(UniqueItem uniqueitem, RaggedItem rag) throws ServerArchipelException {
        List<CleanroomBatch> cleanroomBatchList = pdCleanroomBatch.getCleanroomBatchForUniqueItem(uniqueitem.getID());
        List<Long> cleanroomBatchCompletedIdList = new ArrayList<Long>();
        for (CleanroomBatch cleanroomBatch : cleanroomBatchList) {
            //batch status 2 = completed
            if(cleanroomBatch.getBatchStatus() == 2){
                cleanroomBatchCompletedIdList.add(cleanroomBatch.getID());
            } else {
                updateCleanroomBatchWhenStatusIsNotCompleted(uniqueitem, cleanroomBatch);
            }
        }
        if(!cleanroomBatchCompletedIdList.isEmpty()){
            pdCleanroomBatchContent.updateCleanroomBatchContentForUniqueItem(uniqueitem.getID(), rag.getID(), cleanroomBatchCompletedIdList);
        }
    }


    private void updateCleanroomBatchWhenStatusIsNotCompleted(UniqueItem uniqueitem, CleanroomBatch cleanroomBatch) throws ServerArchipelException {
          List<Long> cleanroomBatchCustomerList;
        // The batch customers are read before the content rows are deleted. After the delete,
        // those same customers are checked for leftover rows.
        cleanroomBatchCustomerList = pdCleanroomBatchContent.getCleanroomBatchCustomerForUniqueItem(uniqueitem.getID(), cleanroomBatch.getID());
        pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem(uniqueitem.getID(), cleanroomBatch.getID());

        for (long cleanroomBatchCustomerId : cleanroomBatchCustomerList) {
            boolean areStillCountsConnectedToCustomer = pdCleanroomBatchCountContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);
            boolean areStillUniqueItemsConnectedToCustomer = pdCleanroomBatchContent.areStillRecordsForCleanroomBatchCustomer(cleanroomBatchCustomerId);

            // A batch customer is removed only when it has no count content and no unique item
            // content left.
            if(areStillCountsConnectedToCustomer == false && areStillUniqueItemsConnectedToCustomer == false) {
                pdCleanroomBatchCust.remove(cleanroomBatchCustomerId);
            }
        }
    }

    /**
     * When an item is returned to stock, only batches that are not completed lose the item.
     * Completed batches stay as they are.
     */
    private void updateCleanroomBatchContentForReturnedToStockItem(UniqueItem uniqueitem) throws ServerArchipelException {
        List<CleanroomBatch> cleanroomBatchList = pdCleanroomBatch.getCleanroomBatchForUniqueItem(uniqueitem.getID());
        for (CleanroomBatch cleanroomBatch : cleanroomBatchList) {
            if(cleanroomBatch.getBatchStatus() != 2){
                updateCleanroomBatchWhenStatusIsNotCompleted(uniqueitem, cleanroomBatch);
            }
        }
    }


    /**
     * Rag a non unique item
     * This procedure will refresh the quantity in the stockRoom for the given stock reservation (which has a quantityNonUnique)
     * and write the OutOfStockHistory and stocktransaction
     * @param stockRoomID
     * @param customerOwned
     * @param customerID
     * @param productID
     * @param sizeID
     * @param ragReasonID
     * @param quantity
     * @throws ServerArchipelException
     */
    public void ragNonUniqueItemFromStock(long stockRoomID,
                                             boolean customerOwned,
                                             long customerID,
                                             long productID,
                                             long supplierID,
                                             long sizeID,
                                             long gradeID,
                                             long ragReasonID,
                                             int quantity,
                                             long reasonCodeID,
                                             //used for storing the flag of a non unique rag  (track item location)
                                             boolean storeNonUniqueLoc,
                                             long locationID,
                                             long stockResGradeID) throws ServerArchipelException{
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      OutOfStockHistory history = new OutOfStockHistory();
      history.setProcessedBusinessUnit(getSession().getCurrentBusinessUnit());
      history.setStockroom(new StockRoom(stockRoomID));
      history.setUniqueitem(null);
      history.setOutOfStockDate(timestamp);
      history.setQuantity(quantity);
      history.setProduct(new Product(productID));
      history.setSizeDefinition(new SizeDefinition(sizeID));
      history.setQualityGrade(new QualityGrade(gradeID));
      history.setCustomerOwned(customerOwned);
      history.setRelatedCustomer(customerID > 0 ? new Customer(customerID) : null);
      Calendar calendar = ABSCalendar.getInstance();
      history.setOutOfStockYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
      history.setOutOfStockWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
      history.setOutOfStockDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
      history.setRagReason(new RagReason(ragReasonID));
      if (supplierID > 0){
        history.setSupplier(new Supplier(supplierID));
      }else{
        history.setSupplier(null);
      }
      history.setReasoncode(new ReasonCode(reasonCodeID));
      StockReservationPerGrade srg = new StockReservationPerGrade(stockResGradeID);
      pdStockReservationPerGrade.load(srg);
      // srg is never null here, since it was just created. A stock reservation ID that does not
      // exist is therefore not caught by this check.
      if (srg != null){
        //do not update the stock reservation if we removed the non unique location from here
       if (storeNonUniqueLoc == false){
          srg.setQtyNonUnique(srg.getQtyNonUnique() - quantity);
          if (srg.getQtyNonUnique() < 0){
            srg.setQtyNonUnique(0);
          }
          pdStockReservationPerGrade.store(srg);
        }else{
            StockQuantity sq = new StockQuantity();
          sq.setStockReservationPerGrade(new StockReservationPerGrade(stockResGradeID));
          sq.setStockRoomLocation(new StockRoomLocation(locationID));
          pdStockQuantity.load(sq);
          sq.setQtyNonUnique(sq.getQtyNonUnique() - quantity);
          if (sq.getQtyNonUnique() < 0){
            sq.setQtyNonUnique(0);
          }
          pdStockQuantity.store(sq);
        }
        //recalculate the stock reservation after this ragging.
        try{
          int settingRECALCSTOCKRESERVAFTERRAG = 0;
          settingRECALCSTOCKRESERVAFTERRAG = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(),"RECALCSTOCKRESERVAFTERRAG");
          //load the work orders of this SRG
          ArrayList woList = pdWorkOrder.getWorkOrdersForSRG(srg.getID());
          if (settingRECALCSTOCKRESERVAFTERRAG == 1 && pdStockRoom.isStockRegisterPicking(srg.getID()) == false){
            this.garmentService.recalculateReservations(null, woList,null);
          }

        }
        catch (Exception exc){
          ExceptionHandlerServer.addToLog(ABSStringUtils.getPrintStackTrace(0, -1) + exc.getMessage());
          }


        //make the stockTransaction
        long time = System.currentTimeMillis();
        long transactionTypeID = 40;//40 ragged item
        // A non-unique rag records the negative quantity as its own transaction with no ragged
        // item, so -1 is passed for the ragged item ID. The type is always 40, even for
        // corrections.
        long stockTransactionID =
                      stockRoomService.createOrStoreStockTransaction(srg.getID(),
                                                                     reasonCodeID,
                                                                     -quantity,
                                                                     false,
                                                                     transactionTypeID,//40 ragged item
                                                                     false,
                                                                     new java.sql.Date(time),
                                                                     new java.sql.Timestamp(time),
                                                                     locationID,
                                                                     -1l,
                                                                     0,
                                                                     0L,
                                                                     (String)null,
                                                                     0,
                                                                     0.0,
                                                                     -1L,
                                                                     -1L,
                                                                     "");
        //store the type of the scan
        pdStockTransaction.updateStockTransaction(stockTransactionID,transactionTypeID, srg.getID());


        //load the quality grade
        pdQualityGrade.loadInfo(srg.getQualityGrade());


      }
      // This reads the quality grade loaded just above. It is placed outside the srg block, but
      // srg is always non-null at this point.
      if (stockRoomService.hasModuleFifoValuation() &&
                customerOwned == false &&
                srg.getQualityGrade().isNewGarment() ){
        stockRoomService.decreaseStockValueFifo(srg,
             quantity,
             3,
             null,
             null, null);
            }

      //write history
      pdOutOfStockHistory.create(history);
    }
    
    /**
     * Warnings are logged at priority 2.
     */
    private void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
        proxyPL.setWarningMessage(message);
        addToLog(fw, message, 2);
    }

    
    /**
     * Errors are logged at priority 3 and normal messages at priority 1.
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error){
        if (error) {
            proxyPL.setErrorMessage(message);
            addToLog(fw, message, 3);

        } else {
            proxyPL.setMessage(message);
            addToLog(fw, message, 1);
        }
    
    
    }
    
    /**
         * Schrijft een regel naar de log file.
         * @param fw
         * @param message
         * @param priority
         */
        private void addToLog(ScheduledProcessLogFile fw, String message, int priority) {
            // A failure to write the log is only recorded and not rethrown, so logging can never
            // abort the scheduled process.
            try {
                fw.addMessageLinePlusNewLine(message, priority);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
}
