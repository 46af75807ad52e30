package obvatia.dal.pwb;

import java.util.List;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of customer client del note remark.
 */
public interface IPDCustomerClientDelNoteRemark {

	public void storeAll(long customerID, List list) throws ServerArchipelException;

}
