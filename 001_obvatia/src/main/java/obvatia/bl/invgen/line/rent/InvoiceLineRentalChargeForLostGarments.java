package obvatia.bl.invgen.line.rent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

/**
 * The rent still charged for garments lost (setting RENTALCHARGEFORLOSTGRMT): a rent line of the
 * lost quantity at the rent price of the product line, for the wearer and size of the loss.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentalChargeForLostGarments extends AbstractInvoiceLineGenerator {

	private SizeDefinition sizeDefinition;
	private WearerEmployment wearerEmployment;
	/**
	 * Stays 0 unless set. A quantity of 0 makes no line.
	 */
	private int billQuantity;

	public InvoiceLineRentalChargeForLostGarments() {
		super(1, 0);
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setBillQuantity(int billQuantity) {
		this.billQuantity = billQuantity;
	}

	/** Adds the rent line of the lost quantity (none without a quantity or a rent price). */
	public InvoiceLineProduct createDetailsAndGenerateDirectLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc)
			throws ServerArchipelException {
		// Price type 2 is the rent price.
		double price = plpc.getCurrentPriceValue(2);
		// A price of -999 is taken as no rent price. So are a zero quantity and an undefined line
		// type.
		if (billQuantity == 0 || !isInvoiceLineTypeDefined(invoiceLineType) || price == -999) {
			return null;
		}
		// The special charges are those of the product line joined with the customer's charges for
		// this line type.
		InvoiceLineProduct line = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), sizeDefinition, plpc.getFinishingMethod(),
				plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
				plpc.getCurrentDiscountValue(2), 0, billQuantity, billQuantity, true, null,
				PersistentObject.union(invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc),
						invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(invoiceLineType)),
				invoiceEntities.getCustSpecChargeAmounts(invoiceHeader.getCustomer()), plpc.getCurrentPriceValue(3), true,
				plpc.getProcessBU_ID(), plpc, false);
		line.setWearerEmployment(wearerEmployment);
		// The line number comes from the counter shared through invoiceEntities, so it follows the
		// lines made by other generators.
		line.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		// The line is added to the header here, and it is also returned.
		invoiceHeader.getInvoiceLines().add(line);
		return line;
	}
}
