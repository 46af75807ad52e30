/*
 * Copies the active product-list-per-customer rows of one source customer to a filtered set of
 * destination customers, and reports each outcome to a progress listener and an optional log file.
 * copyPLPC loads the source rows and the destination customers and prints headers. For each
 * customer and each source row it then runs existence and product-group or activity checks and
 * hands the row to processData. processData adjusts the copy for the destination customer, inserts
 * it, and can also create delivery-day and customer-specific price rows. A two-element list of
 * skipped and copied counts is passed through both methods and printed as a summary at the end.
 * getPreviousPLPCBillingDate is a separate helper that works out a billing date.
 */
package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomerAdditional;
import obvatia.dal.customer.ProductListPerCustomerPDAdditional;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the session field below is read when
 * that instance is created and belongs to one run.
 */
@Service
@Scope("prototype")
public class ProductListPerCustomerAdditional implements MethodObject {

	/**
	 * Captured at construction; later used for the current business unit's plant, both to read the
	 * DELIVERYDAYS_US setting and to compare plants in the sales-person check.
	 */
	Session session = AppServer.getCurrentSession();
	/**
	 * Data-access object for the copy-specific queries: source rows, destination customers,
	 * delivery schemes, delivery days and customer-specific prices; assigned in the constructor.
	 */
	IPDProductListPerCustomerAdditional pdProductListPerCustomerAdditional;
	IPDCustomer pdCustomer;
	IPDProductListPerCustomer pdProductListPerCustomer;
	IPDProduct pdProduct;
	IPDDeliveryScheme pdDeliveryScheme;
	private CustomerService customerService;

	/**
	 * Supplies every label and remark text in the copy report, while res below is used only for
	 * the log-write failure message.
	 */
	ABSResourceBundle resCopyPLPC = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");
	ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	/**
	 * CRLF terminator appended by addToLog to each message; passing NEWLINE itself as a message
	 * therefore writes a blank line to the log.
	 */
	private static final String NEWLINE = "\r\n";
	protected static final String SPACE = " ";
	/**
	 * Values of createOrCopy: in create mode a missing product group or activity is created for
	 * the destination customer, while in copy mode the group must already exist and be active.
	 */
	protected static final int PGPC_TYPE_CREATE = 1;
	protected static final int PGPC_TYPE_COPY = 2;

	/**
	 * Indices into the two-element counter list: slot 0 counts skipped rows and slot 1 counts rows
	 * inserted.
	 */
	protected static final int TOTALNRROWSSKIPPED = 0;
	protected static final int TOTALNRROWSSUCCESSFULLYCOPIED = 1;

	/**
	 * Fetches the additional data-access bean from Main rather than having it injected.
	 */
	public ProductListPerCustomerAdditional() {
		pdProductListPerCustomerAdditional = Main.getBean(ProductListPerCustomerPDAdditional.class);
	}

	/**
	 * Entry point, and the caller's choice of canCommit decides how copyPLPC is reached. The three
	 * customer-number and chain/segment/BU filters go to the destination query, and the five
	 * merchandise flags and product range go to the source query.
	 */
	@AbsTransactional
	public void copyProductListPerCustomer(final ProxyCallbackProgressListener proxyPL, final FileWriter logProcessing,
			final long fromCustomerID, final long fromProductGroupID, final boolean allProductGroups,
			final boolean allProducts, final String fromProductCode, final String toProductCode,
			final boolean nonGarments, final boolean garments, final boolean sales, final boolean emblems,
			final boolean residential, long minCustomerNumber, long maxCustomerNumber, final boolean onlyChain,
			final long chainID, final boolean onlyMarketSegment, final long marketSegmentID, final boolean onlyBU,
			final long businessUnitID, final int createOrCopy, final boolean customerSpecificPrices,
			final boolean canCommit) throws Exception {

		// A final run calls copyPLPC through self(this), while a test run calls it directly on
		// this instance, so the two runs reach its annotation differently.
		if (canCommit)
			self(this).copyPLPC(proxyPL, logProcessing, fromCustomerID, fromProductGroupID, allProductGroups, allProducts,
					fromProductCode, toProductCode, nonGarments, garments, sales, emblems, residential, minCustomerNumber,
					maxCustomerNumber, onlyChain, chainID, onlyMarketSegment, marketSegmentID, onlyBU, businessUnitID,
					createOrCopy, customerSpecificPrices, canCommit);
		else
			copyPLPC(proxyPL, logProcessing, fromCustomerID, fromProductGroupID, allProductGroups, allProducts,
					fromProductCode, toProductCode, nonGarments, garments, sales, emblems, residential, minCustomerNumber,
					maxCustomerNumber, onlyChain, chainID, onlyMarketSegment, marketSegmentID, onlyBU, businessUnitID,
					createOrCopy, customerSpecificPrices, canCommit);
	}

