/*
 * Reads and writes packing note lines with SQL run through the inherited MappedPD helpers. Most
 * reads go through lines, one and sum, which join each line (alias L) to its note (alias PN) so a
 * condition can test both. Bulk lines are kept in step with the lines of their customer notes in
 * two ways: some methods recompute a bulk line from a correlated sum, others add or subtract one
 * customer line's amounts. Other methods set the to-be-delivered, delivered and invoice columns,
 * and keep the PACKINGNOTELINECONTENT rows of a line. The notes of lines for linen reduction are
 * loaded through the pdPackingNote field.
 */
package obvatia.dal.delivery;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.pa.PAPackingNoteLineDTO;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Packing note lines (PACKINGNOTELINE): per product and size what a packing note (PACKINGNOTE PN:
 * customer, distribution point, processing plant, delivery date) is to deliver and has delivered.
 * Bulk notes (PN.BULKPACKINGNOTE_ID) gather the lines of the customer notes packed with them.
 */
@Repository
public class PDPackingNoteLine extends MappedPD<PackingNoteLine> implements IPDPackingNoteLine {

	/**
	 * Ends in " where ", so callers append their condition straight after it; the statement before
	 * it must name PACKINGNOTELINE as L.
	 */
	private static final String JOIN_PN = " join PACKINGNOTE PN on PN.PACKINGNOTE_ID = L.PACKINGNOTE_ID where ";

	private IPDPackingNote pdPackingNote;

	public PDPackingNoteLine() {
		// The table name goes to MappedPD along with the class, so the inherited loadAllBy,
		// storeAllBy, removeAllBy and store work on PACKINGNOTELINE.
		super(PackingNoteLine.class, "PACKINGNOTELINE");
	}

	/** The lines (alias L) of a where clause that may use their note (alias PN). */
	private ArrayList<PackingNoteLine> lines(String where, Object... params) throws ServerArchipelException {
		// getSelect("L") gives the line columns under alias L, so the rows map to PackingNoteLine
		// objects while the where clause can still filter and sort on PN columns.
		return query(getSelect("L") + JOIN_PN + where, params);
	}

	/**
	 * NVL turns the null that sum gives over no rows into 0, so a note without matching lines
	 * yields 0. The long is narrowed to int, so a total above Integer.MAX_VALUE wraps.
	 */
	private static int sum(String what, String where, Object... params) throws ServerArchipelException {
		return (int) queryLong("select NVL(sum(" + what + "), 0) from PACKINGNOTELINE L" + JOIN_PN + where, params);
	}

	/**
	 * The first row wins, so the caller's order by clause decides which line comes back; null when
	 * nothing matches.
	 */
	private PackingNoteLine one(String where, Object... params) throws ServerArchipelException {
		ArrayList<PackingNoteLine> al = lines(where, params);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public List<PackingNoteLine> loadAll(long packingNoteID) throws ServerArchipelException {
		return loadAllBy("PACKINGNOTE_ID", packingNoteID);
	}

	@Override
	public void storeAll(long packingNoteID, List<? extends PackingNoteLine> lines) throws ServerArchipelException {
		// Each line gets a new PackingNote holding only the id, replacing any note it referred to,
		// so every stored row points to this note.
		for (PackingNoteLine l : lines) {
			l.setPackingNote(new PackingNote(packingNoteID));
		}
		storeAllBy("PACKINGNOTE_ID", packingNoteID, lines);
	}

	@Override
	public void removeAll(long packingNoteID) throws ServerArchipelException {
		removeAllBy("PACKINGNOTE_ID", packingNoteID);
	}

	/** The note's lines of the product (0: all) to count, at most the quantity of lines. */
	@Override
	public List<PackingNoteLine> addDeliveryNoteLinesForCounting(long orderId, long customerId, long printedLineId, int quantity, long plantId, boolean oneTimeProduct,
			Date deliveryDate, int updateRevision, long bulkSetId, long expeditionId, boolean bulk, boolean ignorePrintedLine, long kindPackingNoteId, boolean check)
			throws ServerArchipelException {
		// Gives the note's lines in id order, and only when that note belongs to the customer;
		// otherwise the list is empty.
		return lines("L.PACKINGNOTE_ID = ? and PN.CUSTOMER_ID = ? order by L.PACKINGNOTELINE_ID", kindPackingNoteId, customerId);
	}

	/** The delivered lines of the plant's notes up to the date that no invoice holds yet. */
	@Override
	public ArrayList getLinesToInvoice(long warehouseId, ArrayList customerIds, long plantId, long installationId, Date orderDate) throws ServerArchipelException {
		ArrayList al = new ArrayList();
		// Each element must be a Number, or the cast throws. One query runs per customer and the
		// results are appended in the list's order.
		for (Object c : customerIds) {
			al.addAll(lines("PN.CUSTOMER_ID = ? and PN.PROCESSBUSINESSUNIT_ID = ? and PN.DELIVERYDATE <= ? and L.INVOICEHEADER_ID is null and PN.PROCESSED = 'Y'"
					+ " order by L.PACKINGNOTELINE_ID", ((Number) c).longValue(), plantId, orderDate));
		}
		return al;
	}

	@Override
	public ArrayList getLinesToInvoice(long warehouseId, long plantId, long installationId, Date orderDate, Date printInvoice) throws ServerArchipelException {
		// between includes both dates, so lines of notes delivered on orderDate or on printInvoice
		// are both taken.
		return lines("PN.PROCESSBUSINESSUNIT_ID = ? and PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE between ? and ? and L.INVOICEHEADER_ID is null"
				+ " and PN.PROCESSED = 'Y' order by L.PACKINGNOTELINE_ID", plantId, installationId, orderDate, printInvoice);
	}

	/** Loads the lines in full (products and sizes as ids). */
	@Override
	public void fillLinesToInvoice(ArrayList arrLines) throws ServerArchipelException {
		for (Object l : arrLines) {
			// The cast needs every element to be a PackingNoteLine; load fills each object in
			// place, so the caller's list holds the loaded lines.
			load((PackingNoteLine) l);
		}
	}

	@Override
	public ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId, long sizeId, long packingNoteId,
			int quantity, Date deliveryDate) throws ServerArchipelException {
		// The size is bound twice: a size id of 0 makes "? = 0" true and matches every size, any
		// other id must equal the line's size. With size 0 and product 7, all lines of product 7
		// on the note come back.
		return lines("L.PACKINGNOTE_ID = ? and L.PRODUCT_ID = ? and (? = 0 or L.SIZEDEFINITION_ID = ?) order by L.PACKINGNOTELINE_ID", packingNoteId, productId, sizeId, sizeId);
	}

