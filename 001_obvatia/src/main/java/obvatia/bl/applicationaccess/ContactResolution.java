package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;

/**
 * ContactResolution.
 */
public class ContactResolution extends DescriptionObject {

	private static final long serialVersionUID = 1L;



	public ContactResolution() {
	}

	public ContactResolution(long id) {
		setID(id);
	}

}