	/**
	 * Declared with doCommit = true and REQUIRES_NEW propagation. It does the whole copy: it
	 * writes a run banner and the source listing, checks each source row per destination customer,
	 * delegates the insert to processData, then prints totals. Exceptions from any step are caught
	 * and passed to ExceptionHandlerServer, and the price statement is closed in finally.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void copyPLPC(final ProxyCallbackProgressListener proxyPL, final FileWriter logProcessing,
			final long fromCustomerID, final long fromProductGroupID, final boolean allProductGroups,
			final boolean allProducts, final String fromProductCode, final String toProductCode,
			final boolean nonGarments, final boolean garments, final boolean sales, final boolean emblems,
			final boolean residential, long minCustomerNumber, long maxCustomerNumber, final boolean onlyChain,
			final long chainID, final boolean onlyMarketSegment, final long marketSegmentID, final boolean onlyBU,
			final long businessUnitID, final int createOrCopy, final boolean customerSpecificPrices,
			final boolean canCommit) throws ServerArchipelException {
		try {
			// Reads the DELIVERYDAYS_US setting for the plant of the session's current business
			// unit once per run; processData uses it to decide whether delivery-day rows are
			// created.
			boolean deliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(
					session.getCurrentBusinessUnit().getPlant(), "DELIVERYDAYS_US");
			String msg;
			boolean productGroupExist = false;
			ArrayList allPLPCforCopy = null;
			// The list must be filled in index order (0, then 1), because add with an index fails
			// if the list is shorter than that index.
			ArrayList<Integer> nrRows = new ArrayList<>(2);
			nrRows.add(TOTALNRROWSSKIPPED, 0);
			nrRows.add(TOTALNRROWSSUCCESSFULLYCOPIED, 0);
			// Today's date, used only when checking that the destination customer has the source's
			// customer-specific price lists.
			java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
			// Labels the report so that a test run can be told apart from a final run in the
			// listener and the log.
			if (canCommit)
				showMessage(proxyPL, logProcessing, "FINAL RUN");
			else
				showMessage(proxyPL, logProcessing, "TEST RUN");
			showMessage(proxyPL, logProcessing, NEWLINE);
			// The source customer is loaded only to print its number and name in the report
			// heading.
			Customer fromCustomer = new Customer(fromCustomerID);
			pdCustomer.loadInfo(fromCustomer);
			showMessage(proxyPL, logProcessing,
					resCopyPLPC.getString("msgCopyFromCustomer") + ": " + fromCustomer.getNumber() + " "
							+ fromCustomer.getName());
			ArrayList allDestinationCustomer = null;
			// Each ticked merchandise flag adds its code (1 to 5) to the filter for the source
			// query; with no flag set the list is passed empty.
			ArrayList allowedTypesOfMerchandize = new ArrayList();
			if (nonGarments)
				allowedTypesOfMerchandize.add(Integer.valueOf(1));
			if (garments)
				allowedTypesOfMerchandize.add(Integer.valueOf(2));
			if (sales)
				allowedTypesOfMerchandize.add(Integer.valueOf(3));
			if (emblems)
				allowedTypesOfMerchandize.add(Integer.valueOf(4));
			if (residential)
				allowedTypesOfMerchandize.add(Integer.valueOf(5));
			// Source rows to copy, limited to one product group unless allProductGroups is set,
			// and to the code range unless allProducts is set.
			allPLPCforCopy = pdProductListPerCustomerAdditional.getAllActivePLPCforCopy(fromCustomerID,
					fromProductGroupID, allProductGroups, allProducts, fromProductCode, toProductCode,
					allowedTypesOfMerchandize);

			// Destination customers chosen by the number range and the optional chain, market
			// segment and business-unit filters; the source customer's ID is passed along with
			// them.
			allDestinationCustomer = pdProductListPerCustomerAdditional.getAllCustomersForCopyPLPC(fromCustomerID,
					minCustomerNumber, maxCustomerNumber, onlyChain, chainID, onlyMarketSegment, marketSegmentID, onlyBU,
					businessUnitID);
			// provera da li ima procitanih PLPC i customera
			if (allPLPCforCopy != null && allPLPCforCopy.size() >= 1 && allDestinationCustomer != null
					&& allDestinationCustomer.size() >= 1) {
				// ispis records
				ABSResourceBundle resCopyPLPC = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");
				// Column header for the source listing: product code, size, finishing method,
				// active and inactive dates.
				msg = resCopyPLPC.getString("msgProductCode") + " " + resCopyPLPC.getString("msgSizeCode") + " "
						+ resCopyPLPC.getString("msgFinMethod") + " " + resCopyPLPC.getString("msgDateActive") + " "
						+ resCopyPLPC.getString("msgDateInactive");
				ArrayList msgLines = new ArrayList();
				showMessage(proxyPL, logProcessing, msg);
				// A 75-character dash rule, made by padding an empty string, separates each
				// section of the report.
				showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 75, '-'));
				Iterator itPLPCforCopy = allPLPCforCopy.iterator();
				while (itPLPCforCopy.hasNext()) {
					ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPCforCopy.next();
					// Fixed-width columns (code 12, size 9, finishing method 10) keep the listing
					// aligned with the header above.
					msg = ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
							+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
							+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + "  "
							+ plpc.getDateActive() + "    " + plpc.getDateInactive();
					showMessage(proxyPL, logProcessing, msg);
				}
				showMessage(proxyPL, logProcessing, NEWLINE);
				showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgCopyTo"));
				// Two header lines for the destination section: a customer line (number, name,
				// active date, BU), then an indented line for the per-row columns and remark.
				showMessage(proxyPL, logProcessing,
						ABSStringUtils.rightPad(resCopyPLPC.getString("msgCustomer"), 12, ' ') + " "
								+ ABSStringUtils.rightPad("", 35, ' ') + " " + resCopyPLPC.getString("msgDateActive") + " "
								+ resCopyPLPC.getString("msgBU"));
				showMessage(proxyPL, logProcessing,
						ABSStringUtils.rightPad("", 12, ' ') + " " + resCopyPLPC.getString("msgProductCode") + " "
								+ resCopyPLPC.getString("msgSizeCode") + " " + resCopyPLPC.getString("msgFinMethod") + " "
								+ resCopyPLPC.getString("msgRemark"));
				showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 75, '-'));
				Iterator itDestinationCustomers = allDestinationCustomer.iterator();
				int existRow;
				boolean isError;
				boolean msgExists;
				String checkProductGroupNotDefinedResult;
				// Prepared once before the customer loop for the price copies done in processData;
				// the finally block closes it even when an exception has been handled.
				pdProductListPerCustomerAdditional.prepareStatementCustomerSpecificPriceAndDiscount();
				// The bar has one unit per destination customer and is advanced before any skip,
				// so customers skipped for missing prices still move the bar.
				proxyPL.setNoOfUnitsBar(allDestinationCustomer.size());
				while (itDestinationCustomers.hasNext()) {
					// A fresh iterator is needed for each customer, because the previous one was
					// used up by the listing or by the previous customer.
					itPLPCforCopy = allPLPCforCopy.iterator();
					Customer destinationCustomer = (Customer) itDestinationCustomers.next();
					showMessage(proxyPL, logProcessing,
							ABSStringUtils.rightPad("" + destinationCustomer.getNumber(), 12, ' ') + " "
									+ ABSStringUtils.rightPad(destinationCustomer.getName(), 35, ' ') + "  "
									+ destinationCustomer.getDateActive() + " "
									+ destinationCustomer.getDefaultBU().getCode());
					proxyPL.incrementBar();
					// With customer-specific prices, any source price list missing for the
					// destination customer is reported, and the whole customer is skipped by the
					// continue. Those rows are not added to the skipped count.
					if (customerSpecificPrices) {
						ArrayList<String> notFoundPrices = pdProductListPerCustomer
								.runCheckPriceListPerCustomer(fromCustomerID, destinationCustomer, currentDate);
						if (notFoundPrices != null && !notFoundPrices.isEmpty()) {
							Iterator<String> it = notFoundPrices.iterator();
							while (it.hasNext()) {
								msg = resCopyPLPC.getString("msgMissingPriceList") + it.next();
								// Wrapped at 28 characters and indented by 46 spaces plus one, so
								// that each piece starts in the remark column at position 47.
								msgLines = wrapText(msg, 28);
								if (msgLines != null && !msgLines.isEmpty()) {
									showMessage(proxyPL, logProcessing,
											ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(0));
									for (int i = 1; i < msgLines.size(); i++)
										showMessage(proxyPL, logProcessing,
												ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
								}
							}
							continue;
						}
					}
					while (itPLPCforCopy.hasNext()) {
						// The per-row flags are reset so that a result from the previous row
						// cannot carry over.
						isError = false;
						msgExists = false;
						productGroupExist = false;
						ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPCforCopy.next();
						// A row already defined for the destination customer is reported, counted
						// as skipped and not copied at all.
						existRow = pdProductListPerCustomer.checkProductAlreadyDefinedForCopyPLPC(destinationCustomer,
								plpc);
						if (existRow > 0) {
							if (!msgExists)
								showMessage(proxyPL, logProcessing,
										ABSStringUtils.rightPad("", 12, ' ') + " "
												+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
												+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
												+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
												+ resCopyPLPC.getString("msgProductAlreadyDefined"));
							else
								showMessage(proxyPL, logProcessing,
										ABSStringUtils.rightPad("", 47, ' ')
												+ resCopyPLPC.getString("msgProductAlreadyDefined"));
							msgExists = true;
							isError = true;
							nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);
						}
						if (isError)
							continue;
						// A product already defined with another finishing method only adds a
						// remark; isError stays false, so the row is still copied.
						existRow = pdProductListPerCustomer.checkProductAlreadyDefinedFMForCopyPLPC(destinationCustomer,
								plpc);
						if (existRow > 0) {
							msg = resCopyPLPC.getString("msgProductAlreadyDefinedFM");
							msgLines = wrapText(msg, 32);
							if (msgLines != null && !msgLines.isEmpty()) {
								if (!msgExists)
									showMessage(proxyPL, logProcessing,
											ABSStringUtils.rightPad("", 12, ' ') + " "
													+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
													+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
													+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
													+ msgLines.get(0));
								else
									showMessage(proxyPL, logProcessing,
											ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
								for (int i = 1; i < msgLines.size(); i++)
									showMessage(proxyPL, logProcessing,
											ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
								msgExists = true;
							}
						}

						// Result meanings as tested below: null means the group is not defined for
						// the destination customer, "N" means it is defined but inactive, and any
						// other value means it exists.
						checkProductGroupNotDefinedResult = pdProductListPerCustomer
								.checkProductGroupNotDefinedForCopyPLPC(destinationCustomer, plpc);

						// Copy mode needs an existing, active product group: a null or "N" result
						// marks the row as an error and counts it as skipped.
						if (createOrCopy == PGPC_TYPE_COPY) {
							if (checkProductGroupNotDefinedResult == null) {
								isError = true;
								nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);
								msg = resCopyPLPC.getString("msgProductGroup") + " "
										+ plpc.getProduct().getProductGroup().getCode() + " "
										+ resCopyPLPC.getString("msgProductGroupNotDefined");
								msgLines = wrapText(msg, 32);
								if (msgLines != null && !msgLines.isEmpty()) {
									if (!msgExists)
										showMessage(proxyPL, logProcessing,
												ABSStringUtils.rightPad("", 12, ' ') + " "
														+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
														+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
														+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
														+ msgLines.get(0));
									else
										showMessage(proxyPL, logProcessing,
												ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
									for (int i = 1; i < msgLines.size(); i++)
										showMessage(proxyPL, logProcessing,
												ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
									msgExists = true;
								}
							} else if ("N".equals(checkProductGroupNotDefinedResult)) {
								isError = true;
								nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);
								msg = resCopyPLPC.getString("msgProductGroup") + " "
										+ plpc.getProduct().getProductGroup().getCode() + " "
										+ resCopyPLPC.getString("msgProductGroupInactive");
								msgLines = wrapText(msg, 32);
								if (msgLines != null && !msgLines.isEmpty()) {
									if (!msgExists)
										showMessage(proxyPL, logProcessing,
												ABSStringUtils.rightPad("", 12, ' ') + " "
														+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
														+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
														+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
														+ msgLines.get(0));
									else
										showMessage(proxyPL, logProcessing,
												ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
									for (int i = 1; i < msgLines.size(); i++)
										showMessage(proxyPL, logProcessing,
												ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
									msgExists = true;
								}
							}
						} else if (createOrCopy == PGPC_TYPE_CREATE) {
							if (checkProductGroupNotDefinedResult == null) {
								existRow = pdProductListPerCustomer.checkActivityNotDefinedForCopyPLPC(destinationCustomer,
										plpc);
								if (existRow < 1) {
									isError = true;
									nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);
									msg = resCopyPLPC.getString("msgActivity") + " "
											+ plpc.getProduct().getProductGroup().getActivity().getCode() + " "
											+ resCopyPLPC.getString("msgActivityNotDefined");
									msgLines = wrapText(msg, 32);
									if (msgLines != null && !msgLines.isEmpty()) {
										if (!msgExists)
											showMessage(proxyPL, logProcessing,
													ABSStringUtils.rightPad("", 12, ' ') + " "
															+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
															+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
															+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
															+ msgLines.get(0));
										else
											showMessage(proxyPL, logProcessing,
													ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
										msgExists = true;
										// Continuation lines start at column 47 (46 spaces plus
										// one), which equals the width of the padded first-line
										// prefix 12+1+12+1+9+1+10+1.
										int noRows = msgLines.size();
										for (int i = 1; i < noRows; i++)
											showMessage(proxyPL, logProcessing,
													ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
									}
								}
							} else {
								productGroupExist = true;
							}
						}

						// insert into PLPC
						if (canCommit)
							nrRows = self(this).processData(proxyPL, logProcessing, fromCustomerID, createOrCopy,
									customerSpecificPrices, deliveryDaysUS, productGroupExist, resCopyPLPC, destinationCustomer,
									isError, msgExists, plpc, nrRows);
						else
							nrRows = processData(proxyPL, logProcessing, fromCustomerID, createOrCopy,
									customerSpecificPrices, deliveryDaysUS, productGroupExist, resCopyPLPC, destinationCustomer,
									isError, msgExists, plpc, nrRows);

					} // end while plpc
				} // end while customers
				// Summary totals: source rows and customers read, then the copied and skipped
				// counters built up across every processData call.
				showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 75, '-'));
				showMessage(proxyPL, logProcessing,
						resCopyPLPC.getString("msgNumberPLPCrows") + ": " + allPLPCforCopy.size());
				showMessage(proxyPL, logProcessing,
						resCopyPLPC.getString("msgNumberOfCustomers") + ": " + allDestinationCustomer.size());
				showMessage(proxyPL, logProcessing,
						resCopyPLPC.getString("msgTotalNumberRowsSuccessfullyCopied") + ": "
								+ nrRows.get(TOTALNRROWSSUCCESSFULLYCOPIED));
				showMessage(proxyPL, logProcessing,
						resCopyPLPC.getString("msgTotalNumberRowsSkipped") + ": " + nrRows.get(TOTALNRROWSSKIPPED));

			} // end if ima slogova za kopiranje
		} catch (Exception ex) {
			// Any failure inside the copy is routed to ExceptionHandlerServer.handle instead of
			// leaving the method directly.
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				// Closing has its own try, so that a failure here is also passed to the handler
				// and does not hide the original exception.
				pdProductListPerCustomerAdditional.closeStatementCustomerSpecificPriceAndDiscount();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}

	/**
	 * Declared with doCommit = true and REQUIRED propagation. It takes the flags from copyPLPC's
	 * checks and, when isError is false, builds and inserts the copy for one row, then returns the
	 * same counter list with updated counts. When isError is true it returns nrRows unchanged,
	 * because the skip was already counted by the caller.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRED)
	public ArrayList<Integer> processData(final ProxyCallbackProgressListener proxyPL, final FileWriter logProcessing,
			final long fromCustomerID, final int createOrCopy, final boolean customerSpecificPrices,
			final boolean deliveryDaysUS, boolean productGroupExist, final ABSResourceBundle resCopyPLPC,
			final Customer destinationCustomer, boolean isError, boolean msgExists, final ProductListPerCustomer plpc,
			ArrayList<Integer> nrRows) throws SQLException, ServerArchipelException {
		int existRow;
		if (!isError) {
			// In create mode it reports which of the customer activity and the product group will
			// be added, then creates both with one service call if either is missing.
			if (createOrCopy == PGPC_TYPE_CREATE) {
				boolean customerActivityExist = false;
				existRow = pdProductListPerCustomer.checkCustomerActivityExistForCopyPLPC(destinationCustomer, plpc);
				if (existRow > 0)
					customerActivityExist = true;
				if (!customerActivityExist) {
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
										+ resCopyPLPC.getString("msgActivity") + " "
										+ resCopyPLPC.getString("msgAdded"));
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + resCopyPLPC.getString("msgActivity") + " "
										+ resCopyPLPC.getString("msgAdded"));
					msgExists = true;
				}
				if (!productGroupExist) {
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
										+ resCopyPLPC.getString("msgProductGroup") + " "
										+ resCopyPLPC.getString("msgAdded"));
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + resCopyPLPC.getString("msgProductGroup") + " "
										+ resCopyPLPC.getString("msgAdded"));

					msgExists = true;
				}
				if (!productGroupExist || !customerActivityExist)
					customerService.createPgpcAndCustomerActivities(plpc.getProduct(), destinationCustomer);
				// end create pgpc
			}
			// The copy starts from the source row; customer, active date (taken from the
			// destination customer) and emblem template are then overwritten before the per-field
			// checks.
			ProductListPerCustomer newPLPC = plpc.copyPLPC();

			newPLPC.setCustomerID(destinationCustomer.getID());
			newPLPC.setDateActive(destinationCustomer.getDateActive());
			newPLPC.setEmblemTemplate(null);
			// check customer related
			String msg;
			ArrayList msgLines;
			// A customer-related source row is copied as not customer-related when the
			// destination's getCustomerRelated() is 0, and a remark is printed.
			if (plpc.isCustomerRelated() && destinationCustomer.getCustomerRelated() == 0) {
				newPLPC.setCustomerRelated(false);
				msg = resCopyPLPC.getString("msgProductNotAllowedIssued");
				msgLines = wrapText(msg, 32);
				if (msgLines != null && !msgLines.isEmpty()) {
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
										+ msgLines.get(0));
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
					for (int i = 1; i < msgLines.size(); i++)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
					msgExists = true;
				}
			} else {
				newPLPC.setCustomerRelated(plpc.isCustomerRelated());
			}
			// check auto sales
			if (plpc.isAutomaticSales() && !(destinationCustomer.isAllowAutomaticSales())
					&& plpc.getChargeWashesOnlyForCOG() != 4) {
				newPLPC.setAutomaticSales(false);
				msg = resCopyPLPC.getString("msgProductNotAllowedSold");
				msgLines = wrapText(msg, 32);
				if (msgLines != null && !msgLines.isEmpty()) {
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
										+ msgLines.get(0));
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
					for (int i = 1; i < msgLines.size(); i++)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
					msgExists = true;
				}
			} else if (plpc.isAutomaticSales() && !(destinationCustomer.isAllowAutomaticSales())
					&& plpc.getChargeWashesOnlyForCOG() == 4) {
				isError = true;
				msg = resCopyPLPC.getString("msgDestCustNotAllowedSales");
				msgLines = wrapText(msg, 32);
				if (msgLines != null && !msgLines.isEmpty()) {
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
										+ msgLines.get(0));
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
					for (int i = 1; i < msgLines.size(); i++)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
					msgExists = true;
				}
				nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);
				// The return ends here for this case, so neither the insert nor the copied counter
				// is reached.
				if (isError)
					return nrRows;
			} else {
				newPLPC.setAutomaticSales(plpc.isAutomaticSales());
			}
			// check SoilCountMethod
			if (plpc.getSoilCountMethod() != 0 && !destinationCustomer.isSoilCount()) {
				newPLPC.setSoilCountMethod(0);
				msg = resCopyPLPC.getString("msgProductNotAllowedSoilcounted");
				msgLines = wrapText(msg, 32);
				if (msgLines != null && !msgLines.isEmpty()) {
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
										+ msgLines.get(0));
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
					for (int i = 1; i < msgLines.size(); i++)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
					msgExists = true;
				}

			} else {
				newPLPC.setSoilCountMethod(plpc.getSoilCountMethod());
			}

			// Check SalesPerson (User)
			if (plpc.getSalesPerson() != null && session.getCurrentBusinessUnit().getPlant()
					.getID() != destinationCustomer.getDefaultBU().getPlant().getID()) {
				newPLPC.setSalesPerson(null);
				msg = resCopyPLPC.getString("msgCustomerBelongsDifferentPlant");
				msgLines = wrapText(msg, 32);
				if (msgLines != null && !msgLines.isEmpty()) {
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " "
										+ msgLines.get(0));
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
					for (int i = 1; i < msgLines.size(); i++)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 46, ' ') + " " + msgLines.get(i));
					msgExists = true;
				}
			} else {
				newPLPC.setSalesPerson(plpc.getSalesPerson());
			}

			// Check DeeDeliveryScheme
			if (plpc.getDeeDeliveryScheme() != null
					&& !pdProductListPerCustomerAdditional.existsCustomerDeliveryScheme(destinationCustomer.getID(),
							plpc.getDeeDeliveryScheme().getID())) {
				long deliverySchemeID = pdProductListPerCustomerAdditional
						.getDEEDeliverySchemeID(destinationCustomer.getID(), plpc.getDeeDeliveryScheme().getFrequency());
				if (deliverySchemeID > 0) {
					newPLPC.setDeeDeliveryScheme(new DeliveryScheme(deliverySchemeID));
					pdDeliveryScheme.loadInfo(newPLPC.getDeeDeliveryScheme());
					msg = resCopyPLPC.getString("msgDeliveryScheme") + " " + plpc.getDeeDeliveryScheme().getCode() + " "
							+ resCopyPLPC.getString("msgChangedTo") + " " + newPLPC.getDeeDeliveryScheme().getCode();
					if (!msgExists)
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + " "
										+ ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + " " + msg);
					else
						showMessage(proxyPL, logProcessing,
								ABSStringUtils.rightPad("", 47, ' ') + msg);
					msgExists = true;
				}
			}

			// Budget usage and the budget definition are reset before insert, so no budget data is
			// carried to the new customer.
			newPLPC.setBudgetUsage(0);
			newPLPC.setCustomerBudegetDef(null);
			// The following steps read newPLPC.getID(), so they must come after this insert.
			pdProductListPerCustomer.create(newPLPC);

			if (deliveryDaysUS) {
				// Only when the plant uses US delivery days; -1 is passed as the scheme ID when
				// the new row has no delivery scheme.
				pdProductListPerCustomerAdditional.createProductDeliveryDay(destinationCustomer.getID(),
						newPLPC.getID(),
						newPLPC.getDeeDeliveryScheme() != null ? newPLPC.getDeeDeliveryScheme().getID() : -1,
						newPLPC.getProduct().getTypeOfMerchandise());
			}

			// Copies the source row's customer-specific prices and discounts to the new row, keyed
			// by product and size and using the destination's active date, through the statement
			// prepared in copyPLPC.
			if (customerSpecificPrices) {
				// copy customerSpecificPriceAndDiscount
				pdProductListPerCustomerAdditional.createCustomerSpecificPriceAndDiscount(plpc.getID(), newPLPC.getID(),
						newPLPC.getProduct().getID(), newPLPC.getSizeDefinition().getID(), fromCustomerID,
						destinationCustomer.getID(), destinationCustomer.getDateActive());
			}
			// Counted only after the insert and the optional extra rows succeed.
			nrRows.set(TOTALNRROWSSUCCESSFULLYCOPIED, nrRows.get(TOTALNRROWSSUCCESSFULLYCOPIED) + 1);
		}
		return nrRows;
	}

	/**
	 * Each message goes to the progress listener, and to the log file when one is given. An
	 * IOException from the file write is caught here and passed to handleWithLogOnly with the
	 * Cannot_write_to text.
	 */
	protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
		proxyPL.setMessage(message);
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Splits text into fixed-width pieces without regard to word boundaries, and returns null for
	 * an empty string. For example, 70 characters at width 32 give pieces 0–32 and 32–64; the loop
	 * stops when endIndex reaches 96, and the tail 64–70 is added after it.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList wrapText(String text, int noCol) {
		if (text.length() < 1)
			return null;
		ArrayList lines = new ArrayList();
		int stringLength = text.length();
		if (stringLength > noCol) {
			int endIndex = noCol;
			int beginIndex = 0;
			while (endIndex <= stringLength) {
				lines.add(text.substring(beginIndex, endIndex));
				beginIndex = endIndex;
				endIndex = beginIndex + noCol;
			}
			if (beginIndex <= stringLength)
				lines.add(text.substring(beginIndex, stringLength));
		} else
			lines.add(text);
		return lines;
	}

	/**
	 * Appends the message plus CRLF; flushing and closing the writer are left to whoever supplied
	 * it.
	 */
	protected void addToLog(FileWriter fw, String message) throws IOException {
		fw.write(message + NEWLINE);
	}

	/**
	 * Gets the PLPC's billing days except the start date's ISO day of week (Monday 1 to Sunday 7,
	 * so a Wednesday excludes 3). It then lets ABSDateUtils pick the previous billing date from
	 * startDate using that list.
	 */
	public java.sql.Date getPreviousPLPCBillingDate(long plpcID, LocalDate startDate) throws ServerArchipelException {
		List<Integer> billingDayList = Main.getBean(ProductListPerCustomerPDAdditional.class)
				.getPLPCBillingDaysExceptDay(plpcID, startDate.getDayOfWeek().getValue());
		return ABSDateUtils.getPreviousBillingDateBasedOnBillingDayList(startDate, billingDayList);
	}
}
