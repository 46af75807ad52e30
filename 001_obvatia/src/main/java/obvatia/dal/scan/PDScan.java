/*
 * Reads and writes scan rows, plus a few item counts, through the mapped base class: each method
 * builds an SQL string with positional `?` parameters and hands it to the base helpers (count,
 * query, queryOne, queryLong, queryIDs, execute). The constructor pairs Scan's link properties
 * with SCAN columns, so getSelect() yields whole Scan objects. An item's chronology is ordered by
 * SCANTIMESTAMP, with SCAN_ID breaking ties. NEXTSCAN_ID links a scan to its successor:
 * updateNextUniqueItemScan sets it and getCollectionForWNC reads it. New scans go through create,
 * and PLANT_ID is written by a separate update right after each one.
 */
package obvatia.dal.scan;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Scans (SCAN): each registration of an item at a scan point, with its transaction type
 * (TRANSACTIONTYPE, by CODE), time, plant and the item's customer, product and wearer at that time.
 */
@Repository
public class PDScan extends MappedPD<Scan> implements IPDScan {

	/**
	 * Filters scans to those whose transaction type has the code bound at this `?`. The fragment
	 * starts with a space and callers place it right after "and", so the code must appear in the
	 * parameter list at that point.
	 */
	private static final String OF_CODE = " TRANSACTIONTYPE_ID in (select TRANSACTIONTYPE_ID from TRANSACTIONTYPE where CODE = ?)";

	public PDScan() {
		// Gives the base class the entity type, the table, and "property=COLUMN" pairs naming the
		// SCAN column behind each Scan link.
		super(Scan.class, "SCAN", "customerLink=CUSTOMER_ID", "uniqueItemLink=UNIQUEITEM_LINK_ID", "wearerEmploymentLink=WEAREREMPLOYMENT_ID",
				"distributionPointLink=DISTRIBUTIONPOINT_ID", "productLink=PRODUCT_ID", "sizeDefinitionLink=SIZEDEFINITION_ID");
	}

	private static long count(String sql, Object... params) throws ServerArchipelException {
		// Prefixes "select count(*) from " to a table-and-where fragment. For example, "SCAN where
		// PLANT_ID = ?" with 7 counts plant 7's scans and returns the count as a long.
		return queryLong("select count(*) from " + sql, params);
	}

	@Override
	public long getDayTotal(int year, long plantId) throws ServerArchipelException {
		// plantId binds first and year second, matching the placeholder order. Only scans at or
		// after the database's CURRENT_DATE are counted.
		return count("SCAN where PLANT_ID = ? and YEAR_ = ? and SCANTIMESTAMP >= CURRENT_DATE", plantId, year);
	}

	@Override
	public long getNrOfScansPerPlant(long plantID) throws ServerArchipelException {
		return count("SCAN where PLANT_ID = ?", plantID);
	}

	/** Removes the plant's scans from before the archive date (copied to SCANHISTORY first when asked); gives the number removed. */
	@Override
	public int callCleanUpProcedure(boolean includeHistory, long plantID, Date archiveDate, long pickupScanPoolID, int scanRetainMonths) throws ServerArchipelException {
		// a garment scan keeps its plant as its business unit's
		String ofPlant = "NVL(PLANT_ID, (select B.PLANT_ID from BUSINESSUNIT B where B.BUSINESSUNIT_ID = SCAN.BUSINESSUNIT_ID)) = ?";
		// The copy runs before the delete below, with the same plant condition and cut-off, so
		// every row the delete removes is already in SCANHISTORY. The `select *` needs SCANHISTORY
		// to have SCAN's column layout.
		if (includeHistory) {
			execute("insert into SCANHISTORY select * from SCAN where " + ofPlant + " and SCANTIMESTAMP < ?", plantID, archiveDate);
		}
		// execute's affected-row count is the result. A scan stamped exactly at archiveDate is
		// kept, because the test is strictly less than.
		return execute("delete from SCAN where " + ofPlant + " and SCANTIMESTAMP < ?", plantID, archiveDate);
	}

