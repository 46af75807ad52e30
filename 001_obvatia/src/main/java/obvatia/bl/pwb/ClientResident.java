package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class ClientResident extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ClientResident() {
	}

	public ClientResident(long id) {
		super(id);
	}

}
