package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceAppendix records.
 */
public interface IPDInvoiceAppendix extends IPersistenceDelegate<InvoiceAppendix> {

	public boolean checkAppendixGarmentCharges(long id) throws ServerArchipelException;

	public boolean checkAppendixInvoiceAdditions(long id) throws ServerArchipelException;

	public boolean checkAppendixInvoiceAdditionsBNL(long id, String text) throws ServerArchipelException;

	public boolean checkAppendixToBeReturnedGarments(long id, String text, long id2) throws ServerArchipelException;

	public ArrayList checkAppendixGarmentCharges(long invoiceHeaderID, String languageCode) throws ServerArchipelException;
}
