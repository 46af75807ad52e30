/*
 * Serializable holder of one item's figures: its ID, days in circulation before the previous
 * issue, the hasFM flag, historic replacement prices at the first and last issue, the last issue
 * date, a residual value and total washes. Built empty or from the ID alone; everything else is
 * filled by setters.
 */
package obvatia.dto;

import java.io.Serializable;
import java.sql.Date;

/**
 * A unique item read for the status-quo residual value run.
 */
public class DTOUiResidualValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	/**
	 * An int day count, 0 by default.
	 */
	private int daysInCircPrevIssue;
	private boolean hasFM;
	/**
	 * Two separate prices, one per issue; the class does not relate them to each other or to
	 * residualValue.
	 */
	private double histReplacementPriceFirstIssue;
	private double histReplacementPriceLastIssue;
	/**
	 * A java.sql.Date that stays null until set, so a reader must handle a missing date.
	 */
	private Date lastIssueDate;
	/**
	 * A stored double, not computed here from the prices or washes; it holds whatever the setter
	 * was last given.
	 */
	private double residualValue;
	private int washesTotal;

	public DTOUiResidualValue() {
	}

	public DTOUiResidualValue(long ID) {
		this.ID = ID;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public int getDaysInCircPrevIssue() {
		return daysInCircPrevIssue;
	}

	public void setDaysInCircPrevIssue(int daysInCircPrevIssue) {
		this.daysInCircPrevIssue = daysInCircPrevIssue;
	}

	public boolean isHasFM() {
		return hasFM;
	}

	public void setHasFM(boolean hasFM) {
		this.hasFM = hasFM;
	}

	public double getHistReplacementPriceFirstIssue() {
		return histReplacementPriceFirstIssue;
	}

	public void setHistReplacementPriceFirstIssue(double histReplacementPriceFirstIssue) {
		this.histReplacementPriceFirstIssue = histReplacementPriceFirstIssue;
	}

	public double getHistReplacementPriceLastIssue() {
		return histReplacementPriceLastIssue;
	}

	public void setHistReplacementPriceLastIssue(double histReplacementPriceLastIssue) {
		this.histReplacementPriceLastIssue = histReplacementPriceLastIssue;
	}

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}
}
