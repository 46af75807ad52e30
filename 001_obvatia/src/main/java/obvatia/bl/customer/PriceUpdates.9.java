package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.customer.DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance, since the run settings and the msg text live
 * in fields that these methods read and overwrite.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject{

	//Resource variables
	ABSResourceBundle res;
	//Callback variable
	ProxyCallbackProgressListener proxyPL;

	/**
	 * Only the value 2 is tested here; it switches rent prices to the discount lookups.
	 */
	int priceUpdateListType;
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	boolean includeInactive;
		
	String logFileName = "";
	String msg = null;

	/**
	 * The session is read when the instance is created; its user name is passed along when a price
	 * update fails.
	 */
	Session session = AppServer.getCurrentSession();

	IPricesPDHelper pdPrices;
	IPDCustomerImageCarePrice pdCustomerImageCarePrice;
	IPDCustomerRentPrice pdCustomerRentPrice;
	IPDCustomerSalesPrice pdCustomerSalesPrice;
	
	/**
	 * Starts at 0 and is only passed through to the log calls in these methods.
	 */
	int currencyDecimals = 0;
	
	/**
	 * The function updates the prices of the given parameter for the rent price table.
	 * @param logProcessing
	 * @param foundRentPrice
	 * @return 2 if the price was updated, 1 otherwise
	 * @throws Exception 
	 */
	private int updatePricesCustomerRent(ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception{
		//local variables
		ProductListPerCustomer plpc=foundRentPrice.getProductListPerCustomer();
		CustomerRentPrice rentPrice = null;
		int compareResultDates;
		double newPrice;
		double oldPrice;
		Date dbStartDate;

		//parameters for pricing functions
		DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter dtoParameter = new DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter();
		dtoParameter.setTypeOfRent(foundRentPrice.getTypeOfRent());
		dtoParameter.setNoOfChanges(foundRentPrice.getChangesPerWeek());
		dtoParameter.setCustomerID(plpc.getCustomer().getID());
		dtoParameter.setProductID(plpc.getProduct().getID());
		dtoParameter.setSizeDefinitionID(plpc.getSizeDefinition().getID());
		dtoParameter.setFinishingMethodID(plpc.getFinishingMethod().getID());
		// With includeInactive set, the first lookup gets no date; every later lookup passes one
		// explicitly.
		dtoParameter.setDate(includeInactive?null:startDate);
		dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
		dtoParameter.setUseSysSettingSetPricePerChange(false);
		dtoParameter.setSearchPriorTo(false);
		dtoParameter.setOrderStartDateDesc(true);
		dtoParameter.setExactMatchStartDate(false);
		dtoParameter.setSearchAny(false);
		
		//Get rent price according to new price update date
		// list type 2: discount per customer
		if (priceUpdateListType == 2){
			// The discount lookup takes startDate directly and never reads dtoParameter, so
			// includeInactive has no effect for list type 2.
			rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(plpc,
					startDate, true, false, false, false, true, false);
		}else{
			rentPrice = pdPrices.calculateCustomerChangesPerWeekRentPrice(dtoParameter); 
		}
				
		// A zero price counts as no price (status 3). The later lookups test only for null, so a
		// zero base found there still gets a new row.
		if (rentPrice==null || rentPrice.getPrice()==0){
			//Log message
			showProductRent (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 plpc.getFinishingMethod().getID(), 
    						 plpc.getFinishingMethod().getCode(),
    						 foundRentPrice.getChangesPerWeek(),
    						 0D,
    						 0D,
    						 currencyDecimals,
    						 3);
			return 1;
		}
		//Transfer remaining data from foundRentPrice
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());
		
		//Get new price
		newPrice=0D;
		oldPrice = rentPrice.getPrice();
		dbStartDate = rentPrice.getStartDate();
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate));
		// Skip rule: without an undo date, a product is skipped when its current price already
		// starts on or after startDate. With an undo date, a price starting exactly on that date
		// is kept, because it is the one being undone, and only later prices are skipped. For
		// example, with the undo date on day 10, a price starting day 10 compares as 0 and goes
		// on, while one starting day 11 compares as 1 and is skipped.
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || compareResultDates>0)){
			//Skip product
			showProductRent (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 plpc.getFinishingMethod().getID(), 
    						 plpc.getFinishingMethod().getCode(),
    						 foundRentPrice.getChangesPerWeek(),
    						 rentPrice.getPrice(),
    						 newPrice,
    						 currencyDecimals,
    						 4);
			return 1;
		}
		// The skip test may have compared against the undo date, so the comparison is redone
		// against startDate for the steps below.
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		// A price starting after startDate cannot be the base, so the price valid before startDate
		// is fetched and its start date is compared instead.
		if (compareResultDates>0){
			//Get the price valid for the previous day
			if (priceUpdateListType == 2){
				rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(plpc, 
					startDate, true, true, false, false, true, false);
			}else{
				// dtoParameter is reused, so every flag is set again. Only searchPriorTo differs
				// from the first lookup, and the date is now always startDate even when
				// includeInactive left it empty.
				dtoParameter.setDate(startDate); 
				dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
				dtoParameter.setUseSysSettingSetPricePerChange(false);
				dtoParameter.setSearchPriorTo(true);
				dtoParameter.setOrderStartDateDesc(true);
				dtoParameter.setExactMatchStartDate(false);
				dtoParameter.setSearchAny(false);
				rentPrice = pdPrices.calculateCustomerChangesPerWeekRentPrice(dtoParameter); 
			}
			
			if (rentPrice==null){
				showProductRent (proxyPL,
						logProcessing,
						plpc.getProduct(),                     
						plpc.getSizeDefinition().getID(), 
						plpc.getSizeDefinition().getCode(), 
						plpc.getFinishingMethod().getID(), 
						plpc.getFinishingMethod().getCode(),
						foundRentPrice.getChangesPerWeek(),
						oldPrice,
						newPrice,
						currencyDecimals,
						1);
				return 1;
			}
			
			dbStartDate = rentPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		// A negative result means the base price began before startDate and a new row is written;
		// zero means a row for startDate already exists and nothing is written.
		if (compareResultDates==0){
			//Log information message: price already exists for start date
			showProductRent (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 plpc.getFinishingMethod().getID(), 
    						 plpc.getFinishingMethod().getCode(),
    						 foundRentPrice.getChangesPerWeek(),
    						 oldPrice,
    						 newPrice,
    						 currencyDecimals,
    						 2);
			return 1;
		}

		//Transfer remaining data from foundRentPrice
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		// rentPrice may now be the earlier price, so oldPrice is read again from it.
		oldPrice = rentPrice.getPrice();

		//Compute new price
		if (undoPriceUpdateDate==null){
			newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		}else{
			//Get the price from history valid for the previous day
			if (priceUpdateListType == 2){
				// An undo does not compute a price. It takes the price valid the day before the
				// undo date and writes it again from startDate, while oldPrice stays the price
				// being replaced.
				rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(plpc, 
						undoPriceUpdateDateMinusOne, true, true, false, false, true, false);
			}else{
				 dtoParameter.setDate(undoPriceUpdateDateMinusOne); 
				 dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
				 dtoParameter.setUseSysSettingSetPricePerChange(false);
				 dtoParameter.setSearchPriorTo(true);
			 	 dtoParameter.setOrderStartDateDesc(true);
			 	 dtoParameter.setExactMatchStartDate(false);
				 dtoParameter.setSearchAny(false);
				 rentPrice = pdPrices.calculateCustomerChangesPerWeekRentPrice(dtoParameter); 
			}

			if (rentPrice==null){
				showProductRent (proxyPL,
						logProcessing,
						plpc.getProduct(),                     
						plpc.getSizeDefinition().getID(), 
						plpc.getSizeDefinition().getCode(), 
						plpc.getFinishingMethod().getID(), 
						plpc.getFinishingMethod().getCode(),
						foundRentPrice.getChangesPerWeek(),
						oldPrice,
						newPrice,
						currencyDecimals,
						1);
				return 1;
			}
			
			// Its result is not used here; the undo price is taken from history unchanged.
			getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
			newPrice = rentPrice.getPrice();
		}
		
		//Create history
		try{
			// The fetched object is reused as the new row; its start date and price are
			// overwritten before createInfo inserts it.
			rentPrice.setStartDate(startDate);
			rentPrice.setPrice(newPrice);
			pdCustomerRentPrice.createInfo(rentPrice);
			GeneralPriceList gpl = new GeneralPriceList();
			// The price list carries only the customer's chain, as context for the history record.
			gpl.setChain(plpc.getCustomer().getChain());
			createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), 
    				plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
    				null, null, null, oldPrice, newPrice); 

		}catch(Exception ex2){
			// A failure in createInfo or in the history call is reported and returns 1 instead of
			// throwing, so it does not reach the caller.
			msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		
		//Log information message: price updated
		showProductRent (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 plpc.getFinishingMethod().getID(), 
						 plpc.getFinishingMethod().getCode(),
						 rentPrice.getChangesPerWeek(),
						 oldPrice,
						 newPrice,
						 currencyDecimals,
						 0);
		// Returns 2 only here; every skip, missing price or error returns 1. The last argument of
		// showProductRent is the status: 0 updated, 1 no earlier or history price, 2 already
		// exists on startDate, 3 no current price, 4 skipped.
		return 2;
	}
	
	/**
	 * The function updates the prices of the given parameter for the image care price table.
	 * @param logProcessing
	 * @param plpc
	 * @return 2 if the price was updated, 1 otherwise
	 * @throws Exception 
	 */
	private int updatePricesCustomerImageCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception{
		//local variables
		CustomerImageCarePrice imageCarePrice = null;
		int compareResultDates;
		double newPrice;
		double oldPrice;
		Date dbStartDate;
		
		imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(plpc, startDate, false, false); 
		if (imageCarePrice==null || imageCarePrice.getPrice()==0){
			//Log information message: price does not exist for current date
			showProduct (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 0D, //oldPrice, 
				    	 0D, //newPrice,
				    	 currencyDecimals,
				    	 3);
			return 1;
		}else{
			newPrice=0D;
			oldPrice = imageCarePrice.getPrice();
			dbStartDate = imageCarePrice.getStartDate();
			// Same skip rule as for rent prices: a price starting on the undo date is not skipped,
			// while one starting on startDate is skipped when there is no undo.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate));
			if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || compareResultDates>0)){
				//Skip product
				showProduct (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 imageCarePrice.getPrice(), // oldPrice, 
    						 newPrice, // newPrice, 
    						 currencyDecimals,
    						 4);
				return 1;
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates>0){
				// Passing true as the third argument fetches the price valid before startDate,
				// used because the current one starts after it.
				imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(plpc, startDate, true, false);
				if (imageCarePrice==null){
					//Log information message: price does not exist for previous date
					showProduct (proxyPL,
								 logProcessing,
								 plpc.getProduct(),                     
								 plpc.getSizeDefinition().getID(), 
								 plpc.getSizeDefinition().getCode(), 
								 oldPrice, 
						    	 newPrice,
						    	 currencyDecimals,
						    	 1);
					return 1;
				}
				dbStartDate = imageCarePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates==0){
				//Log information message: price already exists for start date
				showProduct (proxyPL,
							 logProcessing,
							 plpc.getProduct(),                     
							 plpc.getSizeDefinition().getID(), 
							 plpc.getSizeDefinition().getCode(), 
							 oldPrice, 
					    	 newPrice,
					    	 currencyDecimals,
					    	 2);
				return 1;
			}
			// imageCarePrice may now be the earlier price, so oldPrice is read again.
			oldPrice = imageCarePrice.getPrice();
			if (undoPriceUpdateDate==null){
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}else{
				//Get the price from history valid for the previous day
				imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(plpc, 
						undoPriceUpdateDateMinusOne, true, false);
				// The undo copies the image care price valid the day before the undo date and
				// writes it from startDate.
				if (imageCarePrice == null){
					//Log information message: date does not exist in history
					showProduct (proxyPL,
								 logProcessing,
								 plpc.getProduct(),                     
								 plpc.getSizeDefinition().getID(), 
								 plpc.getSizeDefinition().getCode(), 
								 oldPrice, 
						    	 newPrice,
						    	 currencyDecimals,
						    	 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = imageCarePrice.getPrice();
			}

			//Create history
			try{
				// The same object is reinserted as the new row for startDate with the new price.
				imageCarePrice.setStartDate(startDate);
				imageCarePrice.setPrice(newPrice);
				pdCustomerImageCarePrice.createInfo(imageCarePrice);
				GeneralPriceList gpl = new GeneralPriceList();
				gpl.setChain(plpc.getCustomer().getChain());
				createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), 
	    				plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
	    				null, null, null, oldPrice, newPrice);
			}
			catch(Exception ex2){
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			
			//Log information message: price updated
			showProduct (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 oldPrice, 
				    	 newPrice,
				    	 currencyDecimals,
				    	 0);
			return 2;
		}

	}

	
	/**
	 * The function updates the prices of the given parameter for the sales price table.
	 * @param logProcessing
	 * @param plpc
	 * @return 2 if the price was updated, 1 otherwise
	 * @throws Exception 
	 */
	private int updatePricesCustomerSales(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception{
		//local variables
		CustomerSalesPrice salesPrice = null;
		int compareResultDates;
		double newPrice;
		double oldPrice;
		Date dbStartDate;
		
		salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, false, false, false); 
		if (salesPrice==null || salesPrice.getPrice()==0){
			//Log information message: price does not exist for current date
			showProduct (proxyPL,
					 	 logProcessing,
					 	 plpc.getProduct(),                     
					 	 plpc.getSizeDefinition().getID(), 
					 	 plpc.getSizeDefinition().getCode(), 
					 	 0D, //oldPrice, 
			    	 	 0D, //newPrice,
			    		 currencyDecimals,
			    		 3);
			return 1;
		}else{
			newPrice=0D;
			oldPrice = salesPrice.getPrice();
			dbStartDate = salesPrice.getStartDate();
			// Same skip rule as for rent and image care prices.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate));
			if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || compareResultDates>0)){
				//Skip product
				showProduct (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 salesPrice.getPrice(), // oldPrice, 
    						 newPrice, // newPrice, 
    						 currencyDecimals,
    						 4);
				return 1;
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates>0){
				// The fourth argument set to true fetches the sales price valid before startDate.
				salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, false, true, false);
				if (salesPrice==null){
					//Log information message: price does not exist for previous date
					showProduct (proxyPL,
							 	 logProcessing,
							 	 plpc.getProduct(),                     
							 	 plpc.getSizeDefinition().getID(), 
							 	 plpc.getSizeDefinition().getCode(), 
							 	 oldPrice, 
					    		 newPrice,
					    		 currencyDecimals,
					    		 1);
					return 1;
				}
				dbStartDate = salesPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates==0){
				//Log information message: price already exists for start date
				showProduct (proxyPL,
						 	 logProcessing,
						 	 plpc.getProduct(),                     
						 	 plpc.getSizeDefinition().getID(), 
						 	 plpc.getSizeDefinition().getCode(), 
						 	 oldPrice, 
				    	 	 newPrice,
				    		 currencyDecimals,
				    		 2);
				return 1;
			}
			// salesPrice may now be the earlier price, so oldPrice is read again.
			oldPrice = salesPrice.getPrice();
			if (undoPriceUpdateDate==null){
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}else{
				//Get the price from history valid for the previous day
				salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(plpc, 
						undoPriceUpdateDateMinusOne, false, true, false);
				// The undo uses the sales price valid the day before the undo date; with none in
				// history nothing is written.
				if (salesPrice == null){
					//Log information message: date does not exist in history
					showProduct (proxyPL,
							 	 logProcessing,
							 	 plpc.getProduct(),                     
							 	 plpc.getSizeDefinition().getID(), 
							 	 plpc.getSizeDefinition().getCode(), 
							 	 oldPrice, 
					    	 	 newPrice,
					    		 currencyDecimals,
					    		 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = salesPrice.getPrice();
			}

			//Create history
			try{
				// The fetched sales price is reused as the new row for startDate.
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);
				pdCustomerSalesPrice.createInfo(salesPrice);
				GeneralPriceList gpl = new GeneralPriceList();
				gpl.setChain(plpc.getCustomer().getChain());
				createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), 
	    				plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
	    				null, null, null, oldPrice, newPrice);
			}
			catch(Exception ex2){
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			
			//Log information message: price updated
			showProduct (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 oldPrice, 
				    	 newPrice,
				    	 currencyDecimals,
				    	 0);
			return 2;
		}

	}

}
