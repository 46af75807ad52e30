package obvatia.dal.scan;

import java.lang.reflect.Field;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Unique (identified) items: UNIQUEITEM holds every item (POOLITEM 1 a pool item, 2 issued to a wearer, 0 in stock),
 * UNIQUEITEMNONPOOL the wearer data of items that are not pool items, SECONDARYUNIQUEITEM their second ids. Ragged items
 * have STAY_ID null and a RAGGEDITEM row (UNIQUEITEM_LINK); customer owned garments (COG) CUSTOMEROWNED 'Y'.
 */
@Repository
public class PDUniqueItem extends MappedPD<UniqueItem> implements IPDUniqueItem {

	private static final String JOIN_NP = " join UNIQUEITEMNONPOOL N on N.UNIQUEITEM_ID = U.UNIQUEITEM_ID";
	/**
	 * "union" (not "union all") folds an item found by both its primary and its secondary id into
	 * one row.
	 */
	private static final String ID_OF_CODE = "select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ? union select UNIQUEITEM_ID from SECONDARYUNIQUEITEM where SECONDARYID = ?";

	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private obvatia.dal.garment.IPDWearerEmployment pdWearerEmployment;
	private obvatia.dal.customer.IPDCustomer pdCustomer;

	public PDUniqueItem() {
		super(UniqueItem.class, "UNIQUEITEM");
	}

	/**
	 * Inserts the item with its fixed info (made first when it has no row yet), which then points
	 * back at the item too (UNIQUEITEMFIXEDINFO.UNIQUEITEM_ID, as the program's joins read it).
	 * A fixed info made here takes the item's id, as the scan procedures load an item's fixed info
	 * by the item's id (both ids come from UNIQUEITEM_SEQ).
	 */
	@Override
	public long create(java.sql.PreparedStatement stmt, UniqueItem ui, long sysUserID) throws Exception {
		UniqueItemFixedInfo fi = ui.getUniqueItemFixedInfo();
		// This is taken before storeFixedInfo creates the fixed info row. Afterwards fi.getID()
		// holds that row's id, which the update below finds it by.
		boolean newFixedInfo = fi != null && fi.getID() <= 0;
		storeFixedInfo(ui);
		keepDistributionPoint(ui);
		// The fixed info is stored before the item, so the item row is written with the fixed
		// info's id. Both are then renumbered to the item's id.
		long id = super.create(stmt, ui, sysUserID);
		if (newFixedInfo) {
			execute("update UNIQUEITEMFIXEDINFO set UNIQUEITEMFIXEDINFO_ID = ?, UNIQUEITEM_ID = ? where UNIQUEITEMFIXEDINFO_ID = ?", id, id, fi.getID());
			// The item's link must follow the renumbered fixed info. Without this it would point
			// at an id that no longer exists.
			execute("update UNIQUEITEM set UNIQUEITEMFIXEDINFO_ID = ? where UNIQUEITEM_ID = ?", id, id);
			fi.setID(id);
		} else if (fi != null) {
			// A fixed info that already points at an item keeps that item; only an unlinked one is
			// claimed.
			execute("update UNIQUEITEMFIXEDINFO set UNIQUEITEM_ID = ? where UNIQUEITEMFIXEDINFO_ID = ? and UNIQUEITEM_ID is null", id, fi.getID());
		}
		return id;
	}

	/** Updates the item and its fixed info, and the wearer data of a non-pool item (made when it has no row yet). */
	@Override
	public void store(java.sql.PreparedStatement stmt, UniqueItem ui, long sysUserID) throws Exception {
		// The fixed info and distribution point are settled before the item row is written, so the
		// row carries their ids.
		storeFixedInfo(ui);
		keepDistributionPoint(ui);
		super.store(stmt, ui, sysUserID);
		pdUniqueItemFlag.storeAll(ui.getID(), ui.getAllUniqueItemFlags());
		if (ui instanceof UniqueItemNonPool) {
			UniqueItemNonPool np = (UniqueItemNonPool) ui;
			// An update count of 0 means the non-pool row is missing, so it is inserted instead.
			if (execute("update UNIQUEITEMNONPOOL set WEARERINVENTORY_ID = ?, WEAREREMPLOYMENT_ID = ?, REPLACEMENTWORKORDERLINE_ID = ? where UNIQUEITEM_ID = ?",
					id(np.getWearerInventory()), id(np.getWearerEmployment()), id(np.getReplacementWorkOrderLine()), ui.getID()) == 0) {
				insertNonPool(np);
			}
		}
	}

	/** A pool item's distribution point (as the issue sets it) is kept in the item's DISTRIBUTIONPOINT_ID. */
	private static void keepDistributionPoint(UniqueItem ui) {
		if (ui instanceof UniqueItemPool && ((UniqueItemPool) ui).getDistributionPoint() != null) {
			ui.setDistributionPointID(((UniqueItemPool) ui).getDistributionPoint().getID());
		}
	}

	private void storeFixedInfo(UniqueItem ui) throws ServerArchipelException {
		UniqueItemFixedInfo fi = ui.getUniqueItemFixedInfo();
		// Only a loaded fixed info (one with a timestamp) is stored. One with an id but no
		// timestamp is left untouched.
		if (fi != null && fi.getID() > 0 && fi.getTimestamp() != null) {
			pdUniqueItemFixedInfo.store(fi);
		} else if (fi != null && fi.getID() <= 0) {
			pdUniqueItemFixedInfo.create(fi);
		}
	}

	/** Reloading an item keeps its customer as loaded while the row names the same customer (rag in batch logs its number and name). */
	@Override
	public void loadInfo(java.sql.PreparedStatement stmt, UniqueItem ui) throws Exception {
		obvatia.bl.customer.Customer customer = ui.getCustomer();
		super.loadInfo(stmt, ui);
		// The loaded customer carries its number and name. The reloaded one may not, so it is
		// swapped back while the two are equal.
		if (customer != null && customer.equals(ui.getCustomer())) {
			ui.setCustomer(customer);
		}
	}

	/** The item's fixed info is loaded with it. */
	@Override
	public void loadDetails(UniqueItem ui) throws ServerArchipelException {
		if (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getID() > 0) {
			pdUniqueItemFixedInfo.load(ui.getUniqueItemFixedInfo());
		}
	}

