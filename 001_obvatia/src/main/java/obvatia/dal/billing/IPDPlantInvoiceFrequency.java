/*
 * Declares two plant-keyed invoice frequency queries without extending the generic delegate.
 */
package obvatia.dal.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.InvoiceFrequency;

/**
 * Persistence delegate for the PlantInvoiceFrequency records.
 */
public interface IPDPlantInvoiceFrequency {

	public boolean isDefinedInvoiceFrequencyMontlyWithCoefficient(long plantID) throws ServerArchipelException;


	/**
	 * Takes a usage int in addition to the plant ID.
	 */
	public InvoiceFrequency getMonthlyInvoiceFrequencyForStatementGenerationProcess(long plantID, int usage) throws ServerArchipelException;
}