	@Override
	public ArrayList<CleanUpScanConfiguration> getCleanUpScanConfigurations(int type, int status, long plantID) throws ServerArchipelException {
		ArrayList<CleanUpScanConfiguration> al = new ArrayList<>();
		// Only the matching ids are read, and each configuration object is built from its id
		// alone; no match gives an empty list.
		for (long id : queryIDs("select CLEANUPSCANCONFIGURATION_ID from CLEANUPSCANCONFIGURATION where TYPE_ = ? and STATUS = ? and PLANT_ID = ?", type, status, plantID)) {
			al.add(new CleanUpScanConfiguration(id));
		}
		return al;
	}

	@Override
	public long getNoOfScansPerCleanroomBatch(long plantID, String batchNumber, String cleanroomCode) throws ServerArchipelException {
		// SCANSTATION is compared with the cleanroom code, so this counts the plant's scans of
		// that batch at that station.
		return count("SCAN where PLANT_ID = ? and BATCHNUMBER = ? and SCANSTATION = ?", plantID, batchNumber, cleanroomCode);
	}

	@Override
	public long getNoOfUniqueItemNonPoolForReplacementFlag(long plantId) throws ServerArchipelException {
		// The join to UNIQUEITEM is there only to filter by its BUSINESSUNIT_ID, which receives
		// plantId.
		return count("UNIQUEITEMNONPOOL N join UNIQUEITEM U on U.UNIQUEITEM_ID = N.UNIQUEITEM_ID where N.REPLACEMENTWORKORDERLINE_ID is not null and U.BUSINESSUNIT_ID = ?", plantId);
	}

	@Override
	public long getNoOfUniqueItemNonPool_ChargedForLoss(long plantId) throws ServerArchipelException {
		return count("UNIQUEITEMNONPOOL N join UNIQUEITEM U on U.UNIQUEITEM_ID = N.UNIQUEITEM_ID where N.CHARGEDFORLOSS = 'Y' and U.BUSINESSUNIT_ID = ?", plantId);
	}

	@Override
	public void loadInfoForTreatmentScan(Scan scan) throws ServerArchipelException {
		// Fills the passed scan in place through the base load.
		load(scan);
	}

	@Override
	public Timestamp getlastScanForUniqueItem(long uniqueItemId) throws ServerArchipelException {
		// Reuses getLastChronologicalScan, so a timestamp tie goes to the highest SCAN_ID; an item
		// with no scans gives null.
		Scan s = getLastChronologicalScan(uniqueItemId);
		return s == null ? null : s.getScanTimestamp();
	}

	/** The unit's non-pool items with a flag (flag true) or without any (flag false). */
	@Override
	public int getNoOfUniqueItemNonPoolForFlag(long plantId, boolean flag) throws ServerArchipelException {
		// The flag only switches "exists" to "not exists". For example, flag=false counts the
		// unit's items with POOLITEM 2 and no UNIQUEITEMFLAG row. The long count is narrowed to
		// int.
		return (int) count("UNIQUEITEM U where U.BUSINESSUNIT_ID = ? and U.POOLITEM = 2 and " + (flag ? "" : "not ")
				+ "exists (select 1 from UNIQUEITEMFLAG F where F.UNIQUEITEM_ID = U.UNIQUEITEM_ID)", plantId);
	}

	@Override
	public int getNoOfNonUniqueItemForFlag(long plantId, boolean flag) throws ServerArchipelException {
		// flag=true builds "is not null" (rows with a replacement work order line); flag=false
		// builds "is null".
		return (int) count("NONUNIQUEITEM where REPLACEMENTWORKORDERLINE_ID is " + (flag ? "not " : "") + "null");
	}

	@Override
	public void deleteCancelledScanFromOSB(long outDeliveryId) throws ServerArchipelException {
		execute("delete from SCAN where OUTDELIVERY_ID = ?", outDeliveryId);
	}

	/** The item's scans of the purpose (0: all), newest first. */
	@Override
	public ArrayList getScanHistory(long uniqueItemId, int scanPurpose) throws ServerArchipelException {
		// scanPurpose is bound twice: with 0, "? = 0" is true and the purpose test is skipped;
		// otherwise SCANPURPOSE must equal it.
		return query(getSelect() + " where UNIQUEITEM_LINK_ID = ? and (? = 0 or SCANPURPOSE = ?) order by SCANTIMESTAMP desc", uniqueItemId, scanPurpose, scanPurpose);
	}