	/** The item as a pool or non-pool item (with its wearer data), null for none. */
	private UniqueItem typed(UniqueItem ui) throws ServerArchipelException {
		if (ui == null) {
			return null;
		}
		// Any POOLITEM other than 1 (wearer items, 2, and stock items, 0) becomes a
		// UniqueItemNonPool.
		UniqueItem t = ui.getPoolItem() == 1 ? new UniqueItemPool(ui.getID()) : new UniqueItemNonPool(ui.getID());
		try {
			// Copies every mapped column field. The system user and timestamp are not among them
			// and are set below.
			for (Field f : columns.values()) {
				f.set(t, f.get(ui));
			}
		} catch (IllegalAccessException e) {
			// A field that cannot be accessed is a programming error, so it is rethrown unchecked
			// rather than as a ServerArchipelException.
			throw new IllegalStateException(e);
		}
		t.setSystemUserID(ui.getSystemUserID());
		t.setTimestamp(ui.getTimestamp());
		if (t instanceof UniqueItemNonPool) {
			loadInfoForIssue((UniqueItemNonPool) t);
		} else if (t.getDistributionPointID() > 0) {
			// a pool item at a distribution point: with its department and customer (its rag and return charge that customer)
			DistributionPoint dp = new DistributionPoint(t.getDistributionPointID());
			// These are two extra queries for each pool item at a distribution point.
			dp.setDepartment(new Department(queryLong("select DEPARTMENT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", dp.getID())));
			dp.getDepartment().setCustomer(new obvatia.bl.customer.Customer(queryLong("select CUSTOMER_ID from DEPARTMENT where DEPARTMENT_ID = ?",
					dp.getDepartment().getID())));
			((UniqueItemPool) t).setDistributionPoint(dp);
		}
		return t;
	}

	/** The non-pool items of a where clause over UNIQUEITEM U joined with UNIQUEITEMNONPOOL N. */
	private ArrayList nonPool(String where, Object... params) throws ServerArchipelException {
		ArrayList al = new ArrayList();
		for (UniqueItem ui : query(getSelect("U") + JOIN_NP + " where " + where, params)) {
			al.add(typed(ui));
		}
		return al;
	}

	private static Object id(obvatia.bl.PersistentObject po) {
		// An id of 0 or below is written as null, so an unsaved object never becomes a foreign
		// key.
		return po == null || po.getID() <= 0 ? null : po.getID();
	}

	@Override
	public int countCOGGarmentsInCirc(long customerID, Date date, boolean maxInventory) throws ServerArchipelException {
		// Adding 86400000 ms (one day) makes the bound the start of the next day. For a date at
		// 00:00 on day D, rows through the end of day D count.
		return (int) queryLong("select count(*) from UNIQUEITEM where CUSTOMER_ID = ? and CUSTOMEROWNED = 'Y' and STAY_ID is not null and TIMESTAMP < ?",
				customerID, new Date(date.getTime() + 86400000L));
	}

	/** Inserts the item and its wearer data. */
	@Override
	public long create(UniqueItemNonPool ui) throws ServerArchipelException {
		// insertNonPool reads ui.getID(), so the item row must exist first.
		long id = create((UniqueItem) ui);
		insertNonPool(ui);
		return id;
	}

	private void insertNonPool(UniqueItemNonPool ui) throws ServerArchipelException {
		execute("insert into UNIQUEITEMNONPOOL (UNIQUEITEMNONPOOL_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, REPLACEMENTWORKORDERLINE_ID)"
				+ " values (UNIQUEITEMNONPOOL_SEQ.nextval, ?, ?, ?, ?)", ui.getID(), id(ui.getWearerInventory()), id(ui.getWearerEmployment()), id(ui.getReplacementWorkOrderLine()));
	}

	/** The wearer inventory's items in circulation, newest first, at most the quantity. */
	@Override
	public ArrayList getAllUniqueItemsPerWearerInvForDecrease(long wearerInventoryID, int quantity) throws ServerArchipelException {
		// Newest first by id. A quantity of 0 gives no items.
		return nonPool("N.WEARERINVENTORY_ID = ? and U.STAY_ID is not null order by U.UNIQUEITEM_ID desc fetch first ? rows only", wearerInventoryID, quantity);
	}

	@Override
	public ArrayList<UniqueItemNonPool> getAllUniqueItemsPerWearerInvForMBYO(long wearerInventoryID) throws ServerArchipelException {
		return nonPool("N.WEARERINVENTORY_ID = ? and U.STAY_ID is not null order by U.UNIQUEITEM_ID", wearerInventoryID);
	}

	@Override
	public ArrayList<IUniqueItem> getAllUniqueItemsPerWearerInvIncludingRaggedItems(long wearerInventoryID) throws ServerArchipelException {
		return nonPool("N.WEARERINVENTORY_ID = ? order by U.UNIQUEITEM_ID", wearerInventoryID);
	}

	/** The stock items in the location within the product and size code ranges (of the unique item ids when a selection is given). */
	@Override
	public ArrayList getInfoForMoveStockWithinStockRoom(long fromLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
			int stockGradeType, boolean customerRelated, boolean customerOwned, long relatedCustomerID, Object uniqueItemIDs, long minStockRoomID) throws ServerArchipelException {
		// The order must follow the placeholders. relatedCustomerID fills "(? = 0 or ...)" twice,
		// so 0 means any related customer.
		List<Object> params = new ArrayList<>(Arrays.asList(fromLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, customerOwned,
				relatedCustomerID, relatedCustomerID));
		String selected = "";
		// An empty collection, or a selection that is not a collection, adds no id filter at all,
		// so every matching item is returned. There is one placeholder per id.
		if (uniqueItemIDs instanceof Collection && !((Collection<?>) uniqueItemIDs).isEmpty()) {
			selected = " and U.UNIQUEITEM_ID in (" + String.join(", ", Collections.nCopies(((Collection<?>) uniqueItemIDs).size(), "?")) + ")";
			params.addAll((Collection<?>) uniqueItemIDs);
		}
		return query(getSelect("U") + " join PRODUCT P on P.PRODUCT_ID = U.PRODUCT_ID join SIZEDEFINITION S on S.SIZEDEFINITION_ID = U.SIZEDEFINITION_ID"
				+ " where U.STOCKROOMLOCATION_ID = ? and P.CODE between ? and ? and S.CODE between ? and ? and NVL(U.CUSTOMEROWNED, 'N') = ?"
				+ " and (? = 0 or U.RELATEDCUSTOMER_ID = ?)" + selected + " order by P.CODE, S.CODE", params.toArray());
	}

