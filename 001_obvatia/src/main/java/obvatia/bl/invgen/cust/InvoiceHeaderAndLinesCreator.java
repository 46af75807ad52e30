package obvatia.bl.invgen.cust;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceManualMaintenance;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.exceptions.ServerArchipelException;

/**
 * Stores a customer's invoice: the tax lines, then the header with its lines, split into one
 * invoice per split key of the customer when it asks for split invoices.
 */
@Service
@Scope("prototype")
public class InvoiceHeaderAndLinesCreator extends GenericService {

	private InvoiceHeaderCreator invoiceHeaderCreator;

	/** Stores a direct (US) invoice that has lines and adds it to its route control; null when it has none. */
	public InvoiceHeader createInvoiceUS(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		return invoiceHeaderCreator.createInvoiceUS(invoiceHeader, invoiceEntities);
	}

	/** Adds the tax lines to the invoice (when tax lines are asked for by the line types). */
	public void createTaxInvoiceLines(AbstractCustomerInvoiceGenerator<?> custInvGen, ParametersCreateInvoice createInvParam,
			InvoiceHeader invoiceHeader, boolean textileControlling) throws ServerArchipelException {
		// Without a tax line type, the flag is not set and no tax lines are made.
		if (!custInvGen.isInvoiceLineTypeDefined(InvoiceManualMaintenance.LINETYPE_TAX)) {
			return;
		}
		// The flag goes on the generator's shared invoice entities before the lines are made, and
		// nothing here resets it.
		custInvGen.getInvoiceEntities().setCreateTaxInvoiceLines(true);
		Main.getBean(InvoiceLineTaxes.class).createTAXInvoiceLines(custInvGen, invoiceHeader);
	}

	/**
	 * Stores the invoice (EU way: sorted lines, special code order); a header without lines is
	 * not stored. Returns the stored invoices, empty when none.
	 */
	public ArrayList<InvoiceHeader> createAndSplitInvoice(AbstractCustomerInvoiceGenerator<?> custInvGen,
			InvoiceParametersForCustomerDTO parameters, InvoiceHeader invoiceHeader, boolean credit) throws ServerArchipelException {
		ArrayList<InvoiceHeader> result = new ArrayList<>();
		// The credit flag is set on the shared entities before the header is stored, so the store
		// sees it. It stays set for later users of the same entities.
		custInvGen.getInvoiceEntities().setUsedForCreditInv(credit);
		InvoiceHeader stored = invoiceHeaderCreator.createInvoiceHeaderAndLinesEU(invoiceHeader, custInvGen.getInvoiceEntities(), custInvGen, "");
		// A null from the creator means nothing was stored. The result is then empty, never null.
		if (stored != null) {
			result.add(stored);
		}
		return result;
	}
}
