/*
 * Holds the state an invoice generation run shares between its customer and line generators, along
 * with the database reads behind it. initialize must run first: it reads the invoice line types,
 * the invoice statuses and the taxable country once. resetForInvoice starts each invoice: it
 * restarts the line numbering and empties the per-invoice maps. The per-customer caches of cost
 * centers, special charges and line subtypes, the set of loaded objects and the temporary ID
 * counter are kept for the life of the instance. Because the bean has prototype scope, Spring
 * creates a separate instance for each request, so this state is never shared between instances.
 */
package obvatia.bl.invgen;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.States;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.cust.ProcessedCustomerCollections;
import obvatia.bl.invgen.line.InvoiceLineAmountsEnum;
import obvatia.bl.invgen.line.InvoiceLinePLPCAmounts;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceLineSubType;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * What an invoice generator run reads once and its customer and line generators share: the
 * invoice line types and their sequence, the invoice statuses, the taxable country, products,
 * sizes and finishing methods already loaded, the special charges per customer, and the line
 * numbering of the invoice being built.
 */
@Service
@Scope("prototype")
public class InvoiceEntities extends GenericService {

	/** Highest invoice line type number read. */
	private static final int MAX_LINE_TYPE = 60;
	/** Invoice statuses (status type "IN") read by code. */
	private static final String[] STATUS_CODES = {"1", "2", "3", "4", "5", "6"};

	/**
	 * Persistence delegates behind the reads. initialize uses the line type, status and country
	 * delegates, and the lookup methods below use the rest when they are called.
	 */
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDTaxDefinition pdTaxDefinition;
	private IPDInvoiceLineSubType pdInvoiceLineSubType;
	private IPDStatus pdStatus;
	private IPDCountry pdCountry;
	private IPDCostCenter pdCostCenter;
	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDProduct pdProduct;
	private IPDProductGroup pdProductGroup;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;

	private InvoiceSettingAndModulesReader settings;
	private InvoiceParametersForGlobalUseDTO globalParam;
	/**
	 * Keyed by type number from 1 to MAX_LINE_TYPE. It is set to null rather than left empty when
	 * no type is found, so callers of getInvoiceLineTypes must check for null.
	 */
	private Hashtable<Integer, InvoiceLineType> invoiceLineTypes;
	/**
	 * Maps each line type read to its own number. getInvoiceLineSequence answers 0 for a type that
	 * is not here.
	 */
	private final Map<Integer, Integer> invoiceLineSequences = new HashMap<>();
	/**
	 * Keyed by status code. A code with no matching "IN" status row is absent, so get may return
	 * null.
	 */
	private final Map<String, Status> statusInvoice = new HashMap<>();
	private InvoiceFrequency directInvoiceFrequency;
	private Country taxableCountry;
	private Language plantLanguage;
	/**
	 * Replaced by a new object in resetForInvoice. A reference taken during an earlier invoice
	 * keeps that invoice's contents.
	 */
	private ProcessedCustomerCollections processedInvoiceEntities = new ProcessedCustomerCollections();
	/**
	 * Compares by object identity rather than equals. Two distinct Product objects with the same
	 * ID are each loaded once, and loading one does not mark the other.
	 */
	private final Set<PersistentObject> loaded = Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Also caches null for a customer without cost centers. containsKey tells that cached null
	 * apart from a customer not read yet.
	 */
	private final Map<Long, CostCenter> defaultCostCenters = new HashMap<>();
	/**
	 * Filled by getInvLineTypeCustSpecCharges together with allLineSpecialCharges, both keyed by
	 * customer ID. resetForInvoice does not clear them, so they are read once per customer for the
	 * whole run.
	 */
	private final Map<Long, Map<Integer, ArrayList<SpecialCharge>>> lineTypeSpecialCharges = new HashMap<>();
	/**
	 * Running amounts per customer, cleared by resetForInvoice. Each invoice therefore starts at
	 * 0.0 for every charge.
	 */
	private final Map<Long, HashMap<SpecialCharge, Double>> custSpecChargeAmounts = new HashMap<>();
	private final Map<Long, ArrayList<SpecialCharge>> allLineSpecialCharges = new HashMap<>();
	/**
	 * Keyed by "type_subtype", for example "5_3" for subtype 3 of line type 5.
	 */
	private final Map<String, InvoiceLineSubType> invoiceLineSubtypes = new HashMap<>();
	private final HashMap<Long, Boolean> bm4PlpcBillingDay = new HashMap<>();
	private final HashMap<Long, Boolean> oneTimeOrderPLPCBillingDay = new HashMap<>();
	private final ArrayList<Date> deliveryDatesAlreadyInvoicedForSC = new ArrayList<>();
	private final ArrayList<Object> packingNotesAlreadyInvoicedForSC = new ArrayList<>();
	/**
	 * Replaced as a whole on each setDeliveryDatesNoCorrTickets call. It maps a delivery date to
	 * its number of notes.
	 */
	private HashMap<Date, Integer> deliveryDatesNoCorrTickets = new HashMap<>();
	private ArrayList<Date> helperDates = new ArrayList<>();
	private ArrayList<Date> visitDates = new ArrayList<>();
	private ArrayList<?> allInventoryCategory = new ArrayList<>();
	private ArrayList<?> customerActivities;
	private InvoiceHeader previousIH;
	private CostCenter lastInvoicedCostCenter;
	private Date endDateCorrections;
	/**
	 * Last number handed out on the current invoice. It is 0 after resetForInvoice, so the first
	 * line gets 1.
	 */
	private int lastLineNumber;
	/**
	 * Counts down from -1 and is never reset. Every temporary ID from one instance is therefore
	 * distinct and negative, which keeps it apart from stored IDs, which load treats as positive.
	 */
	private long crtTemporarDummyID = -1;
	private boolean update;
	private boolean usedForCreditInv;
	private boolean createTaxInvoiceLines;
	/**
	 * The only flag that starts true. All other flags start false until a setter changes them.
	 */
	private boolean invoiceCustomer = true;
	private boolean fromInAdvToInArrear;
	private boolean doNotProcessInArrearPeriod;
	private boolean useSQItemFromPreviousWeek;
	private boolean garmentRentStop;
	private boolean otherGenerateInvoiceForThisWeek;

