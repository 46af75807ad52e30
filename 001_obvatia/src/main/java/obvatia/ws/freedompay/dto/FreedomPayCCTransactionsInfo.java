/*
 * Plain serializable holder of a card payment amount, its tax amount and the ids of the
 * credit-card transactions it covers, filled and read through setters and getters.
 */
package obvatia.ws.freedompay.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data transfer object: FreedomPayCCTransactionsInfo.
 */
public class FreedomPayCCTransactionsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private double amount;
	/**
	 * Stays null until set, and the getter hands back the same list object, not a copy.
	 */
	private ArrayList<Long> creditCardTransactionIds;
	private double taxAmount;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public ArrayList<Long> getCreditCardTransactionIds() {
		return creditCardTransactionIds;
	}

	public void setCreditCardTransactionIds(ArrayList<Long> creditCardTransactionIds) {
		this.creditCardTransactionIds = creditCardTransactionIds;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}
}
