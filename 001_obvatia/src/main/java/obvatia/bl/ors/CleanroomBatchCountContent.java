/*
 * A counted, not individually scanned, quantity of product for a cleanroom batch customer. It
 * records the product link, size link, finishing method, delivery variations, container, weight,
 * soil count, entry workstation and a required sterilization date. Every field is set through its
 * own setter, and nothing ties one field to another.
 */
package obvatia.bl.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * CleanroomBatchCountContent business object.
 */
public class CleanroomBatchCountContent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CleanroomBatchCountContent() {
	}

	public CleanroomBatchCountContent(long id) {
		super(id);
	}

	private CleanroomBatchCustomer cleanroomBatchCustomer;
	private String customerContainer;
	/**
	 * The type is written fully qualified instead of imported; it is a plain reference that may be
	 * null.
	 */
	private obvatia.bl.delivery.DeliveryVariations deliveryVariations;
	/**
	 * A whole-number count with no lower bound here, so zero or negative values are stored as
	 * given.
	 */
	private int quantity;
	/**
	 * java.sql.Date, not java.util.Date. It is held separately from the date on the linked
	 * CleanroomBatchCustomer, and this class does not compare the two.
	 */
	private Date requiredSterilizationDate;

	public CleanroomBatchCustomer getCleanroomBatchCustomer() {
		return cleanroomBatchCustomer;
	}

	public void setCleanroomBatchCustomer(CleanroomBatchCustomer cleanroomBatchCustomer) {
		this.cleanroomBatchCustomer = cleanroomBatchCustomer;
	}

	public String getCustomerContainer() {
		return customerContainer;
	}

	public void setCustomerContainer(String customerContainer) {
		this.customerContainer = customerContainer;
	}

	public obvatia.bl.delivery.DeliveryVariations getDeliveryVariations() {
		return deliveryVariations;
	}

	public void setDeliveryVariations(obvatia.bl.delivery.DeliveryVariations deliveryVariations) {
		this.deliveryVariations = deliveryVariations;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Date getRequiredSterilizationDate() {
		return requiredSterilizationDate;
	}

	public void setRequiredSterilizationDate(Date requiredSterilizationDate) {
		this.requiredSterilizationDate = requiredSterilizationDate;
	}

	private Workstation entryWorkstation;
	private FinishingMethod finishingMethod;
	private ProductLink productLink;
	/**
	 * A double defaulting to 0, kept apart from the product link's own data.
	 */
	private double productWeight;
	private SizeDefinitionLink sizeDefinitionLink;
	/**
	 * A link to the SoilCount this counted row belongs to; it is null when none is set.
	 */
	private SoilCount soilCount;

	public Workstation getEntryWorkstation() {
		return entryWorkstation;
	}

	public void setEntryWorkstation(Workstation entryWorkstation) {
		this.entryWorkstation = entryWorkstation;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public double getProductWeight() {
		return productWeight;
	}

	public void setProductWeight(double productWeight) {
		this.productWeight = productWeight;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
	}

}
