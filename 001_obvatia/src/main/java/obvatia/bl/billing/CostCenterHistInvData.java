/*
 * Links a distribution point and an invoice header to a set of cc_-prefixed price, discount,
 * quantity and rent-stop values, plus an origin number. The class is a plain holder extending
 * PersistentObject and computes nothing; its cc_ fields use wrapper types so that a value can be
 * absent.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

/**
 * Business object CostCenterHistInvData.
 */
public class CostCenterHistInvData extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CostCenterHistInvData() {
	}

	/**
	 * Sets only the ID; every other field keeps its default (null references, origin 0.0) until
	 * its setter runs.
	 */
	public CostCenterHistInvData(long id) {
		setID(id);
	}

	private DistributionPoint distributionPoint;
	/**
	 * A double here, while the origin field of CashApplication is a byte and that of
	 * CreditCardTransaction is an int.
	 */
	private double origin;
	private InvoiceHeader invoiceHeader;
	/**
	 * Double and Integer wrappers let null mean "no value", which is distinct from 0; unboxing a
	 * null into a primitive throws NullPointerException.
	 */
	private Double cc_actualdiscount;
	private Double cc_actualprice;
	private Double cc_calcprice;
	private Integer cc_actualquantity;
	private Integer cc_actualsampleqty;
	/**
	 * The only time-typed field; it is null until set.
	 */
	private Timestamp cc_rentstop;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getOrigin() {
		return origin;
	}

	public void setOrigin(double origin) {
		this.origin = origin;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public Double getCc_actualdiscount() {
		return cc_actualdiscount;
	}

	public void setCc_actualdiscount(Double cc_actualdiscount) {
		this.cc_actualdiscount = cc_actualdiscount;
	}

	public Double getCc_actualprice() {
		return cc_actualprice;
	}

	public void setCc_actualprice(Double cc_actualprice) {
		this.cc_actualprice = cc_actualprice;
	}

	public Double getCc_calcprice() {
		return cc_calcprice;
	}

	public void setCc_calcprice(Double cc_calcprice) {
		this.cc_calcprice = cc_calcprice;
	}

	public Integer getCc_actualquantity() {
		return cc_actualquantity;
	}

	public void setCc_actualquantity(Integer cc_actualquantity) {
		this.cc_actualquantity = cc_actualquantity;
	}

	public Integer getCc_actualsampleqty() {
		return cc_actualsampleqty;
	}

	public void setCc_actualsampleqty(Integer cc_actualsampleqty) {
		this.cc_actualsampleqty = cc_actualsampleqty;
	}

	public Timestamp getCc_rentstop() {
		return cc_rentstop;
	}

	public void setCc_rentstop(Timestamp cc_rentstop) {
		this.cc_rentstop = cc_rentstop;
	}
}