	/** Reads the line types, their sequence, the invoice statuses and the taxable country. */
	public void initialize(InvoiceSettingAndModulesReader settings, InvoiceParametersForGlobalUseDTO globalParam)
			throws ServerArchipelException {
		// Kept for the setting checks below, which answer false or 0 while settings is null.
		this.settings = settings;
		this.globalParam = globalParam;
		invoiceLineTypes = new Hashtable<>();
		// Probes every number from 1 to 60, one read each. Numbers with no type are simply
		// skipped, so gaps are allowed.
		for (int type = 1; type <= MAX_LINE_TYPE; type++) {
			InvoiceLineType lineType = pdInvoiceLineType.getInvoiceLineTypeForType(type);
			if (lineType != null) {
				invoiceLineTypes.put(type, lineType);
				// the lines are ordered by their type number
				invoiceLineSequences.put(type, type);
			}
		}
		// An empty table becomes null, as noted on the field.
		if (invoiceLineTypes.isEmpty()) {
			invoiceLineTypes = null;
		}
		// For each code, a probe Status with type "IN" and that code is filled in place by
		// loadByUniqueIndex. Only a status that was found is stored.
		for (String code : STATUS_CODES) {
			Status status = new Status();
			status.setStatusType("IN");
			status.setCode(code);
			try {
				pdStatus.loadByUniqueIndex(status);
				statusInvoice.put(code, status);
			} catch (obvatia.exceptions.NoDataFoundException e) {
				// an invoice status not set up is not used
			}
		}
		taxableCountry = pdCountry.getTaxableCountry();
		// Each link of the session chain is checked. plantLanguage stays null when any of them is
		// missing.
		if (getSession() != null && getSession().getCurrentBusinessUnit() != null
				&& getSession().getCurrentBusinessUnit().getPlant() != null) {
			plantLanguage = getSession().getCurrentBusinessUnit().getPlant().getLanguage();
		}
		// a direct invoice covers the day of the delivery
		directInvoiceFrequency = new InvoiceFrequency();
		// Frequency number 0 marks the direct invoice frequency that getDirectInvoiceFrequency
		// hands out.
		directInvoiceFrequency.setInvoiceFrequencyNumber(0);
	}

