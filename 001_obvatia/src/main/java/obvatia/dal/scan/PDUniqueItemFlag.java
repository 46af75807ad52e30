package obvatia.dal.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Flags on unique items (UNIQUEITEMFLAG): a flag with its start date and free text; a flag is
 * active from its start date.
 */
@Repository
public class PDUniqueItemFlag extends MappedPD<UniqueItemFlag> implements IPDUniqueItemFlag {

	/** The items replaced by a work order line (and one item of them when above 0). */
	private static final String REPLACED_ITEMS = "(select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where REPLACEMENTWORKORDERLINE_ID = ? and (? <= 0 or UNIQUEITEM_ID = ?))";

	public PDUniqueItemFlag() {
		super(UniqueItemFlag.class);
		// The object's own update info, edit flag and code are not columns of their own.
		columns.remove("TIMESTAMP");
		columns.remove("DBFLAG");
		columns.remove("CODE");
		// SYSTEMUSER_ID and TIMESTAMP follow the mapped columns, and the +3 counts them with the
		// id. With 5 mapped columns the insert has 8 placeholders.
		CREATE = "insert into " + table + " (" + idColumn + ", " + String.join(", ", columns.keySet()) + ", SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(columns.size() + 3) + ")";
		// Here the id is the last placeholder, after user and timestamp, while in CREATE it is the
		// first.
		STORE = "update " + table + " set " + String.join(" = ?, ", columns.keySet()) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ?";
		LOAD = getSelect() + " where " + idColumn + " = ?";
	}

	/**
	 * The flags of type flagType on the items replaced by the work order line (item uniqueItemID
	 * when above 0) start on the date when the replacement is activated; returns the flags changed.
	 */
	@Override
	public int updateUniqueItemFlagWhenReplaced(long workOrderLineID, int uniqueItemID, int quantity, boolean value4, int flagType, Date date, boolean value6,
			boolean activate) throws ServerArchipelException {
		// uniqueItemID fills REPLACED_ITEMS twice: 0 or less takes every item replaced by the
		// line, above 0 only that item. Without activate no row is touched and 0 is returned.
		return activate ? execute("update UNIQUEITEMFLAG set STARTDATE = ? where FLAGTYPE = ? and UNIQUEITEM_ID in " + REPLACED_ITEMS, date, flagType,
				workOrderLineID, uniqueItemID, uniqueItemID) : 0;
	}

	/** The items charged for loss on the invoice line get the flag from the date. */
	@Override
	public void createUniqueItemFlagWhenForReplacedItems(long invoiceLineID, long flagID, Date date) throws ServerArchipelException {
		// One row per item charged on the line is inserted, with flag type 1 and its id from
		// UNIQUEITEMFLAG_SEQ.
		execute("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, STARTDATE, FLAGTYPE, TIMESTAMP) select UNIQUEITEMFLAG_SEQ.nextval,"
				+ " U.UNIQUEITEM_ID, ?, ?, 1, CURRENT_TIMESTAMP from UNIQUEITEM U join UNIQUEITEMFIXEDINFO F on F.UNIQUEITEMFIXEDINFO_ID = U.UNIQUEITEMFIXEDINFO_ID"
				+ " where F.LOSSCHARGEINVOICELINE_ID = ?", flagID, date, invoiceLineID);
	}

	/** The items of the wearer inventory lines (ids) made customer owned get the flag from the date. */
	@Override
	public void createUniqueItemFlagWhenMakeCOG(List list, long flagID, Date date) throws ServerArchipelException {
		for (Object wi : list) {
			// List entries may be ids or persistent objects. Anything else fails on the cast.
			long wearerInventoryID = wi instanceof Number ? ((Number) wi).longValue() : ((obvatia.bl.PersistentObject) wi).getID();
			execute("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, STARTDATE, FLAGTYPE, TIMESTAMP) select UNIQUEITEMFLAG_SEQ.nextval,"
					+ " UNIQUEITEM_ID, ?, ?, 1, CURRENT_TIMESTAMP from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?", flagID, date, wearerInventoryID);
		}
	}

	@Override
	public boolean existsFlagForUniqueItem(long flagID, long uniqueItemID) throws ServerArchipelException {
		return queryLong("select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemID, flagID) > 0;
	}

	@Override
	public void removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		execute("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemID, flagID);
	}

	/** Stores the item's flags by their edit flag: I inserted, U updated, D removed. */
	@Override
	public void storeAll(long uniqueItemID, List<UniqueItemFlag> list) throws ServerArchipelException {
		if (list == null) {
			return;
		}
		for (UniqueItemFlag f : list) {
			f.setUniqueItemID(uniqueItemID);
			// This test must come before the edit flag's own branches. A flag from loadAll has no
			// flag object and carries the flag's id, which create, store or remove would take as
			// the row id.
			if (f.getFlag() == null && f.getID() > 0) {
				storeByFlag(uniqueItemID, f);
			} else if (f.getDbFlag() == 'I') {
				create(f);
			} else if (f.getDbFlag() == 'U') {
				store(f);
			} else if (f.getDbFlag() == 'D') {
				remove(f.getID());
			}
			// The edit flag is blanked after each entry, so storing the list again writes nothing.
			// Edit flags other than I, U and D store nothing.
			f.setDbFlag(' ');
		}
	}

	/**
	 * A flag made with the id of its flag (new UniqueItemFlag(flag.getID())) is the item's row of
	 * that flag: inserted, updated or removed by item and flag.
	 */
	private void storeByFlag(long uniqueItemID, UniqueItemFlag f) throws ServerArchipelException {
		if (f.getDbFlag() == 'I') {
			// f.getID() is the flag's id here and goes into FLAG_ID. The row id comes from the
			// sequence.
			execute("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, FREETEXT, STARTDATE, FLAGTYPE, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (UNIQUEITEMFLAG_SEQ.nextval, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", uniqueItemID, f.getID(), f.getFreeText(), f.getStartDate(),
					f.getFlagType(), f.getSystemUserID());
		} else if (f.getDbFlag() == 'U') {
			execute("update UNIQUEITEMFLAG set FREETEXT = ?, STARTDATE = ?, TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID = ? and FLAG_ID = ?",
					f.getFreeText(), f.getStartDate(), uniqueItemID, f.getID());
		} else if (f.getDbFlag() == 'D') {
			removeUniqueItemFlagForFlag(uniqueItemID, f.getID());
		}
	}

	/** Sets column columnName of table tableName's row with keyColumn = keyValue (expected rows expectedRows). */
	@Override
	public void updateColumn(String tableName, String keyColumn, Long keyValue, String columnName, Long value, int expectedRows) throws ServerArchipelException {
		// A null keyValue throws a NullPointerException on unboxing.
		updateColumn(tableName, keyColumn, keyValue.longValue(), columnName, value, expectedRows);
	}

	/** The replacement flags of the items delivered on the packing note start on its delivery date. */
	@Override
	public void updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(long packingNoteID, Date deliveryDate) throws ServerArchipelException {
		// Only flags without a start date are set, of any flag type, so flags that already started
		// keep their date.
		execute("update UNIQUEITEMFLAG set STARTDATE = ? where STARTDATE is null and UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMNONPOOL"
				+ " where REPLACEMENTWORKORDERLINE_ID in (select WORKORDERLINE_ID from PACKINGNOTELINEWORKORDERLINE where PACKINGNOTE_ID = ?))",
				deliveryDate, packingNoteID);
	}

	@Override
	public UniqueItemFlag getUniqueItemFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		return queryOne(getSelect() + " where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemID, flagID);
	}

	/**
	 * The item's flags (only those started by today when activeOnly), each made with the id of its
	 * flag, as its callers look them up (contains(new UniqueItemFlag(flagID))) and storeAll stores them.
	 */
	@Override
	public ArrayList loadAll(long uniqueItemID, boolean activeOnly) throws ServerArchipelException {
		// NVL makes a flag without a start date count as active. Oracle sorts null start dates
		// last in ascending order.
		ArrayList<UniqueItemFlag> flags = query(getSelect() + " where UNIQUEITEM_ID = ?" + (activeOnly ? " and NVL(STARTDATE, CURRENT_DATE) <= CURRENT_DATE" : "")
				+ " order by STARTDATE", uniqueItemID);
		for (UniqueItemFlag f : flags) {
			// Every loaded row needs its flag object. Afterwards the object's id is the flag's id,
			// not the row's.
			f.setID(f.getFlag().getID());
			f.setFlag(null);
		}
		return flags;
	}

	/** The flags the scan dialog with the code allows (FLAGSPERDIALOG). */
	@Override
	public List<Flag> getFlagOptionsForDialog(String dialogCode) throws ServerArchipelException {
		List<Flag> flags = new ArrayList<>();
		for (long id : queryIDs("select F.FLAG_ID from FLAGSPERDIALOG F join DIALOGS D on D.DIALOG_ID = F.DIALOG_ID where D.CODE = ?", dialogCode)) {
			flags.add(new Flag(id));
		}
		return flags;
	}
}
