package obvatia.dal.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcesses;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Non-unique items (NONUNIQUEITEM): items of a wearer inventory without an id of their own. A
 * ragged one leaves a RAGGEDITEM row (product, size and finishing method of its inventory) and is deleted.
 */
@Repository
public class PDNonUniqueItem extends MappedPD<NonUniqueItem> implements IPDNonUniqueItem {

	/** The items of a wearer inventory, at most a number of them. */
	private static final String OF_INVENTORY_MAX = " where NONUNIQUEITEM_ID in (select NONUNIQUEITEM_ID from NONUNIQUEITEM where WEARERINVENTORY_ID = ?";

	private IPDWearerInventory pdWearerInventory;
	private obvatia.dal.garment.IPDWearerEmployment pdWearerEmployment;
	private obvatia.dal.product.IPDProduct pdProduct;
	private obvatia.dal.product.IPDSizeDefinition pdSizeDefinition;
	private obvatia.dal.customer.IPDCustomer pdCustomer;

	public PDNonUniqueItem() {
		super(NonUniqueItem.class);
	}

	/**
	 * Accepts an id as a Number, a PersistentObject, or null, which gives 0. Any other type throws
	 * on the cast.
	 */
	private static long id(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : ((PersistentObject) o).getID();
	}

	/**
	 * A missing object or an id of 0 or below is written as a null reference.
	 */
	private static Object idOrNull(PersistentObject po) {
		return po == null || po.getID() <= 0 ? null : po.getID();
	}

	/** At most quantity items of the wearer inventory, oldest first. */
	@Override
	public ArrayList getAllNonUniqueItemsPerWearerInv(long wearerInventoryID, int quantity) throws ServerArchipelException {
		// A negative quantity is raised to 0, so none are fetched.
		return query(getSelect() + " where WEARERINVENTORY_ID = ? order by NONUNIQUEITEM_ID fetch first ? rows only", wearerInventoryID, Math.max(quantity, 0));
	}

	/** The items of the wearer inventory, each with the inventory loaded (its product, size and finishing method find the buy-out plan). */
	@Override
	public ArrayList<NonUniqueItem> getAllNonUniqueItemsPerWearerInvForMBYO(long wearerInventoryID) throws ServerArchipelException {
		ArrayList<NonUniqueItem> al = query(getSelect() + " where WEARERINVENTORY_ID = ? order by NONUNIQUEITEM_ID", wearerInventoryID);
		// The inventory is loaded once and shared by all its items. An empty result skips the
		// load.
		if (!al.isEmpty()) {
			WearerInventory wi = new WearerInventory(wearerInventoryID);
			pdWearerInventory.load(wi);
			for (NonUniqueItem nui : al) {
				nui.setWearerInventory(wi);
			}
		}
		return al;
	}

	@Override
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException {
		// All items of the inventories are ragged, stamped with the current time.
		return ragInBatch(list, reasonCode, ragReason, false, null, false);
	}

	@Override
	public int ragInBatch(WearerInventory wi, ReasonCode reasonCode, RagReason ragReason, ScanProcesses scanProcesses) throws ServerArchipelException {
		// Rags every item of the inventory, stamped with the current time; gives how many were
		// ragged.
		return rag(queryIDs("select NONUNIQUEITEM_ID from NONUNIQUEITEM where WEARERINVENTORY_ID = ?", wi.getID()), reasonCode, ragReason, null).size();
	}

	/**
	 * Rags the items of the wearer inventories (ids or inventories); with onlyOlder those issued
	 * before the date. The batch is the first rag row, null when nothing was ragged.
	 */
	@Override
	public Batch ragInBatch(List list, ReasonCode reasonCode, RagReason ragReason, boolean onlyOlder, Date date, boolean value2) throws ServerArchipelException {
		List<Long> ragged = new ArrayList<>();
		for (Object wi : list) {
			// The second value is true only when onlyOlder is set and a date is given. Then only
			// items whose issue date, else start rent date, is before the date are taken. The date
			// also becomes the rag rows' TIMESTAMP.
			ragged.addAll(rag(queryIDs("select NONUNIQUEITEM_ID from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and (? = 'N' or NVL(ISSUEDATE, STARTRENTDATE) < ?)",
					id(wi), onlyOlder && date != null, date), reasonCode, ragReason, date));
		}
		// An empty list, or inventories without items, give null.
		return ragged.isEmpty() ? null : new Batch(ragged.get(0));
	}

