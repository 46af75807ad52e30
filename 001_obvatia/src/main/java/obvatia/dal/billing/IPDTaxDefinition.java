/*
 * Declares a single read, outside IPersistenceDelegate: the list of tax groups to suppress for a
 * States record.
 */
package obvatia.dal.billing;

import java.util.List;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the TaxDefinition records.
 */
public interface IPDTaxDefinition {

	public List<TaxGroup> getTaxGroupsToSuppress(States states) throws ServerArchipelException;
}
