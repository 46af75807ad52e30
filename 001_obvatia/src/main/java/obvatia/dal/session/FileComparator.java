package obvatia.dal.session;

import java.io.File;
import java.util.Comparator;

/**
 * Orders update script files by version, then script number, then name.
 */
public class FileComparator implements Comparator<File> {

	@Override
	public int compare(File a, File b) {
		DTOSqlScript sa = new DTOSqlScript(a.toPath());
		DTOSqlScript sb = new DTOSqlScript(b.toPath());
		int c = sa.getScriptVersion().compareTo(sb.getScriptVersion());
		if (c == 0) {
			c = Integer.compare(sa.getScriptNumber(), sb.getScriptNumber());
		}
		return c != 0 ? c : a.getName().compareTo(b.getName());
	}
}
