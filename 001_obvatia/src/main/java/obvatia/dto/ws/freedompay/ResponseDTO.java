/*
 * Result bean pairing a CustomerCreditCard with a processing status message, plus a masked account
 * number and an amount.
 */
package obvatia.dto.ws.freedompay;

import java.io.Serializable;
import obvatia.bl.customer.CustomerCreditCard;

/**
 * Data transfer object: ResponseDTO.
 */
public class ResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public ResponseDTO() {
	}

	/**
	 * Fills only the card and message; accountNumberMasked stays null and amount stays 0.0 until
	 * their setters run. The card is kept by reference, so later changes to that object show
	 * through getCustomerCreditCard.
	 */
	public ResponseDTO(CustomerCreditCard customerCreditCard, String procStatusMessage) {
		this.customerCreditCard = customerCreditCard;
		this.procStatusMessage = procStatusMessage;
	}

	private String accountNumberMasked;
	/**
	 * A double, so an amount such as 0.1 is held as the nearest binary fraction.
	 */
	private double amount;
	private CustomerCreditCard customerCreditCard;
	private String procStatusMessage;

	public String getAccountNumberMasked() {
		return accountNumberMasked;
	}

	public void setAccountNumberMasked(String accountNumberMasked) {
		this.accountNumberMasked = accountNumberMasked;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CustomerCreditCard getCustomerCreditCard() {
		return customerCreditCard;
	}

	public void setCustomerCreditCard(CustomerCreditCard customerCreditCard) {
		this.customerCreditCard = customerCreditCard;
	}

	public String getProcStatusMessage() {
		return procStatusMessage;
	}

	public void setProcStatusMessage(String procStatusMessage) {
		this.procStatusMessage = procStatusMessage;
	}
}
