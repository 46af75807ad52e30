package obvatia.dal.scan;

import obvatia.bl.scan.RaggedItem;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

@Repository
public class PDRaggedItem {

	// generated-members
	public RaggedItem getRaggedItem(String text, long value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public RaggedItem getRaggedItemForCustomer(String text, long value) throws ServerArchipelException {
		// TODO
		return null;
	}

}
