/*
 * Holds one ERP customer record as flat values: names, codes, numbers, dates and flags, with the
 * invoice, mail, visit and cover page addresses each split into separate text fields. Codes such
 * as currency, market segment, sales area and invoice layout stay strings, and the sales employees
 * and master account stay numbers, whereas CustomerAndCoverPage holds the matching objects. Every
 * field has a setter and most also have a getter; no accessor reads or changes any other field.
 */
package obvatia.bl.erp;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;

/**
 * Erp i customer.
 */
public class Erp_I_Customer extends PersistentObject {

	/**
	 * The active flag and the dateActive and dateInactive dates are independent fields; setting
	 * one does not change the others, so a row can be active while also carrying a dateInactive.
	 */
	private boolean active;
	/**
	 * billToCustomerNumber and customerNumber are primitive longs and read 0 when unset, while
	 * customerNumber_old, ilnNumber and masterAccountNumber are Long and may hold null, which a
	 * primitive cannot.
	 */
	private long billToCustomerNumber;
	/**
	 * businessUnit and defaultInvBu are both plain strings; nothing here links either one to a
	 * BusinessUnit object.
	 */
	private String businessUnit;
	private String chainCode;
	private String cityTaxAuthorityCode;
	private String cocNumber;
	/**
	 * country is a single customer-level field; the invoice, mail and visit blocks carry a state
	 * but no country, while the cover page block carries a country but no state.
	 */
	private String country;
	private String countyTaxAuthorityCode;
	/**
	 * The coverPage_ fields form a separate name and address block with their own extra names, and
	 * the contact person here is plain text.
	 */
	private String coverPage_address;
	private String coverPage_address2;
	private String coverPage_city;
	private String coverPage_contactPerson;
	private String coverPage_country;
	private String coverPage_extraName1;
	private String coverPage_extraName2;
	private String coverPage_name;
	private String coverPage_zipCode;
	/**
	 * currencyCode and invoiceCurrencyCode are kept apart; neither falls back to the other when it
	 * is null.
	 */
	private String currencyCode;
	private String customerName;
	private long customerNumber;
	private Long customerNumber_old;
	private String customerRanking;
	/**
	 * The dates are java.sql.Date values and are null until set; statementHandlingStartDate
	 * behaves the same way.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	/**
	 * debtorExists and masterAccountExists are set from outside and read false by default; they
	 * are not derived from any number field, so masterAccountExists may be false while
	 * masterAccountNumber is not null.
	 */
	private boolean debtorExists;
	private String defaultInvBu;
	private String email;
	private String extraName1;
	private String extraName2;
	private String faxNo;
	/**
	 * financeChargeDays, financeChargePutOn and paymentType are nullable Integer values; unboxing
	 * one into an int while it is null throws NullPointerException.
	 */
	private Integer financeChargeDays;
	private Integer financeChargePutOn;
	private boolean fullPaymentOnDelivery;
	private Long ilnNumber;
	/**
	 * The invoice, mail and visit blocks each use the same five parts: two address lines, a city,
	 * a state and a zip code.
	 */
	private String invoiceAddress;
	private String invoiceAddress2;
	private String invoiceCity;
	private String invoiceCurrencyCode;
	private String invoiceLayoutCode;
	private String invoiceState;
	private String invoiceZipCode;
	private String languageCode;
	/**
	 * legacyCustomerNumber is text, unlike the numeric customerNumber, and matches the String
	 * field of the same name in CustomerAndCoverPage.
	 */
	private String legacyCustomerNumber;
	private String legalName;
	private String mailAddress;
	private String mailAddress2;
	private String mailCity;
	private String mailState;
	private String mailZipCode;
	/**
	 * marketSegmentCode and salesAreaCode are codes, whereas CustomerAndCoverPage holds
	 * MarketSegment and SalesArea objects.
	 */
	private String marketSegmentCode;
	private boolean masterAccountExists;
	private Long masterAccountNumber;
	private String nationalAccountCode;
	private String paymentTermsCode;
	private Integer paymentType;
	private String phoneNo;
	private String pnNumber;
	private String remark;
	private String salesAreaCode;
	/**
	 * The sales employees are Long numbers that may be null; CustomerAndCoverPage keeps Employee
	 * objects under the same names.
	 */
	private Long salesEmployee1;
	private Long salesEmployee2;
	private String searchName;
	/**
	 * sendInvoiceTo is a long here but an int in CustomerAndCoverPage; a narrowing cast keeps only
	 * the low 32 bits, so (int) 2147483648L gives -2147483648.
	 */
	private long sendInvoiceTo;
	private String sicCode;
	private String stateTaxCode;
	private java.sql.Date statementHandlingStartDate;
	private String statementLayoutcode;
	/**
	 * taxable and taxExemptCode are set separately, so a row may be taxable and still carry an
	 * exempt code.
	 */
	private String taxExemptCode;
	private boolean taxable;
	/**
	 * transfer_status is an ordinary int field that reads 0 until set.
	 * ErpUtils.updateSuccessfullyTransferredObject writes STATUS_TRANSFERRED (2) straight to the
	 * TRANSFER_STATUS column in the database, so an object already loaded keeps its old value.
	 */
	private int transfer_status;
	private String vatNumber;
	private String visitAddress;
	private String visitAddress2;
	private String visitCity;
	private String visitState;
	private String visitZipCode;

