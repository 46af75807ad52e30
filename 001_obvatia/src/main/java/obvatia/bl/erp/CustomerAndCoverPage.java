package obvatia.bl.erp;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.States;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.erp.PDErp_I_Customer;

/**
 * Customer and cover page.
 */
public class CustomerAndCoverPage extends PersistentObject {

	private boolean active;
	private Chain chain;
	private Object cityTaxAuthority;
	private String cocNumber;
	private Country country;
	private Object countyTaxAuthority;
	private Currency currency;
	private CustomerBillingInfo customerBillingInfo;
	private CustomerCoverPageInfo customerCoverPageInfo;
	private CustomerRanking customerRanking;
	private Date dateActive;
	private Date dateInactive;
	private Debtor debtor;
	private BusinessUnit defaultBU;
	private BusinessUnit defaultInvoiceBU;
	private String eMail;
	private int emblemSpecification;
	private String extraname1;
	private String extraname2;
	private String faxNo;
	private int garmentRentSpecification;
	private long ilnNumber;
	private Address invoiceAddress;
	private Currency invoiceCurrency;
	private FormLayout invoiceLayout;
	private Language language;
	private String legacyCustomerNumber;
	private String legalName;
	private Address mailAddress;
	private MarketSegment marketSegment;
	private MasterAccount masterAccount;
	private String name;
	private NationalAccount nationalAccount;
	private long number;
	private int paymentType;
	private Object phoneNo;
	private String pnNumber;
	private String remark;
	private int rentPeriod;
	private SalesArea salesArea;
	private Employee salesEmployee1;
	private Employee salesEmployee2;
	private String searchName;
	private int sendInvoiceTo;
	private String sicCode;
	private States states;
	private String taxExemptCode;
	private boolean taxable;
	private boolean useCoverPage;
	private int useMasterAccount;
	private int useSpecificInvoiceCurrency;
	private String vatNumber;
	private Address visitAddress;

	public CustomerAndCoverPage(int p0) {
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public void setCityTaxAuthority(Object cityTaxAuthority) {
		this.cityTaxAuthority = cityTaxAuthority;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setCountyTaxAuthority(Object countyTaxAuthority) {
		this.countyTaxAuthority = countyTaxAuthority;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public void setCustomerCoverPageInfo(CustomerCoverPageInfo customerCoverPageInfo) {
		this.customerCoverPageInfo = customerCoverPageInfo;
	}

	public void setCustomerRanking(CustomerRanking customerRanking) {
		this.customerRanking = customerRanking;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public void setDefaultBU(BusinessUnit defaultBU) {
		this.defaultBU = defaultBU;
	}

	public void setDefaultInvoiceBU(BusinessUnit defaultInvoiceBU) {
		this.defaultInvoiceBU = defaultInvoiceBU;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public void setEmblemSpecification(int emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	public void setIlnNumber(long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public void setInvoiceCurrency(Currency invoiceCurrency) {
		this.invoiceCurrency = invoiceCurrency;
	}

	public FormLayout getInvoiceLayout() {
		return invoiceLayout;
	}

	public void setInvoiceLayout(FormLayout invoiceLayout) {
		this.invoiceLayout = invoiceLayout;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public void setMailAddress(Address mailAddress) {
		this.mailAddress = mailAddress;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public void setMasterAccount(MasterAccount masterAccount) {
		this.masterAccount = masterAccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNationalAccount(NationalAccount nationalAccount) {
		this.nationalAccount = nationalAccount;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setPhoneNo(Object phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setPnNumber(String pnNumber) {
		this.pnNumber = pnNumber;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRentPeriod(int rentPeriod) {
		this.rentPeriod = rentPeriod;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public Employee getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Employee salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public void setTaxExemptCode(String taxExemptCode) {
		this.taxExemptCode = taxExemptCode;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public void setUseCoverPage(boolean useCoverPage) {
		this.useCoverPage = useCoverPage;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public void setUseSpecificInvoiceCurrency(int useSpecificInvoiceCurrency) {
		this.useSpecificInvoiceCurrency = useSpecificInvoiceCurrency;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public void setVisitAddress(Address visitAddress) {
		this.visitAddress = visitAddress;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/erp/PDErp_I_Customer.java:750
	public void fillDefaultValues() {
		
	}
}
