package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

    //update purchase info for issue pool item, and the unique item as well
    public void updateUniqueItemPurchaseInfoForIssuePoolItemOrReturnToStock(long workOrderLineId, UniqueItem uniqueItem) throws ServerArchipelException{
        // Purchase info is filled in here only when the advanced purchasing module is absent.
        if(!AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING)){
            UniqueItemFixedInfo uniqueItemFixedInfo = uniqueItem.getUniqueItemFixedInfo();
            // The FIFO lookup is used only when all three hold: the FIFO valuation module is
            // present, the product records passive stock, and the quality grade's valuation method
            // is 1. Every other case takes the direct or default-supplier path below.
            if(AppServer.getInstance().hasModule(ABSModules.FIFOVALUATION) && uniqueItem.getProduct().isRecordPassiveStock() && uniqueItemFixedInfo.getQualityGrade().getStockValuationMethod()==1){
                // Only an item without a positive purchase price is looked up, so an existing
                // price is never overwritten.
                if (uniqueItemFixedInfo.getPurchasePrice()<=0){ 	                    		
                    try{
                        pdUniqueItemFixedInfo.getFIFOPurchaseInfoViaWO(uniqueItemFixedInfo,-1,uniqueItemFixedInfo.getIssuedByWorkOrder().getID(),uniqueItem.getProduct().getID(),uniqueItem.getSizeDefinition().getID(),uniqueItemFixedInfo.getQualityGrade().getID(),new Date(System.currentTimeMillis()));  
                    }catch(Exception e){
                        // A failed lookup is only handled and the scan goes on, so the item can
                        // keep a price of zero or less.
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }else{
                if (uniqueItemFixedInfo.getPurchasePrice()<=0){ 	
                    try{
                        // A negative work order line id means there is no line to read from, so
                        // the default supplier's purchase info is used.
                        if(workOrderLineId<0){								
                            pdUniqueItemFixedInfo.getDefaultSupplierPurchaseInfo(uniqueItemFixedInfo,workOrderLineId,uniqueItem.getProduct().getID(),uniqueItem.getSizeDefinition().getID(),new Date(System.currentTimeMillis()));
                        }else{
                            pdUniqueItemFixedInfo.getPurchaseInfoDirectViaWOL(uniqueItemFixedInfo,workOrderLineId,new Date(System.currentTimeMillis()));

                        }	
                    }catch(Exception e){
                        ExceptionHandlerServer.handle(e);
                    }
                }	
            }														
        }
    }
    
    public void returnToStockNonUniqueItem(ReturnToStockNonUIPO dto) throws ServerArchipelException{
        detachEmblems(dto, null);
        Date currentDate = new Date(System.currentTimeMillis());
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        NonUniqueItem nonunique;
        int weeksGracePeriod = getWeeksLossGracePeriod();
        int items = dto.getNonUniqueItems().size();
        // An empty list returns here, but emblems have already been detached and the grace period
        // read.
        if (items<1){
            return;
        }
        // The first item stands for the whole batch: its wearer inventory, issue date and loss
        // charge state are used for all items.
        nonunique = (NonUniqueItem) dto.getNonUniqueItems().get(0);
        Flag flagReplacement = this.getAutomaticFlag(4);
        Flag flagDecrease = this.getAutomaticFlag(7);
        //Check if the out of Circulation History is going to be captured TOP N
        int settingOutOfCircHistOpn = 0;
        try{
            settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");
        }catch(Exception e){
            ExceptionHandlerServer.handleWithLogOnly(e, (res.getString("Error_setting")+ "OUTOFCIRCHISTORYTOPN"));
            settingOutOfCircHistOpn = 0; //Something very wrong happen. the history is updated without further sareches.
        }
        WearerInventory wi = (WearerInventory) nonunique.getWearerInventory();
        pdWearerInventory.loadInfo(wi);
        Date lossChargeDate =  wi.getLossChargeDate();
        InvoiceLineProduct lossChargeInvoiceLine = wi.getLossChargeInvoiceLine();	
        Date invoiceDate = null;
        if (lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()>0){
            invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
        }
        int freeItems=0;
        int replaced =0;
        boolean creditReturn = false; //Did we give the customer credit? If yes we may have to increment the max.
        boolean returnDecreaseMax = false; //Did we send a decrease max email? If yes we may have to increment the max as the decrease max will soon be reversed.
        Iterator<NonUniqueItem> flagIterator = dto.getNonUniqueItems().iterator();
        NonUniqueItem nui;
        while(flagIterator.hasNext()){
            nui = (NonUniqueItem)flagIterator.next();
            if (nui.isFreeItem()){
                freeItems++;
            }
            //Is it a replacement? If yes decrement the stock issue.
            if ((flagReplacement != null && nui.getFlag() != null && nui.getFlag().getID()==flagReplacement.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0)){
                replaced++;
            }					
            //Is it a decrease to max? If yes add one to the max to undo it if necessary.
            if (flagDecrease != null && nui.getFlag() != null && nui.getFlag().getID()==flagDecrease.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0){
                returnDecreaseMax = true;												            	
            }	            
        }
        //credit the loss charge if the items come back within the grace period
        if (nonunique.isChargedForLoss() && weeksGracePeriod > 0 && lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()!= 0L){
            // The grace window counts from the loss charge date, or from the invoice date when no
            // loss charge date is set. For example, with a 2 week grace period the window is 14
            // days: a return on day 14 is credited, one on day 15 is not.
            if(((lossChargeDate == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate,7*weeksGracePeriod), currentDate)>=0) || (lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate,7*weeksGracePeriod), currentDate)>=0))){
                creditReturn = true;
                createUpdateWearerInventoryCredit(null,wi, false, items, freeItems);	                	            	
            }
        }
        disconnectLocker(new WearerEmployment(dto.getwEmplID()));
        //out of circ history!
        OutOfCirculationHistory history = new OutOfCirculationHistory();
        history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit()); //We didn't check if there is a current BU set yet
        history.setForBusinessUnit(new BusinessUnit(dto.getDefaultBUID()));
        history.setUniqueItem(null);
        history.setOutOfCircDate(timestamp);
        history.setInCircDate(nonunique.getIssueDate());
        history.setReasonCode(dto.getReasonCode());
        history.setQuantity(items);
        Calendar calendar = ABSCalendar.getInstance();
        history.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
        history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
        history.setOutOfCircDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        // Weeks in use are rounded to the nearest whole week. For example, 10 days gives 1.43,
        // stored as 1, and 11 days gives 1.57, stored as 2.
        history.setWeeksInUseThisIssue((int)ABSNumberUtils.round(ABSDateUtils.getDaysBetween(nonunique.getIssueDate(), currentDate)/7.0, 0));
        history.setNormLifeTime(dto.getNormLifeTime());
        history.setTheoreticalPercentage(dto.getCalculatedPercentage());
        history.setEnteredPercentage(dto.getEnteredPercentage().getEnteredPercentage());
        history.setCustomer(new Customer(dto.getCustomerID()));
        if (!dto.getReasonCode().isChargeResidualValue()){
            history.setStatus(1);
        }else{
            //We'll need to collect this
            history.setStatus(0);
        }
        double replacePrice = 0;            
        if (dto.getEnteredPercentage().isCustomAmount()){
        	ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
        	dummyPLPC.setBillingMethod(1);
        	dummyPLPC.setCustomer(new Customer(dto.getCustomerID()));
        	dummyPLPC.setProduct(new Product(dto.getProductID()));
        	dummyPLPC.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
        	GenericPrice price = pdPrices.findPrice(3, dummyPLPC, currentDate, false);
            if (price != null){ 		
                replacePrice = price.getPrice();		
                }
            history.setResidualValue(replacePrice);  
            history.setAmount(dto.getEnteredPercentage().getAmount());
            }
            // replacePrice stays 0 unless a custom amount was entered, so the percentage is then
            // worked out against a price of 0.
            double percentage = dto.getEnteredPercentage().getPercentage(replacePrice);  
            history.setToBeChargePercentage(percentage);
            history.setWearerEmployment(new WearerEmployment(dto.getwEmplID()));
            history.setDistributionPoint(new DistributionPoint(dto.getDipID()));
            history.setProduct(new Product(dto.getProductID()));
            history.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
            history.setWorkstationCode(getSession().getWorkstationCode());
            history.setCustomerOwned(false); //nonunique's are always our property
            history.setCustomerRelated(dto.isCustomerRelated());
            history.setQualityGrade(new QualityGrade(dto.getQualityGrade() != null ? dto.getQualityGrade().getID() : -1L));
            if (dto.getStockroomID()>0){
            	history.setStockRoom(new StockRoom(dto.getStockroomID()));
            }
            history.setChargeType(1); //1 is residual 2 is restocking
            if (dto.getStockroomLocations()!=null && !dto.getStockroomLocations().isEmpty()){
                StockRoomLocation srl = (StockRoomLocation) dto.getStockroomLocations().get(0);
                history.setRowCode(srl.getRowCode());
                history.setLocationCode(srl.getLocationCode());
                history.setAreaCode(srl.getAreaCode());
            }
            // The same history object is stored twice, first as a residual charge (type 1) and
            // then, after its fields change, as a restocking charge (type 2).
            pdOutOfCirculationHistory.create(history);

            Customer cust = pdCustomer.getCustomerInfo(dto.getCustomerID());
            boolean chargeCustomer = cust.isChargeRestockingFee();
            history.setChargeType(2);
            // A restocking fee is left to collect only when both the reason code and the customer
            // ask for one.
            if (dto.getReasonCode().isChargeRestockingFee() && chargeCustomer){        
                //Do we want to charge him a restocking charge?
                history.setStatus(0);
            }else{
                history.setStatus(1);          	
            }
            // A loss charge date overrides the restocking decision above and marks the record as
            // not to be charged.
            if (lossChargeDate!=null){
                history.setStatus(1); //not charged when a loss charge date is set
            }

            // The packing note stays open (-1) only when the setting is not 1 and the customer has
            // fewer than 8 scans on a delivery note. Otherwise it is stored as closed (-999).
            if (settingOutOfCircHistOpn != 1 && cust.getScansOnDeliveryNote() < 8){
                history.setPackingNoteID(-1L);
            }else{
                history.setPackingNoteID(-999L);//id equal to -999 means is closed for scanning
            }  
            pdOutOfCirculationHistory.create(history);
            //Variable Services Flow Starts here
            boolean hasVariableServices = AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
            if (hasVariableServices){
            	scanService.createRepairHistoryForVariableServices(false,history,history.isCustomerOwned());
            }
            //Variable Services Flow Ends here
            Iterator<NonUniqueItem> nonUniqueIterator = dto.getNonUniqueItems().iterator();
            NonUniqueItem nu;
            while( nonUniqueIterator.hasNext() ){
                nu = (NonUniqueItem)nonUniqueIterator.next();			                        
                if (nu.getSubstituteWorkOrderLine()!=null){
                    // Each item carrying a substitute line adds 1 to that line before the item
                    // itself is removed.
                    pdWorkOrderLine.updateSubstituteQuantity(nu.getSubstituteWorkOrderLine().getID(), 1);	                				
                }
                pdNonUniqueItem.remove(nu.getID());
            }
            // A value of 0 means the module is valid and 1 means it has expired, which is only
            // logged. Any other value skips the stock update silently.
            int value = ServerMgr.getInstance().checkForModuleAvailability(getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.MAG);
            if(value==0){//valid module
                if (pdProduct.isRecordPassiveStock(dto.getProductID())){
                    updateStockQuantityForReturnToStockNonUnique(dto, 15L, -1, ""); //if there is informationabout the product in the stock we increase the level of the stock quantity
                   }
                }else if(value==1){
                    Exception e = new Exception("Licence for stockroom has expired !");
                    ExceptionHandlerServer.handleWithLogOnly(e,"Licence stockroom");
                }
                //call the method for update the wearer budget transaction
                if(dto.isCreateWearerGarmBudgetTrans()){
                    createWearerBudgetTransaction(null, dto, wi.getFinishingMethod().getID());
                }
                // The counts passed here were gathered before the items were removed, so this call
                // must stay after the counting loop.
                pdWearerInventory.updateWearerInventoryForReturnToStockNonUnique(nonunique.getWearerInventory().getID(), freeItems , items, replaced, creditReturn, returnDecreaseMax, dto.getAction() == 2);
            }

            /**
             * An empty or null emblem list does nothing. ragReasonCode is null for a return to
             * stock.
             */
            private void detachEmblems(ReturnToStockNonUIPO dto, RagReason ragReasonCode) throws ServerArchipelException {
                if (dto.getEmblems()!=null && !dto.getEmblems().isEmpty()){
                    Iterator<EmblemTemplateLine> emblemIterator = dto.getEmblems().iterator();
                    EmblemTemplateLine etl;
                    while ( emblemIterator.hasNext() ){
                        etl = (EmblemTemplateLine)emblemIterator.next();            		
                        scanService.detachNonUniqueEmblem(etl, dto, ragReasonCode);
                    }
                }            	
            }

            public void ragNonUniqueItem(ReturnToStockNonUIPO dto, RagReason ragreason, boolean fromSettlement) throws ServerArchipelException {

                detachEmblems(dto, ragreason);
                Date currentDate = new Date(System.currentTimeMillis());
                Timestamp timestamp = new Timestamp(System.currentTimeMillis());

                int items = dto.getNonUniqueItems().size();
                NonUniqueItem nonunique;
                int weeksGracePeriod = getWeeksLossGracePeriod();
                // The list must hold at least one item, because get(0) throws on an empty list.
                nonunique = (NonUniqueItem) dto.getNonUniqueItems().get(0);

                Flag flagReplacement = this.getAutomaticFlag(4);
                Flag flagDecrease = this.getAutomaticFlag(7);
			//Check if the out of Circulation History is going to be captured TOP N
			int settingOutOfCircHistOpn = 0; 
			try{
				settingOutOfCircHistOpn = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");
			}catch(Exception e){
				ExceptionHandlerServer.handleWithLogOnly(e, (res.getString("Error_setting")+ "OUTOFCIRCHISTORYTOPN"));
				settingOutOfCircHistOpn = 0; //Something very wrong happen. the history is updated without further sareches.
			}
			WearerInventory wi = (WearerInventory) nonunique.getWearerInventory();
			pdWearerInventory.loadInfo(wi);
			Date lossChargeDate =  wi.getLossChargeDate();
			InvoiceLineProduct lossChargeInvoiceLine = wi.getLossChargeInvoiceLine();
			if (lossChargeInvoiceLine==null){
				// When the wearer inventory has no loss charge invoice line, the first item's line
				// is used for both the invoice date and the credit check.
				lossChargeInvoiceLine = nonunique.getLossChargeInvoiceLine(); //take it from the non unique item if not found in wearerinventory
			}
			Date invoiceDate = null;
			if (lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()>0L){
				invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(lossChargeInvoiceLine.getID());
			}
			int freeItems=0;
			int replaced =0;
			boolean creditReturn = false; //Did we give the customer credit? If yes we may have to increment the max.
			boolean returnDecreaseMax = false; //Did we send a decrease max email? If yes we may have to increment the max as the decrease max will soon be reversed
			Iterator<NonUniqueItem> flagIterator = dto.getNonUniqueItems().iterator();
			NonUniqueItem nui;
			while( flagIterator.hasNext() ){
				nui = (NonUniqueItem)flagIterator.next();
				if (nui.isFreeItem()){
					freeItems++;
				}
	            //Is it a replacement? If yes decrement the stock issue.
	            if ((flagReplacement != null && nui.getFlag() != null && nui.getFlag().getID()==flagReplacement.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0)){
	                replaced++;
	            }					
	            //Is it a decrease to max? If yes add one to the max to undo it if necessary.
	            if (flagDecrease != null && nui.getFlag() != null && nui.getFlag().getID()==flagDecrease.getID() && ABSDateUtils.compareSQLDates(currentDate, nui.getFlagStartDate())>=0){
	            	returnDecreaseMax = true;												            	
				}	            
	 		}						
			//credit the loss charge if the items come back within the grace period
            if (nonunique.isChargedForLoss() && weeksGracePeriod > 0 && lossChargeInvoiceLine!=null && lossChargeInvoiceLine.getID()!= 0L){
            	if(((lossChargeDate == null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(invoiceDate,7*weeksGracePeriod), currentDate)>=0) ||(lossChargeDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(lossChargeDate,7*weeksGracePeriod), currentDate)>=0))){
            	creditReturn = true;
            	// Within the grace period creditReturn is set even for a settlement, so the max is
            	// still adjusted, but no credit is created because it is handled elsewhere.
            	if (!fromSettlement){
            		createUpdateWearerInventoryCredit(null,wi, false, items, freeItems);
            	}
            }
            }
            //out of circ history!
            if(!(AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM))) disconnectLocker(new WearerEmployment(dto.getwEmplID()));
            OutOfCirculationHistory history = new OutOfCirculationHistory();
            // When the session has no current business unit, the default business unit from the
            // dto is used as the processing unit.
            history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit()==null? new BusinessUnit(dto.getDefaultBUID()):getSession().getCurrentBusinessUnit());
            history.setForBusinessUnit(new BusinessUnit(dto.getDefaultBUID()));
            history.setUniqueItem(null);                	
            history.setOutOfCircDate(timestamp);
            history.setInCircDate(nonunique.getIssueDate());
            history.setReasonCode(dto.getReasonCode());
            history.setQuantity(items);
            Calendar calendar = ABSCalendar.getInstance();
            history.setOutOfCircYear(ABSDateUtils.getYearNumberOfWeek(calendar.getTime()));
            history.setOutOfCircWeek(ABSDateUtils.getWeekNumber(calendar.getTime()));
            history.setOutOfCircDay(ABSDateUtils.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
            history.setWeeksInUseThisIssue((int)ABSNumberUtils.round(ABSDateUtils.getDaysBetween(nonunique.getIssueDate(), currentDate)/7.0, 0));
            history.setNormLifeTime(dto.getNormLifeTime());
            history.setTheoreticalPercentage(dto.getCalculatedPercentage());
            history.setRagReason(ragreason);            
            history.setEnteredPercentage(dto.getEnteredPercentage().getEnteredPercentage());
            history.setCustomer(new Customer(dto.getCustomerID()));
                // The item is to be collected when either the reason code or the rag reason
                // charges residual value. The rag reason must not be null here, because it is
                // dereferenced.
                if (!history.getReasonCode().isChargeResidualValue() && !history.getRagReason().isChargeResidualValue()){
                    history.setStatus(1);
                }else{
                    //We'll need to collect this
                    history.setStatus(0);
                }
                history.setWearerEmployment(new WearerEmployment(dto.getwEmplID()));
                history.setDistributionPoint(new DistributionPoint(dto.getDipID()));
                history.setProduct(new Product(dto.getProductID()));
                history.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
                history.setWorkstationCode( getSession().getWorkstationCode());
                // A blank workstation code falls back to the plant's first workstation, but only
                // when plantProcess is set.
                if((history.getWorkstationCode()==null || "".equalsIgnoreCase(history.getWorkstationCode().trim())) && plantProcess != null)history.setWorkstationCode(pdWorkstation.getFirstWorkstationCode(plantProcess.getPlant().getID())); 
                //nonunique's are always our property
                history.setCustomerOwned(false);
                history.setCustomerRelated(dto.isCustomerRelated());
                // A ragged item gets no quality grade, unlike a return to stock.
                history.setQualityGrade(null);
                history.setChargeType(1); //1 is residual 2 is restocking                
                
                ProductListPerCustomer dummyPLPC = new ProductListPerCustomer();
            	dummyPLPC.setBillingMethod(1);
            	dummyPLPC.setCustomer(history.getCustomer());
            	dummyPLPC.setProduct(history.getProduct());
            	dummyPLPC.setSizeDefinition(history.getSizeDefinition());
            	// Unlike a return to stock, the price is always looked up here, so the percentage
            	// and amount use the real replacement price.
            	GenericPrice price = pdPrices.findPrice(3, dummyPLPC, currentDate, false);
                double replacePrice = 0;
                if (price != null){ 		
                    replacePrice = price.getPrice();		
                }
                history.setToBeChargePercentage(dto.getEnteredPercentage().getPercentage(replacePrice));
                history.setResidualValue(replacePrice);
                // The amount is based on the whole batch. For example, a price of 20 with 3 items
                // gives a base of 60.
                history.setAmount(dto.getEnteredPercentage().getAmount(replacePrice*items)); 
                Customer cust = pdCustomer.getCustomerInfo(dto.getCustomerID());
                if (settingOutOfCircHistOpn != 1 && cust.getScansOnDeliveryNote()<8){
                	 history.setPackingNoteID(-1L);
                }else{
                	 history.setPackingNoteID(-999L);//id equal to -999 means is closed for scanning
                }
                // Only one history record, the residual one, is written for a rag, with no
                // separate restocking record.
                pdOutOfCirculationHistory.create(history);

                //Variable Services Flow Starts here
                boolean hasVariableServices = AppServer.getInstance().hasModule(ABSModules.VARIABLESERVICES);
                if (hasVariableServices){
                	// true marks this as the rag flow, where return to stock passes false.
                	scanService.createRepairHistoryForVariableServices(true,history,history.isCustomerOwned());
                }
                //Variable Services Flow Ends here
                //if the item had a scheduled replacement then update the substitute quantity
                Iterator<NonUniqueItem> nonUniqueIterator = dto.getNonUniqueItems().iterator();
                NonUniqueItem nu;
                while( nonUniqueIterator.hasNext() ){
                    nu = (NonUniqueItem)nonUniqueIterator.next();
                    if (nu.getSubstituteWorkOrderLine()!=null){
                        pdWorkOrderLine.updateSubstituteQuantity(nu.getSubstituteWorkOrderLine().getID(), 1);	                	
                    }

                    // Items are removed only after the history is stored, because the history
                    // still reads the first item's issue date.
                    pdNonUniqueItem.remove(nu.getID());
                }
                //call the method for update the wearer budget transaction
                if(dto.isCreateWearerGarmBudgetTrans()){
                	createWearerBudgetTransaction(null, dto, wi.getFinishingMethod().getID());
                }
                pdWearerInventory.updateWearerInventoryForReturnToStockNonUnique(nonunique.getWearerInventory().getID(), freeItems , items, replaced, creditReturn, returnDecreaseMax , dto.getAction() == 2);
            }
            
}
