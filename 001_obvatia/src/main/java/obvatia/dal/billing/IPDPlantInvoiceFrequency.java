package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.InvoiceFrequency;

/**
 * Persistence delegate for the PlantInvoiceFrequency records.
 */
public interface IPDPlantInvoiceFrequency {

	public boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long id) throws ServerArchipelException;


	public InvoiceFrequency getMonthlyInvoiceFrequencyForStatementGenerationProcess(long id, int value) throws ServerArchipelException;
}
