package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class UniqueResidentialItemProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public UniqueResidentialItemProduct() {
	}

	public UniqueResidentialItemProduct(long id) {
		super(id);
	}

}