	/** Rags the items: a RAGGEDITEM row each, then the item is deleted; gives the rag rows. */
	private List<Long> rag(List<Long> itemIDs, ReasonCode reasonCode, RagReason ragReason, Date date) throws ServerArchipelException {
		List<Long> ragIDs = new ArrayList<>();
		for (Long itemID : itemIDs) {
			// The id is taken first so it can be inserted and returned.
			long ragID = queryLong("select RAGGEDITEM_SEQ.nextval from DUAL");
			// The insert reads the item's own row, so it must run before the item is deleted.
			// TIMESTAMP is the given date, else now.
			execute("insert into RAGGEDITEM (RAGGEDITEM_ID, CUSTOMEROWNED, FINISHINGMETHOD_ID, LASTISSUEDATE, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID,"
					+ " WEAREREMPLOYMENT_LINK_ID, REASONCODE_ID, RAGREASON_ID, SYSTEMUSER_ID, TIMESTAMP) select ?, 'N', WI.FINISHINGMETHOD_ID, N.ISSUEDATE,"
					+ " WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.WEAREREMPLOYMENT_ID, ?, ?, ?, NVL(?, CURRENT_TIMESTAMP) from NONUNIQUEITEM N"
					+ " join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = N.WEARERINVENTORY_ID where N.NONUNIQUEITEM_ID = ?",
					ragID, idOrNull(reasonCode), idOrNull(ragReason), getSysUserID(), date, itemID);
			remove(itemID.longValue());
			ragIDs.add(ragID);
		}
		return ragIDs;
	}

	/** The items of the inventories charged for loss (list) or for loss with replacement (list2) are marked charged. */
	@Override
	public void updateChargedForLoss(List list, List<WearerInventory> list2, Date date) throws ServerArchipelException {
		// A null list is skipped. Elements of list may be ids or inventories.
		if (list != null) {
			for (Object wi : list) {
				execute("update NONUNIQUEITEM set CHARGEDFORLOSS = 'Y' where WEARERINVENTORY_ID = ?", id(wi));
			}
		}
		if (list2 != null) {
			for (WearerInventory wi : list2) {
				// In list2 only items with a replacement work order line are marked.
				execute("update NONUNIQUEITEM set CHARGEDFORLOSS = 'Y' where WEARERINVENTORY_ID = ? and REPLACEMENTWORKORDERLINE_ID is not null", wi.getID());
			}
		}
	}

	@Override
	public void updateChargedForLossDecreaseInv(List<WearerInventory> list, Date date) throws ServerArchipelException {
		// The same as charging the inventories for loss with no replacement list.
		updateChargedForLoss(list, null, date);
	}

	/** At most quantity items of the inventories are charged for loss no more. */
	@Override
	public void updateChargedForLossToNo(List<WearerInventory> list, double quantity) throws ServerArchipelException {
		// n counts the rows updated so far; quantity is cut to an int, so 2.7 allows 2. Each
		// inventory gets at most what is left. For example, with quantity 3 and two flagged items
		// in the first inventory, the second loses at most one flag. Once n reaches the quantity,
		// later inventories are left alone.
		int n = 0;
		for (WearerInventory wi : list) {
			if (n < (int) quantity) {
				n += execute("update NONUNIQUEITEM set CHARGEDFORLOSS = 'N'" + OF_INVENTORY_MAX + " and CHARGEDFORLOSS = 'Y' and rownum <= ?)", wi.getID(),
						(int) quantity - n);
			}
		}
	}

