/*
 * Holds the shared logic for processing credit-card transactions: lookups of settings and modules
 * at startup, grouping of transactions by remit batch, writing the processing log, applying
 * payments to open invoice or statement debits with optional early-payment discount, cancelling a
 * card transaction, and closing remit batches. Initialization runs once per bean instance and
 * fills the number format, the discount settings, the module flag and the resource bundle. The
 * other methods read that state. Progress goes to a ProxyCallbackProgressListener, and log lines
 * go to a ScheduledProcessLogFile through addToLog. Persistence goes through the pd* data-access
 * fields.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.ProcessCreditCardTransactionsInterface;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessCreditCardTransactionCommon implements MethodObject, ProcessCreditCardTransactionsInterface{

	/**
	 * Captured when the instance is built. The prototype scope gives each bean instance the
	 * session that is current at its creation, and the user names, locale and business unit used
	 * later all come from it.
	 */
	protected Session session = AppServer.getCurrentSession();
	
	/**
	 * Used by both cash-apply methods to run the final applyCash over the collected debit
	 * transactions.
	 */
	protected BillingService billingService;
	/**
	 * Resource bundle for every user-visible and log text; it stays null until initialize has run.
	 */
	protected ABSResourceBundle res;
	
	protected IPDCustomer pdCustomer;
	/**
	 * Used to load, store, lock and create card transactions, to change their status and to check
	 * whether a remit batch has any.
	 */
	protected IPDCreditCardTransaction pdCreditCardTransaction;
	protected IPDRemitBatch pdRemitBatch;
	protected IPDARTransaction pdARTransaction;
	protected IPDARTransactionType pdARTransactionType;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDCashApplication pdCashApplication;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDStatementLine pdStatementLine;
	
	
	/**
	 * Timestamp format for header and cancel log lines.
	 */
	protected SimpleDateFormat   sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
	/**
	 * Gives the log file a sortable stamp such as 20240131235959 built from the run date.
	 */
	protected SimpleDateFormat   sdfCompact = new SimpleDateFormat("yyyyMMddHHmmss");
	protected SimpleDateFormat   sdfSimple = new SimpleDateFormat("dd-MM-yyyy");
	
	protected static final String CRLF = "\r\n";
	protected static final String CR = "\r";
	protected static final String LF = "\n";
	protected static final String SPACE = " ";
	protected static final char DASH = '-';
	protected static final String TAB = "\t";
	protected static final String COMMA = ";";
	protected static final char QUOTE = '"';
	
	/**
	 * Read from the plant setting CASHAPPLEARLYPAYDISCOUNT; the early-payment discount is computed
	 * only when it equals 1.
	 */
	protected int cashApplEarlyPayDiscount;
	/**
	 * Upper bound applied to any computed early-payment discount, read from the plant setting
	 * MAXDISCOUNTCASHAPPL.
	 */
	protected double settingMaxDiscountCashAppl;
	
	/**
	 * Always formats with exactly two decimals, so 1234.5 is shown as 1,234.50 in an English
	 * locale.
	 */
	protected NumberFormat format;
	
	protected boolean isStatusFailed = false;
	/**
	 * True when the AMMCUSTOM module is present; when it is, no separate discount AR transaction
	 * is created during cash application.
	 */
	boolean hasAMMCUSTOM;

	@PostConstruct
	private void initialize() throws ServerArchipelException{		
		// Settings are read from the plant of the session's current business unit, so the session
		// must already have a business unit when the bean is created.
		initializeFormat();
		getSystemSettings();
		getModules();
		
		// The bundle locale comes from the current session language code.
		res = ABSResourceBundle.getBundle("CreditCardTransaction_Res", 
				ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
	}
	
	protected void initializeFormat() {
		format = NumberFormat.getInstance();		
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
	}


	protected void getModules() {
		hasAMMCUSTOM = AppServer.getInstance().hasModule(ABSModules.AMMCUSTOM);		
	}

	protected void getSystemSettings() throws ServerArchipelException {
		// Both settings come from this plant. Each read has its own try block, so a failure in the
		// first read does not stop the second.
		Plant plant = session.getCurrentBusinessUnit().getPlant();

		try {
			cashApplEarlyPayDiscount = AppServer.getInstance().getIntSettingValue(plant,"CASHAPPLEARLYPAYDISCOUNT");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		try {
			settingMaxDiscountCashAppl = AppServer.getInstance().getFloatSettingValue(plant,"MAXDISCOUNTCASHAPPL").floatValue();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	protected String getCCTStatusDescription(int status) {
		// Maps the stored card-transaction status codes 0 to 6 to localized text; any other code
		// gives an empty string.
		switch (status) {
			case 0:
				return res.getString("descStatus_NEW");
			case 1:
				return res.getString("descStatus_EXPORTED_FOR_AUTHORIZATION");
			case 2: 
				return res.getString("descStatus_AUTHORIZED");
			case 3:
				return res.getString("descStatus_AUTHORIZATION_REJECTED");
			case 4: 
				return res.getString("descStatus_CANCELED"); 
			case 5:
				return res.getString("descStatus_REFUNDED"); 
			case 6: 
				return res.getString("descStatus_PARTLY_REFUNDED"); 
			default:
				return "";
		}
	}
	
	//build hashmap with RB as key and list of the cct use it in that RB as a list
	protected HashMap<RemitBatch,List<Long>> buildTransactionsHashMap(List<CreditCardTransaction> transactions){
		// Each key is the remit batch of the card transaction's AR transaction. Every transaction
		// without a remit batch goes into the list under the single RemitBatch object created on
		// the next line.
		HashMap<RemitBatch, List<Long>> cctsPerRB = new HashMap<RemitBatch,List<Long>>();
		RemitBatch rb = new RemitBatch();
		List<Long> art = null;

		// Each transaction must have an AR transaction, because getArtransaction is dereferenced
		// without a null check.
		for (CreditCardTransaction cct: transactions) {
			art = null;
			
			if (cct.getArtransaction().getRemitBatch() != null) {
				
				if (cctsPerRB.containsKey(cct.getArtransaction().getRemitBatch())) {
					art = cctsPerRB.get(cct.getArtransaction().getRemitBatch());
					art.add(cct.getID());
					cctsPerRB.put(cct.getArtransaction().getRemitBatch(), art);
				} else {
					art = new ArrayList<Long>();
					art.add(cct.getID());
					cctsPerRB.put(cct.getArtransaction().getRemitBatch(), art);
				}
			} else {
				
				if (cctsPerRB.containsKey(rb)) {
					art = cctsPerRB.get(rb);
					art.add(cct.getID());
					cctsPerRB.put(rb, art);
				} else {
					art = new ArrayList<Long>();
					art.add(cct.getID());
					cctsPerRB.put(rb, art);
				}
			}		
		}		
		return cctsPerRB;
	}	
	
	public void updateCreditCardTransaction(CreditCardTransaction cct, int statusAuthorization) throws ServerArchipelException {
		// Stamps the export time before the status change so both are persisted by the same store
		// call.
		cct.setLastExportTimestamp( new Timestamp(System.currentTimeMillis()));
		cct.setStatus(statusAuthorization);
		pdCreditCardTransaction.store(cct);	
	}
	
	//--------------------------------------------------------------------------------------------------------//
	//							M E T H O D S  R E L A T E D  W I T H  L O G F I L E								//
	//--------------------------------------------------------------------------------------------------------//
	
	public ScheduledProcessLogFile createLogFile(Date currentDate, Plant plant, PlantProcess plantprocess, String logName) {
		try {
			// -1 means no log-process job is linked to the log file.
			long absLogProcessJobID = -1;
			// log destination 1 writes to the file only
			int settingLogDestination = 1;
			
			// With a plant process, the destination follows the process's job: 2 when it also
			// writes to file, 0 otherwise, and 1 (file only) when the process has no job.
			if (plantprocess != null) {
				AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
					settingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
				}
			} else {
				// Without a plant process, the plant setting decides. A job is created only when
				// the setting is neither negative nor the file-only value 1.
				settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plant);
				absLogProcessJobID = -1;
				if (settingLogDestination > -1 && settingLogDestination != 1) {
					LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
					ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("CreditCardTransaction");
					contextAbsLogprocess.setPlantID(plant.getID());
					AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
					if (absLogProcessJob != null) {
						absLogProcessJobID = absLogProcessJob.getID();
					}
				}
			}
			// The date stamp, the optional job ID and the destination together define where later
			// messages go.
			return new ScheduledProcessLogFile(logName, sdfCompact.format(currentDate), absLogProcessJobID, settingLogDestination);
		} catch (Exception exc) {
			// Any failure is logged and null is returned; addToLog and the callers' finally blocks
			// accept a null log file.
			ExceptionHandlerServer.handleWithLogOnly(exc, res.getString("msgErrWhileInitLogFile"));
			return null;
		}
	}
	
	
	
	public void createHeaderLog(String processTitle, ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, Date currentDate, RemitBatch remit) {		
		// Priority -1 is used for plain informational header lines.
		addToLog(logProcessing, proxyPL, processTitle, -1);
		addToLog(logProcessing, proxyPL, res.getString("settleCreditCard0") + " " + sdf.format(currentDate), -1);
		addToLog(logProcessing, proxyPL, res.getString("settleCreditCard2") + " " + session.getSysUserProfile().getFullName(), -1);
		
		if (remit != null) {
			addToLog(logProcessing, proxyPL, res.getString("BatchNo") + " " + remit.getBatchNumber(), -1);
			// The batch number and date are shown only when the run belongs to a remit batch.
			addToLog(logProcessing, proxyPL, res.getString("BatchDate") + " " + sdfSimple.format(remit.getBatchDate()), -1);
		}
		String lineForLog = createHeaderLineForLogFile();
		addToLog(logProcessing, proxyPL, lineForLog, -1);
		// Separator line of 143 dashes under the column headings.
		addToLog(logProcessing, proxyPL, ABSStringUtils.rightPad("", 143, '-'),  -1);
	}
	
	public String createHeaderLineForLogFile() {
		// Column widths are 42, 20, 10 and 10 separated by single spaces. The 42-wide customer
		// heading lines up with the 12-wide number plus space plus 30-wide name in
		// createLineInLogFile.
		String lineForLog = ABSStringUtils.RightPad(res.getString("Customer"), 42, ' ') + " "
				  + ABSStringUtils.RightPad(res.getString("ReferenceNumber"), 20, ' ')  + " "
				  + ABSStringUtils.RightPad(res.getString("Amount"), 10, ' ') + " "
				  + ABSStringUtils.RightPad(res.getString("RetryTrace"), 10, ' ');	
		return lineForLog;
	}
	
	public String createLineInLogFile(Customer cust, CreditCardTransaction cct) {
		// Customer number (12) and name (30) together fill the customer column, followed by the
		// remit reference (20), the amount in the two-decimal format (10) and the retry trace (4).
		String lineInlogFile = ABSStringUtils.RightPad(String.valueOf(cust.getNumber()), 12, ' ') + " "
				  + ABSStringUtils.RightPad(cust.getName(), 30, ' ') + " "
  				  + ABSStringUtils.RightPad(cct.getArtransaction().getRemitIdentification(), 20, ' ') + " "
  				  + ABSStringUtils.RightPad(format.format(cct.getArtransaction().getAmount()), 10, ' ') + " "
  				  + ABSStringUtils.RightPad(String.valueOf(cct.getRetryTrace()), 4, ' ');
		return lineInlogFile;
	}
	
	public void addToLog(ScheduledProcessLogFile fw, ProxyCallbackProgressListener proxyPL, String message, int priority) {
		// The file write and the progress message are independent. A failed file write is only
		// logged, and the message still reaches the progress listener.
		if (fw != null) {
			try {
				fw.addMessageLinePlusNewLine(message, priority);
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		if (proxyPL != null) {
			proxyPL.setMessage(message);
		}
	}
	
	
	//--------------------------------------------------------------------------------------------------------//
	//							  M E T H O D S  R E L A T E D  W I T H  C A S H A P P L Y						//
	//--------------------------------------------------------------------------------------------------------//
	
	protected void applyCashForInvoice(ScheduledProcessLogFile logProcessing, CreditCardTransaction cct, double m_appliedAmount, 
			double paymentARTransAmount, byte cashApplicationOrigin) throws ServerArchipelException {
		
		// This AR transaction is the payment that the debits are applied against.
		long paymentARTrans_ID = cct.getArtransaction().getID();
		List<ARTransaction> openDebitArTrans = pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(cct.getInvoiceHeader().getID());
		
		if (openDebitArTrans != null && !openDebitArTrans.isEmpty()) {
			Iterator<ARTransaction> itt = openDebitArTrans.iterator(); 
			// diff is recomputed on each iteration as the part of the payment not yet used by
			// earlier debits.
			double diff = paymentARTransAmount;
			while (itt.hasNext()) {
				ARTransaction att = itt.next();
				diff = paymentARTransAmount - m_appliedAmount;
				// A debit larger than the remaining payment can only be partly covered, so a
				// warning with priority 2 is logged for the invoice. Zero-amount debits are
				// skipped by this check.
				if (att.getAmount() > diff && att.getAmount() != 0) {
					addToLog(logProcessing, null, res.getString("txtInvoice")  + " " + cct.getInvoiceHeader() + " " + res.getString("msgNotFullyApplied"), 2);
				}
				
				// May lower the applied amount by a discount; this must happen before the amount
				// is added to the running total.
				fillARTransactionDiscount(att);
				
				m_appliedAmount += att.getAppliedAmount();
				// The discount becomes a separate credit applied to the debit only when the
				// AMMCUSTOM module is absent.
				if (!hasAMMCUSTOM && att.isDiscounted()) {
					createAndApplyDiscountTransaction(att, att.getDiscount(), cct.getArtransaction().getRemitIdentification());
				}
			}
			// The unused part of the payment is rounded to the currency's decimals. For example, a
			// payment of 100 with 99.996 applied and 2 decimals gives 0.00.
			double difference = ABSNumberUtils.round(paymentARTransAmount - m_appliedAmount, cct.getArtransaction().getCurrency().getInvoiceAmountDecimals());		
			billingService.applyCash(openDebitArTrans, paymentARTrans_ID, difference, false, null, cashApplicationOrigin);
		}
		
	}

	protected void fillARTransactionDiscount(ARTransaction att) {
		// early payment discount is only taken when the setting is 1
		if (cashApplEarlyPayDiscount == 1) {
			InvoiceHeader ih = att.getInvoiceHeader();
			if (ih != null && ih.getPaymentDiscountDays() > 0		
					&& ih.getPaymentDiscount() > 0 && att.isInvoiceInEarlyPaymentTerm()) {
				// Example: an amount of 200 at 2 percent gives 4.00. With a maximum setting of 3,
				// the next step caps it to 3.
				double discountAmount = ABSNumberUtils.round(att.getAmount() * ih.getPaymentDiscount() / 100, att.getCurrency().getInvoiceAmountDecimals()); 
				if (discountAmount > settingMaxDiscountCashAppl)
					discountAmount = settingMaxDiscountCashAppl;
				// The discount is kept only if it, together with the applied amount, covers the
				// whole rounded debit. For example, 197 applied plus 3 reaches 200, but 190 plus 3
				// does not, so the discount is set to 0 in that case.
				if ((att.getAppliedAmount() + discountAmount) < ABSNumberUtils.round(att.getAmount(), att.getCurrency().getInvoiceAmountDecimals()))
					att.setDiscount(0);
				else {
					att.setDiscount(discountAmount);
					if (!att.isDiscounted())
						att.setDiscounted(true);
				}
				// The applied cash is reduced by the discount, so cash plus discount equals the
				// debit. In the example above, 197 applied becomes 194 with a discount of 3.
				if (att.getDiscount() > 0){
					att.setAppliedAmount(att.getAppliedAmount() - att.getDiscount());
				}
			}
		}
	}

	protected void applyCashForStatement(CreditCardTransaction cct, double appliedAmount, double paymentARTransAmount, byte cashApplicationOrigin) throws ServerArchipelException {
		long paymentARTrans_ID = cct.getArtransaction().getID();
		boolean isStatement = true;
		boolean existsARTransToApply = false;
		// The first pass takes the statement's own open debits. The second pass below takes the
		// plain open debits of the same header.
		List<ARTransaction> openDebitArTrans = pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(cct.getInvoiceHeader().getID(), isStatement);
		
		// diff tracks how much of the payment is still free in the first pass, and it caps each
		// debit's applied amount.
		double diff = paymentARTransAmount;
		
		if (openDebitArTrans != null && !openDebitArTrans.isEmpty()) {
			Iterator<ARTransaction> itt = openDebitArTrans.iterator(); 
			
			// Stops as soon as the running applied amount reaches the payment.
			while (itt.hasNext() && appliedAmount < paymentARTransAmount) {
				ARTransaction att = itt.next();
				// Example: a payment of 150 over debits applying 100 and 80. The first debit
				// leaves diff at 50, and the second is cut from 80 to 50, which leaves diff at 0.
				if (att.getAppliedAmount() > diff) {
					att.setAppliedAmount(diff);
					diff = 0;
				} else {
					diff -= att.getAppliedAmount();
				}

				fillARTransactionDiscount(att);
					
				appliedAmount += att.getAppliedAmount();
				
				if (!hasAMMCUSTOM && att.isDiscounted()) {
					createAndApplyDiscountTransaction(att, att.getDiscount(), cct.getArtransaction().getRemitIdentification());
				}			
					
			}
			// Set whenever the statement query returned any rows, even if the loop applied
			// nothing.
			existsARTransToApply = true;
		} 
			
		if (appliedAmount < paymentARTransAmount) {
			// Only reached while part of the payment is still unused. Debits with a positive
			// amount from this query are appended to the same list, so one applyCash call covers
			// both kinds.
			List<ARTransaction> financeCharges = pdARTransaction.getOpenDebitArtransForCCTAcceptPayment(cct.getInvoiceHeader().getID());
			
			if (financeCharges != null && !financeCharges.isEmpty()) {
				Iterator<ARTransaction> itt = financeCharges.iterator(); 
				while (itt.hasNext() && appliedAmount < paymentARTransAmount) {
					ARTransaction atF = itt.next();
					if (atF.getAmount() > 0){
						diff = paymentARTransAmount - appliedAmount;
						fillARTransactionDiscount(atF);
						openDebitArTrans.add(atF);
						appliedAmount += atF.getAppliedAmount();
						existsARTransToApply = true;
					}
				}
			}
		}	
		// applyCash runs only if at least one debit was found in either pass. The remainder is
		// rounded the same way as in applyCashForInvoice.
		if (existsARTransToApply){
			double difference = ABSNumberUtils.round(paymentARTransAmount - appliedAmount, cct.getArtransaction().getCurrency().getInvoiceAmountDecimals());		
			billingService.applyCash(openDebitArTrans, paymentARTrans_ID, difference, false, null, cashApplicationOrigin);
		}
		
	}
	
	
	//--------------------------------------------------------------------------------------------------------//
	//							  M E T H O D S  R E L A T E D  W I T H			COMMON							//
	//--------------------------------------------------------------------------------------------------------//
	
	public void loadInfoCreditCardTransaction(BusinessUnit bu, CreditCardTransaction cct) throws ServerArchipelException {
		// The card transaction must already have its ID; load fills in its invoice header,
		// business unit and AR links.
		pdCreditCardTransaction.load(cct);
		
		if (cct.getInvoiceHeader() != null) {
			SelectionCriteria sc1 = new SelectionCriteria();
			// document type 1 loads invoice lines, 2 loads statement lines
			if (cct.getInvoiceHeader().getDocumentType() == 1) {			
				sc1.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(cct.getInvoiceHeader().getID()), 9) ;		
				// The lines of both document types are stored in the header's invoice-line list.
				cct.getInvoiceHeader().setInvoiceLines(pdInvoiceLine.getCollection(sc1,false,false,false,false));
			}
			if (cct.getInvoiceHeader().getDocumentType() == 2) {
				sc1.addCondition("statementHeader", SelectionCriteria.EQUAL, Long.valueOf(cct.getInvoiceHeader().getID()), 9) ;
				cct.getInvoiceHeader().setInvoiceLines(pdStatementLine.getCollection(sc1));
			}
		}	
	
		pdBusinessUnit.loadInfo(cct.getBusinessUnit());
		
		// The customer comes from the bill-to link of the AR transaction when there is one, and
		// from the card transaction's own bill-to link otherwise.
		long customerID = (cct.getArtransaction()!=null) ? cct.getArtransaction().getBillToCustomerLinK().getID() : cct.getBillToCustomerLink().getCustomer().getID();
		Customer cust = pdCustomer.loadCustInfoForCCT(customerID);
		cct.setCustomer(cust);
		cct.setProfileNumber(cust.getCustomerBillingInfo().getProfileNumber());
		// -1 is stored as the merchant ID when no business unit is given.
		cct.setMerchantID((bu != null) ? bu.getMerchantId() : -1L);
		
	}
	
	@Override
	public void cancelTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans,
			ARTransactionType arTransType, String remarkText, int action, boolean cancelStatement, long buID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ScheduledProcessLogFile logProcessing = null;


		try {
			proxyPL.startProcess();
			// The progress bar has a single unit, which one branch of the action handling
			// advances.
			proxyPL.setNoOfUnitsBar(1);

			// Locks the row without waiting. If the stored timestamp or last user differs from the
			// caller's copy, the record was changed elsewhere and the cancel stops before any
			// update.
			POUpdateInfo poUpdateInfo = pdCreditCardTransaction.lockAndGetUpdateInfo(parentCreditCardTrans, "NOWAIT");
			if ((!poUpdateInfo.getTimestamp().equals(parentCreditCardTrans.getTimestamp())) || 
				poUpdateInfo.getSystemUserID() != parentCreditCardTrans.getSystemUserID()) {
				throw new RecordChangedException(poUpdateInfo);
			}

			BusinessUnit bu = getBUDetails(buID);


			Date currentDate = new Date(System.currentTimeMillis());
			// A null plant process makes createLogFile decide the log destination from the plant
			// setting.
			logProcessing = createLogFile(currentDate, bu.getPlant(), null, "CancelTransaction");
			addToLog(logProcessing, proxyPL, res.getString("cancelCreditCard"), -1);
			addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardStart") + " " + sdf.format(currentDate), -1);
			addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardRunBy") + " " + session.getSysUserProfile().getFullName(), -1);
			
			// origin 2 marks a refund transaction
			boolean isRefund = parentCreditCardTrans.getOrigin() == 2;
			
			long currentSystemUserID = session.getSysUserProfile().getID();
			
			
			// action: 0 = none, 1 = reverse payment, 2 = leave payment as unapplied credit
			if (action != 0)
			{
				addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardChangeStatusFirstStep"), -1);					
				updateCreditCardTransactionStatus(parentCreditCardTrans, proxyPL, logProcessing);
			}
			
			if (action == 1)
			{
				addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardReversePaym"), -1);					
				proxyPL.incrementBar();
				pdARTransaction.load(parentCreditCardTrans.getArtransaction());
				// A statement header is set to status code 3 of type ST only for a non-refund
				// cancel that asked for it.
				if ((!isRefund) && cancelStatement && parentCreditCardTrans.getInvoiceHeader() != null) {
					addToLog(logProcessing, proxyPL, res.getString("cancelStatement"), -1);	
					long cancelStatusID = AppServer.getInstance().getStatusID("ST", "3", session.getLocale());
					pdInvoiceHeader.updateStatus(parentCreditCardTrans.getInvoiceHeader().getID(), cancelStatusID);
				}
				
				// For a refund whose AR transaction is a debit, a new credit is created and
				// applied against it. In every other case a new debit is created and the original
				// AR transaction is applied against that debit as the credit side.
				if (isRefund && "D".equals(parentCreditCardTrans.getArtransaction().getDebitCredit())) {
					ARTransaction newArtrans = createCreditOrDebitARTransaction(parentCreditCardTrans, arTransType, remarkText, proxyPL, logProcessing, true);
					createCashApplication(newArtrans, currentDate, new Timestamp(System.currentTimeMillis()), currentSystemUserID, parentCreditCardTrans.getArtransaction());
				} else {
					ARTransaction newArtrans = createCreditOrDebitARTransaction(parentCreditCardTrans, arTransType, remarkText, proxyPL, logProcessing, false);
					createCashApplication(parentCreditCardTrans.getArtransaction(), currentDate, new Timestamp(System.currentTimeMillis()), currentSystemUserID, newArtrans);
				}
				
				// After the reversal, the original AR transaction is closed with the remark.
				updateParentARTransaction(parentCreditCardTrans, remarkText, proxyPL, logProcessing);
				
			} else if (action == 2){
				
				proxyPL.incrementBar();
				leavePaymentAsUnappliedCredit(parentCreditCardTrans, remarkText, proxyPL, logProcessing);
			
				
			} else {
				
				proxyPL.incrementBar();
				updateParentARTransaction(parentCreditCardTrans, remarkText, proxyPL, logProcessing);
				
			}
			
			addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardEnd") + " " + new Timestamp(System.currentTimeMillis()), -1);

		} catch (RecordChangedException rce) { 
			String errorMessage = res.getString("msgCannotSave") + " " + res.getString("msgRecordChangedBy") + " " + 
					AppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID()) + " " + res.getString("at")	+ " " + rce.getPOUpdateInfo().getTimestamp(); 
			proxyPL.setMessage(errorMessage);			
			proxyPL.incrementBar();
			ExceptionHandlerServer.handleWithLogOnly(rce, errorMessage);
			return;			
		} catch (ProcessCancelledException pce) {
			// Cancellation by the user is the only exception passed on to the caller.
			throw pce;
		} catch (Exception ex) {			
			proxyPL.setMessage(res.getString("msgError") + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgError"));
			return;						
		} finally {
			// Runs on every path, so the progress listener is ended and the log file is closed
			// even after an error.
			if (proxyPL != null) proxyPL.endProcess(session);			
			if (logProcessing != null)  {
				 logProcessing.end();
			}
		}
	}	

	public void updateCreditCardTransactionStatus(CreditCardTransaction parentCreditCardTrans, ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) {
		try {
			// status 4 = canceled
			pdCreditCardTransaction.updateCreditCardTransactionStatus(parentCreditCardTrans.getID(), 4);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardChangeStatusError"), -1);	
		}
	}
	
	public void leavePaymentAsUnappliedCredit(CreditCardTransaction parentCreditCardTrans, String remarkText, ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) {
		// With a null remark nothing is done, and no message is logged either.
		if (remarkText != null) {
			try {
				addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardLeavePaym"), -1);	
				pdARTransaction.updateARTransWithClosingInfo(parentCreditCardTrans.getArtransaction().getID(), remarkText);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
				addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardLeavePaymError"), -1);	
			}
		}
	}

	/**
	 * The new AR transaction copies the parent's amount, customer, currency and references.
	 * Creation errors are logged and rethrown, so the returned object carries a persisted ID.
	 */
	public ARTransaction createCreditOrDebitARTransaction(CreditCardTransaction parentCreditCardTrans,
			ARTransactionType arTransType, String remarkText, ProxyCallbackProgressListener proxyPL, 
			ScheduledProcessLogFile logProcessing, boolean credit) {
		ARTransaction newArtrans = new ARTransaction();
		newArtrans.setBusinessUnit(parentCreditCardTrans.getBusinessUnit());
		newArtrans.setBillToCustomerLinK(parentCreditCardTrans.getArtransaction().getBillToCustomerLinK());
		// The credit flag decides the side: C for the credit created on a refund reversal, D for
		// the debit created otherwise.
		newArtrans.setDebitCredit(credit ? "C" : "D");
		newArtrans.setArtransactionDate(new Date(System.currentTimeMillis()));
		newArtrans.setARTransactionType(arTransType);
		newArtrans.setAmount(parentCreditCardTrans.getArtransaction().getAmount());
		newArtrans.setPaymenttype(9);
		newArtrans.setInvoiceNumber(parentCreditCardTrans.getArtransaction().getInvoiceNumber() );
		newArtrans.setRemitIdentification(parentCreditCardTrans.getArtransaction().getRemitIdentification());
		newArtrans.setRemark(remarkText);
		newArtrans.setOrigin(9);
		newArtrans.setCurrency(parentCreditCardTrans.getArtransaction().getCurrency());

		try {
			addToLog(logProcessing, proxyPL, credit ? res.getString("cancelCreditCardChangeCreateAR2") : res.getString("cancelCreditCardChangeCreateAR"), -1);	
			// The generated ID is stored on the object so that createCashApplication can reference
			// the new row.
			newArtrans.setID(pdARTransaction.create(newArtrans));
			
			if (newArtrans.getCreditCardTransaction()!= null) {
				pdCreditCardTransaction.create(newArtrans.getCreditCardTransaction());
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			addToLog(logProcessing, proxyPL, credit ? res.getString("cancelCreditCardChangeCreateARerror2") : res.getString("cancelCreditCardChangeCreateARerror"), -1);	
			throw new IllegalStateException(e);
		}
		return newArtrans;
	}

	public void updateParentARTransaction(CreditCardTransaction parentCreditCardTrans, String remarkText,
			ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) {
		try {
			addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardChangeUpdate"), -1);	
			pdARTransaction.updateARTransWithClosingInfo(parentCreditCardTrans.getArtransaction().getID(), remarkText);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			addToLog(logProcessing, proxyPL, res.getString("cancelCreditCardChangeUpdateError"), -1);
		}		
	}

	public void createCashApplication(ARTransaction creditARTransaction, Date dateToday, Timestamp timestampToday, long currentSystemUserID,
			ARTransaction debitARTransaction) throws ServerArchipelException {
		// The full amount of the debit transaction is applied.
		createCashApplication(creditARTransaction, dateToday, timestampToday, currentSystemUserID, debitARTransaction, debitARTransaction.getAmount());
	}

	private void createCashApplication(ARTransaction creditARTransaction, Date dateToday, Timestamp timestampToday, long currentSystemUserID,
			ARTransaction debitARTransaction, double amount) throws ServerArchipelException {
		// Records the application as applied now by the given user, with no unapply data, and with
		// origin 3.
		CashApplication caPayment = new CashApplication();
		caPayment.setCreditARTransaction(creditARTransaction);
		caPayment.setDebitARTransaction(debitARTransaction);
		caPayment.setApplyDate(dateToday);
		caPayment.setApplyTimestamp(timestampToday);
		caPayment.setApplySystemUserID(currentSystemUserID);
		caPayment.setAmount(amount);
		caPayment.setUnapplyDate(null);
		caPayment.setUnapplyTimestamp(null);
		caPayment.setUnapplySystemUserID(-1L);	
		caPayment.setUnapplied_YN(false);
		caPayment.setOrigin((byte)3);
		
		pdCashApplication.create(caPayment);
		
	}	

	@Override
	public void refundTransactions(CallbackObject pl, ArrayList<Long> transactions, long buID, ArrayList<ARTransaction> refundARTrans, boolean fullRefund, double refundAmount, String remark, PlantProcess pp, String dialogCode) throws ServerArchipelException {
	
	}

	@Override
	public void resendBatch(CallbackObject pl, ArrayList<Long> transactions, long buID, RemitBatch remitBatch, PlantProcess pp, String dialogCode) throws ServerArchipelException {
				
	}

	@Override
	public int settleTransactions(CallbackObject pl, HashMap<RemitBatch,List<Long>> cctsPerRB, long buID, PlantProcess pp, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
		
		return 0;
	}
	
	@Override
	public <T extends PersistentObject> void resetPassword(T creditcardResObj) throws ServerArchipelException {
		
	}
	
	//--------------------------------------------------------------------------------------------------------------//
 	//										RemitBatch related code 							//
	//--------------------------------------------------------------------------------------------------------------//

	protected long getRemitStatus(String remitBatchStatusCode) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("RB", remitBatchStatusCode, session.getLocale());
	}
	
	/**
	 * Checks whether a completed remit batch needs its total amount updated.
	 * Runs in its own transaction, which is committed.
	 */
	@AbsTransactional (propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void closeRemitBatch(BusinessUnit bu, int batchNumber) throws ServerArchipelException {
		// Resolves the ID of the remit-batch status with code 2, which this method treats as
		// completed.
		long statusRB_Completed = getRemitStatus("2");
		RemitBatch remitb = pdRemitBatch.findRemitBatch(batchNumber, bu.getID());
		// Acts only on an existing completed batch whose stored total equals its computed amount,
		// and only when card transactions belong to it.
		if (remitb != null 
			&& remitb.getStatus().getID() == statusRB_Completed 
			&& remitb.getTotalAmount() == remitb.getComputedAmount()) {
			boolean result = pdCreditCardTransaction.existsCollectionForRemitBatch(remitb.getID());
			if (result) {
				double totalBatchAmount = pdRemitBatch.getTotalAmountOfRemitBatch(remitb.getID());
				// The recomputed total is stored only if it is positive, and the batch keeps its
				// completed status.
				if (totalBatchAmount > 0) {
					pdRemitBatch.loadInfo(remitb);
					remitb.setTotalAmount(totalBatchAmount);
					remitb.setStatus(new Status(statusRB_Completed));
					pdRemitBatch.storeInfo(remitb);
				}
			}
		}	
	}

	public BusinessUnit getBUDetails(long buID) throws ServerArchipelException {
		// Builds a business unit from the ID alone and loads its details and plant into it.
		BusinessUnit bu = new BusinessUnit(buID);
		pdBusinessUnit.loadInfoAndPlant(bu);
		return bu;
	}

	
	public Plant getProcessPlant(BusinessUnit bu, PlantProcess pp) {
		// Prefers the business unit's plant, falls back to the plant process's plant, and gives
		// null when neither is available.
		Plant plant = bu != null ? bu.getPlant() : null;
		if (plant == null) {
			plant = pp != null ? pp.getPlant() : null;
		}
		return plant;
	}

	@Override
	public <T extends PersistentObject> String testCredentials(T creditCardDto) throws ServerArchipelException {		
		return "";
	}
	
	
	protected void createAndApplyDiscountTransaction(ARTransaction parentARTransaction, double discount, String remitIdentification) throws ServerArchipelException {
		ARTransaction discountTransaction = createDiscountARTransaction(parentARTransaction, discount, remitIdentification);
			
		// The discount credit is applied to the debit it was computed for, for exactly the
		// discount amount, dated today and by the current session user.
		createCashApplication(discountTransaction, Date.valueOf(LocalDate.now()), Timestamp.valueOf(LocalDateTime.now()), session.getSysUserProfile().getID(), parentARTransaction, discount);
	}
	
	protected ARTransaction createDiscountARTransaction(ARTransaction parentARTransaction, double discount, String remitIdentification) throws ServerArchipelException {
		// credit transaction type 4 is the discount type
		ARTransactionType dicountType = 
				(ARTransactionType) pdARTransactionType.getARTransactionType("C", 4);
		
		// The discount credit is created closed with nothing applied and invoice number 0. It
		// takes its business unit, customer, payment type, remark, currency and card transaction
		// from the debit it discounts.
		ARTransaction discountTransaction = new ARTransaction();
		discountTransaction.setDebitCredit("C");
		discountTransaction.setAmount(discount);
		discountTransaction.setTotalAppliedAmount(0);
		discountTransaction.setIsOpen_YN(false);
		discountTransaction.setARTransactionType(dicountType);
		discountTransaction.setOrigin(10);
		discountTransaction.setRemitIdentification(remitIdentification);
		discountTransaction.setArtransactionDate(Date.valueOf(LocalDate.now()));
		discountTransaction.setInvoiceNumber(0L);
		discountTransaction.setBusinessUnit(parentARTransaction.getBusinessUnit());
		discountTransaction.setBillToCustomerLinK(parentARTransaction.getBillToCustomerLinK());
		discountTransaction.setPaymenttype(parentARTransaction.getPaymenttype());
		discountTransaction.setRemark(parentARTransaction.getRemark());
		discountTransaction.setCurrency(parentARTransaction.getCurrency());
		discountTransaction.setCreditCardTransaction(parentARTransaction.getCreditCardTransaction());
		discountTransaction.setID(pdARTransaction.create(discountTransaction));
		return discountTransaction;		
	}
	
	//add msg in progress bar and log message in the file
	public void logException(ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPL, Exception ex)  throws ServerArchipelException {
		// Unlike addToLog, a failure to write the file is thrown to the caller. The message is
		// written to the file with priority 3.
		if (proxyPL != null)
			proxyPL.setErrorMessage(res.getString("msgError") + " " + ex.getMessage());
		
		if (logProcessing != null) {
			logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + ex.getMessage(), 3);
		}
	}
	
	public NumberFormat getFormat() {
		return format;
	}	
}
