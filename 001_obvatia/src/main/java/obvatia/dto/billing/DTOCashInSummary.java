/*
 * Holds a route control's cash-in figures, with the route control ID fixed at construction and the
 * asked, collected and settled amounts filled by setters. The three totals have no setters and are
 * derived only by computeTotals from the current amounts. It must therefore run after the last
 * setter and again after any change, or the totals stay 0 or out of date.
 */
package obvatia.dto.billing;

import java.io.Serializable;

/**
 * The cash-in summary of a route control: amounts asked and collected on COD and charge
 * invoices, the payments settled, and the difference between collected and settled.
 */
public class DTOCashInSummary implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final and set only by the constructor; there is no setter for it.
	 */
	private final long routeControlID;
	private double codAmount;
	private double codCollected;
	private double chargeAmount;
	private double chargeCollected;
	private double settledCash;
	private double settledCheck;
	private double settledOther;
	private double totalCollected;
	private double totalSettled;
	private double difference;

	public DTOCashInSummary(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	/** Totals of the collected and settled amounts and what is still missing (collected - settled). */
	public void computeTotals() {
		// Example: COD collected 120 and charge collected 30 give a total collected of 150. The
		// asked amounts, codAmount and chargeAmount, take no part in any total.
		totalCollected = codCollected + chargeCollected;
		totalSettled = settledCash + settledCheck + settledOther;
		// With settled cash 100, check 40 and other 0 the total settled is 140, so the difference
		// is 150 - 140 = 10; a negative result means more was settled than collected. All sums are
		// plain double arithmetic with no rounding.
		difference = totalCollected - totalSettled;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public double getCodAmount() {
		return codAmount;
	}

	public void setCodAmount(double codAmount) {
		this.codAmount = codAmount;
	}

	public double getCodCollected() {
		return codCollected;
	}

	public void setCodCollected(double codCollected) {
		this.codCollected = codCollected;
	}

	public double getChargeAmount() {
		return chargeAmount;
	}

	public void setChargeAmount(double chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public double getChargeCollected() {
		return chargeCollected;
	}

	public void setChargeCollected(double chargeCollected) {
		this.chargeCollected = chargeCollected;
	}

	public double getSettledCash() {
		return settledCash;
	}

	public void setSettledCash(double settledCash) {
		this.settledCash = settledCash;
	}

	public double getSettledCheck() {
		return settledCheck;
	}

	public void setSettledCheck(double settledCheck) {
		this.settledCheck = settledCheck;
	}

	public double getSettledOther() {
		return settledOther;
	}

	public void setSettledOther(double settledOther) {
		this.settledOther = settledOther;
	}

	public double getTotalCollected() {
		return totalCollected;
	}

	public double getTotalSettled() {
		return totalSettled;
	}

	public double getDifference() {
		return difference;
	}
}