	@Override
	public void updateTransactionForLastScan(long scanId, long linkTransaction, long linkAction, long creationDate) throws ServerArchipelException {
		// creationDate is in epoch milliseconds and becomes the new SCANTIMESTAMP, which can move
		// the scan within its item's chronology.
		execute("update SCAN set TRANSACTIONTYPE_ID = ?, ACTION_ID = ?, SCANTIMESTAMP = ? where SCAN_ID = ?", linkTransaction, linkAction,
				new Timestamp(creationDate), scanId);
	}

	@Override
	public TreatmentScan getTreatmentScanInfo(long scanId) throws ServerArchipelException {
		long id = queryLong("select TREATMENTSCAN_ID from TREATMENTSCAN where SCAN_ID = ?", scanId);
		// An id of 0 means no TREATMENTSCAN row, giving null instead of an object.
		return id == 0 ? null : new TreatmentScan(id);
	}

	@Override
	public ArrayList getTreatmentScanCharacteristics(long treatmentScanId) throws ServerArchipelException {
		return queryIDs("select CHARACTERISTIC_ID from TREATMENTSCANCHARACTERISTIC where TREATMENTSCAN_ID = ?", treatmentScanId);
	}

	@Override
	public long getNoOfUniqueItemNonPoolForReplacementFlag(long plantId, boolean replacement, Boolean damageCharge, boolean forInvoiceCreation) throws ServerArchipelException {
		// Only the replacement flag shapes the SQL here: true counts items with a replacement work
		// order line, false those without.
		return count("UNIQUEITEMNONPOOL N join UNIQUEITEM U on U.UNIQUEITEM_ID = N.UNIQUEITEM_ID where U.BUSINESSUNIT_ID = ? and N.REPLACEMENTWORKORDERLINE_ID is "
				+ (replacement ? "not " : "") + "null", plantId);
	}

	@Override
	public long getNoOfUniqueItemNonPoolForBothReplacementFlag(long plantId, boolean replacement, Boolean damageCharge) throws ServerArchipelException {
		// Same count, with forInvoiceCreation fixed to false.
		return getNoOfUniqueItemNonPoolForReplacementFlag(plantId, replacement, damageCharge, false);
	}

	@Override
	public long getNoOfNonUniqueItemForBothReplacementFlag(long plantId, boolean replacement, Boolean damageCharge) throws ServerArchipelException {
		// The replacement flag becomes the flag of the non-unique count.
		return getNoOfNonUniqueItemForFlag(plantId, replacement);
	}

	@Override
	public int getNoOfUniqueItemsCustomerOwned(long plantId, Boolean ownership) throws ServerArchipelException {
		// A null ownership is treated as true.
		return (int) count("UNIQUEITEM where BUSINESSUNIT_ID = ? and NVL(CUSTOMEROWNED, 'N') = ?", plantId, ownership == null || ownership);
	}

	@Override
	public boolean isStockInventoryAlreadyScanned(String stockScanCode) throws ServerArchipelException {
		// A stock scan code counts as scanned once any scan carries it as BATCHNUMBER.
		return count("SCAN where BATCHNUMBER = ?", stockScanCode) > 0;
	}

	@Override
	public void updateScanForOnSiteScan(String siteScanCode, long linkPlant, Timestamp scanDate, long linkUser, long siteScanID, String remark) throws ServerArchipelException {
		// remark binds before siteScanID because REMARK comes before the where clause.
		execute("update SCAN set SCANSTATION = ?, PLANT_ID = ?, SCANTIMESTAMP = ?, SYSTEMUSER_ID = ?, REMARK = ? where SCAN_ID = ?", siteScanCode, linkPlant, scanDate,
				linkUser, remark, siteScanID);
	}

	@Override
	public long getNoOfNonUniqueItemForReplacementFlag(long plantId) throws ServerArchipelException {
		return getNoOfNonUniqueItemForFlag(plantId, true);
	}

