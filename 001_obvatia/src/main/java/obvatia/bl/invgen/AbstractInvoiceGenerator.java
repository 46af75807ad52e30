package obvatia.bl.invgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Base of the invoice generators: runs the generation for a list of persistent objects (route
 * controls, customers, invoices...) with one set of global parameters, and logs its progress to
 * the caller's progress listener and the process log file.
 *
 * @param <T> the type of the objects invoiced
 */
public abstract class AbstractInvoiceGenerator<T extends PersistentObject> extends GenericService {

	protected IPDRouteControl pdRouteControl;
	protected IPDRouteControlExtraInfo pdRouteControlExtraInfo;
	protected IPDCustomer pdCustomer;
	protected IPDStop pdStop;
	protected IPDRoute pdRoute;
	protected IPDRouteStop pdRouteStop;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDPackingNote pdPackingNote;

	protected Session session;
	protected ABSResourceBundle res;
	protected ABSResourceBundle res2;
	protected InvoiceEntities invoiceEntities;
	protected InvoiceParametersForGlobalUseDTO invoiceParametersForGlobalUseDTO;
	protected List<T> inputPersistentObjects;
	/**
	 * One log per generator instance, so the listener and the log file are shared by every run of
	 * that instance.
	 */
	protected final InvoiceLog invoiceLog = new InvoiceLog();
	/** Customers left without invoice: "number;name;last invoice date" lines. */
	public final ArrayList<String> logNotInvoicedCustomers = new ArrayList<>();

	/** Lines created without a price: "customer;invoice;line" entries. */
	public final MissingPricesLog logMissingPrices = new MissingPricesLog();
	/**
	 * Counted through incrementNoOfMissingPrices, apart from the entries in logMissingPrices. The
	 * two can differ when a caller does only one of them.
	 */
	private int noOfMissingPrices;

	private InvoiceSettingAndModulesReader invoiceSettingAndModulesReader;
	/**
	 * Keyed by collection name and object ID. It is cleared before each object, so a collection
	 * lives only while one object is validated and generated.
	 */
	private final Map<String, List<?>> globalCollections = new HashMap<>();
	private int noOfUnitsBar;
	private int currentNoOfUnitsBar;
	private int noOfNotInvoicedCustomers;
	/**
	 * Set on the first initializeRun. A later run on the same instance reuses the session, bundles
	 * and invoice entities of the first.
	 */
	private boolean runInitialized;
	/** The number sequences a generator may lock for its run ({@link #lockSequences}). */
	private static final String[] RUN_SEQUENCES = {"SEQ_CONSIGNMENT", "SEQ_INVOICE", "SEQ_SOILTICKET"};
	/** Those locked by this run, freed when it ends. */
	private final List<String> lockedSequences = new ArrayList<>();

	/** The invoice lines of the run that have no price, written to the run's log as warnings. */
	public class MissingPricesLog extends ArrayList<String> {
		private static final long serialVersionUID = 1L;

		public void writeLogMissingPrices(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine) {
			// Needs a header with a customer. For example, customer 1001, invoice 55, code "SH1"
			// and description "Shirt" give "1001;55;SH1;Shirt".
			String line = invoiceHeader.getCustomer().getNumber() + ";" + invoiceHeader.getInvoiceNumber() + ";"
					+ invoiceLine.getCode() + ";" + invoiceLine.getDescription();
			add(line);
			writeWarningLOG("Missing price: " + line);
		}
	}

	/** The amount of the invoice last generated, and the total of the run. */
	private double lastGeneratedAmount;
	private double generatedAmount;

	public void setLastGeneratedAmount(double lastGeneratedAmount) {
		this.lastGeneratedAmount = lastGeneratedAmount;
	}

	public double getLastGeneratedAmount() {
		return lastGeneratedAmount;
	}

	public void setGeneratedAmount(double generatedAmount) {
		this.generatedAmount = generatedAmount;
	}

	public double getGeneratedAmount() {
		return generatedAmount;
	}

	public void incrementNoOfMissingPrices() {
		noOfMissingPrices++;
	}

	public int getNoOfMissingPrices() {
		return noOfMissingPrices;
	}

	/** The progress listener and the log file of one run. */
	public class InvoiceLog {
		private ProxyCallbackProgressListenerWithLogger proxyPL;
		private ScheduledProcessLogFile logProcessing;
		private long absLogProcessJobID;

