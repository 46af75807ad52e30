package obvatia.bl.wof;

import java.util.List;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WOFModificationProcessing.
 */
@Service
@Scope("prototype")
public class WOFModificationProcessing {

	/** Called from IssueGarmentWOFromStockProcessing.java:314. */
	public void processModifications(WearerEmployment wearerEmployment, UniqueItemNonPool uniqueItemNonPool, List<WorkOrderFulfillmentModificationDTO> list, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
