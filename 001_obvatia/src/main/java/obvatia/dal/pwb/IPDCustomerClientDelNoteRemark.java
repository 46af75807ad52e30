package obvatia.dal.pwb;

import java.util.List;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDCustomerClientDelNoteRemark.
 */
public interface IPDCustomerClientDelNoteRemark {

	// generated-members
	public void storeAll(long value, List list) throws ServerArchipelException;

}
