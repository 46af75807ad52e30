/*
 * Keeps a customer's card as a masked number and a token with its create and expiry dates. It also
 * keeps the card expiry, as a month, a year and a LocalDate, and the brand as a CardType. The
 * nested CardType gives each brand a one-letter code and a display title, and fromCode turns a
 * stored code back into its brand. The expiry month, year and date each have their own setter, and
 * nothing here keeps them consistent.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.time.LocalDate;
import obvatia.bl.PersistentObject;

/**
 * Customer credit card.
 */
public class CustomerCreditCard extends PersistentObject {

	/** The card brands: the code stored with a transaction and the title the gateway uses. */
	public enum CardType {
		/**
		 * Each code is a distinct single letter, so fromCode can match at most one brand.
		 */
		VISA("V", "Visa"), MASTERCARD("M", "MasterCard"), AMERICANEXPRESS("A", "American Express"), DISCOVER("D", "Discover");

		private final String code;
		private final String title;

		CardType(String code, String title) {
			this.code = code;
			this.title = title;
		}

		public String getCode() {
			return code;
		}

		public String getTitle() {
			return title;
		}

		/** The brand of the given code, or null when the code is unknown. */
		public static CardType fromCode(String code) {
			// Compares codes in declaration order and case-sensitively. fromCode("M") gives
			// MASTERCARD, while "m" or an unknown letter gives null. Null also gives null, because
			// equals on a non-null code never matches null.
			for (CardType t : values()) {
				if (t.code.equals(code)) {
					return t;
				}
			}
			return null;
		}
	}
	/**
	 * The expiry is kept twice, as month and year here and as cardExpiryDate below; setting one
	 * does not update the other.
	 */
	private int cardExpiryMonth;
	private int cardExpiryYear;
	private String maskedCardNumber;
	private String token;
	private Date tokenCreateDate;
	private Date tokenExpiryDate;
	private LocalDate cardExpiryDate;
	private CardType cardType;
	/**
	 * These four values have getters only in this class.
	 */
	private String dataString1;
	private String encryptedString1;
	private String ksn;
	private int lengthString1;

	public CustomerCreditCard() {
	}

	public CustomerCreditCard(long id) {
		super(id);
	}

	public LocalDate getCardExpiryDate() {
		return cardExpiryDate;
	}

	public void setCardExpiryDate(LocalDate cardExpiryDate) {
		this.cardExpiryDate = cardExpiryDate;
	}

	public void setCardExpiryMonth(int cardExpiryMonth) {
		this.cardExpiryMonth = cardExpiryMonth;
	}

	public void setCardExpiryYear(int cardExpiryYear) {
		this.cardExpiryYear = cardExpiryYear;
	}

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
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

	public int getLengthString1() {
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
