package obvatia.dal.customer;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the season type objects.
 */
public interface IPDSeasonType {

	void loadDetails(List seasonType) throws ServerArchipelException;

	void loadInfo(List seasonType) throws ServerArchipelException;
}
