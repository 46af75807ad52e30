package obvatia.bl.billing;

import java.util.Objects;

/**
 * Composite map key made of product, invoice line type and subtype. The fields are mutable, so a
 * key must not be changed while it is stored in a hash map, or lookups will fail.
 */
public class TurnoverGroupKey {
	private long productID;
	private long invoiceLineType;
	private long invoiceLineSubType;

	/**
	 * @param productID
	 * @param invoiceLineType
	 * @param invoiceLineSubType
	 */
	public TurnoverGroupKey(long productID, long invoiceLineType,
			long invoiceLineSubType) {
		super();
		this.productID = productID;
		this.invoiceLineType = invoiceLineType;
		this.invoiceLineSubType = invoiceLineSubType;
	}
	/**
	 * @return the productID
	 */
	public long getProductID() {
		return productID;
	}
	/**
	 * @param productID the productID to set
	 */
	public void setProductID(long productID) {
		this.productID = productID;
	}
	/**
	 * @return the invoiceLineType
	 */
	public long getInvoiceLineType() {
		return invoiceLineType;
	}
	/**
	 * @param invoiceLineType the invoiceLineType to set
	 */
	public void setInvoiceLineType(long invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}
	/**
	 * @return the invoiceLineSubType
	 */
	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}
	/**
	 * @param invoiceLineSubType the invoiceLineSubType to set
	 */
	public void setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
	}
	
	
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so keys that are equal always produce the same
		// hash.
		return Objects.hash(invoiceLineSubType, invoiceLineType, productID);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a plain key.
		if (getClass() != obj.getClass())
			return false;
		TurnoverGroupKey other = (TurnoverGroupKey) obj;
		return invoiceLineSubType == other.invoiceLineSubType && invoiceLineType == other.invoiceLineType
				&& productID == other.productID;
	}
	
	
	
}