	/** Starts the line numbering and the processed collections of a new invoice. */
	public void resetForInvoice() {
		// Must be called before each invoice. It does not touch the line types, statuses, customer
		// caches, the loaded set, the temporary ID counter, the dates or the flags.
		lastLineNumber = 0;
		processedInvoiceEntities = new ProcessedCustomerCollections();
		custSpecChargeAmounts.clear();
		deliveryDatesAlreadyInvoicedForSC.clear();
		packingNotesAlreadyInvoicedForSC.clear();
		bm4PlpcBillingDay.clear();
		oneTimeOrderPLPCBillingDay.clear();
	}

	public Hashtable<Integer, InvoiceLineType> getInvoiceLineTypes() {
		return invoiceLineTypes;
	}

	public Map<Integer, Integer> getInvoiceLineSequences() {
		return invoiceLineSequences;
	}

	/**
	 * Example: if type 7 was not found in initialize, this returns 0 for it.
	 */
	public int getInvoiceLineSequence(int type) {
		Integer seq = invoiceLineSequences.get(type);
		return seq != null ? seq : 0;
	}

	public Map<String, Status> getStatusInvoice() {
		return statusInvoice;
	}

	public InvoiceFrequency getDirectInvoiceFrequency() {
		return directInvoiceFrequency;
	}

	public Country getTaxableCountry() {
		return taxableCountry;
	}

	public Language getPlantLanguage() {
		return plantLanguage;
	}

	public ProcessedCustomerCollections getProcessedInvoiceEntities() {
		return processedInvoiceEntities;
	}

	public int getAndIncrementLastLineNumber() {
		// Pre-increment: after a reset, successive calls return 1, 2, 3.
		return ++lastLineNumber;
	}

	public int getLastLineNumber() {
		return lastLineNumber;
	}

	/** Negative IDs for lines not stored yet, so that they can be told apart. */
	public long getAndIncrementCrtTemporarDummyID() {
		// Post-decrement: the first call returns -1, the next -2.
		return crtTemporarDummyID--;
	}

	/** Loads a product into the object given (once per object) and returns it. */
	public Product getProductFromList(Product product) throws ServerArchipelException {
		return load(product, pdProduct);
	}

