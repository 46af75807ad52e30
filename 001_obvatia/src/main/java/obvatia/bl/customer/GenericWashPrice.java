package obvatia.bl.customer;

/**
 * Generic wash price.
 */
public class GenericWashPrice extends GenericPrice {

	/** The price value that stands for "no wash price found". */
	public static final double WASH_PRICE_NOT_FOUND = -999.0;
	/**
	 * Compare a price with WASH_PRICE_NOT_FOUND before using it as an amount.
	 */
	public GenericWashPrice() {
	}

	public GenericWashPrice(long id) {
		super(id);
	}
}
