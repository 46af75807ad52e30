/*
 * Pairs a product id with a compliancy flag in a serializable bean; an instance that is built but
 * never set reads as product 0 and not compliant.
 */
package obvatia.dto.contract;

import java.io.Serializable;

/**
 * Data transfer object: product compliancy status.
 */
public class DTOProductCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	private boolean compliant;

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}
}
