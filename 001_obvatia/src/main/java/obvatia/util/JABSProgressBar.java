package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * A small progress dialog of the desktop tools (database tool): a bar that counts units.
 */
public class JABSProgressBar extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JProgressBar bar = new JProgressBar();

	public JABSProgressBar(Frame owner) {
		super(owner);
		// Shows the percentage as text on the bar.
		bar.setStringPainted(true);
		getContentPane().add(bar, BorderLayout.CENTER);
		setSize(400, 80);
		setLocationRelativeTo(owner);
	}

	public void setNoOfUnitsBar(int units) {
		// A new total restarts the count at 0.
		bar.setMaximum(units);
		bar.setValue(0);
	}

	public void increment() {
		// JProgressBar keeps the value within its maximum, so extra increments stay at full.
		bar.setValue(bar.getValue() + 1);
	}
}
