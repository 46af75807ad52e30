package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.customer.IPDCustomerBgProtectionPrice;
import obvatia.dal.customer.IPDPriceUpdateHistory;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a fresh instance, because the fields hold the state of a
 * single run, and the session is captured when the instance is built.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;
	ProxyCallbackProgressListener proxyPL;

	boolean updateMoreCustomerPriceListType;

	double percentage;
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	boolean canCommit;

	String logFileName = "";
	String msg = null;
	Session session = AppServer.getCurrentSession();

	IPricesPDHelper pdPrices;
	IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;
	IPDPLPCInsurancePrice pdPLPCInsurancePrice;
	IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;
	IPDPriceUpdateHistory pdPriceUpdateHistory;

	/**
	 * Passed to showProduct for every product line.
	 */
	int currencyDecimals = 0;

	String newPriceIndexCode;
	Date newLockDate;

	/**
	 * Type 8 has no label and, like any other unmapped value, comes back as its number in text
	 * form. Type 9 depends on hasEasyCare. The bundle is loaded again on every call.
	 */
	public static String getPriceListTypeCode(int priceType, boolean hasEasyCare, Locale locale) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
		switch (priceType) {
		case 1:
			return res.getString("Wash");
		case 2:
			return res.getString("Rent");
		case 3:
			return res.getString("Replacement");
		case 4:
			return res.getString("Sales");
		case 5:
			return res.getString("Weight");
		case 6:
			return res.getString("Repair");
		case 7:
			return res.getString("Emblem");
		case 9:
			return hasEasyCare ? res.getString("EasyCare") : res.getString("Insurance");
		case 10:
			return res.getString("SpecialCharge");
		default:
			return priceType + "";
		}

	}

	private int updatePricesCustomerEasyCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc)
			throws Exception {
		CustomerEasyCarePrice easyCarePrice = null;
		easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(plpc, startDate,
				false, false);
		if (easyCarePrice != null && easyCarePrice.getPrice() != 0) {
			double newPrice = 0;
			double oldPrice = easyCarePrice.getPrice();
			Date dbStartDate = easyCarePrice.getStartDate();
			int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// With skipProduct set, a normal run skips any price that starts on or after
			// startDate. An undo run skips only a price that starts strictly after
			// undoPriceUpdateDate. Either case is reported with code 4.
			if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), easyCarePrice.getPrice(), newPrice, currencyDecimals,
						4);
				return 1;// Skiped
			}
			// From here on the comparison is always against startDate, even in an undo run.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			// The stored price starts after startDate, so look again with the first flag set. If
			// nothing is found, the product is excluded with code 1.
			if (compareResultDates > 0) {
				easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(plpc,
						startDate, true, false);
				if (easyCarePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				}
				dbStartDate = easyCarePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			// A price already starting on startDate would be duplicated by another create, so it
			// is reported with code 2 and left alone.
			if (compareResultDates == 0) {
				// startDate has already been set up and must be skiped !!!
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						2);
				return 1;// Skiped
			}
			// else (compareResultDates <0) then startdate must be set beforern
			oldPrice = easyCarePrice.getPrice();
			// A normal run derives the new price from oldPrice. An undo run instead republishes,
			// from startDate, the price valid at undoPriceUpdateDateMinusOne.
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(plpc,
						undoPriceUpdateDateMinusOne, true, false);
				if (easyCarePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				} else
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = easyCarePrice.getPrice();
			}
			try {
				// The entity just read is reused. Its start date and price are overwritten before
				// it is passed to create.
				easyCarePrice.setStartDate(startDate);
				easyCarePrice.setPrice(newPrice);
				pdCustomerEasyCarePrice.create(easyCarePrice);
				// This GeneralPriceList only carries the customer's chain into the history row.
				GeneralPriceList gpl = new GeneralPriceList();
				gpl.setChain(plpc.getCustomer().getChain());
				createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);
			} catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
					0);
			// Return values are 2 when a new price was written, and 1 for every other outcome:
			// excluded, skipped or failed.
			return 2;// updated!!!
		} else {
			// A missing or zero price counts as no price. It is shown with code 3 and both prices
			// as 0.
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // no error but product is excluded!!!
		}
	}

	private int updatePricesPLPCInsurance(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc)
			throws Exception {
		PLPCInsurancePrice plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc
				.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate, false,
				false);
		if (plpcInsurancePrice != null && plpcInsurancePrice.getPrice() != 0) {
			double newPrice = 0;
			double oldPrice = plpcInsurancePrice.getPrice();
			Date dbStartDate = plpcInsurancePrice.getStartDate();
			int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), plpcInsurancePrice.getPrice(), newPrice, currencyDecimals,
						4);
				return 1;// Skiped
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0) {
				plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc
						.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate,
						true, false);
				if (plpcInsurancePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				}
				dbStartDate = plpcInsurancePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// startDate has already been set up and must be skiped !!!
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						2);
				return 1;// Skiped
			}
			// else (compareResultDates <0) then startdate must be set beforern
			oldPrice = plpcInsurancePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc
						.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
						undoPriceUpdateDateMinusOne, true, false);
				if (plpcInsurancePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				} else
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = plpcInsurancePrice.getPrice();
			}
			try {
				plpcInsurancePrice.setStartDate(startDate);
				plpcInsurancePrice.setPrice(newPrice);
				// The row is created now, so it gets the current time as its creation timestamp.
				plpcInsurancePrice.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
				pdPLPCInsurancePrice.create(plpcInsurancePrice);
			} catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
					0);
			return 2;// updated!!!
		} else {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // no error but product is excluded!!!
		}
	}

	private int updatePricesPLPCBudgetProtection(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc,
			int priceComponent) throws Exception {
		CustomerBgProtectionPrice customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
				.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc
						.getSizeDefinition().getID(), startDate, false, false, priceComponent);
		// A budget protection price without a product, or with product ID 0, returns 1 without
		// writing any log line.
		if (customerBgProtectionPrice != null
				&& (customerBgProtectionPrice.getProduct() == null || (customerBgProtectionPrice.getProduct().getID() == 0))) {
			return 1;
		}
		if (customerBgProtectionPrice != null && customerBgProtectionPrice.getPrice() != 0) {
			double newPrice = 0;
			double oldPrice = customerBgProtectionPrice.getPrice();
			Date dbStartDate = customerBgProtectionPrice.getStartDate();
			int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), customerBgProtectionPrice.getPrice(), newPrice,
						currencyDecimals, 4);
				return 1;// Skiped
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0) {
				customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
						.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc
								.getSizeDefinition().getID(), startDate, true, false, priceComponent);
				if (customerBgProtectionPrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				}
				dbStartDate = customerBgProtectionPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// startDate has already been set up and must be skiped !!!
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						2);
				return 1;// Skiped
			}
			// else (compareResultDates <0) then startdate must be set beforern
			oldPrice = customerBgProtectionPrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
						.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc
								.getSizeDefinition().getID(), undoPriceUpdateDateMinusOne, true, false, priceComponent);
				if (customerBgProtectionPrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				} else
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = customerBgProtectionPrice.getPrice();
			}
			try {
				// The key fields are set from plpc and priceComponent, so the created row belongs
				// to this customer, product, size and component.
				customerBgProtectionPrice.setCustomer(plpc.getCustomer());
				customerBgProtectionPrice.setProduct(plpc.getProduct());
				customerBgProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
				customerBgProtectionPrice.setPriceComponent(priceComponent);
				customerBgProtectionPrice.setStartDate(startDate);
				customerBgProtectionPrice.setPrice(newPrice);
				customerBgProtectionPrice.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
				pdCustomerBgProtectionPrice.create(customerBgProtectionPrice);
			} catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
					0);
			return 2;// updated!!!
		} else {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // no error but product is excluded!!!
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe. ThreadLocal gives each thread its own instance of these
	 * patterns.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// The pattern is year, month and day as digits, an underscore, then the hour, a
			// literal 'h' and the minutes.
			return new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		}
	};
	private static final ThreadLocal<SimpleDateFormat> sdf2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> sdf3 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	};

	/**
	 * Only components 0 to 4 have a label. Any other value yields an empty string.
	 */
	private String getBudgetProtectionComponentDescription(int budgetComponent) {
		switch (budgetComponent) {
		case 0:
			return res.getString("MMP");
		case 1:
			return res.getString("GMP");
		case 2:
			return res.getString("GSP");
		case 3:
			return res.getString("GLP");
		case 4:
			return res.getString("GRP");
		default:
			return "";
		}
	}

	private void createPriceUpdateHistory(ScheduledProcessLogFile logProcessing, GeneralPriceList gpl,
			Customer customer, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod,
			SpecialCharge specialCharge, WeighingCategory weighingCategory, RepairType repairType, double oldPrice,
			double newPrice) throws Exception {
		// History is written only when the run may commit or when updateMoreCustomerPriceListType
		// is set.
		if (!canCommit && !updateMoreCustomerPriceListType)
			return;
		try {
			PriceUpdateHistory puh = new PriceUpdateHistory();
			// Ties each history row to the log job part of this run.
			puh.setAbsLogProcessJobPart(new AbsLogProcessJobPart(logProcessing.getAbsLogProcessJobPartID()));
			puh.setChain(gpl == null ? null : gpl.getChain());
			puh.setCustomer(customer);
			puh.setProduct(product);
			puh.setSizeDefinition(sizeDefinition);
			puh.setFinishingMethod(finishingMethod);
			puh.setSpecialCharge(specialCharge);
			puh.setWeighingCategory(weighingCategory);
			puh.setRepairType(repairType);
			puh.setOldPrice(oldPrice);
			puh.setNewPrice(newPrice);
			puh.setPercentage(percentage);
			// adjustment type follows the percentage, the undo date and a new index code with lock date
			int adjustmentType = 3;
			if (percentage > 0)
				adjustmentType = 1;
			if (undoPriceUpdateDate != null)
				adjustmentType = 2;
			if (newPriceIndexCode != null && newLockDate != null && adjustmentType != 3)
				adjustmentType = 4;
			puh.setAdjustmentType(adjustmentType);
			puh.setRunType(1);
			puh.setStartDatePriceUpdate(startDate);
			puh.setOldPriceIndexCode(gpl==null?null:gpl.getPriceIndexCode());
			puh.setNewPriceIndexCode(newPriceIndexCode);
			puh.setOldLockDate(gpl==null?null:gpl.getPriceUpdateLockDate());
			puh.setNewLockDate(newLockDate);
			puh.setUndoPriceUpdateForDate(undoPriceUpdateDate);
			pdPriceUpdateHistory.create(puh);
		} catch (Exception ex2) {
			msg = res.getString("Error_creating_priceUpdateHistory");
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
		}
	}

}
