/*
 * Records one emblem event as a persistent bean. It covers the item, wearer employment, product
 * and size concerned, the emblem product and template line, a business unit and distribution
 * point, plus amounts, a quantity, a type, a status and an issue date. All members are plain
 * fields with getters and setters, and the class computes or checks nothing.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: emblem history.
 */
public class EmblemHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * amount and emblemCharge are separate doubles, both 0 until set; neither is derived here from
	 * the other or from quantity.
	 */
	private double amount;
	private BusinessUnit businessUnit;
	private DistributionPoint distributionPoint;
	private double emblemCharge;
	/**
	 * emblemProduct and product are two independent Product links; nothing here requires them to
	 * differ.
	 */
	private Product emblemProduct;
	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * emblemType and status are raw ints, and this class defines no allowed values for them.
	 */
	private int emblemType;
	/**
	 * A java.sql.Date, null until set.
	 */
	private Date issueDate;
	private Product product;
	/**
	 * Stored as a long, zero until set, and not checked for sign.
	 */
	private long quantity;
	private SizeDefinition sizeDefinition;
	private int status;
	/**
	 * Both a UniqueItem and a WearerEmployment can be linked; either may stay null, since no
	 * constructor sets them.
	 */
	private UniqueItem uniqueItem;
	private WearerEmployment wearerEmployment;

	public EmblemHistory() {
	}

	public EmblemHistory(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getEmblemCharge() {
		return emblemCharge;
	}

	public void setEmblemCharge(double emblemCharge) {
		this.emblemCharge = emblemCharge;
	}

	public Product getEmblemProduct() {
		return emblemProduct;
	}

	public void setEmblemProduct(Product emblemProduct) {
		this.emblemProduct = emblemProduct;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

}
