/*
 * Carries one garment line of a wearer's employment: the product, size, finishing and emblem, the
 * circulating and maximum quantities, active and inactive dates, rent stops, loss charges with
 * their invoice lines, return quantities and prices. Apart from the constructors and two methods,
 * the members are fields with plain getters and setters that store and return objects as given, so
 * lists and maps stay shared with whoever set them. fillDefaultValues prepares a new line and
 * hasFlagReturnOldestOrNewestItems reads selectFlagReturn. The line points back to its
 * WearerEmployment, which in turn lists its lines, and the two sides are set separately.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Season;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * WearerInventory business object.
 */
public class WearerInventory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WearerInventory() {
	}

	public WearerInventory(long id) {
		super(id);
	}

	/**
	 * Stored as given; the getter returns this same list, and it is null until a caller sets it.
	 */
	private ArrayList<WearerInventoryModification> allModifications;
	/**
	 * Paired with oldChangesPerWeek, declared near the end of the class; both default to 0.
	 */
	private int changesPerWeek;
	private int circInvCOG;
	private int circInvLease;
	/**
	 * Set to 0 by fillDefaultValues on every call, regardless of an earlier value; circInvCOG and
	 * circInvLease are separate fields that nothing here adds up into it.
	 */
	private int circInventory;
	/**
	 * Filled with the current time by fillDefaultValues only while null; dateInActive is never
	 * touched by this class.
	 */
	private Date dateActive;
	private Date dateInActive;
	private int decreaseInventory;
	/**
	 * Its own counter, separate from the dispenseCredit field of WearerEmployment; neither value
	 * changes the other.
	 */
	private int dispenseCredit;
	private Date dummyFlagDecreaseStartDate;
	private Date dummyFlagStartDate;
	private InvoiceLineProduct dummyLossChargeInvoiceLine;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private int freeOfChargerQty;
	/**
	 * Four maps share the type Map<Double, Integer>; keys are boxed Double compared with
	 * Double.equals, so a lookup must use exactly the same double value, and 0.0 and -0.0 are
	 * different keys.
	 */
	private java.util.Map<Double, Integer> hashLossDecreaseInv;
	private java.util.Map<Double, Integer> hashLossInactivePLPC;
	private java.util.Map<Double, Integer> hashLossInactiveWearer;
	private java.util.Map<Double, Integer> hashLossReplacement;
	private Date lossChargeDate;
	/**
	 * Three separate invoice line references; each is null until set and none is derived from
	 * lossChargedQty.
	 */
	private InvoiceLineProduct lossChargeInvoiceLine;
	private InvoiceLineProduct lossChargeMaxInvoiceLine;
	private int lossChargedQty;
	/**
	 * maxFreeOfCharge and freeOfChargerQty are two ints with no link between them here; setting
	 * one does not cap the other.
	 */
	private int maxFreeOfCharge;
	/**
	 * Kept next to oldMaxInventory and temporaryMaxInventory as three separate ints; no method
	 * here derives one from another.
	 */
	private int maxInventory;
	private int oldMaxInventory;
	/**
	 * Product and size to phase in are kept as code strings, not as Product or SizeDefinition
	 * references, so they are not checked against those objects here.
	 */
	private String phaseInProductCode;
	private String phaseInSizeCode;
	private Product product;
	/**
	 * This and the two other quantities to be returned, for decrease free and replacement, are
	 * independent ints starting at 0.
	 */
	private int qtyToBeReturnedDecreaseMax;
	private int qtyToBeReturnedReplacement;
	private String remark;
	private Season season;
	private int selectFlagReturn;
	private SizeDefinition sizeDefinition;
	private QualityGrade specialGrade;
	/**
	 * Stored as short, so values beyond -32768 to 32767 cannot be kept; callers passing an int
	 * must cast.
	 */
	private short swingSuitStatus;
	private int temporaryMaxInventory;
	/**
	 * Start and end of the rent stop are stored independently, in whatever order the caller sets
	 * them.
	 */
	private Date temporaryRentStopEndDate;
	private Date temporaryRentStopStartDate;
	/**
	 * Back reference to the owning employment; WearerEmployment.wearerInventories is a separate
	 * list, so the caller sets both.
	 */
	private WearerEmployment wearerEmployment;
	/**
	 * Primitive boolean, so it reads false until set.
	 */
	private boolean personalizedGarment;
	/**
	 * Typed List rather than ArrayList, unlike allModifications, so any list implementation can be
	 * stored.
	 */
	private List<WearerInvPrice> defaultPrices;
	private int qtyToBeReturnedDecreaseFree;
	/**
	 * Held as a String, not a number or boolean, and read back exactly as stored.
	 */
	private String replStillToBeCharged;
	private int returnedQty;

	public ArrayList<WearerInventoryModification> getAllModifications() {
		return allModifications;
	}

	public void setAllModifications(ArrayList<WearerInventoryModification> allModifications) {
		this.allModifications = allModifications;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getCircInvCOG() {
		return circInvCOG;
	}

	public void setCircInvCOG(int circInvCOG) {
		this.circInvCOG = circInvCOG;
	}

	public int getCircInvLease() {
		return circInvLease;
	}

	public void setCircInvLease(int circInvLease) {
		this.circInvLease = circInvLease;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInActive() {
		return dateInActive;
	}

	public void setDateInActive(Date dateInActive) {
		this.dateInActive = dateInActive;
	}

	public int getDecreaseInventory() {
		return decreaseInventory;
	}

	public void setDecreaseInventory(int decreaseInventory) {
		this.decreaseInventory = decreaseInventory;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public Date getDummyFlagDecreaseStartDate() {
		return dummyFlagDecreaseStartDate;
	}

	public void setDummyFlagDecreaseStartDate(Date dummyFlagDecreaseStartDate) {
		this.dummyFlagDecreaseStartDate = dummyFlagDecreaseStartDate;
	}

	public Date getDummyFlagStartDate() {
		return dummyFlagStartDate;
	}

	public void setDummyFlagStartDate(Date dummyFlagStartDate) {
		this.dummyFlagStartDate = dummyFlagStartDate;
	}

	public InvoiceLineProduct getDummyLossChargeInvoiceLine() {
		return dummyLossChargeInvoiceLine;
	}

	public void setDummyLossChargeInvoiceLine(InvoiceLineProduct dummyLossChargeInvoiceLine) {
		this.dummyLossChargeInvoiceLine = dummyLossChargeInvoiceLine;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getFreeOfChargerQty() {
		return freeOfChargerQty;
	}

	public void setFreeOfChargerQty(int freeOfChargerQty) {
		this.freeOfChargerQty = freeOfChargerQty;
	}

	/**
	 * Returns the map itself, so a caller's puts change what this line reports.
	 */
	public java.util.Map<Double, Integer> getHashLossDecreaseInv() {
		return hashLossDecreaseInv;
	}

	public void setHashLossDecreaseInv(java.util.Map<Double, Integer> hashLossDecreaseInv) {
		this.hashLossDecreaseInv = hashLossDecreaseInv;
	}

	public java.util.Map<Double, Integer> getHashLossInactivePLPC() {
		return hashLossInactivePLPC;
	}

	public void setHashLossInactivePLPC(java.util.Map<Double, Integer> hashLossInactivePLPC) {
		this.hashLossInactivePLPC = hashLossInactivePLPC;
	}

	public java.util.Map<Double, Integer> getHashLossInactiveWearer() {
		return hashLossInactiveWearer;
	}

	public void setHashLossInactiveWearer(java.util.Map<Double, Integer> hashLossInactiveWearer) {
		this.hashLossInactiveWearer = hashLossInactiveWearer;
	}

	public java.util.Map<Double, Integer> getHashLossReplacement() {
		return hashLossReplacement;
	}

	public void setHashLossReplacement(java.util.Map<Double, Integer> hashLossReplacement) {
		this.hashLossReplacement = hashLossReplacement;
	}

	public Date getLossChargeDate() {
		return lossChargeDate;
	}

	public void setLossChargeDate(Date lossChargeDate) {
		this.lossChargeDate = lossChargeDate;
	}

	public InvoiceLineProduct getLossChargeInvoiceLine() {
		return lossChargeInvoiceLine;
	}

	public void setLossChargeInvoiceLine(InvoiceLineProduct lossChargeInvoiceLine) {
		this.lossChargeInvoiceLine = lossChargeInvoiceLine;
	}

	public InvoiceLineProduct getLossChargeMaxInvoiceLine() {
		return lossChargeMaxInvoiceLine;
	}

	public void setLossChargeMaxInvoiceLine(InvoiceLineProduct lossChargeMaxInvoiceLine) {
		this.lossChargeMaxInvoiceLine = lossChargeMaxInvoiceLine;
	}

	public int getLossChargedQty() {
		return lossChargedQty;
	}

	public void setLossChargedQty(int lossChargedQty) {
		this.lossChargedQty = lossChargedQty;
	}

	public int getMaxFreeOfCharge() {
		return maxFreeOfCharge;
	}

	public void setMaxFreeOfCharge(int maxFreeOfCharge) {
		this.maxFreeOfCharge = maxFreeOfCharge;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public int getOldMaxInventory() {
		return oldMaxInventory;
	}

	public void setOldMaxInventory(int oldMaxInventory) {
		this.oldMaxInventory = oldMaxInventory;
	}

	public String getPhaseInProductCode() {
		return phaseInProductCode;
	}

	public void setPhaseInProductCode(String phaseInProductCode) {
		this.phaseInProductCode = phaseInProductCode;
	}

	public String getPhaseInSizeCode() {
		return phaseInSizeCode;
	}

	public void setPhaseInSizeCode(String phaseInSizeCode) {
		this.phaseInSizeCode = phaseInSizeCode;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyToBeReturnedDecreaseMax() {
		return qtyToBeReturnedDecreaseMax;
	}

	public void setQtyToBeReturnedDecreaseMax(int qtyToBeReturnedDecreaseMax) {
		this.qtyToBeReturnedDecreaseMax = qtyToBeReturnedDecreaseMax;
	}

	public int getQtyToBeReturnedReplacement() {
		return qtyToBeReturnedReplacement;
	}

	public void setQtyToBeReturnedReplacement(int qtyToBeReturnedReplacement) {
		this.qtyToBeReturnedReplacement = qtyToBeReturnedReplacement;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public int getSelectFlagReturn() {
		return selectFlagReturn;
	}

	public void setSelectFlagReturn(int selectFlagReturn) {
		this.selectFlagReturn = selectFlagReturn;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public QualityGrade getSpecialGrade() {
		return specialGrade;
	}

	public void setSpecialGrade(QualityGrade specialGrade) {
		this.specialGrade = specialGrade;
	}

	public short getSwingSuitStatus() {
		return swingSuitStatus;
	}

	public void setSwingSuitStatus(short swingSuitStatus) {
		this.swingSuitStatus = swingSuitStatus;
	}

	public int getTemporaryMaxInventory() {
		return temporaryMaxInventory;
	}

	public void setTemporaryMaxInventory(int temporaryMaxInventory) {
		this.temporaryMaxInventory = temporaryMaxInventory;
	}

	public Date getTemporaryRentStopEndDate() {
		return temporaryRentStopEndDate;
	}

	public void setTemporaryRentStopEndDate(Date temporaryRentStopEndDate) {
		this.temporaryRentStopEndDate = temporaryRentStopEndDate;
	}

	public Date getTemporaryRentStopStartDate() {
		return temporaryRentStopStartDate;
	}

	public void setTemporaryRentStopStartDate(Date temporaryRentStopStartDate) {
		this.temporaryRentStopStartDate = temporaryRentStopStartDate;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public boolean isPersonalizedGarment() {
		return personalizedGarment;
	}

	public void setPersonalizedGarment(boolean personalizedGarment) {
		this.personalizedGarment = personalizedGarment;
	}

	public List<WearerInvPrice> getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(List<WearerInvPrice> defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public int getQtyToBeReturnedDecreaseFree() {
		return qtyToBeReturnedDecreaseFree;
	}

	public void setQtyToBeReturnedDecreaseFree(int qtyToBeReturnedDecreaseFree) {
		this.qtyToBeReturnedDecreaseFree = qtyToBeReturnedDecreaseFree;
	}

	public String getReplStillToBeCharged() {
		return replStillToBeCharged;
	}

	public void setReplStillToBeCharged(String replStillToBeCharged) {
		this.replStillToBeCharged = replStillToBeCharged;
	}

	public int getReturnedQty() {
		return returnedQty;
	}

	public void setReturnedQty(int returnedQty) {
		this.returnedQty = returnedQty;
	}

	/** Defaults of a new inventory line: active from today, nothing in circulation. */
	public void fillDefaultValues() {
		// A date already set by the caller is kept; only a null is replaced, so a second call does
		// not move it.
		if (dateActive == null) {
			// java.sql.Date wraps the millisecond count as given, so the stored value also carries
			// the time of day of the call.
			dateActive = new java.sql.Date(System.currentTimeMillis());
		}
		// Reset unconditionally, so a quantity set before this call is lost.
		circInventory = 0;
		// setDbFlag is not declared in this class; the call reaches the inherited method with 'I'.
		setDbFlag('I');
	}

	/** Whether the line selects the oldest (1) or newest (2) items when garments are returned. */
	public boolean hasFlagReturnOldestOrNewestItems() {
		// Any other value, including the default 0, gives false; for example selectFlagReturn 2
		// returns true and 3 returns false.
		return selectFlagReturn == 1 || selectFlagReturn == 2;
	}

	/**
	 * Stands beside changesPerWeek as oldMaxInventory stands beside maxInventory; nothing here
	 * copies one into the other.
	 */
	private int oldChangesPerWeek;

	public int getOldChangesPerWeek() {
		return oldChangesPerWeek;
	}

	public void setOldChangesPerWeek(int oldChangesPerWeek) {
		this.oldChangesPerWeek = oldChangesPerWeek;
	}

}
