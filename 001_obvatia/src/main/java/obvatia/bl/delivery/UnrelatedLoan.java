/*
 * Records a loan of a product in a given size definition: the quantities delivered and returned
 * and the start and return dates, all stored as plain fields with no checks.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: unrelated loan.
 */
public class UnrelatedLoan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * deliveredQty and returnedQty are independent ints that start at 0. No check keeps
	 * returnedQty at or below deliveredQty, and this class computes no balance from the two.
	 */
	private int deliveredQty;
	private Product product;
	private int returnedQty;
	private SizeDefinition sizeDefinition;
	private Date startDate;
	/**
	 * Starts null, so a loan whose return date was never set has none.
	 */
	private Date returnDate;

	public UnrelatedLoan() {
	}

	public UnrelatedLoan(long id) {
		super(id);
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getReturnedQty() {
		return returnedQty;
	}

	public void setReturnedQty(int returnedQty) {
		this.returnedQty = returnedQty;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

}
