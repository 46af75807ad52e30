package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Allows for a batch price update. Groups of price lists are selected for an update. A new valid from date is defined and the new prices are computed
 * for all prices of the selected groups of price lists. If necessary a currency is selected to do a currency price update.
 * 
 * Scenarios of a Price update :
 * <ol>
 * <li>Old price exists with the same start date. The new price is not updated.
 * <li>New price start date is newer than old price start date. A new price is added in the price list with the start date of the update. If skipProduct is selected and the old price starts on or after the update date, the price is not updated.
 * </ol>
 * 
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {
	
	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL; // Progress listener
	
	/**
	 * Passed to every price lookup. For rent prices the values 2, 3, 4, 14, 16, 17, 22 and 23 are
	 * also mapped to a type of rent on the added price.
	 */
	int priceUpdateListType;   // Defines the type of price list to be updated.
	
	boolean applyCurrency;          // Apply a new currency in the price.
	/**
	 * Only passed on to the price lookups together with applyCurrency.
	 */
	long currencyID;                   // The new currency ID.
	Date startDate;                    // The new starting date of the new price.
	/**
	 * When set, the run is an undo: the new price is the one in force the day before this date,
	 * not a computed one. It also relaxes the skip test to strictly later prices.
	 */
	Date undoPriceUpdateDate;          // The new starting date of the undoing price.
	/**
	 * Used as the lookup date when an undo searches for the price to restore.
	 */
	Date undoPriceUpdateDateMinusOne;  // The starting date of the undoing price minus one day.
	
	/**
	 * When set, a product whose found price already starts on or after the relevant date keeps its
	 * price and is logged with outcome 4.
	 */
	boolean skipProduct;               // Checks if the skip previously updated products option was selected.
	
	// Price type passed to the price lookups.
	int priceType = 0;
	
	// Name of the log file created to keep track of the details of the updated prices during the update process.
	String logFileName = "";
	// Error messages
	String msg = null;
	/**
	 * Read once at construction. With prototype scope each instance takes the session current when
	 * it is created, and all later error reports use it.
	 */
	Session session = AppServer.getCurrentSession();
	
	IPricesPDHelper pdPrices;
	
	IPDGeneralRentPrice pdGeneralRentPrice;
	IPDGeneralSalesPrice pdGeneralSalesPrice;
	IPDGeneralInsurancePrice pdGeneralInsurancePrice;
	
	/** Number of decimals used when showing prices. */
	int currencyDecimals = 0;
	
	/**
	 * Allows for general rent price update. Receives as parameters the log file writer and the general rent price to update.
	 * 
	 * @param logProcessing object that writes messages showed in the server log file.
	 * @param genericPrice
	 *            the general rent price to update.
	 * @return 2 if a new price was added, 1 otherwise.
	 * @throws Exception thrown if found an error in the update
	 */
	private int updatePricesGeneralRent(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		// The last argument of showProductRent and showProduct marks the outcome: 0 added, 1 no
		// earlier price, 2 a price already starts on startDate, 3 not processed, 4 skipped. Only
		// outcome 0 returns 2.
		double oldPrice, newPrice;
		Date dbStartDate;
		int compareResultDates, returnCode;

		// The cast requires callers to pass a GeneralRentPrice. A missing product or a product ID
		// of 0 returns 1 without any message.
		GeneralRentPrice rentPrice = (GeneralRentPrice) genericPrice;
		// The product is not defined.
		if (rentPrice != null && (rentPrice.getProduct() == null || rentPrice.getProduct().getID() == 0))
			return (1);
		// Check if a price has been added after the validity start date.
		returnCode = pdPrices.getLastPriceForUpdateGPL(rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(), rentPrice
				.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), false, rentPrice, priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);
		// Has been found an older price that is not zero.
		if (returnCode != 1 && rentPrice.getPrice() != 0) {
			// Reached only when the first lookup found a price (return code other than 1) and that
			// price is not zero. newPrice stays 0 until it is computed, so every early exit below
			// logs 0 as the new price.
			newPrice = 0;
			oldPrice = rentPrice.getPrice();
			dbStartDate = rentPrice.getStartDate();
			// For an undo, the found price is compared against the undo date rather than
			// startDate. The skip test below relies on && binding tighter than ||. On a normal
			// update, a price starting on or after startDate is skipped. On an undo, only a price
			// starting strictly after the undo date is skipped, so a price starting exactly on the
			// undo date is not skipped.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If the skipProduct check box is selected and if the price
			// found has a starting date to equal or newest than the
			// validity start date in the parameters.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
				// Show an exception in the update message because price was not updated.
				showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
						.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
						oldPrice, newPrice, currencyDecimals, 4);
				// do not add a new price because the flag was selected in
				// the initialization of the process.
				return (1);
			}
			// If old price exists with the same start date, nothing occurs.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			// A price starting after startDate already exists. The second lookup, with the flag
			// set to true, reloads rentPrice with the adjacent previous price, so the new price
			// derives from that one. Because the lookup writes into rentPrice, dbStartDate and
			// compareResultDates are read again from it afterwards.
			if (compareResultDates > 0) {
				// Find the adjacent previous price.
				returnCode = pdPrices.getLastPriceForUpdateGPL(rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(), rentPrice
						.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), true, rentPrice, priceType, priceUpdateListType,
						applyCurrency, currencyID, startDate);
				// As in the first lookup, return code 1 means no price was found.
				if (returnCode == 1) {
					// Show an exception in the update message because price was not updated because the previous price of this price starting date does not exist.
					showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
							.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
							oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				dbStartDate = rentPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			// A price already starts exactly on startDate, whether it came from the first lookup
			// or the adjacent previous one, so no second price is added for that date.
			if (compareResultDates == 0) {
				// Show an exception in the update message because price was not updated because the price is equal.
				showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
						.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
						oldPrice, newPrice, currencyDecimals, 2);
				return (1);
			}
			// Read again because the lookup above may have reloaded rentPrice. oldPrice must be
			// the price the new one is derived from and logged against.
			oldPrice = rentPrice.getPrice();
			// The calculation of the new price.
			if (undoPriceUpdateDate == null)
				// A price update.
				newPrice = computeNewPrice(logProcessing, rentPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else { // undoPriceUpdateDate != null
				// A price undo update.
				// in this case the correct hierarchically price that will be the new price is the previous
				// price in time to the undo date, the undo date has to be hierarchically compared as a
				// normal new price
				// Discover the correct price for this product.
				returnCode = pdPrices.getLastPriceForUpdateGPL(rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(), rentPrice
						.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), true, rentPrice, priceType, priceUpdateListType,
						applyCurrency, currencyID, this.undoPriceUpdateDateMinusOne);
				// The lookup just above searches with undoPriceUpdateDateMinusOne, so it finds the
				// price in force the day before the undone update. For an undo date D, the price
				// valid on D minus one day is copied to start on startDate. Return code 1 means no
				// such earlier price exists.
				if (returnCode == 1) {
					// rentPrice may have been reloaded by the lookup, so the logged old price is
					// read again.
					oldPrice = rentPrice.getPrice();
					// Show an exception in the undo update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
							.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), oldPrice, newPrice,
							currencyDecimals, 1);
					return (1);
				}
				// The previous price found becomes the new price.
				getCurrencyForNewPrice(logProcessing, rentPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = rentPrice.getPrice();
			}
			// The looked-up object is reused as the new record. Only start date, price and, for
			// some list types, the type of rent are overwritten before createInfo. The stored
			// price therefore keeps the list, product, size, finishing method and changes per week
			// of the price found.
			try {
				rentPrice.setStartDate(startDate);
				rentPrice.setPrice(newPrice);
				// Map the price list type to the type of rent.
				if (this.priceUpdateListType == 2)
					rentPrice.setTypeOfRent(1);
				else if (this.priceUpdateListType == 3)
					rentPrice.setTypeOfRent(2);
				else if (this.priceUpdateListType == 4)
					rentPrice.setTypeOfRent(4);
				else if (this.priceUpdateListType == 17)
					rentPrice.setTypeOfRent(5);
				else if (this.priceUpdateListType == 14)
					rentPrice.setTypeOfRent(6);
				else if (this.priceUpdateListType == 16)
					rentPrice.setTypeOfRent(7);
				else if (this.priceUpdateListType == 22)
					rentPrice.setTypeOfRent(9);
				else if (this.priceUpdateListType == 23)
					rentPrice.setTypeOfRent(10);
				// List types other than 2, 3, 4, 14, 16, 17, 22 and 23 leave the type of rent as
				// it was on the price found.
				pdGeneralRentPrice.createInfo(rentPrice);
			} catch (Exception ex2) {
				// A failed insert is reported to the progress listener, the log file and the
				// server error handler. The method then returns 1 so the batch goes on with the
				// next price, and no history entry is written.
				this.msg = res.getString("Error_updating_price") + " " + rentPrice.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				this.showMessage(this.proxyPL, logProcessing, this.msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + this.logFileName + ".";
				// Uses the session captured when this instance was created.
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), this.msg + msgAdd, false, true);
				return (1);
			}
			// Show in the messages panel that a new price was added.
			showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
					.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
					oldPrice, newPrice, currencyDecimals, 0);
			// Add the new price to the price update history.
			createPriceUpdateHistory(logProcessing, rentPrice.getGeneralPriceList(), null, rentPrice.getProduct(), rentPrice.getSizeDefinition(),
					rentPrice.getFinishingMethod(), null, null, null, oldPrice, newPrice);
			// New price added.
			return (2);
		}
		// Show in the message bar that this update was not processed.
		showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
				rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), 0, 0, currencyDecimals,
				3);
		// No price added.
		return (1);
	}
	
	/**
	 * Allows for general sales price update. Receives as parameters the log file writer and the general sales price to update.
	 * 
	 * @param logProcessing object that writes messages showed in the server log file.
	 * @param genericPrice
	 *            the general sales price to update.
	 * @return 2 if a new price was added, 1 otherwise.
	 * @throws Exception thrown if found an error in the update
	 */
	private int updatePricesGeneralSales(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		double oldPrice, newPrice;
		Date dbStartDate;
		int compareResultDates, returnCode;
		
		// Sales prices have no finishing method, so 0L is passed as its ID to each lookup and null
		// is written for it in the history.
		GeneralSalesPrice salesPrice = (GeneralSalesPrice) genericPrice;
		// The product is not defined.
		if (salesPrice != null && (salesPrice.getProduct() == null || salesPrice.getProduct().getID() == 0))
			return (1);
		
		// Check if a price has been added after the validity start date.
		returnCode = pdPrices.getLastPriceForUpdateGPL(salesPrice.getGeneralPriceList().getID(), salesPrice.getProduct().getID(), salesPrice
				.getSizeDefinition().getID(), 0L, false, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// Same flow as the rent update: a found, non-zero price is required, and later prices lead
		// to a lookup of the adjacent previous one.
		if (returnCode != 1 && salesPrice.getPrice() != 0) {
			newPrice = 0;
			oldPrice = salesPrice.getPrice();
			dbStartDate = salesPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If the skipProduct check box is selected and if the price
			// found has a starting date to equal or newest than the
			// validity start date in the parameters.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
				// Show an exception in the update message because price was not updated.
				showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
						.getCode(), oldPrice, newPrice, currencyDecimals, 4);
				// do not add a new price because the flag was selected in
				// the initialization of the process.
				return (1);
			}
			// If old price exists with the same start date, nothing occurs.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0) {
				// Find the adjacent previous price.
				returnCode = pdPrices.getLastPriceForUpdateGPL(salesPrice.getGeneralPriceList().getID(), salesPrice.getProduct().getID(), salesPrice
						.getSizeDefinition().getID(), 0L, true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
				// Return code 1 means no previous price exists. The price is left unchanged.
				if (returnCode == 1) {
					oldPrice = salesPrice.getPrice();
					// Show an exception in the update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
							.getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				dbStartDate = salesPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// Show an exception in the update message because price was not updated because the price is equal.
				showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
						.getCode(), oldPrice, newPrice, currencyDecimals, 2);
				return (1);
			}
			oldPrice = salesPrice.getPrice();
			// The calculation of the new price.
			if (undoPriceUpdateDate == null)
				// A price update.
				newPrice = computeNewPrice(logProcessing, salesPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else { // undoPriceUpdateDate != null
				// A price undo update.
				// in this case the correct hierarchically price that will be the new price is the previous
				// price in time to the undo date, the undo date has to be hierarchically compared as a
				// normal new price
				// Discover the correct price for this product.
				returnCode = pdPrices.getLastPriceForUpdateGPL(salesPrice.getGeneralPriceList().getID(), salesPrice.getProduct().getID(), salesPrice
						.getSizeDefinition().getID(), 0L, true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						this.undoPriceUpdateDateMinusOne);
				// The lookup date is the day before the undo date, so the price found is the one
				// the undone update replaced.
				if (returnCode == 1) {
					oldPrice = salesPrice.getPrice();
					// Show an exception in the undo update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
							.getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				// The previous price found becomes the new price.
				getCurrencyForNewPrice(logProcessing, salesPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = salesPrice.getPrice();
			}
			// Only start date and price are changed before the insert. Sales prices get no
			// type-of-rent mapping.
			try {
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);
				pdGeneralSalesPrice.createInfo(salesPrice);
			} catch (Exception ex2) {
				this.msg = res.getString("Error_updating_price") + " " + salesPrice.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				this.showMessage(this.proxyPL, logProcessing, this.msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + this.logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), this.msg + msgAdd, false, true);
				return (1);
			}
			// Show in the messages panel that a new price was added.
			showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
					.getCode(), oldPrice, newPrice, currencyDecimals, 0);
			// Add the new price to the price update history.
			createPriceUpdateHistory(logProcessing, salesPrice.getGeneralPriceList(), null, salesPrice.getProduct(), salesPrice.getSizeDefinition(),
					null, null, null, null, oldPrice, newPrice);
			// New price added.
			return (2);
		}
		// Show in the message bar that this update was not processed.
		showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
				salesPrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
		// No price added.
		return (1);
	}
	
	/**
	 * Allows for general insurance price update. Receives as parameters the log file writer and the general insurance price to update.
	 * 
	 * @param logProcessing object that writes messages showed in the server log file.
	 * @param genericPrice
	 *            the general insurance price to update.
	 * @return 2 if a new price was added, 1 otherwise.
	 * @throws Exception thrown if found an error in the update
	 */
	private int updatePricesGeneralInsurance(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		double oldPrice, newPrice;
		Date dbStartDate;
		int compareResultDates, returnCode;
		
		// Same flow as the rent update, including the finishing method. It has no changes per week
		// and no type-of-rent mapping.
		GeneralInsurancePrice insurancePrice = (GeneralInsurancePrice) genericPrice;
		// The product is not defined.
		if (insurancePrice != null && (insurancePrice.getProduct() == null || insurancePrice.getProduct().getID() == 0))
			return (1);
		
		// Check if a price has been added after the validity start date.
		returnCode = pdPrices.getLastPriceForUpdateGPL(insurancePrice.getGeneralPriceList().getID(), insurancePrice.getProduct().getID(), insurancePrice
				.getSizeDefinition().getID(), insurancePrice.getFinishingMethod().getID(), false, insurancePrice, priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);
		// Reached only when the first lookup found a price other than zero. Otherwise the price is
		// logged as not processed with both amounts 0.
		if (returnCode != 1 && insurancePrice.getPrice() != 0) {
			newPrice = 0;
			oldPrice = insurancePrice.getPrice();
			dbStartDate = insurancePrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If the skipProduct check box is selected and if the price
			// found has a starting date to equal or newest than the
			// validity start date in the parameters.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
				// Show an exception in the update message because price was not updated.
				showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
						.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
						oldPrice, newPrice, currencyDecimals, 4);
				// do not add a new price because the flag was selected in
				// the initialization of the process.
				return (1);
			}
			// If old price exists with the same start date, nothing occurs.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			// A later price exists, so the new price is based on the adjacent previous one,
			// reloaded into insurancePrice.
			if (compareResultDates > 0) {
				// Find the adjacent previous price.
				returnCode = pdPrices.getLastPriceForUpdateGPL(insurancePrice.getGeneralPriceList().getID(), insurancePrice.getProduct().getID(),
						insurancePrice.getSizeDefinition().getID(), insurancePrice.getFinishingMethod().getID(), true, insurancePrice, priceType,
						priceUpdateListType, applyCurrency, currencyID, startDate);
				if (returnCode == 1) {
					oldPrice = insurancePrice.getPrice();
					// Show an exception in the update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
							.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				dbStartDate = insurancePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// Show an exception in the update message because price was not updated because the price is equal.
				showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
						.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
						oldPrice, newPrice, currencyDecimals, 2);
				return (1);
			}
			oldPrice = insurancePrice.getPrice();
			// The calculation of the new price.
			if (undoPriceUpdateDate == null)
				// A price update.
				newPrice = computeNewPrice(logProcessing, insurancePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else { // undoPriceUpdateDate != null
				// A price undo update.
				// in this case the correct hierarchically price that will be the new price is the previous
				// price in time to the undo date, the undo date has to be hierarchically compared as a
				// normal new price
				// Discover the correct price for this product.
				returnCode = pdPrices.getLastPriceForUpdateGPL(insurancePrice.getGeneralPriceList().getID(), insurancePrice.getProduct().getID(),
						insurancePrice.getSizeDefinition().getID(), insurancePrice.getFinishingMethod().getID(), true, insurancePrice, priceType,
						priceUpdateListType, applyCurrency, currencyID, this.undoPriceUpdateDateMinusOne);
				// No price exists before the undo date, so there is nothing to restore.
				if (returnCode == 1) {
					oldPrice = insurancePrice.getPrice();
					// Show an exception in the undo update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
							.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				// The previous price found becomes the new price.
				getCurrencyForNewPrice(logProcessing, insurancePrice.getGeneralPriceList().getCurrency().getID());
				newPrice = insurancePrice.getPrice();
			}
			// The reloaded object is inserted as a new price with startDate and newPrice. A
			// failure is logged and returns 1 without history.
			try {
				insurancePrice.setStartDate(startDate);
				insurancePrice.setPrice(newPrice);
				pdGeneralInsurancePrice.createInfo(insurancePrice);
			} catch (Exception ex2) {
				this.msg = res.getString("Error_updating_price") + " " + insurancePrice.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				this.showMessage(this.proxyPL, logProcessing, this.msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + this.logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), this.msg + msgAdd, false, true);
				return (1);
			}
			// Show in the messages panel that a new price was added.
			showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
					.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
					oldPrice, newPrice, currencyDecimals, 0);
			// Add the new price to the price update history.
			createPriceUpdateHistory(logProcessing, insurancePrice.getGeneralPriceList(), null, insurancePrice.getProduct(), insurancePrice
					.getSizeDefinition(), insurancePrice.getFinishingMethod(), null, null, null, oldPrice, newPrice);
			// New price added.
			return (2);
		}
		// Show in the message bar that this update was not processed.
		showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
				.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
				0, 0, currencyDecimals, 3);
		// No price added.
		return (1);
	}
	
}
