/*
 * Extends Customer with the invoicing, contact and sales fields of a customer coming from the ERP,
 * holding resolved objects such as addresses, market segment, sales area and sales employees.
 * fillDefaultValues gives a newly created object its starting state, and the setters then fill in
 * the ERP values.
 */
package obvatia.bl.erp;

import java.util.Date;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.scan.UniqueItemNonPool;

/**
 * Customer and cover page.
 */
public class CustomerAndCoverPage extends Customer {

	private CustomerCoverPageInfo customerCoverPageInfo;
	private String eMail;
	private String extraname2;
	private String faxNo;
	private int garmentRentSpecification;
	/**
	 * Invoice and mail addresses are Address objects, whereas Erp_I_Customer holds the same kind
	 * of data as separate address, city, state and zip strings.
	 */
	private Address invoiceAddress;
	private FormLayout invoiceLayout;
	private String legacyCustomerNumber;
	private Address mailAddress;
	private MarketSegment marketSegment;
	private String pnNumber;
	private String remark;
	/**
	 * rentPeriod, sendInvoiceTo and useSpecificInvoiceCurrency are plain ints, so they read 0
	 * until set; Erp_I_Customer keeps sendInvoiceTo as a long.
	 */
	private int rentPeriod;
	private SalesArea salesArea;
	/**
	 * The two sales employees are held as Employee objects; Erp_I_Customer carries them as
	 * nullable Long numbers.
	 */
	private Employee salesEmployee1;
	private Employee salesEmployee2;
	private int sendInvoiceTo;
	private String sicCode;
	private String taxExemptCode;
	private boolean taxable;
	/**
	 * useCoverPage is a separate flag: setting customerCoverPageInfo does not change it, and
	 * fillDefaultValues leaves it at false.
	 */
	private boolean useCoverPage;
	private int useSpecificInvoiceCurrency;
	private String vatNumber;
	private String extraname1;

	/**
	 * Takes an int id and passes it to Customer's constructor.
	 */
	public CustomerAndCoverPage(int id) {
		super(id);
	}

	public void setCustomerCoverPageInfo(CustomerCoverPageInfo customerCoverPageInfo) {
		this.customerCoverPageInfo = customerCoverPageInfo;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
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

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public FormLayout getInvoiceLayout() {
		return invoiceLayout;
	}

	public void setInvoiceLayout(FormLayout invoiceLayout) {
		this.invoiceLayout = invoiceLayout;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public void setMailAddress(Address mailAddress) {
		this.mailAddress = mailAddress;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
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

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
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

	public void setUseSpecificInvoiceCurrency(int useSpecificInvoiceCurrency) {
		this.useSpecificInvoiceCurrency = useSpecificInvoiceCurrency;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	/** The values of a customer new from the ERP before its columns are read: active from today, with empty billing and cover page information. */
	public void fillDefaultValues() {
		// Calling this after the columns are read would reset the active flag and activity date,
		// and would replace any billing and cover page information already set with new empty
		// objects, so the order matters.
		setActive(true);
		// The java.sql.Date is built from the current time in milliseconds; that value is not
		// truncated to midnight here.
		setDateActive(new java.sql.Date(System.currentTimeMillis()));
		setCustomerBillingInfo(new CustomerBillingInfo());
		setCustomerCoverPageInfo(new CustomerCoverPageInfo());
	}
}