	/** The plant's scans not checked yet (WNC: without next check). */
	@Override
	public List<Scan> getCollectionForWNC(long plantId) throws ServerArchipelException {
		// Oldest first, so callers meet the unchecked scans in the order they happened.
		return query(getSelect() + " where PLANT_ID = ? and NEXTSCAN_ID is null order by SCANTIMESTAMP", plantId);
	}

	@Override
	public boolean ExistsIssueScanPool(long pickIssueScanPool) throws ServerArchipelException {
		// True once any scan references the pool.
		return count("SCAN where SCANPOOL_ID = ?", pickIssueScanPool) > 0;
	}

	/** The sort string of the customer's resident (the sort address of the scan). */
	@Override
	public String getSortStringFromDB(long customerId, long residId, long unloadScanId, boolean isDCLCheck) throws ServerArchipelException {
		// Reads only the given unload scan, and only when it belongs to the customer.
		return queryString("select SORTSTRING from SCAN where SCAN_ID = ? and CUSTOMER_ID = ?", unloadScanId, customerId);
	}

	/** Imports a soil scan file: one id code a line (optionally ";yyyy-mm-dd hh:mm:ss"), a scan each for the plant. */
	@Override
	public void callImportSoilScan(Plant plant, String fileName) throws SQLException {
		try {
			importSoilScan(plant, Files.readAllLines(Paths.get(fileName)));
		} catch (IOException | ServerArchipelException e) {
			// I/O errors and data errors both surface as SQLException, with the cause kept.
			throw new SQLException(e);
		}
	}

	private void importSoilScan(Plant plant, List<String> lines) throws ServerArchipelException {
		for (String line : lines) {
			// The line is trimmed first, so a blank line becomes an empty first field and is
			// skipped. For example, "X1;<time>" splits into the id "X1" and the time text.
			String[] f = line.trim().split(";");
			if (f[0].isEmpty()) {
				continue;
			}
			Scan scan = new Scan();
			scan.setPrimaryID(f[0]);
			// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f] form and otherwise throws
			// IllegalArgumentException, which passes through the caller's catch. A line with no
			// second field gets the current time.
			scan.setScanTimestamp(f.length > 1 ? Timestamp.valueOf(f[1].trim()) : new Timestamp(System.currentTimeMillis()));
			long ui = queryLong("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ?", f[0]);
			// A zero id means no item has that primary id; the scan is still created, just without
			// an item link.
			scan.setUniqueItemLink(ui == 0 ? null : new UniqueItemLink(ui));
			create(scan);
			// Must follow create, because it needs the id that create gave the scan.
			execute("update SCAN set PLANT_ID = ? where SCAN_ID = ?", plant.getID(), scan.getID());
		}
	}

	@Override
	public void updateBatchNumberForScan(long scanId, String batchNumber) throws ServerArchipelException {
		execute("update SCAN set BATCHNUMBER = ? where SCAN_ID = ?", batchNumber, scanId);
	}

	@Override
	public Scan getLastChronologicalScan(long uniqueId) throws ServerArchipelException {
		// Newest first, with SCAN_ID breaking ties, so the first row is the latest scan.
		return queryOne(getSelect() + " where UNIQUEITEM_LINK_ID = ? order by SCANTIMESTAMP desc, SCAN_ID desc", uniqueId);
	}

	@Override
	public Scan getNextChronologicalScan(Timestamp scanDate, long uniqueItemId) throws ServerArchipelException {
		// Strictly later than scanDate, so a scan at the same instant is never taken as the next
		// one; the oldest of the later scans comes first.
		return queryOne(getSelect() + " where UNIQUEITEM_LINK_ID = ? and SCANTIMESTAMP > ? order by SCANTIMESTAMP, SCAN_ID", uniqueItemId, scanDate);
	}

	@Override
	public void updateNextUniqueItemScan(long lastChronoScanId, long nextUniqueItemScanId) throws ServerArchipelException {
		// Sets the forward link that getCollectionForWNC tests for null.
		execute("update SCAN set NEXTSCAN_ID = ? where SCAN_ID = ?", nextUniqueItemScanId, lastChronoScanId);
	}

