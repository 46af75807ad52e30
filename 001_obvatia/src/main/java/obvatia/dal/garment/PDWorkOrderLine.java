/*
 * Reads and writes work order lines with SQL through the query, queryLong, queryIDs and execute
 * helpers of the mapped base. Most list queries go through where, which adds the shared select and
 * orders by line id, and through first, which takes the lowest id. OUTSTANDING is the shared test
 * for quantity left: a line is active when ordered minus filled minus cancelled is positive.
 * Purchasing links unlinked lines to a purchase request by reservation, then links the request's
 * lines to the purchase order line made from it. Cancelled, substituted and picked-to-filled
 * updates add to the stored values rather than overwrite them.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Product;
import obvatia.dal.product.SqlRows;
import obvatia.dto.webx.WorkOrderLineRouteCheckInDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import obvatia.dto.wof.response.WorkOrderLineDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Work order lines (WORKORDERLINE): product and size ordered, quantities ordered, picked, filled and
 * cancelled; a line is linked to a purchase request (PURCHASEREQUEST_ID) or purchase order line while it
 * waits for stock, and its stock reservations are in WORKORDERLINERESERVATION.
 */
@Repository
public class PDWorkOrderLine extends MappedPD<WorkOrderLine> implements IPDWorkOrderLine {

	/** Quantity still to deliver. */
	private static final String OUTSTANDING = "NVL(QUANTITYORDERED, 0) - NVL(QUANTITYFILLED, 0) - NVL(QUANTITYCANCELLED, 0)";
	/**
	 * The single placeholder takes the work order id. Callers pass that id first, ahead of the
	 * parameters of any conditions they append.
	 */
	private static final String OF_WO = "WORKORDER_ID = ?";
	/**
	 * Subquery of the lines that reserve one stock reservation per grade; its placeholder takes
	 * that reservation id.
	 */
	private static final String RESERVED = "select WORKORDERLINE_ID from WORKORDERLINERESERVATION where STOCKRESERVATIONPERGRADE_ID = ?";

	public PDWorkOrderLine() {
		// Besides the table, the extra strings name the columns behind the product and
		// sizeDefinition properties, the PRODUCT_LINK_ID and SIZEDEFINITION_LINK_ID columns the
		// queries below filter on.
		super(WorkOrderLine.class, "WORKORDERLINE", "product=PRODUCT_LINK_ID", "sizeDefinition=SIZEDEFINITION_LINK_ID");
	}

	private ArrayList<WorkOrderLine> where(String condition, Object... params) throws ServerArchipelException {
		// Every list from here is ordered by line id, so repeated calls return lines in the same
		// order.
		return query(getSelect() + " where " + condition + " order by WORKORDERLINE_ID", params);
	}

	private WorkOrderLine first(String condition, Object... params) throws ServerArchipelException {
		ArrayList<WorkOrderLine> lines = where(condition, params);
		// Returns the line with the lowest id among the matches, or null when nothing matches.
		return lines.isEmpty() ? null : lines.get(0);
	}

	private static long woValue(String column, long wolID) throws ServerArchipelException {
		// Reads the named column of the work order that owns the given line; here it is called
		// with ORIGIN and WORKORDERNUMBER.
		return queryLong("select W." + column + " from WORKORDER W join WORKORDERLINE L on L.WORKORDER_ID = W.WORKORDER_ID where L.WORKORDERLINE_ID = ?", wolID);
	}

	private static String lineOfWOs(List<?> workOrderIDs) {
		// Builds the IN condition on WORKORDER_ID from the given ids, through
		// getEquivalentINStatement.
		return getEquivalentINStatement("WORKORDER_ID", workOrderIDs, false);
	}

	@Override
	public List<WorkOrderLine> loadAll(long parentID) throws ServerArchipelException {
		// The lines are children of a work order keyed on WORKORDER_ID, and loading, storing and
		// removing all use that column.
		return loadAllBy("WORKORDER_ID", parentID);
	}

	@Override
	public void storeAll(long parentID, List<? extends WorkOrderLine> children) throws ServerArchipelException {
		storeAllBy("WORKORDER_ID", parentID, children);
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		removeAllBy("WORKORDER_ID", parentID);
	}

	/** The line's emblems are written with it (new ones need its id). */
	@Override
	protected void actionsAfterCreatePO(WorkOrderLine wol) throws ServerArchipelException {
		// A line whose emblem list is null leaves its emblems untouched. The list is stored under
		// the line's id, which exists only after the create.
		if (wol.getAllEmblems() != null) {
			genericStoreAll(wol.getID(), wol.getAllEmblems(), WorkOrderLineEmblem.class);
		}
	}

	@Override
	protected void actionsAfterStorePO(WorkOrderLine wol) throws ServerArchipelException {
		// Updates reuse the create hook, so emblems are written on every store as well.
		actionsAfterCreatePO(wol);
	}

	/** Creates (no id yet) or stores the line; returns its id. */
	@Override
	public long createOrStore(PreparedStatement pstmt, long sibblingIndex, PersistentObject container, long parentOid, boolean withoutEV) throws SQLException {
		WorkOrderLine wol = (WorkOrderLine) container;
		try {
			// An id of 0 marks a line not yet written; the id createInfo returns becomes the
			// result.
			if (wol.getID() == 0) {
				return createInfo(wol);
			}
			storeInfo(wol);
			return wol.getID();
		} catch (ServerArchipelException e) {
			// The signature allows only SQLException, so the application exception is wrapped as
			// its cause.
			throw new SQLException(e);
		}
	}

	@Override
	public void createWorkOrderLineModification(long _oid, short _code, long _quantityOrigin) throws ServerArchipelException {
		// _quantityOrigin is written to MODIFICATION_ID and _code to SEQUENCENUMBER.
		execute("insert into WORKORDERLINEMODIFICATION (WORKORDERLINEMODIFICATION_ID, WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER)"
				+ " values (WORKORDERLINEMODIFICATION_SEQ.nextval, ?, ?, ?)", _oid, _quantityOrigin, _code);
	}

	@Override
	public void updateWorkOrderLineModification(long _oid, short _code, long _quantityOrigin) throws ServerArchipelException {
		// The row is found by line and sequence number, and only its modification id changes.
		execute("update WORKORDERLINEMODIFICATION set MODIFICATION_ID = ? where WORKORDERLINE_ID = ? and SEQUENCENUMBER = ?", _quantityOrigin, _oid, _code);
	}

	@Override
	public WorkOrderLineModification getUniqueWorkOrderLineModification(long _oid, short _code) throws ServerArchipelException {
		// With several rows at the same sequence, the lowest id is taken; 0 means none and gives
		// null.
		long id = queryLong("select min(WORKORDERLINEMODIFICATION_ID) from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ? and SEQUENCENUMBER = ?", _oid, _code);
		return id == 0 ? null : new WorkOrderLineModification(id);
	}

	/** Replaces the modifications of the line. */
	@Override
	public void storeAllModifications(long _oid, ArrayList alModifications) throws ServerArchipelException {
		// Deleting first makes the stored set exactly the given list; an empty list leaves the
		// line with no modifications.
		execute("delete from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?", _oid);
		short seq = 0;
		for (Object o : alModifications) {
			// Sequence numbers restart at 1 in list order, so three modifications get 1, 2 and 3.
			createWorkOrderLineModification(_oid, ++seq, ((PersistentObject) o).getID());
		}
	}

	@Override
	public void updateQuantity(long oid, int quantity) throws ServerArchipelException {
		// Overwrites the ordered quantity; filled and cancelled quantities are not adjusted.
		execute("update WORKORDERLINE set QUANTITYORDERED = ? where WORKORDERLINE_ID = ?", quantity, oid);
	}

	/** Lines of the work order with quantity left to issue. */
	@Override
	public ArrayList loadAllForIssue(long oidParent, long oidBusinessUnit, long oidStockRoom, boolean alWebPurchaseOrders, int status) throws ServerArchipelException {
		// Ordered 10, filled 4 and cancelled null give 6 left, so the line is listed.
		return where(OF_WO + " and " + OUTSTANDING + " > 0", oidParent);
	}