		public ProxyCallbackProgressListenerWithLogger getProxyPL() {
			// Goes through the outer getter, so a default listener is created on first use when
			// none was set.
			return AbstractInvoiceGenerator.this.getProxyPL();
		}

		public ScheduledProcessLogFile getLogProcessing() {
			// Null when the run's parameters named no processing file.
			return logProcessing;
		}

		public long getAbsLogProcessJobID() {
			return absLogProcessJobID;
		}
	}

	/** Generates the invoices of one object; returns what it created. */
	public abstract ArrayList doGenerate(T persistentObject) throws ServerArchipelException;

	/** Reads what the whole run needs; false stops the run. */
	public abstract boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO globalParam) throws ServerArchipelException;

	protected abstract void initializeFixedData(List<T> persistentObjects, InvoiceParametersForGlobalUseDTO globalParam) throws ServerArchipelException;

	protected abstract void initializeFixedDataPersistentObjectDependent(T persistentObject) throws ServerArchipelException;

	protected abstract boolean validateParameters(T persistentObject) throws ServerArchipelException;

	protected abstract List<?> collect(T persistentObject, GlobalCollection name, InvoiceParametersForGlobalUseDTO globalParam) throws ServerArchipelException;

	public abstract void doUpdateStatusOfPersistentObject(T persistentObject) throws ServerArchipelException;

	protected abstract void endOperations(List<T> persistentObjects) throws ServerArchipelException;

	// Steps a generator may add to the run; a generator without them has nothing to do there.

	/** Locks the number sequences the invoices of the run take their numbers from. */
	protected void lockSequences() throws ServerArchipelException {
	}

	/** Work done before the first object is invoiced. */
	protected void startOperations(List<T> persistentObjects) throws ServerArchipelException {
	}

	/** Delivery notes of the scans made after the put-up documents (route based generators). */
	public void generateDNForLastMinuteScans(T persistentObject) throws ServerArchipelException {
	}

	/** The soil tickets of the object's invoices (route based generators). */
	public void doGenerateAndExportSoilTickets(T persistentObject) throws ServerArchipelException {
	}

	/**
	 * The whole run: reads the settings and invoice entities, then generates for each object that
	 * passes {@link #validateParameters}, each through the bean's proxy (so in the transaction its
	 * subclass declares), and ends with {@link #endOperations}. With a callback object the client
	 * sees the progress.
	 */
	public ArrayList doGenerate(List<T> persistentObjects, InvoiceParametersForGlobalUseDTO globalParam, CallbackObject callbackObject)
			throws ServerArchipelException {
		// Set before the run starts, because initializeRun creates a default listener only when
		// none is set yet.
		invoiceLog.proxyPL = newProgressListener(callbackObject, globalParam);
		return doGenerate(persistentObjects, globalParam);
	}

	public ArrayList doGenerate(List<T> persistentObjects, InvoiceParametersForGlobalUseDTO globalParam) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// Null inputs become an empty list and default parameters, so the steps below never see
		// null.
		inputPersistentObjects = persistentObjects != null ? persistentObjects : new ArrayList<>();
		invoiceParametersForGlobalUseDTO = globalParam != null ? globalParam : new InvoiceParametersForGlobalUseDTO();
		// Must come first: the session it sets is used by the sequence locking and by the finally
		// block.
		initializeRun();
		getProxyPL().startProcess();
		try {
			// A false result returns an empty list. The finally block still runs, ending the
			// process and its log file.
			if (!initializeGeneralData(invoiceParametersForGlobalUseDTO)) {
				return result;
			}
			// initializeGeneralData may have read the objects itself (e.g. the customers to invoice)
			persistentObjects = inputPersistentObjects;
			initializeFixedData(persistentObjects, invoiceParametersForGlobalUseDTO);
			// Notes which sequences are free before the generator locks. After lockSequences, only
			// those that are now locked are kept. For example, if SEQ_INVOICE is already locked
			// and lockSequences locks SEQ_CONSIGNMENT, the list ends as [SEQ_CONSIGNMENT].
			for (String sequence : RUN_SEQUENCES) {
				if (!PlantService.isBUSequenceLocked(session.getCurrentBusinessUnit(), sequence)) {
					lockedSequences.add(sequence);
				}
			}
			lockSequences();
			lockedSequences.removeIf(sequence -> !PlantService.isBUSequenceLocked(session.getCurrentBusinessUnit(), sequence));
			// the objects are read first: the start operations use them (e.g. a route control's route)
			for (T persistentObject : persistentObjects) {
				initializeFixedDataPersistentObjectDependent(persistentObject);
			}
			startOperations(persistentObjects);
			// One unit of the progress bar per object, including objects that validateParameters
			// will skip.
			setNoOfUnitsBar(persistentObjects.size());
			for (T persistentObject : persistentObjects) {
				// Keeps the collections read for the previous object from being held during the
				// next one.
				globalCollections.clear();
				if (!validateParameters(persistentObject)) {
					continue;
				}
				// Called through self(this), not directly, so that each object passes through the
				// bean's proxy and the transaction the subclass declares. A plain this-call would
				// not go through the proxy.
				ArrayList generated = self(this).doGenerate(persistentObject);
				// A generator may return null for an object. Nothing is added to the result then.
				if (generated != null) {
					result.addAll(generated);
				}
			}
			endOperations(persistentObjects);
		} finally {
			// the sequences this run locked are free again for the next generation
			for (String sequence : lockedSequences) {
				PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), sequence);
			}
			lockedSequences.clear();
			if (noOfNotInvoicedCustomers > 0) {
				writeWarningLOG(noOfNotInvoicedCustomers + " customers not invoiced: " + logNotInvoicedCustomers);
			}
			getProxyPL().endProcess(session);
			// Without a processing file name there is no log file to end.
			if (invoiceLog.logProcessing != null) {
				invoiceLog.logProcessing.end();
			}
		}
		return result;
	}

	/** Session, bundles, settings and invoice entities of the run; done once per generator. */
	protected void initializeRun() throws ServerArchipelException {
		// Makes the call safe to repeat. getInitialGlobalCollection also calls it, before any run.
		if (runInitialized) {
			return;
		}
		runInitialized = true;
		session = getSession();
		// Keeps a listener set by the callback overload of doGenerate.
		if (invoiceLog.proxyPL == null) {
			invoiceLog.proxyPL = newProgressListener(null, invoiceParametersForGlobalUseDTO);
		}
		res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
				ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		res2 = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
				ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		if (invoiceParametersForGlobalUseDTO == null) {
			invoiceParametersForGlobalUseDTO = new InvoiceParametersForGlobalUseDTO();
		}
		// Without an explicit invoice business unit, the session's current one is used.
		if (invoiceParametersForGlobalUseDTO.getInvoiceBU() == null) {
			invoiceParametersForGlobalUseDTO.setInvoiceBU(session.getCurrentBusinessUnit());
		}
		String fileName = invoiceParametersForGlobalUseDTO.getProcessingFileName();
		if (fileName != null) {
			// The current time in milliseconds is passed as the file's second argument, so runs
			// that share a file name still get different values.
			invoiceLog.logProcessing = new ScheduledProcessLogFile(fileName,
					String.valueOf(System.currentTimeMillis()), 0,
					ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant()));
		}
		// InvoiceEntities is a prototype-scoped bean, so each generator instance gets its own and
		// nothing is shared with other runs.
		invoiceEntities = Main.getBean(InvoiceEntities.class);
		invoiceEntities.initialize(getInvoiceSettingAndModulesReader(), invoiceParametersForGlobalUseDTO);
	}

	private ProxyCallbackProgressListenerWithLogger newProgressListener(CallbackObject callbackObject, InvoiceParametersForGlobalUseDTO globalParam) {
		// Names the listener after the processing file, else after the generator class, e.g.
		// "RouteInvoiceGenerator".
		String name = globalParam != null && globalParam.getProcessingFileName() != null ? globalParam.getProcessingFileName() : getClass().getSimpleName();
		return new ProxyCallbackProgressListenerWithLogger(callbackObject, globalParam != null ? globalParam.getDialogcode() : null, name, getSession());
	}

	/** A collection read once per object of the run, through {@link #collect}. */
	public List<?> getInitialGlobalCollection(T persistentObject, GlobalCollection name, InvoiceParametersForGlobalUseDTO globalParam)
			throws ServerArchipelException {
		initializeRun();
		// A key like "ROUTESTOP_42". A null returned by collect is stored, but the get above
		// cannot tell it from a missing key, so collect runs again on every call.
		String key = name + "_" + persistentObject.getID();
		List<?> list = globalCollections.get(key);
		if (list == null) {
			list = collect(persistentObject, name, globalParam);
			globalCollections.put(key, list);
		}
		return list;
	}

	public InvoiceSettingAndModulesReader getInvoiceSettingAndModulesReader() {
		// Created on first use and then kept for the life of this generator.
		if (invoiceSettingAndModulesReader == null) {
			invoiceSettingAndModulesReader = settingsReaderBean();
		}
		return invoiceSettingAndModulesReader;
	}

	public boolean getBooleanSystemSetting(String name) throws ServerArchipelException {
		return getInvoiceSettingAndModulesReader().getBooleanSystemSetting(name);
	}

	public InvoiceEntities getInvoiceEntities() {
		return invoiceEntities;
	}

	public InvoiceParametersForGlobalUseDTO getInvoiceParametersForGlobalUseDTO() {
		return invoiceParametersForGlobalUseDTO;
	}

	/**
	 * A stop is invoiced unless it was not done (status 1) or moved to another route control
	 * (status 2): a moved-in stop (3) is invoiced on this route.
	 */
	protected boolean validateStopStatus(Stop stop, RouteStop routeStop) {
		// Only statuses 1 and 2 are refused. Any other value, including unknown ones, is invoiced.
		if (stop.getStatus() == 1 || stop.getStatus() == 2) {
			writeProcessLOG("\tStop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber()
					+ (stop.getStatus() == 1 ? ": not done" : ": moved to another route") + ", no invoice");
			return false;
		}
		return true;
	}

	public ProxyCallbackProgressListenerWithLogger getProxyPL() {
		if (invoiceLog.proxyPL == null) {
			invoiceLog.proxyPL = newProgressListener(null, invoiceParametersForGlobalUseDTO);
		}
		return invoiceLog.proxyPL;
	}

	public ScheduledProcessLogFile getLogProcessing() {
		return invoiceLog.logProcessing;
	}

	public void incrementNoOfNotInvoicedCustomers() {
		noOfNotInvoicedCustomers++;
	}

	public int getNoOfNotInvoicedCustomers() {
		return noOfNotInvoicedCustomers;
	}

	public void setNoOfUnitsBar(int units) {
		noOfUnitsBar = units;
		getProxyPL().setNoOfUnitsBar(units);
	}

	public int getNoOfUnitsBar() {
		return noOfUnitsBar;
	}

	public void setCurrentNoOfUnitsBar(int units) {
		// Sets the counter only. Unlike setNoOfUnitsBar, the listener is not told.
		currentNoOfUnitsBar = units;
	}

	public void setNoOfSubunitsBar(int units) {
		getProxyPL().setNoOfSubunitsBar(units);
	}

	public void incrementProgressBar() {
		currentNoOfUnitsBar++;
		getProxyPL().incrementBar();
	}

	public void writeMessage(String message) {
		getProxyPL().setMessage(message);
		// Log file priorities used in this class: 0 debug, 1 message, 2 warning, 3 error.
		toLogFile(message, 1);
	}

	public void writeProcessLOG(String message) {
		writeMessage(message);
	}

	public void writeErrorLOG(String message) {
		getProxyPL().setErrorMessage(message);
		toLogFile("ERROR " + message, 3);
	}

	public void writeWarningLOG(String message) {
		getProxyPL().setWarningMessage(message);
		toLogFile("WARNING " + message, 2);
	}

	/** Written when the DEBUG_LEVEL setting is at least the given level. */
	public void writeDebugMessage(int level, String message) {
		// For example, with DEBUG_LEVEL 2, levels 0 to 2 are written and level 3 is not.
		if (level <= getInvoiceSettingAndModulesReader().getDEBUG_LEVEL()) {
			getProxyPL().setDebugMessage(message);
			toLogFile(message, 0);
		}
	}

	/** Adds a line to a list kept for the end of the run (e.g. {@link #logNotInvoicedCustomers}). */
	public void addToLog(List<String> log, String line, int priority) {
		// The line is kept in the list even when the run has no log file.
		log.add(line);
		toLogFile(line, priority);
	}

	private void toLogFile(String message, int priority) {
		// Without a log file, only the listener gets the message. A failed write is logged and not
		// thrown, so one bad log line does not stop invoicing.
		if (invoiceLog.logProcessing != null) {
			try {
				invoiceLog.logProcessing.addMessageLinePlusNewLine(message, priority);
			} catch (ServerArchipelException e) {
				logger.error(message, e);
			}
		}
	}

	/**
	 * A new settings reader. Looked up by name: the invoice header creators are settings readers
	 * too, so the type alone does not name one bean.
	 */
	private static InvoiceSettingAndModulesReader settingsReaderBean() {
		return Main.getContext().getBean("invoiceSettingAndModulesReader", InvoiceSettingAndModulesReader.class);
	}
}