	@Override
	public ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId, long sizeId, long packingNoteLineId,
			int quantity, Date deliveryDate, boolean oneTimeProduct) throws ServerArchipelException {
		// Delegates to the nine-argument overload, which passes the id it gets as the note id.
		return getLinesFromDeliveryScans(plantId, customerId, warehouseId, installationId, productId, sizeId, packingNoteLineId, quantity, deliveryDate);
	}

	@Override
	public ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId, long sizeId, long packingNoteId,
			int quantity, Date deliveryDate, boolean oneTimeProduct, long internalOrderId, long costCenterId, boolean autoReplacement) throws ServerArchipelException {
		return getLinesFromDeliveryScans(plantId, customerId, warehouseId, installationId, productId, sizeId, packingNoteId, quantity, deliveryDate);
	}

	@Override
	public ArrayList getLinesFromDeliveryScans(long plantId, long customerId, long warehouseId, long installationId, long productId, long sizeId, long packingNoteId,
			int quantity, Date deliveryDate, boolean oneTimeProduct, long internalOrderId, long costCenterId, boolean autoReplacement, boolean approved)
			throws ServerArchipelException {
		return getLinesFromDeliveryScans(plantId, customerId, warehouseId, installationId, productId, sizeId, packingNoteId, quantity, deliveryDate);
	}

	/** The number of unique items scanned for the (bulk) note's lines. */
	@Override
	public int hasPackingNoteLineUniqueItems(long bulkPackingNoteId) throws ServerArchipelException {
		// Counts SCAN rows on the bulk note itself and on every customer note whose
		// BULKPACKINGNOTE_ID points to it.
		return (int) queryLong("select count(*) from SCAN where PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ? or BULKPACKINGNOTE_ID = ?)",
				bulkPackingNoteId, bulkPackingNoteId);
	}

	@Override
	public int hasPackingNoteLineUniqueItemsForDeliveryNote(long printedId) throws ServerArchipelException {
		// Only scans booked on this one note are counted; its customer notes are not included.
		return (int) queryLong("select count(*) from SCAN where PACKINGNOTE_ID = ?", printedId);
	}

	/** Lends the one-time product: an unrelated loan line of the customer. */
	@Override
	public ArrayList createUnrelatedLoan(long warehouseId, long customerId, Product oneTimeProduct, SizeDefinition size) throws ServerArchipelException {
		// The id is drawn from the sequence before the insert so the same value can be returned to
		// the caller.
		long id = queryLong("select UNRELATEDLOAN_SEQ.nextval from DUAL");
		// A null size is stored as a null SIZEDEFINITION_ID rather than dereferenced.
		execute("insert into UNRELATEDLOAN (UNRELATEDLOAN_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, TIMESTAMP) values (?, ?, ?, ?, CURRENT_TIMESTAMP)", id, customerId,
				oneTimeProduct.getID(), size == null ? null : size.getID());
		ArrayList<Long> al = new ArrayList<>();
		al.add(id);
		// The list always holds exactly one element, the new UNRELATEDLOAN id.
		return al;
	}

	/** Moves the line to the note of the other distribution point on the date; gives the line ids moved. */
	@Override
	public ArrayList<Long> createRelatedLoan(Date deliveryDate, long locationId, long customerId, long packingNoteLineId, long locationToMoveId, long oneTimeProductId)
			throws ServerArchipelException {
		// Holds the line's id only when the line exists and its note belongs to the customer, so
		// the list has zero or one element.
		ArrayList<Long> ids = queryIDs("select L.PACKINGNOTELINE_ID from PACKINGNOTELINE L" + JOIN_PN + "L.PACKINGNOTELINE_ID = ? and PN.CUSTOMER_ID = ?", packingNoteLineId, customerId);
		long target = queryLong("select PACKINGNOTE_ID from PACKINGNOTE where DISTRIBUTIONPOINT_ID = ? and DELIVERYDATE = ?", locationToMoveId, deliveryDate);
		// Lines move only when a positive note id comes back for the distribution point and date;
		// the ids are returned whether or not they were moved.
		if (target > 0) {
			for (long id : ids) {
				updateColumn("PACKINGNOTELINE", "PACKINGNOTE_ID", id, target);
			}
		}
		return ids;
	}

	@Override
	public int getQuantityPackingNoteLines(long productId, long sizeId, long customerId, long installationId, Date deliveryDate, Date deliveryDateTo) throws ServerArchipelException {
		// With a null end date the range collapses to the single delivery date; a size id of 0
		// counts every size.
		return sum("L.TOBEDELIVEREDAMOUNT", "L.PRODUCT_ID = ? and (? = 0 or L.SIZEDEFINITION_ID = ?) and PN.CUSTOMER_ID = ? and PN.DISTRIBUTIONPOINT_ID = ?"
				+ " and PN.DELIVERYDATE between ? and ?", productId, sizeId, sizeId, customerId, installationId, deliveryDate, deliveryDateTo == null ? deliveryDate : deliveryDateTo);
	}

	@Override
	public String getDelSchemeCodeForPackingNoteLine(long expeditionId, long customerId, long productId, long printedId, Date start) throws ServerArchipelException {
		// Reads the code of the delivery scheme set on the customer's product list entry for the
		// product.
		return queryString("select DS.CODE from PRODUCTLISTPERCUSTOMER P join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = P.DELIVERYSCHEME_ID where P.CUSTOMER_ID = ?"
				+ " and P.PRODUCT_ID = ?", customerId, productId);
	}

	/** The bulk note's line of the product takes the sum of the customer notes' lines. */
	@Override
	public void updateBulkPackingNoteLine(long locationId, long customerId, long productId, long printedId, int oneTimeProduct, int executionDate, int deliveryDate)
			throws ServerArchipelException {
		// For the bulk note's line of the product, the subquery sums the to-be-delivered amounts
		// of that product on every note whose BULKPACKINGNOTE_ID is the bulk note. Customer lines
		// of 4 and 6 leave the bulk line at 10.
		execute("update PACKINGNOTELINE B set TOBEDELIVEREDAMOUNT = (select NVL(sum(L.TOBEDELIVEREDAMOUNT), 0) from PACKINGNOTELINE L" + JOIN_PN
				+ "PN.BULKPACKINGNOTE_ID = B.PACKINGNOTE_ID and L.PRODUCT_ID = B.PRODUCT_ID) where B.PACKINGNOTE_ID = ? and B.PRODUCT_ID = ?", printedId, productId);
	}

	@Override
	public void updateBulkPackingNoteLineWithDelivered(long customerId, long locationId, long productId, long printedLineId, int orderedAmount, int oneTimeProduct,
			int dispatch, int quantity) throws ServerArchipelException {
		// Adds to the delivered amount of the given line; a null amount counts as 0, so adding 3
		// to null gives 3.
		execute("update PACKINGNOTELINE set DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) + ? where PACKINGNOTELINE_ID = ?", quantity, printedLineId);
	}

	@Override
	public void removeLinesWithDeliveredAmountZero(long packingNoteId) throws ServerArchipelException {
		// A null delivered amount counts as 0, so lines never delivered are deleted along with
		// those at 0.
		execute("delete from PACKINGNOTELINE where PACKINGNOTE_ID = ? and NVL(DELIVEREDAMOUNT, 0) = 0", packingNoteId);
	}

	@Override
	public void synchronizeBulkPackingNoteLineAdd(long bulkPrintedLineId, PackingNoteLine line) throws ServerArchipelException {
		// Adds both of the customer line's amounts to the bulk line, with nulls on the bulk line
		// taken as 0.
		execute("update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = NVL(TOBEDELIVEREDAMOUNT, 0) + ?, DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) + ? where PACKINGNOTELINE_ID = ?",
				line.getToBeDeliveredAmount(), line.getDeliveredAmount(), bulkPrintedLineId);
	}

	@Override
	public void synchronizeBulkPackingNoteLineRemove(long bulkPrintedLineId, PackingNoteLine line) throws ServerArchipelException {
		// Subtracts what the add above adds: adding a line with 5 and 3 to a bulk line at 10 and 8
		// gives 15 and 11, and removing it brings back 10 and 8.
		execute("update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = NVL(TOBEDELIVEREDAMOUNT, 0) - ?, DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) - ? where PACKINGNOTELINE_ID = ?",
				line.getToBeDeliveredAmount(), line.getDeliveredAmount(), bulkPrintedLineId);
	}

	@Override
	public ArrayList getLinesForActiveStockDelivery(long locationId) throws ServerArchipelException {
		// A note whose PROCESSED is null counts as not processed, as does 'N'.
		return lines("PN.DISTRIBUTIONPOINT_ID = ? and NVL(PN.PROCESSED, 'N') = 'N' order by L.PACKINGNOTELINE_ID", locationId);
	}

	@Override
	public ArrayList getLinesForOutscanPerRoute(long routeControlId) throws ServerArchipelException {
		// Sorted by note first, so each note's lines come out together, in line id order.
		return lines("PN.ROUTECONTROL_ID = ? order by PN.PACKINGNOTE_ID, L.PACKINGNOTELINE_ID", routeControlId);
	}

	@Override
	public long getPackingNoteLine(long plantId, long customerId, long productId, long packingNoteId) throws ServerArchipelException {
		// min picks the lowest matching line id when a note has several lines of the product;
		// callers in this class read 0 as no line.
		return queryLong("select min(L.PACKINGNOTELINE_ID) from PACKINGNOTELINE L" + JOIN_PN + "L.PACKINGNOTE_ID = ? and L.PRODUCT_ID = ? and PN.CUSTOMER_ID = ?",
				packingNoteId, productId, customerId);
	}

	@Override
	public ArrayList getDeliveryNoteLinesForAsciiPrinting(long routeControlId, long locationId) throws ServerArchipelException {
		return lines("PN.ROUTECONTROL_ID = ? and PN.DISTRIBUTIONPOINT_ID = ? order by L.PACKINGNOTELINE_ID", routeControlId, locationId);
	}

	@Override
	public PackingNoteLine getProductPlantSettings(PackingNoteLine line, long plantId) throws ServerArchipelException {
		// load fills the passed object in place, so the same instance is returned.
		load(line);
		return line;
	}

	@Override
	public void loadInfoRelatedToMaxCartQty(PackingNoteLine line, PackingNote packingNote, int quantity) throws ServerArchipelException {
		load(line);
		// The note is set after load, so it is the caller's PackingNote that the line ends up
		// with.
		line.setPackingNote(packingNote);
	}

	@Override
	public ArrayList getAllLinesForAverageCalcDelStd(long locationId, Date fromDate, Date toDate, int dayOfWeek, int numberOfWeeks) throws ServerArchipelException {
		// Sorted by delivery date; lines of the same date keep no fixed order.
		return lines("PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE between ? and ? order by PN.DELIVERYDATE", locationId, fromDate, toDate);
	}

	@Override
	public ArrayList getAllLinesForStralforsDelNoteAppendix(long plantId, long packingNoteId, Language language) throws ServerArchipelException {
		return lines("L.PACKINGNOTE_ID = ? order by L.PACKINGNOTELINE_ID", packingNoteId);
	}

	@Override
	public ArrayList getLinesForExportMatSortInfo(long routeControlId) throws ServerArchipelException {
		// Gives the same lines as getLinesForOutscanPerRoute.
		return getLinesForOutscanPerRoute(routeControlId);
	}

	@Override
	public ArrayList getLinesForUNIAutoReplacement(long customerId, long locationId, long productId, Date deliveryDate, long sizeId) throws ServerArchipelException {
		// Only lines with a non-zero auto replacement quantity are returned; a size id of 0
		// matches any size.
		return lines("PN.CUSTOMER_ID = ? and PN.DISTRIBUTIONPOINT_ID = ? and L.PRODUCT_ID = ? and PN.DELIVERYDATE = ? and (? = 0 or L.SIZEDEFINITION_ID = ?)"
				+ " and NVL(L.AUTOREPLACEMENTQTY, 0) <> 0", customerId, locationId, productId, deliveryDate, sizeId, sizeId);
	}

	@Override
	public int updateLinesForUNIAutoReplacement(long packingNoteId, long customerId, long plantId, long productId, long sizeId, double amountToBeReplaced,
			double amountRetour, long plId) throws ServerArchipelException {
		// The doubles are cut to int before binding, so 2.7 is written as 2. The method returns
		// the int that execute gives for the update.
		return execute("update PACKINGNOTELINE set AUTOREPLACEMENTQTY = ?, REPLACEMENTQTY = ? where PACKINGNOTE_ID = ? and PRODUCT_ID = ? and (? = 0 or SIZEDEFINITION_ID = ?)",
				(int) amountToBeReplaced, (int) amountRetour, packingNoteId, productId, sizeId, sizeId);
	}

	@Override
	public ArrayList loadAll(long packingNoteId, String invoiceLinesFilter) throws ServerArchipelException {
		// Copies the loaded lines into a new ArrayList.
		return new ArrayList<>(loadAll(packingNoteId));
	}

	/** The lines of the bulk note's customer notes (of the plant and date, when given). */
	@Override
	public ArrayList loadAll(long bulkPackingNoteId, String invoiceLinesFilter, boolean onlyCustomerInfo, long plantId, Date deliveryDate) throws ServerArchipelException {
		// A plant id of 0 matches any plant. NVL(?, PN.DELIVERYDATE) compares a note's date with
		// itself when the date given is null, so every note with a delivery date passes.
		return lines("PN.BULKPACKINGNOTE_ID = ? and (? = 0 or PN.PROCESSBUSINESSUNIT_ID = ?) and PN.DELIVERYDATE = NVL(?, PN.DELIVERYDATE) order by L.PACKINGNOTELINE_ID",
				bulkPackingNoteId, plantId, plantId, deliveryDate);
	}

	@Override
	public void fillLinesToInvoice(ArrayList arrLines, ArrayList invoiceLines) throws ServerArchipelException {
		// Delegates to the one-argument form, which loads each line of arrLines.
		fillLinesToInvoice(arrLines);
	}

	/** Writes a line "note;product;size;to deliver;delivered" for each line of the notes (ids) given. */
	@Override
	public void processStopDeliveryNotesForExportPDS(BufferedWriter out, Iterator deliveryDetails, long projectId) throws ServerArchipelException {
		try {
			while (deliveryDetails.hasNext()) {
				// Each element of the iterator must be a Number holding a note id.
				long pnID = ((Number) deliveryDetails.next()).longValue();
				for (PackingNoteLine l : loadAll(pnID)) {
					// A line of note 12, product 45, no size, 10 to deliver and 8 delivered is
					// written as "12;45;;10;8".
					out.write(pnID + ";" + l.getProduct().getID() + ";" + (l.getSizeDefinition() == null ? "" : l.getSizeDefinition().getID()) + ";"
							+ l.getToBeDeliveredAmount() + ";" + l.getDeliveredAmount());
					out.newLine();
				}
			}
		} catch (IOException e) {
			// The try covers the whole loop, so the first write failure stops the export and is
			// passed to ExceptionHandlerServer.handle rather than thrown.
			obvatia.exceptions.ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public ArrayList getPackingNoteLinesForMountingOrder(long packingNoteId) throws ServerArchipelException {
		// Copies the note's lines into a new ArrayList.
		return new ArrayList<>(loadAll(packingNoteId));
	}

	/** The numbers (comma separated) of the other notes of the route control with the product. */
	@Override
	public String getConsignmentNoteConnectedNotes(long packingNoteId, long productId, long routeControlId, Language language) throws ServerArchipelException {
		// LISTAGG with distinct lists each note number once, comma separated, over the route
		// control's other notes that have a line of the product.
		return queryString("select LISTAGG(distinct PN.NOTENUMBER, ',') from PACKINGNOTELINE L" + JOIN_PN + "PN.ROUTECONTROL_ID = ? and L.PRODUCT_ID = ? and PN.PACKINGNOTE_ID <> ?",
				routeControlId, productId, packingNoteId);
	}

	@Override
	public long getPackingNoteLine(long packingNoteId, long productId, long sizeId) throws ServerArchipelException {
		// Like the four-argument form but without the customer check; size 0 matches any size.
		return queryLong("select min(PACKINGNOTELINE_ID) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and PRODUCT_ID = ? and (? = 0 or SIZEDEFINITION_ID = ?)",
				packingNoteId, productId, sizeId, sizeId);
	}

	@Override
	public ArrayList getAllORPackingNoteLineContents(long packingNoteLineId) throws ServerArchipelException {
		// Returns the ids of the content rows booked on the line, not loaded objects.
		return queryIDs("select PACKINGNOTELINECONTENT_ID from PACKINGNOTELINECONTENT where PACKINGNOTELINE_ID = ?", packingNoteLineId);
	}

	@Override
	public double getConsignmentNoteTotalAmount(long packingNoteId, long productId, long sizeId) throws ServerArchipelException {
		// Sums delivered times price, with a null price as 0; a product id of 0 takes every
		// product on the note. Lines of 3 at 2.5 and 4 at 1.0 give 11.5.
		return queryDouble("select NVL(sum(DELIVEREDAMOUNT * NVL(PRICE, 0)), 0) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and (? = 0 or PRODUCT_ID = ?)",
				packingNoteId, productId, productId);
	}

	@Override
	public PackingNoteLine loadAdditionalInfoPackingNoteLine(long packingNoteLineId) throws ServerArchipelException {
		// Runs the inherited LOAD statement with the line id as its parameter.
		return queryOne(LOAD, packingNoteLineId);
	}

	/** The standard and to-be-delivered amounts of the product on the customer's previous note before the date. */
	@Override
	public int[] computePrevStdAndNormAmounts(long customerId, long productId, long sizeId, long locationId, Date start) throws ServerArchipelException {
		// Sorting by delivery date descending and taking the first row picks the most recent note
		// before start.
		PackingNoteLine l = one("PN.CUSTOMER_ID = ? and L.PRODUCT_ID = ? and (? = 0 or L.SIZEDEFINITION_ID = ?) and PN.DISTRIBUTIONPOINT_ID = ? and PN.DELIVERYDATE < ?"
				+ " order by PN.DELIVERYDATE desc", customerId, productId, sizeId, sizeId, locationId, start);
		// Element 0 is the standard amount and element 1 the to-be-delivered amount; with no
		// earlier line both are 0.
		return l == null ? new int[2] : new int[] { l.getStandardAmount(), l.getToBeDeliveredAmount() };
	}

	@Override
	public boolean isPackingNoteEmpty(long packingNoteId) throws ServerArchipelException {
		// A note with no lines also sums to 0, so it counts as empty as well.
		return sum("NVL(L.DELIVEREDAMOUNT, 0)", "L.PACKINGNOTE_ID = ?", packingNoteId) == 0;
	}

	@Override
	public void updateDeliveredQty(boolean add, int quantity, long packingNoteLineId, boolean checkInstallationId) throws ServerArchipelException {
		// With add true the quantity is added to the current amount; with add false it replaces
		// it, so 4 on a line at 6 gives 10 or 4.
		execute("update PACKINGNOTELINE set DELIVEREDAMOUNT = " + (add ? "NVL(DELIVEREDAMOUNT, 0) + ?" : "?") + " where PACKINGNOTELINE_ID = ?", quantity, packingNoteLineId);
	}

	/** The codes of the products of the lines without a weighing category. */
	@Override
	public ArrayList<String> existsWeighingCategoryForPackingNoteLines(ArrayList<Long> finishedLineIds) throws ServerArchipelException {
		ArrayList<String> al = new ArrayList<>();
		for (long id : finishedLineIds) {
			// The code is read only when the line's product has no weighing category; a line whose
			// query gives no code is not listed.
			String code = queryString("select P.CODE from PACKINGNOTELINE L join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID where L.PACKINGNOTELINE_ID = ? and P.WEIGHINGCATEGORY_ID is null", id);
			if (code != null) {
				al.add(code);
			}
		}
		return al;
	}

	@Override
	public ArrayList loadLinesForContainerShipping(long containerId) throws ServerArchipelException {
		// Takes the lines of every note that has a PACKINGNOTECONTAINER row for the container.
		return lines("L.PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTECONTAINER where CONTAINER_ID = ?)", containerId);
	}

	@Override
	public ArrayList getLinesForExportMatSortInfoPositek(ArrayList printedNotes) throws ServerArchipelException {
		ArrayList al = new ArrayList();
		for (Object pn : printedNotes) {
			// Each element must be a Number holding a note id; the lines are appended note by
			// note.
			al.addAll(loadAll(((Number) pn).longValue()));
		}
		return al;
	}

	@Override
	public int getDeliveredAmountForExportMatSortInfoPositek(long packingNoteLineId) throws ServerArchipelException {
		// A null delivered amount is read as 0.
		return (int) queryLong("select NVL(DELIVEREDAMOUNT, 0) from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?", packingNoteLineId);
	}

	@Override
	public List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList salesLines, Date fromDate, Date toDate, List<Long> printedSetFilter) throws ServerArchipelException {
		List<PackingNoteLine> al = new ArrayList<>();
		for (long pnID : printedSetFilter) {
			// One query per note id in printedSetFilter; a note outside the date range adds
			// nothing.
			al.addAll(lines("L.PACKINGNOTE_ID = ? and PN.DELIVERYDATE between ? and ?", pnID, fromDate, toDate));
		}
		return al;
	}

	@Override
	public void setLinesToInvoicedForSalesOrder(List<DTOGarmentSalesHistory> salesLines, InvoiceHeader invoice) throws ServerArchipelException {
		// The line ids come from the GARMENTSALESHISTORY rows of the sales lines, and each one is
		// linked to the invoice in its own update.
		for (long pnlID : getPackingNoteFromSalesOrder(salesLines, invoice)) {
			execute("update PACKINGNOTELINE set INVOICEHEADER_ID = ? where PACKINGNOTELINE_ID = ?", invoice.getID(), pnlID);
		}
	}

	@Override
	public int getExtraBagsQty(long packingNoteId) throws ServerArchipelException {
		// Only positive variation amounts count; when none is positive the result is 0.
		return sum("L.VARIATIONAMOUNT", "L.PACKINGNOTE_ID = ? and NVL(L.VARIATIONAMOUNT, 0) > 0", packingNoteId);
	}

	/** Whether another processed note of the line's customer, product and size holds an auto replacement. */
	@Override
	public boolean existsOtherProcessedPNWithAutoReplacement(PackingNoteLine line) throws ServerArchipelException {
		// Counts lines other than this one, on processed notes, with a non-zero auto replacement
		// of the same product and size, whose note's customer is that of this line's note. The
		// line needs a product, a size and an id, since all three are dereferenced.
		return queryLong("select count(*) from PACKINGNOTELINE L" + JOIN_PN + "PN.PROCESSED = 'Y' and NVL(L.AUTOREPLACEMENTQTY, 0) <> 0 and L.PRODUCT_ID = ?"
				+ " and L.SIZEDEFINITION_ID = ? and L.PACKINGNOTELINE_ID <> ? and PN.CUSTOMER_ID = (select CUSTOMER_ID from PACKINGNOTE X join PACKINGNOTELINE Y"
				+ " on Y.PACKINGNOTE_ID = X.PACKINGNOTE_ID where Y.PACKINGNOTELINE_ID = ?)", line.getProduct().getID(), line.getSizeDefinition().getID(), line.getID(),
				line.getID()) > 0;
	}

	@Override
	public long existsPackingNoteLineForPNAndUI(long packingNoteId, long uniqueItemId, long productId, long sizeId) throws ServerArchipelException {
		// Delegates to getPackingNoteLine by note, product and size.
		return getPackingNoteLine(packingNoteId, productId, sizeId);
	}

	@Override
	public ArrayList getPNLforPackingTS(long packingNoteId, long plantId) throws ServerArchipelException {
		return new ArrayList<>(loadAll(packingNoteId));
	}

	@Override
	public void loadInfoFromDeliveryNoteDialog(PersistentObject po) throws ServerArchipelException {
		// The object must be a PackingNoteLine; it is loaded in place.
		load((PackingNoteLine) po);
	}

	@Override
	public PackingNoteLine getSubstituteItemForPNLProduct(long substituteProductId, long oldProductId) throws ServerArchipelException {
		// Sorting by id descending returns the newest line of the old product that has the
		// substitute set.
		return queryOne(getSelect() + " where PRODUCT_ID = ? and SUBSTITUTEPRODUCT_ID = ? order by PACKINGNOTELINE_ID desc", oldProductId, substituteProductId);
	}

	@Override
	public void createPackingNoteLineContents(PackingNoteLine line, long productId, long sizeDefinitionId, long accountId, int quantity) throws ServerArchipelException {
		// The content id comes from PACKINGNOTELINECONTENT_SEQ inside the insert.
		execute("insert into PACKINGNOTELINECONTENT (PACKINGNOTELINECONTENT_ID, PACKINGNOTELINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMER_ID, QUANTITY, TIMESTAMP)"
				+ " values (PACKINGNOTELINECONTENT_SEQ.nextval, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", line.getID(), productId, sizeDefinitionId, accountId, quantity);
	}

	@Override
	public void updatePackingNoteLineContentsQuantity(PackingNoteLine line, long productId, long sizeDefinitionId, long accountId, int quantity) throws ServerArchipelException {
		// Replaces the quantity of every content row of the line that matches product, size and
		// customer.
		execute("update PACKINGNOTELINECONTENT set QUANTITY = ? where PACKINGNOTELINE_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and CUSTOMER_ID = ?", quantity,
				line.getID(), productId, sizeDefinitionId, accountId);
	}

	@Override
	public boolean existsPackingNoteLineContentForPNL(long packingNoteLineId, long productId, long sizeDefinitionId, long accountId) throws ServerArchipelException {
		// True when at least one content row matches all four ids.
		return queryLong("select count(*) from PACKINGNOTELINECONTENT where PACKINGNOTELINE_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and CUSTOMER_ID = ?",
				packingNoteLineId, productId, sizeDefinitionId, accountId) > 0;
	}

	@Override
	public int getAssembledQtyForPNL(long packingNoteLineId) throws ServerArchipelException {
		// Sums the quantities of the line's content rows; 0 when it has none.
		return (int) queryLong("select NVL(sum(QUANTITY), 0) from PACKINGNOTELINECONTENT where PACKINGNOTELINE_ID = ?", packingNoteLineId);
	}

	@Override
	public void updateCustomerPNline(PackingNoteLine cpnl) throws ServerArchipelException {
		// Stores the whole line object through the inherited store.
		store(cpnl);
	}

	/** The bulk line takes the delivered sum of the customer notes' lines of its product. */
	@Override
	public void updateDeliveredQtyOnLinkedPNline(long bulkPackingNoteLineId) throws ServerArchipelException {
		// Recomputes the delivered amount of one bulk line from the same-product lines of its
		// customer notes.
		execute("update PACKINGNOTELINE B set DELIVEREDAMOUNT = (select NVL(sum(L.DELIVEREDAMOUNT), 0) from PACKINGNOTELINE L" + JOIN_PN
				+ "PN.BULKPACKINGNOTE_ID = B.PACKINGNOTE_ID and L.PRODUCT_ID = B.PRODUCT_ID) where B.PACKINGNOTELINE_ID = ?", bulkPackingNoteLineId);
	}

	@Override
	public boolean sameBundleQtyOnAllLinkedNotes(PackingNoteLine line) throws ServerArchipelException {
		// Counts the distinct bundle quantities, with null as 0, among the product's lines on all
		// notes sharing this note's bulk note; at most one distinct value means they all agree.
		// When the note has no bulk note the subquery matches nothing and the result is true.
		return queryLong("select count(distinct NVL(BUNDLEQTY, 0)) from PACKINGNOTELINE where PRODUCT_ID = ? and PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE"
				+ " where BULKPACKINGNOTE_ID = (select BULKPACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ?))", line.getProduct().getID(),
				line.getPackingNote().getID()) <= 1;
	}

	/** The notes' lines of the product and size, each with its note loaded (its reduce factor). */
	@Override
	public List<PackingNoteLine> getLinesForLinenReduction(long productId, long sizeId, List<Long> packingNoteIds) throws ServerArchipelException {
		List<PackingNoteLine> al = new ArrayList<>();
		for (long pnID : packingNoteIds) {
			for (PackingNoteLine l : lines("L.PACKINGNOTE_ID = ? and L.PRODUCT_ID = ? and L.SIZEDEFINITION_ID = ?", pnID, productId, sizeId)) {
				// pdPackingNote.load fills in each line's note so the caller can read it from the
				// line.
				pdPackingNote.load(l.getPackingNote());
				al.add(l);
			}
		}
		return al;
	}

	@Override
	public void updatePNLForLinenSmoothener(PackingNoteLine line) throws ServerArchipelException {
		// Writes both the to-be-delivered and the reduce quantity from the line object in one
		// update.
		execute("update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = ?, REDUCEQUANTITY = ? where PACKINGNOTELINE_ID = ?", line.getToBeDeliveredAmount(), line.getReduceQuantity(),
				line.getID());
	}

	@Override
	public void updateBulkPNLForLinenSmoothener(long bulkPackingNoteId) throws ServerArchipelException {
		// Recomputes every line of the bulk note, matching customer lines on product and size,
		// unlike updateBulkPackingNoteLine, which matches on product only and touches one product.
		execute("update PACKINGNOTELINE B set TOBEDELIVEREDAMOUNT = (select NVL(sum(L.TOBEDELIVEREDAMOUNT), 0) from PACKINGNOTELINE L" + JOIN_PN
				+ "PN.BULKPACKINGNOTE_ID = B.PACKINGNOTE_ID and L.PRODUCT_ID = B.PRODUCT_ID and L.SIZEDEFINITION_ID = B.SIZEDEFINITION_ID) where B.PACKINGNOTE_ID = ?",
				bulkPackingNoteId);
	}

	/** Books an incidental inventory line (quantity, negative when deducted) for the customer's product. */
	@Override
	public void sendIncidentalInventory(long plantId, long customerId, long productId, int quantity, long sizeDefinitionId, boolean deducted) throws SQLException {
		try {
			// A deducted quantity is stored negated: 5 deducted is booked as -5.
			execute("insert into INCIDENTALINVENTORY (INCIDENTALINVENTORY_ID, BUSINESSUNIT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITY, TIMESTAMP)"
					+ " values (INCIDENTALINVENTORY_SEQ.nextval, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", plantId, customerId, productId, sizeDefinitionId, deducted ? -quantity : quantity);
		} catch (ServerArchipelException e) {
			// The failure is rethrown wrapped in a SQLException, the only checked exception this
			// method declares.
			throw new SQLException(e);
		}
	}

	/** Takes the customer note's lines off its bulk note. */
	@Override
	public void deleteLinesOnBulkPackingNote(PackingNote customerPN) throws ServerArchipelException {
		for (PackingNoteLine l : loadAll(customerPN.getID())) {
			// Finds the lowest line of the same product on the bulk note the customer note points
			// to.
			long bulkLine = queryLong("select min(B.PACKINGNOTELINE_ID) from PACKINGNOTELINE B join PACKINGNOTE C on C.BULKPACKINGNOTE_ID = B.PACKINGNOTE_ID"
					+ " where C.PACKINGNOTE_ID = ? and B.PRODUCT_ID = ?", customerPN.getID(), l.getProduct().getID());
			// Only when such a bulk line exists are this line's amounts subtracted from it.
			if (bulkLine > 0) {
				synchronizeBulkPackingNoteLineRemove(bulkLine, l);
			}
		}
	}

	@Override
	public void updateDeliveredWithOrderedAllPackingNoteLines(PackingNote pn) throws ServerArchipelException {
		// Sets the delivered amount of every line of the note to its to-be-delivered amount.
		execute("update PACKINGNOTELINE set DELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT where PACKINGNOTE_ID = ?", pn.getID());
	}

	@Override
	public void updateOrderedQuantitiesOnPNL(int ordered, long packingNoteLineId) throws ServerArchipelException {
		// Overwrites the to-be-delivered amount; the delivered amount stays as it was.
		execute("update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = ? where PACKINGNOTELINE_ID = ?", ordered, packingNoteLineId);
	}

	@Override
	public PackingNoteLine getNoChargeGDDeliveryForPool(long packingNoteLineId) throws ServerArchipelException {
		return queryOne(LOAD, packingNoteLineId);
	}

	@Override
	public ArrayList<PackingNoteLine> getLinesForExchangeCartPacking(long packingNoteId) throws ServerArchipelException {
		// Only lines whose product appears in any EXCHANGECARTCYCLE row are returned.
		return lines("L.PACKINGNOTE_ID = ? and L.PRODUCT_ID in (select PRODUCT_ID from EXCHANGECARTCYCLE) order by L.PACKINGNOTELINE_ID", packingNoteId);
	}

	/** The note's line of the cycle's product and size gets the cycle's out-scanned quantity; -1 when the note has no such line. */
	@Override
	public long updatePackingNoteLineForExchangeCartCycle(ExchangeCartCycle ecc, long packingNoteId) throws ServerArchipelException {
		// A cycle without a size passes 0, so a line of any size of the product can match.
		long id = getPackingNoteLine(packingNoteId, ecc.getProduct().getID(), ecc.getSizeDefinition() == null ? 0 : ecc.getSizeDefinition().getID());
		// 0 from getPackingNoteLine means the note has no line of the product.
		if (id == 0) {
			return -1;
		}
		updateOrderedQuantitiesOnPNL(ecc.getRealScannedOut(), id);
		// Returns the quantity just written as the line's to-be-delivered amount.
		return ecc.getRealScannedOut();
	}

	@Override
	public long getLinkedCustomerPackingNoteLineForPoolItem(long plantId, long customerId, long uniqueItemId, long packingNoteId) throws ServerArchipelException {
		// Removing " where " from JOIN_PN leaves the bare join, so the UNIQUEITEM join and the
		// note join both come before the where clause added here. The note id may match the note
		// itself or its bulk note.
		return queryLong("select min(L.PACKINGNOTELINE_ID) from PACKINGNOTELINE L join UNIQUEITEM U on U.PRODUCT_ID = L.PRODUCT_ID" + JOIN_PN.replace(" where ", "")
				+ " where U.UNIQUEITEM_ID = ? and PN.CUSTOMER_ID = ? and (PN.PACKINGNOTE_ID = ? or PN.BULKPACKINGNOTE_ID = ?)", uniqueItemId, customerId, packingNoteId, packingNoteId);
	}

	@Override
	public void updatePackingNoteLineForScannedUniqueBundle(long packingNoteLineId, int containerId, int bundleQty) throws ServerArchipelException {
		// Adds the bundle quantity to the line's delivered amount, with null taken as 0.
		execute("update PACKINGNOTELINE set DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) + ? where PACKINGNOTELINE_ID = ?", bundleQty, packingNoteLineId);
	}

	@Override
	public void updateQtyOnCustomerPackingNoteLine(long printedId, long uniCycleId, long plId, long packingNoteLineId, int ordered, int delivered) throws ServerArchipelException {
		// Overwrites both amounts with the values given.
		execute("update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = ?, DELIVEREDAMOUNT = ? where PACKINGNOTELINE_ID = ?", ordered, delivered, packingNoteLineId);
	}

	/** The quantity delivered to the distribution point of the product, size and finishing method (0: any) between the dates on notes of the status. */
	@Override
	public int getTotalDelivered(long locationId, long productId, long sizeId, long finishingMethodId, Date fromDate, Date toDate, long statusId) throws ServerArchipelException {
		// Size and finishing method 0 match any; the note's status must equal statusId.
		return sum("L.DELIVEREDAMOUNT", "PN.DISTRIBUTIONPOINT_ID = ? and L.PRODUCT_ID = ? and (? = 0 or L.SIZEDEFINITION_ID = ?) and (? = 0 or L.FINISHINGMETHOD_ID = ?)"
				+ " and PN.DELIVERYDATE between ? and ? and PN.STATUS_ID = ?", locationId, productId, sizeId, sizeId, finishingMethodId, finishingMethodId, fromDate, toDate,
				statusId);
	}

	@Override
	public List<PAPackingNoteLineDTO> getPackingNoteLinesForPASA(long customerId, long packingNoteId, String invoiceId) throws ServerArchipelException {
		List<PAPackingNoteLineDTO> al = new ArrayList<>();
		for (PackingNoteLine l : loadAll(packingNoteId)) {
			PAPackingNoteLineDTO dto = new PAPackingNoteLineDTO();
			dto.setPackingNoteLineID(l.getID());
			dto.setProductID(l.getProduct().getID());
			// One extra query per line reads the product code.
			dto.setProductCode(queryString("select CODE from PRODUCT where PRODUCT_ID = ?", l.getProduct().getID()));
			dto.setOrderedQty(l.getToBeDeliveredAmount());
			dto.setDeliveredQty(l.getDeliveredAmount());
			al.add(dto);
		}
		return al;
	}

	@Override
	public boolean isPNLForCog(long packingNoteLineId) throws ServerArchipelException {
		// True only when the line's delivered COG quantity is above 0; null counts as 0.
		return queryLong("select NVL(DELIVEREDCOGQTY, 0) from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?", packingNoteLineId) > 0;
	}

	@Override
	public boolean existOutstandingLines(long packingNoteId) throws ServerArchipelException {
		// A line is outstanding when its delivered amount is below its to-be-delivered amount,
		// nulls as 0.
		return queryLong("select count(*) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and NVL(DELIVEREDAMOUNT, 0) < NVL(TOBEDELIVEREDAMOUNT, 0)", packingNoteId) > 0;
	}

	@Override
	public List<Integer> changePNLFinishingMethod(long customerId, long plantId, long productId, long finishingMethodId, long packingNoteId) throws ServerArchipelException {
		List<Integer> al = new ArrayList<>();
		// The list holds one element, the int that execute returns for the update.
		al.add(execute("update PACKINGNOTELINE set FINISHINGMETHOD_ID = ? where PRODUCT_ID = ? and PACKINGNOTE_ID = ?", finishingMethodId, productId, packingNoteId));
		return al;
	}

	@Override
	public List<Integer> changePNLFinishingMethodNotProcessed(long customerId, long plantId, long productId, long finishingMethodId, long packingNoteId)
			throws ServerArchipelException {
		List<Integer> al = new ArrayList<>();
		// Changes the product's lines on every unprocessed note of the customer, not just one
		// note.
		al.add(execute("update PACKINGNOTELINE set FINISHINGMETHOD_ID = ? where PRODUCT_ID = ? and PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE"
				+ " where CUSTOMER_ID = ? and NVL(PROCESSED, 'N') = 'N')", finishingMethodId, productId, customerId));
		return al;
	}

	@Override
	public void removeInvoiceHeaderForDeliveredWashLines(long packingNoteId) throws ServerArchipelException {
		// Clears the invoice link of every line of the note, delivered or not.
		execute("update PACKINGNOTELINE set INVOICEHEADER_ID = null where PACKINGNOTE_ID = ?", packingNoteId);
	}

	@Override
	public void updateInvoiceHeaderForDeliveredWashLines(long packingNoteId) throws ServerArchipelException {
		// Only lines with a positive delivered amount take over the note's invoice header.
		execute("update PACKINGNOTELINE set INVOICEHEADER_ID = (select INVOICEHEADER_ID from PACKINGNOTE where PACKINGNOTE_ID = ?) where PACKINGNOTE_ID = ?"
				+ " and NVL(DELIVEREDAMOUNT, 0) > 0", packingNoteId, packingNoteId);
	}

	@Override
	public PackingNoteLine getDetailsForInventoryAdjustment(long packingNoteLineId) throws ServerArchipelException {
		// The note's details are read only when the line is found, so a missing line gives null
		// without a second query.
		PackingNoteLine line = one("L.PACKINGNOTELINE_ID = ?", packingNoteLineId);
		// the note's status (code), delivery date, stop's customer, distribution point and number that the adjustment is booked with
		List<Object[]> rows = line == null ? new ArrayList<>() : obvatia.dal.product.SqlRows.rows("select S.CODE, PN.DELIVERYDATE, ST.CUSTOMER_ID,"
				+ " PN.DISTRIBUTIONPOINT_ID, PN.NOTENUMBER from PACKINGNOTE PN left join STATUS S on S.STATUS_ID = PN.STATUS_ID"
				+ " left join STOP ST on ST.STOP_ID = PN.STOP_ID where PN.PACKINGNOTE_ID = ?", line.getPackingNote().getID());
		// The left joins let the row come back even when the note has no status or stop.
		if (!rows.isEmpty()) {
			Object[] r = rows.get(0);
			PackingNote note = line.getPackingNote();
			note.setStatus(new obvatia.bl.delivery.Status());
			note.getStatus().setCode(obvatia.dal.product.SqlRows.str(r[0]));
			// The column value is turned into a java.sql.Date through its millisecond time; null
			// stays null.
			note.setDeliveryDate(r[1] == null ? null : new Date(((java.util.Date) r[1]).getTime()));
			note.setStop(new obvatia.bl.billing.Stop());
			note.getStop().setCustomer(new obvatia.bl.customer.Customer(obvatia.dal.product.SqlRows.toLong(r[2])));
			note.setDistributionPoint(new obvatia.bl.customer.DistributionPoint(obvatia.dal.product.SqlRows.toLong(r[3])));
			// The note number is narrowed from long to int.
			note.setNoteNumber((int) obvatia.dal.product.SqlRows.toLong(r[4]));
		}
		return line;
	}

	@Override
	public PackingNoteLine getPackingNoteLineForCustomerLogoMatScan(long lineId) throws ServerArchipelException {
		return queryOne(LOAD, lineId);
	}

	@Override
	public PackingNoteLine getPackingNoteLineForCustomerOneTimeProduct(long locationId) throws ServerArchipelException {
		// Sorting by delivery date descending and taking the first row gives a line of the
		// distribution point's latest note.
		return one("PN.DISTRIBUTIONPOINT_ID = ? order by PN.DELIVERYDATE desc", locationId);
	}

	@Override
	public List<Long> getPackingNoteFromSalesOrder(List<DTOGarmentSalesHistory> salesLines, InvoiceHeader invoice) throws ServerArchipelException {
		List<Long> al = new ArrayList<>();
		for (DTOGarmentSalesHistory gsh : salesLines) {
			// History rows without a line id are skipped.
			al.addAll(queryIDs("select PACKINGNOTELINE_ID from GARMENTSALESHISTORY where GARMENTSALESHISTORY_ID = ? and PACKINGNOTELINE_ID is not null",
					gsh.getGarmentSalesHistoryID()));
		}
		return al;
	}

	@Override
	public double getPackingNoteTotalWeight(long packingNoteId) throws ServerArchipelException {
		// Sums delivered times theoretical weight, with a null weight as 0: 10 at 0.5 and 4 at 1.2
		// give 9.8.
		return queryDouble("select NVL(sum(L.DELIVEREDAMOUNT * NVL(P.THEORETICALWEIGHT, 0)), 0) from PACKINGNOTELINE L join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID where L.PACKINGNOTE_ID = ?",
				packingNoteId);
	}

	@Override
	public List<PackingNoteLine> loadALLForMultireadShipment(long packingNoteId) throws ServerArchipelException {
		return loadAll(packingNoteId);
	}

	@Override
	public long getPackingNoteLineForNumber(long customerId, long productId, long packingNoteId, long substituteProductId) throws ServerArchipelException {
		// Looks up the line by customer and product on the note, with 0 passed for the plant.
		long id = getPackingNoteLine(0, customerId, productId, packingNoteId);
		// Falls back to the substitute product only when no line was found and the substitute id
		// is positive: product 7 missing with substitute 9 returns the line of 9.
		return id > 0 || substituteProductId <= 0 ? id : getPackingNoteLine(0, customerId, substituteProductId, packingNoteId);
	}

	@Override
	public int getDeliveredAmountForPDSExport(long customerId, long plantId, long productId, long packingNoteId, Date maxDate) throws ServerArchipelException {
		// The note id and the date both filter, so only this note's lines count, and only if it is
		// delivered by maxDate.
		return sum("L.DELIVEREDAMOUNT", "PN.CUSTOMER_ID = ? and L.PRODUCT_ID = ? and PN.PACKINGNOTE_ID = ? and PN.DELIVERYDATE <= ?", customerId, productId, packingNoteId, maxDate);
	}

	@Override
	public int getDeliveredQuantityForPDSExport(long customerId, long plantId, long productId, long packingNoteId, long sizeId, Date date) throws ServerArchipelException {
		// Sums over all the customer's notes of that day, not one note; size 0 counts any size.
		return sum("L.DELIVEREDAMOUNT", "PN.CUSTOMER_ID = ? and L.PRODUCT_ID = ? and (? = 0 or L.SIZEDEFINITION_ID = ?) and PN.DELIVERYDATE = ?", customerId, productId, sizeId,
				sizeId, date);
	}

	@Override
	public void updatePackingNoteLineQuantitiesForBPA(long lineId, int quantity, int ordered) throws ServerArchipelException {
		// The order count goes in as the to-be-delivered amount and the quantity as the delivered
		// amount.
		updateQtyOnCustomerPackingNoteLine(0, 0, 0, lineId, ordered, quantity);
	}

	@Override
	public PackingNoteLine getPackingNoteLineForBPA(long customerId, long plantId, long productId, long sizeDefinitionId) throws ServerArchipelException {
		// Sorting by delivery date makes the earliest unprocessed note's line come back.
		return one("PN.CUSTOMER_ID = ? and PN.PROCESSBUSINESSUNIT_ID = ? and L.PRODUCT_ID = ? and L.SIZEDEFINITION_ID = ? and NVL(PN.PROCESSED, 'N') = 'N'"
				+ " order by PN.DELIVERYDATE", customerId, plantId, productId, sizeDefinitionId);
	}

	@Override
	public int getSumOfToBeDeliveredAmountForPackingNoteID(long packingNoteId) throws ServerArchipelException {
		// Sum of the note's to-be-delivered amounts; 0 when it has no lines.
		return sum("L.TOBEDELIVEREDAMOUNT", "L.PACKINGNOTE_ID = ?", packingNoteId);
	}

	@Override
	public PackingNoteLine loadMinimalInfoForPNLDelivInv(long lineId, Date startDate) throws ServerArchipelException {
		// Reads the line by id with the inherited LOAD statement.
		return queryOne(LOAD, lineId);
	}

	/** The quantity delivered on the product line between the dates. */
	@Override
	public int getPlpcDeliveredAmountBetween2Dates(ProductListPerCustomer plpc, Date from, Date to) throws ServerArchipelException {
		// Lines are matched on their PRODUCTLISTPERCUSTOMER_ID, and the dates include both ends.
		return sum("L.DELIVEREDAMOUNT", "L.PRODUCTLISTPERCUSTOMER_ID = ? and PN.DELIVERYDATE between ? and ?", plpc.getID(), from, to);
	}
}
