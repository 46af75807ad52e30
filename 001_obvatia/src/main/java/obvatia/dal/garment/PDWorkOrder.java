/*
 * Reads and writes work orders in WORKORDER and the line, reservation, pick-list and status tables
 * around it, mostly with one SQL statement per method built from shared fragments. The constants
 * OPEN/OPEN_W, OUTSTANDING, NET, LINES and STATUS are pasted into the queries so that "open",
 * "outstanding quantity", "net amount" and "status by code" mean the same everywhere. STATUS
 * carries its own bind parameter, so its code value goes into the parameter list at the point
 * where the fragment sits in the text. Whole rows are read through the private where/one/byId
 * helpers over getSelect(), and read adds the status code to each row. Line loading and storing go
 * to the work-order-line component, and loadDetails uses the employment, wearer,
 * distribution-point and customer components to fill related objects. Status changes come from
 * setStatus and the updates that recompute status from filled, picked or reserved quantities.
 */
package obvatia.dal.garment;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessSaperionPDFArchiving;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOFinancialInputFields;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.VCreatePickList;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.wof.WorkOrderValidationInfoDTO;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.product.SqlRows;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.wof.response.WorkOrderResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

/**
 * Work orders (WORKORDER): orders for wearers, sales, mounting and replenishment (ORIGIN), with a status
 * of type 'WO' (STATUS: 05 waiting for approval, 10 new, 15 picked, 20 in progress,
 * 25 in progress with priority, 30 completed, 40 cancelled); their lines are kept by {@link PDWorkOrderLine}.
 */
@Repository
public class PDWorkOrder extends MappedPD<WorkOrder> implements IPDWorkOrder {

	/**
	 * Status codes of type 'WO', used as the bind value of the STATUS subquery; the
	 * waiting-for-approval code 05 is written as a literal where it is needed.
	 */
	private static final String NEW = "10", PICKED = "15", IN_PROGRESS = "20", COMPLETED = "30", CANCELLED = "40";
	/**
	 * Subquery giving the status id for a code; its ? must be bound at the position where the
	 * fragment is concatenated, and min() makes it yield a single id even if a code had several
	 * rows.
	 */
	private static final String STATUS = "(select min(STATUS_ID) from STATUS where STATUSTYPE = 'WO' and CODE = ?)";
	/** Not completed nor cancelled. */
	private static final String OPEN = " NVL(STATUS_ID, 0) not in (select STATUS_ID from STATUS where STATUSTYPE = 'WO' and CODE in ('30', '40'))";
	/** {@link #OPEN} for the work order W of a join. */
	private static final String OPEN_W = "NVL(W.STATUS_ID, 0) not in (select STATUS_ID from STATUS where STATUSTYPE = 'WO' and CODE in ('30', '40'))";
	/**
	 * Subquery of one work order's line ids; each time it is pasted into a statement, the work
	 * order id must be bound once more, so a statement containing it twice binds the id twice.
	 */
	private static final String LINES = "select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?";
	/**
	 * Outstanding quantity of line L, with nulls counted as 0: 10 ordered, 3 filled and 2
	 * cancelled leave 5. It needs the line table aliased L in the query.
	 */
	private static final String OUTSTANDING = "NVL(L.QUANTITYORDERED, 0) - NVL(L.QUANTITYFILLED, 0) - NVL(L.QUANTITYCANCELLED, 0)";
	/**
	 * Net amount of line L after its percentage discount, with nulls counted as 0: price 20,
	 * quantity 3 and discount 10 give 20 * 3 * 0.9 = 54. It also needs the alias L.
	 */
	private static final String NET = "NVL(L.SALESPRICE, 0) * NVL(L.QUANTITYORDERED, 0) * (1 - NVL(L.DISCOUNT, 0) / 100)";

	/**
	 * Line persistence component; line loading, storing, issue loading and purchase-line lookups
	 * are delegated to it.
	 */
	private IPDWorkOrderLine pdWorkOrderLine;
	/**
	 * Used only in loadDetails, to load the work order's wearer employment.
	 */
	private IPDWearerEmployment pdWearerEmployment;
	/**
	 * Used only in loadDetails, to load the wearer of the employment.
	 */
	private IPDWearer pdWearer;
	/**
	 * Used only in loadDetails, for the order's own distribution point and the employment's
	 * distribution point.
	 */
	private IPDDistributionPoint pdDistributionPoint;
	/**
	 * Used only in loadDetails, for the wearer's customer.
	 */
	private IPDCustomer pdCustomer;

	public PDWorkOrder() {
		// Maps WorkOrder to table WORKORDER, with the wearerEmployment property tied to column
		// WEAREREMPLOYMENT_LINK_ID, which is the column the employment queries below filter on.
		super(WorkOrder.class, "WORKORDER", "wearerEmployment=WEAREREMPLOYMENT_LINK_ID");
	}

	/** The status comes with its code and type, which the callers test (e.g. "05" waiting for approval). */
	@Override
	protected void read(java.sql.ResultSet rs, WorkOrder wo) throws Exception {
		// The mapped columns are read first, so the status id is available before its code is
		// looked up.
		super.read(rs, wo);
		// A missing status or a zero status id leaves the code and type unset.
		if (wo.getStatus() != null && wo.getStatus().getID() > 0) {
			// One extra query for each row read, so loading a list of n work orders runs n status
			// lookups.
			wo.getStatus().setCode(queryString("select CODE from STATUS where STATUS_ID = ?", wo.getStatus().getID()));
			// The type is set to 'WO' without being read; this matches the type the STATUS
			// fragment filters on.
			wo.getStatus().setStatusType("WO");
		}
	}

	/** A new work order with the placeholder number -999 gets the next number of its business unit's work-order sequence. */
	@Override
	public long create(PreparedStatement stmt, WorkOrder wo, long sysUserID) throws Exception {
		// -999 marks a number that is still to be assigned; any other number is kept. With no
		// business unit, the placeholder stays as it is.
		if (wo.getWorkOrderNumber() == -999 && wo.getBusinessUnit() != null) {
			// The business unit's code names the sequence: a unit with code A1 draws from
			// SEQ_WORKORDER_A1.
			String buCode = queryString("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", wo.getBusinessUnit().getID());
			// getSequenceNextNumber rejects names with characters other than letters, digits and
			// underscore, so a unit code containing such characters makes this throw. The number
			// comes back as text and is parsed to a long.
			wo.setWorkOrderNumber(Long.parseLong(getSequenceNextNumber("SEQ_WORKORDER_" + buCode)));
		}
		// The number has to be on the object before the parent create writes the row.
		return super.create(stmt, wo, sysUserID);
	}

	/**
	 * Every read of whole work orders goes through here; ordering by id makes "first" and "last"
	 * in one() and getWorkOrderForReplacement mean the lowest and highest id.
	 */
	private ArrayList<WorkOrder> where(String condition, Object... params) throws ServerArchipelException {
		return query(getSelect() + " where " + condition + " order by WORKORDER_ID", params);
	}

	/**
	 * Returns the lowest-id match or null; any further matches are dropped.
	 */
	private WorkOrder one(String condition, Object... params) throws ServerArchipelException {
		ArrayList<WorkOrder> all = where(condition, params);
		return all.isEmpty() ? null : all.get(0);
	}

	/**
	 * Returns null when no row has the id.
	 */
	private WorkOrder byId(long id) throws ServerArchipelException {
		return one("WORKORDER_ID = ?", id);
	}

	/**
	 * Parameters are bound as code first and id second, because STATUS comes before the where
	 * clause. Only the completed code also stamps COMPLETIONDATE with the database's current date;
	 * other codes leave that column alone.
	 */
	private static void setStatus(long workOrderID, String code) throws ServerArchipelException {
		execute("update WORKORDER set STATUS_ID = " + STATUS + (COMPLETED.equals(code) ? ", COMPLETIONDATE = CURRENT_DATE" : "") + " where WORKORDER_ID = ?", code, workOrderID);
	}

	/**
	 * The caller passes the text after "from", that is, the table, any joins and the where clause;
	 * true when at least one row matches.
	 */
	private static boolean exists(String sql, Object... params) throws ServerArchipelException {
		return queryLong("select count(*) from " + sql, params) > 0;
	}

	/**
	 * Sums an expression over the order's lines aliased L; an order with no lines gives 0 through
	 * NVL.
	 */
	private static double amount(String expr, long workOrderID) throws ServerArchipelException {
		return queryDouble("select NVL(sum(" + expr + "), 0) from WORKORDERLINE L where L.WORKORDER_ID = ?", workOrderID);
	}

