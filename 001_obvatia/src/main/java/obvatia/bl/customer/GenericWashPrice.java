package obvatia.bl.customer;

/**
 * Generic wash price.
 */
public class GenericWashPrice extends GenericPrice {

	// 001_obvatia/src/main/java/obvatia/bl/invgen/line/wash/InvoiceLineWashGenerator.java:141: if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), this.createWashLOG
	public static final int WASH_PRICE_NOT_FOUND = 0;
	public GenericWashPrice() {
	}

	public GenericWashPrice(long id) {
		super(id);
	}
}
