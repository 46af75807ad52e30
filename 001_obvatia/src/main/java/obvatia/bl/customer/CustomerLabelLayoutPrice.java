package obvatia.bl.customer;

/**
 * Customer label layout price.
 */
public class CustomerLabelLayoutPrice extends GenericPrice {

	/**
	 * For a new price; the id form refers to a stored one.
	 */
	public CustomerLabelLayoutPrice() {
	}

	public CustomerLabelLayoutPrice(long id) {
		super(id);
	}

	/** The customer and the kind of label (1 code label, 2 name label) the price is for. */
	private long customerID;
	private int labelLayoutPriceType;

}
