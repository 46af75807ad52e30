/*
 * Describes one emblem on a work order line: the emblem product and its size, where it is placed,
 * the template line it comes from, up to three lines of lettering, the requested, issued and
 * reserved quantities, a price, and a list of names. It is a plain bean of getters and setters
 * with no checks or derived values. The emblem refers to its line by object, while its names point
 * back to it only by id.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.PersistentObject;

/**
 * WorkOrderLineEmblem business object.
 */
public class WorkOrderLineEmblem extends PersistentObject {

	/**
	 * A fixed serial version, so serialized forms stay readable across builds only while the
	 * fields still match.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its Java default: counts 0, flags false, references and lists null.
	 */
	public WorkOrderLineEmblem() {
	}

	public WorkOrderLineEmblem(long id) {
		super(id);
	}

	/**
	 * Attachment and style codes are ints stored as given, with no range check.
	 */
	private int attachmentBy;
	/**
	 * Null until set. The name objects refer back to their emblem by id, so their ids must be kept
	 * in step with this emblem's id by whoever builds them.
	 */
	private ArrayList<WorkOrderLineEmblemName> emblemNames;
	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * Three separate lettering fields with no length or content check; any of them may stay null.
	 */
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private ArrayList<Long> garmentSalesHistoryIDs;
	private Placement placement;
	private Product product;
	/**
	 * The issued, requested and reserved counts are independent: nothing stops the issued count
	 * from going above the requested count.
	 */
	private int qtyIssued;
	private int qtyRequested;
	private double salesPrice;
	private SizeDefinition sizeDefinition;
	private int styleCode;
	/**
	 * A back-reference to the owning line; setting it does not add this emblem to that line's
	 * emblem list.
	 */
	private WorkOrderLine workOrderLine;
	private boolean customerSupplied;
	private boolean embroideryLettering;
	private char dbFlag;
	private int quantityReserved;

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	/**
	 * Returns the stored list itself, which may be null.
	 */
	public ArrayList<WorkOrderLineEmblemName> getEmblemNames() {
		return emblemNames;
	}

	public void setEmblemNames(ArrayList<WorkOrderLineEmblemName> emblemNames) {
		this.emblemNames = emblemNames;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public ArrayList<Long> getGarmentSalesHistoryIDs() {
		return garmentSalesHistoryIDs;
	}

	public void setGarmentSalesHistoryIDs(ArrayList<Long> garmentSalesHistoryIDs) {
		this.garmentSalesHistoryIDs = garmentSalesHistoryIDs;
	}

	public Placement getPlacement() {
		return placement;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyIssued() {
		return qtyIssued;
	}

	public void setQtyIssued(int qtyIssued) {
		this.qtyIssued = qtyIssued;
	}

	public int getQtyRequested() {
		return qtyRequested;
	}

	public void setQtyRequested(int qtyRequested) {
		this.qtyRequested = qtyRequested;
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

	public int getStyleCode() {
		return styleCode;
	}

	public void setStyleCode(int styleCode) {
		this.styleCode = styleCode;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	/**
	 * False until set.
	 */
	public boolean isCustomerSupplied() {
		return customerSupplied;
	}

	public void setCustomerSupplied(boolean customerSupplied) {
		this.customerSupplied = customerSupplied;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	/**
	 * Returns the stored count unchanged, 0 until set.
	 */
	public int getQuantityReserved() {
		return quantityReserved;
	}

	public void setQuantityReserved(int quantityReserved) {
		this.quantityReserved = quantityReserved;
	}

}
