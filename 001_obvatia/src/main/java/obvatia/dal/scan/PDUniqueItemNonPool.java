package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import org.springframework.stereotype.Repository;

/**
 * Wearer data of non-pool unique items: one UNIQUEITEMNONPOOL row per item, found by its
 * UNIQUEITEM_ID (the item's id), with the wearer employment and inventory it is issued to, the
 * loss charge and, for a temporary move to another customer, the original wearer links.
 */
@Repository
public class PDUniqueItemNonPool extends MappedPD<UniqueItemNonPool> implements IPDUniqueItemNonPool {

	/** The non-pool rows of a wearer inventory's items. */
	private static final String OF_INVENTORY = " where UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?";
	/**
	 * OF_INVENTORY leaves its subquery open: a caller appends its own condition and the closing
	 * ')' before these clauses. Only items with a STAY_ID count as in circulation.
	 */
	private static final String IN_CIRCULATION = " and UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEM where STAY_ID is not null)";
	/**
	 * An item never scanned falls back to its row TIMESTAMP, so it still has a date to compare.
	 */
	private static final String LOST_BEFORE = " and UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEM where NVL(LASTSCANDATE, TIMESTAMP) < ?)";

	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearerInventory pdWearerInventory;
	private IPDUniqueItemFlag pdUniqueItemFlag;

	public PDUniqueItemNonPool() {
		// The row is keyed by the item's id rather than its own id: load, store and remove all
		// select by UNIQUEITEM_ID.
		super(UniqueItemNonPool.class, "UNIQUEITEMNONPOOL", true);
		LOAD = getSelect() + " where UNIQUEITEM_ID = ?";
		STORE = STORE.replace(" where UNIQUEITEMNONPOOL_ID = ?", " where UNIQUEITEM_ID = ?");
		REMOVE = "delete from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?";
		// The lock and update check use the UNIQUEITEM row, so the item's user and timestamp are
		// checked, not this table's.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEM where UNIQUEITEM_ID = ? for update";
	}

	/** Inserts the wearer data of the (already stored) item; the item keeps its id and update info. */
	@Override
	public long create(PreparedStatement stmt, UniqueItemNonPool po, long sysUserID) throws Exception {
		// The item's id and timestamp are saved because super.create may set the new row's own on
		// po; they are put back after.
		long itemID = po.getID();
		Timestamp ts = po.getTimestamp();
		long id = super.create(stmt, po, sysUserID);
		po.setID(itemID);
		po.setTimestamp(ts);
		// Links the new row to its item. The item id is returned rather than the row id, since
		// every other access here is by item.
		execute("update UNIQUEITEMNONPOOL set UNIQUEITEM_ID = ? where UNIQUEITEMNONPOOL_ID = ?", itemID, id);
		return itemID;
	}

	/** Updates the wearer data; the item keeps the update info of its UNIQUEITEM row (checked when the item is stored). */
	@Override
	public void store(PreparedStatement stmt, UniqueItemNonPool po, long sysUserID) throws Exception {
		// The timestamp is kept across super.store so po keeps the value of its UNIQUEITEM row.
		Timestamp ts = po.getTimestamp();
		super.store(stmt, po, sysUserID);
		po.setTimestamp(ts);
	}

	/** Reads the wearer data; the item keeps the update info of its UNIQUEITEM row. */
	@Override
	protected void read(ResultSet rs, UniqueItemNonPool po) throws Exception {
		Timestamp ts = po.getTimestamp();
		long sysUserID = po.getSystemUserID();
		super.read(rs, po);
		// Only an item already read (it has a timestamp) keeps its update info; a fresh object
		// takes this row's values.
		if (ts != null) {
			po.setTimestamp(ts);
			po.setSystemUserID(sysUserID);
		}
	}

	/** Reads only the wearer data: not cached, as the item's own columns are not read here. */
	@Override
	public void load(UniqueItemNonPool ui, boolean logNoDataFoundException) throws ServerArchipelException {
		// Same as loadInfo: no wearer or flags are loaded.
		loadInfo(ui, logNoDataFoundException);
	}

