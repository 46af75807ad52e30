/*
 * Extends InvoiceLine with the fields of a product line: the product, its group, size, finishing
 * method and weighing category, the wearer employment, delivered, inventory, soil and abused
 * quantities, minimums, replacement and adjustment prices, and credit flags. Like its parent it
 * only stores and returns values and computes nothing. It inherits all of InvoiceLine's fields and
 * setters, and replaces the parent's adjustment reason with a field of its own.
 */
package obvatia.bl.billing;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.PersistentObject;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.WeighingCategory;

/**
 * Business object InvoiceLineProduct.
 */
public class InvoiceLineProduct extends InvoiceLine {

	public InvoiceLineProduct() {
	}

	/**
	 * Implicitly runs InvoiceLine's no-argument constructor and then calls setID, rather than
	 * passing the id on through InvoiceLine(long id).
	 */
	public InvoiceLineProduct(long id) {
		setID(id);
	}

	/**
	 * The quantity fields mix types: abused, inventory, soil and minimum quantities and
	 * adjustmentDeliveredQty are longs, and deliveredQty is a double, so moving a value from
	 * deliveredQty into one of the longs needs a cast that drops the fraction.
	 */
	private long abusedQuantity;
	private long adjustmentDeliveredQty;
	/**
	 * Shadows InvoiceLine's private field of the same name; the getter and setter below override
	 * the parent's, so any call on a product line, even through an InvoiceLine reference, reads
	 * and writes this field.
	 */
	private ReasonCode adjustmentReason;
	/**
	 * A bare int code with no constants defined here; it is 0 until set.
	 */
	private int billingMethod;
	private double deliveredQty;
	private FinishingMethod finishingMethod;
	private long inventoryQty;
	private long invoiceQtyColumn;
	/**
	 * pLPC and productListPerCustomer are two separate fields of the same type; setPLPC does not
	 * fill productListPerCustomer, so a reader must use the one the writer set.
	 */
	private ProductListPerCustomer pLPC;
	/**
	 * An int stored as given; nothing here multiplies price by it.
	 */
	private int priceFactor;
	private Product product;
	private ProductGroup productGroup;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * An int value, not a Product reference like product above.
	 */
	private int relatedProduct;
	private SizeDefinition sizeDefinition;
	private WearerEmployment wearerEmployment;
	private WeighingCategory weighingCategory;
	/**
	 * credit and fullCreditAmount are independent flags; nothing here links them, so
	 * fullCreditAmount can be true while credit is false.
	 */
	private boolean credit;
	private boolean fullCreditAmount;
	private double adjustmentPrice;
	/**
	 * delayedEvenExchange, lossWeeksToGo, qtyOverUnderUse and soilCountMethod are ints with no
	 * constants or ranges defined in this class; each is 0 until set.
	 */
	private int delayedEvenExchange;
	private int lossWeeksToGo;
	/**
	 * Minimum percentage and quantity are only stored; this class checks neither against
	 * deliveredQty or billedQty.
	 */
	private double minPercentage;
	private long minQuantity;
	private int qtyOverUnderUse;
	/**
	 * Kept apart from the inherited price and from adjustmentPrice; none of these is derived from
	 * another here.
	 */
	private double replacementPrice;
	private int soilCountMethod;
	private long soilQuantity;

	public long getAbusedQuantity() {
		return abusedQuantity;
	}

	public void setAbusedQuantity(long abusedQuantity) {
		this.abusedQuantity = abusedQuantity;
	}

	public long getAdjustmentDeliveredQty() {
		return adjustmentDeliveredQty;
	}

	public void setAdjustmentDeliveredQty(long adjustmentDeliveredQty) {
		this.adjustmentDeliveredQty = adjustmentDeliveredQty;
	}

	/**
	 * Overrides InvoiceLine.getAdjustmentReason and returns this class's field; the parent's field
	 * is not consulted.
	 */
	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	/**
	 * Sets only this class's field; the parent's adjustmentReason stays null on product lines.
	 */
	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public long getInventoryQty() {
		return inventoryQty;
	}

	public void setInventoryQty(long inventoryQty) {
		this.inventoryQty = inventoryQty;
	}

	public long getInvoiceQtyColumn() {
		return invoiceQtyColumn;
	}

	public void setInvoiceQtyColumn(long invoiceQtyColumn) {
		this.invoiceQtyColumn = invoiceQtyColumn;
	}

	public ProductListPerCustomer getPLPC() {
		return pLPC;
	}

	public void setPLPC(ProductListPerCustomer pLPC) {
		this.pLPC = pLPC;
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	/** The code of the customer's delivery scheme the rent line was priced for (BM6 rent). */
	private String deliverySchemeCode;

	public String getDeliverySchemeCode() {
		return deliverySchemeCode;
	}

	public void setDeliverySchemeCode(String deliverySchemeCode) {
		this.deliverySchemeCode = deliverySchemeCode;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public int getRelatedProduct() {
		return relatedProduct;
	}

	public void setRelatedProduct(int relatedProduct) {
		this.relatedProduct = relatedProduct;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public boolean isCredit() {
		return credit;
	}

	public void setCredit(boolean credit) {
		this.credit = credit;
	}

	public boolean isFullCreditAmount() {
		return fullCreditAmount;
	}

	public void setFullCreditAmount(boolean fullCreditAmount) {
		this.fullCreditAmount = fullCreditAmount;
	}

	public double getAdjustmentPrice() {
		return adjustmentPrice;
	}

	public void setAdjustmentPrice(double adjustmentPrice) {
		this.adjustmentPrice = adjustmentPrice;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public int getLossWeeksToGo() {
		return lossWeeksToGo;
	}

	public void setLossWeeksToGo(int lossWeeksToGo) {
		this.lossWeeksToGo = lossWeeksToGo;
	}

	public double getMinPercentage() {
		return minPercentage;
	}

	public void setMinPercentage(double minPercentage) {
		this.minPercentage = minPercentage;
	}

	public long getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(long minQuantity) {
		this.minQuantity = minQuantity;
	}

	public int getQtyOverUnderUse() {
		return qtyOverUnderUse;
	}

	public void setQtyOverUnderUse(int qtyOverUnderUse) {
		this.qtyOverUnderUse = qtyOverUnderUse;
	}

	public double getReplacementPrice() {
		return replacementPrice;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public long getSoilQuantity() {
		return soilQuantity;
	}

	public void setSoilQuantity(long soilQuantity) {
		this.soilQuantity = soilQuantity;
	}

}
