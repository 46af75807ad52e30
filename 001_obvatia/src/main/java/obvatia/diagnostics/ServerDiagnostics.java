/*
 * Runs one diagnostics session for the application server. start takes optional begin thread and
 * heap dumps, switches on extra scan logging and transaction debug logging, exports plant system
 * settings, and hands this object to a Timer as its Stoppable. stop switches that logging off
 * again, takes the end dumps, packs everything into a ZIP in the log folder and deletes the
 * temporary files. The single shared instance keeps the id, the option flags and the file paths
 * between the two calls, so stop relies on start having filled them. The started flag makes a
 * repeated start or stop return without doing anything.
 */
package obvatia.diagnostics;

import obvatia.bl.session.AppServer;
import obvatia.dal.transactiondebug.TransactionDebugLogger;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public class ServerDiagnostics implements Stoppable
{
	/**
	 * Created lazily by getInstance and then reused, so the fields below always describe the
	 * current or most recent run.
	 */
	private static ServerDiagnostics instance = null;
	private boolean started = false;
	private String id = "";
	private Timer timer = null;
	// diagnostics file names
	private String fileNameThreadDumpBegin;
	private String fileNameThreadDumpEnd;
	private String fileNameHeapDumpBegin;
	private String fileNameHeapDumpEnd;
	private String fileNameExportSystemSettings;
	private List<String> filesPlantsSystemSettings;
	/**
	 * The four option flags are copied from the configuration in start and read again in stop, so
	 * stop turns off and dumps exactly what start turned on.
	 */
	private boolean serverHeapStart;
	private boolean serverThreadStart;
	private boolean transactionLogStart;
	private boolean scansLoggingStart;

	private ServerDiagnostics()
	{
	}

	public static ServerDiagnostics getInstance()
	{
		if (instance == null)
		{
			instance = new ServerDiagnostics();
		}

		return instance;
	}

	/**
	 * Starts collecting diagnostics; they are collected until the timer or an explicit stop ends them.
	 * 
	 * @param id
	 * @param user
	 * @param maximumDuration
	 * @param applicationServerDiagnosticsConfiguration
	 */
	public void start(String id, String user, long maximumDuration,
		ApplicationServerDiagnosticsConfiguration applicationServerDiagnosticsConfiguration)
	{
		// A start while a run is active is ignored, including its new id, duration and
		// configuration.
		if (started)
			return;
		serverHeapStart = applicationServerDiagnosticsConfiguration.isServerHeapStart();
		serverThreadStart = applicationServerDiagnosticsConfiguration.isServerThreadStart();
		transactionLogStart = applicationServerDiagnosticsConfiguration.isTransactionLogStart();
		scansLoggingStart = applicationServerDiagnosticsConfiguration.isScansLogStart();
		this.id = id;
		started = true;
		// Paths are built by plain concatenation onto the log folder string, so with id "7" the
		// begin thread dump is logFolder + "threaddump-7-begin.tdump"; stop and zipDiagnosticFiles
		// reuse these same fields.
		String logFolder = ABSFolders.getInstance().getLogFolder();
		// Diagnostics will be stored in the ZIP file
		fileNameThreadDumpBegin = logFolder + "threaddump-" + id + "-begin" + ".tdump";
		fileNameThreadDumpEnd = logFolder + "threaddump-" + id + "-end" + ".tdump";
		fileNameHeapDumpBegin = logFolder + "heapdump-" + id + "-begin" + ".hprof";
		fileNameHeapDumpEnd = logFolder + "heapdump-" + id + "-end" + ".hprof";
		fileNameExportSystemSettings = logFolder + File.separatorChar;
		// Begin dumps are taken here and end dumps in stop, giving a pair for the same run id.
		if (serverThreadStart)
			Diagnostics.createThreadDump(fileNameThreadDumpBegin);
		if (serverHeapStart)
			Diagnostics.createHeapDump(fileNameHeapDumpBegin, false);
		if (scansLoggingStart)
		{
			AppServer.getInstance().enableScansExtralogging(true);
		}
		// export plants system settings
		if (applicationServerDiagnosticsConfiguration.isExportSystemSettings())
		{
			try
			{
				// The returned paths are kept so zipDiagnosticFiles can add them to the archive
				// and delete them afterwards; a failure is passed to ExceptionHandlerServer and
				// start carries on.
				filesPlantsSystemSettings =
					AppServer.getInstance().exportSystemSettings(fileNameExportSystemSettings);
			}
			catch (Exception e)
			{
				try
				{
					ExceptionHandlerServer.handle(e);
				}
				catch (ServerArchipelException e1)
				{
				}
			}
		}

		try
		{
			// The id is passed to the logger, and zipDiagnosticFiles expects the log at
			// ExecutedTransactionsLog_<id>.log in the log folder; an error while enabling it does
			// not prevent the timer from starting.
			if (transactionLogStart)
				TransactionDebugLogger.getInstance().enableLogging(true, user, id, true,
					applicationServerDiagnosticsConfiguration.getTransactionDebugParameters());
		}
		catch (IOException e)
		{
		}
		catch (ServerArchipelException e)
		{
		}
		// Timer will take care of stopping
		timer = new Timer(maximumDuration, this);
		// stop calls requestStop on this timer, so the field must be set before any stop can get
		// past the started check.
		timer.start();
	}

	/**
	 * Synchronized so concurrent callers run one at a time; the first clears started and later
	 * ones return at once without zipping twice.
	 */
	public synchronized void stop()
	{
		if (!started)
			return;
		started = false;
		// just in case it has not been stopped, make sure to stop it
		timer.requestStop();
		// Logging is switched off before the end dumps, and the end dumps are taken before zipping
		// so they land in the archive.
		if (scansLoggingStart)
		{
			AppServer.getInstance().enableScansExtralogging(false);
		}
		try
		{
			if (transactionLogStart)
				TransactionDebugLogger.getInstance().enableLogging(false);
		}
		catch (IOException e)
		{
		}
		catch (ServerArchipelException e)
		{
		}
		if (serverThreadStart)
			Diagnostics.createThreadDump(fileNameThreadDumpEnd);
		if (serverHeapStart)
			Diagnostics.createHeapDump(fileNameHeapDumpEnd, false);
		// zip all data
		zipDiagnosticFiles();
	}

	/**
	 * Gathers the run's files and the root logger's file-appender outputs into one ZIP whose name
	 * Diagnostics derives from the id. Paths of dumps that were not taken for this run are still
	 * put in the list.
	 */
	protected void zipDiagnosticFiles()
	{
		String logFolder = ABSFolders.getInstance().getLogFolder();
		List<String> files = new ArrayList<String>();
		// The server error log is zipped but not deleted afterwards.
		final String serverErrorLog = logFolder + ExceptionHandler.getFileName("", "ServerErrorLog");
		files.add(serverErrorLog);
		final String transactionDebugLog = logFolder + "ExecutedTransactionsLog_" + id + ".log";
		files.add(transactionDebugLog);
		files.add(fileNameThreadDumpBegin);
		files.add(fileNameThreadDumpEnd);
		files.add(fileNameHeapDumpBegin);
		files.add(fileNameHeapDumpEnd);
		if (!ABSSystemUtils.isEmpty(filesPlantsSystemSettings))
			files.addAll(filesPlantsSystemSettings);
		// Every FileAppender on the root logger adds its current file; these logs, like the server
		// error log, stay on disk after zipping.
		Enumeration logAppenders = Logger.getRootLogger().getAllAppenders();
		while (logAppenders.hasMoreElements())
		{
			Appender appender = (Appender) logAppenders.nextElement();
			if (appender instanceof FileAppender)
			{
				files.add(((FileAppender) appender).getFile());
			}
		}

		try
		{
			// Deletes run only after zipFiles returns; an IOException from zipping or from any
			// delete skips the remaining deletes and is only logged.
			ABSFileUtils.zipFiles(files, logFolder + Diagnostics.getApplicationServerDiagnosticsFileZipName(id));
			ABSFileUtils.deleteFileIfExists(transactionDebugLog);
			ABSFileUtils.deleteFileIfExists(fileNameThreadDumpBegin);
			ABSFileUtils.deleteFileIfExists(fileNameThreadDumpEnd);
			ABSFileUtils.deleteFileIfExists(fileNameHeapDumpBegin);
			ABSFileUtils.deleteFileIfExists(fileNameHeapDumpEnd);
			if (!ABSSystemUtils.isEmpty(filesPlantsSystemSettings))
			{
				for (String s : filesPlantsSystemSettings)
				{
					ABSFileUtils.deleteFileIfExists(s);
				}
			}
		}
		catch (IOException e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}
}
