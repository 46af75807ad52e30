/*
 * A modal dialog that offers the given names in a combo box; a caller that shows it waits until it
 * closes and then reads the choice from getTablespace.
 */
package obvatia.dal.session;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the administrator pick the tablespace for new database objects.
 */
public class TablespaceChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel message = new JLabel();
	private final JLabel label = new JLabel();
	private final JComboBox<String> tablespaces;
	private String tablespace;

	public TablespaceChooser(JFrame parent, ArrayList<String> data) {
		super(parent, "Tablespace", true);
		// With an empty list the box has no selection, so OK stores null.
		tablespaces = new JComboBox<>(data.toArray(new String[0]));
		JPanel center = new JPanel(new FlowLayout());
		center.add(label);
		center.add(tablespaces);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// Only the OK button sets the choice; closing the window any other way leaves it null.
			tablespace = (String) tablespaces.getSelectedItem();
			dispose();
		});
		getContentPane().add(message, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(ok, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Sets the text shown above the combo box; setLabelMessage sets the label beside it.
	 */
	public void setMessage(String text) {
		message.setText(text);
	}

	public void setLabelMessage(String text) {
		label.setText(text);
	}

	/** The tablespace chosen, or null when the dialog was closed without a choice. */
	public String getTablespace() {
		return tablespace;
	}
}