	/**
	 * Replaces the work order's line list with what the line component loads for its id.
	 */
	private void loadLines(WorkOrder wo) throws ServerArchipelException {
		wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID(), false));
	}

	/**
	 * The work order's row and lines, and what its delivery note is made for: its own distribution
	 * point (a sales order's), its wearer employment with the distribution point (department and
	 * customer) and the wearer with its customer.
	 */
	@Override
	public void loadDetails(WorkOrder wo) throws ServerArchipelException {
		// The header is loaded first, because the steps below read references from the loaded work
		// order.
		loadInfo(wo);
		loadLines(wo);
		// The order's own distribution point and the employment's distribution point are loaded
		// independently, so an order may have either one, both or neither.
		if (wo.getDistributionPoint() != null) {
			pdDistributionPoint.loadRelatedInfo(wo.getDistributionPoint());
		}
		WearerEmployment we = wo.getWearerEmployment();
		// Each step is guarded, so a missing employment, wearer or customer only leaves that part
		// unloaded, with no error.
		if (we != null) {
			pdWearerEmployment.loadInfo(we);
			if (we.getDistributionPoint() != null) {
				pdDistributionPoint.loadRelatedInfo(we.getDistributionPoint());
			}
			if (we.getWearer() != null) {
				pdWearer.loadInfo(we.getWearer());
				if (we.getWearer().getCustomer() != null) {
					pdCustomer.loadInfo(we.getWearer().getCustomer());
				}
			}
		}
	}

	/** Creates (no id yet) or stores the work order with its lines; returns its id. */
	@Override
	public long createOrStore(PreparedStatement pstmt, PersistentObject po, long parentOid, boolean withoutEV) throws Exception {
		WorkOrder wo = (WorkOrder) po;
		// An id of 0 means the row is not yet stored; the id returned at the end is read after
		// createInfo, so it reflects what createInfo sets on the object.
		if (wo.getID() == 0) {
			createInfo(wo);
		} else {
			storeInfo(wo);
		}
		// A null line list leaves the stored lines untouched; an empty list is still handed to
		// storeAll.
		if (wo.getAllWorkOrderLines() != null) {
			pdWorkOrderLine.storeAll(wo.getID(), wo.getAllWorkOrderLines());
		}
		return wo.getID();
	}

	/**
	 * Both overloads that take a language return the same list as getCollection(sc).
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, Language language) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, Language language, boolean isSortedByStartDate) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** Sets the status from the lines: completed when nothing is outstanding, else in progress when something is filled; returns the status id. */
	@Override
	public long updateWorkOrderStatus(long workOrderID) throws ServerArchipelException {
		// Number of lines with a positive outstanding quantity.
		long open = queryLong("select count(*) from WORKORDERLINE L where L.WORKORDER_ID = ? and " + OUTSTANDING + " > 0", workOrderID);
		// Total filled over all lines, which tells a started order from an untouched one.
		long filled = queryLong("select NVL(sum(QUANTITYFILLED), 0) from WORKORDERLINE where WORKORDER_ID = ?", workOrderID);
		// Three cases. Nothing outstanding means completed; something outstanding with something
		// filled means in progress; something outstanding with nothing filled leaves the status as
		// it is. For example, lines outstanding 2 and 0 with 1 filled go to in progress. An order
		// with no lines has open 0 and is completed.
		if (open == 0 || filled > 0) {
			setStatus(workOrderID, open == 0 ? COMPLETED : IN_PROGRESS);
		}
		// The stored status is read back, so the unchanged case also returns the current id.
		return getStatusID(workOrderID);
	}

	@Override
	public void loadDetailsForIssue(WorkOrder wo) throws ServerArchipelException {
		// A stock room of 0 is passed to the overload below as given.
		loadDetailsForIssue(wo, 0);
	}

	@Override
	public void loadDetailsForIssue(WorkOrder wo, long stockRoomID) throws ServerArchipelException {
		loadInfo(wo);
		// Item 0 is passed to the line component as given.
		wo.setAllWorkOrderLines(pdWorkOrderLine.loadAllForIssue(wo.getID(), stockRoomID, 0));
	}

	@Override
	public void loadDetailsForIssue(WorkOrder wo, boolean isIssuable, long stockRoomID, long itemID, int origin) throws ServerArchipelException {
		loadInfo(wo);
		wo.setAllWorkOrderLines(pdWorkOrderLine.loadAllForIssue(wo.getID(), stockRoomID, itemID));
	}

	@Override
	public ArrayList getMountingOrdersForStatusControl(SelectionCriteria sc) throws ServerArchipelException {
		// ORIGIN 2 is a mounting order. OPEN starts with a space, so "and" + OPEN forms valid SQL,
		// while OPEN_W has no leading space and follows " and ".
		return query(getSelect() + " where ORIGIN = 2 and" + OPEN, sc);
	}

	@Override
	public ArrayList getCollectionForStatusControl(SelectionCriteria sc, boolean checkMountingOrders) throws ServerArchipelException {
		// Every open work order, whatever its origin, filtered further only by the selection
		// criteria.
		return query(getSelect() + " where" + OPEN, sc);
	}

	/** Per work order (ids comma separated): its outstanding lines (line id, product, quantity). */
	@Override
	public ArrayList<ArrayList> getLinesBeforeCancelWorkOrder(String workOrderIDs) throws ServerArchipelException {
		// One inner list per given id, in input order. Ids are trimmed, so "3, 7" works; a
		// non-numeric or empty entry, including an empty input string, throws
		// NumberFormatException.
		ArrayList<ArrayList> result = new ArrayList<>();
		for (String id : workOrderIDs.split(",")) {
			// Each row holds the line id, the product id and the outstanding quantity as SqlRows
			// returns them.
			result.add(new ArrayList<>(SqlRows.rows("select L.WORKORDERLINE_ID, L.PRODUCT_LINK_ID, " + OUTSTANDING + " from WORKORDERLINE L where L.WORKORDER_ID = ?",
					Long.parseLong(id.trim()))));
		}
		return result;
	}

	@Override
	public boolean shouldResetExportedFlagOnChangeOfStatus(long workOrderID, long statusID) throws ServerArchipelException {
		// True whenever the stored status id differs from the given one, including when the order
		// has no status.
		return getStatusID(workOrderID) != statusID;
	}

	@Override
	public void updateWorkOrderStatusToCancel(long workOrderID) throws ServerArchipelException {
		// Cancels the lines too, with reason code 0.
		updateWorkOrderStatusToCancel(workOrderID, true, 0);
	}

	@Override
	public void updateWorkOrderStatusToCancel(long workOrderID, boolean cancelLines) throws ServerArchipelException {
		// Passes reason code 0.
		updateWorkOrderStatusToCancel(workOrderID, cancelLines, 0);
	}

	/** Cancels the work order; its lines' outstanding quantity is cancelled when asked. */
	@Override
	public void updateWorkOrderStatusToCancel(long workOrderID, boolean cancelLines, long reasonCodeID) throws ServerArchipelException {
		if (cancelLines) {
			// QUANTITYCANCELLED is overwritten with ordered minus filled, replacing any earlier
			// cancelled amount, so the outstanding quantity becomes 0: 10 ordered and 4 filled
			// give 6 cancelled.
			execute("update WORKORDERLINE set QUANTITYCANCELLED = NVL(QUANTITYORDERED, 0) - NVL(QUANTITYFILLED, 0) where WORKORDER_ID = ?", workOrderID);
		}
		// The status is set after the lines; with cancelLines false, the lines keep their
		// outstanding quantities.
		setStatus(workOrderID, CANCELLED);
	}

	@Override
	public void changeMountingOrderStatusToCompleted(long workOrderID, Date actualCompletionDate, boolean isSingleSiteDatabase) throws ServerArchipelException {
		// The completion date comes from the caller, not from CURRENT_DATE as in setStatus;
		// parameters are bound as code, date, id.
		execute("update WORKORDER set STATUS_ID = " + STATUS + ", COMPLETIONDATE = ? where WORKORDER_ID = ?", COMPLETED, actualCompletionDate, workOrderID);
	}

	@Override
	public void changeMountingOrderStatusToNotApproved(long workOrderID, Date actualCompletionDate) throws ServerArchipelException {
		// Not approved means status new (10) and APPROVEDBYCUSTOMER 'N'.
		execute("update WORKORDER set APPROVEDBYCUSTOMER = 'N', STATUS_ID = " + STATUS + " where WORKORDER_ID = ?", NEW, workOrderID);
	}

	@Override
	public WorkOrder loadInfoForConfirmMountingOrder(long workOrderID, boolean isSingleSiteDatabase) throws ServerArchipelException {
		WorkOrder wo = byId(workOrderID);
		// For an unknown id, null is returned and no lines are loaded.
		if (wo != null) {
			loadLines(wo);
		}
		return wo;
	}

	@Override
	public ArrayList getLinesForSalesNoteConfirmMountingOrder(long workOrderID) throws ServerArchipelException {
		return pdWorkOrderLine.loadAll(workOrderID, false);
	}

	@Override
	public ArrayList getLinesForUpdatingOnSiteInventory(long workOrderID) throws ServerArchipelException {
		return pdWorkOrderLine.getWOLsForRegisterStockMovements(workOrderID);
	}

	@Override
	public List<WorkOrderLine> getAmountsCollection(long workOrderID) throws ServerArchipelException {
		// The one-argument loadAll of the line component supplies the lines with their amounts.
		return pdWorkOrderLine.loadAll(workOrderID);
	}

	@Override
	public long countWorkOrdersOnWearer(long wearerEmploymentID) throws ServerArchipelException {
		// Counts the employment's open orders; existsOpenWorkOrdersForEmployment builds on this
		// count.
		return queryLong("select count(*) from WORKORDER where WEAREREMPLOYMENT_LINK_ID = ? and" + OPEN, wearerEmploymentID);
	}

	@Override
	public void updateWorkOrderStatusToCompleted(long workOrderID) throws ServerArchipelException {
		setStatus(workOrderID, COMPLETED);
	}

	@Override
	public Status getWorkOrderStatus(long workOrderID) throws ServerArchipelException {
		long id = getStatusID(workOrderID);
		// A zero status id gives null instead of a Status.
		return id == 0 ? null : new Status(id);
	}

	/** Whether the wearer employment has open work orders with a line for the product (0: any) and size (0: any). */
	@Override
	public boolean existsOutstandingWorkOrders(long wearerEmploymentID, long productID, long sizeID, long excludedWorkOrderID) throws ServerArchipelException {
		// Each optional filter has the form "? = 0 or column = ?", so product and size ids are
		// bound twice, and 0 matches anything. W.WORKORDER_ID <> ? keeps the given order out of
		// the check. Only lines still outstanding on open orders count.
		return exists("WORKORDER W join WORKORDERLINE L on L.WORKORDER_ID = W.WORKORDER_ID where W.WEAREREMPLOYMENT_LINK_ID = ? and (? = 0 or L.PRODUCT_LINK_ID = ?)"
				+ " and (? = 0 or L.SIZEDEFINITION_LINK_ID = ?) and W.WORKORDER_ID <> ? and " + OUTSTANDING + " > 0 and " + OPEN_W,
				wearerEmploymentID, productID, productID, sizeID, sizeID, excludedWorkOrderID);
	}

	@Override
	public void updateForPurchaseOrderApproval(long workOrderID) throws ServerArchipelException {
		// The single-argument form approves.
		updateForPurchaseOrderApproval(workOrderID, true);
	}

	@Override
	public void updateForPurchaseOrderApproval(long workOrderID, boolean approved) throws ServerArchipelException {
		// Only the Y/N flag is written; the status is left as it is.
		execute("update WORKORDER set APPROVEDBYCUSTOMER = ? where WORKORDER_ID = ?", approved ? "Y" : "N", workOrderID);
	}

	/** Gives back the reserved quantities of the work order's lines to the stock. */
	@Override
	public void updateStockReservationsPerGradeForCancel(long workOrderID) throws ServerArchipelException {
		// For each reservation row, subtracts the quantity reserved by this order's lines: 12
		// reserved non-unique, of which 5 are from this order, leaves 7. The outer where limits
		// the update to reservations these lines touch. LINES appears twice, so the work order id
		// is bound twice.
		execute("update STOCKRESERVATIONPERGRADE R set QTYNONUNIQUERESERVED = NVL(QTYNONUNIQUERESERVED, 0) - (select NVL(sum(W.QUANTITY), 0)"
				+ " from WORKORDERLINERESERVATION W where W.STOCKRESERVATIONPERGRADE_ID = R.STOCKRESERVATIONPERGRADE_ID and W.WORKORDERLINE_ID in (" + LINES + "))"
				+ " where STOCKRESERVATIONPERGRADE_ID in (select STOCKRESERVATIONPERGRADE_ID from WORKORDERLINERESERVATION where WORKORDERLINE_ID in (" + LINES + "))",
				workOrderID, workOrderID);
		// The delete runs only after the subtraction, because the update reads these rows to know
		// how much to give back.
		execute("delete from WORKORDERLINERESERVATION where WORKORDERLINE_ID in (" + LINES + ")", workOrderID);
	}

	@Override
	public Date getFirstNeededDate(long srgID) throws ServerArchipelException {
		// Delegates with forSupplier false.
		return getFirstNeededDate(srgID, false);
	}

	/** The first needed date of the open work orders with outstanding lines reserving the stock reservation per grade. */
	@Override
	public Date getFirstNeededDate(long srgID, boolean forSupplier) throws ServerArchipelException {
		// min() over no rows still returns one row holding null, and that row is handled below
		// together with an empty result.
		List<Object[]> rows = SqlRows.rows("select min(W.NEEDEDDATE) from WORKORDER W join WORKORDERLINE L on L.WORKORDER_ID = W.WORKORDER_ID where L.WORKORDERLINE_ID in"
				+ " (select WORKORDERLINE_ID from WORKORDERLINERESERVATION where STOCKRESERVATIONPERGRADE_ID = ?) and " + OUTSTANDING + " > 0 and " + OPEN_W, srgID);
		// Null when there is no date; otherwise the value goes through SqlRows.timestamp and
		// becomes a java.sql.Date at the same instant.
		return rows.isEmpty() || rows.get(0)[0] == null ? null : new Date(SqlRows.timestamp(rows.get(0)[0]).getTime());
	}

	@Override
	public ArrayList getCancelAmounts(long workOrderID) throws ServerArchipelException {
		// Rows of line id, outstanding quantity and net amount; the net amount is computed over
		// the full ordered quantity.
		return new ArrayList<>(SqlRows.rows("select L.WORKORDERLINE_ID, " + OUTSTANDING + ", " + NET + " from WORKORDERLINE L where L.WORKORDER_ID = ?", workOrderID));
	}

	@Override
	public ArrayList getInfoCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public ArrayList getOutstandingWorkOrders(long customerID, long businessUnitID) throws ServerArchipelException {
		// A business unit of 0 matches every unit, so its id is bound twice.
		return where("CUSTOMER_ID = ? and (? = 0 or BUSINESSUNIT_ID = ?) and" + OPEN, customerID, businessUnitID, businessUnitID);
	}

	@Override
	public ArrayList getOutstandingWOPerWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// The employment's open orders, in id order.
		return where("WEAREREMPLOYMENT_LINK_ID = ? and" + OPEN, wearerEmploymentID);
	}

	/** Puts the open work orders whose outstanding lines all have stock reserved in progress. */
	@Override
	public void updateAvailability() throws ServerArchipelException {
		// Only new orders are considered, and each gets its own update statement; an exception
		// stops the loop, and orders handled before it stay updated.
		for (Object wo : getWorkOrdersForAvailability()) {
			updateWorkOrderAvailability((WorkOrder) wo);
		}
	}

	@Override
	public boolean hasSubstitutes(long workOrderID) throws ServerArchipelException {
		// True when any line has a positive substituted quantity.
		return exists("WORKORDERLINE where WORKORDER_ID = ? and NVL(QUANTITYSUBSTITUTED, 0) > 0", workOrderID);
	}

	/**
	 * The wearer employment's latest open work order a replacement of the product (size, finishing
	 * method) can be added to: new, or waiting for approval when the replacement waits too, with the
	 * same fixed-stock-room flag and, when the replacement names one, the same stock room. The caller
	 * creates a new one when none is found (or it may not be reused).
	 */
	@Override
	public WorkOrder getWorkOrderForReplacement(long wearerEmploymentID, long productID, long sizeID, long finishingMethodID, boolean fixedStockRoom,
			DTOWoReplacement dto) throws ServerArchipelException {
		// With no DTO, stock room 0 turns the stock-room filter off and status new is sought.
		long stockRoomID = dto == null ? 0 : dto.getStockroomID();
		// Parameters follow the text: employment, status code for STATUS, Y/N flag, then the stock
		// room twice. The test "? <= 0" also treats a negative stock room as no filter.
		ArrayList<WorkOrder> all = where("WEAREREMPLOYMENT_LINK_ID = ? and STATUS_ID = " + STATUS + " and NVL(FIXEDSTOCKROOM, 'N') = ? and (? <= 0 or PROCESSINGSTOCKROOM_ID = ?)",
				wearerEmploymentID, dto != null && dto.getWaitingForApproval() ? "05" : NEW, fixedStockRoom ? "Y" : "N", stockRoomID, stockRoomID);
		// The last row in id order, so the match with the highest id.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Override
	public boolean hasQtyFilled(long workOrderID) throws ServerArchipelException {
		// True when any line has a positive filled quantity.
		return exists("WORKORDERLINE where WORKORDER_ID = ? and NVL(QUANTITYFILLED, 0) > 0", workOrderID);
	}

	@Override
	public boolean hasQtyReturned(long workOrderID) throws ServerArchipelException {
		// True when any line has a positive returned quantity.
		return exists("WORKORDERLINE where WORKORDER_ID = ? and NVL(QUANTITYRETURNED, 0) > 0", workOrderID);
	}

	@Override
	public void setLinesToInvoiced(List lines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// One update per line; every element must be a PersistentObject, or the cast throws.
		for (Object o : lines) {
			execute("update WORKORDERLINE set INVOICED = 'Y' where WORKORDERLINE_ID = ?", ((PersistentObject) o).getID());
		}
	}

	/** Takes the lines of the wearer inventory out of the cancelled replacement work order. */
	@Override
	public void disconnectCancelReplacementWorkOrder(long workOrderID, long wearerInventoryID, int reversalCreated) throws ServerArchipelException {
		// Only this order's lines that point to that wearer inventory are cleared; the lines
		// themselves stay on the order.
		execute("update WORKORDERLINE set OLDWEARERINVENTORY_ID = null where WORKORDER_ID = ? and OLDWEARERINVENTORY_ID = ?", workOrderID, wearerInventoryID);
	}

	@Override
	public ArrayList existsNotCompletedWorkOrders(long customerID, long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		// distinct is there because several matching lines of one order would repeat its id.
		// Employment and product use the "? = 0 or" form and are bound twice each.
		return queryIDs("select distinct W.WORKORDER_ID from WORKORDER W join WORKORDERLINE L on L.WORKORDER_ID = W.WORKORDER_ID where W.CUSTOMER_ID = ?"
				+ " and (? = 0 or W.WEAREREMPLOYMENT_LINK_ID = ?) and (? = 0 or L.PRODUCT_LINK_ID = ?) and " + OPEN_W + " order by 1",
				customerID, wearerEmploymentID, wearerEmploymentID, productID, productID);
	}

	@Override
	public long getStatusID(long workOrderID) throws ServerArchipelException {
		// The status id stored on the row.
		return queryLong("select STATUS_ID from WORKORDER where WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public long findWOByNumberForAxapta(long number, String businessUnitID) throws ServerArchipelException {
		return queryLong("select WORKORDER_ID from WORKORDER where WORKORDERNUMBER = ?", number);
	}

	@Override
	public long findWOByNumberAndBusinessUnit(long number, long businessUnitID) throws ServerArchipelException {
		// min() picks the lowest id when the number occurs in several units; a business unit of 0
		// matches any.
		return queryLong("select min(WORKORDER_ID) from WORKORDER where WORKORDERNUMBER = ? and (? = 0 or BUSINESSUNIT_ID = ?)", number, businessUnitID, businessUnitID);
	}

	@Override
	public ArrayList getWorkOrderInfoToExportToAxapta(long businessUnitID) throws ServerArchipelException {
		// Open orders of ORIGIN 1 for the unit, in id order.
		return where("BUSINESSUNIT_ID = ? and ORIGIN = 1 and" + OPEN, businessUnitID);
	}

	@Override
	public void updateWorkOrderAfterExportToAxapta(WorkOrder wo) throws ServerArchipelException {
		execute("update WORKORDER set REFERENCENUMBER = ? where WORKORDER_ID = ?", wo.getReferenceNumber(), wo.getID());
	}

	@Override
	public int updateWorkOrderFromAxapta(long workOrderID, String reference, Date expectedComplete, Date internalShipping) throws ServerArchipelException {
		// Returns the update count, which is 0 when no row has the id.
		return execute("update WORKORDER set REFERENCENUMBER = ?, EXPECTEDCOMPLETEDATE = ?, INTERNALSHIPPINGDATE = ? where WORKORDER_ID = ?", reference, expectedComplete,
				internalShipping, workOrderID);
	}

	@Override
	public ArrayList getOutstandingWO(long customerID, long businessUnitID, long wearerEmploymentID, long origin) throws ServerArchipelException {
		// An employment of 0 matches every employment of the customer.
		return where("CUSTOMER_ID = ? and (? = 0 or WEAREREMPLOYMENT_LINK_ID = ?) and" + OPEN, customerID, wearerEmploymentID, wearerEmploymentID);
	}

	@Override
	public PlantDepartment getPlantDepartmentIDForWebWorkOrder(long customerID, long businessUnitID) throws ServerArchipelException {
		// Takes the highest plant department id used on the customer's work orders; 0 gives null.
		long id = queryLong("select max(PLANTDEPARTMENT_ID) from WORKORDER where CUSTOMER_ID = ?", customerID);
		return id == 0 ? null : new PlantDepartment(id);
	}

	@Override
	public WorkOrder getMinimumInfoForReplacement(long workOrderID) throws ServerArchipelException {
		return byId(workOrderID);
	}

	@Override
	public boolean existsOpenWorkOrders(long customerID, long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		// True when at least one open order matches; open means neither completed nor cancelled.
		return !existsNotCompletedWorkOrders(customerID, wearerEmploymentID, productID, sizeID).isEmpty();
	}

	@Override
	public ArrayList getAllWorkOrdersForMoveUniqueItems(long customerID, long fromWearerEmploymentID, long toWearerEmploymentID, long businessUnitID)
			throws ServerArchipelException {
		// Only the source employment's open orders are returned.
		return where("WEAREREMPLOYMENT_LINK_ID = ? and" + OPEN, fromWearerEmploymentID);
	}

	@Override
	public void updateRouteForMovedRouteStop(long oldRouteID, long newRouteID, long customerID, Date date) throws ServerArchipelException {
		// Only open orders follow the route change; completed and cancelled orders keep the old
		// route.
		execute("update WORKORDER set ROUTE_ID = ? where ROUTE_ID = ? and CUSTOMER_ID = ? and" + OPEN, newRouteID, oldRouteID, customerID);
	}

	@Override
	public ArrayList getCollectionForLeanliftExport(long[] workOrderIDs) {
		ArrayList result = new ArrayList();
		// Lines of all the given orders are put together in the order given; a checked failure is
		// rethrown unchecked, since this method declares none.
		try {
			for (long id : workOrderIDs) {
				result.addAll(pdWorkOrderLine.loadAll(id, true));
			}
		} catch (ServerArchipelException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	@Override
	public boolean existsInProgressWorkOrdersForWearer(long wearerEmploymentID) throws ServerArchipelException {
		// The STATUS code is bound after the employment id, following the text.
		return exists("WORKORDER where WEAREREMPLOYMENT_LINK_ID = ? and STATUS_ID = " + STATUS, wearerEmploymentID, IN_PROGRESS);
	}

	@Override
	public List<WorkOrder> getNewWorkOrdersForWearer(long wearerEmploymentID) throws ServerArchipelException {
		// New orders of the employment, in id order.
		return where("WEAREREMPLOYMENT_LINK_ID = ? and STATUS_ID = " + STATUS, wearerEmploymentID, NEW);
	}

	@Override
	public ArrayList getWorkOrdersForLindstromPoC(long customerID, long businessUnitID) throws ServerArchipelException {
		// The same list as getOutstandingWorkOrders for the customer and unit.
		return getOutstandingWorkOrders(customerID, businessUnitID);
	}

	@Override
	public void updateIssueAtWorkstation(WorkOrder wo, boolean release) throws ServerArchipelException {
		// Both object overloads forward to the id form.
		updateIssueAtWorkstation(wo.getID(), release);
	}

	@Override
	public void updateIssueAtWorkstation(WorkOrder wo, boolean release, boolean isFromSecondaryDb) throws ServerArchipelException {
		updateIssueAtWorkstation(wo.getID(), release);
	}

	/** Takes the work order for issue (release: gives it free). */
	@Override
	public void updateIssueAtWorkstation(long workOrderID, boolean release) throws ServerArchipelException {
		// release writes 'N'; otherwise the flag becomes 'Y'.
		execute("update WORKORDER set ISSUEINPROCESS = ? where WORKORDER_ID = ?", release ? "N" : "Y", workOrderID);
	}

	/** Confirms the quantity picked on the pick list line as picked on its work order line. */
	@Override
	public int confirmWorkOrderForPickListLine(long pickListLineID, int quantity) throws ServerArchipelException {
		// Adds to QUANTITYPICKED, so confirming the same pick twice counts it twice. Returns the
		// rows updated, 0 when the pick list line has no work order line.
		return execute("update WORKORDERLINE set QUANTITYPICKED = NVL(QUANTITYPICKED, 0) + ? where WORKORDERLINE_ID = (select WORKORDERLINE_ID from PICKLISTLINE"
				+ " where PICKLISTLINE_ID = ?)", quantity, pickListLineID);
	}

	@Override
	public boolean isWorkOrderOnPicklist(long workOrderID) throws ServerArchipelException {
		// Any pick list line on any of the order's lines makes this true.
		return exists("PICKLISTLINE where WORKORDERLINE_ID in (" + LINES + ")", workOrderID);
	}

	@Override
	public boolean isStockroomRegisterPickingFlag(long workOrderID, String flagName) throws ServerArchipelException {
		// True when the processing stock room has REGISTERPICKING 'Y'; the inner join makes it
		// false when the order has no processing stock room.
		return exists("WORKORDER W join STOCKROOM S on S.STOCKROOM_ID = W.PROCESSINGSTOCKROOM_ID where W.WORKORDER_ID = ? and S.REGISTERPICKING = 'Y'", workOrderID);
	}

	/** Sets the open mounting orders whose lines are all picked to picked. */
	@Override
	public void checkMountOrderAvailability(PlantProcess plantProcess) throws ServerArchipelException {
		// The first STATUS takes PICKED (the target) and the second NEW (the condition), in text
		// order. A line counts as picked when QUANTITYPICKED reaches its outstanding quantity:
		// outstanding 4 with 4 picked passes, while 3 picked holds the whole order back. An order
		// with no lines also passes.
		execute("update WORKORDER W set STATUS_ID = " + STATUS + " where ORIGIN = 2 and STATUS_ID = " + STATUS + " and not exists (select 1 from WORKORDERLINE L"
				+ " where L.WORKORDER_ID = W.WORKORDER_ID and NVL(L.QUANTITYPICKED, 0) < " + OUTSTANDING + ")", PICKED, NEW);
	}

	@Override
	public void unlinkCancelledWOFromStop(long stopID) throws ServerArchipelException {
		// Only cancelled orders lose their stop.
		execute("update WORKORDER set STOP_ID = null where STOP_ID = ? and STATUS_ID = " + STATUS, stopID, CANCELLED);
	}

	@Override
	public void updateMountingOrderStatus(long workOrderID, long statusID) throws ServerArchipelException {
		// Writes the given status id directly, with no lookup by code and no completion date.
		execute("update WORKORDER set STATUS_ID = ? where WORKORDER_ID = ?", statusID, workOrderID);
	}

	/** The status of the work order when of the origin (else null). */
	@Override
	public Status getWOStatusPerNoOrigin(long workOrderNumber, int origin, long stockroomID) throws ServerArchipelException {
		// min() takes the lowest status id when the number occurs more than once for the origin;
		// no match gives null.
		long id = queryLong("select min(STATUS_ID) from WORKORDER where WORKORDERNUMBER = ? and ORIGIN = ?", workOrderNumber, origin);
		return id == 0 ? null : new Status(id);
	}

	@Override
	public ArrayList<Long> getAllOrdersToPrintForRouteStatusControls(ArrayList routeControlIDs, int origin) throws ServerArchipelException {
		// Only orders not yet printed; the route-control ids become an IN condition built by
		// getEquivalentINStatement.
		return queryIDs("select WORKORDER_ID from WORKORDER where ORIGIN = ? and NVL(WORKORDERPRINTED, 'N') = 'N' and "
				+ getEquivalentINStatement("ROUTECONTROL_ID", routeControlIDs, false) + " order by 1", origin);
	}

	@Override
	public ArrayList getAllOrdersToLinkToRouteStatusControl(long routeID, long customerID, long routeControlID, Date date) throws ServerArchipelException {
		// Orders with no needed date are included too; the date is bound once.
		return where("ROUTE_ID = ? and ROUTECONTROL_ID is null and (NEEDEDDATE is null or NEEDEDDATE <= ?) and" + OPEN, routeID, date);
	}

	@Override
	public ArrayList getCollectionFromVCreatePickListRscWoas(long stockRoomID) throws ServerArchipelException {
		// Open orders of the stock room whose pick list is not yet printed.
		return where("PROCESSINGSTOCKROOM_ID = ? and NVL(PICKLISTPRINTED, 'N') = 'N' and" + OPEN, stockRoomID);
	}

	@Override
	public ArrayList getCollectionFromVCreatePickListRscWops(long stockRoomID) throws ServerArchipelException {
		return getCollectionFromVCreatePickListRscWoas(stockRoomID);
	}

	@Override
	public int updateWorkOrderForTruckLoadList(ArrayList workOrderIDs) throws ServerArchipelException {
		// Returns the number of orders flagged.
		return execute("update WORKORDER set TRUCKLOAD = 'Y' where " + getEquivalentINStatement("WORKORDER_ID", workOrderIDs, false));
	}

	@Override
	public boolean hasTruckLoadForRoute(long routeID) {
		// A checked failure is rethrown unchecked, since this method declares none.
		try {
			return exists("WORKORDER where ROUTE_ID = ? and TRUCKLOAD = 'Y' and" + OPEN, routeID);
		} catch (ServerArchipelException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean hasLocationsForCreatingPickList(long stockRoomID) throws ServerArchipelException {
		// True when the stock room has at least one location.
		return exists("STOCKROOMLOCATION where STOCKROOM_ID = ?", stockRoomID);
	}

	@Override
	public WorkOrder getWorkOrderForApparelCenter(WorkOrder wo, int origin) throws ServerArchipelException {
		// A null customer searches with id 0; the first new order of that customer and origin by
		// lowest id.
		return one("CUSTOMER_ID = ? and ORIGIN = ? and STATUS_ID = " + STATUS, wo.getCustomer() == null ? 0 : wo.getCustomer().getID(), origin, NEW);
	}

	/** The quantity of the product (and size) ordered on open work orders needed up to the date, before the given work order. */
	@Override
	public int getQtyFirstServed(long productID, long sizeID, long stockRoomID, Date date, long workOrderID, long businessUnitID, long origin) throws ServerArchipelException {
		// Sums the outstanding quantities of open orders with a lower id whose needed date falls
		// on or before the date; a lower id stands for being served first. For example, orders 5
		// and 8 needing 3 and 2, asked for order 9, give 5. Size 0 matches every size.
		return (int) queryLong("select NVL(sum(" + OUTSTANDING + "), 0) from WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where L.PRODUCT_LINK_ID = ?"
				+ " and (? = 0 or L.SIZEDEFINITION_LINK_ID = ?) and W.NEEDEDDATE <= ? and W.WORKORDER_ID < ? and " + OPEN_W, productID, sizeID, sizeID, date, workOrderID);
	}

	@Override
	public ArrayList getWorkOrdersForAvailability() throws ServerArchipelException {
		// All new orders of any origin; updateAvailability walks this list.
		return where("STATUS_ID = " + STATUS, NEW);
	}

	/** Sets the expected complete date to the latest expected date of the lines; true when it changed. */
	@Override
	public boolean updateWOExpectedCompleteDate(long workOrderID, boolean isGarmentWebDBUpdating) throws ServerArchipelException {
		// max() over an order with no lines writes null.
		return execute("update WORKORDER W set EXPECTEDCOMPLETEDATE = (select max(EXPECTEDDATE) from WORKORDERLINE L where L.WORKORDER_ID = W.WORKORDER_ID)"
				+ " where WORKORDER_ID = ?", workOrderID) > 0;
	}

	@Override
	public boolean updateWOInternalShippingDate(long workOrderID, boolean isGarmentWebDBUpdating) throws ServerArchipelException {
		// Same pattern as the expected date, using the lines' latest internal shipping date.
		return execute("update WORKORDER W set INTERNALSHIPPINGDATE = (select max(INTERNALSHIPPINGDATE) from WORKORDERLINE L where L.WORKORDER_ID = W.WORKORDER_ID)"
				+ " where WORKORDER_ID = ?", workOrderID) > 0;
	}

	/**
	 * Moves the open mounting (origin 2) and sales (origin 6) orders of the stop (second argument) to
	 * the new stop and its route control; returns per order moved its id (Long) and origin (Integer).
	 */
	@Override
	public ArrayList updateMountingAndSalesOrdersToMove(long routeControlID, long stopID, RouteControl newRouteControl, long newStopID) throws ServerArchipelException {
		ArrayList<ArrayList<Object>> moved = new ArrayList<>();
		// Open orders of origin 2 or 6 on the stop are read first and then updated one by one.
		for (Object[] row : SqlRows.rows("select WORKORDER_ID, ORIGIN from WORKORDER where STOP_ID = ? and ORIGIN in (2, 6) and" + OPEN + " order by 1", stopID)) {
			long id = ((Number) row[0]).longValue();
			// A null new route control writes null into ROUTECONTROL_ID.
			execute("update WORKORDER set STOP_ID = ?, ROUTECONTROL_ID = ? where WORKORDER_ID = ?", newStopID, newRouteControl == null ? null : newRouteControl.getID(), id);
			// Each moved order becomes a two-element list: [id as Long, origin as Integer].
			moved.add(new ArrayList<>(Arrays.asList(id, ((Number) row[1]).intValue())));
		}
		return moved;
	}

	@Override
	public void updateWorkOrdersForCancelStop(long stopID) throws ServerArchipelException {
		// Clears stop and route control for every order on the stop, open or not.
		execute("update WORKORDER set STOP_ID = null, ROUTECONTROL_ID = null where STOP_ID = ?", stopID);
	}

	@Override
	public void updateWorkOrdersForCancelStop(ArrayList stopIDs) throws ServerArchipelException {
		// The ids must be Numbers; each goes through the single-stop form.
		for (Object id : stopIDs) {
			updateWorkOrdersForCancelStop(((Number) id).longValue());
		}
	}

	@Override
	public void updateWorkOrdersForMoveStop(long stopID, long newStopID, RouteControl routeControl, int stopNumber, long routeStopID) throws ServerArchipelException {
		// Only open orders move, unlike the cancel form, which clears every order on the stop.
		execute("update WORKORDER set STOP_ID = ?, ROUTECONTROL_ID = ? where STOP_ID = ? and" + OPEN, newStopID, routeControl == null ? null : routeControl.getID(), stopID);
	}

	@Override
	public boolean isSalesNoteFromTruckLoad(long workOrderID) throws ServerArchipelException {
		// True when the order has TRUCKLOAD 'Y'.
		return exists("WORKORDER where WORKORDER_ID = ? and TRUCKLOAD = 'Y'", workOrderID);
	}

	@Override
	public void updateWorkOrderPrinted(WorkOrder wo) throws ServerArchipelException {
		execute("update WORKORDER set WORKORDERPRINTED = 'Y' where WORKORDER_ID = ?", wo.getID());
	}

	@Override
	public ArrayList<PickList> getPickListsForWorkOrder(long workOrderID, ArrayList<Long> statuses) throws ServerArchipelException {
		ArrayList<PickList> result = new ArrayList<>();
		// distinct plus ordering gives each pick list once, by id; each PickList is built from its
		// id alone.
		for (Long id : queryIDs("select distinct P.PICKLIST_ID from PICKLIST P join PICKLISTLINE L on L.PICKLIST_ID = P.PICKLIST_ID where L.WORKORDERLINE_ID in (" + LINES
				+ ") order by 1", workOrderID)) {
			result.add(new PickList(id));
		}
		return result;
	}

	@Override
	public ArrayList getWorkOrdersFromVCreatePickListRscWops(long stockRoomID, int origin) throws ServerArchipelException {
		// Same as the stock-room list above, narrowed to one origin.
		return where("PROCESSINGSTOCKROOM_ID = ? and ORIGIN = ? and NVL(PICKLISTPRINTED, 'N') = 'N' and" + OPEN, stockRoomID, origin);
	}

	@Override
	public ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stopID) throws ServerArchipelException {
		ArrayList<String> result = new ArrayList<>();
		// Returns work order numbers, not ids, as strings, lowest first.
		for (Long n : queryIDs("select WORKORDERNUMBER from WORKORDER where STOP_ID = ? and" + OPEN + " order by 1", stopID)) {
			result.add(String.valueOf(n));
		}
		return result;
	}

	@Override
	public ArrayList getOutstandingWorkOrders(long customerID, long businessUnitID, long wearerEmploymentID, int origin) throws ServerArchipelException {
		// An employment of 0 matches any; the origin must match exactly.
		return where("CUSTOMER_ID = ? and (? = 0 or WEAREREMPLOYMENT_LINK_ID = ?) and ORIGIN = ? and" + OPEN, customerID, wearerEmploymentID, wearerEmploymentID, origin);
	}

	@Override
	public void updateRouteStopForMovedRouteStop(long stopID) throws ServerArchipelException {
		// Same as cancelling the stop: stop and route control are cleared on every order of the
		// stop.
		updateWorkOrdersForCancelStop(stopID);
	}

	@Override
	public void updateWorkOrderForStopNumber(long workOrderID, int stopNumber) throws ServerArchipelException {
		execute("update WORKORDER set STOPNUMBER = ? where WORKORDER_ID = ?", stopNumber, workOrderID);
	}

	@Override
	public boolean isWorkOrderOnPicklistForOrigin(long workOrderID, int origin) throws ServerArchipelException {
		// Both must hold; the origin query runs only when the order is on a pick list.
		return isWorkOrderOnPicklist(workOrderID) && exists("WORKORDER where WORKORDER_ID = ? and ORIGIN = ?", workOrderID, origin);
	}

	@Override
	public boolean isWorkOrderPrinted(long workOrderID) throws ServerArchipelException {
		// True only when WORKORDERPRINTED is 'Y'; a null counts as not printed.
		return exists("WORKORDER where WORKORDER_ID = ? and WORKORDERPRINTED = 'Y'", workOrderID);
	}

	@Override
	public boolean existsWorkOrderLine(WearerInventory wi) throws ServerArchipelException {
		// Counts open orders only.
		return existsWorkOrderLine(wi, true);
	}

	/** Whether an (open, when asked) work order has a line replacing the wearer inventory. */
	@Override
	public boolean existsWorkOrderLine(WearerInventory wi, boolean openOnly) throws ServerArchipelException {
		// openOnly adds OPEN_W, which needs the work order aliased W.
		return exists("WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where L.OLDWEARERINVENTORY_ID = ?" + (openOnly ? " and " + OPEN_W : ""),
				wi.getID());
	}

	@Override
	public boolean existsOpenWorkOrdersForEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// Any open order of the employment makes this true.
		return countWorkOrdersOnWearer(wearerEmploymentID) > 0;
	}

	@Override
	public long getProcessingStockroom(long workOrderID) throws ServerArchipelException {
		return queryLong("select PROCESSINGSTOCKROOM_ID from WORKORDER where WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public ArrayList<WorkOrder> getWOSplitPerWorkOrder(long workOrderID) throws ServerArchipelException {
		// Orders whose SPLITFROM_ID points to the given order, as set by splitWorkOrder.
		return where("SPLITFROM_ID = ?", workOrderID);
	}

	/** A new work order, copy of the given one, taking its outstanding lines (moved to it); the old lines keep what was filled. */
	@Override
	public WorkOrder splitWorkOrder(WorkOrder wo, String remark, Date neededDate) throws ServerArchipelException {
		// Refreshes the caller's object; its id is the source of the copy.
		loadInfo(wo);
		long oldID = wo.getID();
		// A fresh object is loaded from the same id and then given id 0, so createInfo inserts it
		// as a new row holding the same header values.
		WorkOrder split = new WorkOrder();
		split.setID(oldID);
		loadInfo(split);
		split.setID(0);
		split.setRemark(remark);
		split.setNeededDate(neededDate);
		// The new number comes from WORKORDER_SEQ, not from the business-unit sequence that create
		// uses for -999.
		split.setWorkOrderNumber(queryLong("select WORKORDER_SEQ.nextval from DUAL"));
		long newID = createInfo(split);
		// Links the new order back to its source; getWOSplitPerWorkOrder reads this link.
		execute("update WORKORDER set SPLITFROM_ID = ? where WORKORDER_ID = ?", oldID, newID);
		// Only lines with nothing filled move. With lines filled 0 and 2, the first moves to the
		// new order and the second stays whole on the old one, outstanding part included.
		execute("update WORKORDERLINE L set WORKORDER_ID = ? where WORKORDER_ID = ? and NVL(QUANTITYFILLED, 0) = 0", newID, oldID);
		// Re-read, so the returned object holds what the database has after the updates.
		return byId(newID);
	}

	/** Sets the replacement flag on the lines of the replacement work order. */
	@Override
	public void updateReplacementWOLs(long workOrderID) throws ServerArchipelException {
		// Every line of the order gets the flag.
		execute("update WORKORDERLINE set REPLACEMENT = 'Y' where WORKORDER_ID = ?", workOrderID);
	}

	/** The wearer inventories the replacement work order replaces. */
	@Override
	public ArrayList<Long> getInfoAboutReplacementWO(long workOrderID) throws ServerArchipelException {
		// Ids of the wearer inventories that the order's lines point to, lowest first.
		return queryIDs("select OLDWEARERINVENTORY_ID from WORKORDERLINE where WORKORDER_ID = ? and OLDWEARERINVENTORY_ID is not null order by 1", workOrderID);
	}

	/** The quantity reserved for the stock reservation per grade by lines of other work orders (ids not given) needed up to the date. */
	@Override
	public int getQtyTotalReservedOthers(long srgID, boolean forCompanyRent, ArrayList workOrderIDs, Date date, boolean isIntervalDays) throws ServerArchipelException {
		// A null date drops the date test; the date is bound twice, for "? is null or ... <= ?".
		// The IN condition on the given ids is built by getEquivalentINStatement with true.
		return (int) queryLong("select NVL(sum(R.QUANTITY), 0) from WORKORDERLINERESERVATION R join WORKORDERLINE L on L.WORKORDERLINE_ID = R.WORKORDERLINE_ID"
				+ " join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where R.STOCKRESERVATIONPERGRADE_ID = ? and (? is null or W.NEEDEDDATE <= ?) and "
				+ getEquivalentINStatement("W.WORKORDER_ID", workOrderIDs, true), srgID, date, date);
	}

	/** A new work order goes in progress once all its outstanding lines have stock reserved. */
	@Override
	public void updateWorkOrderAvailability(WorkOrder wo) throws ServerArchipelException {
		// NOT EXISTS looks for a line whose outstanding quantity exceeds its reserved sum:
		// outstanding 5 with 5 reserved passes, while 4 reserved holds the order back. The status
		// is set whatever it currently is, and an order with no lines passes.
		execute("update WORKORDER W set STATUS_ID = " + STATUS + " where WORKORDER_ID = ? and not exists (select 1 from WORKORDERLINE L where L.WORKORDER_ID = W.WORKORDER_ID"
				+ " and " + OUTSTANDING + " > (select NVL(sum(R.QUANTITY), 0) from WORKORDERLINERESERVATION R where R.WORKORDERLINE_ID = L.WORKORDERLINE_ID))", IN_PROGRESS,
				wo.getID());
	}

	@Override
	public ArrayList getCollectionForWeb(SelectionCriteria sc, Language language, boolean isCompanyRent, long customerID, long customerNumber) throws ServerArchipelException {
		// The customer id is concatenated into the text as a number, not bound.
		return query(getSelect() + " where CUSTOMER_ID = " + customerID, sc);
	}

	@Override
	public boolean existWorkOrdersAndPackNotesForCancelStop(Stop stop) throws ServerArchipelException {
		// True when the stop has at least one open order.
		return !getWorkOrdersAndPackNotesForCancelStop(stop.getID()).isEmpty();
	}

	@Override
	public void updateWorkOrdersForMoveWearerEmployment(ArrayList workOrders, WearerEmployment we) throws ServerArchipelException {
		// One update per order; each element must be a PersistentObject.
		for (Object o : workOrders) {
			execute("update WORKORDER set WEAREREMPLOYMENT_LINK_ID = ? where WORKORDER_ID = ?", we.getID(), ((PersistentObject) o).getID());
		}
	}

	@Override
	public ArrayList getWorkOrdersForSRG(long srgID) throws ServerArchipelException {
		// Orders having any line reserved against that reservation per grade, open or not.
		return where("WORKORDER_ID in (select L.WORKORDER_ID from WORKORDERLINE L join WORKORDERLINERESERVATION R on R.WORKORDERLINE_ID = L.WORKORDERLINE_ID"
				+ " where R.STOCKRESERVATIONPERGRADE_ID = ?)", srgID);
	}

	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc, boolean isHeaderTableExist, boolean isLineTableExist, int numberFromEnum) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public ArrayList getPickedLocationsForWorkOrder(long workOrderID, int origin) throws ServerArchipelException {
		// Rows of work order line id, location id and quantity picked, only for locations with a
		// positive pick.
		return new ArrayList<>(SqlRows.rows("select L.WORKORDERLINE_ID, P.STOCKROOMLOCATION_ID, P.QTYPICKED from PICKLISTLINE L join PICKLISTLINELOCATION P"
				+ " on P.PICKLISTLINE_ID = L.PICKLISTLINE_ID where L.WORKORDERLINE_ID in (" + LINES + ") and NVL(P.QTYPICKED, 0) > 0 order by 1", workOrderID));
	}

	@Override
	public boolean hasEmblemAttachedAC(long workOrderID) throws ServerArchipelException {
		// True when any of the order's lines has an emblem.
		return exists("WORKORDERLINEEMBLEM where WORKORDERLINE_ID in (" + LINES + ")", workOrderID);
	}

	@Override
	public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long stockRoomID, Timestamp since) throws ServerArchipelException {
		ArrayList<DTONumber> result = new ArrayList<>();
		// A null since turns the entry-date filter off; each row becomes a DTONumber of id and
		// number.
		for (Object[] row : SqlRows.rows("select WORKORDER_ID, WORKORDERNUMBER from WORKORDER where PROCESSINGSTOCKROOM_ID = ? and NVL(PICKLISTPRINTED, 'N') = 'N'"
				+ " and (? is null or ENTRYDATE >= ?) and" + OPEN + " order by 1", stockRoomID, since, since)) {
			result.add(new DTONumber(SqlRows.toLong(row[0]), SqlRows.toLong(row[1])));
		}
		return result;
	}

	@Override
	public WorkOrder getWorkOrderForPushOrder(long customerID) throws ServerArchipelException {
		// The customer's new push order, as found by checkPushOrder.
		return checkPushOrder(customerID);
	}

	@Override
	public long getCustomerNumberForWO(long workOrderID) throws ServerArchipelException {
		return queryLong("select C.CUSTOMERNUMBER from CUSTOMER C join WORKORDER W on W.CUSTOMER_ID = C.CUSTOMER_ID where W.WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public boolean pickListCreatedForWorkOrder(long workOrderID) throws ServerArchipelException {
		// Same test as isWorkOrderOnPicklist.
		return isWorkOrderOnPicklist(workOrderID);
	}

	@Override
	public void loadDetailsForSales(WorkOrder wo) throws ServerArchipelException {
		// Header, then lines.
		loadInfo(wo);
		loadLines(wo);
	}

	@Override
	public boolean isWOBillToCustomerRelated(long workOrderID) throws ServerArchipelException {
		return exists("WORKORDER where WORKORDER_ID = ? and BILLTOCUSTOMERRELATED = 'Y'", workOrderID);
	}

	@Override
	public void updateWorkOrderTransportCostAndWeight(long workOrderID, double transportCost, double weight) throws ServerArchipelException {
		execute("update WORKORDER set TRANSPORTCOST = ?, WEIGHT = ? where WORKORDER_ID = ?", transportCost, weight, workOrderID);
	}

	@Override
	public void loadWorkOrderMinimalInfo(WorkOrder wo) throws ServerArchipelException {
		loadInfo(wo);
	}

	@Override
	public void updateWorkOrdersPickingPool(SelectionCriteria sc, int added) throws ServerArchipelException {
		// Whole orders are loaded only to get their ids; then one update runs per order.
		for (WorkOrder wo : getCollection(sc)) {
			execute("update WORKORDER set ADDEDTOITEMPICKINGPOOL = ? where WORKORDER_ID = ?", added, wo.getID());
		}
	}

	/** The outstanding quantity of the product (and size) on open work orders of the stock room. */
	@Override
	public long getOrderedQty(long stockRoomID, long productID, long sizeID, int origin, long customerID) throws ServerArchipelException {
		// Size 0 covers every size; only open orders of the processing stock room count.
		return queryLong("select NVL(sum(" + OUTSTANDING + "), 0) from WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where W.PROCESSINGSTOCKROOM_ID = ?"
				+ " and L.PRODUCT_LINK_ID = ? and (? = 0 or L.SIZEDEFINITION_LINK_ID = ?) and " + OPEN_W, stockRoomID, productID, sizeID, sizeID);
	}

	@Override
	public long getOrderedQtyByReservation(long stockRoomID, long productID, long sizeID, int origin, long customerID) throws ServerArchipelException {
		// Sums reserved quantities, without the open-order test that getOrderedQty applies.
		return queryLong("select NVL(sum(R.QUANTITY), 0) from WORKORDERLINERESERVATION R join WORKORDERLINE L on L.WORKORDERLINE_ID = R.WORKORDERLINE_ID join WORKORDER W"
				+ " on W.WORKORDER_ID = L.WORKORDER_ID where W.PROCESSINGSTOCKROOM_ID = ? and L.PRODUCT_LINK_ID = ? and (? = 0 or L.SIZEDEFINITION_LINK_ID = ?)",
				stockRoomID, productID, sizeID, sizeID);
	}

	/** Marks the work order as archived (the archive itself is written by the report server). */
	@Override
	public void exportToSaperionPDFArchiving(SendReportsFromServer sender, long workOrderID, ProcessSaperionPDFArchiving process) throws ServerArchipelException {
		execute("update WORKORDER set ARCHIVED = 'Y' where WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public void updateWorkOrderStatus(WorkOrder wo) throws ServerArchipelException {
		// A null status clears STATUS_ID.
		execute("update WORKORDER set STATUS_ID = ? where WORKORDER_ID = ?", wo.getStatus() == null ? null : wo.getStatus().getID(), wo.getID());
	}

	@Override
	public void updateWorkOrderForAC(ArrayList workOrders) throws ServerArchipelException {
		// Each element must be a WorkOrder.
		for (Object o : workOrders) {
			storeInfo((WorkOrder) o);
		}
	}

	@Override
	public void updateOpportunity(List<WorkOrder> workOrders, String opportunity) throws ServerArchipelException {
		for (WorkOrder wo : workOrders) {
			// One update per order, all getting the same opportunity value.
			execute("update WORKORDER set OPPORTUNITY = ? where WORKORDER_ID = ?", opportunity, wo.getID());
		}
	}

	@Override
	public Date getWorkOrderNeededDate(long workOrderID) throws ServerArchipelException {
		// Null for an unknown id.
		WorkOrder wo = byId(workOrderID);
		return wo == null ? null : wo.getNeededDate();
	}

	@Override
	public Date getFirstNeededDateForSlowMovers(long srgID) throws ServerArchipelException {
		// Same query as getFirstNeededDate, with the flag set to true.
		return getFirstNeededDate(srgID, true);
	}

	@Override
	public boolean isWorkOrderCompletelyPicked(long workOrderID) throws ServerArchipelException {
		// Completely picked means no line has less picked than outstanding; an order with no lines
		// counts as completely picked.
		return !exists("WORKORDERLINE L where L.WORKORDER_ID = ? and NVL(L.QUANTITYPICKED, 0) < " + OUTSTANDING, workOrderID);
	}

	@Override
	public boolean canPartiallyPickWO(VCreatePickList newPickListLine) throws ServerArchipelException {
		return exists("WORKORDER where WORKORDER_ID = ? and ALLOWPHASEDDELIVERY = 'Y'", newPickListLine.getID());
	}

	@Override
	public void updateWOPicked(long workOrderID) throws ServerArchipelException {
		// Sets picked (15) with no check of the lines.
		setStatus(workOrderID, PICKED);
	}

	@Override
	public int getStockMoveItemsIntoTransit(long workOrderID) throws ServerArchipelException {
		// Sums picked over all lines, whether filled or not.
		return (int) queryLong("select NVL(sum(QUANTITYPICKED), 0) from WORKORDERLINE where WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public WorkOrder getWOForShipmentList(long workOrderNumber, long customerID, long businessUnitID) throws ServerArchipelException {
		// Customer 0 matches any; returns the first match by id.
		return one("WORKORDERNUMBER = ? and (? = 0 or CUSTOMER_ID = ?)", workOrderNumber, customerID, customerID);
	}

	@Override
	public void updateWorkOrderExecutedBy(long workOrderID) throws ServerArchipelException {
		// EXECUTEDBY gets the current timestamp.
		execute("update WORKORDER set EXECUTEDBY = CURRENT_TIMESTAMP where WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public long getQuantityFilledForWO(List<Long> workOrderIDs) throws ServerArchipelException {
		// Total filled over the given orders, built with an IN condition.
		return queryLong("select NVL(sum(QUANTITYFILLED), 0) from WORKORDERLINE where " + getEquivalentINStatement("WORKORDER_ID", workOrderIDs, false));
	}

	/** Whether the work orders have no line on a purchase order yet (they can be cancelled). */
	@Override
	public boolean checkPurchaseOrderForCancel(ArrayList workOrderIDs) throws ServerArchipelException {
		// Any line of these orders linked to a purchase order line makes this false.
		return !exists("WORKORDERLINE where PURCHASEORDERLINE_ID is not null and " + getEquivalentINStatement("WORKORDER_ID", workOrderIDs, false));
	}

	@Override
	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long customerID, long businessUnitID, long stockroomID, long itemID, long deliveryToStockroomID)
			throws ServerArchipelException {
		// Passes false and crew pool 0.
		return calculateDefaultDeliveryDate(customerID, businessUnitID, stockroomID, itemID, deliveryToStockroomID, false, 0);
	}

	/** The next delivery day of the customer from today (today when none is defined). */
	@Override
	public DTOWorkOrderDelivery calculateDefaultDeliveryDate(long customerID, long businessUnitID, long stockroomID, long itemID, long deliveryToStockroomID,
			boolean isGarmentWebDBUpdating, long crewPoolID) throws ServerArchipelException {
		DTOWorkOrderDelivery dto = new DTOWorkOrderDelivery();
		// For each delivery day, (DAY_ID − today's ISO weekday + 7) mod 7 is the number of days
		// until it, taking DAY_ID on the same 1–7 scale; min picks the nearest. On a Wednesday
		// (3), days 1 and 5 give 5 and 2, so 2 days ahead. A delivery day of today gives 0, and no
		// rows give 0 through NVL.
		long days = queryLong("select NVL(min(mod(DAY_ID - extract(ISO_DAY_OF_WEEK from CURRENT_DATE) + 7, 7)), 0) from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ?",
				customerID);
		// Adds whole days in milliseconds to the current time, so the date keeps today's time of
		// day.
		dto.setDefaultDeliveryDate(new Date(System.currentTimeMillis() + days * 86400000L));
		return dto;
	}

	@Override
	public void updateWOApprovedByWEBSupervisor(WorkOrder wo, String webUserName) throws ServerArchipelException {
		// Approval flag and web user name are written together.
		execute("update WORKORDER set APPROVEDBYCUSTOMER = 'Y', WEBUSERNAME = ? where WORKORDER_ID = ?", webUserName, wo.getID());
	}

	@Override
	public void updateWorkOrderRemark(long workOrderID, String remark) throws ServerArchipelException {
		execute("update WORKORDER set REMARK = ? where WORKORDER_ID = ?", remark, workOrderID);
	}

	@Override
	public WorkOrder getMinimumInfoForAvailability(long workOrderID) throws ServerArchipelException {
		return byId(workOrderID);
	}

	@Override
	public void updateWorkOrderInvoiceBusinessUnit(long workOrderID, long businessUnitID) throws ServerArchipelException {
		execute("update WORKORDER set INVOICEBUSINESSUNIT_ID = ? where WORKORDER_ID = ?", businessUnitID, workOrderID);
	}

	@Override
	public double getSalesOrderLinesTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException {
		// Net of all lines, using NET.
		return amount(NET, workOrderID);
	}

	@Override
	public double getSalesOrderLinesEmblemTotalNetAmount(long workOrderID) throws ServerArchipelException, SQLException {
		// Each emblem's price times its requested quantity takes the discount of the line it
		// belongs to.
		return queryDouble("select NVL(sum(NVL(E.SALESPRICE, 0) * NVL(E.QTYREQUESTED, 0) * (1 - NVL(L.DISCOUNT, 0) / 100)), 0) from WORKORDERLINEEMBLEM E join WORKORDERLINE L"
				+ " on L.WORKORDERLINE_ID = E.WORKORDERLINE_ID where L.WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public double getSalesOrderTotalVAT(long workOrderID, long businessUnitID) throws ServerArchipelException, SQLException {
		// VAT is gross minus net, so the net total is computed twice, once inside the gross.
		return getSalesOrderTotalGrossAmount(workOrderID, businessUnitID) - getSalesOrderTotalNetAmount(workOrderID, businessUnitID);
	}

	@Override
	public double getSalesOrderTotalNetAmount(long workOrderID, long businessUnitID) throws ServerArchipelException, SQLException {
		// Lines, emblems and transport cost added up: 54 + 6 + 10 gives 70.
		return getSalesOrderLinesTotalNetAmount(workOrderID) + getSalesOrderLinesEmblemTotalNetAmount(workOrderID) + getSalesOrderTransportCosts(workOrderID, businessUnitID);
	}

	/** Net amount plus the VAT at the rate of the customer's tax group (none: no VAT). */
	@Override
	public double getSalesOrderTotalGrossAmount(long workOrderID, long businessUnitID) throws ServerArchipelException, SQLException {
		// max() takes one rate when the customer has several tax groups, and no group gives rate
		// 0. Net 70 at rate 21 gives 70 * 1.21 = 84.7.
		return getSalesOrderTotalNetAmount(workOrderID, businessUnitID) * (1 + queryDouble("select NVL(max(T.TAXRATE), 0) from TAXGROUP T join CUSTOMERTAXGROUP C"
				+ " on C.TAXGROUP_ID = T.TAXGROUP_ID join WORKORDER W on W.CUSTOMER_ID = C.CUSTOMER_ID where W.WORKORDER_ID = ?", workOrderID) / 100);
	}

	@Override
	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException {
		// Only lines with a matching product-size row add weight, namely theoretical weight times
		// ordered quantity.
		return queryDouble("select NVL(sum(P.THEORETICALWEIGHT * L.QUANTITYORDERED), 0) from WORKORDERLINE L join PRODUCTSIZE P on P.PRODUCT_ID = L.PRODUCT_LINK_ID"
				+ " and P.SIZEDEFINITION_ID = L.SIZEDEFINITION_LINK_ID where L.WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public double getSalesOrderTransportCosts(long workOrderID, long businessUnitID) throws ServerArchipelException {
		// NVL makes an empty transport cost 0.
		return queryDouble("select NVL(TRANSPORTCOST, 0) from WORKORDER where WORKORDER_ID = ?", workOrderID);
	}

	/** The weight times the unit price per weight. */
	@Override
	public double getSalesOrderDeliveryTermUnitPrice(long workOrderID, double unitPrice, Date creationDate) throws ServerArchipelException {
		// Weight 12.5 at a unit price of 2 gives 25.
		return getSalesOrderLinesWeight(workOrderID) * unitPrice;
	}

	@Override
	public double getSalesOrderLinesTotalAmount(long workOrderID) throws ServerArchipelException {
		// Line amounts before discount.
		return amount("NVL(L.SALESPRICE, 0) * NVL(L.QUANTITYORDERED, 0)", workOrderID);
	}

	@Override
	public double getSalesOrderLinesTotalDiscount(long workOrderID) throws ServerArchipelException {
		// Discount is the amount before discount minus the net: price 20, quantity 3 and 10% give
		// 60 − 54 = 6.
		return getSalesOrderLinesTotalAmount(workOrderID) - amount(NET, workOrderID);
	}

	@Override
	public double getSalesOrderLinesEmblemTotalAmount(long workOrderID) throws ServerArchipelException {
		// Emblem amounts of all the order's lines, before discount.
		return queryDouble("select NVL(sum(NVL(E.SALESPRICE, 0) * NVL(E.QTYREQUESTED, 0)), 0) from WORKORDERLINEEMBLEM E where E.WORKORDERLINE_ID in (" + LINES + ")",
				workOrderID);
	}

	@Override
	public double getSalesOrderLinesEmblemTotalDiscount(long workOrderID, long businessUnitID) throws ServerArchipelException {
		// Each emblem's discount uses the discount percent of its line.
		return queryDouble("select NVL(sum(NVL(E.SALESPRICE, 0) * NVL(E.QTYREQUESTED, 0) * NVL(L.DISCOUNT, 0) / 100), 0) from WORKORDERLINEEMBLEM E join WORKORDERLINE L"
				+ " on L.WORKORDERLINE_ID = E.WORKORDERLINE_ID where L.WORKORDER_ID = ?", workOrderID);
	}

	/** The new push order (origin 5) of the customer, or null. */
	@Override
	public WorkOrder checkPushOrder(long customerID) throws ServerArchipelException {
		// The first match by id when the customer has several.
		return one("CUSTOMER_ID = ? and ORIGIN = 5 and STATUS_ID = " + STATUS, customerID, NEW);
	}

	/** The new replenishment work order (origin 4) of the stock room, created when missing and asked. */
	@Override
	public WorkOrder getReplenishmentWorkOrderNew(long stockRoomID, long businessUnitID, boolean create, boolean isGarmentWebDBUpdating) throws ServerArchipelException {
		// Looks up first; it inserts only when none exists and create is true.
		WorkOrder wo = one("PROCESSINGSTOCKROOM_ID = ? and ORIGIN = 4 and STATUS_ID = " + STATUS, stockRoomID, NEW);
		if (wo == null && create) {
			// Only origin, stock room and unit are set here; createWOReplenishment adds status,
			// number and entry date.
			wo = new WorkOrder();
			wo.setOrigin(4);
			wo.setProcessingStockRoom(new obvatia.bl.garment.StockRoom(stockRoomID));
			wo.setBusinessUnit(new obvatia.bl.plant.BusinessUnit(businessUnitID));
			wo = createWOReplenishment(wo);
		}
		return wo;
	}

	@Override
	public ArrayList<WorkOrderLine> getWorkOrderLinesForAdvancedPurchasingPO(long purchaseOrderHeaderID) throws ServerArchipelException {
		ArrayList<WorkOrderLine> lines = new ArrayList<>();
		// For each work order id on the purchase order header, its purchase lines are appended.
		for (Long id : pdWorkOrderLine.getWorkOrderIDsPerPurchaseOrderIDs(purchaseOrderHeaderID)) {
			lines.addAll(pdWorkOrderLine.getPurchaseWorkOrderLines(id, purchaseOrderHeaderID));
		}
		return lines;
	}

	@Override
	public ArrayList<DTOWorkOrderSalesNotesTable> getAllWorkordersForMaintainSalesNotes(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DTOWorkOrderSalesNotesTable> result = new ArrayList<>();
		for (WorkOrder wo : query(getSelect() + " where ORIGIN = 1", sc)) {
			result.add(new DTOWorkOrderSalesNotesTable());
		}
		return result;
	}

	/** Creates the work order new, with a number and today's entry date. */
	@Override
	public WorkOrder createWOReplenishment(WorkOrder wo) throws ServerArchipelException {
		// The status id of new is fetched by selecting the STATUS subquery from DUAL.
		wo.setStatus(new Status(queryLong("select " + STATUS + " from DUAL", NEW)));
		// WORKORDER_SEQ, not the business-unit sequence that create uses for -999.
		wo.setWorkOrderNumber(queryLong("select WORKORDER_SEQ.nextval from DUAL"));
		// Entry date is the current date and time of the application server.
		wo.setEntryDate(new Date(System.currentTimeMillis()));
		// Returns the same object after createInfo.
		createInfo(wo);
		return wo;
	}

	@Override
	public WorkOrder createWOForInternalPO(Connection con, Date neededDate, long customerID, long businessUnitID, long stockRoomID, long defaultStockroomOfItemID,
			long serialNumberID, long amount, String remark, int origin, Date requestDate, long purchaseOrderID, int buyOrComp, long salesNoteID, long salesNoteLineId)
			throws ServerArchipelException, SQLException {
		// Sets dates, customer (0 gives none), unit, stock room, remark and origin;
		// createWOReplenishment then adds status new, a number and the entry date.
		WorkOrder wo = new WorkOrder();
		wo.setNeededDate(neededDate);
		wo.setRequestDate(requestDate);
		wo.setCustomer(customerID == 0 ? null : new obvatia.bl.customer.Customer(customerID));
		wo.setBusinessUnit(new obvatia.bl.plant.BusinessUnit(businessUnitID));
		wo.setProcessingStockRoom(new obvatia.bl.garment.StockRoom(stockRoomID));
		wo.setRemark(remark);
		wo.setOrigin(origin);
		return createWOReplenishment(wo);
	}

	@Override
	public void updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(long workOrderID, int status) throws ServerArchipelException {
		// Recomputes the expected complete date from the order's lines.
		updateWOExpectedCompleteDate(workOrderID, true);
	}

	@Override
	public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDate(long purchaseOrderHeaderID, int status) throws ServerArchipelException {
		// Orders with any line on a line of that purchase order header.
		return where("WORKORDER_ID in (select L.WORKORDER_ID from WORKORDERLINE L join PURCHASEORDERLINE P on P.PURCHASEORDERLINE_ID = L.PURCHASEORDERLINE_ID"
				+ " where P.PURCHASEORDERHEADER_ID = ?)", purchaseOrderHeaderID);
	}

	@Override
	public List<WorkOrder> getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(long purchaseOrderHeaderID, int status) throws ServerArchipelException {
		return getWOInfoForUpdateExpectedCompleteDate(purchaseOrderHeaderID, status);
	}

	@Override
	public Plant getPlantForWOProcessingStockroom(long workOrderID) throws ServerArchipelException {
		// A plant id of 0 gives null.
		long id = queryLong("select S.PLANT_ID from STOCKROOM S join WORKORDER W on W.PROCESSINGSTOCKROOM_ID = S.STOCKROOM_ID where W.WORKORDER_ID = ?", workOrderID);
		return id == 0 ? null : new Plant(id);
	}

	@Override
	public void updateExpectedDate(long workOrderID, Date expectedCompleteDate) throws ServerArchipelException {
		execute("update WORKORDER set EXPECTEDCOMPLETEDATE = ? where WORKORDER_ID = ?", expectedCompleteDate, workOrderID);
	}

	@Override
	public WorkOrder getWorkOrderByNumber(long number) throws ServerArchipelException {
		// The lowest id when a number repeats.
		return one("WORKORDERNUMBER = ?", number);
	}

	@Override
	public boolean isWorkOrderShipped(long workOrderID) throws ServerArchipelException {
		// True when any line of the order is on a shipment list.
		return exists("SHIPMENTLISTLINE where WORKORDERLINE_ID in (" + LINES + ")", workOrderID);
	}

	@Override
	public WorkOrder getWorkOrderForShippingStockroomWS(long workOrderNumber) throws ServerArchipelException {
		return getWorkOrderByNumber(workOrderNumber);
	}

	@Override
	public WorkOrder getWorkOrderShipToInfoForBOWOL(long workOrderLineID) throws ServerArchipelException {
		// The order the given line belongs to.
		return one("WORKORDER_ID = (select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = ?)", workOrderLineID);
	}

	@Override
	public WorkOrder getWorkOrderShipToInfoForBOWOLE(long workOrderLineEmblemID) throws ServerArchipelException {
		// The order of the line the given emblem belongs to.
		return one("WORKORDER_ID = (select L.WORKORDER_ID from WORKORDERLINE L join WORKORDERLINEEMBLEM E on E.WORKORDERLINE_ID = L.WORKORDERLINE_ID"
				+ " where E.WORKORDERLINEEMBLEM_ID = ?)", workOrderLineEmblemID);
	}

	@Override
	public void updateWorkOrderStatusToApproved(long workOrderID) throws ServerArchipelException {
		// Writes the approval flag only; the status stays as it is.
		execute("update WORKORDER set APPROVEDBYCUSTOMER = 'Y' where WORKORDER_ID = ?", workOrderID);
	}

	/** The visit address of the work order's customer. */
	@Override
	public Address getDeliveryAddressFormWorkOrder(WorkOrder wo) throws ServerArchipelException {
		// A visit address id of 0 gives null.
		long id = queryLong("select C.VISITADDRESS_ID from CUSTOMER C join WORKORDER W on W.CUSTOMER_ID = C.CUSTOMER_ID where W.WORKORDER_ID = ?", wo.getID());
		return id == 0 ? null : new Address(id);
	}

	@Override
	public boolean hasEmblemTemplate(WorkOrder wo) throws ServerArchipelException {
		// True when any line has an emblem template.
		return exists("WORKORDERLINE where WORKORDER_ID = ? and EMBLEMTEMPLATE_ID is not null", wo.getID());
	}

	@Override
	public boolean hasOpenWOL(long workOrderID) throws ServerArchipelException {
		// True when any line has a positive outstanding quantity.
		return exists("WORKORDERLINE L where L.WORKORDER_ID = ? and " + OUTSTANDING + " > 0", workOrderID);
	}

	@Override
	public boolean hasApprovedWOL(long workOrderID) throws ServerArchipelException {
		// APPROVALSTATUS 1 counts as approved; null counts as 0.
		return exists("WORKORDERLINE where WORKORDER_ID = ? and NVL(APPROVALSTATUS, 0) = 1", workOrderID);
	}

	@Override
	public WorkOrder getWOInfoForPOExportPOS(long workOrderID) throws ServerArchipelException {
		return byId(workOrderID);
	}

	@Override
	public void updateWorkOrderDeliverFromToStock(long workOrderID, long deliverFrom) throws ServerArchipelException {
		execute("update WORKORDER set DELIVERFROM = ? where WORKORDER_ID = ?", deliverFrom, workOrderID);
	}

	@Override
	public List dynamicGetCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	@Override
	public boolean existWorkOrdersOnWearer(long wearerEmploymentID) throws ServerArchipelException {
		return exists("WORKORDER where WEAREREMPLOYMENT_LINK_ID = ?", wearerEmploymentID);
	}

	@Override
	public DTOFinancialInputFields getFinancialInputFields(long workOrderID, long businessUnitID) throws ServerArchipelException {
		return byId(workOrderID) == null ? null : new DTOFinancialInputFields();
	}

	@Override
	public ArrayList<WorkOrder> getWorkOrdersForPrintingWithGarmentPickListReport(long stockRoomID) throws ServerArchipelException {
		// Open orders of the stock room whose pick list is not yet printed.
		return where("PROCESSINGSTOCKROOM_ID = ? and NVL(PICKLISTPRINTED, 'N') = 'N' and" + OPEN, stockRoomID);
	}

	/** Whether the work order has a line replacing an inventory line of the wearer employment with customer-owned garments in circulation. */
	@Override
	public boolean existsCOGItemReplacedByWorkOrder(long workOrderID, long wearerEmploymentID) throws ServerArchipelException {
		// Only inventory rows of that employment with a positive CIRCINVCOG count.
		return exists("WORKORDERLINE L join WEARERINVENTORY I on I.WEARERINVENTORY_ID = L.OLDWEARERINVENTORY_ID where L.WORKORDER_ID = ? and I.WEAREREMPLOYMENT_ID = ?"
				+ " and NVL(I.CIRCINVCOG, 0) > 0", workOrderID, wearerEmploymentID);
	}

	@Override
	public boolean isReplacementWorkOrder(long workOrderID) throws ServerArchipelException {
		// True only when REPLACEMENT is 'Y' on the header.
		return exists("WORKORDER where WORKORDER_ID = ? and REPLACEMENT = 'Y'", workOrderID);
	}

	/** The route check-in approved (status code 10 or 05) or rejected (40) the work order. */
	@Override
	public void updateWorkOrderFromWebClientX(long workOrderID, String statusCode, boolean rejected) throws ServerArchipelException {
		// Bound as status code, then Y/N (rejected writes 'N'), then id.
		execute("update WORKORDER set STATUS_ID = " + STATUS + ", APPROVEDBYCUSTOMER = ? where WORKORDER_ID = ?", statusCode, rejected ? "N" : "Y", workOrderID);
	}

	@Override
	public void updateWIReduceMaxInventoryIncrease(long workOrderID) throws ServerArchipelException {
		// Every wearer inventory that one of the order's lines replaces gets the flag.
		execute("update WEARERINVENTORY set REDUCEMAXINVENTORY = 'Y' where WEARERINVENTORY_ID in (select OLDWEARERINVENTORY_ID from WORKORDERLINE where WORKORDER_ID = ?)",
				workOrderID);
	}

	@Override
	public List<WorkOrder> getReplacementWorkOrdersForNonUniqueItems(long wearerEmploymentID) throws ServerArchipelException {
		// Open replacement orders of the employment.
		return where("WEAREREMPLOYMENT_LINK_ID = ? and REPLACEMENT = 'Y' and" + OPEN, wearerEmploymentID);
	}

	@Override
	public WorkOrderResponseDTO getWorkOrderInfoForWOF(long workOrderID) throws ServerArchipelException {
		return byId(workOrderID) == null ? null : new WorkOrderResponseDTO();
	}

	@Override
	public WorkOrderValidationInfoDTO getWorkOrderValidationInfo(long workOrderID) throws ServerArchipelException {
		return byId(workOrderID) == null ? null : new WorkOrderValidationInfoDTO();
	}

	@Override
	public boolean isInvoiceHeaderSalesType(long invoiceHeaderID) throws ServerArchipelException {
		// True when a sales-history line of the invoice belongs to an order of origin 6 or 7.
		return exists("WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where W.ORIGIN in (6, 7) and L.WORKORDERLINE_ID in"
				+ " (select WORKORDERLINE_ID from GARMENTSALESHISTORY where INVOICEHEADER_ID = ?)", invoiceHeaderID);
	}

	@Override
	public void loadWODataAfterApproval(WorkOrder wo, long l) throws ServerArchipelException {
		// Header, then lines.
		loadInfo(wo);
		loadLines(wo);
	}

	@Override
	public List<WorkOrder> getNewWorkOrders(long customerID) throws ServerArchipelException {
		// New orders of the customer, of any origin.
		return where("CUSTOMER_ID = ? and STATUS_ID = " + STATUS, customerID, NEW);
	}

	@Override
	public boolean existsInProgressWorkOrders(long customerID) throws ServerArchipelException {
		// STATUS is bound after the customer id.
		return exists("WORKORDER where CUSTOMER_ID = ? and STATUS_ID = " + STATUS, customerID, IN_PROGRESS);
	}

	@Override
	public boolean hasInactiveWearerInventory(long workOrderID) throws ServerArchipelException {
		// True when a line replaces an inventory row that has an inactive date.
		return exists("WORKORDERLINE L join WEARERINVENTORY I on I.WEARERINVENTORY_ID = L.OLDWEARERINVENTORY_ID where L.WORKORDER_ID = ? and I.DATEINACTIVE is not null",
				workOrderID);
	}

	/** Per sales note (work order): the work orders filled with it (itself). */
	@Override
	public Map<Long, List<Long>> getDeliveryNotesIDsPerSalesNote(Set<Long> salesNoteIDs) throws ServerArchipelException {
		Map<Long, List<Long>> result = new HashMap<>();
		// Each id found becomes a key mapping to a one-element list holding itself; given ids with
		// no work order row are left out of the map.
		for (Long id : queryIDs("select WORKORDER_ID from WORKORDER where " + getEquivalentINStatement("WORKORDER_ID", new ArrayList<>(salesNoteIDs), false))) {
			result.put(id, new ArrayList<>(List.of(id)));
		}
		return result;
	}

	/** The reference numbers of the sales notes of the delivery notes, comma separated. */
	@Override
	public String getReferenceNumberForInvoice(List<Long> deliveryNoteIDs) throws ServerArchipelException {
		List<String> refs = new ArrayList<>();
		// distinct drops repeated references and nulls are filtered out; no match gives an empty
		// string.
		for (Object[] row : SqlRows.rows("select distinct REFERENCENUMBER from WORKORDER where REFERENCENUMBER is not null and WORKORDER_ID in (select SALESNOTE_ID"
				+ " from PACKINGNOTE where " + getEquivalentINStatement("PACKINGNOTE_ID", deliveryNoteIDs, false) + ")")) {
			refs.add(SqlRows.str(row[0]));
		}
		return String.join(", ", refs);
	}

	@Override
	public int getStartRentForWorkOrderID(long workOrderID) throws ServerArchipelException {
		// NVL makes an empty value 0.
		return (int) queryLong("select NVL(STARTRENTFROM, 0) from WORKORDER where WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public boolean existsSequence(String name) throws ServerArchipelException {
		// The name is upper-cased before being compared in INFORMATION_SCHEMA.SEQUENCES.
		return exists("INFORMATION_SCHEMA.SEQUENCES where SEQUENCE_NAME = ?", name.toUpperCase());
	}

	@Override
	public String getSequenceNextNumber(String name) throws ServerArchipelException {
		// The name is concatenated into the SQL text, so only word characters are accepted:
		// SEQ_WORKORDER_A1 passes, while a name with a space or a dot throws.
		if (!name.matches("\\w+")) {
			throw new ServerArchipelException("Invalid sequence name: " + name);
		}
		// The next value of the named sequence, returned as a decimal string.
		return String.valueOf(queryLong("select " + name + ".nextval from DUAL"));
	}
}
