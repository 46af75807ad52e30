package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each use a fresh instance, since counters, flags and gplList are kept in
 * fields.
 */
@Service
@Scope(value = "prototype")
public class PriceUpdates implements  MethodObject {

    ABSResourceBundle res;

    private ScheduledProcessLogFile logProcessing = null;  //Log file
    ProxyCallbackProgressListener proxyPL;
    boolean updateGeneralPriceList;
    boolean updateChainPriceList;
    int priceUpdateListType;
    boolean allPriceIndexCodes;
    String fromPriceIndexCode;
    String toPriceIndexCode;
    boolean allPriceList;
    String fromPriceCode;
    String toPriceCode;
    boolean allChains;
    String fromChainCode;
    String toChainCode;
    boolean allProductGroups;
    boolean allProducts;
    boolean allSizes;
    boolean allFinishingMethods;
    boolean allBudgetProtectionComponents;
    boolean allWeighingCategories;
    boolean allRepairTypes;
    boolean allChanges;
    boolean allSpecialCharges;
    String fromProductGroupCode;
    String toProductGroupCode;
    String fromProductCode;
    String toProductCode;
    String fromSizeCode;    
    String toSizeCode;
    String fromFinishingMethodCode;    
    String toFinishingMethodCode;
    int fromBudgetProtectionComponent;
    int toBudgetProtectionComponent;
    String fromWeighingCategoryCode;
    String toWeighingCategoryCode;
    long fromChanges;
    long toChanges;
    long fromFrequency;
    long toFrequency;
    String fromRepairTypeCode;
    String toRepairTypeCode;
    String fromSpecialChargeCode;
    String toSpecialChargeCode;
    boolean applyPercentage;
    double percentage;
    boolean applyFixedAmount;
    double fixedAmount;
    boolean applyCurrency;
    long currencyID;    
    Date startDate;
    Date undoPriceUpdateDate;
    Date undoPriceUpdateDateMinusOne;
    boolean skipProduct;
    boolean canCommit;
    
    int priceType = 0;
    int totalRecords = 0;
    int totalRecordsGPLUpdated = 0;
    String logFileName = "";
    String msg = null;
    String msgProductTitle = null;
    String msgPriceTypeCode = null;
    
    /**
     * The session is taken when the instance is created and is used for the user name in error
     * handling.
     */
    Session session = AppServer.getCurrentSession();
    IPricesPDHelper pdPrices;
    IPDGeneralWashPrice pdGeneralWashPrice;
    
