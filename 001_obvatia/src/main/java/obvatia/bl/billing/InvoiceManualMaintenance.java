package obvatia.bl.billing;

import org.springframework.stereotype.Service;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;

/**
 * InvoiceManualMaintenance
 */
@Service
public class InvoiceManualMaintenance {
	private Country taxableCountry;
	private boolean minInvAmountInvoiceLineTypeDefinedForPlant;
	private boolean settlementActive;
	private boolean specialChargeInvoiceLineTypeDefinedForPlant;
	private boolean taxInvoiceLineTypeDefinedForPlant;
	private Currency customerInvoiceCurrency;
	private Currency plantCountryCurrency;
	private Customer roundTotalAmntInvoice;

	public Country getTaxableCountry() {
		return taxableCountry;
	}

	public void setTaxableCountry(Country taxableCountry) {
		this.taxableCountry = taxableCountry;
	}

	public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
		return minInvAmountInvoiceLineTypeDefinedForPlant;
	}

	public void setMinInvAmountInvoiceLineTypeDefinedForPlant(boolean minInvAmountInvoiceLineTypeDefinedForPlant) {
		this.minInvAmountInvoiceLineTypeDefinedForPlant = minInvAmountInvoiceLineTypeDefinedForPlant;
	}

	public boolean isSettlementActive() {
		return settlementActive;
	}

	public void setSettlementActive(boolean settlementActive) {
		this.settlementActive = settlementActive;
	}

	public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
		return specialChargeInvoiceLineTypeDefinedForPlant;
	}

	public void setSpecialChargeInvoiceLineTypeDefinedForPlant(boolean specialChargeInvoiceLineTypeDefinedForPlant) {
		this.specialChargeInvoiceLineTypeDefinedForPlant = specialChargeInvoiceLineTypeDefinedForPlant;
	}

	public boolean isTaxInvoiceLineTypeDefinedForPlant() {
		return taxInvoiceLineTypeDefinedForPlant;
	}

	public void setTaxInvoiceLineTypeDefinedForPlant(boolean taxInvoiceLineTypeDefinedForPlant) {
		this.taxInvoiceLineTypeDefinedForPlant = taxInvoiceLineTypeDefinedForPlant;
	}

	public Currency getCustomerInvoiceCurrency() {
		return customerInvoiceCurrency;
	}

	public void setCustomerInvoiceCurrency(Currency customerInvoiceCurrency) {
		this.customerInvoiceCurrency = customerInvoiceCurrency;
	}

	public Currency getPlantCountryCurrency() {
		return plantCountryCurrency;
	}

	public void setPlantCountryCurrency(Currency plantCountryCurrency) {
		this.plantCountryCurrency = plantCountryCurrency;
	}

	public Customer getRoundTotalAmntInvoice() {
		return roundTotalAmntInvoice;
	}

	public void setRoundTotalAmntInvoice(Customer roundTotalAmntInvoice) {
		this.roundTotalAmntInvoice = roundTotalAmntInvoice;
	}
}