	@Override
	public ArrayList<WorkOrderLineModification> loadAllModifications(long oidWorkOrderLine) throws ServerArchipelException {
		ArrayList<WorkOrderLineModification> result = new ArrayList<>();
		// Only the ids are set on the returned objects, in sequence order.
		for (Long id : SqlRows.ids("select WORKORDERLINEMODIFICATION_ID from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ? order by SEQUENCENUMBER", oidWorkOrderLine)) {
			result.add(new WorkOrderLineModification(id));
		}
		return result;
	}

	/** The line's reservations: reservation id, stock reservation per grade id, stock type, quantity, grade. */
	@Override
	public ArrayList getReservationsPerWorkOrderLine(long oidWorkOrderLine, boolean onHoldStatus, long oidStockRoom, boolean checkAgePeriod, long oidSize, long oidColor)
			throws ServerArchipelException {
		// Each row holds the reservation id, the stock reservation per grade id, the stock type,
		// the quantity and the grade id, in the line's reservation sequence.
		return new ArrayList<>(SqlRows.rows("select W.WORKORDERLINERESERVATION_ID, W.STOCKRESERVATIONPERGRADE_ID, W.STOCKTYPE, W.QUANTITY, R.QUALITYGRADE_ID"
				+ " from WORKORDERLINERESERVATION W join STOCKRESERVATIONPERGRADE R on R.STOCKRESERVATIONPERGRADE_ID = W.STOCKRESERVATIONPERGRADE_ID"
				+ " where W.WORKORDERLINE_ID = ? order by W.SEQUENCENUMBER", oidWorkOrderLine));
	}

	/** Whether the line has a reservation in the grade of the given priority. */
	@Override
	public boolean isPriorityFound(long oidWorkOrderLine, int priority) throws ServerArchipelException {
		// The priority is matched on the grade of each reservation's stock reservation per grade.
		return queryLong("select count(*) from WORKORDERLINERESERVATION W join STOCKRESERVATIONPERGRADE R on R.STOCKRESERVATIONPERGRADE_ID = W.STOCKRESERVATIONPERGRADE_ID"
				+ " join QUALITYGRADE G on G.QUALITYGRADE_ID = R.QUALITYGRADE_ID where W.WORKORDERLINE_ID = ? and G.PRIORITY = ?", oidWorkOrderLine, priority) > 0;
	}

	@Override
	public void updateWorkOrders(long _oid, long _oidWorkOrder, long _oidParentWorkOrder, long _oidPurchaseOrder, long _oidPurchaseRequest, int _version)
			throws ServerArchipelException {
		// A parent work order or purchase request of 0 is stored as null, which removes that link.
		execute("update WORKORDERLINE set WORKORDER_ID = ?, PARENTWORKORDER_ID = ?, PURCHASEREQUEST_ID = ? where WORKORDERLINE_ID = ?", _oidWorkOrder,
				_oidParentWorkOrder == 0 ? null : _oidParentWorkOrder, _oidPurchaseRequest == 0 ? null : _oidPurchaseRequest, _oid);
	}

	/** Unlinks the lines from the purchase requests of the stock room (the generation clears them before it deletes them). */
	@Override
	public void clearPurchaseRequestInfo(long stockRoomID) throws ServerArchipelException {
		// Acts on every line of the stock room's requests at once, whatever their work order.
		execute("update WORKORDERLINE set PURCHASEREQUEST_ID = null where PURCHASEREQUEST_ID in (select PURCHASEREQUEST_ID from PURCHASEREQUEST where STOCKROOM_ID = ?)",
				stockRoomID);
	}

	@Override
	public void clearPurchaseOrderLineInfo(long oidWorkOrderLine) throws ServerArchipelException {
		// Only the purchase order line link is cleared; the purchase request link stays.
		execute("update WORKORDERLINE set PURCHASEORDERLINE_ID = null where WORKORDERLINE_ID = ?", oidWorkOrderLine);
	}

	/** Lines of the work order waiting on a purchase (request or order line); active: with quantity left. */
	@Override
	public ArrayList<WorkOrderLine> getPurchaseWorkOrderLines(long oidWorkOrder, boolean checkActive, boolean loadFillInfo, int loadState, SelectionCriteria criteria)
			throws ServerArchipelException {
		// A line linked to either a purchase request or a purchase order line is listed.
		// checkActive also requires quantity left.
		return where(OF_WO + " and (PURCHASEREQUEST_ID is not null or PURCHASEORDERLINE_ID is not null)" + (checkActive ? " and " + OUTSTANDING + " > 0" : ""), oidWorkOrder);
	}

	@Override
	public ArrayList getPurchaseWorkOrderLines(long oidWorkOrder, long oidPurchase) throws ServerArchipelException {
		// Keeps the lines whose purchase order line belongs to the given purchase order header.
		return where(OF_WO + " and PURCHASEORDERLINE_ID in (select PURCHASEORDERLINE_ID from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ?)", oidWorkOrder, oidPurchase);
	}

	@Override
	public void updateExpectedDate(long _oid, Date _expectedDeliveryDate, int _version) throws ServerArchipelException {
		updateExpectedDate(_oid, _expectedDeliveryDate);
	}

	@Override
	public void updateExpectedDateForWorkOrder(long oidWorkOrder, Date _expectedDeliveryDate) throws ServerArchipelException {
		// Sets the date on every line of the work order, filled ones included.
		execute("update WORKORDERLINE set EXPECTEDDATE = ? where WORKORDER_ID = ?", _expectedDeliveryDate, oidWorkOrder);
	}

	@Override
	public void updateInternalShippingDateForWorkOrder(long oidWorkOrder, Date _internalShippingDate) throws ServerArchipelException {
		execute("update WORKORDERLINE set INTERNALSHIPPINGDATE = ? where WORKORDER_ID = ?", _internalShippingDate, oidWorkOrder);
	}

	/** Links the purchase request to the unlinked lines reserving the stock reservation per grade (first argument); returns the rows updated. */
	@Override
	public int updatePurchaseRequest(long _oid, long _oidPurchaseRequest, int _version) throws ServerArchipelException {
		// The first argument is the stock reservation per grade id that RESERVED expects.
		return updateWOLPurchaseRequest(_oid, _oidPurchaseRequest);
	}

	/** Links the lines of the purchase request to the purchase order line made from it. */
	@Override
	public void updatePurchaseOrderLine(long purchaseRequestID, long _oidPurchaseOrderLine) throws ServerArchipelException {
		// Every line of the request gets the same order line, so a request that serves several
		// lines links them all.
		execute("update WORKORDERLINE set PURCHASEORDERLINE_ID = ? where PURCHASEREQUEST_ID = ?", _oidPurchaseOrderLine, purchaseRequestID);
	}

