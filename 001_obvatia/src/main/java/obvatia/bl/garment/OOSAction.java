package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * OOSAction business object.
 */
public class OOSAction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * False until set; only the accessors below read or write it.
	 */
	private boolean advancedPurchasing;

	/** ID of the out-of-stock action that reserves items from the stock room. */
	public static final long ACTION_RESERVE_ITEMS_FROM_STOCKROOM = 1;

	public OOSAction() {
	}

	public OOSAction(long id) {
		super(id);
	}

	public boolean isAdvancedPurchasing() {
		return advancedPurchasing;
	}

	public void setAdvancedPurchasing(boolean advancedPurchasing) {
		this.advancedPurchasing = advancedPurchasing;
	}

}