	@Override
	public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> list, double quantity, Date date, int automaticFlagType) throws ServerArchipelException {
		// Same as updateChargedForLossToNo.
		updateChargedForLossToNo(list, quantity);
	}

	/** At most quantity items replaced by the work order line (one item when above 0) get their flag from today. */
	@Override
	public void updateNonUniqueItemFlagWhenReplaced(long workOrderLineID, int nonUniqueItemID, int quantity) throws ServerArchipelException {
		// With an item id of 0 or below, any item of the line qualifies. rownum caps the count at
		// quantity, so a quantity of 0 or below updates none.
		execute("update NONUNIQUEITEM set FLAGSTARTDATE = CURRENT_DATE where NONUNIQUEITEM_ID in (select NONUNIQUEITEM_ID from NONUNIQUEITEM"
				+ " where REPLACEMENTWORKORDERLINE_ID = ? and (? <= 0 or NONUNIQUEITEM_ID = ?) and rownum <= ?)", workOrderLineID, nonUniqueItemID,
				nonUniqueItemID, quantity);
	}

	/** Rags the items whose merchandise buyout is charged on the invoice. */
	@Override
	public void ragInBatchForMBYO(ReasonCode reasonCode, RagReason ragReason, long invoiceHeaderID) throws ServerArchipelException {
		// The join on NONUNIQUEITEM skips items already ragged, since ragging deletes them. Rag
		// rows are stamped with the current time.
		rag(queryIDs("select M.NONUNIQUEITEM_ID from NONUNIQUEITEMMBYO M join INVOICELINE IL on IL.INVOICELINE_ID = M.INVOICELINE_ID"
				+ " join NONUNIQUEITEM N on N.NONUNIQUEITEM_ID = M.NONUNIQUEITEM_ID where IL.INVOICEHEADER_ID = ?", invoiceHeaderID), reasonCode, ragReason, null);
	}

	/** The items of the wearer inventories (ids or inventories) made customer owned get the flag from the date. */
	@Override
	public void updateNonUniqueItemFlagWhenMakeCOG(List list, long flagID, Date date) throws ServerArchipelException {
		for (Object wi : list) {
			execute("update NONUNIQUEITEM set FLAG_ID = ?, FLAGSTARTDATE = ? where WEARERINVENTORY_ID = ?", flagID, date, id(wi));
		}
	}

	/**
	 * The wearers' non-unique items rag in batch goes through, within each range of its criteria whose minimum is set and the
	 * flag, in customer and wearer order; each with its wearer inventory, product, size and wearer employment, wearer and customer.
	 */
	@Override
	public ArrayList getNonUniqueItemsToRag(SelectionCriteria sc) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// Distribution point, department and size are left joins, so items without them still
		// come. 1 = 1 lets every following condition start with " and".
		StringBuilder sql = new StringBuilder(getSelect("NU") + " join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = NU.WEARERINVENTORY_ID"
				+ " join WEAREREMPLOYMENT E on E.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = E.WEARER_ID"
				+ " join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = E.DISTRIBUTIONPOINT_ID"
				+ " left join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID join PRODUCT P on P.PRODUCT_ID = WI.PRODUCT_ID"
				+ " left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID where 1 = 1");
		// The range conditions and their values share params with the flag condition, so values
		// stay in the order of their placeholders.
		sql.append(PDUniqueItem.ragRanges(sc, params, "CustomerNo", "C.CUSTOMERNUMBER", "DepartmentNo", "D.DEPARTMENTNUMBER", "WearerNo", "W.WEARERNUMBER",
				"WearerEmpNo", "E.SEQUENCENUMBER", "ProductCode", "P.CODE", "SizeCode", "S.CODE"));
		// Without a flag criterion the flag dates are not used. With one, both dates are bound and
		// between includes them.
		if (PDUniqueItem.criterion(sc, "flag") != null) {
			sql.append(" and NU.FLAG_ID = ? and NU.FLAGSTARTDATE between ? and ?");
			params.add(id(PDUniqueItem.criterion(sc, "flag")));
			params.add(PDUniqueItem.criterion(sc, "flagStartDate_StartDate"));
			params.add(PDUniqueItem.criterion(sc, "flagStartDate_EndDate"));
		}
		ArrayList<NonUniqueItem> al = query(sql + " order by C.CUSTOMERNUMBER, W.WEARERNUMBER, NU.NONUNIQUEITEM_ID", params.toArray());
		// Several loads run per item. The customer is replaced by its minimal info.
		for (NonUniqueItem nui : al) {
			WearerInventory wi = nui.getWearerInventory();
			pdWearerInventory.load(wi);
			pdProduct.loadInfo(wi.getProduct());
			pdSizeDefinition.loadInfo(wi.getSizeDefinition());
			pdWearerEmployment.loadRelatedInfo(wi.getWearerEmployment());
			wi.getWearerEmployment().getWearer().setCustomer(pdCustomer.getCustomerMinimalInfo(wi.getWearerEmployment().getWearer().getCustomer().getID()));
		}
		return al;
	}
}
