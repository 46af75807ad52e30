package obvatia.dto;

import java.io.Serializable;

/**
 * Counters of a status-quo residual value run: items done, items without a product-list line, SQL errors.
 */
public class DTOResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All counters start at 0. There is no increment method; callers set whole totals.
	 */
	private long countOK;
	private long countNoPLPC;
	private long countErrorSql;

	public long getCountOK() {
		return countOK;
	}

	/**
	 * Replaces the count. To add to it, read the current value first.
	 */
	public void setCountOK(long countOK) {
		this.countOK = countOK;
	}

	public long getCountNoPLPC() {
		return countNoPLPC;
	}

	public void setCountNoPLPC(long countNoPLPC) {
		this.countNoPLPC = countNoPLPC;
	}

	public long getCountErrorSql() {
		return countErrorSql;
	}

	public void setCountErrorSql(long countErrorSql) {
		this.countErrorSql = countErrorSql;
	}
}
