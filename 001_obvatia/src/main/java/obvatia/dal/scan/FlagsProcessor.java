package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Sets and counts the return flags on the garments of a wearer inventory whose maximum was lowered:
 * the decrease flag (automatic flag 7) on the items to be returned, next to the replacement flag (4).
 */
@Service
public class FlagsProcessor extends GenericService {

	/**
	 * These are automatic flag types, looked up per plant by flagID.
	 */
	private static final int AUTO_FLAG_REPLACEMENT = 4;
	private static final int AUTO_FLAG_DECREASE = 7;

	/** Items of the wearer inventory (free or charged) carrying the flag. */
	private static final String COUNT_FLAGGED = "select count(*) from UNIQUEITEMNONPOOL UINP, UNIQUEITEMFLAG UIF "
			+ "where UINP.WEARERINVENTORY_ID = ? and NVL(UINP.FREEEXTRAGARMENT, 'N') = ? and UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.FLAG_ID = ?";
	/**
	 * Only flags that started on or before the bound date count.
	 */
	private static final String COUNT_FLAGGED_ON_DATE = COUNT_FLAGGED + " and UIF.STARTDATE <= ?";
	/**
	 * NVL(..., 'N') counts items without FREEEXTRAGARMENT as charged, here and in every query
	 * below. Only CUSTOMEROWNED = 'Y' counts as owned.
	 */
	private static final String COUNT_CUSTOMER_OWNED = "select count(*) from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI "
			+ "where UINP.WEARERINVENTORY_ID = ? and NVL(UINP.FREEEXTRAGARMENT, 'N') = ? and UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UI.CUSTOMEROWNED = 'Y'";
	/** Items of the wearer inventory that may still get the decrease flag: not owned by the customer, without either flag. */
	private static final String ITEMS_TO_FLAG = "select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI "
			+ "where UINP.WEARERINVENTORY_ID = ? and NVL(UINP.FREEEXTRAGARMENT, 'N') = ? and UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
			+ "and NVL(UI.CUSTOMEROWNED, 'N') = 'N' and not exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
			+ "and UIF.FLAG_ID in (?, ?)) order by UINP.UNIQUEITEM_ID";
	/**
	 * One flag row per item, starting on the bound date, for the given user.
	 */
	private static final String INSERT_FLAG = "insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, STARTDATE, FLAGTYPE, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (UNIQUEITEMFLAG_SEQ.nextval, ?, ?, ?, 1, ?, CURRENT_TIMESTAMP)";
	/**
	 * The flag is removed from either the free or the charged items of the inventory, never from
	 * both in one call.
	 */
	private static final String REMOVE_FLAGS = "delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in "
			+ "(select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and NVL(FREEEXTRAGARMENT, 'N') = ?)";

	/**
	 * With remove the decrease flags of the inventory's free (when free) or charged items are removed and 0 is
	 * returned; otherwise the quantity to be returned is flagged on items that have no flag yet,
	 * and what could not be flagged on unique items is returned.
	 */
	public int attachOrRemoveFlagUniqueItem(WearerInventory wearerInventory, boolean remove, boolean free, Object value3, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		// The flag is looked up first, so an undefined decrease flag fails before anything
		// changes.
		long decreaseFlagID = flagID(AUTO_FLAG_DECREASE);
		if (remove) {
			update(REMOVE_FLAGS, decreaseFlagID, wearerInventory.getID(), yn(free));
			return 0;
		}
		// Free items use the free quantity; charged items use the maximum decrease quantity.
		int toFlag = free ? wearerInventory.getQtyToBeReturnedDecreaseFree() : wearerInventory.getQtyToBeReturnedDecreaseMax();
		// Items come in ascending UNIQUEITEM_ID order. Items that already carry either flag, or
		// that the customer owns, are excluded, so a rerun never flags an item twice.
		List<Long> items = itemsToFlag(wearerInventory.getID(), free, decreaseFlagID);
		int flagged = 0;
		for (Long uniqueItemID : items) {
			// At most toFlag items are flagged. A toFlag of 0 or less flags none.
			if (flagged >= toFlag) {
				break;
			}
			update(INSERT_FLAG, uniqueItemID, decreaseFlagID, new Date(System.currentTimeMillis()), getSession().getSysUserProfile().getID());
			flagged++;
		}
		// The rest is left for non-unique items. toFlag 3 with 2 eligible items flags both and
		// returns 1. A toFlag of 0 or less comes back unchanged.
		return toFlag - flagged;
	}

