package obvatia.bl.wof;

import obvatia.bl.delivery.Route;
import obvatia.bl.scan.Scan;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WOFRelatedInfoProcessing.
 */
@Service
@Scope("prototype")
public class WOFRelatedInfoProcessing {

	/** Called from IssueGarmentWOFromStockProcessing.java:310. */
	public void createGDTransactionForIssueGarmentFromStock(WearerInventory wearerInventory, WearerEmployment wearerEmployment, UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from IssueGarmentWOFromStockProcessing.java:301. */
	public void createGarmentSalesHistory(WearerEmployment wearerEmployment, Object object, boolean flag, QualityGrade qualityGrade, UniqueItemNonPool uniqueItemNonPool, String text, StockRoom stockRoom) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from IssueGarmentWOFromStockProcessing.java:298. */
	public IssueHistory createIssueHistoryForIssueGarmentFromStock(InfoDataForIssueGarmentFromStockDTO infoDataForIssueGarmentFromStockDTO, UniqueItemNonPool uniqueItemNonPool, StockRoom stockRoom) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from IssueGarmentWOFromStockProcessing.java:297. */
	public void createWebServiceTransaction(UniqueItemNonPool uniqueItem, boolean createUniqueItem, long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from IssueGarmentWOFromStockProcessing.java:296. */
	public StockRoom getUniqueItemStockRoom(UniqueItemNonPool uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from IssueGarmentWOFromStockProcessing.java:252, IssueGarmentWOFromStockProcessing.java:700. */
	public void updateWearerGarmentBudgetForIssue(long iD, WorkOrderLine workOrderLine, long id, long id2, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from IssueGarmentWOFromStockProcessing.java:293. */
	public Scan createUniqueItemScan(UniqueItemNonPool uniqueItem, long id, Route route) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