	/**
	 * Lines still to deliver and not yet linked to a purchase request (loadAll: also those picked),
	 * of the work orders the criteria of the purchase request generation select; each line comes
	 * with its work order loaded.
	 */
	@Override
	public ArrayList getWOLForPRGeneration(SelectionCriteria selectionCriteria, boolean loadAll) throws ServerArchipelException {
		// Starts from lines with quantity left and no purchase request. Without loadAll, lines
		// with a picked quantity are left out too.
		StringBuilder sql = new StringBuilder(getSelect("L") + " join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID"
				+ " join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_LINK_ID where L.PURCHASEREQUEST_ID is null and NVL(L.QUANTITYORDERED, 0)"
				+ " - NVL(L.QUANTITYFILLED, 0) - NVL(L.QUANTITYCANCELLED, 0) > 0" + (loadAll ? "" : " and NVL(L.QUANTITYPICKED, 0) = 0"));
		List<Object> params = new ArrayList<>();
		// A null criteria object adds no conditions.
		for (int i = 0; selectionCriteria != null && i < selectionCriteria.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = selectionCriteria.getCondition(i);
			// Only not-equal, greater-or-equal and less-or-equal are translated; any other
			// operator becomes equality.
			String op = co.relOperator == SelectionCriteria.NOT_EQUAL ? " <> ?" : co.relOperator == SelectionCriteria.GREATER_OR_EQUAL ? " >= ?"
					: co.relOperator == SelectionCriteria.LESS_OR_EQUAL ? " <= ?" : " = ?";
			switch (co.field) {
			case "stockRoomID":
				sql.append(" and W.PROCESSINGSTOCKROOM_ID").append(op);
				break;
			case "deliverFrom":
				sql.append(" and W.DELIVERFROM").append(op);
				break;
			case "origin":
				sql.append(" and W.ORIGIN").append(op);
				break;
			case "customer_link_id":
				sql.append(" and W.CUSTOMER_ID").append(op);
				break;
			case "workOrderNumber":
				sql.append(" and W.WORKORDERNUMBER").append(op);
				break;
			case "referenceNumber":
				sql.append(" and W.REFERENCENUMBER").append(op);
				break;
			case "neededDate":
				sql.append(" and W.NEEDEDDATE").append(op);
				break;
			case "filterOnSupplierID":
				sql.append(" and P.SUPPLIER_ID").append(op);
				break;
			case "filterProductID":
				sql.append(" and L.PRODUCT_LINK_ID").append(op);
				break;
			case "filterMRPCodeID":
				sql.append(" and P.MRPCODE_ID").append(op);
				break;
			case "filterForCustomerRanking":
				// The operator is applied to the customer's ranking inside the subquery.
				sql.append(" and W.CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERRANKING_ID").append(op).append(")");
				break;
			case "allowedStatuses":
				// Writes one placeholder per element of the list value and binds the elements
				// themselves. The continue then skips the single bind at the end of the loop, so
				// placeholders and parameters stay in step.
				sql.append(" and W.STATUS_ID in (").append(String.join(", ", java.util.Collections.nCopies(((List<?>) co.value).size(), "?"))).append(")");
				params.addAll((List<?>) co.value);
				continue;
			case "filterOrigin":
			case "filterOnProductGroupMultiple":
				// comma separated ids (origins / product groups); none chosen selects nothing
				String column = "filterOrigin".equals(co.field) ? "W.ORIGIN" : "P.PRODUCTGROUP_ID";
				// The comma list is wrapped in commas and searched for ",value,". For "3,7",
				// origin 7 matches ",3,7," and origin 37 does not. The operator is not applied
				// here.
				sql.append(" and ','||?||',' like '%,'||").append(column).append("||',%'");
				break;
			default:
				// Fields not listed add neither SQL nor a parameter, so the binding order stays
				// aligned.
				continue;
			}
			// The one value of each condition is bound in the order its placeholder was appended.
			params.add(co.value);
		}
		ArrayList<WorkOrderLine> lines = query(sql + " order by L.WORKORDERLINE_ID", params.toArray());
		for (WorkOrderLine line : lines) {
			// Each line gets its own loaded work order, one loadInfo call per line, even when
			// several lines share a work order.
			WorkOrder wo = new WorkOrder(line.getWorkOrder().getID());
			obvatia.bl.Main.getBean(IPDWorkOrder.class).loadInfo(wo);
			line.setWorkOrder(wo);
		}
		return lines;
	}

	@Override
	public ArrayList<WorkOrderLine> getCollectionWithWOInfo(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		return getCollection(selectionCriteria);
	}

	@Override
	public ArrayList<WorkOrderLine> getCollectionForWEB(long oidWorkOrder, long oidUnderCharge) throws ServerArchipelException {
		return where(OF_WO, oidWorkOrder);
	}

	/** Sets the finishing method on the line; returns the line. */
	@Override
	public ArrayList changeFinishingMethod(long oidWorkOrderLine, long oidFinishingMethod, long oidMasterCompany, long oidBusinessUnit, long oidUserAsker,
			long oidCustomer, long oidEmployeeAsking) throws ServerArchipelException {
		execute("update WORKORDERLINE set FINISHINGMETHOD_ID = ? where WORKORDERLINE_ID = ?", oidFinishingMethod, oidWorkOrderLine);
		// Returns a list holding just the updated line, read back after the update.
		return where("WORKORDERLINE_ID = ?", oidWorkOrderLine);
	}

	/** Adds to the quantity substituted on the line. */
	@Override
	public void updateSubstituteQuantity(long oidWorkOrderLine, int quantity) throws ServerArchipelException {
		// Adds to the stored value: substituted 2 plus 3 gives 5, and null counts as 0.
		execute("update WORKORDERLINE set QUANTITYSUBSTITUTED = NVL(QUANTITYSUBSTITUTED, 0) + ? where WORKORDERLINE_ID = ?", quantity, oidWorkOrderLine);
	}

	/** The line of the work order for the product and size (called with: work order, product, size, finishing method, reason code). */
	@Override
	public WorkOrderLine getWorkOrderLineForReplacement(long oidPreviousWorkOrderLine, long oidItem, long oidWorkOrder, long oidColor, long oidStockRoom)
			throws ServerArchipelException {
		// The first three arguments are bound, in order, to the work order, product and size
		// placeholders.
		return first(OF_WO + " and PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ?", oidPreviousWorkOrderLine, oidItem, oidWorkOrder);
	}

