package obvatia.bl.wof;

import java.util.List;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.wof.request.WorkOrderLineEmblemInfoRequestDTO;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WOFEmblemProcessing.
 */
@Service
@Scope("prototype")
public class WOFEmblemProcessing {

	/** Called from IssueGarmentWOFromStockProcessing.java:307. */
	public void processUniqueItemEmblem(UniqueItemNonPool uniqueItem, boolean flag, List<WorkOrderLineEmblemInfoRequestDTO> emblemInfoRequests, String text, IssueHistory issueHistory) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
