/*
 * Request bean for managing one invoice: its own identifiers and dates, the address, amounts with
 * their currency and decimal counts, and two nested beans, DTOCustomerInfo for the customer and
 * DTOCreditedInvoiceInfo for a credited invoice. The nested beans are held by reference and stay
 * null until set. The invoice header ID, number, date and finalization timestamp appear both here
 * and inside the credited invoice info, which carries its own set of them.
 */
package obvatia.dto.ws.taxhu;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Data transfer object: DTOManageInvoiceRequest.
 */
public class DTOManageInvoiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Address parts are separate strings; houseNumber is a String too, so a value such as "12A"
	 * fits.
	 */
	private String city;
	private String country;
	private DTOCreditedInvoiceInfo creditedInvoiceInfo;
	private String currencyCode;
	private DTOCustomerInfo customerInfo;
	/**
	 * startDate and endDate are day-only java.sql.Date values; nothing here checks that startDate
	 * is not after endDate.
	 */
	private Date endDate;
	private Timestamp finalizationDate;
	private String houseNumber;
	/**
	 * Decimal counts are plain ints kept next to the amounts; this class does not round with them,
	 * so with 2 decimals an amount of 10.005 is still stored as given.
	 */
	private int invoiceCurrencyDecimals;
	private Date invoiceDate;
	private long invoiceHeaderID;
	private long invoiceNumber;
	/**
	 * Amounts are doubles, so a value such as 0.1 is stored as the nearest binary fraction;
	 * roundingAmount and totalAmountExclVAT are held the same way.
	 */
	private double payThisAmount;
	private int priceCurrencyDecimals;
	private double roundingAmount;
	private Date startDate;
	private String street;
	/**
	 * Another day-only java.sql.Date, kept separate from invoiceDate.
	 */
	private Date taxFulfilmentDate;
	private double totalAmountExclVAT;
	private String zipCode;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public DTOCreditedInvoiceInfo getCreditedInvoiceInfo() {
		return creditedInvoiceInfo;
	}

	public void setCreditedInvoiceInfo(DTOCreditedInvoiceInfo creditedInvoiceInfo) {
		this.creditedInvoiceInfo = creditedInvoiceInfo;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public DTOCustomerInfo getCustomerInfo() {
		return customerInfo;
	}

	public void setCustomerInfo(DTOCustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Timestamp getFinalizationDate() {
		return finalizationDate;
	}

	public void setFinalizationDate(Timestamp finalizationDate) {
		this.finalizationDate = finalizationDate;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public int getInvoiceCurrencyDecimals() {
		return invoiceCurrencyDecimals;
	}

	public void setInvoiceCurrencyDecimals(int invoiceCurrencyDecimals) {
		this.invoiceCurrencyDecimals = invoiceCurrencyDecimals;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public int getPriceCurrencyDecimals() {
		return priceCurrencyDecimals;
	}

	public void setPriceCurrencyDecimals(int priceCurrencyDecimals) {
		this.priceCurrencyDecimals = priceCurrencyDecimals;
	}

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public Date getTaxFulfilmentDate() {
		return taxFulfilmentDate;
	}

	public void setTaxFulfilmentDate(Date taxFulfilmentDate) {
		this.taxFulfilmentDate = taxFulfilmentDate;
	}

	public double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