	public SizeDefinition getSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
		return load(sizeDefinition, pdSizeDefinition);
	}

	public FinishingMethod getFinishingMethodFromList(FinishingMethod finishingMethod) throws ServerArchipelException {
		return load(finishingMethod, pdFinishingMethod);
	}

	public ProductGroup getProductGroupFromList(ProductGroup productGroup) throws ServerArchipelException {
		return load(productGroup, pdProductGroup);
	}

	/**
	 * Reads nothing for null, for an ID of 0 or less (such as a temporary negative ID), or for an
	 * object already loaded by this instance. The object is filled in place and returned as is. If
	 * loadInfo throws, the object is not recorded, so the next call tries again.
	 */
	private <T extends PersistentObject> T load(T po, IPersistenceDelegate<T> pd) throws ServerArchipelException {
		if (po != null && po.getID() > 0 && !loaded.contains(po)) {
			pd.loadInfo(po);
			loaded.add(po);
		}
		return po;
	}

	/** Sets the product's description to the one in the language (the customer's). */
	public void updateStrDescription(Product product, Language language) throws ServerArchipelException {
		// Without a product or language nothing changes. A missing translation also leaves the
		// current description in place.
		if (product != null && language != null) {
			String description = pdProduct.getDescription(product.getID(), language.getID());
			if (description != null) {
				product.setStrDescription(description);
			}
		}
	}

	/**
	 * Like the two overloads below and fillPGDescription, this only makes sure the object is
	 * loaded through the identity cache. The language (or customer) argument is not read.
	 */
	public void updateStrDescription(SizeDefinition sizeDefinition, Language language) throws ServerArchipelException {
		getSizeDefinitionFromList(sizeDefinition);
	}

	public void updateStrDescription(FinishingMethod finishingMethod, Language language) throws ServerArchipelException {
		getFinishingMethodFromList(finishingMethod);
	}

	public void updateStrDescription(ProductGroup productGroup, Language language) throws ServerArchipelException {
		getProductGroupFromList(productGroup);
	}

	/** Loads the product group of a product line, with its descriptions. */
	public void fillPGDescription(Customer customer, ProductGroup productGroup) throws ServerArchipelException {
		getProductGroupFromList(productGroup);
	}

	public CostCenter getDefaultCostCenter(long customerID) throws ServerArchipelException {
		// The default is the first cost center in the order the delegate returns them. An empty or
		// null list caches null.
		if (!defaultCostCenters.containsKey(customerID)) {
			// the customer's first cost center
			List<CostCenter> all = pdCostCenter.getInfoCollection(customerID);
			defaultCostCenters.put(customerID, all == null || all.isEmpty() ? null : all.get(0));
		}
		return defaultCostCenters.get(customerID);
	}

	/** The customer's special charges (read with their line types) grouped by the invoice line type they apply to. */
	public Map<Integer, ArrayList<SpecialCharge>> getInvLineTypeCustSpecCharges(Customer customer) throws ServerArchipelException {
		// The customer must be non-null, since its ID is the cache key. An empty map is cached as
		// well, so a customer without charges is read only once.
		Map<Integer, ArrayList<SpecialCharge>> result = lineTypeSpecialCharges.get(customer.getID());
		if (result == null) {
			result = new HashMap<>();
			ArrayList<SpecialCharge> allLines = new ArrayList<>();
			for (Object o : pdCustomerSpecialCharge.loadAll(customer.getID())) {
				SpecialCharge sc = (SpecialCharge) o;
				// A charge with no line types goes to the every-line list instead of any type.
				if (sc.getInvoiceLineTypes() == null || sc.getInvoiceLineTypes().isEmpty()) {
					allLines.add(sc);
					continue;
				}
				for (Object lt : sc.getInvoiceLineTypes()) {
					// A charge set up for several types, for example 3 and 5, is added to both
					// lists as the same object.
					result.computeIfAbsent(((InvoiceLineType) lt).getType(), k -> new ArrayList<>()).add(sc);
				}
			}
			// Both maps are written together, so getSpecialCharges can rely on this call to fill
			// allLineSpecialCharges.
			lineTypeSpecialCharges.put(customer.getID(), result);
			allLineSpecialCharges.put(customer.getID(), allLines);
		}
		return result;
	}

	/**
	 * The amounts of the customer's special charges summed up so far on this invoice: 0 for each
	 * charge until lines of its line types are added.
	 */
	public HashMap<SpecialCharge, Double> getCustSpecChargeAmounts(Customer customer) throws ServerArchipelException {
		// On the first call for a customer in this invoice, every charge gets 0.0. A charge listed
		// under several types is the same object, so it ends up with one entry.
		HashMap<SpecialCharge, Double> amounts = custSpecChargeAmounts.get(customer.getID());
		if (amounts == null) {
			amounts = new HashMap<>();
			for (ArrayList<SpecialCharge> list : getInvLineTypeCustSpecCharges(customer).values()) {
				for (SpecialCharge sc : list) {
					amounts.put(sc, 0.0);
				}
			}
			for (SpecialCharge sc : getSpecialCharges(customer)) {
				amounts.put(sc, 0.0);
			}
			custSpecChargeAmounts.put(customer.getID(), amounts);
		}
		return amounts;
	}

	/**
	 * The special charges of the customer that apply to every line: those not set up for any
	 * invoice line type (the callers add the charges of their own line type).
	 */
	public List<SpecialCharge> getSpecialCharges(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc) throws ServerArchipelException {
		// Only the header's customer is used; the generator and product line arguments are not
		// read.
		return getSpecialCharges(invoiceHeader.getCustomer());
	}

	private List<SpecialCharge> getSpecialCharges(Customer customer) throws ServerArchipelException {
		// Called for its side effect: it guarantees the every-line list for this customer has been
		// read before the get.
		getInvLineTypeCustSpecCharges(customer);
		return allLineSpecialCharges.get(customer.getID());
	}

	/**
	 * The special charge of the customer that is applied to other special charges: the one set up
	 * for the special charge line type (16).
	 */
	public SpecialCharge getSpChargeAppliedToSpecialCharge(Customer customer) throws ServerArchipelException {
		// Only the first charge under type 16 is used. The result is null when the customer has
		// none there.
		ArrayList<SpecialCharge> list = getInvLineTypeCustSpecCharges(customer).get(16);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public InvoiceLineSubType getInvoiceLineSubtypeDescriptionHS(int invoiceLineType, long invoiceLineSubType)
			throws ServerArchipelException {
		// On a miss, every subtype of the line type is read and cached, so later lookups of other
		// subtypes of the same type are hits. A subtype not among them returns null and triggers a
		// new read on each call.
		String key = invoiceLineType + "_" + invoiceLineSubType;
		if (!invoiceLineSubtypes.containsKey(key)) {
			for (InvoiceLineSubType st : pdInvoiceLineType.getInvoiceLineSubtypePerType(invoiceLineType)) {
				invoiceLineSubtypes.put(invoiceLineType + "_" + st.getSubtype(), st);
			}
		}
		return invoiceLineSubtypes.get(key);
	}

	/** The standard delivery lines of the product line in the invoice period. */
	public ArrayList<?> getStandardDeliveryLines(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc) throws ServerArchipelException {
		// Read from the database on every call, with the header's start and end dates as the
		// period. Nothing here caches it.
		return pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
	}

	/** The delivered amounts of a product line on the delivery notes to invoice. */
	public InvoiceLinePLPCAmounts getCalculatedAmountsPerPLPC(AbstractCustomerInvoiceGenerator<?> custInvGen,
			List<?> deliveryNotes, ProductListPerCustomer plpc) {
		InvoiceLinePLPCAmounts amounts = new InvoiceLinePLPCAmounts();
		// A null list gives amounts with no entries in any of its maps.
		if (deliveryNotes == null) {
			return amounts;
		}
		double delivered = 0;
		double deliveredCOG = 0;
		double replaced = 0;
		double autoReplaced = 0;
		for (Object o : deliveryNotes) {
			// Items that are not packing notes, and notes without lines, are skipped.
			if (!(o instanceof PackingNote) || ((PackingNote) o).getAllPackingNoteLines() == null) {
				continue;
			}
			for (obvatia.bl.delivery.PackingNoteLine line : ((PackingNote) o).getAllPackingNoteLines()) {
				if (belongsToPLPC(line, plpc)) {
					delivered += line.getDeliveredAmount();
					deliveredCOG += line.getDeliveredCogQty();
					replaced += line.getReplacementQty();
					autoReplaced += line.getAutoReplacementQty();
					// The totals include lines without a size, but the per-size maps do not.
					// Example: lines of size M with 3 and 2 and a line without size with 4 give
					// delivered 9 and M 5.
					if (line.getSizeDefinition() != null) {
						amounts.getDeliveredAmtPerSize().merge(line.getSizeDefinition(), (double) line.getDeliveredAmount(), Double::sum);
						amounts.getDeliveredAmtCOGPerSize().merge(line.getSizeDefinition(), (double) line.getDeliveredCogQty(), Double::sum);
					}
				}
			}
		}
		// All four totals are stored even when no line matched, as 0.0.
		amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.DELIVEREDAMOUNT, delivered);
		amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.DELIVEREDAMOUNTCOG, deliveredCOG);
		amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.REPLACEAMOUNTLOSS, replaced);
		amounts.getCalculatedAmountsPerPLPC().put(InvoiceLineAmountsEnum.AUTOREPLACEAMOUNT, autoReplaced);
		return amounts;
	}

	/**
	 * A delivery note line is of the product line when it names it, else when it has its product,
	 * its size (any size for size "*") and its finishing method (when both have one).
	 */
	private static boolean belongsToPLPC(obvatia.bl.delivery.PackingNoteLine line, ProductListPerCustomer plpc) {
		// A line that names a product line is matched only by that ID, even if its product would
		// match another product line.
		if (line.getProductListPerCustomer() != null) {
			return line.getProductListPerCustomer().getID() == plpc.getID();
		}
		// A missing size or finishing method on either side counts as a match, and size "*"
		// matches any size. Example: a line for product 10, size M and no finishing method belongs
		// to a plpc for product 10 with size "*" and finishing method 2.
		return line.getProduct() != null && plpc.getProduct() != null && line.getProduct().getID() == plpc.getProduct().getID()
				&& (plpc.getSizeDefinition() == null || "*".equals(plpc.getSizeDefinition().getCode()) || line.getSizeDefinition() == null
						|| line.getSizeDefinition().getID() == plpc.getSizeDefinition().getID())
				&& (plpc.getFinishingMethod() == null || line.getFinishingMethod() == null
						|| line.getFinishingMethod().getID() == plpc.getFinishingMethod().getID());
	}

	/** Delivery dates that already had a special charge per delivery note ticket. */
	public void setDeliveryDatesNoCorrTickets(List<?> deliveryNotes, int ssSpcChargePerDelNot) {
		// Replaced on every call, so a null list leaves an empty map. The second argument is not
		// read, and each element must be a PackingNote.
		deliveryDatesNoCorrTickets = new HashMap<>();
		if (deliveryNotes == null) {
			return;
		}
		for (Object o : deliveryNotes) {
			PackingNote pn = (PackingNote) o;
			// Counts only notes with a delivery date whose correction note ID is 0. Two such notes
			// on one date give that date a count of 2.
			if (pn.getDeliveryDate() != null && pn.getCorrectionForNoteID() == 0) {
				deliveryDatesNoCorrTickets.merge(pn.getDeliveryDate(), 1, Integer::sum);
			}
		}
	}

	public HashMap<Date, Integer> getDeliveryDatesNoCorrTickets() {
		return deliveryDatesNoCorrTickets;
	}

	public ArrayList<?> getCustomerActivities() {
		return customerActivities;
	}

	/** Reads the customer's activities, with the business units processing each activity for this invoice. */
	@SuppressWarnings("unchecked")
	public void loadCustomerActivities(Customer customer) throws ServerArchipelException {
		// Overwrites the previous customer's activities but adds to the current invoice's
		// processed collections. Calling it after resetForInvoice keeps each invoice's units
		// separate.
		customerActivities = pdCustomerActivities.getAllCustomerActivities(customer.getID());
		for (Object o : customerActivities == null ? new ArrayList<>() : customerActivities) {
			CustomerActivities ca = (CustomerActivities) o;
			if (ca.getActivity() != null && ca.getProcessBusinessUnit() != null) {
				ArrayList<Object> units = (ArrayList<Object>) processedInvoiceEntities.getAllProcessingBUPerActivity().computeIfAbsent(ca.getActivity(),
						a -> new ArrayList<>());
				// A unit that processes the same activity twice is listed once.
				if (!units.contains(ca.getProcessBusinessUnit())) {
					units.add(ca.getProcessBusinessUnit());
				}
			}
		}
	}

	/**
	 * The business units processing each activity of the customer (read with its activities), or
	 * null when none of its activities names one.
	 */
	public Hashtable<Object, Object> getAllProcessingBUPerActivity() {
		HashMap<?, ?> perActivity = processedInvoiceEntities.getAllProcessingBUPerActivity();
		// Returns a Hashtable copy, so changes to the result do not reach the internal map.
		return perActivity.isEmpty() ? null : new Hashtable<>(perActivity);
	}

	public ArrayList<?> getAllInventoryCategory() {
		return allInventoryCategory;
	}

	/** The tax groups not charged in the customer's state. */
	public List<?> getSuppressTaxesPerState(States states) throws ServerArchipelException {
		// A null state gives an empty list without a read.
		return states == null ? new ArrayList<>() : pdTaxDefinition.getTaxGroupsToSuppress(states);
	}

	public boolean isDirectInvoiceAllServices() {
		return settings != null && settings.hasModuleDirectInvoiceAllServices();
	}

	public boolean isBillJustAdditionsForBDEMaxSQ() throws ServerArchipelException {
		return settings != null && settings.getBooleanSystemSetting("BILLJUSTADDITIONSBDEMAXSQ");
	}

	/**
	 * Settings value 0 (or no settings) skips nothing. Value 1 skips handling charges, loss
	 * credits, residual values, garment and linen lines. Value 2 skips garment lines only, and
	 * value 3 linen lines only.
	 */
	private int directInvHandlingCharges() {
		return settings != null ? settings.getDirectInvoiceHandlingCharges() : 0;
	}

	/** DIRECTINVHANDLINGCHARGES 1: direct invoices skip the handling charge lines. */
	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES() throws ServerArchipelException {
		return directInvHandlingCharges() == 1;
	}

	/** DIRECTINVHANDLINGCHARGES 2 or 1: garment lines are left to the periodical invoice. */
	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm() throws ServerArchipelException {
		int v = directInvHandlingCharges();
		return v == 1 || v == 2;
	}

	/** DIRECTINVHANDLINGCHARGES 3 or 1: linen lines are left to the periodical invoice. */
	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen() throws ServerArchipelException {
		int v = directInvHandlingCharges();
		return v == 1 || v == 3;
	}

	public boolean isSkipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES() throws ServerArchipelException {
		return directInvHandlingCharges() == 1;
	}

	public boolean isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return directInvHandlingCharges() == 1;
	}

	public InvoiceParametersForGlobalUseDTO getGlobalParam() {
		return globalParam;
	}

	public HashMap<Long, Boolean> getBm4PlpcBillingDay() {
		return bm4PlpcBillingDay;
	}

	public HashMap<Long, Boolean> getOneTimeOrderPLPCBillingDay() {
		return oneTimeOrderPLPCBillingDay;
	}

	public ArrayList<Date> getDeliveryDatesAlreadyInvoicedForSC() {
		return deliveryDatesAlreadyInvoicedForSC;
	}

	public ArrayList<Object> getPackingNotesAlreadyInvoicedForSC() {
		return packingNotesAlreadyInvoicedForSC;
	}

	/**
	 * The helper and visit date lists are replaced by reference in their setters and are not
	 * cleared by resetForInvoice.
	 */
	public ArrayList<Date> getHelperDates() {
		return helperDates;
	}

	public void setHelperDates(ArrayList<Date> helperDates) {
		this.helperDates = helperDates;
	}

	public ArrayList<Date> getVisitDates() {
		return visitDates;
	}

	public void setVisitDates(ArrayList<Date> visitDates) {
		this.visitDates = visitDates;
	}

	public InvoiceHeader getPreviousIH() {
		return previousIH;
	}

	public void setPreviousIH(InvoiceHeader previousIH) {
		this.previousIH = previousIH;
	}

	public CostCenter getLastInvoicedCostCenter() {
		return lastInvoicedCostCenter;
	}

	public void setLastInvoicedCostCenter(CostCenter lastInvoicedCostCenter) {
		this.lastInvoicedCostCenter = lastInvoicedCostCenter;
	}

	public Date getEndDateCorrections() {
		return endDateCorrections;
	}

	public void setEndDateCorrections(Date endDateCorrections) {
		this.endDateCorrections = endDateCorrections;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public boolean isUsedForCreditInv() {
		return usedForCreditInv;
	}

	public void setUsedForCreditInv(boolean usedForCreditInv) {
		this.usedForCreditInv = usedForCreditInv;
	}

	public boolean isCreateTaxInvoiceLines() {
		return createTaxInvoiceLines;
	}

	public void setCreateTaxInvoiceLines(boolean createTaxInvoiceLines) {
		this.createTaxInvoiceLines = createTaxInvoiceLines;
	}

	public boolean isInvoiceCustomer() {
		return invoiceCustomer;
	}

	public void setInvoiceCustomer(boolean invoiceCustomer) {
		this.invoiceCustomer = invoiceCustomer;
	}

	public boolean isFromInAdvToInArrear() {
		return fromInAdvToInArrear;
	}

	public void setFromInAdvToInArrear(boolean fromInAdvToInArrear) {
		this.fromInAdvToInArrear = fromInAdvToInArrear;
	}

	public boolean isDoNotProcessInArrearPeriod() {
		return doNotProcessInArrearPeriod;
	}

	public void setDoNotProcessInArrearPeriod(boolean doNotProcessInArrearPeriod) {
		this.doNotProcessInArrearPeriod = doNotProcessInArrearPeriod;
	}

	public boolean isUseSQItemFromPreviousWeek() {
		return useSQItemFromPreviousWeek;
	}

	public void setUseSQItemFromPreviousWeek(boolean useSQItemFromPreviousWeek) {
		this.useSQItemFromPreviousWeek = useSQItemFromPreviousWeek;
	}

	public boolean isGarmentRentStop() {
		return garmentRentStop;
	}

	public void setGarmentRentStop(boolean garmentRentStop) {
		this.garmentRentStop = garmentRentStop;
	}

	public boolean isOtherGenerateInvoiceForThisWeek() {
		return otherGenerateInvoiceForThisWeek;
	}

	public void setOtherGenerateInvoiceForThisWeek(boolean otherGenerateInvoiceForThisWeek) {
		this.otherGenerateInvoiceForThisWeek = otherGenerateInvoiceForThisWeek;
	}
}
