package obvatia.dto.ra;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * The customers' contacts as they now stand on the server.
 */
public class ContactDataSyncResponse extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * The list is held as given, not copied, and stays null until set.
	 */
	private List<ContactDTO> contacts;

	public List<ContactDTO> getContacts() {
		return contacts;
	}

	public void setContacts(List<ContactDTO> contacts) {
		this.contacts = contacts;
	}
}
