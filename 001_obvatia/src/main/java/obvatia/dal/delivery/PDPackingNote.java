package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteTax;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.DTONumber;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Packing notes (PACKINGNOTE) with their lines (PACKINGNOTELINE): what is packed for a distribution
 * point and delivered on a date, on a stop of a route control.
 */
@Repository
public class PDPackingNote extends MappedPD<PackingNote> implements IPDPackingNote {

	/**
	 * The line id comes from PACKINGNOTELINE_SEQ; the placeholders run from PACKINGNOTE_ID to
	 * SYSTEMUSER_ID.
	 */
	private static final String INSERT_LINE = "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
			+ " STANDARDAMOUNT, VARIATIONAMOUNT, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, PRICE, SYSTEMUSER_ID, TIMESTAMP)"
			+ " values (PACKINGNOTELINE_SEQ.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";
	/**
	 * NVL makes missing amounts read as 0. PRICE is left nullable and is checked when read.
	 */
	private static final String LINES = "select PACKINGNOTELINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, NVL(STANDARDAMOUNT, 0),"
			+ " NVL(VARIATIONAMOUNT, 0), NVL(TOBEDELIVEREDAMOUNT, 0), NVL(DELIVEREDAMOUNT, 0), PRICE, NVL(AUTOREPLACEMENTQTY, 0), NVL(REPLACEMENTQTY, 0) from PACKINGNOTELINE where PACKINGNOTE_ID = ? order by PACKINGNOTELINE_ID";
	/**
	 * Gives the id of the PN status with the bound code. An unknown code gives null, and comparing
	 * with null matches no row.
	 */
	private static final String STATUS_OF_CODE = "(select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE = ?)";

	/** The bag tags made per customer in the current generation run (one run a thread). */
	private final ThreadLocal<Hashtable> btCreatedPerCust = new ThreadLocal<>();
	private IPDCustomer pdCustomer;

	public PDPackingNote() {
		super(PackingNote.class, "PACKINGNOTE", "invoiceBU=INVOICEBUSINESSUNIT_ID", "processBU=PROCESSBUSINESSUNIT_ID");
		// The object's own update info fields are those of the base class.
		columns.remove("SYSTEMUSER_ID");
		columns.remove("TIMESTAMP");
		// The statements are rebuilt on the reduced column set, with the placeholder order
		// following columns.keySet().
		String cols = String.join(", ", columns.keySet());
		// Placeholders cover the id, each column, SYSTEMUSER_ID and TIMESTAMP, i.e. columns.size()
		// + 3; 20 columns give 23.
		CREATE = "insert into " + table + " (" + idColumn + ", " + cols + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(columns.size() + 3) + ")";
		// The id comes last, after the update info.
		STORE = "update " + table + " set " + String.join(" = ?, ", columns.keySet()) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + idColumn + " = ?";
		LOAD = getSelect() + " where " + idColumn + " = ?";
	}

	/** Besides the note's own columns: "statuscode", the code of its status, and "bulkpackingnote", the bulk note it was generated for. */
	@Override
	public String getDBColumnByProperty(String property) {
		// The comparison ignores case. The returned expression is a correlated subquery, so it is
		// valid only where PACKINGNOTE appears under its own name.
		if ("statuscode".equalsIgnoreCase(property)) {
			return "(select CODE from STATUS where STATUS.STATUS_ID = PACKINGNOTE.STATUS_ID)";
		}
		if ("bulkpackingnote".equalsIgnoreCase(property)) {
			return "BULKPACKINGNOTE_ID";
		}
		return super.getDBColumnByProperty(property);
	}

