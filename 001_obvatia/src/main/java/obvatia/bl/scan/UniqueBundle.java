/*
 * Holds one bundle's data as plain properties: owner, business unit, product and size, finishing
 * method, stay, status, ID code and two counts. Every setter stores the given value or reference
 * as it is, and no method reads one field to check another. Unset references stay null, and the
 * two int counts start at 0.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: unique bundle.
 */
public class UniqueBundle extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Status status;
	private String contentsType;
	/**
	 * A java.sql.Date keeps only the day, unlike the Timestamp that each bundle-item link keeps
	 * for its scan.
	 */
	private Date creationDate;
	private Customer customer;
	private FinishingMethod finishingMethod;
	/**
	 * Stored separately from quantity; neither setter reads the other field, so any limit between
	 * the two is up to the callers.
	 */
	private int maxQuantity;
	/**
	 * String ID code of the bundle; UniqueItem holds a field with the same name and type.
	 */
	private String primaryID;
	private Product product;
	private int quantity;
	private SizeDefinition sizeDefinition;
	private Stay stay;

	public UniqueBundle() {
	}

	/**
	 * The id goes to PersistentObject; all other fields keep their defaults until they are set.
	 */
	public UniqueBundle(long id) {
		super(id);
	}

	public String getContentsType() {
		return contentsType;
	}

	public void setContentsType(String contentsType) {
		this.contentsType = contentsType;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

}
