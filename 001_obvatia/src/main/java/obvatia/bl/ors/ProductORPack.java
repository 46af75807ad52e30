package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

/**
 * ProductORPack business object.
 */
public class ProductORPack extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ProductORPack() {
	}

	public ProductORPack(long id) {
		super(id);
	}

}
