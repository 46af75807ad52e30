package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.database.DatabaseScript;
import obvatia.dal.Transaction;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Statement;

import org.springframework.stereotype.Service;

/**
 * Runs the database script of a plant process: its pre-script (1), the scheduled script of
 * process 90 (2) or its post-script (3). The script's statements are separated by ';' at a
 * line end.
 */
@Service
public class ProcessDatabaseScript extends GenericService {

	private IPDDatabaseScript pdDatabaseScript;

	public void run(ScheduledProcessLogFile log, PlantProcess plantProcess, int scriptType) throws ServerArchipelException {
		// Any type other than 1 or 2 picks the post-script, so 0 does too.
		DatabaseScript script = scriptType == 1 ? plantProcess.getPreScript()
				: scriptType == 2 ? plantProcess.getScheduledScript() : plantProcess.getPostScript();
		// When there is no script of that type, nothing runs and nothing is logged.
		if (script == null) {
			return;
		}
		pdDatabaseScript.load(script);
		try (Statement stmt = Transaction.getConnection().createStatement()) {
			// A ';' splits only before a line end or at the end of the text. For example, "a;\nb;
			// c" gives "a" and "b; c".
			for (String sql : script.getScript().split(";\\s*(\\r?\\n|$)")) {
				// Blank pieces, such as the text after the last ';', are skipped.
				if (!sql.trim().isEmpty()) {
					stmt.execute(sql.trim());
				}
			}
			if (log != null) {
				log.addMessageLinePlusNewLine("Database script " + script.getCode() + " run");
			}
		} catch (Exception e) {
			// The first failing statement ends the script: later statements do not run, and the
			// "run" line is not logged.
			ExceptionHandlerServer.handle(e, "Database script " + script.getCode());
		}
	}
}
