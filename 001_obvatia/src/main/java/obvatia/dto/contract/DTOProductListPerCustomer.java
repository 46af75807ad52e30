package obvatia.dto.contract;

import java.io.Serializable;

/**
 * Data transfer object: product list per customer.
 */
public class DTOProductListPerCustomer implements Serializable {

	private static final long serialVersionUID = 1L;
	/** The id of the row this line stands for. */
	private long id;
	private long finishingMethodID;
	private long productID;
	private long sizeDefinitionID;

	/**
	 * Only the row id is fixed at construction; finishing method, product and size stay 0 until
	 * their setters run.
	 */
	public DTOProductListPerCustomer(long id) {
		this.id = id;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getID() {
		return id;
	}
}
