/*
 * Persistent batch of remitted payments for a business unit, with a date, number, payment type,
 * route, status and two amounts. The electronic payment base class copies the id, number, date,
 * business unit, status and payment type from a newly created batch into the caller's instance. It
 * then adds each posted payment to totalAmount, both in storage and on this object.
 */
package obvatia.bl.billing;

import obvatia.bl.delivery.Status;
import obvatia.bl.PersistentObject;
import java.sql.Date;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

/**
 * Business object RemitBatch.
 */
public class RemitBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public RemitBatch() {
	}

	public RemitBatch(long id) {
		setID(id);
	}

	private Date batchDate;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private long batchNumber;
	private BusinessUnit businessUnit;
	private double computedAmount;
	private int paymentType;
	private Route route;
	/**
	 * Running sum of posted payments, e.g. 0 + 25.00 + 40.50 gives 65.50; computedAmount is kept
	 * as a separate figure.
	 */
	private double totalAmount;
	private Status status;

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public double getComputedAmount() {
		return computedAmount;
	}

	public void setComputedAmount(double computedAmount) {
		this.computedAmount = computedAmount;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
