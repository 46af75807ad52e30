/*
 * Carries the inputs for one return-to-stock action as bare long IDs, such as customerID,
 * productID, sizeID and stockroomID, plus lists, percentages and flags. Everything is stored as
 * set. Nothing validates the IDs or derives calculatedPercentage from enteredPercentage and
 * normLifeTime.
 */
package obvatia.bl.scan;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.exceptions.ServerArchipelException;

/**
 * Business object: return to stock non uipo.
 */
public class ReturnToStockNonUIPO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long wEmplID;
	private int action;
	private double calculatedPercentage;
	/**
	 * Like the other primitive IDs here, it reads 0 when unset, so an unset ID can't be told apart
	 * from an ID of zero.
	 */
	private long customerID;
	private long defaultBUID;
	private long dipID;
	/**
	 * A raw ArrayList, so element types are not checked at compile time. A reader must cast each
	 * element, and a wrong type only fails at runtime with ClassCastException.
	 */
	private ArrayList emblems;
	/**
	 * Typed as ResidualValueAmtPerc despite its name, while calculatedPercentage is a plain
	 * double; null until set.
	 */
	private ResidualValueAmtPerc enteredPercentage;
	/**
	 * A raw list like emblems. The setter keeps the caller's list object, so later additions to
	 * that list show here.
	 */
	private ArrayList nonUniqueItems;
	private int normLifeTime;
	private long productID;
	private QualityGrade qualityGrade;
	private ReasonCode reasonCode;
	private long sizeID;
	private long stockroomID;
	/**
	 * A StockRoomLocation list, the only typed list in this class; it may be null.
	 */
	private ArrayList<StockRoomLocation> stockroomLocations;
	/**
	 * Both flags default to false and are set independently.
	 */
	private boolean createWearerGarmBudgetTrans;
	private boolean customerRelated;
	/**
	 * Any int is accepted, including 0 and negative values.
	 */
	private int quantity;

	public ReturnToStockNonUIPO() {
	}

	public ReturnToStockNonUIPO(long id) {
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

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDefaultBUID() {
		return defaultBUID;
	}

	public void setDefaultBUID(long defaultBUID) {
		this.defaultBUID = defaultBUID;
	}

	public long getDipID() {
		return dipID;
	}

	public void setDipID(long dipID) {
		this.dipID = dipID;
	}

	public ArrayList getEmblems() {
		return emblems;
	}

	public void setEmblems(ArrayList emblems) {
		this.emblems = emblems;
	}

	public ResidualValueAmtPerc getEnteredPercentage() {
		return enteredPercentage;
	}

	public void setEnteredPercentage(ResidualValueAmtPerc enteredPercentage) {
		this.enteredPercentage = enteredPercentage;
	}

	public ArrayList getNonUniqueItems() {
		return nonUniqueItems;
	}

	public void setNonUniqueItems(ArrayList nonUniqueItems) {
		this.nonUniqueItems = nonUniqueItems;
	}

	public int getNormLifeTime() {
		return normLifeTime;
	}

	public void setNormLifeTime(int normLifeTime) {
		this.normLifeTime = normLifeTime;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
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

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getStockroomID() {
		return stockroomID;
	}

	public void setStockroomID(long stockroomID) {
		this.stockroomID = stockroomID;
	}

	public ArrayList<StockRoomLocation> getStockroomLocations() {
		return stockroomLocations;
	}

	public void setStockroomLocations(ArrayList<StockRoomLocation> stockroomLocations) {
		this.stockroomLocations = stockroomLocations;
	}

	public boolean isCreateWearerGarmBudgetTrans() {
		return createWearerGarmBudgetTrans;
	}

	public void setCreateWearerGarmBudgetTrans(boolean createWearerGarmBudgetTrans) {
		this.createWearerGarmBudgetTrans = createWearerGarmBudgetTrans;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Returns the same field as getWEmplID, but its throws clause makes callers handle
	 * ServerArchipelException as that type requires. getWEmplID gives the same value without the
	 * clause.
	 */
	public long getwEmplID() throws ServerArchipelException {
		return wEmplID;
	}

	public long getWEmplID() {
		return wEmplID;
	}

	public void setWEmplID(long wEmplID) {
		this.wEmplID = wEmplID;
	}

}
