package obvatia.bl.garment;

import java.sql.Date;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WorkOrderGenerator.
 */
@Service
@Scope("prototype")
public class WorkOrderGenerator {

	/** Called from RouteOrderTransactionProcessing.java:1834. */
	public WorkOrderGenerationResult generateWorkOrderFromWEBOnTransProcess(boolean flag, long id, long id2, Date date, String text, String text2, boolean flag2, boolean flag3, Object object, boolean flag4, boolean flag5, int value, boolean flag6, int value2, long id3, long id4, boolean flag7, boolean flag8, List<WearerInventory> list, long id5, Object object2, long id6) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