	@Override
	public String getStatusForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		return queryString("select S.CODE from UNIQUEITEM U join STATUS S on S.STATUS_ID = U.STATUS_ID where U.UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** The stock items of the product, size and related customer (-1: any) in the stock room location (its fixed info's; -1: any) to correct. */
	@Override
	public ArrayList getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long qualityGradeID, long locationID,
			boolean hideScanned, boolean excludeStockInventoryScan, boolean useDTO, long stockRoomID) throws ServerArchipelException {
		// Each id is bound twice. An id of 0 or below drops its condition, and a null
		// customerOwned drops the ownership condition.
		return query(getSelect("U") + " join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID where (? <= 0 or U.PRODUCT_ID = ?)"
				+ " and (? <= 0 or U.SIZEDEFINITION_ID = ?) and (? <= 0 or U.RELATEDCUSTOMER_ID = ?) and (? is null or NVL(U.CUSTOMEROWNED, 'N') = ?)"
				+ " and (? <= 0 or F.STOCKROOMLOCATION_ID = ?) order by U.PRIMARYID", productID, productID, sizeID, sizeID, customerID, customerID, customerOwned,
				customerOwned, locationID, locationID);
	}

	@Override
	public void loadInfo(UniqueItem ui) throws ServerArchipelException {
		load(ui);
		if (ui instanceof UniqueItemNonPool) {
			loadInfoForIssue((UniqueItemNonPool) ui);
		}
	}

	/** Reads the wearer data of a non-pool item. */
	@Override
	public void loadInfoForIssue(UniqueItemNonPool ui) throws ServerArchipelException {
		// "union all" keeps all three rows even when two ids are equal. NVL turns a missing link
		// into 0, which is read as null below.
		ArrayList<Long> ids = queryIDs("select NVL(WEARERINVENTORY_ID, 0) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?"
				+ " union all select NVL(WEAREREMPLOYMENT_ID, 0) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?"
				+ " union all select NVL(REPLACEMENTWORKORDERLINE_ID, 0) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?", ui.getID(), ui.getID(), ui.getID());
		// Without a non-pool row there are no rows, and the item's wearer data stays as it was.
		if (ids.size() == 3) {
			ui.setWearerInventory(ids.get(0) == 0 ? null : new WearerInventory(ids.get(0)));
			ui.setWearerEmployment(ids.get(1) == 0 ? null : new WearerEmployment(ids.get(1)));
			ui.setReplacementWorkOrderLine(ids.get(2) == 0 ? null : new WorkOrderLine(ids.get(2)));
		}
	}

	@Override
	public Object makeCOGFromCompleteSettlement(List list, ReasonCode reasonCode) throws ServerArchipelException {
		return makeCOGFromCompleteSettlement(list, reasonCode, false, null);
	}

	/** The items of the wearer inventories (before the date, when given) become customer owned; gives the number made so. */
	@Override
	public Object makeCOGFromCompleteSettlement(List list, ReasonCode reasonCode, boolean onlyOlder, Date date) throws ServerArchipelException {
		int n = 0;
		for (Object wi : list) {
			// With a null date every item of the inventory is made customer owned. Otherwise only
			// items last in-scanned before the date are changed, and items never in-scanned go by
			// their TIMESTAMP. n sums the rows updated.
			n += execute("update UNIQUEITEM set CUSTOMEROWNED = 'Y', TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMNONPOOL"
					+ " where WEARERINVENTORY_ID = ?) and (? is null or NVL(LASTINSCANDATE, TIMESTAMP) < ?)", ((WearerInventory) wi).getID(), date, date);
		}
		return n;
	}

	@Override
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException {
		return ragInBatch(list, reasonCode, ragReason, false, null, false, 0);
	}

	/** Rags the items (ids or items) of the wearer inventory. */
	@Override
	public int ragInBatch(WearerInventory wi, ReasonCode reasonCode, RagReason ragReason, ScanProcesses scanProcesses) throws ServerArchipelException {
		ArrayList items = nonPool("N.WEARERINVENTORY_ID = ? and U.STAY_ID is not null", wi.getID());
		ragInBatch(items, reasonCode, ragReason);
		return items.size();
	}

