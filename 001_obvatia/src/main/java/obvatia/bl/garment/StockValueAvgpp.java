package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * StockValueAvgpp business object.
 */
public class StockValueAvgpp extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public StockValueAvgpp() {
	}

	public StockValueAvgpp(long id) {
		super(id);
	}

}
