/*
 * Holds one line of a work order: the product, size and finishing method ordered, its quantities
 * in their different states, its price data and dates, and links to its work order, purchase order
 * line, emblems and modifications. It is a plain bean: the fields are read and written only
 * through getters and setters, and nothing is computed or checked. Setters store references as
 * given, and the list getters return the stored lists themselves, so a caller that changes a
 * returned list changes the line's list.
 */
package obvatia.bl.garment;

import obvatia.bl.plant.Employee;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * WorkOrderLine business object.
 */
public class WorkOrderLine extends PersistentObject {

	/**
	 * A fixed serial version, so serialized forms stay readable across builds only while the
	 * fields still match.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its Java default: quantities and codes 0, prices 0.0, flags false,
	 * references and lists null.
	 */
	public WorkOrderLine() {
	}

	/**
	 * The id is passed up to PersistentObject, and every other field keeps its default.
	 */
	public WorkOrderLine(long id) {
		super(id);
	}

	/**
	 * Null until set; nothing here creates an empty list, so callers must check for null before
	 * they loop over it.
	 */
	private ArrayList<WorkOrderLineEmblem> allEmblems;
	/**
	 * An untyped list, so any kind of object can be stored in it and readers must cast what they
	 * take out.
	 */
	private ArrayList allWorkOrderLineModification;
	private int approvalStatus;
	private double discount;
	private Date expectedDate;
	private FinishingMethod finishingMethod;
	/**
	 * Boxed Long ids, so an element can be null and unboxing it would throw.
	 */
	private ArrayList<Long> garmentSalesHistoryIDs;
	private Date internalShippingDate;
	private WearerInventory oldWearerInventory;
	private int prewash;
	private Product product;
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * The quantity fields are independent ints: no relation among them is kept, so a filled or
	 * picked count above the ordered count is accepted as it is.
	 */
	private int quantityCancelled;
	private int quantityFilled;
	private int quantityOrdered;
	private int quantityPicked;
	private int quantityReturned;
	private int quantityTODO;
	private int quantityToBeCredited;
	private ReasonCode reasonCode;
	/**
	 * Replace option, prewash, approval status and the price codes are ints stored as given, with
	 * no range check.
	 */
	private int replaceOption;
	private QualityGrade requestedGrade;
	private double salesPrice;
	private SizeDefinition sizeDefinition;
	private Date startRentDate;
	/**
	 * A back-reference to the owning work order; setting it does not add this line to that order.
	 */
	private WorkOrder workOrder;
	private boolean codeUniquely;
	private Date completionDate;
	private char dbFlag;
	private EmblemTemplate emblemTemplate;
	private String instructions;
	private int manualPriceChange;
	private int salesPriceOrigin;

	/**
	 * Returns the stored list itself, which may be null.
	 */
	public ArrayList<WorkOrderLineEmblem> getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(ArrayList<WorkOrderLineEmblem> allEmblems) {
		this.allEmblems = allEmblems;
	}

	/**
	 * Returns the stored untyped list, which may be null.
	 */
	public ArrayList getAllWorkOrderLineModification() {
		return allWorkOrderLineModification;
	}

	public void setAllWorkOrderLineModification(ArrayList allWorkOrderLineModification) {
		this.allWorkOrderLineModification = allWorkOrderLineModification;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public Date getExpectedDate() {
		return expectedDate;
	}

	public void setExpectedDate(Date expectedDate) {
		this.expectedDate = expectedDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ArrayList<Long> getGarmentSalesHistoryIDs() {
		return garmentSalesHistoryIDs;
	}

	public void setGarmentSalesHistoryIDs(ArrayList<Long> garmentSalesHistoryIDs) {
		this.garmentSalesHistoryIDs = garmentSalesHistoryIDs;
	}

	public Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInternalShippingDate(Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate;
	}

	public WearerInventory getOldWearerInventory() {
		return oldWearerInventory;
	}

	public void setOldWearerInventory(WearerInventory oldWearerInventory) {
		this.oldWearerInventory = oldWearerInventory;
	}

	public int getPrewash() {
		return prewash;
	}

	public void setPrewash(int prewash) {
		this.prewash = prewash;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityPicked() {
		return quantityPicked;
	}

	public void setQuantityPicked(int quantityPicked) {
		this.quantityPicked = quantityPicked;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public int getQuantityTODO() {
		return quantityTODO;
	}

	public void setQuantityTODO(int quantityTODO) {
		this.quantityTODO = quantityTODO;
	}

	public int getQuantityToBeCredited() {
		return quantityToBeCredited;
	}

	public void setQuantityToBeCredited(int quantityToBeCredited) {
		this.quantityToBeCredited = quantityToBeCredited;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getReplaceOption() {
		return replaceOption;
	}

	public void setReplaceOption(int replaceOption) {
		this.replaceOption = replaceOption;
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	/**
	 * False until set.
	 */
	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public int getManualPriceChange() {
		return manualPriceChange;
	}

	public void setManualPriceChange(int manualPriceChange) {
		this.manualPriceChange = manualPriceChange;
	}

	/**
	 * Returns the stored int unchanged, 0 until set.
	 */
	public int getSalesPriceOrigin() {
		return salesPriceOrigin;
	}

	public void setSalesPriceOrigin(int salesPriceOrigin) {
		this.salesPriceOrigin = salesPriceOrigin;
	}

	/**
	 * Declared apart from the other fields but held the same way: null until set, stored as given.
	 */
	private Employee salesEmployee1;

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

}
