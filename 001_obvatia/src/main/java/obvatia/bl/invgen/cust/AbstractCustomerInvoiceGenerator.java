package obvatia.bl.invgen.cust;

import java.sql.Date;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * Base of the generators that make the invoice of one customer (of a route stop, a sales order,
 * a period...): creates the header, lets the line generators add the lines, stores header and
 * lines, and marks the records invoiced. The line generators read the customer's records once
 * through {@link #getInitialCollection}.
 *
 * @param <T> the object the invoice is made for
 */
public abstract class AbstractCustomerInvoiceGenerator<T extends PersistentObject> extends GenericService {

	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDRouteControl pdRouteControl;
	protected IPDCustomer pdCustomer;
	protected IPDStop pdStop;
	protected IPDRoute pdRoute;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDGarmentSalesHistory pdGarmentSalesHistory;
	protected IPDEmblemHistory pdEmblemHistory;
	protected IPDIssueHistory pdIssueHistory;
	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	protected IPDCustomerBillingComment pdCustomerBillingComment;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected IPDCostCenter pdCostCenter;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDMiscellaneousCharge pdMiscellaneousCharge;
	protected IPDSQItemInCirculation pdSQItemInCirculation;
	protected IPDStatusQuoHeader pdStatusQuoHeader;
	protected IPDDistributionPoint pdDistributionPoint;

	protected InvoiceHeader invoiceHeader;
	protected InvoiceParametersForCustomerDTO parameters;
	private InvoiceEntities invoiceEntities;
	private InvoiceParametersForGlobalUseDTO globalParam;
	private AbstractInvoiceGenerator<?> parentInvoiceGenerator;
	private InvoiceSettingAndModulesReader settingOrModule;
	/**
	 * A null value is stored too, so that containsKey tells "read, and none" apart from "not read
	 * yet".
	 */
	private final Map<CustomerCollection, ArrayList> collections = new EnumMap<>(CustomerCollection.class);
	/** The generator whose invoice is being made on this thread; the line generators work for it. */
	private static final ThreadLocal<AbstractCustomerInvoiceGenerator<?>> CURRENT = new ThreadLocal<>();

	/**
	 * Null outside doGenerate, or the generator of the enclosing run when doGenerate calls nest.
	 */
	public static AbstractCustomerInvoiceGenerator<?> getCurrent() {
		return CURRENT.get();
	}

	/** Creates the header object (not stored) for the customer. */
	protected abstract InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException;

	/** Adds the lines of the object to {@link #invoiceHeader}. */
	protected abstract void doGenerateInvoiceLines(T po) throws ServerArchipelException;

	/** Stores the header and its lines; null when no invoice was made. */
	protected abstract InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,
			InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException;

	/** Marks what the stored invoice took in as invoiced. */
	protected abstract void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader,
			ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException;

	protected abstract void resetInvoiceEntities();

	protected abstract void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException;

	/** Reads one collection of the customer's records (null when the generator has none of that kind). */
	protected abstract List<?> collect(CustomerCollection name) throws ServerArchipelException;

	/**
	 * Makes the invoice of the object: header, lines, storing, then the records taken in are
	 * marked invoiced. Returns the stored header, or null.
	 */
	public InvoiceHeader doGenerate(T po, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
			throws ServerArchipelException {
		this.invoiceEntities = invoiceEntities;
		this.parameters = parameters;
		// without a period (a sample of a route stop) the invoice is of the run's invoice day
		if (parameters.getStartDate() == null && parameters.getEndDate() == null && globalParam != null && globalParam.getInvoiceDate() != null) {
			parameters.setStartDate(globalParam.getInvoiceDate());
			parameters.setEndDate(parameters.getStartDate());
		}
		// The generator can serve several customers, so the collections cached for the previous
		// invoice are dropped and read again.
		collections.clear();
		invoiceEntities.resetForInvoice();
		resetInvoiceEntities();
		Customer customer = parameters.getCustomer();
		// with the debtor's billing info and the extra settings the header and the lines read
		pdCustomer.loadCustomerInfoForInvoice(customer);
		// with its decimals, to which the line and header amounts are rounded
		if (customer.getCurrency() != null) {
			customer.setCurrency(pdCustomer.getCustomerCurrency(customer.getID()));
		}
		invoiceEntities.loadCustomerActivities(customer);
		write_processLOG("Process Customer " + customer.getNumber());
		// The previous generator is saved and put back in finally, so a nested run, an early null
		// return or an exception leaves the outer generator current.
		AbstractCustomerInvoiceGenerator<?> previous = CURRENT.get();
		CURRENT.set(this);
		InvoiceHeader stored;
		try {
			InvoiceHeaderCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderCreator.class);
			// the header creator dates the invoice: the customer's invoice date, else the run's, else the end of the period
			invoiceHeaderCreator.setInvoiceDate(parameters.getInvoiceDate() != null ? parameters.getInvoiceDate()
					: globalParam != null && globalParam.getInvoiceDate() != null ? globalParam.getInvoiceDate() : parameters.getEndDate());
			invoiceHeader = createInvoiceHeaderObject(parameters, customer, invoiceHeaderCreator);
			// Without a header nothing is generated, stored or marked.
			if (invoiceHeader == null) {
				return null;
			}
			// The line generators add to this list, so it must exist before they run.
			if (invoiceHeader.getInvoiceLines() == null) {
				invoiceHeader.setInvoiceLines(new ArrayList<>());
			}
			doGenerateInvoiceLines(po);
			stored = saveInvoiceHeaderAndLines(invoiceEntities, parameters);
		} finally {
			CURRENT.set(previous);
		}
		// These steps run after CURRENT is restored, so getCurrent() inside them returns the outer
		// generator or null, not this one.
		if (stored != null) {
			// From here on, and through getInvoiceHeader, the stored header with its ID and number
			// is used.
			invoiceHeader = stored;
			if (globalParam != null && globalParam.isSimulationJob() && stored.getID() <= 0) {
				// a simulation that stored no invoice leaves what it read as it found it
				return stored;
			}
			// A simulation that stored an invoice with an ID above 0 gets its records marked like
			// a real run.
			updateProcessedCustomerCollection(stored, invoiceEntities.getProcessedInvoiceEntities());
			if (!invoiceEntities.getProcessedInvoiceEntities().getMiscLines().isEmpty()) {
				pdMiscellaneousCharge.setLinesToInvoiced(invoiceEntities.getProcessedInvoiceEntities().getMiscLines(), stored);
			}
			createAnOtherInvoiceHeader_for_CREDIT_LOSS();
			write_processLOG("\tInvoice " + stored.getInvoiceNumber() + " created for customer " + customer.getNumber());
		}
		return stored;
	}

	/** The emblems and the issues (prep charges) the emblem lines took in get the invoice, charge and status. */
	protected void setEmblemAndIssueHistoriesInvoiced(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed) throws ServerArchipelException {
		if (!processed.getIssueHistories().isEmpty()) {
			pdIssueHistory.setLinesToInvoiced(processed.getIssueHistories(), invoiceHeader);
			// The lists are cleared once marked, so a later call does not mark the same records
			// again on another invoice.
			processed.getIssueHistories().clear();
		}
		if (!processed.getEmblemHistories().isEmpty()) {
			pdEmblemHistory.setLinesToInvoiced(processed.getEmblemHistories(), invoiceHeader);
			processed.getEmblemHistories().clear();
		}
	}

	/** The customer's distribution points (with their cost centers) by id. */
	protected Map<Long, DistributionPoint> getDistributionPointsByID() throws ServerArchipelException {
		Map<Long, DistributionPoint> points = new java.util.HashMap<>();
		for (Object o : getInitialCollection(CustomerCollection.DISTRIBUTIONPOINT)) {
			// Points with the same ID overwrite each other; the last one wins.
			points.put(((DistributionPoint) o).getID(), (DistributionPoint) o);
		}
		return points;
	}

	/** A collection of the customer's records, read once per invoice. */
	public ArrayList getInitialCollection(CustomerCollection name) throws ServerArchipelException {
		if (!collections.containsKey(name)) {
			List<?> list = collect(name);
			// A list that is not an ArrayList is copied, because reduceDataToProcess removes from
			// it. An ArrayList from collect is kept as it is, so those removals change that same
			// list.
			collections.put(name, list == null ? null : list instanceof ArrayList ? (ArrayList) list : new ArrayList<>(list));
		}
		// The cached list itself is returned. Every line generator sees the records earlier ones
		// removed.
		return collections.get(name);
	}

	/** A collection as the line generators left it; null when none of them read it for this invoice. */
	protected ArrayList getCollectionRead(CustomerCollection name) {
		return collections.get(name);
	}

	/**
	 * The customer's status quo items in circulation of the weeks of the period, in the form the
	 * rent line generators read (one per week, product size, distribution point and employment),
	 * each with its status quo (date and processing business unit).
	 */
	protected ArrayList<DTOSQItemsInCirculation> getSQItemsInCirculation(Date start, Date end) throws ServerArchipelException {
		ArrayList<DTOSQItemsInCirculation> items = new ArrayList<>();
		// Each status quo header is loaded once per call. ID 0 (an item without a header) gets an
		// empty header that is not loaded.
		Map<Long, StatusQuoHeader> headers = new java.util.HashMap<>();
		for (SQItemInCirculation sq : pdSQItemInCirculation.getCustomerRecordsForPeriod(getParam().getCustomer().getID(), start, end)) {
			DTOSQItemsInCirculation dto = new DTOSQItemsInCirculation();
			dto.setID(sq.getID());
			// 0 stands for no product, distribution point or employment.
			dto.setProductID(sq.getProduct() != null ? sq.getProduct().getID() : 0);
			dto.setSizeDefID(sq.getSizeDefinitionID());
			dto.setFinishingMethodID(sq.getFinishingMethodID());
			dto.setDistributionPointID(sq.getDistributionPoint() != null ? sq.getDistributionPoint().getID() : 0);
			dto.setWearerEmploymentID(sq.getWearerEmployment() != null ? sq.getWearerEmployment().getID() : 0);
			dto.setMaxInv(sq.getMaxInv());
			dto.setTotalCircInv(sq.getTotalCircInv());
			// The cast drops any fraction of the quantity rented per piece.
			dto.setQtyRentedPerPiece((int) sq.getQtyRentedPerPiece());
			dto.setBeyondLifeTimeCirc(sq.getBeyondLifeTimeCirc());
			long headerID = sq.getStatusQuoHeader() != null ? sq.getStatusQuoHeader().getID() : 0;
			if (!headers.containsKey(headerID)) {
				StatusQuoHeader loaded = new StatusQuoHeader(headerID);
				if (headerID > 0) {
					pdStatusQuoHeader.load(loaded);
				}
				headers.put(headerID, loaded);
			}
			// Each item gets its own header, since year and week come from the item. The last two
			// digits of yearWeek are the week and the rest is the year.
			StatusQuoHeader header = new StatusQuoHeader(headerID);
			header.setStatusQuoDate(headers.get(headerID).getStatusQuoDate());
			header.setProcessBusinessUnit(headers.get(headerID).getProcessBusinessUnit());
			header.setYear(sq.getYearWeek() / 100);
			header.setWeek(sq.getYearWeek() % 100);
			dto.setStatusQuoHeader(header);
			items.add(dto);
		}
		return items;
	}

	/**
	 * The customer's delivery notes not yet invoiced, of the stop (above 0) or else delivered in
	 * the period, with their lines and their distribution points (whose cost centers the lines
	 * are charged to).
	 */
	protected List<PackingNote> getDeliveryNotesToInvoice(long stopID) throws ServerArchipelException {
		List<PackingNote> notes = pdPackingNote.getNotesToInvoice(getParam().getCustomer().getID(), getParam().getStartDate(),
				getParam().getEndDate(), stopID);
		// Each distribution point is loaded once, and notes of the same point share that loaded
		// instance.
		Map<Long, DistributionPoint> points = new java.util.HashMap<>();
		for (PackingNote note : notes) {
			if (note.getDistributionPoint() != null) {
				DistributionPoint dp = points.get(note.getDistributionPoint().getID());
				if (dp == null) {
					dp = note.getDistributionPoint();
					pdDistributionPoint.loadInfo(dp);
					points.put(dp.getID(), dp);
				}
				note.setDistributionPoint(dp);
			}
		}
		return notes;
	}

	/**
	 * The customer's active product lines, each with its product (and its group's activity), size and finishing method read,
	 * the product with its description in the customer's language (the description of its invoice lines).
	 */
	protected List<ProductListPerCustomer> getActivePLPCs() throws ServerArchipelException {
		List<ProductListPerCustomer> plpcs = pdProductListPerCustomer.getActivePLPCForCustomer(getParam().getCustomer().getID());
		// A null list is walked as empty but still returned as null.
		for (ProductListPerCustomer plpc : plpcs == null ? new ArrayList<ProductListPerCustomer>() : plpcs) {
			invoiceEntities.getProductFromList(plpc.getProduct());
			invoiceEntities.updateStrDescription(plpc.getProduct(), getParam().getCustomer().getLanguage());
			invoiceEntities.getProductGroupFromList(plpc.getProduct().getProductGroup());
			invoiceEntities.getSizeDefinitionFromList(plpc.getSizeDefinition());
			invoiceEntities.getFinishingMethodFromList(plpc.getFinishingMethod());
		}
		return plpcs;
	}

	/**
	 * The customer's garment sales not yet invoiced up to the end of the period, each with its
	 * product and size read; a sale without a process business unit is processed by the invoice
	 * business unit. With the distribution points, each sale gets the customer's distribution
	 * point it was made for (read with its cost center, which the sales lines are charged to).
	 */
	protected List<GarmentSalesHistory> getSalesHistoryToInvoice(boolean withDistributionPoints) throws ServerArchipelException {
		// This reads the invoice business unit of invoiceHeader, so it is only usable once the
		// header is created, that is, from the line generators.
		List<GarmentSalesHistory> lines = pdGarmentSalesHistory.getLinesToInvoice(getParam().getCustomer().getID(),
				invoiceHeader.getInvoiceBusinessUnit().getID(), getParam().getEndDate());
		// The points are only read when asked for; otherwise the map stays empty and is never
		// looked up.
		Map<Long, DistributionPoint> points = withDistributionPoints ? getDistributionPointsByID() : new java.util.HashMap<>();
		for (GarmentSalesHistory gsh : lines) {
			invoiceEntities.getProductFromList(gsh.getProduct());
			invoiceEntities.getSizeDefinitionFromList(gsh.getSizeDefinition());
			if (gsh.getProcessBusinessUnit() == null) {
				gsh.setProcessBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
			}
			// A sale whose point is not among the customer's keeps the point it came with.
			if (withDistributionPoints && gsh.getDistributionPoint() != null && points.containsKey(gsh.getDistributionPoint().getID())) {
				gsh.setDistributionPoint(points.get(gsh.getDistributionPoint().getID()));
			}
		}
		return lines;
	}

	/** Keeps of a collection only the records a line generator did not take in. */
	public void reduceDataToProcess(CustomerCollection name, List<?> processed) throws ServerArchipelException {
		ArrayList list = getInitialCollection(name);
		if (list != null && processed != null) {
			// removeAll goes by equals and drops every matching occurrence. A collection the
			// generator has none of is left as null.
			list.removeAll(processed);
		}
	}

	/** Loads the wearer inventory's own data (product, size, wearer) where not yet done. */
	public void loadWearerInvntoryFromLists(WearerInventory wInventory) throws ServerArchipelException {
		invoiceEntities.getProductFromList(wInventory.getProduct());
		invoiceEntities.getSizeDefinitionFromList(wInventory.getSizeDefinition());
	}

	/** Whether the customer is billed on the day (its delivery days; every day without them). */
	public boolean isBilledOnDay(Customer customer, Date date) {
		List<Object> days = new ArrayList<>();
		if (customer.getLinenDeliveryDays() != null) {
			days.addAll(customer.getLinenDeliveryDays());
		}
		if (customer.getGarmentDeliveryDays() != null) {
			days.addAll(customer.getGarmentDeliveryDays());
		}
		// A customer with neither linen nor garment delivery days is billed on every day.
		if (days.isEmpty()) {
			return true;
		}
		// The date's day uses the same numbering as the delivery days' day numbers.
		int day = ABSDateUtils.getABSDayOfWeek(date);
		for (Object o : days) {
			if (((DeliveryDay) o).getDayNumber() == day) {
				return true;
			}
		}
		return false;
	}

	/** Whether the invoice line type (by number) is set up. */
	public boolean isInvoiceLineTypeDefined(int type) {
		return invoiceEntities.getInvoiceLineTypes() != null && invoiceEntities.getInvoiceLineTypes().get(type) != null;
	}

	public InvoiceSettingAndModulesReader getSettingOrModule() {
		// This is set up on first use and kept. It comes from the parent generator when there is
		// one, else a new bean. A parent set later does not replace it.
		if (settingOrModule == null) {
			settingOrModule = parentInvoiceGenerator != null ? parentInvoiceGenerator.getInvoiceSettingAndModulesReader()
					: settingsReaderBean();
		}
		return settingOrModule;
	}

	public boolean hasModule(ABSModules module) {
		return getSettingOrModule().hasModule(module);
	}

	public InvoiceEntities getInvoiceEntities() {
		return invoiceEntities;
	}

	public InvoiceParametersForCustomerDTO getParam() {
		return parameters;
	}

	public InvoiceParametersForGlobalUseDTO getGlobalParam() {
		return globalParam;
	}

	public void setGlobalParam(InvoiceParametersForGlobalUseDTO globalParam) {
		this.globalParam = globalParam;
	}

	public AbstractInvoiceGenerator<?> getParentInvoiceGenerator() {
		return parentInvoiceGenerator;
	}

	public void setParentAbstractInvoiceGenerator(AbstractInvoiceGenerator<?> parentInvoiceGenerator) {
		this.parentInvoiceGenerator = parentInvoiceGenerator;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void write_debugMessage(int level, String message) {
		// With a parent, filtering by level is left to the parent; without one, only levels up to
		// DEBUG_LEVEL are logged.
		if (parentInvoiceGenerator != null) {
			parentInvoiceGenerator.writeDebugMessage(level, message);
		} else if (level <= getSettingOrModule().getDEBUG_LEVEL()) {
			logger.debug(message);
		}
	}

	public void write_processLOG(String message) {
		if (parentInvoiceGenerator != null) {
			parentInvoiceGenerator.writeProcessLOG(message);
		} else {
			logger.info(message);
		}
	}

	public void write_warningLOG(String message) {
		if (parentInvoiceGenerator != null) {
			parentInvoiceGenerator.writeWarningLOG(message);
		} else {
			logger.warn(message);
		}
	}

	public void writeErrorLOG(String message) {
		if (parentInvoiceGenerator != null) {
			parentInvoiceGenerator.writeErrorLOG(message);
		} else {
			logger.error(message);
		}
	}

	public void addToLog(List<String> log, String line, int priority) {
		// The priority only counts for the parent. Without one, the line is always appended.
		if (parentInvoiceGenerator != null) {
			parentInvoiceGenerator.addToLog(log, line, priority);
		} else {
			log.add(line);
		}
	}

	public void setNoOfSubunitsBar(int units) {
		// Without a parent there is no progress bar and this does nothing.
		if (parentInvoiceGenerator != null) {
			parentInvoiceGenerator.setNoOfSubunitsBar(units);
		}
	}

	public void incrementProgressBar() {
		if (parentInvoiceGenerator != null) {
			parentInvoiceGenerator.getProxyPL().incrementSubUnitsBar();
		}
	}

	/**
	 * A new settings reader. Looked up by name: the invoice header creators are settings readers
	 * too, so the type alone does not name one bean.
	 */
	private static InvoiceSettingAndModulesReader settingsReaderBean() {
		return Main.getContext().getBean("invoiceSettingAndModulesReader", InvoiceSettingAndModulesReader.class);
	}

	/**
	 * A new line generator of the class. Looked up by its bean name, since some line generators
	 * are subclasses of others (an exchange line generator is an emblem line generator).
	 */
	protected static <L> L lineGenerator(Class<L> type) {
		// Introspector.decapitalize lowers only the first letter ("AbcLineGenerator" becomes
		// "abcLineGenerator"). A name starting with two capitals stays as it is ("ABCLine" remains
		// "ABCLine").
		return Main.getContext().getBean(java.beans.Introspector.decapitalize(type.getSimpleName()), type);
	}
}