	/** Rags the items: a RAGGEDITEM row each (linked in UNIQUEITEM_LINK), taken out of circulation (no stay); the batch is the first rag row. */
	@Override
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason, boolean onlyOlder, Date date, boolean value2, long invoiceLineID) throws ServerArchipelException {
		long first = 0;
		for (Object o : list) {
			// The list may hold Long ids or UniqueItems; any other element throws
			// ClassCastException.
			long id = o instanceof Long ? (Long) o : ((UniqueItem) o).getID();
			// The id is fetched first so the same value goes into both RAGGEDITEM and
			// UNIQUEITEM_LINK.
			long ragID = queryLong("select RAGGEDITEM_SEQ.nextval from DUAL");
			// The rag row copies the item's columns, so it must be inserted before the item
			// changes. A given date backdates the rag; null means now.
			execute("insert into RAGGEDITEM (RAGGEDITEM_ID, BUSINESSUNIT_ID, CUSTOMEROWNED, CUSTOMER_ID, FINISHINGMETHOD_ID, PRIMARYID, PRODUCT_LINK_ID,"
					+ " SIZEDEFINITION_LINK_ID, RELATEDCUSTOMER_ID, RESIDUALVALUE, REASONCODE_ID, RAGREASON_ID, TIMESTAMP) select ?, BUSINESSUNIT_ID, CUSTOMEROWNED, CUSTOMER_ID,"
					+ " FINISHINGMETHOD_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, RELATEDCUSTOMER_ID, RESIDUALVALUE, ?, ?, NVL(?, CURRENT_TIMESTAMP) from UNIQUEITEM"
					+ " where UNIQUEITEM_ID = ?", ragID, id(reasonCode), id(ragReason), date, id);
			execute("insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, PRIMARYID, RAGGEDITEM_ID, UNIQUEITEM_ID) select UNIQUEITEM_LINK_SEQ.nextval, PRIMARYID, ?, ?"
					+ " from UNIQUEITEM where UNIQUEITEM_ID = ?", ragID, id, id);
			// A null STAY_ID is what marks the item ragged. Every "STAY_ID is not null" query
			// skips it from here on.
			execute("update UNIQUEITEM set STAY_ID = null, TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID = ?", id);
			// The batch is known by the first rag row's id. An empty list gives a null batch.
			first = first == 0 ? ragID : first;
		}
		return first == 0 ? null : new Batch(first);
	}

	@Override
	public void remove(Long uniqueItemID) throws ServerArchipelException {
		remove(uniqueItemID.longValue());
	}

	/** A removed (ragged) wearer's item leaves its wearer with its non-pool row. */
	@Override
	protected void actionsBeforeRemovePO(long uniqueItemID) throws ServerArchipelException {
		// This runs before the item row is removed, so the UNIQUEITEMNONPOOL row pointing at it
		// goes first.
		execute("delete from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** Clears the loss (or decrease) invoice line of up to the quantity of items of the inventories; gives the number cleared. */
	@Override
	public int resetToZeroLossReplacementOrDecreaseInvoiceLineFromSettlement(List<WearerInventory> list, Date date, boolean basedOnStay, double quantity, int automaticFlagType)
			throws ServerArchipelException {
		int n = 0;
		for (WearerInventory wi : list) {
			// Each update may clear only what is left of the quantity, and rownum caps it. With
			// quantity 5, if the first inventory clears 3 the next may clear at most 2; once 0 is
			// left, nothing more is cleared. A fractional quantity is truncated, so 2.7 becomes 2.
			n += execute("update UNIQUEITEMFIXEDINFO set LOSSCHARGEINVOICELINE_ID = null where UNIQUEITEMFIXEDINFO_ID in (select U.UNIQUEITEMFIXEDINFO_ID from UNIQUEITEM U"
					+ JOIN_NP + " where N.WEARERINVENTORY_ID = ?) and LOSSCHARGEINVOICELINE_ID is not null and rownum <= ?", wi.getID(), (int) quantity - n);
		}
		return n;
	}

	/** Stops the rent of the items of the wearer inventories whose rent stop is due (process start). */
	@Override
	public void temporaryWearerInventoryRentStop(PlantProcess plantProcess) throws ServerArchipelException {
		// Covers every inventory whose rent stop has started, today included, not only those of
		// the process.
		execute("update UNIQUEITEM set STARTRENTFROM = 0 where UNIQUEITEM_ID in (select N.UNIQUEITEM_ID from UNIQUEITEMNONPOOL N join TEMPORARYGARMENTRENTSTOP T"
				+ " on T.WEARERINVENTORY_ID = N.WEARERINVENTORY_ID where T.STARTDATE <= CURRENT_DATE)");
	}

	@Override
	public void updateLossDecreaseInvoiceLine(List<WearerInventory> list, Date date, boolean chargedForLoss) throws ServerArchipelException {
		updateLossInvoiceLine(list, date, chargedForLoss);
	}

	/** Marks the items of the inventories as charged for loss. */
	@Override
	public void updateLossInvoiceLine(List<WearerInventory> list, Date date, boolean chargedForLoss) throws ServerArchipelException {
		for (WearerInventory wi : list) {
			execute("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = ? where WEARERINVENTORY_ID = ?", chargedForLoss, wi.getID());
		}
	}

	/** The items delivered with the cancelled note go back to not delivered. */
	@Override
	public void updateUIforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		// SCAN keeps the item's id in UNIQUEITEM_LINK_ID.
		execute("update UNIQUEITEM set NOTDELIVERED = 'Y' where UNIQUEITEM_ID in (select UNIQUEITEM_LINK_ID from SCAN where PACKINGNOTE_ID = ?)", packingNoteID);
	}

	/** The items scanned for the notes with the number processed by the business unit go back to not delivered. */
	@Override
	public void updateUniqueItemsForCancelPackingNote(long noteNumber, long businessUnitID) throws ServerArchipelException {
		execute("update UNIQUEITEM set NOTDELIVERED = 'Y' where UNIQUEITEM_ID in (select S.UNIQUEITEM_LINK_ID from SCAN S join PACKINGNOTE PN on PN.PACKINGNOTE_ID = S.PACKINGNOTE_ID"
				+ " where PN.NOTENUMBER = ? and PN.PROCESSBUSINESSUNIT_ID = ?)", noteNumber, businessUnitID);
	}

	@Override
	public void updateUniqueORPacksForCancelPackingNote(long noteNumber, long businessUnitID) throws ServerArchipelException {
		updateUniqueItemsForCancelPackingNote(noteNumber, businessUnitID);
	}

	@Override
	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		updateUIforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
	}

	@Override
	public boolean existsORPackSterileForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		return queryLong("select count(*) from UNIQUEORPACKUNIQUECONTENTS where UNIQUEITEM_ID = ?", uniqueItemID) > 0;
	}

	@Override
	public ArrayList<UniqueItemNonPool> getAllUniqueItemForORPackContent(long orPackID) throws ServerArchipelException {
		return nonPool("U.UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS where UNIQUEORPACK_ID = ?)", orPackID);
	}

	@Override
	public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode) throws ServerArchipelException {
		return getUniqueItemByIDCode(businessUnitID, idCode, true, false);
	}

	/** The item with the id code as primary or (when asked) secondary id; null when none. */
	@Override
	public UniqueItem getUniqueItemByIDCode(long businessUnitID, String idCode, boolean withSecondary, boolean overAllUniqueGarmentID) throws ServerArchipelException {
		long id = withSecondary ? queryLong(ID_OF_CODE, idCode, idCode) : queryLong("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ?", idCode);
		// An id of 0 means no item has the code.
		return id == 0 ? null : typed(queryOne(LOAD, id));
	}

	@Override
	public long getUniqueItemWithoutReplacementWol(long businessUnitID, String idCode, long wearerInventoryID) throws ServerArchipelException {
		// the first item of the business unit with the (smart barcode) id code on the wearer inventory that no replacement work order line holds
		return queryLong("select min(U.UNIQUEITEM_ID) from UNIQUEITEM U" + JOIN_NP + " where U.BUSINESSUNIT_ID = ? and U.PRIMARYID = ? and N.WEARERINVENTORY_ID = ?"
				+ " and N.REPLACEMENTWORKORDERLINE_ID is null", businessUnitID, idCode, wearerInventoryID);
	}

	@Override
	public void ragInBatchForMBYO(ReasonCode reasonCode, RagReason ragReason, long wearerInventoryID) throws ServerArchipelException {
		ragInBatch(getAllUniqueItemsPerWearerInvForMBYO(wearerInventoryID), reasonCode, ragReason);
	}

	@Override
	public boolean uniqueItemNonPoolExists(long uniqueItemID) throws ServerArchipelException {
		return queryLong("select count(*) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?", uniqueItemID) > 0;
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, Long value) throws ServerArchipelException {
		super.updateColumn(tableName, columnName, id, (Object) value);
	}

	/** Links the item to the replacement work order line; gives the new update time. */
	@Override
	public Timestamp updateReplacementWoForUI(long uniqueItemID, long workOrderLineID) throws ServerArchipelException {
		// The same timestamp is written and returned, so the caller's object can match the row's
		// for later stores.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A work order line id of 0 or below clears the link.
		execute("update UNIQUEITEMNONPOOL set REPLACEMENTWORKORDERLINE_ID = ? where UNIQUEITEM_ID = ?", workOrderLineID > 0 ? workOrderLineID : null, uniqueItemID);
		execute("update UNIQUEITEM set TIMESTAMP = ? where UNIQUEITEM_ID = ?", now, uniqueItemID);
		return now;
	}

	@Override
	public void updateUniqueItemORPack(long uniqueItemID) throws ServerArchipelException {
		execute("update UNIQUEITEM set TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** The pool items delivered (by their delivery scans) with the notes of the number take the note's delivery date. */
	@Override
	public void updateUniquePoolItemsDeliveryDate(int noteNumber, Date date) throws ServerArchipelException {
		execute("update UNIQUEITEM set PLANNEDDELIVERYDATE = ? where POOLITEM = 1 and UNIQUEITEM_ID in (select D.UNIQUEITEM_LINK_ID from DELIVERYSCAN D"
				+ " join PACKINGNOTE PN on PN.PACKINGNOTE_ID = D.PACKINGNOTE_ID where PN.NOTENUMBER = ?)", date, noteNumber);
	}

	@Override
	public boolean isUniqueItemCOG(long uniqueItemID) throws ServerArchipelException {
		return "Y".equals(queryString("select CUSTOMEROWNED from UNIQUEITEM where UNIQUEITEM_ID = ?", uniqueItemID));
	}

	/** When the item is an OR pack, the items packed in it take its status; the item itself is left as it is. */
	@Override
	public void updateORPackStatus(UniqueItem ui) throws ServerArchipelException {
		// Only the packed items change. A null status clears theirs.
		execute("update UNIQUEITEM set STATUS_ID = ? where UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS where UNIQUEORPACK_ID = ?)",
				id(ui.getStatus()), ui.getID());
	}

	@Override
	public void addSecondaryID(long uniqueItemID, String secondaryID, String oldSecondaryID, long businessUnitID) throws ServerArchipelException {
		// The old secondary id is deleted first. A null oldSecondaryID matches no row (SQL "=
		// null"), so the new id is added beside any others.
		execute("delete from SECONDARYUNIQUEITEM where UNIQUEITEM_ID = ? and SECONDARYID = ?", uniqueItemID, oldSecondaryID);
		execute("insert into SECONDARYUNIQUEITEM (SECONDARYUNIQUEITEM_ID, SECONDARYID, UNIQUEITEM_ID) values (SECONDARYUNIQUEITEM_SEQ.nextval, ?, ?)", secondaryID, uniqueItemID);
		// NVL keeps a business unit the item already has.
		execute("update UNIQUEITEM set SECONDARYID = ?, BUSINESSUNIT_ID = NVL(BUSINESSUNIT_ID, ?) where UNIQUEITEM_ID = ?", secondaryID, businessUnitID, uniqueItemID);
	}

	/** Gives the item the new primary (or secondary) id; returns the old one. */
	@Override
	public String changeUniqueItemIDCode(long uniqueItemID, String newIDCode, boolean secondary) throws ServerArchipelException {
		String column = secondary ? "SECONDARYID" : "PRIMARYID";
		// The old id is read before it is overwritten, so the caller gets it back.
		String old = queryString("select " + column + " from UNIQUEITEM where UNIQUEITEM_ID = ?", uniqueItemID);
		execute("update UNIQUEITEM set " + column + " = ?, TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID = ?", newIDCode, uniqueItemID);
		return old;
	}

	@Override
	public long createWebServiceTransaction(UniqueItem ui, String created, long scanID) throws ServerArchipelException {
		long id = queryLong("select WEBSERVICETRANSACTION_SEQ.nextval from DUAL");
		execute("insert into WEBSERVICETRANSACTION (WEBSERVICETRANSACTION_ID, UNIQUEITEM_ID, SCAN_ID, CREATED, TIMESTAMP) values (?, ?, ?, ?, CURRENT_TIMESTAMP)",
				id, ui.getID(), scanID, created);
		return id;
	}

	/**
	 * The lost non-pool items (loss charged before the date, grace period over) not yet ragged, by wearer inventory as the
	 * caller groups them; each inventory with its employment and wearer, which the caller logs.
	 */
	@Override
	public ArrayList getAllUIFixedInfoForRagAfterGracePeriod(Date date) throws ServerArchipelException {
		ArrayList items = nonPool("U.STAY_ID is not null and U.UNIQUEITEMFIXEDINFO_ID in (select UNIQUEITEMFIXEDINFO_ID from UNIQUEITEMFIXEDINFO"
				+ " where LOSSCHARGEDATE < ?) order by N.WEARERINVENTORY_ID, U.UNIQUEITEM_ID", date);
		for (Object o : items) {
			UniqueItemNonPool ui = (UniqueItemNonPool) o;
			// Items missing an inventory or an employment are returned without the employment
			// data.
			if (ui.getWearerInventory() != null && ui.getWearerEmployment() != null) {
				pdWearerEmployment.loadRelatedInfo(ui.getWearerEmployment());
				ui.getWearerInventory().setWearerEmployment(ui.getWearerEmployment());
			}
		}
		return items;
	}

	@Override
	public long getSmartBarcodeMBYOForRagging(ReasonCode reasonCode, RagReason ragReason, long wearerInventoryID) throws ServerArchipelException {
		return queryLong("select U.UNIQUEITEM_ID from UNIQUEITEM U" + JOIN_NP + " where N.WEARERINVENTORY_ID = ? and U.STAY_ID is not null order by U.UNIQUEITEM_ID",
				wearerInventoryID);
	}

	/**
	 * The items rag in batch goes through in the pass its criteria name: ragNonPoolItems the wearers' garments in circulation
	 * (each with its wearer employment, wearer and customer), ragPoolItems the pool items in circulation of the pool type (1
	 * generic, 2 customer related, 3 at a customer's distribution point; each with its related customer and its distribution
	 * point's department and customer), ragStockItems the items in stock (in the stock room, row and location given, of the
	 * related customer given, -1 for none, whatever the customer range). Within each range whose minimum is set and the flag,
	 * in customer and wearer order.
	 */
	@Override
	public ArrayList getUniqueItemsToRag(SelectionCriteria sc) throws ServerArchipelException {
		// When both flags are set, the non-pool pass wins.
		boolean nonPool = Boolean.TRUE.equals(criterion(sc, "ragNonPoolItems"));
		boolean stock = Boolean.TRUE.equals(criterion(sc, "ragStockItems"));
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(getSelect("U") + " join PRODUCT P on P.PRODUCT_ID = U.PRODUCT_ID"
				+ " left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = U.SIZEDEFINITION_ID left join UNIQUEITEMFIXEDINFO F"
				+ " on F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID left join QUALITYGRADE G on G.QUALITYGRADE_ID = F.QUALITYGRADE_ID");
		// The joins differ by pass. Wearers reach their distribution point through the employment;
		// pool and stock items go through the item.
		sql.append(nonPool ? JOIN_NP + " join WEAREREMPLOYMENT E on E.WEAREREMPLOYMENT_ID = N.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = E.WEARER_ID"
				+ " left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = E.DISTRIBUTIONPOINT_ID"
				: (stock ? " join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = F.STOCKROOMLOCATION_ID join STOCKROOM R on R.STOCKROOM_ID = L.STOCKROOM_ID" : "")
						+ " left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = U.DISTRIBUTIONPOINT_ID");
		sql.append(" left join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID left join CUSTOMER C on C.CUSTOMER_ID = ")
				.append(nonPool ? "W.CUSTOMER_ID" : stock ? "U.RELATEDCUSTOMER_ID" : "NVL(D.CUSTOMER_ID, U.RELATEDCUSTOMER_ID)").append(" where U.STAY_ID is not null");
		if (nonPool) {
			sql.append(" and U.POOLITEM = 2").append(ragRanges(sc, params, "WearerNo", "W.WEARERNUMBER", "WearerEmpNo", "E.SEQUENCENUMBER"));
		} else if (stock) {
			// NVL maps "no related customer" to -1, so the -1 default picks stock items without
			// one.
			sql.append(" and NVL(U.RELATEDCUSTOMER_ID, -1) = ?");
			params.add(criterion(sc, "customerStockRelatedID") == null ? -1L : criterion(sc, "customerStockRelatedID"));
			// Stock room, row and location each filter only when given.
			for (String[] place : new String[][] { { "stockRoomCode", "R.CODE" }, { "rowCode", "L.ROWCODE" }, { "locationCode", "L.LOCATIONCODE" } }) {
				if (criterion(sc, place[0]) != null) {
					sql.append(" and ").append(place[1]).append(" = ?");
					params.add(criterion(sc, place[0]));
				}
			}
		} else {
			Object poolType = criterion(sc, "poolType");
			// poolType 1 and 2 select by related customer. Any other value, null included, selects
			// items at a distribution point.
			sql.append(" and U.POOLITEM = 1 and F.STOCKROOMLOCATION_ID is null and ").append(Integer.valueOf(1).equals(poolType) ? "U.RELATEDCUSTOMER_ID is null"
					: Integer.valueOf(2).equals(poolType) ? "U.RELATEDCUSTOMER_ID is not null" : "U.DISTRIBUTIONPOINT_ID is not null");
		}
		// Stock items have no customer or department range.
		if (!stock) {
			sql.append(ragRanges(sc, params, "CustomerNo", "C.CUSTOMERNUMBER", "DepartmentNo", "D.DEPARTMENTNUMBER"));
		}
		sql.append(ragRanges(sc, params, "ProductCode", "P.CODE", "SizeCode", "S.CODE", "QualityGradeCode", "G.CODE", "Date", "F.ENDDATEFULLRENT"));
		if (criterion(sc, "flag") != null) {
			// Both flag start dates must be given: a null bound makes "between" match nothing.
			sql.append(" and exists (select 1 from UNIQUEITEMFLAG UF where UF.UNIQUEITEM_ID = U.UNIQUEITEM_ID and UF.FLAG_ID = ? and UF.STARTDATE between ? and ?)");
			params.add(((Flag) criterion(sc, "flag")).getID());
			params.add(criterion(sc, "flagStartDate_StartDate"));
			params.add(criterion(sc, "flagStartDate_EndDate"));
		}
		// The non-pool pass adds the wearer number, listing each wearer's items together.
		sql.append(" order by C.CUSTOMERNUMBER").append(nonPool ? ", W.WEARERNUMBER" : "").append(", U.PRIMARYID");
		ArrayList al = new ArrayList();
		for (UniqueItem ui : query(sql.toString(), params.toArray())) {
			UniqueItem t = typed(ui);
			if (nonPool) {
				WearerEmployment we = ((UniqueItemNonPool) t).getWearerEmployment();
				// The inner join with WEAREREMPLOYMENT guarantees an employment here.
				pdWearerEmployment.loadRelatedInfo(we);
				we.getWearer().setCustomer(pdCustomer.getCustomerMinimalInfo(we.getWearer().getCustomer().getID()));
				((UniqueItemNonPool) t).setWearerEmployment(we);
			} else if (t instanceof UniqueItemPool && ((UniqueItemPool) t).getDistributionPoint() != null) {
				Department department = ((UniqueItemPool) t).getDistributionPoint().getDepartment();
				department.setCustomer(pdCustomer.getCustomerMinimalInfo(department.getCustomer().getID()));
			}
			if (t.getRelatedCustomer() != null) {
				t.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(t.getRelatedCustomer().getID()));
			}
			al.add(t);
		}
		return al;
	}

	/** The value of the criteria's condition on the field, null when it has none. */
	static Object criterion(SelectionCriteria sc, String field) {
		SelectionCriteria.ConditionObject co = sc.getConditionForField(field);
		return co == null ? null : co.value;
	}

	/**
	 * " and column between ? and ?" for each range of rag in batch's criteria (pairs of the range's name, its fields minName
	 * and maxName, and the column) whose minimum is set (not -1), as ragItemsInBatch takes a range for "all".
	 */
	static String ragRanges(SelectionCriteria sc, List<Object> params, String... rangesAndColumns) {
		StringBuilder sb = new StringBuilder();
		// The arguments come in pairs of range name and column. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < rangesAndColumns.length; i += 2) {
			Object min = criterion(sc, "min" + rangesAndColumns[i]);
			// The maximum is bound as given, so a set minimum needs a set maximum.
			if (min != null && !Long.valueOf(-1).equals(min)) {
				sb.append(" and ").append(rangesAndColumns[i + 1]).append(" between ? and ?");
				params.add(min);
				params.add(criterion(sc, "max" + rangesAndColumns[i]));
			}
		}
		return sb.toString();
	}

	@Override
	public ArrayList loadAllModifications(long uniqueItemID) throws ServerArchipelException {
		return queryIDs("select MODIFICATION_ID from UNIQUEITEMMODIFICATION where UNIQUEITEM_ID = ? order by UNIQUEITEMMODIFICATION_ID", uniqueItemID);
	}

	@Override
	public void loadSecondaryIDInfo(UniqueItem ui) throws ServerArchipelException {
		// max picks one id when the item has several secondary ids.
		ui.setSecondaryID(queryString("select max(SECONDARYID) from SECONDARYUNIQUEITEM where UNIQUEITEM_ID = ?", ui.getID()));
	}

	@Override
	public UniqueItem ragUniqueItem(UniqueItemNonPool ui, ReasonCode reasonCode, RagReason ragReason, Object scanProcesses, boolean value2, List<Flag> flags)
			throws ServerArchipelException {
		List<UniqueItem> one = new ArrayList<>();
		one.add(ui);
		ragInBatch(one, reasonCode, ragReason);
		// Keeps the object in line with the row, whose stay the rag cleared.
		ui.setStay(null);
		return ui;
	}

	@Override
	public void storeInfo(UniqueItem ui) throws ServerArchipelException {
		store(ui);
	}

	@Override
	public void updateSecondaryIDBU(long uniqueItemID, long businessUnitID) throws ServerArchipelException {
		execute("update UNIQUEITEM set BUSINESSUNIT_ID = ? where UNIQUEITEM_ID = ?", businessUnitID, uniqueItemID);
	}

	/**
	 * The customer's items in circulation to convert, owned as customerOwned ("Y"/"N") says:
	 * personalized (convertItems 1, non-pool, in wearer number order) or customer related pool
	 * items; within the product, size and finishing method code ranges and the wearer number range
	 * unless all are asked. Each with its fixed info and product and size codes.
	 */
	@Override
	public ArrayList getAllUniqueItemsForConversionItemsOwned(long customerID, long businessUnitID, int convertItems, Object customerOwned, String minProduct,
			String maxProduct, boolean allProducts, String minSize, String maxSize, boolean allSizes, String minFinMeth, String maxFinMeth, boolean allFinMethods,
			long minWearerNr, long maxWearerNr, boolean allWearers, String minFunction, String maxFunction, Object allWearerFunctions, Object onlyActiveWearers)
			throws ServerArchipelException {
		// convertItems 1 selects wearer items (POOLITEM 2); any other value selects pool items
		// (1).
		boolean personalized = convertItems == 1;
		String wearerNumber = "(select W.WEARERNUMBER from UNIQUEITEMNONPOOL N join WEAREREMPLOYMENT E on E.WEAREREMPLOYMENT_ID = N.WEAREREMPLOYMENT_ID"
				+ " join WEARER W on W.WEARER_ID = E.WEARER_ID where N.UNIQUEITEM_ID = U.UNIQUEITEM_ID)";
		ArrayList al = new ArrayList();
		for (UniqueItem ui : query(getSelect("U") + " join PRODUCT P on P.PRODUCT_ID = U.PRODUCT_ID join SIZEDEFINITION S on S.SIZEDEFINITION_ID = U.SIZEDEFINITION_ID"
				+ " left join FINISHINGMETHOD F on F.FINISHINGMETHOD_ID = U.FINISHINGMETHOD_ID where (U.CUSTOMER_ID = ? or U.RELATEDCUSTOMER_ID = ?)"
				+ " and NVL(U.CUSTOMEROWNED, 'N') = ? and U.STAY_ID is not null and NVL(U.POOLITEM, 0) = ? and (? = 1 or P.CODE between ? and ?)"
				+ " and (? = 1 or S.CODE between ? and ?) and (? = 1 or NVL(F.CODE, ' ') between ? and ?) and (? = 1 or " + wearerNumber + " between ? and ?)"
				+ " order by " + (personalized ? wearerNumber + ", " : "") + "U.PRIMARYID", customerID, customerID, String.valueOf(customerOwned),
				personalized ? 2 : 1, allProducts ? 1 : 0, minProduct, maxProduct, allSizes ? 1 : 0, minSize, maxSize, allFinMethods ? 1 : 0, minFinMeth, maxFinMeth,
				allWearers || !personalized ? 1 : 0, minWearerNr, maxWearerNr)) {
			UniqueItem t = typed(ui);
			loadDetails(t);
			// the conversion lists a personalized item under its wearer
			if (t instanceof UniqueItemNonPool && ((UniqueItemNonPool) t).getWearerEmployment() != null) {
				pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) t).getWearerEmployment());
			}
			// The codes take two queries per item.
			t.getProduct().setCode(queryString("select CODE from PRODUCT where PRODUCT_ID = ?", t.getProduct().getID()));
			t.getSizeDefinition().setCode(queryString("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", t.getSizeDefinition().getID()));
			al.add(t);
		}
		return al;
	}

	@Override
	public ArrayList<UniqueItem> getAllUniqueItemsFromMatCarryUnit(Long matCarryUnitID) throws ServerArchipelException {
		ArrayList<UniqueItem> items = query(getSelect() + " where UNIQUEITEM_ID in (select UNIQUEITEM_ID from MATCARRYUNITCONTENTS where MATCARRYUNIT_ID = ?)", matCarryUnitID);
		items.forEach(PDUniqueItem::forScanRecord);
		return items;
	}

	@Override
	public long getFinishingMethodForNonUniqueItem(long nonUniqueItemID) throws ServerArchipelException {
		return queryLong("select FINISHINGMETHOD_ID from NONUNIQUEITEM where NONUNIQUEITEM_ID = ?", nonUniqueItemID);
	}

	/** The customer's garments in circulation at its wearers (POOLITEM 2) with their fixed info, as the lost customer's residual values read them. */
	@Override
	public ArrayList getItemsForRecordLostCustomer(long customerID) throws ServerArchipelException {
		ArrayList items = nonPool("U.CUSTOMER_ID = ? and U.STAY_ID is not null and U.POOLITEM = 2 order by U.PRIMARYID", customerID);
		for (Object item : items) {
			loadDetails((UniqueItem) item);
		}
		return items;
	}

	@Override
	public String getPrimaryOrSecondaryID(long uniqueItemID, boolean primary) throws ServerArchipelException {
		return queryString("select " + (primary ? "PRIMARYID" : "SECONDARYID") + " from UNIQUEITEM where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** The item's id by its primary or secondary id code, 0 when none. */
	@Override
	public long getUniqueItemID(String idCode, boolean v1, boolean v2, boolean primary, boolean secondary) throws ServerArchipelException {
		return secondary ? queryLong("select UNIQUEITEM_ID from SECONDARYUNIQUEITEM where SECONDARYID = ?", idCode)
				: queryLong("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ?", idCode);
	}

	@Override
	public UniqueItem getUniqueItemShortInfoForScanRecord(Long uniqueItemID) throws ServerArchipelException {
		return forScanRecord(queryOne(LOAD, uniqueItemID));
	}

	/** The item for its scan record, whose customer link the record takes only for a customer ID above 0 (a pool item without one has customer 0). */
	private static UniqueItem forScanRecord(UniqueItem ui) {
		// The empty customer stands for "none" (ID 0), which the scan record skips.
		if (ui != null && ui.getRelatedCustomer() == null) {
			ui.setRelatedCustomer(new obvatia.bl.customer.Customer());
		}
		return ui;
	}

	@Override
	public ArrayList<Long> getUniqueItemsForStatusUpdate(long statusID) throws ServerArchipelException {
		return queryIDs("select UNIQUEITEM_ID from UNIQUEITEM where STATUS_ID = ? order by UNIQUEITEM_ID", statusID);
	}

	@Override
	public void updateDistributionPointForDeliverMatFromMatCarryUnit(long uniqueItemID, Long distributionPointID) throws ServerArchipelException {
		execute("update UNIQUEITEM set DISTRIBUTIONPOINT_ID = ? where UNIQUEITEM_ID = ?", distributionPointID, uniqueItemID);
	}

	@Override
	public void updateStayStatusAndTimestampForUniqueItems(Long uniqueItemID, int stayNr, Timestamp timestamp) throws ServerArchipelException {
		// max picks one stay when several share the number. A number with no stay sets STAY_ID
		// null, which marks the item ragged.
		execute("update UNIQUEITEM set STAY_ID = (select max(STAY_ID) from STAY where STAYTYPE = 1 and STAYNR = ?), STATUSCHANGEDATE = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				stayNr, timestamp, timestamp, uniqueItemID);
	}

	@Override
	public void createUniqueItemReturnRent(long uniqueItemID, long customerID, Date date, boolean customerRelated) throws ServerArchipelException {
		execute("insert into UNIQUEITEMRETURNRENT (UNIQUEITEMRETURNRENT_ID, UNIQUEITEM_ID, CUSTOMER_ID, RETURNDATE, CUSTOMERRELATED, TIMESTAMP)"
				+ " values (UNIQUEITEMRETURNRENT_SEQ.nextval, ?, ?, ?, ?, CURRENT_TIMESTAMP)", uniqueItemID, customerID, date, customerRelated);
	}

	@Override
	public void createWearerBudgetTransaction(long wearerEmploymentID, long customerID, int quantity) throws ServerArchipelException {
		execute("insert into WEARERBUDGETTRANSACTION (WEARERBUDGETTRANSACTION_ID, WEAREREMPLOYMENT_ID, CUSTOMER_ID, QUANTITY, TIMESTAMP)"
				+ " values (WEARERBUDGETTRANSACTION_SEQ.nextval, ?, ?, ?, CURRENT_TIMESTAMP)", wearerEmploymentID, customerID, quantity);
	}

	@Override
	public void createOptimaHistory(long productID, double quantity, boolean outScan, long plantDepartmentID, long businessUnitID) throws ServerArchipelException {
		execute("insert into OPTIMAHISTORY (OPTIMAHISTORY_ID, PRODUCT_ID, QUANTITY, OUTSCAN, PLANTDEPARTMENT_ID, BUSINESSUNIT_ID, TIMESTAMP)"
				+ " values (OPTIMAHISTORY_SEQ.nextval, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", productID, quantity, outScan, plantDepartmentID, businessUnitID);
	}

	@Override
	public int getMaxWashes(long uniqueItemID) throws ServerArchipelException {
		return (int) queryLong("select P.MAXWASHES from UNIQUEITEM U join PRODUCT P on P.PRODUCT_ID = U.PRODUCT_ID where U.UNIQUEITEM_ID = ?", uniqueItemID);
	}

	@Override
	public void removeUniqueItemEmblem(long uniqueItemEmblemID) throws ServerArchipelException {
		execute("delete from UNIQUEITEMEMBLEM where UNIQUEITEMEMBLEM_ID = ?", uniqueItemEmblemID);
	}

	@Override
	public int getMaxGarmentSequenceNumber(long wearerInventoryID) throws ServerArchipelException {
		return (int) queryLong("select max(U.GARMENTSEQUENCENUMBER) from UNIQUEITEMNONPOOL U where U.WEARERINVENTORY_ID = ?", wearerInventoryID);
	}
}
