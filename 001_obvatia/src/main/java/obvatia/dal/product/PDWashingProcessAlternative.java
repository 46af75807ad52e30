package obvatia.dal.product;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the alternatives of a washing process (WASHINGPROCESSALTERNATIVE).
 */
@Repository
public class PDWashingProcessAlternative implements IPDWashingProcessAlternative
{
	/** Whether the process to check is the washing process itself or one of its alternatives. */
	@Override
	public boolean washingProcessMatchesAlternative(long washingProcessToCheck, long washingProcessID) throws ServerArchipelException
	{
		// Equal ids match without a query. Otherwise washingProcessToCheck must be listed as an
		// ALTERNATIVE_ID of washingProcessID, not the other way round.
		return washingProcessToCheck == washingProcessID || SqlRows.exists("select 1 from WASHINGPROCESSALTERNATIVE where WASHINGPROCESS_ID = ?"
				+ " and ALTERNATIVE_ID = ?", washingProcessID, washingProcessToCheck);
	}
}
