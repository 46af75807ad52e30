package obvatia.bl.customer;

import java.sql.Date;
import java.time.LocalDate;
import obvatia.bl.PersistentObject;

/**
 * Customer credit card.
 */
public class CustomerCreditCard extends PersistentObject {

	// 001_obvatia/src/main/java/obvatia/bl/billing/ProcessCreditCardTransactionFreedomPay.java:921: if (CustomerCreditCard.CardType.AMERICANEXPRESS.getTitle().equals(cardType)) {
	public static final int CardType = 0;
	private int cardExpiryMonth;
	private int cardExpiryYear;
	private String maskedCardNumber;
	private String token;
	private Date tokenCreateDate;
	private Date tokenExpiryDate;
	private LocalDate cardExpiryDate;
	private int cardType;
	private String dataString1;
	private String encryptedString1;
	private String ksn;
	private Object lengthString1;

	public CustomerCreditCard() {
	}

	public CustomerCreditCard(long id) {
		super(id);
	}

	public LocalDate getCardExpiryDate() {
		return cardExpiryDate;
	}

	public void setCardExpiryMonth(int cardExpiryMonth) {
		this.cardExpiryMonth = cardExpiryMonth;
	}

	public void setCardExpiryYear(int cardExpiryYear) {
		this.cardExpiryYear = cardExpiryYear;
	}

	public int getCardType() {
		return cardType;
	}

	public String getDataString1() {
		return dataString1;
	}

	public String getEncryptedString1() {
		return encryptedString1;
	}

	public String getKsn() {
		return ksn;
	}

	public Object getLengthString1() {
		return lengthString1;
	}

	public String getMaskedCardNumber() {
		return maskedCardNumber;
	}

	public void setMaskedCardNumber(String maskedCardNumber) {
		this.maskedCardNumber = maskedCardNumber;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenCreateDate(Date tokenCreateDate) {
		this.tokenCreateDate = tokenCreateDate;
	}

	public void setTokenExpiryDate(Date tokenExpiryDate) {
		this.tokenExpiryDate = tokenExpiryDate;
	}
}
