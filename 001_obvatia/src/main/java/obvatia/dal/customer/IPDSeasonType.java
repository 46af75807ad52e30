package obvatia.dal.customer;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d season type.
 */
public interface IPDSeasonType {

	void loadDetails(List p0) throws ServerArchipelException;

	void loadInfo(List p0) throws ServerArchipelException;
}
