/*
 * Serializable carrier of everything needed to post one accepted payment. In the electronic
 * payment base class, the amount and the remit batch payment type pick and raise today's open
 * remit batch. The AR fields, remit identification and payment reference fill the credit AR
 * transaction, and the cash application origin is stamped on the resulting cash application.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Data transfer object: PaymentProcessingDTO.
 */
public class PaymentProcessingDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte cashApplicationOrigin;
	private int remitBatchPaymentType;
	private double amount;
	private int arTransactionOrigin;
	/**
	 * Serves twice on the AR payment: as its payment type and, together with C, to look up its
	 * transaction type id.
	 */
	private int arTransactionPaymentType;
	/**
	 * Ends up as the AR payment's remark, not as its remit identification.
	 */
	private String paymentReference;

	public byte getCashApplicationOrigin() {
		return cashApplicationOrigin;
	}

	public void setCashApplicationOrigin(byte cashApplicationOrigin) {
		this.cashApplicationOrigin = cashApplicationOrigin;
	}

	public int getRemitBatchPaymentType() {
		return remitBatchPaymentType;
	}

	public void setRemitBatchPaymentType(int remitBatchPaymentType) {
		this.remitBatchPaymentType = remitBatchPaymentType;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getArTransactionOrigin() {
		return arTransactionOrigin;
	}

	public void setArTransactionOrigin(int arTransactionOrigin) {
		this.arTransactionOrigin = arTransactionOrigin;
	}

	public int getArTransactionPaymentType() {
		return arTransactionPaymentType;
	}

	public void setArTransactionPaymentType(int arTransactionPaymentType) {
		this.arTransactionPaymentType = arTransactionPaymentType;
	}

	public String getPaymentReference() {
		return paymentReference;
	}

	public void setPaymentReference(String paymentReference) {
		this.paymentReference = paymentReference;
	}

	private String remitIdentification;

	public String getRemitIdentification() {
		return remitIdentification;
	}

	public void setRemitIdentification(String remitIdentification) {
		this.remitIdentification = remitIdentification;
	}
}
