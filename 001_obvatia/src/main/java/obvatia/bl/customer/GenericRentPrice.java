/*
 * Adds rent fields to GenericPrice: changes per week, a coefficient, an invoice frequency number,
 * a size billing group and a type of rent.
 */
package obvatia.bl.customer;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.product.SizeBillingGroup;

/**
 * Generic rent price.
 */
public class GenericRentPrice extends GenericPrice {

	/**
	 * Plain int counts with no range check, so the setters accept zero or negative values as
	 * given.
	 */
	private int changesPerWeek;
	private double coefficient;
	private int invoiceFrequencyNumber;
	/**
	 * A SizeBillingGroup reference held here for rent prices; GeneralReplacementPrice and
	 * GeneralSalesPrice declare their own field of this type instead.
	 */
	private SizeBillingGroup sizeBillingGroup;
	private int typeOfRent;

	public GenericRentPrice(long id) {
		super(id);
	}

	public GenericRentPrice() {
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public double getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}
}