	/** The wearer data, with the wearer employment and inventory and the item's flags when asked. */
	@Override
	public void loadInfo(UniqueItemNonPool ui, boolean withWearer, boolean withFlags) throws ServerArchipelException {
		loadInfo(ui);
		if (withWearer && ui.getWearerEmployment() != null) {
			pdWearerEmployment.loadInfo(ui.getWearerEmployment());
		}
		if (withWearer && ui.getWearerInventory() != null) {
			pdWearerInventory.loadInfo(ui.getWearerInventory());
		}
		if (withFlags) {
			// The flags are replaced, not added to, so a reload leaves no duplicates.
			ui.getAllUniqueItemFlags().clear();
			ui.getAllUniqueItemFlags().addAll(pdUniqueItemFlag.loadAll(ui.getID(), false));
		}
	}

	private static long id(Object o) {
		// Entries may be plain ids (Number) or persistent objects; anything else fails with
		// ClassCastException.
		return o instanceof Number ? ((Number) o).longValue() : ((PersistentObject) o).getID();
	}

	/**
	 * The items of the inventories charged for loss (list) or for loss with replacement (list2)
	 * are marked charged; with a date and charge by stay only items not scanned since the date.
	 */
	@Override
	public void updateChargedForLoss(List list, List<WearerInventory> list2, Date date, boolean basedOnStay) throws ServerArchipelException {
		// Either list may be null and is then skipped.
		if (list != null) {
			for (Object wi : list) {
				chargeForLoss(id(wi), date, basedOnStay, "");
			}
		}
		if (list2 != null) {
			for (WearerInventory wi : list2) {
				// From list2 only items with a replacement work order line are charged.
				chargeForLoss(wi.getID(), date, basedOnStay, " and REPLACEMENTWORKORDERLINE_ID is not null");
			}
		}
	}

	private int chargeForLoss(long wearerInventoryID, Date date, boolean basedOnStay, String condition) throws ServerArchipelException {
		// The date limits the update only when charging by stay; with a null date, or not by stay,
		// every item in circulation is charged.
		boolean byDate = basedOnStay && date != null;
		return byDate ? execute("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = 'Y'" + OF_INVENTORY + condition + ")" + IN_CIRCULATION + LOST_BEFORE, wearerInventoryID, date)
				: execute("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = 'Y'" + OF_INVENTORY + condition + ")" + IN_CIRCULATION, wearerInventoryID);
	}

	/** The items of the inventories whose max inventory was decreased are charged for loss. */
	@Override
	public void updateChargedForLossDecreaseMaxInv(List<WearerInventory> list, Date date, boolean basedOnStay) throws ServerArchipelException {
		// Unlike updateChargedForLoss, a null list throws NullPointerException.
		for (WearerInventory wi : list) {
			chargeForLoss(wi.getID(), date, basedOnStay, "");
		}
	}

