package obvatia.bl.billing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

/**
 * The log file of one Route Assistant web service call: one file per call in the folder of the
 * system setting RALOGFOLDER (the temporary folder when it is not set), one line per message.
 */
public class RALogFile {

	private final PrintWriter out;
	private final File file;
	/**
	 * SimpleDateFormat is not thread-safe. This instance is only used inside the synchronized
	 * write, which keeps concurrent callers from mixing up each other's timestamps.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public RALogFile(Plant plant, String pdaCode, String username, Session session, String calledFromDialog,
			String webServiceFunctionName) throws IOException, ServerArchipelException {
		String folder = AppServer.getStringSettingValue("RALOGFOLDER");
		File dir = new File(folder == null || folder.isEmpty() ? System.getProperty("java.io.tmpdir") : folder);
		// The result of mkdirs is ignored. If the folder cannot be created, the FileWriter below
		// throws IOException.
		dir.mkdirs();
		String name = "RA_" + (plant != null ? plant.getCode() + "_" : "") + pdaCode + "_" + webServiceFunctionName + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".log";
		// Every character other than letters, digits, underscore, dot and hyphen becomes an
		// underscore, so a device code "A/B 1" gives "A_B_1". A null device code shows up as
		// "null".
		file = new File(dir, name.replaceAll("[^A-Za-z0-9_.-]", "_"));
		// Append mode keeps both calls' lines if two calls share a name within the same
		// millisecond. Autoflush writes each line to the file at once.
		out = new PrintWriter(new FileWriter(file, true), true);
		write("Function " + webServiceFunctionName + ", device " + pdaCode + ", user " + username
				+ (calledFromDialog != null ? ", dialog " + calledFromDialog : ""), 1);
	}

	public File getFile() {
		return file;
	}

	/** Writes a message with its priority (1 info, 2 warning, 3 error). */
	public synchronized void write(String message, int priority) {
		out.println(sdf.format(new Date()) + " [" + priority + "] " + message);
	}

	public void write(String message) {
		write(message, 1);
	}

	/**
	 * PrintWriter never throws IOException, so messages written after close are dropped without
	 * notice.
	 */
	public synchronized void close() {
		out.close();
	}
}
