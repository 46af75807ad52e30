package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d phone fax definition.
 */
public interface IPDPhoneFaxDefinition extends IPersistenceDelegate<PhoneFaxDefinition> {

	List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long p0) throws ServerArchipelException;

	long getPhoneFaxDefID(long p0) throws ServerArchipelException;
}
