package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.MessageFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection or lookup its own instance, so per-run state such as
 * startDate, the undo dates, skipProduct and msg is never shared between runs. Each update method
 * returns 1 when an item is skipped or fails and 2 when a new price entry is created.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;
	/**
	 * The date from which the new price entries start.
	 */
	Date startDate;
	/**
	 * A null undoPriceUpdateDate means a normal update with computed prices. A non-null value
	 * means undo mode, which restores the price that applied on undoPriceUpdateDateMinusOne.
	 */
	Date undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
	boolean skipProduct;

	String logFileName = "";
	String msg = null;

	/**
	 * This is read when the instance is created, so it is the session current at that time, not at
	 * the time of the call.
	 */
	Session session = AppServer.getCurrentSession();

	IPricesPDHelper pdPrices;
	IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
	IPDWearerEmpPrice pdWearerEmpPrice;
	IPDWearerInvPrice pdWearerInvPrice;
	IPDDefaultWearerPrice pdDefaultWearerPrice;

	int currencyDecimals = 0;

	/**
	 * The status passed to showWearerEmployment is 3 for no price or a zero price, 4 for skipped
	 * by skipProduct, 1 for no price on the later lookup, 2 for a price already starting on
	 * startDate and 0 for created. The lookups run outside the try, so their exceptions go to the
	 * caller.
	 */
	private int updatePricesWearerEmployment(
			ScheduledProcessLogFile logProcessing, WearerEmployment we) throws Exception {
		WearerEmpPrice wep = null;
		wep = (WearerEmpPrice) pdPrices.findWearerPrice(we, null, startDate,
				false);
		// A stored price of exactly 0.0 is treated the same as a missing one, so zero prices are
		// never updated.
		if (wep == null || wep.getPrice() == 0.0)
			// A most-be scenario - if wearer employment price does not exist -
			// skip it!!!
			// price is NOT found for current wearer employment
			// price is NULL or EMPTY
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
					.getWearer().getWearerNumber()), we.getWearer()
					.getFullName(), String.valueOf(we.getSequenceNumber()),
					0, 0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = wep.getPrice();
		Date dbStartDate = wep.getStartDate();
		// In normal mode the dates are compared against startDate. In undo mode they are compared
		// against undoPriceUpdateDate.
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		// In normal mode this skips when the stored price starts on or after startDate. In undo
		// mode it skips only when the stored price starts strictly after undoPriceUpdateDate, so a
		// price starting on the undo date itself is still restored.
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
		// if already exists price for the same date OR
		// if already exists price for the New date
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
					.getWearer().getWearerNumber()), we.getWearer()
					.getFullName(), String.valueOf(we.getSequenceNumber()),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		} else {
			// From here on, the date checks are against startDate in both modes.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			if (compareResultDates > 0) {// if already exists price for the New
											// date
				wep = (WearerEmpPrice) pdPrices.findWearerPrice(we, null,
						startDate, true); // get price for the New date
				if (wep == null) // price is NOT found for current wearer
									// employment
				{
					showWearerEmployment(proxyPL, logProcessing, String
							.valueOf(we.getWearer().getWearerNumber()), we
							.getWearer().getFullName(), String.valueOf(we
							.getSequenceNumber()), oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = wep.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			// When an entry already starts on startDate, nothing is written, so a second run on
			// the same startDate creates no duplicate.
			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
						.getWearer().getWearerNumber()), we.getWearer()
						.getFullName(), String.valueOf(we.getSequenceNumber()),
						oldPrice, newPrice, currencyDecimals, 2);
				return 1;
			} else {
				try {
					// wep may have been replaced by the startDate lookup above, so oldPrice is
					// taken again from the entry in use now.
					oldPrice = wep.getPrice();

					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, we
								.getWearer().getCustomer().getCurrency().getID(),
								oldPrice);
					else { // undoPriceUpdateDate != null
						// In undo mode the new price is the one that applied on
						// undoPriceUpdateDateMinusOne. oldPrice was read before wep is replaced
						// here, so the log shows the current price next to the restored one.
						wep = (WearerEmpPrice) pdPrices.findWearerPrice(we,
								null, undoPriceUpdateDateMinusOne, true);
						if (wep == null) {
							showWearerEmployment(proxyPL, logProcessing,
									String.valueOf(we.getWearer()
											.getWearerNumber()), we.getWearer()
											.getFullName(), String.valueOf(we
											.getSequenceNumber()), oldPrice,
									newPrice, currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, we.getWearer()
											.getCustomer().getCurrency().getID());
							newPrice = wep.getPrice();
						}
					}

					// The found price object is re-dated, re-priced and passed to create, so its
					// remaining fields carry over to the new entry.
					wep.setStartDate(startDate);
					wep.setPrice(newPrice);
					wep.setWearerEmployment(we);
					pdWearerEmpPrice.create(wep);
				} catch (Exception ex2) {
					// Errors are reported and turned into 1 instead of being rethrown, so the
					// caller counts the item as skipped and can go on. The progress message points
					// to the server error log, and the server log entry points to logFileName.
					msg = res.getString("Error_updating") + " "
							+ we.getWearer().getWearerNumber() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);

					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
						.getWearer().getWearerNumber()), we.getWearer()
						.getFullName(), String.valueOf(we.getSequenceNumber()),
						oldPrice, newPrice, currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * This follows the same rules and status codes as updatePricesWearerEmployment, applied to a
	 * wearer inventory price.
	 */
	private int updatePricesWearerInventory(
			ScheduledProcessLogFile logProcessing, WearerInventory wi) throws Exception {
		WearerInvPrice wip = null;
		wip = (WearerInvPrice) pdPrices.findWearerPrice(null, wi, startDate,
				false);
		if (wip == null || wip.getPrice() == 0.0)
			// A most-be scenario - if wearer inventory price does not exist -
			// skip it!!!
			// price is NOT found for current wearer inventory
			// price is NULL or EMPTY
		{
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
					.getWearerEmployment().getWearer().getWearerNumber()), wi
					.getWearerEmployment().getWearer().getFullName(), wi
					.getProduct(), wi.getSizeDefinition().getCode(), wi
					.getFinishingMethod().getCode(), 0, 0, currencyDecimals,
					3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = wip.getPrice();
		Date dbStartDate = wip.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
		// if already exists price for the same date OR
		// if already exists price for the New date
		{
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
					.getWearerEmployment().getWearer().getWearerNumber()), wi
					.getWearerEmployment().getWearer().getFullName(), wi
					.getProduct(), wi.getSizeDefinition().getCode(), wi
					.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 4);
			return 1;
		} else {
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			if (compareResultDates > 0) {// if already exists price for the New
											// date
				wip = (WearerInvPrice) pdPrices.findWearerPrice(null, wi,
						startDate, true); // get price for the New date
				if (wip == null) // price is NOT found for current wearer
									// inventory
				{
					showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
							.getWearerEmployment().getWearer()
							.getWearerNumber()), wi.getWearerEmployment()
							.getWearer().getFullName(), wi.getProduct(), wi
							.getSizeDefinition().getCode(), wi
							.getFinishingMethod().getCode(), oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = wip.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
						.getWearerEmployment().getWearer().getWearerNumber()), wi
						.getWearerEmployment().getWearer().getFullName(), wi
						.getProduct(), wi.getSizeDefinition().getCode(), wi
						.getFinishingMethod().getCode(), oldPrice, newPrice,
						currencyDecimals, 2);
				return 1;
			} else {
				try {
					oldPrice = wip.getPrice();

					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, wi
								.getWearerEmployment().getWearer().getCustomer()
								.getCurrency().getID(), oldPrice);
					else { // undoPriceUpdateDate != null
						wip = (WearerInvPrice) pdPrices.findWearerPrice(null,
								wi, undoPriceUpdateDateMinusOne, true);
						if (wip == null) {
							showWearerInventory(proxyPL, logProcessing, String
									.valueOf(wi.getWearerEmployment().getWearer()
											.getWearerNumber()), wi
									.getWearerEmployment().getWearer()
									.getFullName(), wi.getProduct(), wi
									.getSizeDefinition().getCode(), wi
									.getFinishingMethod().getCode(), oldPrice,
									newPrice, currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, wi
									.getWearerEmployment().getWearer()
									.getCustomer().getCurrency().getID());
							newPrice = wip.getPrice();
						}
					}

					wip.setStartDate(startDate);
					wip.setPrice(newPrice);
					wip.setWearerInventory(wi);
					pdWearerInvPrice.create(wip);
				} catch (Exception ex2) {
					msg = res.getString("Error_updating1") + " "
							+ wi.getWearerEmployment().getWearer().getWearerNumber()
							+ " " + wi.getProduct().getCode() + " "
							+ wi.getSizeDefinition().getCode() + " "
							+ wi.getFinishingMethod().getCode() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);
					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
						.getWearerEmployment().getWearer().getWearerNumber()), wi
						.getWearerEmployment().getWearer().getFullName(), wi
						.getProduct(), wi.getSizeDefinition().getCode(), wi
						.getFinishingMethod().getCode(), oldPrice, newPrice,
						currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * This follows the same rules and status codes as updatePricesWearerEmployment, applied to a
	 * customer special charge price. Only this method also writes a price update history entry.
	 */
	private int updatePricesCustomerSpecialCharge(
			ScheduledProcessLogFile logProcessing, SpecialCharge specialCharge,
			Customer customer) throws Exception {
		CustomerSpecialChargePrice specialChargePrice = null;
		specialChargePrice = (CustomerSpecialChargePrice) pdPrices
				.findCustomerSpecialChargePrice(specialCharge, customer,
						startDate, false);
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0.0)
			// A most-be scenario - if customer Special Charge price does not
			// exist - skip it!!!
			// price is NOT found for current customer Special Charge
			// price is NULL or EMPTY
		{
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
					specialCharge.getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = specialChargePrice.getPrice();
		Date dbStartDate = specialChargePrice.getStartDate();
		int compareResultDates = ABSDateUtils
				.compareSQLDates(dbStartDate,
						(undoPriceUpdateDate != null ? undoPriceUpdateDate
								: startDate));
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0))) {
			// if already exists price for the same date OR
			// if already exists price for the New date
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
					specialCharge.getCode(), oldPrice, newPrice,
					currencyDecimals, 4);
			return 1;
		} else {
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			if (compareResultDates > 0) {// if already exists price for the New
											// date
				specialChargePrice = (CustomerSpecialChargePrice) pdPrices
						.findCustomerSpecialChargePrice(specialCharge,
								customer, startDate, true);
				if (specialChargePrice == null) // price is NOT found for
												// current customer Special Charge
				{
					showSpecialCharge(proxyPL, logProcessing,
							specialCharge.getID(), specialCharge.getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = specialChargePrice.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
						specialCharge.getCode(), oldPrice, newPrice,
						currencyDecimals, 2);
				return 1;
			} else {
				try {
					oldPrice = specialChargePrice.getPrice();

					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, customer
								.getCurrency().getID(), oldPrice);
					else { // undoPriceUpdateDate != null
						specialChargePrice = (CustomerSpecialChargePrice) pdPrices
								.findCustomerSpecialChargePrice(specialCharge,
										customer, undoPriceUpdateDateMinusOne,
										true);
						if (specialChargePrice == null) {
							showSpecialCharge(proxyPL, logProcessing,
									specialCharge.getID(),
									specialCharge.getCode(), oldPrice,
									newPrice, currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, customer
									.getCurrency().getID());
							newPrice = specialChargePrice.getPrice();
						}
					}

					specialChargePrice.setStartDate(startDate);
					specialChargePrice.setPrice(newPrice);
					pdCustomerSpecialChargePrice
							.createInfo(specialChargePrice);

					// HISTORY
					GeneralPriceList gpl = new GeneralPriceList();
					// The history entry gets a GeneralPriceList that carries only the customer's
					// chain, together with the old and new price.
					gpl.setChain(customer.getChain());
					createPriceUpdateHistory(logProcessing, gpl, customer, null, null,
							null, specialCharge, null, null, oldPrice,
							newPrice);
				} catch (Exception ex2) {
					msg = res.getString("Error_updating_price3") + " "
							+ specialCharge.getCode() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);
					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
						specialCharge.getCode(), oldPrice, newPrice,
						currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * This follows the same rules and status codes as updatePricesWearerEmployment. The price is
	 * looked up by wearer function ID, and the customer is used only for its currency.
	 */
	private int updateWearerFunctionSpecialPrice(
			ScheduledProcessLogFile logProcessing, WearerFunction wearerFunction,
			Customer customer) throws Exception {
		DefaultWearerPrice defaultWearerPrice = null;
		defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice
				.getActualPrice(wearerFunction.getID(), startDate);
		if (defaultWearerPrice == null || defaultWearerPrice.getPrice() == 0.0)
		// A most-be scenario - if wearer function price does not exist - skip
		// it!!!
		// price is NOT found for current wearer function
		// price is NULL or EMPTY
		{
			showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(),
					wearerFunction.getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = defaultWearerPrice.getPrice();
		Date dbStartDate = defaultWearerPrice.getStartDate();
		int compareResultDates = ABSDateUtils
				.compareSQLDates(dbStartDate,
						(undoPriceUpdateDate != null ? undoPriceUpdateDate
								: startDate));
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0))) {
			// if already exists price for the same date OR
			// if already exists price for the New date
			showWearerFunction(proxyPL, logProcessing,
					wearerFunction.getID(), wearerFunction.getCode(),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		} else {
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			if (compareResultDates > 0) {// if already exists price for the New
											// date
				defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice
						.getActualPrice(wearerFunction.getID());
				if (defaultWearerPrice == null) // price is NOT found for
												// current wearer function
				{
					showWearerFunction(proxyPL, logProcessing, wearerFunction
							.getID(), wearerFunction.getCode(), oldPrice,
							newPrice, currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = defaultWearerPrice.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showWearerFunction(proxyPL, logProcessing,
						wearerFunction.getID(), wearerFunction.getCode(),
						oldPrice, newPrice, currencyDecimals, 2);
				return 1;
			} else {
				try {
					oldPrice = defaultWearerPrice.getPrice();

					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, customer
								.getCurrency().getID(), oldPrice);
					else { // undoPriceUpdateDate != null
						defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice
								.getActualPrice(wearerFunction.getID(),
										undoPriceUpdateDateMinusOne);
						if (defaultWearerPrice == null) {
							showWearerFunction(proxyPL, logProcessing,
									wearerFunction.getID(), wearerFunction
											.getCode(), oldPrice, newPrice,
									currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, customer
									.getCurrency().getID());
							newPrice = defaultWearerPrice.getPrice();
						}
					}

					defaultWearerPrice.setStartDate(startDate);
					defaultWearerPrice.setPrice(newPrice);
					pdDefaultWearerPrice.createInfo(defaultWearerPrice);
				} catch (Exception ex2) {
					msg = res.getString("Error_updating_price5") + " "
							+ wearerFunction.getCode() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);
					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showWearerFunction(proxyPL, logProcessing,
						wearerFunction.getID(), wearerFunction.getCode(),
						oldPrice, newPrice, currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * Rounding follows DecimalFormat's default half-even mode, and grouping separators are not
	 * added.
	 */
	private String formatPrice(double price, int noDecimals) {
		Object[] arg1 = { Double.valueOf(price) };
		// The result is padded with '0' up to the integer digits plus 1 plus noDecimals. For
		// example, 12.5 with 2 decimals gives a target length of 2+1+2=5, so a formatted "12.5"
		// becomes "12.50". The cast truncates toward zero, and a minus sign counts as a digit, so
		// -12.5 gets a target length of 6 and becomes "-12.50".
		String s = ABSStringUtils.rightPad((String) (MessageFormat.format(
				"{0,number,#####0." + decimals(noDecimals) + "}", arg1)),
				(Long.valueOf("" + (long) price)).toString().length()
						+ 1
						+ noDecimals, '0');
		arg1 = null;
		return s;
	}

	/**
	 * This gives the same output as getFormattedPrices.
	 */
	private String getFormattedPricesPerMinutes(double oldPrice, double newPrice,
			int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

	/**
	 * The new price is aligned to start at column 11. For example, an old price of 12.50 makes "
	 * 12.50" with length 6, so 5 spaces follow it. If the old price text is longer than 10
	 * characters, dupSP gets zero or a negative count.
	 */
	private String getFormattedPricesResult(double oldPrice, double newPrice,
			int noDecimals) {
		String s = "";
		int len = 0;

		s += " " + formatPrice(oldPrice, noDecimals);
		len = s.length();
		s += dupSP(11 - len) + formatPrice(newPrice, noDecimals);
		return s;
	}

	private String getFormattedPrices(double oldPrice, double newPrice,
			int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

}
