package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup its own instance, so the per-run fields below (dates, flags,
 * msg) are never shared between two runs.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject
{
	ABSResourceBundle res;

	ProxyCallbackProgressListener proxyPL;
	int priceUpdateListType;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;//modify price from undoPriceUpdateDate if is not null; get the price before undoPriceUpdateDate - 1 day
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	
	int priceType = 0;
	String logFileName = "";
	
	String msg = null;
	
	/**
	 * Taken once when the instance is built; the error handlers below use its user name.
	 */
	Session session = AppServer.getCurrentSession();

	IPricesPDHelper pdPrices;
	IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice ;
	IPDGeneralReplacementPrice pdGeneralReplacementPrice;
	IPDGeneralEmblemPrice pdGeneralEmblemPrice;
	int currencyDecimals = 0;
	
	/**
	 * Rolls one budget-protection price forward to startDate. Returns 2 only when a new price row
	 * was written and history recorded, 1 for every skip, report-only outcome or failed write. The
	 * last argument to showProduct marks the outcome: 0 written, 1 no price found on the repeated
	 * lookup, 2 a price already starts on startDate, 3 no usable price, 4 skipped by skipProduct.
	 */
	private int updateGeneralPricesBudgetProtection( ScheduledProcessLogFile logProcessing,GenericPrice genericPrice ) throws Exception {
		GeneralBgProtectionPrice generalBgProtectionPrice = (GeneralBgProtectionPrice)genericPrice;
		// The lookup fills generalBgProtectionPrice itself; a return of 1 sends the entry to the
		// report-only path at the end with outcome 3.
		int returnCode = pdPrices.getLastPriceForUpdateGPL( 
				generalBgProtectionPrice.getGeneralPriceList().getID(), 
				generalBgProtectionPrice.getProduct().getID(),
				generalBgProtectionPrice.getSizeDefinition().getID(), -1,false,
				generalBgProtectionPrice,priceType, priceUpdateListType, applyCurrency, currencyID, startDate,
				generalBgProtectionPrice.getPriceComponent() ) ;
		if ( returnCode != 1 ) {
			//if price is 0, skip it
			if ( generalBgProtectionPrice.getPrice()  != 0 ) {
				double newPrice = 0;
				double oldPrice = generalBgProtectionPrice.getPrice() ;
				Date dbStartDate = generalBgProtectionPrice.getStartDate() ;
				// In undo mode the existing start date is measured against the undo date,
				// otherwise against startDate.
				int compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate ) ;
				// Without an undo date a price starting on or after startDate is skipped. With
				// one, only a start strictly after the undo date is skipped, so the row that
				// starts exactly on the undo date is still processed.
				if ( skipProduct && (( compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0) ) {
					showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 4 );
					return 1 ;
				}
				else {
					// From here the comparison is always against startDate, whichever date was
					// used for the skip test.
					compareResultDates =  ABSDateUtils.compareSQLDates(dbStartDate, startDate ); ;
					// The stored price starts after startDate, so the same lookup is repeated with
					// the flag set to true and the object is refilled before going on.
					if ( compareResultDates > 0 ) {
						returnCode = pdPrices.getLastPriceForUpdateGPL( generalBgProtectionPrice.getGeneralPriceList().getID(), 
								generalBgProtectionPrice.getProduct().getID(),
								generalBgProtectionPrice.getSizeDefinition().getID(), -1,true,
								generalBgProtectionPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate,
								generalBgProtectionPrice.getPriceComponent() ) ;
						if ( returnCode == 1 ) {
							oldPrice = generalBgProtectionPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						// Recompare with the refilled start date, so a price starting exactly on
						// startDate is caught below.
						dbStartDate = generalBgProtectionPrice.getStartDate() ;
						compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ); ;
					}
					// A price already starts on startDate; writing another row for the same day is
					// avoided.
					if ( compareResultDates == 0 ) {
						showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 2 );
						return 1 ;	
					}
					
					// Re-read because the repeated lookup may have replaced the price held by the
					// object.
					oldPrice = generalBgProtectionPrice.getPrice() ;
					// Normal mode derives the new price from the current one in the price list's
					// currency.
					if (undoPriceUpdateDate == null) {
						newPrice = computeNewPrice(logProcessing, generalBgProtectionPrice.getGeneralPriceList().getCurrency().getID(), oldPrice) ;
					}
					else {	
						// Undo mode: the price in force the day before the undo date becomes the
						// new price. oldPrice was read before this lookup, so it stays the current
						// price and the history row records current to restored.
						returnCode = pdPrices.getLastPriceForUpdateGPL( generalBgProtectionPrice.getGeneralPriceList().getID(), 
								generalBgProtectionPrice.getProduct().getID(),
								generalBgProtectionPrice.getSizeDefinition().getID(), -1,true,
								generalBgProtectionPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne,
								generalBgProtectionPrice.getPriceComponent() ) ;
						if ( returnCode == 1 ) {
							oldPrice = generalBgProtectionPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						// Its return value is not used; newPrice is read back from the object the
						// lookup filled.
						getCurrencyForNewPrice(logProcessing, generalBgProtectionPrice.getGeneralPriceList().getCurrency().getID() ) ;
						newPrice = generalBgProtectionPrice.getPrice();
					}
					// The object is reused as the new row: it takes startDate and the new price,
					// and createInfo stores it.
					try{						
						generalBgProtectionPrice.setStartDate(startDate);
						generalBgProtectionPrice.setPrice(newPrice);
						pdGeneralBgProtectionPrice.createInfo(generalBgProtectionPrice) ;	
					}
					catch( Exception ex ) {
						// A failed write is reported to the progress listener and the log file and
						// passed to the server error handler. The method then returns 1, so no
						// history is written for this entry.
						msg = res.getString("Error_updating_price") + " " +generalBgProtectionPrice.getProduct().getCode() + " .";
						String msgAdd = res.getString("See_server_error_log_");
						showMessage(proxyPL, logProcessing, msg + msgAdd, true) ;
						msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
						ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd,false, true) ;
						return 1 ;
					}
					showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 0 );
					// History is recorded only after createInfo succeeded, with the old and new
					// price as shown in the report.
					createPriceUpdateHistory(logProcessing, generalBgProtectionPrice.getGeneralPriceList(), null, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition(), null, null, null, null, oldPrice, newPrice );
					return 2 ;
				}
			}
		}
		// Reached when the lookup found nothing or the stored price is 0; both prices are reported
		// as 0.
		showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", 0, 0, currencyDecimals, 3 );
		return 1 ; 
	}
	
	/**
	 * Same flow as the budget-protection update, for replacement prices. The lookups here pass 0
	 * instead of -1 and no price component.
	 */
	private int updatePricesGeneralReplacement( ScheduledProcessLogFile logProcessing,GenericPrice genericPrice ) throws Exception {
		GeneralReplacementPrice replacePrice = (GeneralReplacementPrice) genericPrice ;
		// An entry without a product, or with product ID 0, is dropped with 1 before any lookup
		// and is not reported.
		if ( replacePrice != null && ( replacePrice.getProduct() == null || replacePrice.getProduct().getID() == 0 ) )
			return 1 ;
		int returnCode = pdPrices.getLastPriceForUpdateGPL( replacePrice.getGeneralPriceList().getID(),
				replacePrice.getProduct().getID(),
				replacePrice.getSizeDefinition().getID(), 0,false,
				replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate ) ;
		if ( returnCode != 1 ) {
			//if price is 0, skip it
			if (replacePrice.getPrice() != 0) {
				double newPrice = 0;
				double oldPrice = replacePrice.getPrice();
				Date dbStartDate = replacePrice.getStartDate() ;
				int compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate  ) ;

				// Same skip rule as for budget protection: a start on or after startDate without
				// undo, or strictly after the undo date with it.
				if ( skipProduct && (( compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0) ) {
					showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4);
					return 1;
				}
				else {
					compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ) ;
					if ( compareResultDates > 0 ) {
						returnCode = pdPrices.getLastPriceForUpdateGPL( replacePrice.getGeneralPriceList().getID(),
								replacePrice.getProduct().getID(),
								replacePrice.getSizeDefinition().getID(), 0,true,
								replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate ) ;
						if ( returnCode == 1 ) {
							oldPrice = replacePrice.getPrice(); 
							showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						dbStartDate = replacePrice.getStartDate() ;
						compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ) ;
					}
					if ( compareResultDates == 0 ) {
						showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 );
						return 1 ;	
					}
					
					oldPrice = replacePrice.getPrice() ;
					if (undoPriceUpdateDate == null) {
						newPrice = computeNewPrice(logProcessing, replacePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
					}
					else {	
						// Undo mode: the price of the day before the undo date is restored, while
						// oldPrice keeps the current price.
						returnCode = pdPrices.getLastPriceForUpdateGPL( replacePrice.getGeneralPriceList().getID(), 
								replacePrice.getProduct().getID(),
								replacePrice.getSizeDefinition().getID(), 0,true,
								replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne) ;
										
						if ( returnCode == 1 ) {
							oldPrice = replacePrice.getPrice(); 
							showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						getCurrencyForNewPrice( logProcessing, replacePrice.getGeneralPriceList().getCurrency().getID() ) ;
						newPrice = replacePrice.getPrice();
					}
					try{
						replacePrice.setStartDate(startDate) ;
						replacePrice.setPrice(newPrice) ;
						pdGeneralReplacementPrice.createInfo( replacePrice ) ;
					}
					catch( Exception ex ) {				
						msg = res.getString("Error_updating_price") + " " +replacePrice.getProduct().getCode() + " .";
						String msgAdd = res.getString("See_server_error_log_");
						showMessage(proxyPL, logProcessing, msg + msgAdd, true) ;
						msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
						ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd,false, true) ;
						// A failed write counts as not updated and leaves no history row.
						return 1 ;
					}
					showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),  oldPrice, newPrice, currencyDecimals, 0 );
					createPriceUpdateHistory(logProcessing, replacePrice.getGeneralPriceList(), null, replacePrice.getProduct(), replacePrice.getSizeDefinition(), null, null, null, null, oldPrice, newPrice );
					return 2;
				}
			}
		}
		showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3 );
		return 1;
	}
	
	/**
	 * Same flow for emblem prices, with the same 0 argument and no price component in the lookups.
	 */
	private int updatePricesGeneralEmblem( ScheduledProcessLogFile logProcessing,GenericPrice genericPrice ) throws Exception {
		GeneralEmblemPrice emblemPrice = (GeneralEmblemPrice) genericPrice;		
		// Entries without a product or with product ID 0 are dropped silently, as for replacement
		// prices.
		if ( emblemPrice != null && ( emblemPrice.getProduct() == null || emblemPrice.getProduct().getID() == 0 ) )
			return 1;
		int returnCode = pdPrices.getLastPriceForUpdateGPL( emblemPrice.getGeneralPriceList().getID(),
				emblemPrice.getProduct().getID(),
				emblemPrice.getSizeDefinition().getID(), 0,false,
				emblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		if ( returnCode != 1 ) {
			//if price is 0, skip it
			if (emblemPrice.getPrice() != 0) {
				double newPrice = 0;
				double oldPrice = emblemPrice.getPrice();
				Date dbStartDate = emblemPrice.getStartDate() ;
				
				int compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate ) ;
				if ( skipProduct && (( compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0) ) {
					showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4 );	
					return 1 ;
				}
				else {
					compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate) ;
					if ( compareResultDates > 0 ) {
						returnCode = pdPrices.getLastPriceForUpdateGPL( emblemPrice.getGeneralPriceList().getID(),
								emblemPrice.getProduct().getID(),
								emblemPrice.getSizeDefinition().getID(), 0,true,
								emblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate) ;
						if ( returnCode == 1 ) {
							oldPrice = emblemPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						dbStartDate = emblemPrice.getStartDate() ;
						compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ) ;
					}
					if ( compareResultDates == 0 ) {
						showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 );
						return 1 ;	
					}
					
					oldPrice = emblemPrice.getPrice() ;
					if (undoPriceUpdateDate == null) {
						newPrice = computeNewPrice(logProcessing, emblemPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
					}
					else {	
						// Restores the price of the day before the undo date; the value is read
						// back from emblemPrice after the lookup.
						returnCode = pdPrices.getLastPriceForUpdateGPL( emblemPrice.getGeneralPriceList().getID(), 
								emblemPrice.getProduct().getID(),
								emblemPrice.getSizeDefinition().getID(), 0,true,
								emblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne) ;
						if ( returnCode == 1 ) {
							oldPrice = emblemPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						getCurrencyForNewPrice(logProcessing, emblemPrice.getGeneralPriceList().getCurrency().getID() ) ;
						newPrice = emblemPrice.getPrice();
					}
					try{
						emblemPrice.setStartDate(startDate) ;
						emblemPrice.setPrice(newPrice) ;
						pdGeneralEmblemPrice.createInfo( emblemPrice ) ;
					}
					catch( Exception ex ) {				
						msg = res.getString("Error_updating_price1") + " " +emblemPrice.getProduct().getCode() + " .";
						String msgAdd = res.getString("See_server_error_log_");
						showMessage(proxyPL, logProcessing, msg + msgAdd, true) ;
						msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
						ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd,false, true) ;
						return 1 ;
					}
					showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0 );
					createPriceUpdateHistory(logProcessing, emblemPrice.getGeneralPriceList(), null, emblemPrice.getProduct(), emblemPrice.getSizeDefinition(), null, null, null, null, oldPrice, newPrice );
					return 2;
				}
			}
		}
		showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3 );
		return 1;
	}
	
}