	/** At most quantity items of the inventories charged for loss (replacement or decrease) are charged no more. */
	@Override
	public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> list, boolean basedOnStay, int quantity, Date date, boolean value3,
			int automaticFlagType) throws ServerArchipelException {
		// n counts the items uncharged so far, and each inventory is asked only for what is left.
		// E.g. quantity 5: the first inventory uncharges 3, the second is asked for 2, later ones
		// are skipped.
		int n = 0;
		for (WearerInventory wi : list) {
			if (n < quantity) {
				n += updateChargedForLossToNo(wi.getID(), basedOnStay, quantity - n);
			}
		}
	}

	@Override
	public boolean isChargedForLossAndHasReplacement(long uniqueItemID) throws ServerArchipelException {
		// True only when the item is charged and has a replacement work order line.
		return queryLong("select count(*) from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ? and CHARGEDFORLOSS = 'Y' and REPLACEMENTWORKORDERLINE_ID is not null",
				uniqueItemID) > 0;
	}

	/** At most quantity items of the wearer inventory are charged for loss no more (those in circulation first when by stay); gives their number. */
	@Override
	public int updateChargedForLossToNo(long wearerInventoryID, boolean basedOnStay, double quantity) throws ServerArchipelException {
		// rownum caps the rows the subquery picks, so at most quantity items change; the cast
		// drops any fraction (2.9 gives 2).
		return execute("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = 'N' where UNIQUEITEM_ID in (select N.UNIQUEITEM_ID from UNIQUEITEMNONPOOL N"
				+ " join UNIQUEITEM U on U.UNIQUEITEM_ID = N.UNIQUEITEM_ID where N.WEARERINVENTORY_ID = ? and N.CHARGEDFORLOSS = 'Y'"
				+ " and (? = 'N' or U.STAY_ID is not null) and rownum <= ?)", wearerInventoryID, basedOnStay, (int) quantity);
	}

	/** The items of the wearer inventory charged for loss that are back in circulation are charged no more; gives their number. */
	@Override
	public int updateUniqueItemsReturnedFromRA(long wearerInventoryID) throws ServerArchipelException {
		// Back in circulation means the item has a stay again.
		return execute("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = 'N'" + OF_INVENTORY + " and CHARGEDFORLOSS = 'Y')" + IN_CIRCULATION, wearerInventoryID);
	}

	/**
	 * Items moved temporarily to another customer go back to their original wearer: the
	 * inventories' counts move back with them. Gives the original customer of the last item moved.
	 */
	@Override
	public Customer moveGarmentToOriginalCustomer(PlantProcess plantProcess, ABSResourceBundle res) throws ServerArchipelException {
		Customer customer = null;
		// All moved items of the table are taken, ordered by item id.
		for (Object[] r : SqlRows.rows("select N.UNIQUEITEM_ID, N.WEARERINVENTORY_ID, N.ORIGINALWEARERINVENTORY_ID, W.CUSTOMER_ID from UNIQUEITEMNONPOOL N"
				+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = N.ORIGINALWEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " where N.MOVEDDATE is not null order by N.UNIQUEITEM_ID")) {
			// The current inventory's counts drop by one but never below 0; a null count counts as
			// 0.
			execute("update WEARERINVENTORY set CIRCINVENTORY = greatest(NVL(CIRCINVENTORY, 0) - 1, 0), MAXINVENTORY = greatest(NVL(MAXINVENTORY, 0) - 1, 0)"
					+ " where WEARERINVENTORY_ID = ?", r[1]);
			execute("update WEARERINVENTORY set CIRCINVENTORY = NVL(CIRCINVENTORY, 0) + 1, MAXINVENTORY = NVL(MAXINVENTORY, 0) + 1 where WEARERINVENTORY_ID = ?", r[2]);
			// Clearing MOVEDDATE takes the item out of the query above, so a second run does not
			// move it again.
			execute("update UNIQUEITEMNONPOOL set WEAREREMPLOYMENT_ID = ORIGINALWEAREREMPLOYMENT_ID, WEARERINVENTORY_ID = ORIGINALWEARERINVENTORY_ID,"
					+ " ORIGINALWEAREREMPLOYMENT_ID = null, ORIGINALWEARERINVENTORY_ID = null, MOVEDDATE = null where UNIQUEITEM_ID = ?", r[0]);
			// Only the last item's customer is kept; null when no item was moved.
			customer = new Customer(SqlRows.toLong(r[3]));
		}
		return customer;
	}

	/** The customer of the item's wearer, 0 for none. */
	@Override
	public long getCustomerForUINP(long uniqueItemID) throws ServerArchipelException {
		// Goes through the current employment, not the original one.
		return queryLong("select W.CUSTOMER_ID from UNIQUEITEMNONPOOL N join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = N.WEAREREMPLOYMENT_ID"
				+ " join WEARER W on W.WEARER_ID = WE.WEARER_ID where N.UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** The next sequence number of the id code within the business unit (1 for the first). */
	@Override
	public int getNextIdCodeSequenceNumber(String primaryID, long businessUnitID) throws ServerArchipelException {
		// NVL makes the first number 1 when the id code has no items yet; e.g. a max of 3 gives 4.
		return (int) queryLong("select NVL(max(IDCODESEQUENCENUMBER), 0) + 1 from UNIQUEITEM where PRIMARYID = ? and BUSINESSUNIT_ID = ?", primaryID, businessUnitID);
	}

	/** The items with these id codes are charged for loss. */
	@Override
	public void updateUniqueIemChargeForLoss(List<String> idCodes) throws ServerArchipelException {
		// Matches on PRIMARYID only; an empty list changes nothing.
		for (String idCode : idCodes) {
			execute("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = 'Y' where UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ?)", idCode);
		}
	}
}
