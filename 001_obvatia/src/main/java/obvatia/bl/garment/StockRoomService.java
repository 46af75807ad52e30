package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.applicationaccess.PrintQueue;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.dto.DTOCodeDouble;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * StockRoomService.
 */
@Service
@Scope("prototype")
public class StockRoomService {

	/** Called from StockRoomMgr.java:700. */
	public void correctStockReservation(StockReservationPerGrade srpg, int qty, ReasonCode reasonCode, long stockRoomLocationID, boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:761. */
	public void createOrStoreStockValueFifo(StockValueFifo svf2) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:274. */
	public long findTransactionType(boolean undoPickAndReturnToStock, QualityGrade quality) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2495. */
	public long getAgeInWeeksForRecentRSH(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:598, StockRoomMgr.java:612. */
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean flag, boolean flag2, boolean flag3, long id, int value, boolean flag4) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2346. */
	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade srg) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2370. */
	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2444. */
	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, long customerID, long currencyID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1896. */
	public long getQuantityPickableForWOL(long wolID, long customerID, boolean customerOwned, long productID, long id, int value, boolean flag, boolean flag2, long id2, boolean flag3, long id3, int value2, boolean flag4) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2490. */
	public String getStandardLocationPerProductStockType(StandardLocationPerProduct stdLocPerProd) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:658. */
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID, long customerID, boolean customerOwned, long qualityGradeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1248, StockRoomMgr.java:1648. */
	public StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:428. */
	public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1360. */
	public long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:480, StockRoomMgr.java:1476. */
	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:2520. */
	public boolean isStockRoomServicingBu(long stockRoomID, long customerID, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:255, StockRoomMgr.java:352. */
	public boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:1347. */
	public void processCompletePickingEmpty(long pickListID) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:547. */
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long id, long id2, boolean flag, long id3, ArrayList arrayList, ArrayList arrayList2, boolean flag2, LabelLayout labelLayout, long id4, boolean flag3, long id5, long id6, boolean flag4, String text, String text2) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:525. */
	public void receiveItemIntoStockPO(boolean forUnique, boolean flag, String text, int value, long stockRoomID, long productID, long id, long id2, long id3, boolean flag2, long id4, ArrayList arrayList, ArrayList arrayList2, boolean flag3, LabelLayout labelLayout, long id5, boolean flag4, long id6, long id7, boolean flag5, String text2, Object object, boolean flag6) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:276. */
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, int value, int value2, long id, boolean flag, long id2, ArrayList arrayList, ArrayList arrayList2, boolean flag2, Modification modification, Modification modification2, Modification modification3, LabelLayout labelLayout, long id3, boolean flag3, Object object, boolean flag4, int value3, int value4, double amount, long id4, int value5, boolean flag5, String text, long id5, Object object2, Object object3, boolean flag6, long[] longs) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from StockRoomMgr.java:467, StockRoomMgr.java:1475. */
	public void updateStockDefinitionItems(long supplierID, ArrayList stockdefinitionItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:7468. */
	public long createOrGetStockDefinitionPerItem(long stockRoomID, long iD, long id, long id2, boolean flag, boolean flag2) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:7609. */
	public long createOrGetStockDefinitionPerItem(long stockRoomID, long iD, long id, long id2, boolean customerOwned, boolean flag, long id3) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:7471, ScanProcedures.java:7612. */
	public long createOrGetStockReservationPerGrade(long sdiID, long iD, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:7504, ScanProcedures.java:7673. */
	public void createOrStorePurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLineID, int value, String supplDelNoteNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from IssueGarmentWOFromStockProcessing.java:1015. */
	public int createOrStoreStockQuantityNonUnique(long iD, long id, int value, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:4002, ScanProcedures.java:7478. */
	public int createOrStoreStockQuantity(long iD, long srlID, int value, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from PackingNoteProcessor.java:1061. */
	public long createOrStoreStockTransaction(long iD, long id, int value, boolean flag, long circIssueTruckStockID, boolean flag2, Date deliveryDate, Timestamp timestamp, long id2, long id3, long id4, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:4130, ScanProcedures.java:4376. */
	public long createOrStoreStockTransaction(long iD, long rcDefaultID, long id, boolean unique, long transactionTypeID, boolean flag, Date date, Timestamp timestamp, long srlID, long id2, int value, long purchaseOrderNumber, String text, int value2, double amount, long id3, long id4, String text2) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:7057, IssueGarmentWOFromStockProcessing.java:921. */
	public void createOrStoreWorkOrderStockTransaction(long stockTransactionID, long iD, long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from PackingNoteProcessor.java:1042, PackingNoteProcessor.java:1066. */
	public void createPackingNoteStockTrans(long stockTransID, PackingNoteLine pnl, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:2328. */
	public void createUniqueItemFabricCharges(long[] fabricCharges, long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:4032, ScanProcedures.java:4408. */
	public void decreaseStockValueFifo(StockReservationPerGrade srg, int quantity, int value, Object object, Object object2, int noteNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from PackingNoteProcessor.java:1001, PackingNoteProcessor.java:1051. */
	public StockReservationPerGrade findStockReservationPerGrade(long iD, long id, long id2, long id3, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from WOFUtils.java:210. */
	public Supplier getProductDefaultSupplierForStockroomForAdvancePurchasing(StockRoom stockRoom) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from PackingNoteProcessor.java:842. */
	public StockRoom getStockRoomHighestPriority() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ScanProcedures.java:4031, ScanProcedures.java:4405. */
	public boolean hasModuleFifoValuation() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from PackingNoteProcessor.java:999. */
	public void updateNonUniqueStockForNEW(long iD, long id, long id2, int value, int noteNumber, PackingNoteLine pnl) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
