/*
 * Payment terms described through PersistentObjectDesc. They hold an active flag, a code, a
 * default flag, two discount day counts with two discount values, net payment days and months, and
 * a byte type, each with a plain getter and setter. The class stores values as given and checks
 * none of them.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Payment terms.
 */
public class PaymentTerms extends PersistentObjectDesc {

	private boolean active;
	private String code;
	/**
	 * Nothing in this class limits how many PaymentTerms carry the default flag.
	 */
	private boolean defaultPaymentTerm;
	/**
	 * The two discount day counts and the two discount values are independent fields; no order
	 * between the first and second tier is checked.
	 */
	private int discountDays;
	private int discountDays2;
	/**
	 * Days and months are kept as separate ints and are not combined here.
	 */
	private int netPaymentDays;
	private int netPaymentMonths;
	private double paymentDiscount;
	private double paymentDiscount2;
	/**
	 * A byte, so values run from -128 to 127, and an int argument needs a cast before
	 * setPaymentTermType.
	 */
	private byte paymentTermType;

	public PaymentTerms() {
	}

	public PaymentTerms(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultPaymentTerm() {
		return defaultPaymentTerm;
	}

	public void setDefaultPaymentTerm(boolean defaultPaymentTerm) {
		this.defaultPaymentTerm = defaultPaymentTerm;
	}

	public int getDiscountDays() {
		return discountDays;
	}

	public void setDiscountDays(int discountDays) {
		this.discountDays = discountDays;
	}

	public int getDiscountDays2() {
		return discountDays2;
	}

	public void setDiscountDays2(int discountDays2) {
		this.discountDays2 = discountDays2;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public int getNetPaymentMonths() {
		return netPaymentMonths;
	}

	public void setNetPaymentMonths(int netPaymentMonths) {
		this.netPaymentMonths = netPaymentMonths;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public double getPaymentDiscount2() {
		return paymentDiscount2;
	}

	public void setPaymentDiscount2(double paymentDiscount2) {
		this.paymentDiscount2 = paymentDiscount2;
	}

	public byte getPaymentTermType() {
		return paymentTermType;
	}

	public void setPaymentTermType(byte paymentTermType) {
		this.paymentTermType = paymentTermType;
	}
}
