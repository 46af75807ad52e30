package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockTransferHeader business object.
 */
public class StockTransferHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockTransferHeader() {
	}

	public StockTransferHeader(long id) {
		super(id);
	}

}
