package obvatia.bl.garment;

/**
 * A price valid for a period.
 */
public interface IPOPrice {

	/**
	 * A Double, so it may be null; unboxing a null price into a double throws
	 * NullPointerException.
	 */
	Double getPrice();

}