	/**
	 * The no-argument constructor leaves strings, boxed numbers and dates null, primitive numbers
	 * 0 and flags false; the id constructor passes the id on to PersistentObject.
	 */
	public Erp_I_Customer() {
	}

	public Erp_I_Customer(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getBillToCustomerNumber() {
		return billToCustomerNumber;
	}

	public void setBillToCustomerNumber(long billToCustomerNumber) {
		this.billToCustomerNumber = billToCustomerNumber;
	}

	public String getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(String businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public String getCityTaxAuthorityCode() {
		return cityTaxAuthorityCode;
	}

	public void setCityTaxAuthorityCode(String cityTaxAuthorityCode) {
		this.cityTaxAuthorityCode = cityTaxAuthorityCode;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountyTaxAuthorityCode() {
		return countyTaxAuthorityCode;
	}

	public void setCountyTaxAuthorityCode(String countyTaxAuthorityCode) {
		this.countyTaxAuthorityCode = countyTaxAuthorityCode;
	}

	/**
	 * The coverPage_ accessors keep the underscore in their names, as in getCoverPage_address, so
	 * the property names carry it too.
	 */
	public String getCoverPage_address() {
		return coverPage_address;
	}

	public void setCoverPage_address(String coverPage_address) {
		this.coverPage_address = coverPage_address;
	}

	public String getCoverPage_address2() {
		return coverPage_address2;
	}

	public void setCoverPage_address2(String coverPage_address2) {
		this.coverPage_address2 = coverPage_address2;
	}

	public String getCoverPage_city() {
		return coverPage_city;
	}

	public void setCoverPage_city(String coverPage_city) {
		this.coverPage_city = coverPage_city;
	}

	public String getCoverPage_contactPerson() {
		return coverPage_contactPerson;
	}

	public void setCoverPage_contactPerson(String coverPage_contactPerson) {
		this.coverPage_contactPerson = coverPage_contactPerson;
	}

	public String getCoverPage_country() {
		return coverPage_country;
	}

	public void setCoverPage_country(String coverPage_country) {
		this.coverPage_country = coverPage_country;
	}

	public String getCoverPage_extraName1() {
		return coverPage_extraName1;
	}

	public void setCoverPage_extraName1(String coverPage_extraName1) {
		this.coverPage_extraName1 = coverPage_extraName1;
	}

	public String getCoverPage_extraName2() {
		return coverPage_extraName2;
	}

	public void setCoverPage_extraName2(String coverPage_extraName2) {
		this.coverPage_extraName2 = coverPage_extraName2;
	}

	public String getCoverPage_name() {
		return coverPage_name;
	}

	public void setCoverPage_name(String coverPage_name) {
		this.coverPage_name = coverPage_name;
	}

	public String getCoverPage_zipCode() {
		return coverPage_zipCode;
	}

	public void setCoverPage_zipCode(String coverPage_zipCode) {
		this.coverPage_zipCode = coverPage_zipCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * Returns 0 when unset, so a stored customer number of 0 cannot be told apart from no value.
	 */
	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	/**
	 * May return null; check for null before unboxing it to a long.
	 */
	public Long getCustomerNumber_old() {
		return customerNumber_old;
	}

	public void setCustomerNumber_old(Long customerNumber_old) {
		this.customerNumber_old = customerNumber_old;
	}

	public String getCustomerRanking() {
		return customerRanking;
	}

	public void setCustomerRanking(String customerRanking) {
		this.customerRanking = customerRanking;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDebtorExists(boolean debtorExists) {
		this.debtorExists = debtorExists;
	}

	public String getDefaultInvBu() {
		return defaultInvBu;
	}

	public void setDefaultInvBu(String defaultInvBu) {
		this.defaultInvBu = defaultInvBu;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	/**
	 * Returns null when the value was never set or was set to null.
	 */
	public Integer getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(Integer financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public Integer getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(Integer financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public boolean isFullPaymentOnDelivery() {
		return fullPaymentOnDelivery;
	}

	public void setFullPaymentOnDelivery(boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}

	/**
	 * Returns a Long that may be null, unlike getCustomerNumber, which always returns a long.
	 */
	public Long getIlnNumber() {
		return ilnNumber;
	}

	public void setIlnNumber(Long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public String getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(String invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public String getInvoiceAddress2() {
		return invoiceAddress2;
	}

	public void setInvoiceAddress2(String invoiceAddress2) {
		this.invoiceAddress2 = invoiceAddress2;
	}

	public String getInvoiceCity() {
		return invoiceCity;
	}

	public void setInvoiceCity(String invoiceCity) {
		this.invoiceCity = invoiceCity;
	}

	public String getInvoiceCurrencyCode() {
		return invoiceCurrencyCode;
	}

	public void setInvoiceCurrencyCode(String invoiceCurrencyCode) {
		this.invoiceCurrencyCode = invoiceCurrencyCode;
	}

	public String getInvoiceLayoutCode() {
		return invoiceLayoutCode;
	}

	public void setInvoiceLayoutCode(String invoiceLayoutCode) {
		this.invoiceLayoutCode = invoiceLayoutCode;
	}

	public String getInvoiceState() {
		return invoiceState;
	}

	public void setInvoiceState(String invoiceState) {
		this.invoiceState = invoiceState;
	}

	public String getInvoiceZipCode() {
		return invoiceZipCode;
	}

	public void setInvoiceZipCode(String invoiceZipCode) {
		this.invoiceZipCode = invoiceZipCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getMailAddress2() {
		return mailAddress2;
	}

	public void setMailAddress2(String mailAddress2) {
		this.mailAddress2 = mailAddress2;
	}

	public String getMailCity() {
		return mailCity;
	}

	public void setMailCity(String mailCity) {
		this.mailCity = mailCity;
	}

	public String getMailState() {
		return mailState;
	}

	public void setMailState(String mailState) {
		this.mailState = mailState;
	}

	public String getMailZipCode() {
		return mailZipCode;
	}

	public void setMailZipCode(String mailZipCode) {
		this.mailZipCode = mailZipCode;
	}

	public String getMarketSegmentCode() {
		return marketSegmentCode;
	}

	public void setMarketSegmentCode(String marketSegmentCode) {
		this.marketSegmentCode = marketSegmentCode;
	}

	public void setMasterAccountExists(boolean masterAccountExists) {
		this.masterAccountExists = masterAccountExists;
	}

	/**
	 * May return null; its value is independent of the masterAccountExists flag.
	 */
	public Long getMasterAccountNumber() {
		return masterAccountNumber;
	}

	public void setMasterAccountNumber(Long masterAccountNumber) {
		this.masterAccountNumber = masterAccountNumber;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String nationalAccountCode) {
		this.nationalAccountCode = nationalAccountCode;
	}

	public String getPaymentTermsCode() {
		return paymentTermsCode;
	}

	public void setPaymentTermsCode(String paymentTermsCode) {
		this.paymentTermsCode = paymentTermsCode;
	}

	/**
	 * Returns null when unset, because the field has no default.
	 */
	public Integer getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPnNumber() {
		return pnNumber;
	}

	public void setPnNumber(String pnNumber) {
		this.pnNumber = pnNumber;
	}

	/**
	 * remark is free text; this class puts no limit on its length.
	 */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSalesAreaCode() {
		return salesAreaCode;
	}

	public void setSalesAreaCode(String salesAreaCode) {
		this.salesAreaCode = salesAreaCode;
	}

	public Long getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Long salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public Long getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Long salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	/**
	 * searchName is stored as given; nothing here derives it from customerName.
	 */
	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	/**
	 * Returns 0 when never set, because the field is a primitive long.
	 */
	public long getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(long sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public String getSicCode() {
		return sicCode;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	public String getStateTaxCode() {
		return stateTaxCode;
	}

	public void setStateTaxCode(String stateTaxCode) {
		this.stateTaxCode = stateTaxCode;
	}

	/**
	 * Returns the stored java.sql.Date instance itself, so changing it through setTime also
	 * changes this row's value.
	 */
	public java.sql.Date getStatementHandlingStartDate() {
		return statementHandlingStartDate;
	}

	public void setStatementHandlingStartDate(java.sql.Date statementHandlingStartDate) {
		this.statementHandlingStartDate = statementHandlingStartDate;
	}

	/**
	 * The property is spelled statementLayoutcode, with a lowercase c, in both accessors, so any
	 * name-based bean mapping must use that spelling.
	 */
	public String getStatementLayoutcode() {
		return statementLayoutcode;
	}

	public void setStatementLayoutcode(String statementLayoutcode) {
		this.statementLayoutcode = statementLayoutcode;
	}

	public String getTaxExemptCode() {
		return taxExemptCode;
	}

	public void setTaxExemptCode(String taxExemptCode) {
		this.taxExemptCode = taxExemptCode;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	/**
	 * Reads only this object's field; it does not query the database row's TRANSFER_STATUS.
	 */
	public int getTransfer_status() {
		return transfer_status;
	}

	public void setTransfer_status(int transfer_status) {
		this.transfer_status = transfer_status;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	/**
	 * visitAddress and visitAddress2 are two separate lines, each null until set.
	 */
	public String getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(String visitAddress) {
		this.visitAddress = visitAddress;
	}

	public String getVisitAddress2() {
		return visitAddress2;
	}

	public void setVisitAddress2(String visitAddress2) {
		this.visitAddress2 = visitAddress2;
	}

	public String getVisitCity() {
		return visitCity;
	}

	public void setVisitCity(String visitCity) {
		this.visitCity = visitCity;
	}

	public String getVisitState() {
		return visitState;
	}

	public void setVisitState(String visitState) {
		this.visitState = visitState;
	}

	/**
	 * The zip code is a String, so leading zeros and letters are kept exactly as given.
	 */
	public String getVisitZipCode() {
		return visitZipCode;
	}

	public void setVisitZipCode(String visitZipCode) {
		this.visitZipCode = visitZipCode;
	}
}
