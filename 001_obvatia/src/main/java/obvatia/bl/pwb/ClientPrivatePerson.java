package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class ClientPrivatePerson extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ClientPrivatePerson() {
	}

	public ClientPrivatePerson(long id) {
		super(id);
	}

}
