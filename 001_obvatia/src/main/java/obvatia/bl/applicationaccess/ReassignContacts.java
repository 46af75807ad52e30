package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The report of a reassignment of contacts to another user: the lines the server writes
 * while it reassigns, for the client to show.
 */
public class ReassignContacts implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getMessages returns this same list, in the order showMessage added the lines; callers can
	 * change it.
	 */
	private final List<String> messages = new ArrayList<>();

	public void showMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
