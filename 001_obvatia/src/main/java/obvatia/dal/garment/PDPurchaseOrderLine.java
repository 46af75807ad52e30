/*
 * Reads and changes purchase order lines: it loads a header's lines, builds check-in DTO lists,
 * sums the quantities still to come, and adds to one quantity column by name. Both check-in
 * methods share one query. Outstanding is ordered minus received and cancelled, with nulls counted
 * as 0.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Lines of purchase orders (PURCHASEORDERLINE).
 */
@Repository
public class PDPurchaseOrderLine extends MappedPD<PurchaseOrderLine> implements IPDPurchaseOrderLine {

	/** Quantity columns a line may be updated in by name. */
	private static final List<String> QUANTITIES = java.util.Arrays.asList("QUANTITYRECEIVED", "QUANTITYCANCELLED", "QUANTITYCONFIRMED", "QUANTITYORDERED");

	public PDPurchaseOrderLine() {
		super(PurchaseOrderLine.class);
	}

	/** The lines of the purchase order. */
	public List<PurchaseOrderLine> loadAll(long headerID) throws ServerArchipelException {
		return loadAllBy("PURCHASEORDERHEADER_ID", headerID);
	}

	/**
	 * Wraps each line of the header in a DTO, in id order. showIncomplete keeps only lines where
	 * received plus cancelled is below ordered; for example, 10 ordered, 6 received and 2
	 * cancelled stays.
	 */
	private List<DTOPurchaseOrderLine> forCheckIn(long headerID, boolean showIncomplete) throws ServerArchipelException {
		List<DTOPurchaseOrderLine> al = new ArrayList<>();
		for (PurchaseOrderLine pol : query(getSelect() + " where PURCHASEORDERHEADER_ID = ?"
				+ (showIncomplete ? " and NVL(QUANTITYRECEIVED, 0) + NVL(QUANTITYCANCELLED, 0) < QUANTITYORDERED" : "") + " order by PURCHASEORDERLINE_ID",
				headerID)) {
			DTOPurchaseOrderLine dto = new DTOPurchaseOrderLine();
			dto.setPurchaseOrderLine(pol);
			al.add(dto);
		}
		return al;
	}

	@Override
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long headerID, boolean showIncomplete) throws ServerArchipelException {
		return forCheckIn(headerID, showIncomplete);
	}

	@Override
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long headerID, boolean showIncomplete) throws ServerArchipelException {
		return forCheckIn(headerID, showIncomplete);
	}

	@Override
	public boolean isPOlineUnique(long lineID) throws ServerArchipelException {
		// Only the exact value 'Y' counts as unique; any other value, including null, gives false.
		return "Y".equals(queryString("select UNIQUEITEM from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ?", lineID));
	}

	/**
	 * Ordered for stock (not for direct issue) on the lines the criteria select: the line's product
	 * and sizeDefinition, its order's status, stockRoom, priority and customer (none when null).
	 */
	@Override
	public long getSumOrderedNotDirect(SelectionCriteria sc) throws ServerArchipelException {
		// Outstanding for stock is ordered, minus the direct-issue part, minus received and
		// cancelled, each null counted as 0. With no matching lines, the outer NVL gives 0.
		StringBuilder sql = new StringBuilder("select NVL(sum(NVL(L.QUANTITYORDERED, 0) - NVL(L.QUANTITYORDEREDDIRRECTISSUE, 0) - NVL(L.QUANTITYRECEIVED, 0)"
				+ " - NVL(L.QUANTITYCANCELLED, 0)), 0) from PURCHASEORDERLINE L join PURCHASEORDERHEADER H on H.PURCHASEORDERHEADER_ID = L.PURCHASEORDERHEADER_ID"
				+ " where 1 = 1");
		List<Object> params = new ArrayList<>();
		for (int i = 0; i < sc.getNoConditions(); i++) {
			SelectionCriteria.ConditionObject co = sc.getCondition(i);
			// Product and sizeDefinition map to line columns; other fields map to upper-cased
			// header columns, with _ID added for status, stockRoom and customer. For example,
			// stockRoom becomes H.STOCKROOM_ID and priority becomes H.PRIORITY.
			String column = co.field.equals("product") ? "L.PRODUCT_ID" : co.field.equals("sizeDefinition") ? "L.SIZEDEFINITION_ID" : "H." + co.field.toUpperCase()
					+ (co.field.equals("status") || co.field.equals("stockRoom") || co.field.equals("customer") ? "_ID" : "");
			// IS_NULL adds no parameter, which keeps the placeholders and params in step.
			if (co.relOperator == SelectionCriteria.IS_NULL) {
				sql.append(" and ").append(column).append(" is null");
				continue;
			}
			// LESS becomes <, and every other operator is treated as equality.
			sql.append(" and ").append(column).append(co.relOperator == SelectionCriteria.LESS ? " < ?" : " = ?");
			params.add(co.value);
		}
		// A negative sum, for example from over-receipt, is reported as 0.
		return Math.max(queryLong(sql.toString(), params.toArray()), 0);
	}

	/** Still to receive on open lines for the grade stock's product size and grade. */
	@Override
	public long getQtyOrderedWithPriorityForSRPG(long srgID) throws ServerArchipelException {
		// Lines are matched to the grade stock by quality grade and by the stock definition's
		// product and size. Direct-issue quantities are not subtracted here.
		return queryLong("select NVL(sum(L.QUANTITYORDERED - NVL(L.QUANTITYRECEIVED, 0) - NVL(L.QUANTITYCANCELLED, 0)), 0) from PURCHASEORDERLINE L"
				+ " join STOCKRESERVATIONPERGRADE B on B.QUALITYGRADE_ID = L.QUALITYGRADE_ID join STOCKDEFINITIONPERITEM C"
				+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID and C.PRODUCT_ID = L.PRODUCT_ID and C.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID"
				+ " where B.STOCKRESERVATIONPERGRADE_ID = ?", srgID);
	}

	/** Adds the quantity to one of the line's quantity columns (by property name). */
	@Override
	public int updateQuantity(long lineID, String property, int quantity) throws ServerArchipelException {
		String column = property.toUpperCase();
		// The upper-cased name must be one of the four listed columns because it is spliced into
		// the SQL; for example, quantityReceived becomes QUANTITYRECEIVED.
		if (!QUANTITIES.contains(column)) {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
		// A null column starts from 0, so a negative quantity subtracts. The result is the row
		// count execute reports.
		return execute("update PURCHASEORDERLINE set " + column + " = NVL(" + column + ", 0) + ? where PURCHASEORDERLINE_ID = ?", quantity, lineID);
	}
}
