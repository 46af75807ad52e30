package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomerRepairPrice;
import obvatia.dal.customer.IPDCustomerReplacementPrice;
import obvatia.dal.customer.IPDCustomerWeightPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, since selection, undo dates and message text
 * are held in fields.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	// for the proxy
    ABSResourceBundle res;
    ProxyCallbackProgressListener proxyPL;
    
	// selection parameters
	boolean updateFixedRepairPrice;	
	boolean updatePerMinutePrice;
	Date startDate;
	
	// undo previous import parameters
	Date undoPriceUpdateDate;
	/**
	 * Lookup date for undo. The price valid on this date is the one in force before the undone
	 * import, and its value is written back.
	 */
	Date undoPriceUpdateDateMinusOne;
	/**
	 * When set, an item that already has a price on or after the reference date gets status 4 and
	 * is left unchanged.
	 */
	boolean skipProduct;
	
	/**
	 * Appended to error messages so the user can find this run's log file.
	 */
	String logFileName = "";
	
	// others
	String msg = null;
	/**
	 * Captured when the instance is created. The error handlers report this session's user name.
	 */
	Session session = AppServer.getCurrentSession();
	
	// sales and production data pd
	IPricesPDHelper pdPrices;
	IPDCustomerReplacementPrice pdCustomerReplacementPrice; 
	IPDCustomerRepairPrice pdCustomerRepairPrice;
	IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
	IPDCustomerWeightPrice pdCustomerWeightPrice;
	
	// field values
	int currencyDecimals = 0;
	
	/**
	 * Writes a new replacement price starting at startDate for one product and size of a customer.
	 * Returns 2 when a price was written, or 1 when the item was skipped or failed. A missing or
	 * zero price gets status 3.
	 */
	private int updatePricesCustomerReplacement(
			ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		
		// computing variables
		CustomerReplacementPrice replacementPrice = null;
		
		// retrieve customer replacement price
		replacementPrice = (CustomerReplacementPrice) 
			pdPrices.findCustomerReplacementSalesPrice(
					plpc,
					this.startDate, true, false, false);

		// check for replacement price
		if (replacementPrice != null && replacementPrice.getPrice() != 0) {
			
			// prices and dates
			double newPrice = 0;
			// Reassigned from the record actually used once a base price is settled, so the
			// history and status line show the price being replaced rather than the one first
			// found.
			double oldPrice = replacementPrice.getPrice();
			Date dbStartDate = replacementPrice.getStartDate();
			// The reference date is the undo date when undoing, otherwise the new start date.
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			// Without undo, a price starting on the reference date counts as already updated. With
			// undo, only a strictly later price does, because the price starting exactly on the
			// undo date is the one being rolled back.
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showProduct(proxyPL, logProcessing,
						plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
						replacementPrice.getPrice(), newPrice, 
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			// A later existing price cannot be the base for the new one, so the price in effect on
			// startDate is read instead.
			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				replacementPrice = (CustomerReplacementPrice) 
				pdPrices.findCustomerReplacementSalesPrice(
						plpc,
						this.startDate, true, true, false);
				if (replacementPrice == null) {
					// no price found with earlier date exists
					this.showProduct(proxyPL, logProcessing,
							plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 1);

					return 1;	
				}	
				// compare the matching price's date
				dbStartDate = replacementPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
								this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					// A price starting exactly on startDate already exists. Nothing is written and
					// status 2 is reported.
					this.showProduct(proxyPL, logProcessing,
							plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 2);
					return 1;				
			}
			// new price date must have been later than the previous price date
			
				// compute new price
				oldPrice = replacementPrice.getPrice();

				// computeNewPrice runs outside the try below, so a failure here goes to the caller
				// instead of being logged per product as in the other methods.
				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing, 
							plpc.getCustomer().getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					replacementPrice = (CustomerReplacementPrice) 
						pdPrices.findCustomerReplacementSalesPrice(
								plpc,
								this.undoPriceUpdateDateMinusOne, true, true, false);					
					// With no price before the undone import there is nothing to restore. Status 1
					// is reported and the next item follows.
					if (replacementPrice == null) {
						this.showProduct(proxyPL, logProcessing,
								plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
								oldPrice, newPrice, 
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					// On the undo path computeNewPrice is not called, so the customer's currency
					// is passed here instead.
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());

					// Undo writes the earlier price value back unchanged.
					newPrice = replacementPrice.getPrice();
				}
				// update the price
				try {
					// The fetched record is reused. Its start date is moved to startDate and its
					// price replaced before createInfo, so the computed or restored value takes
					// effect from startDate.
					replacementPrice.setStartDate(this.startDate);
					replacementPrice.setPrice(newPrice);
					pdCustomerReplacementPrice.createInfo(replacementPrice);
					
					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(plpc.getCustomer().getChain());
					// Only customer, product, size and finishing method identify this history row.
					// The other keys stay null.
					createPriceUpdateHistory(logProcessing,	
						gpl,
						plpc.getCustomer(),	plpc.getProduct(), 
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);

				} catch (Exception ex2) {
					// The error text goes to the progress listener and log file, and to the server
					// error log with the session's user. Returning 1 lets the batch go on.
					this.msg = this.res.getString("Error_updating_price") + " ";
					msg += plpc.getProduct().getCode() + " .";
					String msgAdd = this.res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
					msgAdd = this.res.getString("See_log_file") + " ";
					msgAdd += this.logFileName + ".";
					
					ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
					return 1;	// error but continue with next product
				}
			this.showProduct(proxyPL, logProcessing,
				plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
				oldPrice, newPrice, this.currencyDecimals, 0);
		}	// end has customer replacement price
		else { // could not find a price at all
			this.showProduct(proxyPL, logProcessing,
				plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
				0d, 0d, this.currencyDecimals, 3);
			return 1;
		}
		return 2;
	}
	
	/**
	 * Same flow as replacement prices, keyed by repair type and customer. A zero fixed price
	 * counts as no price even when a per-minute price exists. Returns 2 when written and 1
	 * otherwise.
	 */
	private int updatePricesCustomerRepair(
			ScheduledProcessLogFile logProcessing, 
			RepairType repairType, Customer customer) throws Exception {
		
		// computing variables
		CustomerRepairPrice repairPrice = null;
		
		// retrieve customer repair price
		repairPrice = (CustomerRepairPrice) 
			pdPrices.findCustomerRepairPrice(
					repairType, customer, this.startDate, false);
		
		// check for repair price
		if (repairPrice != null && repairPrice.getPrice() != 0) {
			
			// prices and dates
			double newPrice = 0;
			double newPricePerMinute = 0;
			double oldPrice = repairPrice.getPrice();
			double oldPricePerMinute = repairPrice.getPricePerMinute();
			Date dbStartDate = repairPrice.getStartDate();
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showRepairType(proxyPL, logProcessing,
						repairType.getID(), repairType.getCode(),
						oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				repairPrice = (CustomerRepairPrice) 
					pdPrices.findCustomerRepairPrice(repairType, 
							customer, this.startDate, true);
				if (repairPrice == null) {
					// no price found with earlier date exists
					this.showRepairType(proxyPL, logProcessing,
							repairType.getID(), repairType.getCode(),
							oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
							this.currencyDecimals, 1);

					return 1;	
				}	
				// compare the matching price's date
				dbStartDate = repairPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
								this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					this.showRepairType(proxyPL, logProcessing,
							repairType.getID(), repairType.getCode(),
							oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
							this.currencyDecimals, 2);
					return 1;				
			}
			
			// Here the price computation is inside the try, so a failure is logged and only this
			// repair type is skipped.
			try {
				// update fixed repair price
				if( updateFixedRepairPrice ==  true){
				// compute new price
				oldPrice = repairPrice.getPrice();

				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing, 
							customer.getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					repairPrice = (CustomerRepairPrice) 
					pdPrices.findCustomerRepairPrice(repairType,
							customer, this.undoPriceUpdateDateMinusOne, true );
					if (repairPrice == null) {
						this.showRepairType(proxyPL, logProcessing,
								repairType.getID(), repairType.getCode(),
								oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					getCurrencyForNewPrice(logProcessing, 
							customer.getCurrency().getID());

					newPrice = repairPrice.getPrice();
				}
				} // end update fixed repair price
				// With undo and both flags set, the record is looked up again for the same undo
				// date. Both values then come from that one record.
				if ( updatePerMinutePrice == true ){
					// compute new price per minute
					oldPricePerMinute = repairPrice.getPricePerMinute();
					
					if (undoPriceUpdateDate == null) {
						// new price
						newPricePerMinute = this.computeNewPrice(logProcessing, 
								customer.getCurrency().getID(), oldPricePerMinute);
					}
					else {
						
						// undo previous price import

						repairPrice = (CustomerRepairPrice) 
							pdPrices.findCustomerRepairPrice(repairType,
									customer, this.undoPriceUpdateDateMinusOne, true);
						if (repairPrice == null) {
							this.showRepairType(proxyPL, logProcessing,
									repairType.getID(), repairType.getCode(),
									oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
									this.currencyDecimals, 1);
							return 1;	// error but continue with next product
						}
						getCurrencyForNewPrice(logProcessing, 
								customer.getCurrency().getID());

						newPricePerMinute = repairPrice.getPricePerMinute();
					}
				}	// end update per minute repair price			
					// Only flagged values are overwritten. The other value stays as read from the
					// record being reused.
					repairPrice.setStartDate(this.startDate);
					if( this.updateFixedRepairPrice == true )
						repairPrice.setPrice(newPrice);
					if( this.updatePerMinutePrice == true)
						repairPrice.setPricePerMinute(newPricePerMinute);
					pdCustomerRepairPrice.createInfo(repairPrice);
					
					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					// History takes only the fixed price pair. Per-minute changes do not appear in
					// it.
					createPriceUpdateHistory(logProcessing,	
							gpl,
							customer,	null, null,	null, null, null,
							repairType,
							oldPrice, newPrice);

			} catch (Exception ex2) {
				this.msg = this.res.getString("Error_updating_price4") + " ";
				msg += repairType.getCode() + " .";
				String msgAdd = this.res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
				msgAdd = this.res.getString("See_log_file") + " ";
				msgAdd += this.logFileName + ".";
				
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), 
						msg + msgAdd, false, true);
				return 1;	// error but continue with next product
			}
			this.showRepairType(proxyPL, logProcessing,
				repairType.getID(), repairType.getCode(),
				oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
				this.currencyDecimals, 0);
		}	// end has customer repair price
		else { // could not find a price at all
			this.showRepairType(proxyPL, logProcessing,
					repairType.getID(), repairType.getCode(),
					0d, 0d, 0d, 0d,
					this.currencyDecimals, 3);
			return 1;
		}
		return 2;
	}
	
	/**
	 * Same flow for an emblem template line price. Lookups are keyed by the emblem alone, and the
	 * customer supplies only the currency and the chain for history.
	 */
	private int updatePricesCustomerEmblem(
			ScheduledProcessLogFile logProcessing, 
			EmblemTemplateLine emblem, Customer customer) throws Exception {
		
		// computing variables
		EmblemTemplateLinePrice emblemPrice = null;
		
		// retrieve customer emblem price
		emblemPrice  = (EmblemTemplateLinePrice)
		pdPrices.findCustomerEmblemPrice(emblem, this.startDate, false);
		
		// check for existing price
		if (emblemPrice != null && emblemPrice.getPrice() != 0) {
			
			// prices and dates
			emblemPrice.setEmblemTemplateLine(emblem);
			double newPrice = 0;
			double oldPrice = emblemPrice.getPrice();
			Date dbStartDate = emblemPrice.getStartDate();
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showProduct(proxyPL, logProcessing,
						emblem.getProduct(),
						emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
						oldPrice, newPrice, 
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				emblemPrice = (EmblemTemplateLinePrice)
				pdPrices.findCustomerEmblemPrice(emblem, this.startDate, true);
				if (emblemPrice == null) {
					// no price found with earlier date exists
					this.showProduct(proxyPL, logProcessing,
							emblem.getProduct(),
							emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 1);
					return 1;	
				}	
				
				// compare the matching price's date
				dbStartDate = emblemPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
							this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					this.showProduct(proxyPL, logProcessing,
							emblem.getProduct(),
							emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 2);
					return 1;		// not an error	
			}
			// new price date must have been later than the previous price
			try {
				// compute price
				oldPrice = emblemPrice.getPrice();

				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing,
							customer.getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					emblemPrice = 
					(EmblemTemplateLinePrice)
					pdPrices.findCustomerEmblemPrice(emblem,
							this.undoPriceUpdateDateMinusOne, true);
					
					if (emblemPrice == null) {
						this.showProduct(proxyPL, logProcessing,
								emblem.getProduct(),
								emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
								oldPrice, newPrice, 
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					getCurrencyForNewPrice(logProcessing, 
							customer.getCurrency().getID());

					newPrice = emblemPrice.getPrice();
				}
					// Set again because the undo lookup may have replaced the record first read.
					emblemPrice.setEmblemTemplateLine(emblem);
					emblemPrice.setStartDate(this.startDate);
					emblemPrice.setPrice(newPrice);
					pdEmblemTemplateLinePrice.createInfo(emblemPrice);

					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					createPriceUpdateHistory(logProcessing,	
							gpl,
							customer,	emblem.getProduct(), 
							emblem.getSizeDefinition(),
							null, null, null, null, oldPrice, newPrice);

			} catch (Exception ex2) {
				this.msg = this.res.getString("Error_updating_price1") + " ";
				msg += emblem.getProduct().getCode() + " .";
				String msgAdd = this.res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
				msgAdd = this.res.getString("See_log_file") + " ";
				msgAdd += this.logFileName + ".";
				
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;	// error but continue with next product
			}
			this.showProduct(proxyPL, logProcessing,
				emblem.getProduct(),
				emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
				oldPrice, newPrice, this.currencyDecimals, 0);
		}	// end new price
		else { // could not find a price at all
			this.showProduct(proxyPL, logProcessing,
				emblem.getProduct(),
				emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
				0d, 0d, this.currencyDecimals, 3);
		return 1;
	}
	return 2;
	}

	/**
	 * Same flow for a customer's weighing category price. Returns 2 when written and 1 otherwise.
	 */
	private int updatePricesCustomerWeight(
		ScheduledProcessLogFile logProcessing, 
		WeighingCategoryPerCustomer weighingCategoryPerCustomer, Customer customer) throws Exception {
				
		// computing variables
		CustomerWeightPrice weightPrice = null;
		
		// retrieve customer weight price
		weightPrice = (CustomerWeightPrice) 
			pdPrices.findCustomerWeightPriceDiscount(
					weighingCategoryPerCustomer, this.startDate, true, false);
		
		// check for weight price
		if (weightPrice != null && weightPrice.getPrice() != 0) {
			
			// prices and dates
			double newPrice = 0;
			double oldPrice = weightPrice.getPrice();
			Date dbStartDate = weightPrice.getStartDate();
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showWeighingCategory(proxyPL, logProcessing,
						weighingCategoryPerCustomer.getWeighingCategory().getID(),
						weighingCategoryPerCustomer.getWeighingCategory().getCode(),
						oldPrice, newPrice,
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				weightPrice = (CustomerWeightPrice) 
					pdPrices.findCustomerWeightPriceDiscount(
								weighingCategoryPerCustomer,
						this.startDate, true, true);
				if (weightPrice == null) {
					// no price found with earlier date exists
					this.showWeighingCategory(proxyPL, logProcessing,
							weighingCategoryPerCustomer.getWeighingCategory().getID(),
							weighingCategoryPerCustomer.getWeighingCategory().getCode(),
							oldPrice, newPrice,
							this.currencyDecimals, 1);

					return 1;	
				}	
				// compare the matching price's date
				dbStartDate = weightPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
								this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					this.showWeighingCategory(proxyPL, logProcessing,
							weighingCategoryPerCustomer.getWeighingCategory().getID(),
							weighingCategoryPerCustomer.getWeighingCategory().getCode(),
							oldPrice, newPrice,
							this.currencyDecimals, 2);
					return 1;				// not an error
			}
			try {
				// compute new price
				oldPrice = weightPrice.getPrice();

				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing, 
							customer.getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					weightPrice = 
					(CustomerWeightPrice) 
					pdPrices.findCustomerWeightPriceDiscount(
							weighingCategoryPerCustomer,
									this.undoPriceUpdateDateMinusOne, true, true);					
					if (weightPrice == null) {
						this.showWeighingCategory(proxyPL, logProcessing,
								weighingCategoryPerCustomer.getWeighingCategory().getID(),
								weighingCategoryPerCustomer.getWeighingCategory().getCode(),
								oldPrice, newPrice,
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					getCurrencyForNewPrice(logProcessing, 
							customer.getCurrency().getID());

					newPrice = weightPrice.getPrice();
				}
					weightPrice.setStartDate(this.startDate);
					weightPrice.setPrice(newPrice);
					pdCustomerWeightPrice.createInfo(weightPrice);
					
					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					createPriceUpdateHistory(logProcessing,	
							gpl,
							customer,	null, null,	null, null, 
							weighingCategoryPerCustomer.getWeighingCategory(),
							null, 
							oldPrice, newPrice);

			} catch (Exception ex2) {
				this.msg = this.res.getString("Error_updating_price3") + " ";
				msg += weighingCategoryPerCustomer.getWeighingCategory().getCode() + " .";
				String msgAdd = this.res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
				msgAdd = this.res.getString("See_log_file") + " ";
				msgAdd += this.logFileName + ".";
				
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;	// error but continue with next product
			}
			this.showWeighingCategory(proxyPL, logProcessing,
					weighingCategoryPerCustomer.getWeighingCategory().getID(),
					weighingCategoryPerCustomer.getWeighingCategory().getCode(),
					oldPrice, newPrice, this.currencyDecimals, 0);
		}	// end has customer weight price
		else { // could not find a price at all
			this.showWeighingCategory(proxyPL, logProcessing,
				weighingCategoryPerCustomer.getWeighingCategory().getID(),
				weighingCategoryPerCustomer.getWeighingCategory().getCode(),
				0d, 0d, this.currencyDecimals, 3);
			return 1;
		}
		return 2;
	}

}