	/** Inserts the note and then its lines. */
	@Override
	public long create(PreparedStatement stmt, PackingNote pn, long sysUserID) throws Exception {
		// The note is inserted first so its id exists for the lines. A null line list inserts the
		// note alone.
		long id = super.create(stmt, pn, sysUserID);
		if (pn.getAllPackingNoteLines() != null) {
			for (PackingNoteLine l : pn.getAllPackingNoteLines()) {
				// Every line needs a product and a size definition. The finishing method may be
				// null.
				execute(INSERT_LINE, id, l.getProduct().getID(), l.getSizeDefinition().getID(), l.getFinishingMethod() == null ? null : l.getFinishingMethod().getID(),
						l.getStandardAmount(), l.getVariationAmount(), l.getToBeDeliveredAmount(), l.getDeliveredAmount(), l.getPrice(), sysUserID);
			}
		}
		return id;
	}

	private String in(List<?> ids) {
		// SQL rejects "in ()", so an empty list becomes "in (null)", which matches no row. Such
		// queries return nothing and such updates change nothing.
		return ids.isEmpty() ? " in (null)" : " in (" + getParams(ids.size()) + ")";
	}

	/** The variations that give back the lines of cancelled pre-packing notes: one a line, to be delivered again. */
	@Override
	public ArrayList<DeliveryVariations> buildDelVarForCancelledPrePackingNoteList(List<Long> list) throws ServerArchipelException {
		ArrayList<DeliveryVariations> result = new ArrayList<>();
		// Notes are loaded one at a time. A note with three lines gives three variations carrying
		// the to-be-delivered amounts.
		for (PackingNote pn : getPackingNoteInfoForRegenerate(list)) {
			loadDetails(pn);
			for (PackingNoteLine l : pn.getAllPackingNoteLines()) {
				DeliveryVariations dv = new DeliveryVariations();
				dv.setDistributionPoint(pn.getDistributionPoint());
				dv.setProduct(l.getProduct());
				dv.setSizeDefinition(l.getSizeDefinition());
				dv.setFinishingMethod(l.getFinishingMethod());
				dv.setDeliveryDate(pn.getDeliveryDate());
				dv.setAmount(l.getToBeDeliveredAmount());
				dv.setCauseNote(pn);
				result.add(dv);
			}
		}
		return result;
	}

	@Override
	public Object getBtCreatedPerCust() throws ServerArchipelException {
		// Each thread sees only the table it set itself; the value is null until set.
		return btCreatedPerCust.get();
	}

	@Override
	public void setBtCreatedPerCust(Hashtable hashtable) throws ServerArchipelException {
		btCreatedPerCust.set(hashtable);
	}

