package obvatia.forms;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a log file (for example the log of a failed database script) in a dialog.
 */
public class LogViewer extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner the console window, may be null
	 * @param logName the log file, relative to the folder, or absolute
	 * @param folder the folder of the log, or null for the working folder
	 */
	public LogViewer(Frame owner, String logName, String folder) {
		// Non-modal, so the console stays usable while it is open; the title is the log name.
		super(owner, logName, false);
		Path path = folder == null ? Paths.get(logName) : Paths.get(folder, logName);
		JTextArea text = new JTextArea(30, 100);
		text.setEditable(false);
		try {
			// The whole file is read into memory and decoded as UTF-8.
			text.setText(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A read failure is shown in the text area instead of being thrown.
			text.setText("Cannot read " + path.toAbsolutePath() + ": " + e.getMessage());
		}
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		pack();
		if (!java.awt.GraphicsEnvironment.isHeadless()) {
			setVisible(true);
		}
	}
}
