package obvatia.bl.invgen.line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the line generators that make their lines per product line of the customer
 * (ProductListPerCustomer): reads the customer's delivery notes, special charges and product
 * lines once, then lets the subclass add the lines of each product line.
 */
public abstract class AbstractInvoiceLineGenerator_PLPCbased extends AbstractInvoiceLineGenerator {

	protected Customer customer;
	protected ArrayList<PackingNote> deliveryNotes;
	protected List<SpecialCharge> specialCharges;
	protected HashMap<SpecialCharge, Double> custSpecChargeAmounts;
	protected TaxGroup taxGroup;
	/** INVOICEINSURANCEMETHOD, the image care module and BM2TEMPSTOPRENT of the run. */
	protected int invoiceInsuranceMethod;
	protected boolean hasImageCare;
	protected int bm2TemporaryStopRentSetting;
	protected InvoiceLineRentUtilityBean ivlRentUtilityBean;

	protected AbstractInvoiceLineGenerator_PLPCbased(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	/** Adds the lines of one product line of the customer. */
	protected abstract void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** What the generator makes, for the log. */
	protected String getClassName() {
		return getClass().getSimpleName();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList<?> plpcs = custInvGen.getInitialCollection(CustomerCollection.PLPC);
		if (plpcs == null || plpcs.isEmpty()) {
			return;
		}
		customer = invoiceHeader.getCustomer();
		deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, null);
		custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);
		InvoiceLineType type = getInvoiceLineTypeObject();
		taxGroup = type != null ? type.getTaxGroup() : null;
		invoiceInsuranceMethod = settingsAndModules.getIntSystemSetting("INVOICEINSURANCEMETHOD");
		hasImageCare = settingsAndModules.hasModule(ABSModules.IMAGECARE);
		bm2TemporaryStopRentSetting = settingsAndModules.getBm2TemporaryStopRentSetting();
		ivlRentUtilityBean = invoiceLineRentUtilityBean;
		custInvGen.write_debugMessage(2, "CREATE " + getClassName() + " LINES");
		for (Object o : plpcs) {
			doGenerateDirectLines((ProductListPerCustomer) o, invoiceHeader);
		}
	}
}
