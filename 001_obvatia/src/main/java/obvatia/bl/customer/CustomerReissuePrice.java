package obvatia.bl.customer;

/**
 * Customer reissue price.
 */
public class CustomerReissuePrice extends GenericPrice {

	/** The product of the customer's list the price is for. */
	private long productListPerCustomerID;

	/**
	 * For a new price; the id form refers to a stored one.
	 */
	public CustomerReissuePrice() {
	}

	public CustomerReissuePrice(long id) {
		super(id);
	}

}