	/** Id and note number of the bulk notes the notes are packed on (BULKPACKINGNOTE_ID). */
	@Override
	public ArrayList<DTONumber> getBulkPackingNotes(List<Long> list) throws ServerArchipelException {
		ArrayList<DTONumber> result = new ArrayList<>();
		// Notes without a bulk note add a null to the subquery, which matches nothing.
		for (PackingNote pn : query(getSelect() + " where PACKINGNOTE_ID in (select BULKPACKINGNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID" + in(list)
				+ ") order by PACKINGNOTE_ID", list.toArray())) {
			result.add(new DTONumber(pn.getID(), pn.getNoteNumber()));
		}
		return result;
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The numbers (comma separated) of the customers of the notes packed with another reduce factor; null when none. */
	@Override
	public String getCustomerWithWrongReduceFactor(List<Long> list, int reduceFactor) throws ServerArchipelException {
		List<Object> params = new ArrayList<>(list);
		// The ids come first and the reduce factor last, in placeholder order.
		params.add(reduceFactor);
		// A null reduce factor counts as 0. LISTAGG over no rows gives null.
		return queryString("select LISTAGG(distinct C.CUSTOMERNUMBER, ',') from PACKINGNOTE PN join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID"
				+ " where PN.PACKINGNOTE_ID" + in(list) + " and NVL(PN.REDUCEFACTOR, 0) <> ?", params.toArray());
	}

	/** Per product and size, the quantity delivered on the stops (comma separated ids). */
	@Override
	public List<DeliveryPickUpDTO> getDelPickUpInfoForRAMobile(String stopIDList) throws ServerArchipelException {
		List<DeliveryPickUpDTO> result = new ArrayList<>();
		// Blanks around ids are trimmed; a non-numeric entry throws NumberFormatException. One DTO
		// is made per note line, so equal products and sizes are not merged.
		for (String s : stopIDList.split(",")) {
			long stopID = Long.parseLong(s.trim());
			for (PackingNote pn : query(getSelect() + " where STOP_ID = ?", stopID)) {
				loadDetails(pn);
				for (PackingNoteLine l : pn.getAllPackingNoteLines()) {
					DeliveryPickUpDTO dto = new DeliveryPickUpDTO();
					dto.setStopID(stopID);
					dto.setProductID(l.getProduct().getID());
					dto.setSizeID(l.getSizeDefinition().getID());
					dto.setQuantity(l.getDeliveredAmount());
					result.add(dto);
				}
			}
		}
		return result;
	}

	@Override
	public boolean getDepartmentEmailMayBeSent(long packingNoteID) throws ServerArchipelException {
		// whether the department of the note's distribution point takes its delivery notes by e-mail
		return "Y".equals(queryString("select D.DELNOTETOEMAIL from PACKINGNOTE PN join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where PN.PACKINGNOTE_ID = ?", packingNoteID));
	}

	/** The notes whose customer loads packing automatically. */
	@Override
	public ArrayList<Long> getListForCustomerAutoLoadPacking(List<Long> list) throws ServerArchipelException {
		// A null AUTOLOADPACKING counts as 'N'.
		return queryIDs("select PN.PACKINGNOTE_ID from PACKINGNOTE PN join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID where PN.PACKINGNOTE_ID" + in(list)
				+ " and NVL(C.AUTOLOADPACKING, 'N') = 'Y'", list.toArray());
	}

	@Override
	public ArrayList getNoteNumbers(List<Long> list) throws ServerArchipelException {
		return queryIDs("select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID" + in(list) + " order by NOTENUMBER", list.toArray());
	}

	/** The open note of the exchange cart's distribution point for the date; null when none. */
	@Override
	public PackingNote getPackingNoteForExchangeCart(ExchangeCart exchangeCart, Date date) throws ServerArchipelException {
		// A null PROCESSED counts as open. With several open notes, the highest id comes first.
		// The cart must have a distribution point.
		return queryOne(getSelect() + " where DISTRIBUTIONPOINT_ID = ? and DELIVERYDATE = ? and NVL(PROCESSED, 'N') = 'N' order by PACKINGNOTE_ID desc",
				exchangeCart.getDistributionPoint().getID(), date);
	}

	@Override
	public ArrayList<PackingNote> getPackingNoteInfoForRegenerate(List<Long> list) throws ServerArchipelException {
		return query(getSelect() + " where PACKINGNOTE_ID" + in(list) + " order by PACKINGNOTE_ID", list.toArray());
	}

	/** The notes invoiced on the (deleted test) invoices. */
	@Override
	public ArrayList getPackingNotesForDeletedTestInvoices(List list) throws ServerArchipelException {
		return queryIDs("select PACKINGNOTE_ID from PACKINGNOTE where INVOICEHEADERSHORTCUT_ID" + in(list), list.toArray());
	}

	@Override
	public void insertPackingNoteTax(PackingNoteTax tax) throws ServerArchipelException {
		execute("insert into PACKINGNOTETAX (PACKINGNOTETAX_ID, PACKINGNOTE_ID, TAXGROUPCODE, TAXGROUPDESCRIPTION, TAXPERCENTAGE, AMOUNT, TIMESTAMP)"
				+ " values (PACKINGNOTETAX_SEQ.nextval, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", tax.getPackingnoteID(), tax.getTaxGroupCode(),
				tax.getTaxGroupDescription(), tax.getTaxPercentage(), tax.getAmount());
	}

	/**
	 * The standard delivery of the distribution point with the sequence number for the day (ABS day
	 * of week): one line per product, size and finishing method with the summed amount as standard
	 * amount, from the lines active on the delivery date and not stopped for it.
	 */
	@Override
	public ArrayList<PackingNoteLine> getStandardDeliveryLines(long distributionPointID, int sequenceNumber, long dayID, Date deliveryDate) throws ServerArchipelException {
		ArrayList<PackingNoteLine> lines = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// There are seven placeholders: distribution point, sequence, day, then the delivery
			// date four times. A line counts from DATEACTIVE inclusive up to DATEINACTIVE
			// exclusive. With no end date, NVL makes a temporary stop hold from its start onward.
			stmt = Transaction.getConnection().prepareStatement("select PD.PRODUCT_ID, PD.SIZEDEFINITION_ID, PD.FINISHINGMETHOD_ID, sum(SVA.AMOUNT)"
					+ " from STANDARDDELIVERY SV join STANDARDDELIVERYLINE SVL on SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID"
					+ " join PRODUCTLISTPERDISTRIBPOINT PD on PD.PRODUCTLISTPERDISTRIBPOINT_ID = SVL.PRODUCTLISTPERDISTRIBPOINT_ID"
					+ " join STANDARDDELIVERYAMOUNT SVA on SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID"
					+ " where SV.DISTRIBUTIONPOINT_ID = ? and SV.SEQUENCENUMBER = ? and SVA.DAY_ID = ? and (SVL.DATEACTIVE is null or SVL.DATEACTIVE <= ?)"
					+ " and (SVL.DATEINACTIVE is null or SVL.DATEINACTIVE > ?) and not exists (select 1 from TEMPORARYDELIVERYSTOP WS"
					+ " where WS.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID and ? between WS.STARTDATE and NVL(WS.ENDDATE, ?))"
					+ " group by PD.PRODUCT_ID, PD.SIZEDEFINITION_ID, PD.FINISHINGMETHOD_ID order by PD.PRODUCT_ID, PD.SIZEDEFINITION_ID");
			stmt.setLong(1, distributionPointID);
			stmt.setInt(2, sequenceNumber);
			stmt.setLong(3, dayID);
			for (int i = 4; i <= 7; i++) {
				stmt.setDate(i, deliveryDate);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNoteLine l = new PackingNoteLine();
				l.setProduct(new Product(rs.getLong(1)));
				l.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				// getLong returns 0 for SQL NULL, so a missing size or finishing method becomes an
				// object with id 0.
				l.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				l.setStandardAmount(rs.getInt(4));
				lines.add(l);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing happens in finally, so the statement and result set are freed on errors too.
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/**
	 * The note's row, its customer's row and its lines; the note's distribution point gets the
	 * note's department, and that department the note's customer.
	 */
	@Override
	public void loadDetails(PackingNote pn) throws ServerArchipelException {
		loadInfo(pn);
		if (pn.getCustomer() != null) {
			pdCustomer.loadInfo(pn.getCustomer());
		}
		// Only objects already on the note are linked; nothing more is read for the department.
		if (pn.getDepartment() != null) {
			pn.getDepartment().setCustomer(pn.getCustomer());
			if (pn.getDistributionPoint() != null) {
				pn.getDistributionPoint().setDepartment(pn.getDepartment());
			}
		}
		ArrayList<PackingNoteLine> lines = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LINES);
			stmt.setLong(1, pn.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNoteLine l = new PackingNoteLine(rs.getLong(1));
				l.setPackingNote(pn);
				l.setProduct(new Product(rs.getLong(2)));
				l.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				l.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				l.setStandardAmount(rs.getInt(5));
				l.setVariationAmount(rs.getInt(6));
				l.setToBeDeliveredAmount(rs.getInt(7));
				l.setDeliveredAmount(rs.getInt(8));
				// getDouble returns 0 for NULL, so the null check keeps a missing price null.
				l.setPrice(rs.getObject(9) == null ? null : rs.getDouble(9));
				l.setAutoReplacementQty(rs.getInt(10));
				l.setReplacementQty(rs.getInt(11));
				lines.add(l);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		pn.setAllPackingNoteLines(lines);
	}

	@Override
	public ArrayList<Long> getStandardDeliverySequences(long distributionPointID) throws ServerArchipelException {
		return queryIDs("select SEQUENCENUMBER from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = ? order by SEQUENCENUMBER", distributionPointID);
	}

	/** Reads the note; its status gets its code. */
	@Override
	protected void read(ResultSet rs, PackingNote pn) throws Exception {
		super.read(rs, pn);
		if (pn.getStatus() != null) {
			// One extra query per note read.
			pn.getStatus().setCode(queryString("select CODE from STATUS where STATUS_ID = ?", pn.getStatus().getID()));
		}
	}

	@Override
	public PackingNote loadInfoForErrorMessage(long packingNoteID) throws ServerArchipelException {
		PackingNote pn = new PackingNote(packingNoteID);
		loadInfo(pn);
		return pn;
	}

	/** Locks the note's row and loads it; returns 1, or 0 when the note is already processed or cancelled (status 30 or 40). */
	@Override
	public int loadWithLock(PackingNote pn) throws ServerArchipelException {
		lockAndGetUpdateInfo(pn);
		loadInfo(pn);
		// A note without status is compared as -1 and is counted as open.
		return (int) queryLong("select count(*) from PACKINGNOTE where PACKINGNOTE_ID = ? and NVL(STATUS_ID, -1) not in"
				+ " (select STATUS_ID from STATUS where STATUSTYPE = 'PN' and CODE in ('30', '40'))", pn.getID());
	}

	/** Locks the notes of the route control; their ids. */
	@Override
	public ArrayList lockPackingNotes(long routeControlID) throws ServerArchipelException {
		// "for update" keeps every note row of the route control locked until the transaction
		// ends.
		return queryIDs("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = ? for update", routeControlID);
	}

	@Override
	public void updateInvoiceStatus(List list, boolean invoiced) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// The flag comes first, then the ids, in placeholder order.
		params.add(invoiced ? "Y" : "N");
		params.addAll(list);
		execute("update PACKINGNOTE set INVOICED = ? where PACKINGNOTE_ID" + in(list), params.toArray());
	}

	@Override
	public void updateInvoiceStatus(List<Long> packingNoteIDs) throws ServerArchipelException {
		updateInvoiceStatus(packingNoteIDs, true);
	}

	@Override
	public void updatePackingNoteStatusForList(List<Long> list, long statusID) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		params.add(statusID);
		params.addAll(list);
		execute("update PACKINGNOTE set STATUS_ID = ? where PACKINGNOTE_ID" + in(list), params.toArray());
	}

	/** The note is driven on the stop: its stop, number and route control. */
	@Override
	public void updatePackingNoteWithStop(long packingNoteID, Stop stop) throws ServerArchipelException {
		RouteControl rc = stop.getRouteControl();
		// Without a route control, ROUTECONTROL_ID and ROUTE_ID both become null. A route control
		// without a route clears only ROUTE_ID.
		execute("update PACKINGNOTE set STOP_ID = ?, STOPNUMBER = ?, ROUTECONTROL_ID = ?, ROUTE_ID = ? where PACKINGNOTE_ID = ?", stop.getID(), stop.getStopNumber(),
				rc == null ? null : rc.getID(), rc == null || rc.getRoute() == null ? null : rc.getRoute().getID(), packingNoteID);
	}

	@Override
	public void updatePackingNotesForCancelStop(long stopID) throws ServerArchipelException {
		execute("update PACKINGNOTE set STOP_ID = null, STOPNUMBER = null, ROUTECONTROL_ID = null where STOP_ID = ?", stopID);
	}

	/** Pre-packing notes (status 10) become notes in progress (status 20). */
	@Override
	public void updatePrePackingNotes(List<Long> list) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		// Parameters go in order: new code 20, the ids, then the required current code 10. Only
		// notes still in status 10 change, so a second run changes nothing.
		params.add("20");
		params.addAll(list);
		params.add("10");
		execute("update PACKINGNOTE set STATUS_ID = " + STATUS_OF_CODE + " where PACKINGNOTE_ID" + in(list) + " and STATUS_ID = " + STATUS_OF_CODE,
				params.toArray());
	}