	/** Lines of sales work orders of the customer with quantity to be credited. */
	private ArrayList<WorkOrderLine> toCredit(Customer customer, String extra, Object... params) throws ServerArchipelException {
		// The customer id goes in front because its placeholder comes before those in extra. A
		// null customer binds 0.
		Object[] all = new Object[params.length + 1];
		all[0] = customer == null ? 0 : customer.getID();
		System.arraycopy(params, 0, all, 1, params.length);
		// For a date range, the parameters become customer id, date from, date to.
		return where("NVL(QUANTITYTOBECREDITED, 0) > 0 and WORKORDER_ID in (select WORKORDER_ID from WORKORDER where CUSTOMER_ID = ?" + extra + ")", all);
	}

	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit beBU, Customer custClient, long oidSalesOrder, boolean newFeatures, boolean fromConsignment)
			throws ServerArchipelException {
		// Limits the lines to the one sales order.
		return toCredit(custClient, " and WORKORDER_ID = ?", oidSalesOrder);
	}

	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, List alSalesOrder, boolean fromConsignment)
			throws ServerArchipelException {
		// Limits the lines to the listed sales orders, through an IN condition on WORKORDER_ID.
		return toCredit(customer, " and " + lineOfWOs(alSalesOrder));
	}

	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit beBU, Customer custClient, Date dateFrom, Date dateTo, boolean proforma, List exportableTypeIDList,
			boolean isChangeTransaction) throws ServerArchipelException {
		// A line counts when its completion date lies in the range, both ends included.
		return toCredit(custClient, " and COMPLETIONDATE between ? and ?", dateFrom, dateTo);
	}

	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, long oidSalesOrder, boolean newFeatures, boolean fromConsignment,
			boolean doSmtByCBV) throws ServerArchipelException {
		return toCredit(customer, " and WORKORDER_ID = ?", oidSalesOrder);
	}

	/** The highest priority (lowest number) of the grades reserved for the line; 0 without reservations. */
	@Override
	public int getHighestPriorityReserved(long oidWorkOrderLine) throws ServerArchipelException {
		// Reserved grades of priority 2 and 5 give 2.
		return (int) queryLong("select min(G.PRIORITY) from WORKORDERLINERESERVATION W join STOCKRESERVATIONPERGRADE R on R.STOCKRESERVATIONPERGRADE_ID = W.STOCKRESERVATIONPERGRADE_ID"
				+ " join QUALITYGRADE G on G.QUALITYGRADE_ID = R.QUALITYGRADE_ID where W.WORKORDERLINE_ID = ?", oidWorkOrderLine);
	}

	@Override
	public int updateWorkOrderLineFromAxapta(long oid, String orderConfirmationDigit1, String orderConfirmationDigit2, String orderConfirmationBock,
			String orderConfirmationItem, Date orderConfirmationDelivery, Date latestExpectedShippingDate) throws ServerArchipelException {
		// Only the delivery date and the latest expected shipping date are stored, as EXPECTEDDATE
		// and INTERNALSHIPPINGDATE.
		return execute("update WORKORDERLINE set EXPECTEDDATE = ?, INTERNALSHIPPINGDATE = ? where WORKORDERLINE_ID = ?", orderConfirmationDelivery,
				latestExpectedShippingDate, oid);
	}

	/**
	 * Whether the line is a sale (called with reason code, line): of a sales work order (origin 6),
	 * or a garment sold with its issue (the reason code's inventory trigger 9).
	 */
	@Override
	public boolean isSales(long oid, long oidWorkOrder) throws ServerArchipelException {
		// The second argument is read as a line id by woValue. The origin test runs first, and the
		// reason code is read only when the origin is not 6.
		return woValue("ORIGIN", oidWorkOrder) == 6 || queryLong("select NVL(INVENTORYTRIGGER, 0) from REASONCODE where REASONCODE_ID = ?", oid) == 9;
	}

	@Override
	public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(long oidEmblemTypePersoEmblem, long oidWorkOrder) throws ServerArchipelException {
		// Binds the work order first, then the emblem template id given as the first argument.
		return first(OF_WO + " and EMBLEMTEMPLATE_ID = ?", oidWorkOrder, oidEmblemTypePersoEmblem);
	}

	@Override
	public void updatePriceAndDiscount(WorkOrderLine workOrderLine) throws ServerArchipelException {
		// Only the sales price and discount are written, from the given object.
		execute("update WORKORDERLINE set SALESPRICE = ?, DISCOUNT = ? where WORKORDERLINE_ID = ?", workOrderLine.getSalesPrice(), workOrderLine.getDiscount(),
				workOrderLine.getID());
	}

	@Override
	public int getParentOrigin(long oidWorkOrderLine) throws ServerArchipelException {
		// The line id is passed to woValue, which reads the owning work order's origin.
		return (int) woValue("ORIGIN", oidWorkOrderLine);
	}

	@Override
	public ArrayList getWorkOrderLinesForMountingOrder(long _oid) throws ServerArchipelException {
		// Lines with an emblem template are the ones listed.
		return where(OF_WO + " and EMBLEMTEMPLATE_ID is not null", _oid);
	}

	@Override
	public boolean existsWOsForPurchaseOrderHeaders(List<Long> alHeaderOids) throws ServerArchipelException {
		// Counts lines linked through a purchase order line to any of the listed headers.
		return queryLong("select count(*) from WORKORDERLINE L join PURCHASEORDERLINE P on P.PURCHASEORDERLINE_ID = L.PURCHASEORDERLINE_ID where "
				+ getEquivalentINStatement("P.PURCHASEORDERHEADER_ID", alHeaderOids, false)) > 0;
	}

	@Override
	public ArrayList loadAll(long oidWorkOrder, boolean checkActive) throws ServerArchipelException {
		// Delegates with the remaining flags false, so only checkActive changes the result.
		return loadAll(oidWorkOrder, checkActive, false, false, false, false);
	}

	@Override
	public ArrayList getWOLsForRegisterStockMovements(long oidWorkOrder) throws ServerArchipelException {
		// Only lines with a picked quantity are listed.
		return where(OF_WO + " and NVL(QUANTITYPICKED, 0) > 0", oidWorkOrder);
	}

	@Override
	public ArrayList loadAll(long oidWorkOrder, boolean checkActive, boolean filterFinishingMethod) throws ServerArchipelException {
		return loadAll(oidWorkOrder, checkActive, false, false, false, false);
	}

	/** Sets the picked quantity as filled on the lines picked on the pick list. */
	@Override
	public int updateIssuedQuantitiesForActiveStockPicking(long stockPickingID) throws ServerArchipelException {
		// Both columns change in one statement, so filled takes the picked value read before
		// picked is reset. Filled 3 and picked 2 become filled 5 and picked 0, and a second run
		// adds nothing.
		return execute("update WORKORDERLINE set QUANTITYFILLED = NVL(QUANTITYFILLED, 0) + NVL(QUANTITYPICKED, 0), QUANTITYPICKED = 0"
				+ " where WORKORDERLINE_ID in (select WORKORDERLINE_ID from PICKLISTLINE where PICKLIST_ID = ?)", stockPickingID);
	}

	@Override
	public ArrayList getPurchaseWorkOrderLinesWebSrv(long oidWorkOrder) throws ServerArchipelException {
		// Lists all purchase-linked lines of the work order, active or not.
		return getPurchaseWorkOrderLines(oidWorkOrder, false, false, 0, null);
	}

	/** Stock reservations per grade (ids) of the lines picked in the stock room. */
	@Override
	public ArrayList getSRGForPickedSN(long oidActiveStockRoom) throws ServerArchipelException {
		// Distinct reservation ids of lines with a picked quantity whose work order is processed
		// in the stock room.
		return queryIDs("select distinct R.STOCKRESERVATIONPERGRADE_ID from WORKORDERLINERESERVATION R join WORKORDERLINE L on L.WORKORDERLINE_ID = R.WORKORDERLINE_ID"
				+ " join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where W.PROCESSINGSTOCKROOM_ID = ? and NVL(L.QUANTITYPICKED, 0) > 0", oidActiveStockRoom);
	}

	@Override
	public boolean isWorkOrderLineLinkedToPickList(long oidWorkOrderLine, ArrayList lstPickListRowOids) throws ServerArchipelException {
		// True when the line has at least one of the listed pick list lines.
		return queryLong("select count(*) from PICKLISTLINE where WORKORDERLINE_ID = ? and " + getEquivalentINStatement("PICKLISTLINE_ID", lstPickListRowOids, false),
				oidWorkOrderLine) > 0;
	}

	@Override
	public WorkOrderLine getStockDeliveryLine(long oidPreviousWorkOrderLine, long oidItem, long oidStockRoom, long oidLocation) throws ServerArchipelException {
		// Finds the line for the product on the same work order as the given line; with several,
		// the lowest id.
		return first("WORKORDER_ID = (select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = ?) and PRODUCT_LINK_ID = ?", oidPreviousWorkOrderLine, oidItem);
	}

	@Override
	public int updateQtyFilledForActiveStock(ArrayList alOids) throws ServerArchipelException {
		// Moves picked to filled on every listed line, as the pick list variant does.
		return execute("update WORKORDERLINE set QUANTITYFILLED = NVL(QUANTITYFILLED, 0) + NVL(QUANTITYPICKED, 0), QUANTITYPICKED = 0 where "
				+ getEquivalentINStatement("WORKORDERLINE_ID", alOids, false));
	}

	@Override
	public void removeWorkOrderlineReservationsForWOL(long oidWOL) throws ServerArchipelException {
		// Removes all reservations of the line; the line itself stays.
		execute("delete from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?", oidWOL);
	}

	@Override
	public long getParentWONumber(long oidWOL) throws ServerArchipelException {
		// Reads the work order number of the line's work order.
		return woValue("WORKORDERNUMBER", oidWOL);
	}

	/** The sales employee of the line, else of its work order; null without one. */
	@Override
	public Employee findSalesEmployee(long workOrderLineOid, long customerOid, long businessUnitOid, long itemOid, long parentWOOid, int filledWO)
			throws ServerArchipelException {
		// A sales employee on the line wins; otherwise the work order's is used, and 0 gives null.
		long id = queryLong("select NVL(L.SALESEMPLOYEE1_ID, W.SALESEMPLOYEE1_ID) from WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID"
				+ " where L.WORKORDERLINE_ID = ?", workOrderLineOid);
		return id == 0 ? null : new Employee(id);
	}

	@Override
	public Employee findSalesEmployeeForCredit(long workOrderLineOid, long customerOid, long businessUnitOid, long itemOid, long parentWOOid, int filledWO)
			throws ServerArchipelException {
		// Credits use the same lookup as sales.
		return findSalesEmployee(workOrderLineOid, customerOid, businessUnitOid, itemOid, parentWOOid, filledWO);
	}

	@Override
	public long getOutstandingQuantitiesForCancelWOL(long oid) throws ServerArchipelException {
		// Can be negative: ordered 5 and filled 6 give -1.
		return queryLong("select " + OUTSTANDING + " from WORKORDERLINE where WORKORDERLINE_ID = ?", oid);
	}

	@Override
	public List<Long> getWorkOrderIDsPerPurchaseOrderIDs(long oidPOHeader) throws ServerArchipelException {
		// Distinct work orders reached through the purchase order lines of the header, in id
		// order.
		return queryIDs("select distinct L.WORKORDER_ID from WORKORDERLINE L join PURCHASEORDERLINE P on P.PURCHASEORDERLINE_ID = L.PURCHASEORDERLINE_ID"
				+ " where P.PURCHASEORDERHEADER_ID = ? order by 1", oidPOHeader);
	}

	@Override
	public ArrayList getWorkOrderIDsForReport(long oidMasterCompany, String strOrderBy, ArrayList alParameters) throws ServerArchipelException {
		// Work orders having at least one line with quantity left, each listed once, ascending.
		return queryIDs("select distinct WORKORDER_ID from WORKORDERLINE where " + OUTSTANDING + " > 0 order by 1");
	}

	@Override
	public long getParentWOID(long wolOid) throws ServerArchipelException {
		// Returns the work order id of the line.
		return queryLong("select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = ?", wolOid);
	}

	@Override
	public ArrayList<Long> getOtstandingWorkOrderLineIDs(long itemId, long employeeId, long businessUnitId) throws ServerArchipelException {
		// Lines for the product of the wearer employment's work orders in the business unit that
		// still have quantity left.
		return queryIDs("select L.WORKORDERLINE_ID from WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where L.PRODUCT_LINK_ID = ?"
				+ " and W.WEAREREMPLOYMENT_LINK_ID = ? and W.BUSINESSUNIT_ID = ? and NVL(L.QUANTITYORDERED, 0) - NVL(L.QUANTITYFILLED, 0) - NVL(L.QUANTITYCANCELLED, 0) > 0 order by 1",
				itemId, employeeId, businessUnitId);
	}

	/** The line of the work order for the product, its quantity raised (or set, when fresh); created when missing. */
	@Override
	public WorkOrderLine createOrUpdateWOLForPushOrder(WorkOrder workOrder, int quantity, long stockroomOid, long itemOid, long logonBusinessUnitOid,
			long stockRoomOid, boolean freshCreate, long customerOid) throws ServerArchipelException {
		// An existing line of the work order for the product is reused, whatever its size.
		WorkOrderLine wol = first(OF_WO + " and PRODUCT_LINK_ID = ?", workOrder.getID(), itemOid);
		if (wol == null) {
			wol = new WorkOrderLine();
			wol.setWorkOrder(workOrder);
			wol.setProduct(new Product(itemOid));
			wol.setQuantityOrdered(quantity);
			// A missing line is created with just the work order, product and quantity.
			createInfo(wol);
		} else {
			// For an existing line, ordered 5 plus 3 gives 8; with freshCreate it becomes 3.
			wol.setQuantityOrdered(freshCreate ? quantity : wol.getQuantityOrdered() + quantity);
			updateQuantity(wol.getID(), wol.getQuantityOrdered());
		}
		return wol;
	}

	@Override
	public ArrayList<WorkOrderLine> getLinesForPushNU(long oidWorkOrder, long oidBusinessUnit) throws ServerArchipelException {
		// Lines of the work order with quantity left.
		return where(OF_WO + " and " + OUTSTANDING + " > 0", oidWorkOrder);
	}

	@Override
	public ArrayList loadAll(long oidWorkOrder, boolean checkActive, boolean filterPersoEmb, boolean excludeSubstitutedQty) throws ServerArchipelException {
		// Delegates with the extra flags false.
		return loadAll(oidWorkOrder, checkActive, filterPersoEmb, excludeSubstitutedQty, false, false);
	}

	@Override
	public ArrayList loadAll(long oidWorkOrder, boolean checkActive, boolean filterPersoEmb, boolean excludeSubstitutedQty, boolean usePrevMonthFilter)
			throws ServerArchipelException {
		return loadAll(oidWorkOrder, checkActive, filterPersoEmb, excludeSubstitutedQty, usePrevMonthFilter, false);
	}

	/** Lines of the work order; active: with quantity left; without those of personal emblems when asked. */
	@Override
	public ArrayList loadAll(long oidWorkOrder, boolean checkActive, boolean filterPersoEmb, boolean excludeSubstitutedQty, boolean usePrevMonthFilter,
			boolean filterOnItemType) throws ServerArchipelException {
		// checkActive and filterPersoEmb add their conditions independently; with both false, all
		// lines of the work order are listed.
		return where(OF_WO + (checkActive ? " and " + OUTSTANDING + " > 0" : "") + (filterPersoEmb ? " and EMBLEMTEMPLATE_ID is null" : ""), oidWorkOrder);
	}

	/** Filled lines of the customer's sales work orders (sales and credit notes, origin 6 and 7, as the other variant) not yet invoiced, completed in the period (when given). */
	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit beBU, Customer custClient, long beCustomerAcctDoc, boolean alTypeOutstanding,
			ArrayList<CustomerActivities> alActivity, Date dateFrom, Date dateTo) throws ServerArchipelException {
		// Each date is bound twice, so a null date drops that end of the period. A null customer
		// binds 0.
		return where("NVL(QUANTITYFILLED, 0) > 0 and NVL(INVOICED, 'N') = 'N' and (? is null or COMPLETIONDATE >= ?) and (? is null or COMPLETIONDATE <= ?)"
				+ " and WORKORDER_ID in (select WORKORDER_ID from WORKORDER where CUSTOMER_ID = ? and ORIGIN in (6, 7))", dateFrom, dateFrom, dateTo, dateTo,
				custClient == null ? 0 : custClient.getID());
	}

	@Override
	public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit beBU, Customer custClient, ArrayList alOpenActivityOid, long beCustomerAcctDoc)
			throws ServerArchipelException {
		// Reuses the period query without dates, then keeps only the lines that carry an emblem
		// template.
		ArrayList<WorkOrderLine> lines = getLinesToInvoiceForSalesOrder(beBU, custClient, beCustomerAcctDoc, false, alOpenActivityOid, null, null);
		lines.removeIf(l -> l.getEmblemTemplate() == null);
		return lines;
	}

	/**
	 * Filled lines not yet invoiced of the customer's sales work orders; with delivery note ids
	 * only those of the sales notes of these delivery notes (the sales order invoice passes them).
	 */
	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit beBU, Customer custClient, ArrayList deliveryNoteIDs, boolean newFeatures, Date invoiceDate)
			throws ServerArchipelException {
		// Unlike the period variant, lines with only a returned quantity are included as well.
		ArrayList<WorkOrderLine> lines = where("(NVL(QUANTITYFILLED, 0) > 0 or NVL(QUANTITYRETURNED, 0) > 0) and NVL(INVOICED, 'N') = 'N'"
				+ " and WORKORDER_ID in (select WORKORDER_ID from WORKORDER where CUSTOMER_ID = ? and ORIGIN in (6, 7))"
				+ (deliveryNoteIDs == null || deliveryNoteIDs.isEmpty() ? "" : " and WORKORDER_ID in (select SALESNOTE_ID from PACKINGNOTE where "
						+ getEquivalentINStatement("PACKINGNOTE_ID", deliveryNoteIDs, false) + ")"), custClient == null ? 0 : custClient.getID());
		// each with its sales (6) or credit (7) note read, and the note's distribution point, whose cost center the line is
		// charged to, and its garment sales history records (marked invoiced with the line)
		java.util.Map<Long, WorkOrder> notes = new java.util.HashMap<>();
		// Notes are cached by work order id, so each note and its distribution point are read
		// once. Lines of the same note share one WorkOrder object.
		for (WorkOrderLine line : lines) {
			// Sales history rows tied to an emblem of the line are excluded.
			line.setGarmentSalesHistoryIDs(queryIDs("select GARMENTSALESHISTORY_ID from GARMENTSALESHISTORY where WORKORDERLINE_ID = ?"
					+ " and WORKORDERLINEEMBLEM_ID is null order by GARMENTSALESHISTORY_ID", line.getID()));
			WorkOrder note = notes.get(line.getWorkOrder().getID());
			if (note == null) {
				note = genericLoadInfo(line.getWorkOrder());
				if (note.getDistributionPoint() != null) {
					note.setDistributionPoint(genericLoadInfo(note.getDistributionPoint()));
				}
				notes.put(note.getID(), note);
			}
			line.setWorkOrder(note);
		}
		return lines;
	}

	@Override
	public boolean existsWorkOrderLineModification(long workOrderLineId) throws ServerArchipelException {
		// True when the line has at least one modification row.
		return queryLong("select count(*) from WORKORDERLINEMODIFICATION where WORKORDERLINE_ID = ?", workOrderLineId) > 0;
	}

	/** Links the purchase request to the unlinked lines reserving the stock reservation per grade; returns the rows updated. */
	@Override
	public int updateWOLPurchaseRequest(long woGA_oid, long request_oid) throws ServerArchipelException {
		// The request id is bound before the reservation id because its placeholder comes first.
		// Lines that already have a request keep it.
		return execute("update WORKORDERLINE set PURCHASEREQUEST_ID = ? where PURCHASEREQUEST_ID is null and WORKORDERLINE_ID in (" + RESERVED + ")",
				request_oid, woGA_oid);
	}

	@Override
	public void updateWOLPurchaseOrderLine(long purchaseRequestID, long pOL_oid) throws ServerArchipelException {
		// Same update as updatePurchaseOrderLine.
		updatePurchaseOrderLine(purchaseRequestID, pOL_oid);
	}

	@Override
	public boolean existsUniqueWorkOrderLineForPR(long oidPurchaseRequest) throws ServerArchipelException {
		// Checks for a line of the request flagged CODEUNIQUELY = 'Y'.
		return queryLong("select count(*) from WORKORDERLINE where PURCHASEREQUEST_ID = ? and CODEUNIQUELY = 'Y'", oidPurchaseRequest) > 0;
	}

	/** What is left to pick on the line, at most the given maximum. */
	@Override
	public int getDifferenceToPickForWorkOrderLine(long workOrderLineId, int quantityMax, long itemID, long stockRoomId) throws ServerArchipelException {
		// Outstanding minus picked: ordered 10, filled 3, cancelled 1 and picked 2 leave 4.
		long left = queryLong("select " + OUTSTANDING + " - NVL(QUANTITYPICKED, 0) from WORKORDERLINE where WORKORDERLINE_ID = ?", workOrderLineId);
		// Clamped between 0 and the maximum: 4 left with a maximum of 3 gives 3, and -1 left gives
		// 0.
		return (int) Math.max(0, Math.min(left, quantityMax));
	}

	@Override
	public ArrayList<Long> getWorkOrderLineIDs(SelectionCriteria criteria) throws ServerArchipelException {
		// Loads full lines and keeps their ids, in the collection's order.
		ArrayList<Long> ids = new ArrayList<>();
		for (WorkOrderLine wol : getCollection(criteria)) {
			ids.add(wol.getID());
		}
		return ids;
	}

	@Override
	public boolean linkedToPurchReqOrPurchOrder(long oidPurchase, long oidWorkOrderLine, boolean onPurchaseRequest, boolean isWOPurchaseRequestLine,
			boolean isPOWOLLine) throws ServerArchipelException {
		// onPurchaseRequest chooses which link column must equal the given purchase id.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDERLINE_ID = ? and " + (onPurchaseRequest ? "PURCHASEREQUEST_ID" : "PURCHASEORDERLINE_ID")
				+ " = ?", oidWorkOrderLine, oidPurchase) > 0;
	}

	/** The line on the purchase order; when asked, its outstanding quantity is cancelled. */
	@Override
	public WorkOrderLine getWOLForCancelPO(long oidWorkOrderLine, long oidPurchaseOrder, long personAuthenticationOID, boolean doCancelWOL,
			long externalInternalPaymentTypeOID) throws ServerArchipelException {
		if (doCancelWOL) {
			// Cancels exactly what is outstanding: ordered 10 and filled 4 add 6 to cancelled,
			// leaving 0. A negative outstanding would lower the cancelled quantity.
			updateCancelledQuantity(oidWorkOrderLine, (int) getOutstandingQuantitiesForCancelWOL(oidWorkOrderLine));
		}
		// The line is read after the cancel, so it shows the new quantity.
		return first("WORKORDERLINE_ID = ?", oidWorkOrderLine);
	}

	@Override
	public ArrayList loadAllForIssue(long oidWorkOrder, long oidStockRoom, long itemId) throws ServerArchipelException {
		// An item of 0 matches every product, so the item is bound twice.
		return where(OF_WO + " and " + OUTSTANDING + " > 0 and (? = 0 or PRODUCT_LINK_ID = ?)", oidWorkOrder, itemId, itemId);
	}

	@Override
	public long getProcessingBusinessUnitForWOL(long oidWorkOrderLine) throws ServerArchipelException {
		// The internal processing business unit wins over the work order's own.
		return queryLong("select NVL(W.INTERNALPROCESSINGBU_ID, W.BUSINESSUNIT_ID) from WORKORDER W join WORKORDERLINE L on L.WORKORDER_ID = W.WORKORDER_ID"
				+ " where L.WORKORDERLINE_ID = ?", oidWorkOrderLine);
	}

	@Override
	public int calculateWOLPrewash(long oidWOL, Date dateToken, long itemOid, long stockRoomOid, long businessUnitOid, long cosID) throws ServerArchipelException {
		// Returns the stored prewash value, with null read as 0.
		return (int) queryLong("select NVL(PREWASH, 0) from WORKORDERLINE where WORKORDERLINE_ID = ?", oidWOL);
	}

	/** The quantity of the line's reservations on order (not on stock). */
	@Override
	public long getBackOrderQtyForWOL(long oidWOL) throws ServerArchipelException {
		// Sums all reservation quantities of the line except stock type 1; with none, NVL gives 0.
		return queryLong("select NVL(sum(QUANTITY), 0) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? and STOCKTYPE <> 1", oidWOL);
	}

	@Override
	public boolean isWOLLinkedToPurchaseRequisition(long oidWorkOrderLine) throws ServerArchipelException {
		// True when the line has a purchase request.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDERLINE_ID = ? and PURCHASEREQUEST_ID is not null", oidWorkOrderLine) > 0;
	}

	@Override
	public WorkOrderLine createWOLReplenishmentForPurchaseRequisition(PurchaseRequisition purchaseRequisition, WorkOrder workOrder, int sequ, long oidItem)
			throws ServerArchipelException {
		WorkOrderLine wol = new WorkOrderLine();
		wol.setWorkOrder(workOrder);
		wol.setProduct(new Product(oidItem));
		// The line orders the requisition's quantity.
		wol.setQuantityOrdered(purchaseRequisition.getQuantity());
		return createWOLForReplenishment(wol);
	}

	@Override
	public WorkOrderLine createWOLForReplenishment(WorkOrderLine wol) throws ServerArchipelException {
		// Returns the same object passed in after createInfo.
		createInfo(wol);
		return wol;
	}

	@Override
	public WorkOrderLine loadWOLForReplenishment(long oidWorkOrder, long oidItem, long oidColor) throws ServerArchipelException {
		// With several lines for the product, the lowest id is returned.
		return first(OF_WO + " and PRODUCT_LINK_ID = ?", oidWorkOrder, oidItem);
	}

	/** Sets the ordered quantity to the sum of the line's reservations. */
	@Override
	public void updateQuantityOrdered(long _oidWOL, int version) throws ServerArchipelException {
		// A line without reservations gets 0 ordered.
		execute("update WORKORDERLINE L set QUANTITYORDERED = (select NVL(sum(QUANTITY), 0) from WORKORDERLINERESERVATION R where R.WORKORDERLINE_ID = L.WORKORDERLINE_ID)"
				+ " where WORKORDERLINE_ID = ?", _oidWOL);
	}

	@Override
	public void updateReasonCode(WorkOrderLine wol) throws ServerArchipelException {
		// A line without a reason code stores null.
		execute("update WORKORDERLINE set REASONCODE_ID = ? where WORKORDERLINE_ID = ?", wol.getReasonCode() == null ? null : wol.getReasonCode().getID(), wol.getID());
	}

	/** Copies the modifications of the wearer inventory the line replaces; true when there were any. */
	@Override
	public boolean createWorkOrderLineModifications(long oidWorkOrderLine, long oidWorkOrder, long oidUserAsker, long oidMasterCompany, long oidBusinessUnit)
			throws ServerArchipelException {
		// Copies the modifications of the wearer inventory in OLDWEARERINVENTORY_ID with their
		// sequence numbers. The inserted row count decides the result.
		return execute("insert into WORKORDERLINEMODIFICATION (WORKORDERLINEMODIFICATION_ID, WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER)"
				+ " select WORKORDERLINEMODIFICATION_SEQ.nextval, L.WORKORDERLINE_ID, M.MODIFICATION_ID, M.SEQUENCENUMBER from WORKORDERLINE L"
				+ " join WEARERINVENTORYMODIFICATION M on M.WEARERINVENTORY_ID = L.OLDWEARERINVENTORY_ID where L.WORKORDERLINE_ID = ?", oidWorkOrderLine) > 0;
	}

	@Override
	public WorkOrderLine createWOLForInternalPO(long oidWorkOrder, long oidFinishingMethod, long oidContext, long oidCurrency, long oidItem, long oidColor,
			String orderConfermationDigit1, int quantityFilled, String stringInsert, int status) throws ServerArchipelException {
		WorkOrderLine wol = new WorkOrderLine();
		wol.setWorkOrder(new WorkOrder(oidWorkOrder));
		wol.setProduct(new Product(oidItem));
		// The line is created already filled: ordered and filled both equal quantityFilled, so
		// nothing is outstanding.
		wol.setQuantityOrdered(quantityFilled);
		wol.setQuantityFilled(quantityFilled);
		return createWOLForReplenishment(wol);
	}

	@Override
	public WorkOrderLine getWorkOrderLineForPOL(long oidItem, long oidContext, long oidWorkOrder, PurchaseOrderLine pol) throws ServerArchipelException {
		// Finds the work order's line for the purchase order line.
		return first(OF_WO + " and PURCHASEORDERLINE_ID = ?", oidWorkOrder, pol.getID());
	}

	@Override
	public void updateQuantityFilledAndCompletionDate(long _oidWOL, int version) throws ServerArchipelException {
		// Filled becomes ordered minus cancelled: ordered 10 and cancelled 2 give 8, whatever was
		// filled before.
		execute("update WORKORDERLINE set QUANTITYFILLED = NVL(QUANTITYORDERED, 0) - NVL(QUANTITYCANCELLED, 0), COMPLETIONDATE = CURRENT_TIMESTAMP"
				+ " where WORKORDERLINE_ID = ?", _oidWOL);
	}

	@Override
	public List<WorkOrderLine> getWOLInfoForPOConfirmationForAdvancedPurchasing(long oidWorkOrder, int qtyExceptionOrStatus) throws ServerArchipelException {
		// Lines of the work order that have a purchase order line.
		return where(OF_WO + " and PURCHASEORDERLINE_ID is not null", oidWorkOrder);
	}

	@Override
	public void updateExpectedDateForAdvancedPurchasing(long _oid, Date _expectedDeliveryDate) throws ServerArchipelException {
		// Same single-line update as updateExpectedDate.
		updateExpectedDate(_oid, _expectedDeliveryDate);
	}

	@Override
	public List<WorkOrderLine> getWOLInfoForExpectedDateForCustomerService(long oidWorkOrder, long loggedInBusinessUnitOid) throws ServerArchipelException {
		// Lines of the work order with quantity left.
		return where(OF_WO + " and " + OUTSTANDING + " > 0", oidWorkOrder);
	}

	@Override
	public void updateInternalShippingDateAndExpectedDeliveryDate(long oidWorkOrder, Date _expectedShippingDate, Date _expectedDeliveryDate)
			throws ServerArchipelException {
		// Sets both dates on every line of the work order.
		execute("update WORKORDERLINE set INTERNALSHIPPINGDATE = ?, EXPECTEDDATE = ? where WORKORDER_ID = ?", _expectedShippingDate, _expectedDeliveryDate, oidWorkOrder);
	}

	@Override
	public void updateCancelledQuantity(long _oidWOL, int _cancelledQuantity) throws ServerArchipelException {
		// Adds to the stored value, so calling twice cancels twice.
		execute("update WORKORDERLINE set QUANTITYCANCELLED = NVL(QUANTITYCANCELLED, 0) + ? where WORKORDERLINE_ID = ?", _cancelledQuantity, _oidWOL);
	}

	@Override
	public int getOrderedQuantity(long wolID) throws ServerArchipelException {
		// Returns the ordered quantity, with null read as 0.
		return (int) queryLong("select NVL(QUANTITYORDERED, 0) from WORKORDERLINE where WORKORDERLINE_ID = ?", wolID);
	}

	@Override
	public int getMaxReplenishmentSeq(long oidWorkOrder) throws ServerArchipelException {
		// Counts the lines of the work order: 3 lines give 3, none give 0.
		return (int) queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ?", oidWorkOrder);
	}

	@Override
	public List<WorkOrderLine> getReplenishmentForPOHOrderingStockroom(long oidWorkOrder) throws ServerArchipelException {
		// Lines of the work order linked to a purchase request.
		return where(OF_WO + " and PURCHASEREQUEST_ID is not null", oidWorkOrder);
	}

	@Override
	public void updateStartRentDateForWorkOrder(long oidWorkOrder, Date rentalStartDate, boolean checkSameStartDate) throws ServerArchipelException {
		// With checkSameStartDate, only lines without a start date get one, so set dates are kept.
		execute("update WORKORDERLINE set STARTRENTDATE = ? where WORKORDER_ID = ?" + (checkSameStartDate ? " and STARTRENTDATE is null" : ""), rentalStartDate, oidWorkOrder);
	}

	@Override
	public WorkOrderLine getWorkOrderLineForStockroomShippingScan(long oidStockRoom, long oidItem, long oidWorkOrder, long oidSize) throws ServerArchipelException {
		// A size of 0 matches every size; only lines with quantity left qualify, the lowest id
		// first.
		return first(OF_WO + " and PRODUCT_LINK_ID = ? and (? = 0 or SIZEDEFINITION_LINK_ID = ?) and " + OUTSTANDING + " > 0", oidWorkOrder, oidItem, oidSize, oidSize);
	}

	@Override
	public void updateExpectedDate(long _oid, Date _expectedDeliveryDate) throws ServerArchipelException {
		// Sets the date on one line only.
		execute("update WORKORDERLINE set EXPECTEDDATE = ? where WORKORDERLINE_ID = ?", _expectedDeliveryDate, _oid);
	}

	@Override
	public void updateInternalShippingDate(long _oid, Date _internalShippingDate) throws ServerArchipelException {
		// Sets the date on one line only.
		execute("update WORKORDERLINE set INTERNALSHIPPINGDATE = ? where WORKORDERLINE_ID = ?", _internalShippingDate, _oid);
	}

	@Override
	public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria criteria, boolean customerAccountBalanceStatus) throws ServerArchipelException {
		List<DTOWorkOrderLineApproval> result = new ArrayList<>();
		for (WorkOrderLine wol : query(getSelect() + " where NVL(APPROVALSTATUS, 0) = 0", criteria)) {
			result.add(new DTOWorkOrderLineApproval());
		}
		return result;
	}

	@Override
	public boolean areAllWorkOrderLinesApproved(long oidParentWO) throws ServerArchipelException {
		// Null approval status counts as 0, so true means no line waits at 0, including a work
		// order without lines.
		return queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and NVL(APPROVALSTATUS, 0) = 0", oidParentWO) == 0;
	}

	@Override
	public long getCorrectedQty(long oidWOL) throws ServerArchipelException {
		// Returns the quantity to be credited, with null read as 0.
		return queryLong("select NVL(QUANTITYTOBECREDITED, 0) from WORKORDERLINE where WORKORDERLINE_ID = ?", oidWOL);
	}

	/** The ids of lines linked to the purchase request that are already filled (wrongly linked), comma separated; null when none. */
	@Override
	public String getLinkedWOLForPurchaseRequest(long oidPR) throws ServerArchipelException {
		// Lines whose outstanding quantity is 0 or less are the ones listed.
		ArrayList<Long> ids = queryIDs("select WORKORDERLINE_ID from WORKORDERLINE where PURCHASEREQUEST_ID = ? and " + OUTSTANDING + " <= 0 order by 1", oidPR);
		// ArrayList.toString gives the bracketed form, such as "[12, 15]".
		return ids.isEmpty() ? null : ids.toString();
	}

	@Override
	public ArrayList<Object> getWorkOrderIDsForGarmentPickListReport(long oidMasterCompany, ArrayList<WorkOrder> filteredWorkOrders) throws ServerArchipelException {
		// Collects the ids of the given work orders in list order.
		ArrayList<Object> ids = new ArrayList<>();
		for (WorkOrder wo : filteredWorkOrders) {
			ids.add(wo.getID());
		}
		return ids;
	}

	@Override
	public List<WorkOrderLineRouteCheckInDTO> getWorkOrderLinesForWebOrdersTab(long oidWorkOrder, SelectionCriteria criteria, String alias, long oidCurAcct)
			throws ServerArchipelException {
		List<WorkOrderLineRouteCheckInDTO> result = new ArrayList<>();
		for (Object[] row : SqlRows.rows("select L.WORKORDERLINE_ID, W.WORKORDERNUMBER, NVL(L.APPROVALSTATUS, 0), L.REASONCODE_ID from WORKORDERLINE L"
				+ " join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID where L.WORKORDER_ID = ? order by 1", oidWorkOrder)) {
			WorkOrderLineRouteCheckInDTO dto = new WorkOrderLineRouteCheckInDTO();
			// Columns are read by position: line id, work order number, approval status with null
			// as 0, and reason code.
			dto.setID(SqlRows.toLong(row[0]));
			dto.setWorkOrderNumber(SqlRows.toLong(row[1]));
			dto.setStateApproveReject((int) SqlRows.toLong(row[2]));
			dto.setReasonCodeID(SqlRows.toLong(row[3]));
			result.add(dto);
		}
		return result;
	}

	/** The customer's product list line of the work order line's product. */
	@Override
	public long getPlpcIdFromWorkOrderLineId(long oidWorkOrderLine) throws ServerArchipelException {
		// Delegates with checkMasterSlave false.
		return getPlpcIdFromWorkOrderLineId(oidWorkOrderLine, false);
	}

	@Override
	public long getPlpcIdFromWorkOrderLineId(long oidWorkOrderLine, boolean checkMasterSlave) throws ServerArchipelException {
		// Matches the product list entries of the line's product for the work order's customer;
		// with several, the lowest id, and 0 when none.
		return queryLong("select min(P.PRODUCTLISTPERCUSTOMER_ID) from PRODUCTLISTPERCUSTOMER P join WORKORDERLINE L on L.PRODUCT_LINK_ID = P.PRODUCT_ID"
				+ " join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID and W.CUSTOMER_ID = P.CUSTOMER_ID where L.WORKORDERLINE_ID = ?", oidWorkOrderLine);
	}

	@Override
	public void updateReasonCodeForWebX(WorkOrderLineRouteCheckInDTO dto) throws ServerArchipelException {
		// A reason code of 0 is stored as null; the approval status is written as given.
		execute("update WORKORDERLINE set REASONCODE_ID = ?, APPROVALSTATUS = ? where WORKORDERLINE_ID = ?", dto.getReasonCodeID() == 0 ? null : dto.getReasonCodeID(),
				dto.getStateApproveReject(), dto.getID());
	}

	@Override
	public List dynamicGetCollectionForWOSC(SelectionCriteria criteria) throws ServerArchipelException {
		// Runs the plain collection query with the given criteria.
		return getCollection(criteria);
	}

	/** Whether the employee's (wearer's) lines carry a name emblem. */
	@Override
	public boolean shouldPrintNameLabel(long oidEmloyee) throws ServerArchipelException {
		// Any emblem with embroidery lettering on a work order of the employment makes this true.
		return queryLong("select count(*) from WORKORDERLINEEMBLEM E join WORKORDERLINE L on L.WORKORDERLINE_ID = E.WORKORDERLINE_ID join WORKORDER W"
				+ " on W.WORKORDER_ID = L.WORKORDER_ID where W.WEAREREMPLOYMENT_LINK_ID = ? and E.EMBROIDERYLETTERING is not null", oidEmloyee) > 0;
	}

	@Override
	public int getIssueAsForWorkOrderLineList(long oidWorkOrder, Date dateStamp) throws ServerArchipelException {
		// Counts the work order's lines with quantity left.
		return (int) queryLong("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and " + OUTSTANDING + " > 0", oidWorkOrder);
	}

	private static <D> List<D> perRow(String sql, long oidWorkOrder, java.util.function.Supplier<D> make) throws ServerArchipelException {
		List<D> result = new ArrayList<>();
		for (int i = SqlRows.rows(sql, oidWorkOrder).size(); i > 0; i--) {
			result.add(make.get());
		}
		return result;
	}

	@Override
	public List<WorkOrderFulfillmentDTO> getWOLReservationListOnPickListForWorkOrder(long oidWorkOrder) throws ServerArchipelException {
		return perRow("select R.WORKORDERLINERESERVATION_ID from WORKORDERLINERESERVATION R join WORKORDERLINE L on L.WORKORDERLINE_ID = R.WORKORDERLINE_ID"
				+ " join PICKLISTLINE P on P.WORKORDERLINE_ID = L.WORKORDERLINE_ID where L.WORKORDER_ID = ?", oidWorkOrder, WorkOrderFulfillmentDTO::new);
	}

	@Override
	public List<WorkOrderFulfillmentDTO> getWOLPreparationListForWorkOrder(long oidWorkOrder) throws ServerArchipelException {
		return perRow("select P.WORKORDERLINEPREPARATION_ID from WORKORDERLINEPREPARATION P join WORKORDERLINE L on L.WORKORDERLINE_ID = P.WORKORDERLINE_ID"
				+ " where L.WORKORDER_ID = ?", oidWorkOrder, WorkOrderFulfillmentDTO::new);
	}

	@Override
	public boolean existsWorkOrderLineReservationToIssueForWorkOrder(long oidWorkOrder) throws ServerArchipelException {
		// True when any reservation of the work order's lines has a positive quantity.
		return queryLong("select count(*) from WORKORDERLINERESERVATION R join WORKORDERLINE L on L.WORKORDERLINE_ID = R.WORKORDERLINE_ID where L.WORKORDER_ID = ?"
				+ " and R.QUANTITY > 0", oidWorkOrder) > 0;
	}

	@Override
	public List<WorkOrderLineDTO> getWorkOrderLineList(long oidWorkOrder) throws ServerArchipelException {
		return perRow("select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?", oidWorkOrder, WorkOrderLineDTO::new);
	}

	@Override
	public Map<Long, List<WorkOrderFulfillmentModificationDTO>> getRequestedWorkOrderLineModifications(List<Long> wolIds) throws ServerArchipelException {
		Map<Long, List<WorkOrderFulfillmentModificationDTO>> result = new HashMap<>();
		for (Object[] row : SqlRows.rows("select WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER from WORKORDERLINEMODIFICATION where "
				+ getEquivalentINStatement("WORKORDERLINE_ID", wolIds, false) + " order by 1, 3")) {
			WorkOrderFulfillmentModificationDTO dto = new WorkOrderFulfillmentModificationDTO();
			dto.setModificationID(SqlRows.toLong(row[1]));
			dto.setSequenceNumber((short) SqlRows.toLong(row[2]));
			result.computeIfAbsent(SqlRows.toLong(row[0]), k -> new ArrayList<>()).add(dto);
		}
		return result;
	}

	@Override
	public void createAllLines(WorkOrder workOrder) throws ServerArchipelException {
		// Stores the work order's lines under its id through storeAll.
		storeAll(workOrder.getID(), workOrder.getAllWorkOrderLines());
	}
}
