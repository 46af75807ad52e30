package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.product.SqlRows;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Receipts of garments into stock (RECEIVEINSTOCKHISTORY): what was received, from which purchase
 * order line, at which stock room location and when.
 */
@Repository
public class PDReceiveInStockHistory extends MappedPD<ReceiveInStockHistory> implements IPDReceiveInStockHistory {

	public PDReceiveInStockHistory() {
		super(ReceiveInStockHistory.class);
	}

	@Override
	public boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException {
		// Counts the receipts of any line of the purchase order header.
		return queryLong("select count(*) from RECEIVEINSTOCKHISTORY R join PURCHASEORDERLINE L on L.PURCHASEORDERLINE_ID = R.PURCHASEORDERLINE_ID"
				+ " where L.PURCHASEORDERHEADER_ID = ?", purchaseOrderID) > 0;
	}

	/** What was received at the check-in location per stock reservation of the order line (the quantity to be corrected from). */
	@Override
	public ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID,
			long stockReservationPerGradeID, boolean flag, boolean flag2, int typeOfMerchandise) throws ServerArchipelException {
		ArrayList<DTOCheckinMonitorCorrections> al = new ArrayList<>();
		// Binding -1 as the reservation drops that filter and gives one row per reservation. The
		// id is bound twice because the SQL uses it twice.
		for (Object[] r : SqlRows.rows("select STOCKRESERVATIONPERGRADE_ID, sum(QUANTITY) from RECEIVEINSTOCKHISTORY where STOCKROOMLOCATION_ID = ?"
				+ " and PURCHASEORDERLINE_ID = ? and (? = -1 or STOCKRESERVATIONPERGRADE_ID = ?) group by STOCKRESERVATIONPERGRADE_ID order by 1",
				stockroomLocationID, purchaseOrderLineID, stockReservationPerGradeID, stockReservationPerGradeID)) {
			DTOCheckinMonitorCorrections dto = new DTOCheckinMonitorCorrections();
			dto.setStockReservationPerGradeID(SqlRows.toLong(r[0]));
			dto.setPurchaseOrderLineID(purchaseOrderLineID);
			dto.setCorrectedQuantity((int) SqlRows.toLong(r[1]));
			al.add(dto);
		}
		return al;
	}

	/** The stock of the reservation at the check-in location, to be put away to the other locations of the stock room that hold it. */
	@Override
	public ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID)
			throws ServerArchipelException {
		ArrayList<DTOCheckinMonitorReplenishment> al = new ArrayList<>();
		// C is the stock at the check-in location and Q the same reservation's stock at the other
		// locations. F and T keep Q to the check-in location's stock room. Each target carries the
		// full check-in quantity, and the list is ordered by location code.
		for (Object[] r : SqlRows.rows("select Q.STOCKROOMLOCATION_ID, C.QTYNONUNIQUE from STOCKQUANTITY C, STOCKQUANTITY Q, STOCKROOMLOCATION F,"
				+ " STOCKROOMLOCATION T where C.STOCKROOMLOCATION_ID = ? and C.STOCKRESERVATIONPERGRADE_ID = ? and C.QTYNONUNIQUE > 0"
				+ " and Q.STOCKRESERVATIONPERGRADE_ID = C.STOCKRESERVATIONPERGRADE_ID and Q.STOCKROOMLOCATION_ID <> C.STOCKROOMLOCATION_ID"
				+ " and F.STOCKROOMLOCATION_ID = C.STOCKROOMLOCATION_ID and T.STOCKROOMLOCATION_ID = Q.STOCKROOMLOCATION_ID and T.STOCKROOM_ID = F.STOCKROOM_ID"
				+ " order by T.LOCATIONCODE", stockroomLocationID, stockReservationPerGradeID)) {
			DTOCheckinMonitorReplenishment dto = new DTOCheckinMonitorReplenishment();
			dto.setToStockRoomLocationID(SqlRows.toLong(r[0]));
			dto.setQuantity((int) SqlRows.toLong(r[1]));
			al.add(dto);
		}
		return al;
	}

	/** The open work order lines for the order line's product and size, with what they still need beyond their reservations. */
	@Override
	public ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID,
			int typeOfMerchandise) throws ServerArchipelException {
		ArrayList<DTOCheckinMonitorLinkedWOLines> al = new ArrayList<>();
		// Need is QUANTITYTODO minus all quantity reserved for the line; for example, 10 to do
		// with 4 reserved gives 6. Lines match the order line by product and size only.
		for (Object[] r : SqlRows.rows("select W.WORKORDERLINE_ID, NVL(W.QUANTITYTODO, 0) - (select NVL(sum(R.QUANTITY), 0) from WORKORDERLINERESERVATION R"
				+ " where R.WORKORDERLINE_ID = W.WORKORDERLINE_ID) from WORKORDERLINE W, PURCHASEORDERLINE L where L.PURCHASEORDERLINE_ID = ?"
				+ " and W.PRODUCT_LINK_ID = L.PRODUCT_ID and W.SIZEDEFINITION_LINK_ID = L.SIZEDEFINITION_ID order by W.WORKORDERLINE_ID", purchaseOrderLineID)) {
			// Lines with nothing left to cover (0 or less) are dropped here, not in the SQL.
			if (SqlRows.toLong(r[1]) > 0) {
				DTOCheckinMonitorLinkedWOLines dto = new DTOCheckinMonitorLinkedWOLines();
				dto.setWorkOrderLineID(SqlRows.toLong(r[0]));
				dto.setQuantity((int) SqlRows.toLong(r[1]));
				al.add(dto);
			}
		}
		return al;
	}

	@Override
	public Date getMaxReceiveDate(StockReservationPerGrade srg) throws ServerArchipelException {
		// Null when the reservation was never received. The time of the timestamp stays in the
		// Date's millisecond value.
		java.sql.Timestamp t = SqlRows.timestamp(SqlRows.value("select max(RECEIVEDATE) from RECEIVEINSTOCKHISTORY where STOCKRESERVATIONPERGRADE_ID = ?",
				srg.getID()));
		return t == null ? null : new Date(t.getTime());
	}

	/** The purchase order lines of the product, size and grade received at the location, with the quantity received there. */
	@Override
	public ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID,
			long qualityGradeID) throws ServerArchipelException {
		ArrayList<DTOPurchaseOrderInformation> al = new ArrayList<>();
		for (Object[] r : SqlRows.rows("select H.PURCHASEORDERNUMBER, R.PURCHASEORDERLINE_ID, sum(R.QUANTITY) from RECEIVEINSTOCKHISTORY R"
				+ " join PURCHASEORDERLINE L on L.PURCHASEORDERLINE_ID = R.PURCHASEORDERLINE_ID join PURCHASEORDERHEADER H"
				+ " on H.PURCHASEORDERHEADER_ID = L.PURCHASEORDERHEADER_ID where R.STOCKROOMLOCATION_ID = ? and R.PRODUCT_ID = ?"
				+ " and R.SIZEDEFINITION_ID = ? and R.QUALITYGRADE_ID = ? group by H.PURCHASEORDERNUMBER, R.PURCHASEORDERLINE_ID order by 1, 2",
				stockroomLocationID, productID, sizeDefinitionID, qualityGradeID)) {
			// The columns come in this order: purchase order number, line id, summed quantity.
			al.add(new DTOPurchaseOrderInformation(SqlRows.toLong(r[0]), SqlRows.toLong(r[1]), (int) SqlRows.toLong(r[2])));
		}
		return al;
	}

	@Override
	public boolean isLotReceived(long businessUnitID, long productID, long sizeDefinitionID, String lotNumber) throws ServerArchipelException {
		return queryLong("select count(*) from RECEIVEINSTOCKHISTORY where BUSINESSUNIT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and LOTNUMBER = ?", businessUnitID, productID, sizeDefinitionID, lotNumber) > 0;
	}

	/** What of the receipt is still on stock: its quantity, at most the stock of its reservation at its location. */
	@Override
	public int getAvailableQtyForReceiveHistory(long id) throws ServerArchipelException {
		// least caps the receipt at the stock now at its location: 10 received with 6 left gives
		// 6. With no stock row, NVL gives 0.
		return (int) queryLong("select least(R.QUANTITY, NVL((select sum(Q.QTYNONUNIQUE) from STOCKQUANTITY Q where Q.STOCKRESERVATIONPERGRADE_ID ="
				+ " R.STOCKRESERVATIONPERGRADE_ID and Q.STOCKROOMLOCATION_ID = R.STOCKROOMLOCATION_ID), 0)) from RECEIVEINSTOCKHISTORY R"
				+ " where R.RECEIVEINSTOCKHISTORY_ID = ?", id);
	}

	/** Adds the value to the receipt's numeric column (named as its field, e.g. quantity); returns the rows changed. */
	@Override
	public int updateQuantity(long id, String column, int quantity) throws ServerArchipelException {
		// The property name is mapped to its column and built into the SQL; only the value and the
		// id are bound.
		String col = getDBColumnByProperty(column);
		// NVL lets a null column start from 0; a negative value subtracts.
		return execute("update RECEIVEINSTOCKHISTORY set " + col + " = NVL(" + col + ", 0) + ? where RECEIVEINSTOCKHISTORY_ID = ?", quantity, id);
	}
}