	@Override
	public void batchInsertScans(ArrayList<Scan> scans, long plantId) throws ServerArchipelException {
		// Scans are inserted one at a time, each followed by its plant update. A failure ends the
		// loop after the earlier scans were already written.
		for (Scan s : scans) {
			create(s);
			execute("update SCAN set PLANT_ID = ? where SCAN_ID = ?", plantId, s.getID());
		}
	}

	@Override
	public boolean existsLaterScan(long uniqueItemId, Timestamp timestamp) throws ServerArchipelException {
		// Strictly later, so a scan at exactly the given timestamp does not count.
		return count("SCAN where UNIQUEITEM_LINK_ID = ? and SCANTIMESTAMP > ?", uniqueItemId, timestamp) > 0;
	}

	@Override
	public List<Timestamp> getLastThreeRewashesForUniqueItem(long uniqueId) throws ServerArchipelException {
		List<Timestamp> al = new ArrayList<>();
		// "REWASH" binds to OF_CODE as the second parameter. "fetch first 3 rows only" keeps the
		// three newest, so the list holds zero to three timestamps, newest first.
		for (Scan s : query(getSelect() + " where UNIQUEITEM_LINK_ID = ? and" + OF_CODE + " order by SCANTIMESTAMP desc fetch first 3 rows only", uniqueId, "REWASH")) {
			al.add(s.getScanTimestamp());
		}
		return al;
	}

	/** An unload scan for each unique item of the packing note container content. */
	@Override
	public void createScanForPNContainerContentUIForUnloadScan(long pnContentId, Timestamp creationDate, long createdBy) throws ServerArchipelException {
		// One set-based insert adds a row for each item linked to the content row, each with a
		// fresh SCAN_SEQ id. min() yields a single id even if several types share the UNLOAD code.
		// Binds go in order: creationDate, createdBy, pnContentId.
		execute("insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, PRIMARYID, SCANTIMESTAMP, TRANSACTIONTYPE_ID, SYSTEMUSER_ID, TIMESTAMP) select SCAN_SEQ.nextval, U.UNIQUEITEM_ID,"
				+ " U.PRIMARYID, ?, (select min(TRANSACTIONTYPE_ID) from TRANSACTIONTYPE where CODE = 'UNLOAD'), ?, CURRENT_TIMESTAMP from UNIQUEITEM U"
				+ " join PACKINGNOTECONTAINERCONTENT C on C.UNIQUEITEM_ID = U.UNIQUEITEM_ID where C.PACKINGNOTECONTAINERCONTENT_ID = ?", creationDate, createdBy, pnContentId);
	}

	@Override
	public void updateScansORPacksForCancelPackingNote(long noteNumber, long activePlantId) throws ServerArchipelException {
		// Only the scans are updated; this delegates straight to updateScansForCancelPackingNote.
		updateScansForCancelPackingNote(noteNumber, activePlantId);
	}

	/** The scans of the notes with the number processed by the business unit (activePlantId) leave their note. */
	@Override
	public void updateScansForCancelPackingNote(long noteNumber, long activePlantId) throws ServerArchipelException {
		execute("update SCAN set PACKINGNOTE_ID = null where PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where NOTENUMBER = ? and PROCESSBUSINESSUNIT_ID = ?)",
				noteNumber, activePlantId);
	}

	/** The scans of the cancelled note stay, no longer linked to it. */
	@Override
	public void updateScansforDeleteDeliveryScansForCancelPackingNote(long packingNoteId) throws ServerArchipelException {
		execute("update SCAN set PACKINGNOTE_ID = null where PACKINGNOTE_ID = ?", packingNoteId);
	}

	@Override
	public Customer getLastScannedCustomer(long uniqueId, String scanCode) throws ServerArchipelException {
		// queryLong takes the first row of this newest-first order, which is the customer of the
		// item's latest scan with the code. An id of 0 becomes null.
		long id = queryLong("select CUSTOMER_ID from SCAN where UNIQUEITEM_LINK_ID = ? and" + OF_CODE + " order by SCANTIMESTAMP desc", uniqueId, scanCode);
		return id == 0 ? null : new Customer(id);
	}

