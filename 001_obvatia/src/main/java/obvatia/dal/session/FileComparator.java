package obvatia.dal.session;

import java.io.File;
import java.util.Comparator;

import obvatia.exceptions.ServerArchipelException;

/**
 * Orders update script files by version, then script number, then name; files whose names are
 * not script names sort by name.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File a, File b) {
		int c = 0;
		try {
			DTOSqlScript sa = new DTOSqlScript(a.toPath());
			DTOSqlScript sb = new DTOSqlScript(b.toPath());
			// Versions compare as text, which orders correctly only with two-digit parts:
			// "05.10.00" sorts after "05.09.00", but "5.10" would sort before "5.9".
			c = sa.getScriptVersion().compareTo(sb.getScriptVersion());
			if (c == 0) {
				c = Integer.compare(sa.getScriptNumber(), sb.getScriptNumber());
			}
		} catch (ServerArchipelException e) {
			// If either name is not a script name, the two files sort by file name.
			c = 0;
		}
		return c != 0 ? c : a.getName().compareTo(b.getName());
	}
}
