package obvatia.forms;

import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * The server console window: where the server runs, its state, and the users logged in.
 * Closing it stops the server.
 */
public class FrameServer extends JFrame {

	private static final long serialVersionUID = 1L;

	private static FrameServer instance;

	private final JLabel status = new JLabel();
	private final JTextArea users = new JTextArea(15, 60);
	/**
	 * A Swing Timer fires on the event thread every 5000 ms, so refresh() may update components
	 * directly.
	 */
	private final Timer refreshTimer = new Timer(5000, e -> refresh());

	private FrameServer() {
		super("Application server");
		users.setEditable(false);
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(users), BorderLayout.CENTER);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Disposing fires windowClosed, which stops the timer and exits the JVM, ending the
		// server.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				refreshTimer.stop();
				System.exit(0);
			}
		});
		pack();
		refresh();
		refreshTimer.start();
	}

	/** The console window, or null when the server runs without one. */
	public static synchronized FrameServer getInstance() {
		return instance;
	}

	/** Creates and shows the console window. */
	public static synchronized FrameServer showConsole() {
		// One console per JVM; later calls reuse and reshow it.
		if (instance == null) {
			instance = new FrameServer();
		}
		// Made visible on the event thread, though the window is built on the caller's thread.
		SwingUtilities.invokeLater(() -> instance.setVisible(true));
		return instance;
	}

	/** This console runs inside the server it shows, never against a remote one. */
	public static boolean isRemoteServer() {
		return false;
	}

	/** Shows the server's state and the users logged in (on the event thread). */
	public void refresh() {
		// Before the AppServer exists, the status line reads "Not started".
		AppServer as = AppServer.isCreated() ? AppServer.getInstance() : null;
		status.setText(as == null ? "Not started"
				: as.getApplicationServerName() + ":" + as.getApplicationServerPort() + "  state " + ServerMgr.getInstance().getServerState());
		StringBuilder sb = new StringBuilder();
		// One line per entry: key, tab, value.
		for (Map.Entry<Long, String> u : ServerMgr.getInstance().getUsers().entrySet()) {
			sb.append(u.getKey()).append('\t').append(u.getValue()).append('\n');
		}
		users.setText(sb.toString());
	}
}