	@Override
	public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByRouteControlBulkPackingID(long uniqueItemId) throws ServerArchipelException {
		// Unlike the next method, only scans made through a route control bulk packing count.
		return queryLong("select SYSTEMUSER_ID from SCAN where UNIQUEITEM_LINK_ID = ? and ROUTECONTROLBULKPACKING_ID is not null and" + OF_CODE
				+ " order by SCANTIMESTAMP desc", uniqueItemId, "SORTED");
	}

	@Override
	public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByUniqueID(long uniqueItemId) throws ServerArchipelException {
		// The user of the item's newest SORTED scan, with no packing condition.
		return queryLong("select SYSTEMUSER_ID from SCAN where UNIQUEITEM_LINK_ID = ? and" + OF_CODE + " order by SCANTIMESTAMP desc", uniqueItemId, "SORTED");
	}

	@Override
	public long getLastOnSiteSoilScanPDA(long uniqueItemId) throws ServerArchipelException {
		// Returns the scan id of the newest PDASOIL scan, not its time.
		return queryLong("select SCAN_ID from SCAN where UNIQUEITEM_LINK_ID = ? and" + OF_CODE + " order by SCANTIMESTAMP desc", uniqueItemId, "PDASOIL");
	}

	@Override
	public void createScanFlagForIDA(long scanId, long uniqueItemId) throws ServerArchipelException {
		// The flag row gets a SCANFLAG_SEQ id and the database's current time.
		execute("insert into SCANFLAG (SCANFLAG_ID, SCAN_ID, UNIQUEITEM_ID, TIMESTAMP) values (SCANFLAG_SEQ.nextval, ?, ?, CURRENT_TIMESTAMP)", scanId, uniqueItemId);
	}

	/** Whether the item has a scan of the code after its last out-scan. */
	@Override
	public boolean existsInscanAfterLastOutscanForUniqueItem(String code, long uniqueItemId) throws ServerArchipelException {
		// Four binds in order: the item and code for the outer scans, then the item and "OUT" for
		// the subquery. With no OUT scan at all, NVL supplies a fixed early timestamp, so every
		// scan of the code counts.
		return count("SCAN where UNIQUEITEM_LINK_ID = ? and" + OF_CODE + " and SCANTIMESTAMP > NVL((select max(SCANTIMESTAMP) from SCAN where UNIQUEITEM_LINK_ID = ? and"
				+ OF_CODE + "), TIMESTAMP '1900-01-01 00:00:00')", uniqueItemId, code, uniqueItemId, "OUT") > 0;
	}

	@Override
	public boolean existsInscanForGivenScanTimestamp(String code, long uniqueItemId, Timestamp timestamp) throws ServerArchipelException {
		// Needs exact timestamp equality.
		return count("SCAN where UNIQUEITEM_LINK_ID = ? and" + OF_CODE + " and SCANTIMESTAMP = ?", uniqueItemId, code, timestamp) > 0;
	}

	@Override
	public boolean isPDASoilTransactionProcessed(long uniqueItemId, String code) throws ServerArchipelException {
		// A transaction of the code counts as processed once one of its scans has a batch number,
		// as set by updateBatchNumberForScan.
		return count("SCAN where UNIQUEITEM_LINK_ID = ? and" + OF_CODE + " and BATCHNUMBER is not null", uniqueItemId, code) > 0;
	}

	@Override
	public List<Long> getListOfScanTimestampsToLongForID(String sCode, long businessUnitId) throws ServerArchipelException {
		List<Long> al = new ArrayList<>();
		// the scans of the primary id (sCode) at the business unit, as the caller compares them
		for (Scan s : query(getSelect() + " where PRIMARYID = ? and BUSINESSUNIT_ID = ? order by SCANTIMESTAMP", sCode, businessUnitId)) {
			// Each timestamp is converted by ABSDateUtils, and the query's oldest-first order is
			// kept.
			al.add(obvatia.util.ABSDateUtils.fromTimestampToLong(s.getScanTimestamp()));
		}
		return al;
	}
}