	/** Notes of the list without anything to deliver are cancelled (status 40). */
	@Override
	public void updateStatusEmptyPackingNotes(List<Long> list) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		params.add("40");
		params.addAll(list);
		// A note with no lines at all also counts as empty and is cancelled.
		execute("update PACKINGNOTE PN set STATUS_ID = " + STATUS_OF_CODE + " where PACKINGNOTE_ID" + in(list)
				+ " and not exists (select 1 from PACKINGNOTELINE L where L.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and NVL(L.TOBEDELIVEREDAMOUNT, 0) <> 0)",
				params.toArray());
	}

	/** Processed notes of the route control changed since the time. */
	@Override
	public ArrayList<Long> getDeliveryNotesOnCompleteSettlement(long routeControlID, java.util.Date timestamp) throws ServerArchipelException {
		// Converted to a Timestamp so the time of day is compared, not only the date.
		return queryIDs("select PACKINGNOTE_ID from PACKINGNOTE where ROUTECONTROL_ID = ? and PROCESSED = 'Y' and TIMESTAMP >= ?", routeControlID,
				new Timestamp(timestamp.getTime()));
	}

	/** The next delivery note number of the business unit with the code (the settlement numbers its correction notes so). */
	@Override
	public int getNoteNumber(String businessUnitCode) throws ServerArchipelException {
		// The bean is looked up on every call. The business unit carries only its code, with id
		// -1.
		return (int) obvatia.bl.Main.getBean(PDDeliveryNoteNumber.class).next(new obvatia.bl.plant.BusinessUnit(-1, businessUnitCode));
	}

	/** The processed notes of the customer on the date not on a consignment note yet. */
	@Override
	public ArrayList<PackingNote> getNotesForBulkConsignment(long customerID, Date date) throws ServerArchipelException {
		// A CONSIGNMENTNOTE_ID that is null, 0 or negative all count as not on a consignment note.
		return query(getSelect() + " where CUSTOMER_ID = ? and DELIVERYDATE = ? and PROCESSED = 'Y' and NVL(CONSIGNMENTNOTE_ID, -1) <= 0", customerID, date);
	}

	@Override
	public long getPackingNoteIDForinvoiceAndOrigin(long invoiceHeaderID, int origin) throws ServerArchipelException {
		// Gives -1 when none; with several notes, the highest id.
		return queryLong("select NVL(max(PACKINGNOTE_ID), -1) from PACKINGNOTE where INVOICEHEADERSHORTCUT_ID = ? and ORIGIN = ?", invoiceHeaderID, origin);
	}

	@Override
	public ArrayList<?> getPackingNotesToMove(long stopID) throws ServerArchipelException {
		return query(getSelect() + " where STOP_ID = ?", stopID);
	}

	@Override
	public boolean isPackingNoteLineOnPickList(long packingNoteLineID) throws ServerArchipelException {
		return queryLong("select count(*) from PACKINGNOTELINE where PACKINGNOTELINE_ID = ? and PICKLIST_ID is not null", packingNoteLineID) > 0;
	}

	@Override
	public boolean isTransportCostCalculated(long packingNoteID) throws ServerArchipelException {
		return "Y".equals(queryString("select CALCULATETRANSPORTCOSTS from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID));
	}

	/** The notes (as the processor passes them: bin notes and corrections) go on the consignment note. */
	@Override
	public void setNotesForConsignment(List list, long consignmentNoteID) throws ServerArchipelException {
		List<Object> params = new ArrayList<>();
		params.add(consignmentNoteID);
		for (Object note : list) {
			// Each element must be a PackingNote, otherwise the cast throws ClassCastException.
			params.add(((PackingNote) note).getID());
		}
		execute("update PACKINGNOTE set CONSIGNMENTNOTE_ID = ? where PACKINGNOTE_ID" + in(list), params.toArray());
	}

	@Override
	public void updateColumn(String tableName, String columnName, long id, long value, int sqlType) throws ServerArchipelException {
		// Boxing matters here: with a plain long, overload resolution would pick this method again
		// and recurse.
		updateColumn(tableName, columnName, id, Long.valueOf(value), sqlType);
	}

	/** Marks the note as being worked on at the workstation (or frees it). */
	@Override
	public void updateInProcessAtWorkstation(long packingNoteID, long workstationID, boolean inProcess) throws ServerArchipelException {
		// Freeing the note writes null.
		execute("update PACKINGNOTE set INPROCESSWORKSTATION_ID = ? where PACKINGNOTE_ID = ?", inProcess ? Long.valueOf(workstationID) : null, packingNoteID);
	}

	/** The items of the note's customer taken out of circulation up to its delivery date are charged on it. */
	@Override
	public void updateOutOfCirculationHistoryForPackingNote(PackingNote pn, Object scansOnDeliveryNote) throws ServerArchipelException {
		// 86400000 ms is one day. A delivery date of midnight gives a bound of the next midnight,
		// so the whole delivery day counts. Only items on no note yet are charged, and the note
		// needs a customer and a delivery date.
		execute("update OUTOFCIRCULATIONHISTORY set PACKINGNOTE_ID = ? where PACKINGNOTE_ID is null and CUSTOMER_ID = ? and OUTOFCIRCDATE < ?", pn.getID(),
				pn.getCustomer().getID(), new Timestamp(pn.getDeliveryDate().getTime() + 86400000L));
	}

	/** The notes of the moved stop go with it to the new stop, route control, stop number and date. */
	@Override
	public void updatePackingNotesForMoveStop(long oldStopID, long newStopID, RouteControl routeControl, int stopNumber, Date date) throws ServerArchipelException {
		execute("update PACKINGNOTE set STOP_ID = ?, ROUTECONTROL_ID = ?, STOPNUMBER = ?, DELIVERYDATE = ? where STOP_ID = ?", newStopID, routeControl.getID(),
				stopNumber, date, oldStopID);
	}

	/** The sort batches of the note's distribution point not yet on a note are put on it. */
	@Override
	public void updateSortBatchesForPN(long packingNoteID) throws ServerArchipelException {
		execute("update SORTBATCH set PACKINGNOTE_ID = ? where PACKINGNOTE_ID is null and DISTRIBUTIONPOINT_ID ="
				+ " (select DISTRIBUTIONPOINT_ID from PACKINGNOTE where PACKINGNOTE_ID = ?)", packingNoteID, packingNoteID);
	}

	/** The notes in progress (status 20) of the distribution point and delivery point. */
	@Override
	public ArrayList getPackingNoteInProgress(long distributionPointID, long deliveryPointID, Object value3) throws ServerArchipelException {
		// A deliveryPointID of -1 selects the notes without a delivery point.
		return query(getSelect() + " where DISTRIBUTIONPOINT_ID = ? and NVL(DELIVERYPOINT_ID, -1) = ? and STATUS_ID = " + STATUS_OF_CODE, distributionPointID,
				deliveryPointID, "20");
	}

	@Override
	public long getPackingNoteInProgress(long distributionPointID, long deliveryPointID, long processingBusinessUnitID, Date deliveryDate,
			long routeControlID, long internalBusinessUnitID, boolean startedFromScansAndCounts) throws ServerArchipelException {
		// A routeControlID or internalBusinessUnitID of 0 or less drops that condition, which is
		// why each is bound twice. Gives -1 when none, else the highest id.
		return queryLong("select NVL(max(PACKINGNOTE_ID), -1) from PACKINGNOTE where DISTRIBUTIONPOINT_ID = ? and NVL(DELIVERYPOINT_ID, -1) = ?"
				+ " and PROCESSBUSINESSUNIT_ID = ? and DELIVERYDATE = ? and (? <= 0 or ROUTECONTROL_ID = ?) and (? <= 0 or INTERNALPROCESSINGBU_ID = ?)"
				+ " and STATUS_ID = " + STATUS_OF_CODE, distributionPointID, deliveryPointID, processingBusinessUnitID, deliveryDate, routeControlID,
				routeControlID, internalBusinessUnitID, internalBusinessUnitID, "20");
	}

	@Override
	public void updatePackingNoteForExchangeCart(long packingNoteID, long exchangeCartID) throws ServerArchipelException {
		execute("update PACKINGNOTE set EXCHANGECART_ID = ? where PACKINGNOTE_ID = ?", exchangeCartID, packingNoteID);
	}

	@Override
	public void updatePackingNoteStatus(long packingNoteID, long statusID) throws ServerArchipelException {
		execute("update PACKINGNOTE set STATUS_ID = ? where PACKINGNOTE_ID = ?", statusID, packingNoteID);
	}

	/** The next reference number of the note's customer: one more than the notes it has. */
	@Override
	public String getPNReferenceNumber(long packingNoteID) throws ServerArchipelException {
		// Reads the note's stored REFERENCENUMBER; null when the note has none.
		return queryString("select REFERENCENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?", packingNoteID);
	}

	@Override
	public int getNoOfDeliveriesBetween2Dates(long customerID, java.util.Date fromDate, java.util.Date toDate) throws ServerArchipelException {
		// Several notes on one day count as one delivery, and both ends of the range are
		// inclusive.
		return (int) queryLong("select count(distinct DELIVERYDATE) from PACKINGNOTE where CUSTOMER_ID = ? and DELIVERYDATE >= ? and DELIVERYDATE <= ?",
				customerID, new Date(fromDate.getTime()), new Date(toDate.getTime()));
	}

	@Override
	public ArrayList<PackingNote> getNotInvoicedNotes(List<PackingNote> packingNotes) throws ServerArchipelException {
		ArrayList<PackingNote> result = new ArrayList<>();
		for (PackingNote pn : packingNotes) {
			// One query per note; a null or 'N' in INVOICED counts as not invoiced.
			if (!"Y".equals(queryString("select INVOICED from PACKINGNOTE where PACKINGNOTE_ID = ?", pn.getID()))) {
				result.add(pn);
			}
		}
		return result;
	}

	@Override
	public ArrayList<Long> listOfStopIDsThatHaveASalesNote(Date date) throws ServerArchipelException {
		return queryIDs("select distinct STOP_ID from PACKINGNOTE where DELIVERYDATE = ? and SALESNOTE_ID is not null and STOP_ID is not null", date);
	}

	@Override
	public ArrayList<PackingNote> getNotesToInvoice(long customerID, java.util.Date start, java.util.Date end, long stopID) throws ServerArchipelException {
		ArrayList<PackingNote> notes = new ArrayList<>();
		// AND binds tighter than OR. With stopID > 0 only that stop's notes count and the dates
		// are ignored; otherwise the inclusive date range applies. stopID is bound three times.
		for (long id : queryIDs("select PACKINGNOTE_ID from PACKINGNOTE where CUSTOMER_ID = ? and NVL(INVOICED, 'N') <> 'Y'"
				+ " and (? > 0 and STOP_ID = ? or ? <= 0 and DELIVERYDATE >= ? and DELIVERYDATE <= ?) order by DELIVERYDATE, PACKINGNOTE_ID",
				customerID, stopID, stopID, stopID, new Date(start.getTime()), new Date(end.getTime()))) {
			PackingNote pn = new PackingNote(id);
			loadDetails(pn);
			notes.add(pn);
		}
		return notes;
	}
}