    int currencyDecimals = 0;
    ArrayList gplList = new ArrayList();
    private void updatePricesGPL() throws Exception{
         
        ArrayList<GenericPrice> al = pdPrices.getProductsForPriceUpdateGPL(this.priceType, this.priceUpdateListType, 
                this.allPriceIndexCodes, this.fromPriceIndexCode, this.toPriceIndexCode, this.allPriceList, this.fromPriceCode, this.toPriceCode, 
                this.allProductGroups, this.allProducts, this.allSizes, this.allFinishingMethods, this.allWeighingCategories, this.allRepairTypes, 
                this.allChanges, this.allSpecialCharges, 
                this.fromProductGroupCode, this.toProductGroupCode, this.fromProductCode, this.toProductCode, 
                this.fromSizeCode, this.toSizeCode, this.fromFinishingMethodCode, this.toFinishingMethodCode, 
                this.fromWeighingCategoryCode, this.toWeighingCategoryCode, this.fromChanges, this.toChanges, this.fromFrequency, this.toFrequency, 
                this.fromRepairTypeCode, this.toRepairTypeCode, this.fromSpecialChargeCode, this.toSpecialChargeCode, applyCurrency, currencyID,
                this.allChains, this.fromChainCode, this.toChainCode, this.startDate, this.undoPriceUpdateDate, this.allBudgetProtectionComponents,
                this.fromBudgetProtectionComponent, this.toBudgetProtectionComponent);    
                
        // A null result gives an empty bar and an empty loop. Chain updates leave the bar alone.
        if(!updateChainPriceList) proxyPL.setNoOfUnitsBar(al == null ? 0 : al.size());        
        
        if(al == null) al = new ArrayList();
        
        Iterator<GenericPrice> it = al.listIterator();
        // -1 marks "no list yet" and assumes no list has ID -1.
        long lastGPLID = -1;
        while (it.hasNext()){
            if (!updateChainPriceList) proxyPL.incrementBar();
            totalRecords++;
            GenericPrice genericPrice = it.next();
            GeneralPriceList gpl = genericPrice.getGeneralPriceList();
            
            // A header is printed whenever the list ID changes, so rows of one list must arrive
            // consecutively or its header repeats. The price type title is printed only before the
            // first list.
            if(lastGPLID != gpl.getID()){
                if(lastGPLID == -1) showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);                                    
                showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(), gpl.getPriceIndexCode());
                showMessage(proxyPL, logProcessing, msgProductTitle, false);                                    
            }
            // Chain updates touch a list only in percentage or undo mode, and only if it has no
            // lock date or startDate falls strictly after it.
            if(updateGeneralPriceList || (updateChainPriceList && (applyPercentage || undoPriceUpdateDate != null) && (gpl.getPriceUpdateLockDate() == null || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0)) ) {
                int result = 1;
                try {                    
                    result = updateGenericPrice(canCommit, genericPrice);
                    if (result == 2) totalRecordsGPLUpdated++;
                }
                catch(Exception ex){ExceptionHandlerServer.addToLog("Result of updatePricesGPL: " + result);}
            }
            lastGPLID = gpl.getID();
            // && binds tighter than ||, so each list is collected once when not in percentage or
            // undo mode, or when it has no lock date, or when startDate is after the lock date.
            if(updateChainPriceList && canCommit && !gplList.contains(gpl) && (applyPercentage == false && undoPriceUpdateDate == null || gpl.getPriceUpdateLockDate() == null || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0)) gplList.add(gpl);
        }        
    }    
    
    //returnCode > updateGenericPrice result: 2 price updated and created, otherwise the price was not updated
    public int updateGenericPrice(boolean canCommit, GenericPrice genericPrice)throws Exception{
        
        int returnCode = 1;
        // Only the commit path is called through self(this), which runs updatePricesWithCommit in
        // its own transaction per price. With canCommit false, nothing is committed per record.
        returnCode =  canCommit ? self(this).updatePricesWithCommit(genericPrice, returnCode) :  this.updatePricesWithoutCommit(genericPrice, returnCode);
        return returnCode;
    }
    @AbsTransactional(doCommit = true,
            propagation = AbsPropagation.REQUIRES_NEW)
    public int updatePricesWithCommit(GenericPrice genericPrice, int returnCode)throws Exception{
        // Any result other than 2 throws so that the REQUIRES_NEW transaction is not committed.
        // The caller at line 135 catches it, leaves result at 1 and does not count the record.
        returnCode = updatePrices(genericPrice, returnCode);
        if (returnCode == 2)
            return returnCode;
        else
            throw new TransactionShouldNotBeCommittedException();
    }
    @AbsTransactional             
    public int updatePricesWithoutCommit(GenericPrice genericPrice, int returnCode)throws Exception{
        return updatePrices(genericPrice, returnCode);

    }
    
     public int updatePrices(GenericPrice genericPrice, int returnCode)throws Exception{
        
        // Case 0 and any unlisted type return the incoming code unchanged, so nothing is stored.
        // Types 26, 27, 18 and 19 all use the insurance update.
        switch(priceUpdateListType){
                case 0: break;
                case 24: //GENERAL_WASH_WITHOUT_FINISHING_METHOD
                case 13: //GENERAL_WASH_FROM_STANDARD_NO_FINISHING
                case 15: //GPL_GENERAL + ORDER_ITEM
                case 1:
                    returnCode=updatePricesGeneralWash(logProcessing, genericPrice); break;
                case 7: 
                    returnCode=updatePricesGeneralSales(logProcessing, genericPrice); break;             
                case 2:                
                case 3:                                            
                case 4:     
                case 23://VALET_GENERAL_AMOUNT_NO_FINISHING
                case 22:    //VALET_GENERAL_REPLACEMENT_NO_FINISHING
                case 21: //VALET_GENERAL_AMOUNT_WEIGHT
                case 16: //GENERAL_AMOUNT_WITHOUT_FINISHING
                case 17://GENERAL_AMOUNT_PER_WEIGHT_WITHOUT_FINISHING_METHOD
                case 14://GENERAL_AMOUNT_NO_FINISHING_APPAREL
                    returnCode=updatePricesGeneralRent(logProcessing, genericPrice);break;
                case 6:                
                case 5:   returnCode=updatePricesGeneralWeighing(logProcessing, genericPrice);break;                    
                case 8:     returnCode=updatePricesGeneralReplacement(logProcessing, genericPrice);break;
                 case 9: // repairs schedule
                     returnCode=updatePricesGeneralRepair(logProcessing, genericPrice);break;
                case 10: returnCode=updatePricesGeneralEmblem(logProcessing, genericPrice);break;                    
                //coverage limit on replacement value Repairs
                case 26: //Chain 
                case 27: //General
                case 18: //Chain
                case 19: returnCode=updatePricesGeneralInsurance(logProcessing, genericPrice);break; //General
                case 20: returnCode=updatePricesGeneralSpecialCharge(logProcessing, genericPrice);break;
                case 28:
                    returnCode=updateGeneralPricesBudgetProtection(logProcessing, genericPrice);break;
            }
         return returnCode;
    }
    
     /**
      * Percentage is applied first, then the fixed amount is added to the old price when there is
      * no percentage or when rounding left the price unchanged. Example with 2 decimals: 10.00 at
      * 5% gives 10.50. 0.10 at 1% rounds back to 0.10, so with fixedAmount 0.05 the result is
      * 0.15. With neither flag set the result is 0.
      */
     private double computeNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID, double oldPrice) throws Exception{
         
         // This local value is used for rounding; the field currencyDecimals is not assigned here.
         int currencyDecimals = getCurrencyForNewPrice(logProcessing, dbCurrencyID);
         double newPrice = 0;
         if (applyPercentage){
            newPrice = ABSNumberUtils.round(oldPrice + (oldPrice * ((double)percentage / 100)), currencyDecimals);
         }
         if (applyFixedAmount && applyPercentage && newPrice == oldPrice || applyFixedAmount && !applyPercentage ) {                
              newPrice = ABSNumberUtils.round(oldPrice + fixedAmount, currencyDecimals);
          }   
         return newPrice;
    }
             
    
    //returns 2 when a new price was stored, 1 otherwise
    private int updatePricesGeneralWash(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice)throws Exception{      
        int returnCode;
        GeneralWashPrice washPrice = (GeneralWashPrice)genericPrice;
        if(washPrice != null && (washPrice.getProduct() == null || washPrice.getProduct().getID() == 0)){
            return 1;
        }                    
        // With false, this looks up the current price for the start date. The checks below read
        // the price and start date that this call leaves in washPrice. Status 3 covers not found
        // and zero price.
        returnCode = pdPrices.getLastPriceForUpdateGPL(washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(), washPrice.getSizeDefinition().getID(), 
            washPrice.getFinishingMethod().getID(), false, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate); //returnCode 1 price not found
        if(returnCode == 1 || washPrice.getPrice() == 0){  
            showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),0,0,currencyDecimals,3);
            return 1;            
        }   
        double newPrice = 0;
        double oldPrice = washPrice.getPrice();
        Date dbStartDate = washPrice.getStartDate();
        int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
        // Without undo, a price starting on or after startDate is skipped. In undo mode, only one
        // starting after the undo date is skipped.
        if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),oldPrice,newPrice,currencyDecimals,4);                
                return 1;
        }

        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        // The found price starts after startDate, so the earlier price is fetched with true. If
        // there is none, the item is reported with status 1 and left unchanged.
        if (compareResultDates > 0){
             returnCode = pdPrices.getLastPriceForUpdateGPL(washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(), washPrice.getSizeDefinition().getID(), 
                washPrice.getFinishingMethod().getID(), true, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);       
                
             if(returnCode == 1){
                oldPrice = washPrice.getPrice();
                    showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),oldPrice,newPrice,currencyDecimals,1);                                     
                    return 1;
            }
            dbStartDate = washPrice.getStartDate();
            compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        }

        //Item exists in price list and startDates are the same
        if (compareResultDates == 0) {
            showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(), oldPrice,newPrice,currencyDecimals,2);
            return 1;
        }                            
        
        oldPrice = washPrice.getPrice();
        if(undoPriceUpdateDate == null) newPrice = computeNewPrice(logProcessing, washPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
        else{
            // In undo mode the new price is the one in effect on the day before the undo date,
            // copied without rounding.
            returnCode = pdPrices.getLastPriceForUpdateGPL(washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(), washPrice.getSizeDefinition().getID(), 
                washPrice.getFinishingMethod().getID(), true, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);       
            if(returnCode == 1){
               oldPrice = washPrice.getPrice();
                   showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),oldPrice,newPrice,currencyDecimals,1);                                     
                   return 1;
            }
            // The return value is discarded, so undo prices are not re-rounded.
            getCurrencyForNewPrice(logProcessing, washPrice.getGeneralPriceList().getCurrency().getID());
            newPrice = washPrice.getPrice();
        }
              
        try{
            //store new prices to database
            washPrice.setStartDate(startDate);
            washPrice.setPrice(newPrice);            
            pdGeneralWashPrice.createInfo(washPrice);

        }catch(Exception ex2){
                msg = res.getString("Error_updating_price") +" " + washPrice.getProduct().getCode() + " .";
                String msgAdd = res.getString("See_server_error_log_");                    
                showMessage(proxyPL, logProcessing, msg + msgAdd, true);
                // msgAdd is replaced, so the server log gets the log file name instead of the
                // server log hint.
                msgAdd = res.getString("See_log_file")+ " " + logFileName + ".";
                
                ExceptionHandlerServer.handle(ex2,session.getSysUserProfile().getName(),msg + msgAdd , false,true);                            
                return 1;                        
        } 

        // Status 0 and history are written only after the insert succeeds. Returning 2 is the only
        // outcome that lets the commit path commit.
        showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(), oldPrice,newPrice,currencyDecimals,0);
        createPriceUpdateHistory(logProcessing, washPrice.getGeneralPriceList(), null, washPrice.getProduct(),
                    washPrice.getSizeDefinition(), washPrice.getFinishingMethod(), null,null,null, oldPrice, newPrice);
        return 2;
    }  
}
