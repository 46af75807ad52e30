/*
 * Records a new sequence number for one product of one customer, as three plain fields with
 * accessors.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * A changed display sequence of a product on the Linen Assistant.
 */
public class LAProductSeqChangesTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long productID;
	/**
	 * An int that defaults to 0, so a sequence that was never set reads as position 0.
	 */
	private int sequence;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