	/** Flags the quantity to be returned on the oldest items first (those issued first). */
	public void attachOrRemoveOldestNewestItemsReturnFlag(WearerInventory wearerInventory, boolean free, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		// This always flags and never removes.
		attachOrRemoveFlagUniqueItem(wearerInventory, false, free, null, productListPerCustomer);
	}

	public int getNoOfItemsCustomerOwned(long wearerInventoryID, boolean free) throws ServerArchipelException {
		return (int) count(COUNT_CUSTOMER_OWNED, wearerInventoryID, yn(free));
	}

	/** Items with the replacement flag (selectionOnDate: started by today); free null counts free and charged items. */
	public long getNoOfItemsForBothReplacementFlag(long wearerInventoryID, boolean selectionOnDate, Boolean free) throws ServerArchipelException {
		if (free == null) {
			// With free null, both counts are added, each from its own query.
			return getNoOfItemsForBothReplacementFlag(wearerInventoryID, selectionOnDate, Boolean.TRUE) + getNoOfItemsForBothReplacementFlag(wearerInventoryID, selectionOnDate, Boolean.FALSE);
		}
		long flagID = flagID(AUTO_FLAG_REPLACEMENT);
		// With selectionOnDate, only flags whose STARTDATE is up to now count; otherwise every
		// replacement flag counts.
		return selectionOnDate ? count(COUNT_FLAGGED_ON_DATE, wearerInventoryID, yn(free), flagID, new Date(System.currentTimeMillis()))
				: count(COUNT_FLAGGED, wearerInventoryID, yn(free), flagID);
	}

	public int getNoOfUniqueItemNonPoolForFlag(long wearerInventoryID, boolean free) throws ServerArchipelException {
		// Counts the decrease flags, the ones attachOrRemoveFlagUniqueItem sets and removes.
		return (int) count(COUNT_FLAGGED, wearerInventoryID, yn(free), flagID(AUTO_FLAG_DECREASE));
	}

	/** The quantity still to be returned is recorded as a non-unique item with the decrease flag. */
	public NonUniqueItem attachDecreaseFlagNonUniqueItem(long wearerInventoryID, int quantity, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		NonUniqueItem item = new NonUniqueItem();
		item.setWearerInventory(new WearerInventory(wearerInventoryID));
		item.setFlag(new Flag(flagID(AUTO_FLAG_DECREASE)));
		item.setFlagStartDate(today);
		// The quantity still to be returned is kept in the sequence number.
		item.setSequenceNumber(quantity);
		// The id of the created record is put on the item before it is returned.
		item.setID(genericCreate(item));
		return item;
	}

	private long flagID(int automaticFlagType) throws ServerArchipelException {
		// Automatic flags are per plant: that of the session's current business unit.
		Flag flag = AppServer.getInstance().getAutoFlag(automaticFlagType, getSession().getCurrentBusinessUnit().getPlant().getID());
		if (flag == null) {
			// An undefined flag stops the operation with this exception.
			throw new ServerArchipelException("Automatic flag " + automaticFlagType + " is not defined");
		}
		return flag.getID();
	}

	private static String yn(boolean b) {
		// Y and N match the NVL(..., 'N') comparisons in the queries.
		return b ? "Y" : "N";
	}

	private List<Long> itemsToFlag(long wearerInventoryID, boolean free, long decreaseFlagID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> ids = new ArrayList<>();
		try {
			stmt = con.prepareStatement(ITEMS_TO_FLAG);
			stmt.setLong(1, wearerInventoryID);
			stmt.setString(2, yn(free));
			stmt.setLong(3, decreaseFlagID);
			// Placeholders 3 and 4 fill "FLAG_ID in (?, ?)". A missing replacement flag is thrown
			// inside the try and goes to the exception handler like an SQL error.
			stmt.setLong(4, flagID(AUTO_FLAG_REPLACEMENT));
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// After a handled failure, the list may be empty or partial.
		return ids;
	}

	private long count(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// Parameters bind in order and 1-based: params[0] fills the first placeholder.
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			// No row counts as 0, and so does a handled failure.
			return rs.next() ? rs.getLong(1) : 0L;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0L;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Errors go to the exception handler. The caller learns nothing of the rows changed.
	 */
	private void update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
