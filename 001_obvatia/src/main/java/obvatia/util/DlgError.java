package obvatia.util;

import java.awt.Frame;

import javax.swing.JOptionPane;

import obvatia.exceptions.ServerArchipelException;

/**
 * Shows a server error to the user of a desktop tool.
 */
public class DlgError {

	public DlgError(Frame owner, ServerArchipelException ex) {
		// The original message goes on a second line only when it differs, so the same text never
		// shows twice.
		String detail = ex.getOriginalMessage() != null && !ex.getOriginalMessage().equals(ex.getMessage())
				? "\n" + ex.getOriginalMessage() : "";
		// A modal dialog: the constructor returns when the user closes it.
		JOptionPane.showMessageDialog(owner, ex.getMessage() + detail, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
