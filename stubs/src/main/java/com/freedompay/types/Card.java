package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type Card (outside payment gateway, not available here).
 */
public class Card {

	private String accountNumber;
	private String cardType;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
}
