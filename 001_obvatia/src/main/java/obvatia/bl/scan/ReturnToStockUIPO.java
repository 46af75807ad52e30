/*
 * Carries the inputs for one return-to-stock action on a single unique item. The item, product
 * list entry, size and reason are held as object references, and the rest as ints, a double, a
 * list and a flag. Values are stored as set; nothing derives calculatedPercentage from
 * enteredPercentage or normLifeTime.
 */
package obvatia.bl.scan;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.ResidualValueAmtPerc;

/**
 * Business object: return to stock uipo.
 */
public class ReturnToStockUIPO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Any int is accepted; the class gives no meaning to its values.
	 */
	private int action;
	private double calculatedPercentage;
	private ResidualValueAmtPerc enteredPercentage;
	private int normLifeTime;
	/**
	 * The accessors are getPLPC and setPLPC, so the property name worked out by bean introspection
	 * is PLPC, which differs from the field spelling.
	 */
	private ProductListPerCustomer pLPC;
	private QualityGrade qualityGrade;
	private ReasonCode reasonCode;
	/**
	 * A primitive long that reads 0 when unset, whereas RaggedItem keeps the same-named value as a
	 * nullable Long. Passing a null Long from there into this setter throws NullPointerException
	 * on unboxing.
	 */
	private long replacementWorkOrderID;
	/**
	 * A raw ArrayList; elements must be cast when read, and the setter keeps the caller's list
	 * object.
	 */
	private ArrayList scanFlags;
	/**
	 * Named size, not sizeDefinition, so its accessors are getSize and setSize.
	 */
	private SizeDefinition size;
	/**
	 * An int code that accepts any value; it is separate from action and not checked against it.
	 */
	private int transactionType;
	private UniqueItem uniqueItem;
	private boolean createWearerGarmBudgetTrans;

	public ReturnToStockUIPO() {
	}

	public ReturnToStockUIPO(long id) {
		super(id);
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public double getCalculatedPercentage() {
		return calculatedPercentage;
	}

	public void setCalculatedPercentage(double calculatedPercentage) {
		this.calculatedPercentage = calculatedPercentage;
	}

	public ResidualValueAmtPerc getEnteredPercentage() {
		return enteredPercentage;
	}

	public void setEnteredPercentage(ResidualValueAmtPerc enteredPercentage) {
		this.enteredPercentage = enteredPercentage;
	}

	public int getNormLifeTime() {
		return normLifeTime;
	}

	public void setNormLifeTime(int normLifeTime) {
		this.normLifeTime = normLifeTime;
	}

	public ProductListPerCustomer getPLPC() {
		return pLPC;
	}

	public void setPLPC(ProductListPerCustomer pLPC) {
		this.pLPC = pLPC;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public long getReplacementWorkOrderID() {
		return replacementWorkOrderID;
	}

	public void setReplacementWorkOrderID(long replacementWorkOrderID) {
		this.replacementWorkOrderID = replacementWorkOrderID;
	}

	public ArrayList getScanFlags() {
		return scanFlags;
	}

	public void setScanFlags(ArrayList scanFlags) {
		this.scanFlags = scanFlags;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public boolean isCreateWearerGarmBudgetTrans() {
		return createWearerGarmBudgetTrans;
	}

	public void setCreateWearerGarmBudgetTrans(boolean createWearerGarmBudgetTrans) {
		this.createWearerGarmBudgetTrans = createWearerGarmBudgetTrans;
	}

}
