package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope matters because every run keeps its filters, counters and collected lists in
 * instance fields. Two runs sharing one bean would mix their state.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;

	private ScheduledProcessLogFile logProcessing = null;
	ProxyCallbackProgressListener proxyPL;

	long businessUnitID;
	boolean updateChainPriceList, updateMoreCustomerPriceListType;
	int priceUpdateListType;
	boolean allPriceIndexCodes;
	String fromPriceIndexCode, toPriceIndexCode, priceIndexCode;
	boolean allPriceList, allMarketSegments, allCustomers;
	long minCustomerNumber, maxCustomerNumber;
	boolean allChains;
	String fromChainCode, toChainCode;
	boolean allProductGroups, allProducts, allSizes, allFinishingMethods, allWeighingCategories, allRepairTypes, allChanges,
			allSpecialCharges, allWearerFunction;
	long fromChanges, toChanges, fromFrequency, toFrequency;
	boolean updateFixedRepairPrice, updatePerMinutePrice;
	boolean applyPercentage;
	double percentage;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
	boolean skipProduct, includeInactive, canCommit;
	int priceType = 0;

	int totalRecords = 0;
	int totalRecordsUpdated = 0;
	int totalRecordsGPLUpdated = 0;
	int totalRecordsCSPLUpdated = 0;
	int totalGPLUpdated = 0;
	int totalPLCUpdated = 0;

	String msg = null;
	String msgProductTitle = null;
	String msgPriceTypeCode = null;
	/**
	 * The session is taken from the current thread when the object is created, not when a method
	 * runs.
	 */
	Session session = AppServer.getCurrentSession();
	IPDCurrency pdCurrency;
	IPricesPDHelper pdPrices;
	IPDGeneralPriceList pdGeneralPriceList;
	IPDPriceListPerCustomer pdPriceListPerCustomer;

	Currency currency = null;
	int currencyDecimals = 0;

	ArrayList gplList = new ArrayList();
	ArrayList customerList = new ArrayList();

	private boolean hasEasyCare;
	private boolean hasCustomerInsurancePriceProduct;

	String newPriceIndexCode;
	Date newLockDate;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance through a
	 * ThreadLocal. This one gives date plus hours and minutes, and sdf3 gives the date only.
	 */
	private static final java.lang.ThreadLocal<SimpleDateFormat> sdf2 = new java.lang.ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm");
		}
	};

	private static final java.lang.ThreadLocal<SimpleDateFormat> sdf3 = new java.lang.ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	};

	public void updatePricePerChain(ProxyCallbackProgressListener proxyPL, int settingLogDestination, long absLogProcessJobID, long businessUnitID, boolean updateChainPriceList,
			boolean allChains, String fromChainCode, String toChainCode, long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			ArrayList<GeneralPriceList> priceUpdateListTypes, ArrayList<GeneralPriceList> availablePriceTypes, boolean allPriceIndexCodes, String priceIndexCode, boolean applyPercentage,
			double percentage, Date startDate, String newPriceIndexCode, Date newLockDate, Date undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit)
			throws Exception {

		this.proxyPL = proxyPL;
		this.businessUnitID = businessUnitID;
		this.updateChainPriceList = updateChainPriceList;
		this.allChains = allChains;
		this.fromChainCode = fromChainCode;
		this.toChainCode = toChainCode;
		// A currency id of 0 or less means no currency filter, and the log shows "All".
		this.applyCurrency = currencyID > 0;
		this.currencyID = currencyID;
		this.allPriceIndexCodes = allPriceIndexCodes;
		this.priceIndexCode = priceIndexCode;
		this.allCustomers = allCustomers;
		this.minCustomerNumber = minCustomerNumber;
		this.maxCustomerNumber = maxCustomerNumber;
		this.applyPercentage = applyPercentage;
		this.percentage = percentage;
		this.startDate = startDate;
		this.undoPriceUpdateDate = undoPriceUpdateDate;
		this.undoPriceUpdateDateMinusOne = ABSDateUtils.getDatePlusDays(undoPriceUpdateDate, -1);
		this.skipProduct = skipProduct;
		this.includeInactive = includeInactive;
		this.canCommit = canCommit;
		this.updateMoreCustomerPriceListType = true;
		this.newPriceIndexCode = newPriceIndexCode;
		this.newLockDate = newLockDate;

		String name = "", logname = "";
		// The name is built before the fallback to the available types below. A null list is
		// therefore logged as "All" even though every available type is then processed.
		if (priceUpdateListTypes != null && !priceUpdateListTypes.isEmpty()) {
			StringBuilder nameBuilder = new StringBuilder();
			for (GeneralPriceList gpl : priceUpdateListTypes) {
				if (nameBuilder.length() == 0)
					nameBuilder.append(gpl.getCode());
				else
					nameBuilder.append(", ").append(gpl.getCode());
			}
			name = nameBuilder.toString();
		} else
			name = "All";
		
		String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
		String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";
		logProcessing = this.createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);
		currency = null;
		currencyDecimals = 0;

		try {

			msg = res.getString("Price_update_done_at") + "    : " + sdf2.get().format(ABSCalendar.getInstance().getTime());
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_mode") + "    : " + priceUpdateMode;
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_for") + "    : " + name;
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update") + "    : " + (updateChainPriceList ? res.getString("Chain_Code") + " " + (allChains ? res.getString("All")
					: fromChainCode + " " + res.getString("to") + " " + toChainCode) : res.getString("Customer_Related"));
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Only_for_priceindexcode") + "    : " + (allPriceIndexCodes ? res.getString("All") : priceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_currency") + "    : " + (applyCurrency ? pdCurrency.getCurrencyCode(currencyID) : res.getString("All"));
			showMessage(proxyPL, this.logProcessing, msg, false);

			addNewLineToLog(this.logProcessing);

			if (applyPercentage) {
				msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			if (startDate != null) {
				java.util.Date sd = new java.util.Date(startDate.getTime());
				msg = res.getString("Price_update_start") + "    : " + sdf3.get().format(sd);
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			msg = res.getString("New_Priceindexcode") + "    : " + (newPriceIndexCode == null ? "" : newPriceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("New_prices_Lockdate") + "    : " + (newLockDate == null ? "" : sdf3.get().format(new java.util.Date(newLockDate.getTime())));
			showMessage(proxyPL, this.logProcessing, msg, false);

			if (undoPriceUpdateDate != null) {
				msg = res.getString("Undo_price_update") + "    : " + sdf3.get().format(new java.util.Date(undoPriceUpdateDate.getTime()));
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			if (includeInactive) {
				msg = res.getString("Include_Inactive");
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			addNewLineToLog(this.logProcessing);

			totalRecords = 0;
			totalRecordsUpdated = 0;
			totalGPLUpdated = 0;

			addNewLineToLog(this.logProcessing);
			// A chain run does not filter on product, size, method and similar fields. It opens
			// every filter and sets the full range for changes (-1 to 999) and for frequency (1 to
			// 53).
			this.allProductGroups = true;
			this.allProducts = true;
			this.allSizes = true;
			this.allFinishingMethods = true;
			this.allWeighingCategories = true;
			this.allRepairTypes = true;
			this.allChanges = true;
			this.fromChanges = -1;
			this.toChanges = 999;
			this.allSpecialCharges = true;
			this.allPriceList = true;
			this.allMarketSegments = true;
			this.allWearerFunction = true;
			this.fromFrequency = 1;
			this.toFrequency = 53;

			int totalCSPLUpdated = 0;
			
			// One given code becomes both ends of the range. An empty code leaves the range unset.
			if (!allPriceIndexCodes && !"".equals(priceIndexCode)) {
				fromPriceIndexCode = priceIndexCode;
				toPriceIndexCode = priceIndexCode;
			}

			// Only null falls back to the available types. An empty list stays empty, and the loop
			// does nothing.
			if (priceUpdateListTypes == null && availablePriceTypes != null)
				priceUpdateListTypes = availablePriceTypes;
			
			ArrayList priceTypes = new ArrayList();
			if (priceUpdateListTypes != null) {
				// The progress bar has one unit per price list type and moves at the start of each
				// type.
				proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());
				for (GeneralPriceList gpl : priceUpdateListTypes) {

					proxyPL.incrementBar();

					priceUpdateListType = gpl.getPriceType();

					// Types 91 and 92 are handled as type 9 with a flag set. The flags are never
					// reset inside the loop, so they stay set for all later types in this run.
					if (priceUpdateListType == 91) {
						updateFixedRepairPrice = true;
						priceUpdateListType = 9;
					}
					if (priceUpdateListType == 92) {
						updatePerMinutePrice = true;
						priceUpdateListType = 9;
					}

					// Map the price list type onto its price type group
					switch (priceUpdateListType) {
					case 1:
					case 13:
					case 15:
					case 24:
						priceType = 1;
						break;
					case 2:
					case 3:
					case 4:
					case 11:
					case 12:
					case 14:
					case 16:
					case 17:
					case 21:
					case 22:
					case 23:
						priceType = 2;
						break;
					case 5:
					case 6:
						priceType = 5;
						break;
					case 7:
						priceType = 4;
						break;
					case 8:
						priceType = 3;
						break;
					case 9:
					case 91:
					case 92:
						priceType = 6;
						break;
					case 10:
						priceType = 7;
						break;
					case 18:
					case 19:
					case 26:
					case 27:
						priceType = 9;
						break;
					case 20:
						priceType = 10;
						break;
					case 25:
						priceType = 11;
						break;
					}
					// The switch has no default. A type not listed keeps the priceType of the
					// previous entry, or 0 for the first one.
					if (updateMoreCustomerPriceListType && !priceTypes.contains(priceType))
						priceTypes.add(priceType);

					addNewLineToLog(this.logProcessing);

					msgPriceTypeCode = gpl.getCode();

					// These types share a product-based header. The other types get their own
					// column layout below.
					if (priceUpdateListType != 1 && priceUpdateListType != 2 && priceUpdateListType != 7
							&& priceUpdateListType != 8 && priceUpdateListType != 13 && priceUpdateListType != 14
							&& priceUpdateListType != 17 && priceUpdateListType != 15 && priceUpdateListType != 16
							&& priceUpdateListType != 18 && priceUpdateListType != 26 && priceUpdateListType != 27
							&& priceUpdateListType != 19 && priceUpdateListType != 22 && priceUpdateListType != 23
							&& priceUpdateListType != 24) {
						if (priceUpdateListType == 3) {
							msg = res.getString("Product_Code") + "    ";
							msg = msg + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    "
									+ res.getString("Changes_Per_Week") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 4) {
							msg = res.getString("Product_Code") + "    ";
							msg = msg + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    "
									+ res.getString("Frequency") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 10) {
							msg = res.getString("Emblem_Code") + "                    ";
							msg = msg + res.getString("Size_Code") + "                " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 5 || priceUpdateListType == 6) {
							msg = res.getString("Weighing_Category") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceType == 9) {
							msg = res.getString("Repair_Type_Code") + "        " + res.getString("Old_Price") + "    " + res.getString("New_Price") + "        "
									+ res.getString("Old_Price_Per_Minute") + " " + res.getString("New_Price_Per_Minute");
						} else if (priceUpdateListType == 11) {
							msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') + ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ')
									+ ABSStringUtils.rightPad(res.getString("Employment"), 11, ' ') + res.getString("Old_Price") + "        " + res.getString("New_Price");
						} else if (priceUpdateListType == 12) {
							msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') + ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ')
									+ ABSStringUtils.rightPad(res.getString("Product"), 13, ' ') + ABSStringUtils.rightPad("", 31, ' ') + ABSStringUtils.rightPad(res.getString("Size1"), 13, ' ')
									+ ABSStringUtils.rightPad(res.getString("Finishing_Method"), 17, ' ') + res.getString("Old_Price") + "        " + res.getString("New_Price");
						} else if (priceUpdateListType == 20) {
							msg = res.getString("SpecialCharges") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 25) {
							msg = res.getString("WearerFunctionSpecial") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						}
					} else {
						msg = res.getString("Product_Code") + "    ";
						msg = msg + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    ";
						// Types 7 and 8 have no finishing method column. The blanks keep the price
						// columns in line with the other headers.
						if (priceUpdateListType == 7 || priceUpdateListType == 8)
							msg = msg + "            ";
						else
							msg = msg + res.getString("Finishing_Method_Code") + "        ";
						msg = msg + res.getString("Old_Price") + "    " + res.getString("New_Price");
					}
					// The header is kept so the update routines can print it above the rows of
					// this type.
					msgProductTitle = msg;

					// Chain price lists are touched only in chain mode. Customer lists are updated
					// in both modes.
					if (updateChainPriceList)
						updatePricesGPL();
					// && binds tighter than ||, so this reads as (19 without an insurance product)
					// or 15. Only those skip the customer price list update.
					if (priceUpdateListType == 19 && !hasCustomerInsurancePriceProduct || priceUpdateListType == 15)
						; // no customer price list update for these types
					else
						updatePricesPLPC(true);
				}
			}
			
			// Price index codes and lock dates change only when something was collected and at
			// least one new value is given. An empty run never reaches the commit below.
			if ((!gplList.isEmpty() || !customerList.isEmpty()) && (newPriceIndexCode != null || newLockDate != null)) {
				int noOfPriceLists = gplList.size();
				for (int i = 0; i < noOfPriceLists; i++) {
					GeneralPriceList gpl = (GeneralPriceList) gplList.get(i);
					pdGeneralPriceList.updatePerChain(gpl.getID(), newPriceIndexCode, newLockDate);
					msg = res.getString("General_Price_List") + "    : " + gpl.getCode() + " " + gpl.getDescription() + " " + res.getString("oldPriceIndexCode") + "="
							+ (gpl.getPriceIndexCode() == null ? "" : gpl.getPriceIndexCode()) + ", " + res.getString("oldPriceLockedDate") + "="
							+ (gpl.getPriceUpdateLockDate() == null ? "" : "" + gpl.getPriceUpdateLockDate()) + ", " + res.getString("New_Priceindexcode") + "="
							+ (newPriceIndexCode == null ? "" : newPriceIndexCode) + ", " + res.getString("New_prices_Lockdate") + "="
							+ (newLockDate == null ? "" : sdf3.get().format(new java.util.Date(newLockDate.getTime())));
					// A header-only change records history with no product data, and -999 for both
					// price values.
					this.createPriceUpdateHistory(this.logProcessing, gpl, null, null, null, null, null, null, null, -999.00d, -999.00d);
					this.totalGPLUpdated++;
					showMessage(proxyPL, this.logProcessing, msg, false);
				}
				
				HashSet priceListPerCustomerToUpdate_HS = new HashSet();
				int noOfCustomerLists = customerList.size();
				for (int i = 0; i < noOfCustomerLists; i++) {
					Customer customer = (Customer)customerList.get(i);
					// With a percentage applied, a customer is skipped when
					// compareSQLDates(startDate, lostDate) returns zero or less.
					if (applyPercentage && (customer.getLostDate() != null && ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) <= 0))
						continue;
					// Each key holds number, transfer id, association type, loading program, lost
					// date (as a long) and SIC code id, separated by "*". The HashSet collapses
					// customers that point to the same price list row. A null value becomes " "
					// because StringTokenizer drops empty tokens, and a dropped token would shift
					// every later field in the switch below. The field order must match the cases
					// 0 to 5 there.
					priceListPerCustomerToUpdate_HS.add(customer.getNumber() + "*" + customer.getTransferId() + "*" + customer.getAssociationType() + "*" + (customer.getLoadingProgram() == null ? " " : customer.getLoadingProgram()) + "*" + (customer.getLostDate() == null ? " " : ABSDateUtils.fromDateToLong(customer.getLostDate())) + "*" + customer.getSicCodeId() + "*");
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					gpl.setPriceIndexCode(customer.getLoadingProgram());	// the loading program serves as the price index code
					this.createPriceUpdateHistory(this.logProcessing, gpl, customer, null, null, null, null, null, null, -999.00d, -999.00d);
				}
				// From here on customerList holds the key strings, not Customer objects.
				customerList.clear();
				customerList.addAll(priceListPerCustomerToUpdate_HS);
				int noOfPriceListPerCustomerToUpdate = customerList.size();
				long priceListPerCutomer_id = -1;
				for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
					String oldPriceIndexCode= null;
					Date oldPriceLockedDate = null;
					java.util.StringTokenizer st = new java.util.StringTokenizer((String)customerList.get(i), "*");
					byte j = 0;
					msg = res.getString("PriceListPerCustomer") + "    : ";
					while (st.hasMoreTokens()) {
						// j is the position of the token in the key built above. For example,
						// "1200*55*3*A*..." gives customer 1200, list id 55 and association type
						// 3.
						switch (j++) {
							case 0:
								String sCustNumber = st.nextToken();
								msg += sCustNumber + " ";
								break;
							case 1:
								priceListPerCutomer_id = Long.parseLong(st.nextToken());
								break;
							case 2:
								msg += res.getString("PriceType") + " " + getPriceListTypeCode(Integer.parseInt(st.nextToken()), hasEasyCare, session.getLocale()) + " " + res.getString("oldPriceIndexCode") + "=";
								break;
							case 3:
								oldPriceIndexCode = st.nextToken();
								msg += oldPriceIndexCode + ", ";
								break;
							case 4:
								String sOldPriceLockedDate = st.nextToken();
								// A single space marks a missing lock date. If the stored number
								// cannot be read, the current time is used instead.
								oldPriceLockedDate = !" ".equals(sOldPriceLockedDate) ? ABSDateUtils.fromLongToDate(ABSNumberUtils.toLong(sOldPriceLockedDate, System.currentTimeMillis())) : null;
								sOldPriceLockedDate = oldPriceLockedDate != null ? sdf3.get().format(new java.util.Date(oldPriceLockedDate.getTime())) : "";
								msg += res.getString("oldPriceLockedDate") + "=" + sOldPriceLockedDate;
								break;
							case 5:
								// Entries whose SIC code id is zero or negative are counted as
								// customer-specific price lists.
								if (Long.parseLong(st.nextToken()) <= 0)
									totalCSPLUpdated++;
								break;
						}
					}
					msg += ", " + res.getString("New_Priceindexcode") + "=" + (newPriceIndexCode == null ? "" : newPriceIndexCode);
					msg += ", " + res.getString("New_prices_Lockdate") + "=" + (newLockDate == null ? "" : sdf3.get().format(new java.util.Date(newLockDate.getTime())));
					showMessage(proxyPL, this.logProcessing, msg, false);	
					pdPriceListPerCustomer.updatePriceListPerCustomer(priceListPerCutomer_id, newPriceIndexCode, newLockDate);
					this.totalPLCUpdated++;
				}
				
				// This commit runs whenever this branch is reached, whatever the value of
				// canCommit.
				Transaction.commit();
			}
			addNewLineToLog(this.logProcessing);
			totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;
			
			String msg2 = canCommit ? "" : res.getString("_Test_Run_");
	
			// In a test run the applied count is reported as 0. The number of candidates still
			// appears after "from".
			msg = res.getString("Total_products1") + " " + (canCommit ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " " +
					totalRecordsUpdated + " " + msg2 + " : " + totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") +
					" + " + totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");
			showMessage(proxyPL, logProcessing, msg, false);
	
			msg = res.getString("TotalGPLUpdated") + " " + (canCommit ? totalGPLUpdated : 0) + " " + res.getString("from2") + " " +
					totalGPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
	
			msg = res.getString("TotalCSPLUpdated") + " " + (canCommit ? totalCSPLUpdated : 0) + " " + res.getString("from2") + " " +
					totalCSPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
	
			msg = res.getString("TotalPLCUpdated") + " " + (canCommit ? totalPLCUpdated : 0) + " " + res.getString("from2") + " " +
					totalPLCUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);

			proxyPL = null;
			this.currency = null;
			this.pdPrices = null;
		} catch (ProcessCancelledException pce) {
			// Cancelling is reported through the listener. Other exceptions go to the handler and
			// are not rethrown, so the caller returns normally in both cases.
			if (proxyPL != null)
				proxyPL.setCancelledMessage(pce.getMessage());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The log is closed on success, cancellation and error alike.
			closeLog(this.logProcessing);
			logProcessing=null;
		}
	}

}
