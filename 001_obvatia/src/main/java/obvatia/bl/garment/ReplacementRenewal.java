/*
 * Carries the settings of one garment replacement or renewal, with wearer, employment and
 * department references. It holds the current product, size, finishing method and inventory
 * limits, plus a parallel set of dest-prefixed fields: product, size, season, price, emblem
 * template, special grade, dates and inventory and change counts. Unique and non-unique item IDs
 * and prices sit in raw ArrayLists. Three modification slots start as Modification(-1) and are
 * read and replaced by index. addUniqueID creates the unique-ID list on first use, so it can be
 * null until then.
 */
package obvatia.bl.garment;

import obvatia.bl.product.SizeDefinition;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Season;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.PersistentObject;

/**
 * ReplacementRenewal business object.
 */
public class ReplacementRenewal extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ReplacementRenewal() {
	}

	/**
	 * Passes the ID to PersistentObject; the three modification slots are filled by the field
	 * initializer whichever constructor runs.
	 */
	public ReplacementRenewal(long id) {
		super(id);
	}

	/**
	 * Raw ArrayList with no element type, null until setAllPrices; the getter returns this same
	 * list object, so changes a caller makes to it land here.
	 */
	private ArrayList allPrices;
	/**
	 * Bare long IDs that start at 0, kept separately from the destEmblemTemplate and destSize
	 * objects.
	 */
	private long alternativePhaseInDestEmblemTemplateID;
	private long alternativePhaseInDestSizeID;
	private Department department;
	private int destChangesPerWeek;
	private int destDispenseCredit;
	private EmblemTemplate destEmblemTemplate;
	private Date destEndDate;
	private FinishingMethod destFinishingMethod;
	private int destMaxInventory;
	private WearerInvPrice destPrice;
	private Product destProduct;
	private Season destSeason;
	private SizeDefinition destSize;
	private QualityGrade destSpecialGrade;
	private Date destStartDate;
	private int employmentNr;
	private FinishingMethod finishingMethod;
	private WearerFunction function;
	private Date issuedBefore;
	private int maxInventory;
	/**
	 * A raw list like allPrices; uniqueIDs can also be filled one entry at a time through
	 * addUniqueID, which stores boxed Long values.
	 */
	private ArrayList nonUniqueIDs;
	private int nrChanges;
	private int nrWashes;
	private int nrWeeks;
	private int orderedQty;
	private Product product;
	private int replaceOption;
	private SizeDefinition size;
	private Date startDate;
	private ArrayList uniqueIDs;
	private WearerEmployment wearerEmployment;
	/**
	 * A bare ID rather than an object reference; 0 until set.
	 */
	private long wearerInventoryId;
	private Wearer wearer;
	/**
	 * These flags all start false and are changed only through their setters.
	 */
	private boolean endContractInPast;
	private boolean nullPrice;
	private boolean orderOnlyNoReplace;
	private boolean replaceOnlyQty;

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	public long getAlternativePhaseInDestEmblemTemplateID() {
		return alternativePhaseInDestEmblemTemplateID;
	}

	public void setAlternativePhaseInDestEmblemTemplateID(long alternativePhaseInDestEmblemTemplateID) {
		this.alternativePhaseInDestEmblemTemplateID = alternativePhaseInDestEmblemTemplateID;
	}

	public long getAlternativePhaseInDestSizeID() {
		return alternativePhaseInDestSizeID;
	}

	public void setAlternativePhaseInDestSizeID(long alternativePhaseInDestSizeID) {
		this.alternativePhaseInDestSizeID = alternativePhaseInDestSizeID;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getDestChangesPerWeek() {
		return destChangesPerWeek;
	}

	public void setDestChangesPerWeek(int destChangesPerWeek) {
		this.destChangesPerWeek = destChangesPerWeek;
	}

	public int getDestDispenseCredit() {
		return destDispenseCredit;
	}

	public void setDestDispenseCredit(int destDispenseCredit) {
		this.destDispenseCredit = destDispenseCredit;
	}

	public EmblemTemplate getDestEmblemTemplate() {
		return destEmblemTemplate;
	}

	public void setDestEmblemTemplate(EmblemTemplate destEmblemTemplate) {
		this.destEmblemTemplate = destEmblemTemplate;
	}

	public Date getDestEndDate() {
		return destEndDate;
	}

	public void setDestEndDate(Date destEndDate) {
		this.destEndDate = destEndDate;
	}

	public FinishingMethod getDestFinishingMethod() {
		return destFinishingMethod;
	}

	public void setDestFinishingMethod(FinishingMethod destFinishingMethod) {
		this.destFinishingMethod = destFinishingMethod;
	}

	public int getDestMaxInventory() {
		return destMaxInventory;
	}

	public void setDestMaxInventory(int destMaxInventory) {
		this.destMaxInventory = destMaxInventory;
	}

	public WearerInvPrice getDestPrice() {
		return destPrice;
	}

	public void setDestPrice(WearerInvPrice destPrice) {
		this.destPrice = destPrice;
	}

	public Product getDestProduct() {
		return destProduct;
	}

	public void setDestProduct(Product destProduct) {
		this.destProduct = destProduct;
	}

	public Season getDestSeason() {
		return destSeason;
	}

	public void setDestSeason(Season destSeason) {
		this.destSeason = destSeason;
	}

	public SizeDefinition getDestSize() {
		return destSize;
	}

	public void setDestSize(SizeDefinition destSize) {
		this.destSize = destSize;
	}

	public QualityGrade getDestSpecialGrade() {
		return destSpecialGrade;
	}

	public void setDestSpecialGrade(QualityGrade destSpecialGrade) {
		this.destSpecialGrade = destSpecialGrade;
	}

	public Date getDestStartDate() {
		return destStartDate;
	}

	public void setDestStartDate(Date destStartDate) {
		this.destStartDate = destStartDate;
	}

	public int getEmploymentNr() {
		return employmentNr;
	}

	public void setEmploymentNr(int employmentNr) {
		this.employmentNr = employmentNr;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public WearerFunction getFunction() {
		return function;
	}

	public void setFunction(WearerFunction function) {
		this.function = function;
	}

	public Date getIssuedBefore() {
		return issuedBefore;
	}

	public void setIssuedBefore(Date issuedBefore) {
		this.issuedBefore = issuedBefore;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public ArrayList getNonUniqueIDs() {
		return nonUniqueIDs;
	}

	public void setNonUniqueIDs(ArrayList nonUniqueIDs) {
		this.nonUniqueIDs = nonUniqueIDs;
	}

	public int getNrChanges() {
		return nrChanges;
	}

	public void setNrChanges(int nrChanges) {
		this.nrChanges = nrChanges;
	}

	public int getNrWashes() {
		return nrWashes;
	}

	public void setNrWashes(int nrWashes) {
		this.nrWashes = nrWashes;
	}

	public int getNrWeeks() {
		return nrWeeks;
	}

	public void setNrWeeks(int nrWeeks) {
		this.nrWeeks = nrWeeks;
	}

	public int getOrderedQty() {
		return orderedQty;
	}

	public void setOrderedQty(int orderedQty) {
		this.orderedQty = orderedQty;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getReplaceOption() {
		return replaceOption;
	}

	public void setReplaceOption(int replaceOption) {
		this.replaceOption = replaceOption;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public ArrayList getUniqueIDs() {
		return uniqueIDs;
	}

	/**
	 * Stores the given list itself, so a later addUniqueID appends to the caller's list; passing
	 * null makes the next addUniqueID start a fresh list.
	 */
	public void setUniqueIDs(ArrayList uniqueIDs) {
		this.uniqueIDs = uniqueIDs;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public long getWearerInventoryId() {
		return wearerInventoryId;
	}

	public void setWearerInventoryId(long wearerInventoryId) {
		this.wearerInventoryId = wearerInventoryId;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public boolean isEndContractInPast() {
		return endContractInPast;
	}

	public void setEndContractInPast(boolean endContractInPast) {
		this.endContractInPast = endContractInPast;
	}

	public boolean isNullPrice() {
		return nullPrice;
	}

	public void setNullPrice(boolean nullPrice) {
		this.nullPrice = nullPrice;
	}

	public boolean isOrderOnlyNoReplace() {
		return orderOnlyNoReplace;
	}

	public void setOrderOnlyNoReplace(boolean orderOnlyNoReplace) {
		this.orderOnlyNoReplace = orderOnlyNoReplace;
	}

	public boolean isReplaceOnlyQty() {
		return replaceOnlyQty;
	}

	public void setReplaceOnlyQty(boolean replaceOnlyQty) {
		this.replaceOnlyQty = replaceOnlyQty;
	}

	/** The modifications for the three slots (ID -2: leave out, -1: keep the current one). */
	private obvatia.bl.product.Modification[] destModifications = {new obvatia.bl.product.Modification(-1),
			new obvatia.bl.product.Modification(-1), new obvatia.bl.product.Modification(-1)};

	/** The modification for slot index (0..2). */
	public obvatia.bl.product.Modification getDestModification(int index) {
		// Returns the slot's object itself, not a copy; an index outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		return destModifications[index];
	}

	/**
	 * Overwrites the slot with the given reference, null included, so a later
	 * getDestModification(index) then returns null instead of the initial Modification(-1). An
	 * out-of-range index throws as in the getter.
	 */
	public void setDestModification(int index, obvatia.bl.product.Modification modification) {
		destModifications[index] = modification;
	}

	/** Adds a unique item the replacement is for. */
	@SuppressWarnings("unchecked")
	public void addUniqueID(long uniqueItemID) {
		// Creates the list on first use, so adding works even when setUniqueIDs was never called.
		if (uniqueIDs == null) {
			uniqueIDs = new ArrayList();
		}
		// The long is autoboxed to Long. Duplicates are appended, not merged: adding 12 twice
		// gives [12, 12].
		uniqueIDs.add(uniqueItemID);
	}

}
