package obvatia.bl.customer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.product.Product;
import obvatia.dal.customer.IPDCurrency;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * /h3 bl.customer.PriceUpdates:	Update prices of products, sizes, finishing methods, weighing categories, ...
 */
@Scope("prototype")
@Service
public class PriceUpdates implements MethodObject {

	/**
	 * This is prototype scope, so each injection gets its own instance. The run state in these
	 * fields (currency, msg, logFileName) is not shared between runs.
	 */
	ABSResourceBundle res;
	Language language;
	IPDCurrency pdCurrency;
	
    private ScheduledProcessLogFile logProcessing = null;
    ProxyCallbackProgressListener proxyPL;
    String logFileName = "";
	String msg = null;
	/**
	 * When true, only lines with a changed price (reason 0) are shown, and the currency heading is
	 * suppressed.
	 */
	boolean updateMoreCustomerPriceListType;
	boolean applyCurrency;
	long currencyID;
	/**
	 * A non-null date selects the undo wording for reasons 1 and 4 in showProduct.
	 */
	Date undoPriceUpdateDate;
	Currency currency = null;
	int currencyDecimals = 0;

	/**
	 * Types 3 and 4 add a changes-per-week column to rent lines.
	 */
	int priceUpdateListType;
	
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. A run at 14:05
	 * yields a stamp ending in "_14h05".
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		}
	};

	/**
	 * The process name is "fileName_priceType_runType". The timestamp is passed separately to the
	 * log file, and logFileName is set to processName_timestamp.log as a side effect.
	 */
	private ScheduledProcessLogFile createLogFile(String fileName, String priceTypeName, String runTypeName,
			long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException {
		Calendar cal = ABSCalendar.getInstance();
		String timestamp = sdf.get().format(cal.getTime());
		String processName = fileName + "_" + priceTypeName + "_" + runTypeName;
		fileName = processName + "_" + timestamp + ".log";
		String folder = null;
		// With no log folder configured, the PRICEUPDATE folder is relative to the working
		// directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0)
			folder =  ABSFolders.getInstance().getLogFolder() + File.separatorChar + "PRICEUPDATE";
		else
			folder = "PRICEUPDATE";
		// The folder must exist before the log file is created in it.
		HelperTools.makeFolder(folder);
		logFileName = fileName;
		return new ScheduledProcessLogFile(processName, timestamp, absLogProcessJobID, settingLogDestination, folder);
	}

	/**
	 * Error lines go to the listener's error channel and are logged with priority 3. A failed log
	 * write is only logged, so reporting never aborts the price update.
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error) {
		try {
			if (error)
				proxyPL.setErrorMessage(message);
			else
				proxyPL.setMessage(message);
			// priority 3 marks an error line, 1 an informational one
			addToLog(fw, message, error ? 3 : 1);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_into_log"));
		}

	}

	private void addToLog(ScheduledProcessLogFile fw, String message) throws ServerArchipelException {
		addToLog(fw, message, 1);
	}

	private void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws ServerArchipelException {
		fw.addMessageLinePlusNewLine(message, priority);
	}

	private void addNewLineToLog(ScheduledProcessLogFile fw) throws ServerArchipelException {
		addToLog(fw, " ");
	}

	/**
	 * Accepts null, and swallows any failure while ending the log.
	 */
	private void closeLog(ScheduledProcessLogFile logProcessing) {
		try {
			if (logProcessing != null) {
				logProcessing.end();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_close_log_file"));
		}
	}

	/**
	 * An explicitly chosen currency (applyCurrency with an ID above 0) overrides the currency
	 * stored with the price. The loaded currency is cached in the fields and reloaded only when
	 * the ID changes. The returned value is the number of decimals to round and print with.
	 */
	private int getCurrencyForNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws Exception {
		long localCurrencyID = 0L;
		if (applyCurrency && currencyID > 0)
			localCurrencyID = currencyID;
		else
			localCurrencyID = dbCurrencyID;

		// The heading is written each time the currency changes, so rows that alternate between
		// currencies repeat it.
		if (currency == null || currency.getID() != localCurrencyID) {
			currency = getCurrency(localCurrencyID);
			currencyDecimals = currency.getDecimals();
			// When several customer price list types are updated, the currency heading is left
			// out.
			if (!updateMoreCustomerPriceListType) {
				addNewLineToLog(logProcessing);
				msg = res.getString("The_Following_Prices") + " "
						+ currency.getCode() + " " + res.getString("with") + " "
						+ currencyDecimals + " " + res.getString("decimals");
				showMessage(proxyPL, logProcessing, msg, false);
				addNewLineToLog(logProcessing);
			}
		}
		return currencyDecimals;
	}

	private Currency getCurrency(long currencyID) throws Exception {
		Currency currency = new Currency(currencyID);
		pdCurrency.loadInfo(currency);
		return currency;
	}

	private void showUserSelection(String name, boolean all, String from, String to) {

		String msg = name + "    : ";
		if (all) {
			msg += res.getString("All");
		} else {
			msg += res.getString("From") + " " + from + " "
					+ res.getString("To") + " " + to;
		}
		showMessage(proxyPL, logProcessing, msg, false);

	}

	/**
	 * In debug mode the internal ID is shown in parentheses after the code.
	 */
	private void showGeneralPriceList(long generalPriceListID, String code, String priceIndexCode) {
		if (ExceptionHandlerBase.isDebugWorkingMode())
			msg = res.getString("General_Price_List") + "    : "
					+ code + "(" + generalPriceListID + ") "
					+ (priceIndexCode == null ? "" : priceIndexCode);
		else
			msg = res.getString("General_Price_List") + "    : "
					+ code + " "
					+ (priceIndexCode == null ? "" : priceIndexCode);
		showMessage(proxyPL, logProcessing, msg, false);
	}

	/**
	 * Columns are padded to fixed widths: 12 for the product code, 30 for the description, and 12
	 * for the size. dupSP gives nothing for values that are already too long, so they push later
	 * columns right. In debug mode the "(id)" text is not counted in the padding, so columns are
	 * not aligned.
	 */
	private void showProductRent(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, Product product, long sizeID,
			String sizeCode, long finishingMethodID, String finMethodCode,
			int changesPerWeek, double oldPrice, double newPrice,
			int noDecimals, int reason) {

		String msg = null;
		long productID = product.getID();
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		// A missing description object or text becomes "", so length() below cannot fail.
		String productDescription = (desc==null?"":desc.getDescription());
				
		if (productDescription == null) productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = productCode
					+ "("
					+ productID
					+ ")"
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription + dupSP(30 - productDescription.length())
					+ " " + sizeCode + "(" + sizeID + ")"
					+ dupSP(12 - sizeCode.length()) + " " + finMethodCode + "("
					+ finishingMethodID + ")" + dupSP(6 - finMethodCode.length());
		} else {
			msg = productCode
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription + dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode
					+ dupSP(12 - sizeCode.length())
					+ " "
					+ finMethodCode + dupSP(12 - finMethodCode.length());
		}
		// price list types 3 and 4 also show the number of changes per week
		if ((priceUpdateListType == 3) 
				|| (priceUpdateListType == 4))
			msg += "        " + changesPerWeek + "  ";
		
		// Reason 0 means a new price was computed and both prices are printed. Reasons 1 to 4
		// print a skip text instead.
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "        "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		// When several customer price list types are updated, only changed lines are reported.
		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	private void showProduct(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, Product product,
			long sizeID, String sizeCode, long finishingMethodID, String finMethodCode,
			double oldPrice, double newPrice, int noDecimals, int reason) {

		String msg = null;
		long productID = product.getID();
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc==null?"":desc.getDescription());
		if (productDescription == null) productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = productCode
					+ "("
					+ productID
					+ ")"
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode + "(" + sizeID + ")"
					+ dupSP(12 - sizeCode.length())
					+ " "
					+ finMethodCode + "(" + finishingMethodID + ")"
					+ dupSP(6 - finMethodCode.length());
		} else {
			msg = productCode
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode
					+ dupSP(12 - sizeCode.length())
					+ " "
					+ finMethodCode + dupSP(12 - finMethodCode.length());
		}
		// With an undo date set, reasons 1 and 4 use the undo variants of the texts.
		if (reason == 1)
			if (undoPriceUpdateDate == null)
				msg += " " + res.getString("has_no_price");
			else
				msg += " " + res.getString("has_no_price1");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			if (undoPriceUpdateDate == null)
				msg += " " + res.getString("has_already_a_price1");
			else
				msg += " " + res.getString("has_already_a_price2");
		else
			msg += "        "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * This overload has no finishing method. The size column is padded to 20 instead of 12.
	 */
	private void showProduct(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, Product product,
			long sizeID, String sizeCode, 
			double oldPrice, double newPrice, int noDecimals, int reason) {

		String msg = null;
		long productID = product.getID();
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc==null?"":desc.getDescription());
		if (productDescription == null) productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = productCode
					+ "("
					+ productID
					+ ")"
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode + "(" + sizeID + ")"
					+ dupSP(12 - sizeCode.length());
		} else {
			msg = productCode
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode + dupSP(20 - sizeCode.length());
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "            "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);
		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Wearer lines use fixed widths of 9, 35 and 11 via rightPad. They are always shown,
	 * regardless of updateMoreCustomerPriceListType.
	 */
	private void showWearerEmployment(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, String wearerNumber, String wearerName, String employmentSequence,
			double oldPrice, double newPrice, int noDecimals, int reason)
	{

		String 	msg = ABSStringUtils.rightPad(wearerNumber, 9, ' ') +
				ABSStringUtils.rightPad(wearerName, 35, ' ') +
				ABSStringUtils.rightPad(employmentSequence, 11, ' ');
		
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "            "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * The price text follows the padded finishing method directly, without an extra spacer.
	 */
	private void showWearerInventory(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, String wearerNumber, String wearerName,
			Product product, String sizeCode, String finMethodCode,
			double oldPrice, double newPrice, int noDecimals, int reason) 
	{
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc==null?"":desc.getDescription());
		if (productDescription == null) productDescription = "";

		String msg = ABSStringUtils.rightPad(wearerNumber, 9, ' ') +
				ABSStringUtils.rightPad(wearerName, 35, ' ') +
				ABSStringUtils.rightPad(productCode, 13, ' ') +
				ABSStringUtils.rightPad(productDescription, 31, ' ') +
				ABSStringUtils.rightPad(sizeCode, 13, ' ') +
				ABSStringUtils.rightPad(finMethodCode, 17, ' ');

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	private void showWeighingCategory(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long weighingCategoryID, String weighingCategoryCode,
			double oldPrice, double newPrice, int noDecimals, int reason) {

		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = weighingCategoryCode
					+ "("
					+ weighingCategoryID
					+ ")"
					+ dupSP(6 - weighingCategoryCode.length());
			} else {
			msg = weighingCategoryCode
					+ dupSP(6 - weighingCategoryCode.length()) + "    ";
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * The price and the price per minute are both printed with the same number of decimals.
	 */
	private void showRepairType(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long repairTypeID, String repairTypeCode,
			double oldPrice, double newPrice, double oldPricePerMinute,
			double newPricePerMinute, int noDecimals, int reason) {

		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = repairTypeCode
					+ "(" + repairTypeID + ")"
					+ dupSP(6 - repairTypeCode.length());
		} else {
			msg = repairTypeCode 
					+ dupSP(6 - repairTypeCode.length());
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals)
					+ "        "
					+ getFormattedPricesPerMinutes(oldPricePerMinute,
							newPricePerMinute, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * The customer number is padded to 12 characters, so a 5-digit number gets 7 spaces.
	 */
	private void showCustomer(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long customerID, long customerNumber,
			String customerDescription) {

		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = res.getString("Customer_") + " "
					+ customerNumber + "(" 
					+ customerID + ")" + dupSP(12 - String.valueOf(customerNumber).length()) + " "
					+ customerDescription;
		} else {
			msg = res.getString("Customer_") + " "
					+ customerNumber + dupSP(12 - String.valueOf(customerNumber).length()) + " "
					+ customerDescription;
		}

		showMessage(proxyPL, fw, msg, false);
	}

	private void showSpecialCharge(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw,
			long specialChargeID, String specialChargeCode, double oldPrice,
			double newPrice, int noDecimals, int reason) {
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = specialChargeCode
					+ "(" + specialChargeID + ")"
					+ dupSP(6 - specialChargeCode.length());
		} else {
			msg = specialChargeCode
					+ dupSP(6 - specialChargeCode.length()) + "    ";
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	private void showWearerFunction(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long wearerFunctionID, String wearerFunctionCode,
			double oldPrice, double newPrice, int noDecimals, int reason) {
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = wearerFunctionCode + "(" 
					+ wearerFunctionID + ")"
					+ dupSP(6 - wearerFunctionCode.length());
		} else {
			msg = wearerFunctionCode 
					+ dupSP(6 - wearerFunctionCode.length()) + "    ";
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * decimals(3) gives "000", and 0 gives "". A negative count fails when the buffer is created,
	 * so callers must pass 0 or more.
	 */
	private String decimals(int noDecimals) {
		StringBuffer str = new StringBuffer(noDecimals);
		for (int i = 0; i < noDecimals; i++)
			str.append("0");
		return new String(str);
	}

	/**
	 * dupSP(12 - "AB".length()) gives 10 spaces. Zero or negative lengths give "", which keeps
	 * overlong values from failing.
	 */
	private String dupSP(int length) {
		if (length <= 0)
			return "";
		StringBuffer s = new StringBuffer(length);
		for (int i = 0; i < length; i++)
			s.append(" ");
		return new String(s);
	}
}
