package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * OOSAction business object.
 */
public class OOSAction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** ID of the out-of-stock action that reserves items from the stock room. */
	public static final long ACTION_RESERVE_ITEMS_FROM_STOCKROOM = 1;

	public OOSAction() {
	}

	public OOSAction(long id) {
		super(id);
	}

}
