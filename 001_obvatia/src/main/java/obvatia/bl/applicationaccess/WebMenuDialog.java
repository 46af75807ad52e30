/*
 * Persistent record holding one Dialogs reference; the id constructor sets only the key and leaves
 * the dialog null until setDialog.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * WebMenuDialog.
 */
public class WebMenuDialog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialog;

	public WebMenuDialog() {
	}

	public WebMenuDialog(long id) {
		setID(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}
}
