/*
 * Converts a chosen set of unique items between laundry-owned and customer-owned property, and
 * reports each converted item both to the progress listener and to a timestamped log file.
 * convertItems is the only entry point. It writes a header and loads the customer and reason code.
 * It then fetches the matching items and, for each one, builds a scan and sets ownership, related
 * customer, end date of full rent, reason code and an optional flag; only a final run stores the
 * item and the scan. When personalised items go to the customer, it also builds out-of-circulation
 * history with residual value and price, and sums the amounts for the footer. The private format
 * helpers pad or cut values into fixed-width columns so that lines align, and showMessage passes
 * each line to the listener and the log.
 */
package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the per-run state held in fields (number
 * formats, today, the session captured at construction) is not shared between runs.
 */
@Service
@Scope("prototype")
@SuppressWarnings("unchecked")
public class ConvertItemsOwnedProperty implements MethodObject  {

    protected static final String TAB = "\t";
    protected static final String SPACE = " ";
    /**
     * Line terminator that MyLogFile.write appends after each log entry.
     */
    protected static final String NEWLINE = "\r\n";
    

    private ScanService scanService;  
    /**
     * Captured once when the instance is built; the run later reads the language, the user profile
     * and the business unit from this session.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Report texts in the session language, loaded in the constructor and used for every heading
     * and message.
     */
    ABSResourceBundle res; 
    /**
     * Data access helpers used by the run to load the customer, the reason code and the currency,
     * to read and store items, and to create scans and history records.
     */
    private IPDCustomer 		pdCustomer;
    private IPDReasonCode		pdReasonCode;
    private IPDCurrency			pdCurrency;
    private IPDUniqueItem 		pdUniqueItem;
    private IPDScan 			pdScan;
    private IPDOutOfCirculationHistory  pdOutOfCirculationHistory;
    private IPricesPDHelper 	pdPrices;
    /**
     * Used by formatDate for wearer dates; a formatted date is ten characters, the same width as
     * the blank field formatDate returns for no date.
     */
    private final static String dateFormatStr = "MM-dd-yyyy";
    /**
     * Pattern for the processing time printed in the report header.
     */
    private final static String dateTimeFormatStr = "MM:dd:yyyy hh:mm:ss";
    private SimpleDateFormat dateFormat = null;
    private SimpleDateFormat dateTimeFormat = null;
    /**
     * Set at construction for the header's processing time, then reset just before the item loop
     * so the dates stored on items and history come from the start of processing.
     */
    private Date today = null;	
    /**
     * Price format takes the currency's decimals and amount format its invoice amount decimals;
     * both are set in convertItems once the customer is loaded.
     */
    private NumberFormat numberFormatPrice;
    private NumberFormat numberFormatAmount;
    private NumberFormat nf0; 
  
    
    public ConvertItemsOwnedProperty(){
        
        
        // The bundle follows the locale derived from the session language code, so headings and
        // messages appear in the user's language.
        res = ABSResourceBundle.getBundle("ConvertItemsOwnedProperty_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));  
        this.pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
        dateFormat = new SimpleDateFormat(dateFormatStr);
        dateTimeFormat = new SimpleDateFormat(dateTimeFormatStr);
        today = new Date(System.currentTimeMillis());
        
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        
        // Fraction digits for these two formats are not set here; convertItems sets them from the
        // customer's currency before any value is printed.
        numberFormatPrice = NumberFormat.getInstance();
        numberFormatAmount = NumberFormat.getInstance(); 
        
    }
    
    
       
    /**
     * Plain progress message; the four-argument overload does the work.
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, MyLogFile lg, String message){
        showMessage(proxyPL, lg, message, false);
    }
    /**
     * This routine displays a message on the user's screen and writes it simultaneously into a logfile. The logfile stays open and is written intermediately to warrant in 
     * case of a system crash the latest information will be retrieved from the logfile. 
     * 
     * @param message	Message to be displayed and written into the logfile
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, MyLogFile lg, String message, boolean errorMsg) {
    	// Either target may be null: the cancellation handler passes no listener, so only the log
    	// is written.
    	if (proxyPL != null) {
	        if (errorMsg) {
	        	proxyPL.setErrorMessage(message);
	        }  
	        else {
	        	proxyPL.setMessage(message);
	        } 
    	}
        
        if (lg != null) {
            // A failed log write is logged and swallowed, so the conversion carries on without
            // that line in the file.
            try {
                lg.write(message);
		    }
		    catch(IOException ex){ //non-fatal exception
			       ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgCannotWriteToLog"));
		    }
        }
    }
    


    /**
     * Runs one conversion. convertFrom 1 converts laundry items to customer property and any other
     * value does the reverse. action 1 is a test run that reports without storing. convertItems 1
     * selects the mode reported as personalised, with wearer lines. customerRelated counts only
     * when converting back, where 1 clears the related customer. A flagID above zero adds that
     * flag to each item. Cancellation is rethrown; any other exception goes to the listener and
     * the log and is not rethrown.
     */
    public void convertItems( CallbackObject pl,
    					      int convertFrom, 
    						  int action,
    						  int convertItems,
    						  int customerRelated,
    						  long customerID, 
    						  long minWearerNr,
    						  long maxWearerNr,
    						  String minFunction,
    						  String maxFunction,
    						  String minProduct,
    						  String maxProduct,
    						  String minSize,
    						  String maxSize,
    						  String minFinMeth,
    						  String maxFinMeth,
    						  boolean convertInactiveWearers,
    						  long reasonCodeID,
    						  long flagID
    						  ) throws ServerArchipelException{
    
    	// Every message and every progress bar step in the run passes through this wrapper.
    	ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
    	MyLogFile log = null;
        String msg = ""; 
        String hlp = ""; 
        // Primary ID of the item being processed, kept so the error handler can name the item that
        // failed.
        String idCode = null;
            	
        try { 
        	   	
            // Paired with endProcess in the finally block, which runs however the method ends.
            proxyPL.startProcess();
            
            // The start timestamp in the name gives each run its own file; if the constructor
            // throws, log stays null and the generic handler reports the error.
            log = new MyLogFile("ConvertItemsOwnedProperty_"+
                                 ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis()))); 
            
            msg = res.getString("titleConvertItemsOwnedProperty");
            showMessage(proxyPL, log, msg);
            
            msg = res.getString("msgProcessingTime")+ " " + dateTimeFormat.format(today);
            showMessage(proxyPL, log, msg);
                        
            msg = res.getString("msgSystemUser") + " " + session.getSysUserProfile().getFullName();
            showMessage(proxyPL, log, msg);
            
            showMessage(proxyPL, log, SPACE);
            
            // Each option is compared only with 1, so any other value selects the second label in
            // the header.
            if (convertFrom==1){
                msg = res.getString("rbLaundryToCustomer");
            } else {
                msg = res.getString("rbCustomerToLaundry");
            }
            
            msg = res.getString("msgConvert") + " " + msg;
            showMessage(proxyPL, log, msg);
            
            if (action == 1){
                msg = res.getString("rbTestRun");
            } else {
                msg = res.getString("rbFinalRun");
            }
            
            msg = res.getString("msgAction")+ " " + msg;
            showMessage(proxyPL, log, msg);
            
            if (convertItems == 1){
                msg = res.getString("rbPersonalized");
            } else {
                msg = res.getString("rbCustomerRelated");
            }
            
            msg = res.getString("msgConvertItems") + " " + msg;
            showMessage(proxyPL, log, msg);
            
            showMessage(proxyPL, log, SPACE);
          
            // The customer and its currency are loaded first because the currency decimals
            // configure the number formats; for example, with 2 decimals a price of 12.5 prints as
            // 12.50 under a point-decimal locale.
            Customer customer = new Customer(customerID);
            pdCustomer.loadInfo(customer);
            pdCurrency.loadInfo(customer.getCurrency());
            numberFormatPrice.setMinimumFractionDigits(customer.getCurrency().getDecimals());
            numberFormatPrice.setMaximumFractionDigits(customer.getCurrency().getDecimals());
            numberFormatAmount.setMinimumFractionDigits(customer.getCurrency().getInvoiceAmountDecimals());
            numberFormatAmount.setMaximumFractionDigits(customer.getCurrency().getInvoiceAmountDecimals());
            msg = res.getString("msgCustomerText") + " " + customer.getNumber() + " " + customer.getName();
            showMessage(proxyPL, log, msg);
            
            ReasonCode reasonCode = new ReasonCode(reasonCodeID);
            pdReasonCode.loadInfo(reasonCode);
            // A reason code with no description in the current language prints its code only.
            if (reasonCode.getDescription(session.getCurrentLanguage())==null)
                 msg = "";
            else
                msg = " " + reasonCode.getDescription(session.getCurrentLanguage()).getDescription();
            msg = res.getString("msgReasonCodeText") + " " + reasonCode.getCode() + msg;
            showMessage(proxyPL, log, msg);
            
            showMessage(proxyPL, log, SPACE);
            
            // Used further on only to build out-of-circulation history records.
            ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
            scanProcedures.initialize(null);
            // Column headers come before any item line so the fixed-width columns below line up
            // under them.
            writeColumnHeaders(proxyPL, log, convertItems);
                        
            // A range from a single space up to the all-Z bound counts as all, so the query can
            // skip that filter; a null bound also leaves the flag true. Example: min " " and max
            // "ZZZZZZZZZZZZ" gives true, min "A" gives false.
            boolean allProducts = true;
            if (minProduct != null && maxProduct != null){
                allProducts =  (" ".equals(minProduct) && "ZZZZZZZZZZZZ".equals(maxProduct)) ;
            }
            boolean allSizes = true;
            if (minSize != null && maxSize != null){
                allSizes =  (" ".equals(minSize) && "ZZZZZZZZZZZZ".equals(maxSize)) ;
            }
            boolean allFinMethods = true;
            if (minFinMeth != null && maxFinMeth != null){
                allFinMethods =  (" ".equals(minFinMeth) && "ZZZZZZ".equals(maxFinMeth)) ;
            }
            // The wearer bounds are primitives, so there is no null case; only the exact range 0
            // to 999999999999 counts as all wearers.
            boolean allWearers = (minWearerNr == 0 && maxWearerNr == 999999999999L);
            
            boolean allWearerFunctions =  true;
            if (minFunction != null && maxFunction != null){
                allWearerFunctions =  (" ".equals(minFunction) && "ZZZZZZ".equals(maxFunction)) ;
            }
            
            // Built once, and the same object is offered to each item's flag list; it is created
            // with the construction-time today.
            UniqueItemFlag uif = null;
            if (flagID>0){
                uif = new UniqueItemFlag(new Flag(flagID), today, null);
                uif.setDbFlag('I');
            }
           
            // Transaction ID passed to makeScan for every item: 85 when converting to the
            // customer, 86 for the other direction.
            long transID = -1;
            if (convertFrom == 1)
                transID = 85; 
            else
                transID = 86;
            
            // Each range is passed with its all-flag, and the last argument is inverted, so it is
            // true when inactive wearers are to be left out.
            ArrayList allUniqueItems = pdUniqueItem.getAllUniqueItemsForConversionItemsOwned(  customerID,
				session.getCurrentBusinessUnit().getID(), 
				convertItems,
				convertFrom == 1 ? "N" : "Y",
				minProduct,
				maxProduct,
				allProducts,
				minSize,
				maxSize,
				allSizes,
				minFinMeth,
				maxFinMeth,
				allFinMethods,
				minWearerNr,
				maxWearerNr,
				allWearers,
				minFunction,
				maxFunction,
				allWearerFunctions,
				!convertInactiveWearers);
            
            //iterate through the list of unique items, print them and store the changes
            int noOfConvertedUniqueItems = 0;
            // Grows only when history is created, and it also grows in a test run, so a test shows
            // the total a final run would charge.
            double totalCustomerAmount = 0;
            
            // True only for convertFrom 1 with convertItems 1; in every other combination the
            // residual value columns stay blank and the footer shows no total.
            boolean createHistory = (convertFrom == 1 ? (convertItems == 1 ? true : false) : false);
            
            if (allUniqueItems != null && !allUniqueItems.isEmpty()){
            	// Wearer number of the previous item; a wearer line is written whenever it
            	// changes, so consecutive items of one wearer share a single wearer line.
            	long lastWearer = -1;
                List<UniqueItemFlag> allFlags = null;
                UniqueItem ui = null;
                UniqueItemFixedInfo uifx = null;
                ResidualValueScheme rvs = null;
                
                // Reset here so that items, scans and history use the time processing began rather
                // than construction time.
                today = new Date(System.currentTimeMillis());
                
                // Only a starting value; the service result overwrites it for each item.
                Date endDateFullRent = today;
                ProductListPerCustomer dummyPlpc = null;
                GenericPrice price = null;  
                ArrayList prices = null;
                ArrayList normValueAndResValue = null;
                ArrayList resSchemeAndEndDate = null;
                Scan scan = null;
                OutOfCirculationHistory history = null;
                int normLifeTime = 0;
                double calculatedPercentage = 0d;
                
                String percStr = "";
                String priceStr = "";
                String amtStr = "";
                
            	// One unit per item plus one for the increment after the footer; for 10 items the
            	// bar has 11 units and reaches its maximum at the final incrementBar.
            	proxyPL.setNoOfUnitsBar(allUniqueItems.size()+1);
            	
	            for (Iterator it = allUniqueItems.iterator(); it.hasNext();){
	            	
	            	ui = (UniqueItem)it.next();
	            	idCode = ui.getPrimaryID();
	            	
	            	// In personalised mode the item is cast to UniqueItemNonPool, so the query
	            	// must return non-pool items for convertItems 1.
	            	if (convertItems == 1 &&
	            		lastWearer != ((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber()){
	            		writeWearerLine(proxyPL, log, ((UniqueItemNonPool)ui));
	            		lastWearer = ((UniqueItemNonPool)ui).getWearerEmployment().getWearer().getWearerNumber();
	            	}
	            	
	            	// The scan is made before the item's ownership, dates and reason code are
	            	// changed.
	            	scan = ui.makeScan(session.toUserSession(), transID);
	            	            		 
	            		 
	            	// True only when converting to the customer.
	            	ui.setCustomerOwned(convertFrom == 1);
	            	if (convertFrom==1){
	            		// The customer's own setting picks the related party: 1 the customer, 2
	            		// its debtor, any other value its master account.
	            		switch(  customer.getCustomerRelated()  ){
			        		case 1: //owned by customer
			        				ui.setRelatedCustomer(customer);
			        				break;
			        				
			        		case 2: //related to customer's debtor
			        				ui.setRelatedCustomer(customer.getDebtor());
			        				break;	
			        			
			        		default: 
			            			ui.setRelatedCustomer(customer.getMasterAccount());  	
               			
	            		}
	            	}else{
	            		  // Converting back clears the related customer only when customerRelated
	            		  // is 1; otherwise the item keeps its existing relation.
	            		  if (customerRelated == 1){
	            			  ui.setRelatedCustomer(null);
	            		  }
	            	}
	            		 
	            	uifx = ui.getUniqueItemFixedInfo();
	            	// The service receives the customer, the item's first issue date and the item;
	            	// its result gives the end date and the residual value scheme.
	            	resSchemeAndEndDate = scanService.getEndDateFullRent(customer.getID(),  
	            														 ui.getUniqueItemFixedInfo().getFirstIssueDate(), 
	            														 ui  );
	 
	            	// The service is expected to return exactly two entries, the end date of full
	            	// rent and the residual value scheme; any other result falls back to the
	            	// maximum date and no scheme. A null date is kept and handled below.
	            	if (resSchemeAndEndDate!=null && resSchemeAndEndDate.size()==2){ 
	            		endDateFullRent = (java.sql.Date) resSchemeAndEndDate.get(0);
	            		rvs = (ResidualValueScheme)resSchemeAndEndDate.get(1);
	            	}else{
	            		endDateFullRent =  ABSDateUtils.getABSMaxDate();
	            		rvs = null;
	            	} 
	            	
	                // Converting to the customer ends full rent today; converting back uses the
	                // service date, with a null date replaced by the maximum date.
	                if (convertFrom==1){
	                	uifx.setEndDateFullRent(today);
	                }else{
	                	if (endDateFullRent == null ){
	                		endDateFullRent = ABSDateUtils.getABSMaxDate();
	                	}
	                	uifx.setEndDateFullRent(endDateFullRent);
	                }
	                // The item gets a ReasonCode holding just the ID, while the scan and the
	                // history get the fully loaded reasonCode.
	                uifx.setReasonCode(new ReasonCode(reasonCodeID));
	                
	                // The flag is added to the list here, but the list is put back on the item
	                // only in a final run.
	                allFlags = ui.getAllUniqueItemFlags();
	                if (uif!=null){
	                    allFlags = addUniqueItemFlag( uif, allFlags);
	                }
	
	                scan.setReasonCode(reasonCode);
	                scan.setRoute(null);
	                
	                // The item, with its flags, is stored before the scan is created; a test run
	                // stores nothing.
	                if (action != 1){
	                    ui.setAllUniqueItemFlags(allFlags);
	                    pdUniqueItem.store(ui);
	                    pdScan.create(scan);
	                }
	                
	                if (createHistory){
	                	
	                	// Reset for each item so that an item without a scheme reports zero
	                	// lifetime and percentage, not the previous item's values.
	                	normLifeTime = 0;
	                	calculatedPercentage = 0;
	                	
	                	if (rvs != null){
	                		// The result holds the norm lifetime as an Integer at index 0 and the
	                		// percentage as a Double at index 1, worked out from today, days in
	                		// circulation before the previous issue, last issue date and total
	                		// washes.
	                		normValueAndResValue = 
	                			rvs.determineResidualValue( today, 
													        ui.getUniqueItemFixedInfo().getDaysInCircPrevIssue(), 
													        ui.getUniqueItemFixedInfo().getLastIssueDate(),
													        ui.getWashesTotal() );
	                		
	                		normLifeTime = ((Integer) normValueAndResValue.get(0)).intValue();
            				calculatedPercentage = ((Double)normValueAndResValue.get(1)).doubleValue();
	                	}else{
	                		normValueAndResValue = null;
	                	}
	                	
	                	// Active price lists for the item's customer as of today; the value 3 is
	                	// passed again to findPriceForPriceLists below.
	                	prices = pdPrices.getAllActivePriceLists(  ui.getCustomer(), 
	                											   3, 
						                                           today,
						                                           true );
						
						// A throwaway entry holding only the customer ID, product and size, built
						// to look up this item's price.
						dummyPlpc = new ProductListPerCustomer();
						dummyPlpc.setCustomerID(ui.getCustomer().getID());
						dummyPlpc.setProduct(ui.getProduct());
						dummyPlpc.setSizeDefinition(ui.getSizeDefinition());
						    
						price = pdPrices.findPriceForPriceLists( 3, 
						         										 prices, 
							 								     	     dummyPlpc, 
							 								         	     today,
							 								         		 false );                                            
	                	

	                	// The run customer's currency is put on the item's customer before the
	                	// history is built from that item.
	                	ui.getCustomer().setCurrency(customer.getCurrency());

	                	// History is built from the item, the percentage, the norm lifetime and
	                	// the price found; the pool flag is true when getPoolItem returns 1.
	                	history = scanProcedures.makeOutOfCirculationHistory(ui, 
	                														 null,
		                		   											 new ResidualValueAmtPerc(calculatedPercentage), 
		                		   											 calculatedPercentage, 
		                		   											 normLifeTime,
		                		   											 price, 
		                		   											 ui.getSizeDefinition(), 
		                		   											 false, 
		                		   											 (ui.getPoolItem() == 1), 
		                		   											 0d, null, 	null  );
	                	history.setCustomerOwned(false);
	                	history.setReasonCode(reasonCode);
	                	// Status is 0 when the reason code charges the residual value and 1
	                	// otherwise.
	                	history.setStatus(reasonCode.isChargeResidualValue() ? 0 : 1);
	                	// Added before the action check, so test runs are totalled too.
	                	totalCustomerAmount += history.getAmount();
	    				if (action != 1) pdOutOfCirculationHistory.create(history);
	    				
	    				
	    				// Amount and residual value are cut or padded to six characters; for
	    				// example, 1234.5 with two decimals formats as 1,234.50 under comma
	    				// grouping and is cut to 1,234. here.
	    				amtStr = formatAmount(history.getAmount(), 6, customer.getCurrency());
	    				
	    				// A residual value of -999 prints as a zero price.
	    				if (history.getResidualValue()!=-999){
	    					priceStr = formatPrice( history.getResidualValue(), 6, customer.getCurrency());
	                    } else {
	                        priceStr = formatPrice( 0, 6, customer.getCurrency());
	                    }
	    				
	                    // The percentage is truncated to a whole number and right-aligned in four
	                    // characters: 37.8 prints as "  37", and a negative value prints as four
	                    // blanks.
	                    percStr = formatNumber(new Double(history.getToBeChargePercentage()).longValue(), 4, false, false);
	                	
	                }else{
	                	// With no history the value columns are blank, and the null percentage
	                	// makes writeProductLine print spaces in place of the percent sign.
	                	amtStr = formatString( SPACE, 6);
	                	priceStr = formatString( SPACE, 6);
	                	percStr = null;
	                }
	                
	                writeProductLine(proxyPL, log, ui, percStr, priceStr, amtStr);
		            
	                proxyPL.incrementBar();
		            
	                ++noOfConvertedUniqueItems;
	            }
	            
            }else{
           		// With no items the bar has a single unit, which the final increment fills.
           		proxyPL.setNoOfUnitsBar(1);
            }
            
            // The total gets 20 characters, so larger sums keep more digits than the six-character
            // item amounts.
            hlp = formatAmount(totalCustomerAmount, 20, customer.getCurrency()); 
            writeReportFooter(proxyPL, log, convertItems, customer.getCurrency().getCode(), noOfConvertedUniqueItems, hlp, createHistory);
            
            // A test run ends with an error-styled notice so the user sees that nothing was
            // stored.
            if (action == 1){
                msg = res.getString("msgTestRun");
                showMessage( proxyPL, log, msg, true);
            }
            
            proxyPL.incrementBar(); //just to reach the max.
            
        }catch (ProcessCancelledException pce){
        	
        	// Cancellation is recorded in the log file only and then rethrown; the finally block
        	// still closes the log and ends the process.
        	msg = res.getString("msgProcessCancelled");
        	showMessage( null, log, msg); //showMessage no proxy because of the ProcessCancelledException
            ExceptionHandlerServer.addToLog( "Process ConvertItems cancelled by user!");
        
        	throw pce;
        }
        catch(Exception ex){
            // Any other failure stops the loop at the current item; the message starts with that
            // item's ID code when the loop had reached an item.
            if (idCode != null){
                hlp = res.getString("colIDCode") + ": "+ idCode + " ";
            } else {
                hlp = "";
            }
            
            proxyPL.setErrorMessage( hlp + ex.getMessage());
            
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("titleConvertItemsOwnedProperty"));
        }
        finally {
            // Runs on every path; a failure to close is only logged, so endProcess is still
            // called.
            try{
                if (log != null) log.close();
            }catch(Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
            proxyPL.endProcess(session);
        }
    }
    
    
    /**
     * Returns the list to store: a new single-element list when the item has no flags, otherwise
     * the given list with the flag added unless an equal flag is already present. Callers must use
     * the returned list because it may be a new object.
     */
    private List<UniqueItemFlag> addUniqueItemFlag(UniqueItemFlag uif, List<UniqueItemFlag> allFlags){
        if (allFlags == null || allFlags.isEmpty()){   
            allFlags = new ArrayList<UniqueItemFlag>();
            allFlags.add(uif);
        } else {
            if (!flagAlreadyAssigned(uif, allFlags))
                allFlags.add(uif);
        }
        return allFlags;
    }
    
    /**
     * Looks for an equal flag, as judged by UniqueItemFlag.equals, in a copy of the list; the
     * first match returns true.
     */
    private boolean flagAlreadyAssigned(UniqueItemFlag uif, List<UniqueItemFlag> allFlags){
       List<UniqueItemFlag> allFlagsCopy = new ArrayList<UniqueItemFlag>(allFlags);
       for (Iterator it = allFlagsCopy.iterator(); it.hasNext();) {
           UniqueItemFlag uniqueItemFlag = (UniqueItemFlag) it.next();
           if (uif.equals(uniqueItemFlag))
               return true;
       }
       return false;
    }
    
    
    /**
     * Fits a number into exactly strLen characters: longer text is cut from the left or right,
     * shorter text is padded on the left with zeros or spaces, and a negative number becomes
     * padding only. Example: 123456 in 4 gives 1234, or 3456 with truncLeft.
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
        
        String hlp = String.valueOf(nr);
        
        if (nr < 0) hlp = "";
            
        hlp = hlp.trim();
        
        if (hlp.length()>strLen){
            if (truncLeft)   
                hlp = hlp.substring(hlp.length()-strLen, hlp.length());
            else
                hlp = hlp.substring(0, strLen);
        }
        
        if (leadZero){
            hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
        } else {
            hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
        }
        return hlp;
    }
    
    /**
     * Prices use the currency's decimals.
     */
    private String formatPrice(double price, int noOfChars, Currency c){
        return formatAmount( price, noOfChars, false, c, true);                                             
                                                 
    } 
   
    /**
     * Amounts use the currency's invoice amount decimals.
     */
    private String formatAmount(double amount, int noOfChars, Currency c) {
        return formatAmount(amount, noOfChars, false, c, false);                                             
                                                 
    }
    
    /**
     * Formats with the price or amount format, then pads on the left or cuts on the right to
     * exactly noOfChars characters. A format that is still null is created here from the currency,
     * with no decimals if c is null. Zero gives an empty field only when ifZeroReturnSpaces is
     * set.
     */
    private String formatAmount( double amount,  
                                 int noOfChars,   
                                 boolean ifZeroReturnSpaces,
                                 Currency c,
                                 boolean isPrice) {
       
        if (isPrice){
            if (numberFormatPrice==null){
                numberFormatPrice = NumberFormat.getInstance();
                if (c != null){
                    numberFormatPrice.setMinimumFractionDigits(c.getDecimals());
                    numberFormatPrice.setMaximumFractionDigits(c.getDecimals());
                }else{
                    numberFormatPrice.setMinimumFractionDigits(0);
                    numberFormatPrice.setMaximumFractionDigits(0);
                }
            }
        }else{
            if (numberFormatAmount==null){
                numberFormatAmount = NumberFormat.getInstance();  
                if (c != null){
                    numberFormatAmount.setMinimumFractionDigits(c.getInvoiceAmountDecimals());
                    numberFormatAmount.setMaximumFractionDigits(c.getInvoiceAmountDecimals());
                }else{
                    numberFormatAmount.setMinimumFractionDigits(0);
                    numberFormatAmount.setMaximumFractionDigits(0);
                }
            }
        }
        
        
        
        String hlp = "";
        
        if (amount == 0 && ifZeroReturnSpaces)  hlp = "";
        else
            if (isPrice)
                hlp = numberFormatPrice.format(amount); 
            else
                hlp = numberFormatAmount.format(amount); 
        
        // Padding uses the trimmed text, and cutting keeps the leftmost characters, so long values
        // lose their last digits: 123456.78 with two decimals in six characters becomes 123,45
        // under comma grouping.
        if (hlp.trim().length() < noOfChars){
            hlp = ABSStringUtils.LeftPad(hlp.trim(), noOfChars, ' ');
        }
        
        if (hlp.length() > noOfChars){
            hlp = hlp.substring(0, noOfChars);
        }
         
        return hlp;
    }
   
    
    /**
     * Wearer number in 12 and name in 39, then the active and inactive dates, separated by two
     * spaces to match the wearer header.
     */
    private void writeWearerLine(ProxyCallbackProgressListener proxyPL, MyLogFile log, UniqueItemNonPool uinp) {
        
        String hlp = "";
        long wearerNr = uinp.getWearerEmployment().getWearer().getWearerNumber();
    	String wearerName = uinp.getWearerEmployment().getWearer().getFullName();
    	Date dateActive = uinp.getWearerEmployment().getWearer().getDateActive();
    	Date dateInActive = uinp.getWearerEmployment().getWearer().getDateInactive();
    	
    	hlp = formatString(wearerNr + "", 12) + "  " +
    		  formatString(wearerName, 39) + "  " +
              formatDate(dateActive) + "  " +
		 	  formatDate(dateInActive);
                
    	showMessage( proxyPL, log, hlp);
       

    }
    
    /**
     * Non-pool items are indented seven spaces so they sit under their wearer line; any other
     * object is cast to UniqueItemPool. The percent column gets a percent sign only when a
     * percentage is given.
     */
    private void writeProductLine(ProxyCallbackProgressListener proxyPL, MyLogFile log, PersistentObject po, 
    							  String residValuePercStr, String residValuePriceStr, String residValueAmountStr) {
        
        String hlp = ""; 
        String productCode = "";
        String sizeCode = "";
        String finMethCode = "";
        String idCode = "";
        
        if (po instanceof  UniqueItemNonPool){
            hlp = formatString( SPACE, 7);
            productCode = ((UniqueItemNonPool)po).getProduct().getCode(); 
            sizeCode = ((UniqueItemNonPool)po).getSizeDefinition().getCode();
            if (((UniqueItemNonPool)po).getFinishingMethod() != null){
                finMethCode = ((UniqueItemNonPool)po).getFinishingMethod().getCode();
            }
            idCode = ((UniqueItemNonPool)po).getPrimaryID();
        } else {
            productCode = ((UniqueItemPool)po).getProduct().getCode(); 
            sizeCode = ((UniqueItemPool)po).getSizeDefinition().getCode();
            if (((UniqueItemPool)po).getFinishingMethod() != null){
                finMethCode = ((UniqueItemPool)po).getFinishingMethod().getCode();
            }
            idCode = ((UniqueItemPool)po).getPrimaryID();
        }
        
        // Widths add up to 84 characters: 12, 2, 12, 2, 6, 2, 24, 1, the 4-wide percentage with
        // its 2-character suffix, 2, a 7-wide price, 1 and a 7-wide amount.
        hlp = hlp +    
        	 	formatString( productCode, 12) + "  " +
        	 	formatString( sizeCode, 12) + "  " +
                formatString( finMethCode, 6) + "  " +
                formatString( idCode, 24) + " " +
                (residValuePercStr != null ? formatString( residValuePercStr, false, 4) + " %" : formatString( SPACE, false, 4) + "  ") + "  " +
                formatString( residValuePriceStr, false, 7) + " " +
                formatString( residValueAmountStr, false, 7); 
        
        showMessage( proxyPL, log, hlp);

    }
    
    /**
     * Writes a separator over the amount column when history was made, then the item count in 60
     * characters and, with history, the currency code and total right-aligned in 24.
     */
    private void writeReportFooter(ProxyCallbackProgressListener proxyPL, MyLogFile log, int convertItems, String currencyCode, 
    							   int numberOfItems, String totalAmountFormatted, boolean createHistory) {
        
        String hlp = "";
                
        // 75 spaces plus the 9-character "+ -------" make 84, the width of a product line, so the
        // dashes end under the amount column.
        hlp = (convertItems == 1 ? formatString( SPACE, 7) : "") +
              (createHistory ? (formatString( SPACE, 75) + "+ -------") : formatString( SPACE, 84) ) ;
        
        showMessage( proxyPL, log, hlp);
        
        hlp = res.getString("msgTotalItemsFound") + " " + numberOfItems;
        
        hlp = formatString( hlp, 60) + 
              (convertItems == 1 ? formatString( SPACE, 7) : "") +
              (createHistory ? formatString( currencyCode + " " + totalAmountFormatted, false, 24) : formatString( SPACE, 24) ) ; 
  
        showMessage( proxyPL, log, hlp);
    }
    
   
    
    /**
     * Writes a wearer header in personalised mode, two product header lines aligned with
     * writeProductLine, and a dashed rule.
     */
    private void writeColumnHeaders( ProxyCallbackProgressListener proxyPL, 
    								 MyLogFile log,
                                    int convertItems) {    
        
        String hlp = "";
                
        if (convertItems == 1){
            hlp = formatString( res.getString("colWearer"), 12) + "  " +
                          formatString( res.getString("colWearerName"), 39) + "  " +
                          formatString( res.getString("colDateActiveInactive"), 36) ;
        
            showMessage( proxyPL, log, hlp);
        }
        
        hlp = (convertItems == 1 ? formatString( SPACE, 7) : "") +
              formatString( res.getString("colProduct"), 12) + "  " +
              formatString( res.getString("colSize"), 12) + "  " +
              formatString( res.getString("colFin1"), 6) + "  " +
              formatString( res.getString("colIDCode"), 24) + " " +
              formatString( res.getString("colResidValue"), 23);

        showMessage( proxyPL, log, hlp);
             
        hlp = (convertItems == 1 ? formatString( SPACE, 7) : "") +
                formatString( SPACE, 28) + 
                formatString( res.getString("colFin2"), 6) +
                formatString( SPACE, 27) + 
                formatString( res.getString("colResidPerc"), 7) + " " +
                formatString( res.getString("colResidPrice"), 7) + " " +
                formatString( res.getString("colResidAmt"), 7);

        showMessage( proxyPL, log, hlp);
       
        // 91 dashes span a personalised product line: 7 spaces of indent plus 84 characters.
        hlp = ABSStringUtils.rightPad("", 91, '-');
        showMessage( proxyPL, log, hlp);
        
    }
        
    
    /**
     * Returns ten blanks for a null date or the maximum date, so open-ended dates print empty;
     * otherwise the MM-dd-yyyy form, which is also ten characters.
     */
    private String formatDate(java.sql.Date date) {
            
    	if (date == null || ABSDateUtils.compareSQLDates(ABSDateUtils.getABSMaxDate(), date) == 0 )
    		return formatString( SPACE, 10); 
    	
        if (dateFormat==null)
            dateFormat = new SimpleDateFormat(dateFormatStr); 
         
        return dateFormat.format(date);      
    }

    /**
     * Left-aligned, keeping the start of text that is too long.
     */
    private String formatString(String hlp, int positions){
        
        return formatString(hlp, true, positions);
    }

    private String formatString(String hlp, boolean leftAlign, int positions){
        
        return formatString(hlp, leftAlign, positions, false);
    }
    
    /**
     * Trims, cuts to positions (keeping the end when trimRight, otherwise the start), then pads to
     * exactly positions characters; null becomes all blanks. Example: "ABCDEFG" in 4 gives "ABCD",
     * or "DEFG" with trimRight.
     */
    private String formatString(String hlp, boolean leftAlign, int positions, boolean trimRight){
        
        String hlpStr = "";
        
        if (hlp != null){
            hlpStr = hlp.trim();
        }
        
        if (hlpStr.length() > positions){
            if (trimRight){
                hlpStr = hlpStr.substring(hlpStr.length()-positions, hlpStr.length());
            }else{
                hlpStr = hlpStr.substring(0, positions);
            }    
        }
        
        if (leftAlign){
            hlpStr = ABSStringUtils.rightPad(hlpStr, positions, ' ');
        }else{
            hlpStr = ABSStringUtils.LeftPad(hlpStr, positions, ' ');
        }
              
      
        return hlpStr;
    }
    
    
    /**
     * Writer bound to one file in the log folder; it is opened in the constructor and must be
     * closed by its user.
     */
    private static class MyLogFile{
        
        OutputStreamWriter log;
        
        /**
         * Creates the log folder if it is not there (one level, via mkdir), then opens the file in
         * UTF-8 and truncates any existing file of the same name.
         */
        public MyLogFile(String fileName) throws Exception {
          
            String path = ABSFolders.getInstance().getLogFolder();
            File dir = new File(path);
            if (!dir.isDirectory()){
                dir.mkdir();
            }
            
            path = dir.getPath();
            
            log = new OutputStreamWriter(new FileOutputStream(path + java.io.File.separatorChar + fileName + ".log", false),StandardCharsets.UTF_8);
        
            log.flush();
        }
        
        /**
         * The intermediately write flushes the buffer but takes a little more reading time of the logfile.
         * 
         * @param s  String to be written into the logfile
         * @throws IOException 
         */
        public void write(String s) throws IOException {
            
            log.write(s);
            log.write(NEWLINE);
            
            log.flush();
            
        }
        
        /**
         * Closes the underlying writer; entries are already flushed by write.
         */
        public void close() throws IOException {
            
            log.close();
        }

		public OutputStreamWriter getLogFile() {
			return log;
		}
    }
}
