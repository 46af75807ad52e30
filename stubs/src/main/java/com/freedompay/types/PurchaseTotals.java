package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type PurchaseTotals (outside payment gateway, not available here).
 */
public class PurchaseTotals {

	private String chargeAmount;
	private String dutyTotal;
	private String freightTotal;
	private String taxTotal;

	public String getChargeAmount() {
		return chargeAmount;
	}

	public void setChargeAmount(String chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public String getDutyTotal() {
		return dutyTotal;
	}

	public void setDutyTotal(String dutyTotal) {
		this.dutyTotal = dutyTotal;
	}

	public String getFreightTotal() {
		return freightTotal;
	}

	public void setFreightTotal(String freightTotal) {
		this.freightTotal = freightTotal;
	}

	public String getTaxTotal() {
		return taxTotal;
	}

	public void setTaxTotal(String taxTotal) {
		this.taxTotal = taxTotal;
	}
}
