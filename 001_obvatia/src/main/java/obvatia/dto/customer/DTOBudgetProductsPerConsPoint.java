package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: budget products per cons point.
 */
public class DTOBudgetProductsPerConsPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The customer product line, its product and size, and whether it is kept out of the distribution point's budget. */
	private long productListPerCustomerID;
	/**
	 * Ids default to 0 when never set, and no setter checks them.
	 */
	private long productID;
	private long sizeDefinitionID;
	/**
	 * Primitive, so a line counts toward the budget until setNoBudget(true) is called.
	 */
	private boolean noBudget;

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public boolean isNoBudget() {
		return noBudget;
	}

	public void setNoBudget(boolean noBudget) {
		this.noBudget = noBudget;
	}
}
