package obvatia.dal.customer;

import obvatia.bl.customer.SeasonType;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the season type objects.
 */
public interface IPDSeasonType {

	/**
	 * Both methods fill the given season type in place and return nothing.
	 */
	void loadDetails(SeasonType seasonType) throws ServerArchipelException;

	void loadInfo(SeasonType seasonType) throws ServerArchipelException;
}
