package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type InvoiceHeader (outside payment gateway, not available here).
 */
public class InvoiceHeader {

	private String invoiceNumber;
	private String purchaserCode;

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getPurchaserCode() {
		return purchaserCode;
	}

	public void setPurchaserCode(String purchaserCode) {
		this.purchaserCode = purchaserCode;
	}
}
