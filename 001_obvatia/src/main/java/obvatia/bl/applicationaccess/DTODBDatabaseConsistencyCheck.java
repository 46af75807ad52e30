/*
 * Carries one check's name and result text as a serializable pair of plain strings; there are no
 * checks, and both start as null.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * The result of one database consistency check (table DBCONSISTENCYCHECK).
 */
public class DTODBDatabaseConsistencyCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private String checkName;
	private String checkResult;

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public String getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(String checkResult) {
		this.checkResult = checkResult;
	}
}
