package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemNonPool;

/**
 * Debtor.
 */
public class Debtor extends PersistentObject {

	private CustomerBillingInfo customerBillingInfo;
	private String legalName;
	private String name;
	private long number;
	private Country country;
	private Currency currency;
	private String invoiceAddress;
	private Object invoiceCluster;
	private Object paymentMethod;
	private int paymentType;

	public Debtor(long id) {
		super(id);
	}

	public Debtor() {
	}

	public Country getCountry() {
		return country;
	}

	public Currency getCurrency() {
		return currency;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public String getInvoiceAddress() {
		return invoiceAddress;
	}

	public Object getInvoiceCluster() {
		return invoiceCluster;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public Object getPaymentMethod() {
		return paymentMethod;
	}

	public int getPaymentType() {
		return paymentType;
	}
}
