package obvatia.bl.applicationaccess;

/**
 * ReassignContacts.
 */
public class ReassignContacts implements java.io.Serializable {

	private static final long serialVersionUID = 1L;



	public ReassignContacts() {
	}

	// TODO /*?*/Object showMessage(String p0)   e.g. reassignContacts.showMessage(msg); reassignContacts.showMessage(ABSStringUtils.rightPad("", 120, '-')); String toUserName = AppServer.getInstance().ge
}
