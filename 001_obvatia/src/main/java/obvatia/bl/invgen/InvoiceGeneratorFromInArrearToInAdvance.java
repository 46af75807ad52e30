/*
 * Turns invoices into credit invoices. An empty input ends the run. Invoices already credited are
 * skipped. For each other invoice, doGenerate locks it, reads its lines and builds a credit copy
 * of type 2. It stores the credit header through the header creator and then each credit line.
 * Last, it sets the credited flag, so a later run skips that invoice. pdInvoiceHeader,
 * invoiceEntities and the logging methods are inherited, not declared here.
 */
package obvatia.bl.invgen;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.invgen.cust.InvoiceHeaderCreator;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Credits the invoices a customer was billed in advance when it moves to billing in arrear (or
 * back): each invoice gets a credit invoice of all its lines, in its own transaction, and is
 * marked credited.
 */
@Service
@Scope("prototype")
public class InvoiceGeneratorFromInArrearToInAdvance extends AbstractInvoiceGenerator<InvoiceHeader> {

	/** Credit invoice (invoice type 2). */
	private static final int CREDIT_INVOICE = 2;

	/**
	 * Stores each line of a credit invoice in doGenerate, after its header has been stored.
	 */
	private IPDInvoiceLine pdInvoiceLine;

	@Override
	public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO globalParam) {
		// Nothing is read here, so the invoices to credit must already be the input objects; an
		// empty input logs a line and returns false.
		if (inputPersistentObjects.isEmpty()) {
			writeProcessLOG("No invoice in advance to credit.");
			return false;
		}
		return true;
	}

	@Override
	protected void initializeFixedData(List<InvoiceHeader> invoices, InvoiceParametersForGlobalUseDTO globalParam) {
		writeProcessLOG("Credit " + invoices.size() + " invoices in advance");
	}

	@Override
	protected void initializeFixedDataPersistentObjectDependent(InvoiceHeader invoice) throws ServerArchipelException {
		pdInvoiceHeader.loadInfo(invoice);
	}

	/** An invoice credited already (fully) is left out. */
	@Override
	protected boolean validateParameters(InvoiceHeader invoice) {
		if (invoice.getCredited() == 1) {
			writeWarningLOG("Invoice " + invoice.getInvoiceNumber() + " is already credited");
			return false;
		}
		return true;
	}

	@Override
	protected List<?> collect(InvoiceHeader invoice, GlobalCollection name, InvoiceParametersForGlobalUseDTO globalParam) {
		// This generator defines no collection, so any call fails with an IllegalArgumentException
		// naming the collection and this class.
		throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
	}

	@Override
	public void doUpdateStatusOfPersistentObject(InvoiceHeader invoice) throws ServerArchipelException {
		pdInvoiceHeader.lockAndGetUpdateInfo(invoice);
	}

	@Override
	protected void endOperations(List<InvoiceHeader> invoices) {
		writeProcessLOG("Invoices in advance credited.");
	}

	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ArrayList doGenerate(InvoiceHeader invoice) throws ServerArchipelException {
		// Locks the invoice and reloads it before its lines are read, so the credit copy starts
		// from the stored state.
		doUpdateStatusOfPersistentObject(invoice);
		// The lines are loaded by the invoice ID and set on the invoice because makeCreditCopy
		// works from the invoice with its lines.
		invoice.setInvoiceLines(genericLoadAll(invoice.getID(), InvoiceLine.class));
		InvoiceHeader credit = invoice.makeCreditCopy();
		credit.setInvoiceType(CREDIT_INVOICE);
		credit.setStatus(invoiceEntities.getStatusInvoice().get("2"));
		ArrayList result = new ArrayList();
		InvoiceHeader stored = Main.getBean(InvoiceHeaderCreator.class).createCreditInvoiceHeader(credit);
		// A null header from the creator stores no lines and leaves the invoice uncredited, and
		// the result list stays empty.
		if (stored != null) {
			for (Object o : credit.getInvoiceLines()) {
				pdInvoiceLine.create((InvoiceLine) o);
			}
			// The flag is set only after every credit line is stored; validateParameters then
			// drops this invoice on any later run.
			invoice.setCredited(1);
			pdInvoiceHeader.store(invoice);
			writeProcessLOG("\tInvoice " + invoice.getInvoiceNumber() + " credited");
			result.add(stored);
		}
		return result;
	}
}
