package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Delivery history (DELIVERYHISTORY): per day, customer, department, distribution point, product, size, finishing
 * method and processing business unit, the amounts ordered, delivered, short and standard; the packing note line
 * last booked on it. The plant processes derive standard deliveries and norm stock levels from the last 13 weeks.
 */
@Repository
public class PDDeliveryHistory extends MappedPD<DeliveryHistory> implements IPDDeliveryHistory {

	/**
	 * NVL(.., -1) lets a caller's -1 match a null department, distribution point, size, finishing
	 * method or processing unit. Parent pack product and pack indication must match exactly.
	 */
	private static final String UNIQUE = " where CUSTOMER_ID = ? and NVL(DEPARTMENT_ID, -1) = ? and NVL(DISTRIBUTIONPOINT_ID, -1) = ? and PRODUCT_ID = ?"
			+ " and NVL(SIZEDEFINITION_ID, -1) = ? and NVL(FINISHINGMETHOD_ID, -1) = ? and DELIVERYDATE = ? and NVL(PROCESSBUSINESSUNIT_ID, -1) = ?"
			+ " and PARENTPACKPRODUCT_ID = ? and PACKINDICATION = ?";
	/** Delivered amount of the history's product, size and finishing method on the line's note, with the note's status code. */
	private static final String NOTE_SUM = "select sum(L.DELIVEREDAMOUNT), S.CODE from DELIVERYHISTORY DH"
			+ " join PACKINGNOTELINE L0 on L0.PACKINGNOTELINE_ID = ? join PACKINGNOTE PN on PN.PACKINGNOTE_ID = L0.PACKINGNOTE_ID"
			+ " join PACKINGNOTELINE L on L.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and L.PRODUCT_ID = DH.PRODUCT_ID"
			+ " and NVL(L.SIZEDEFINITION_ID, -1) = NVL(DH.SIZEDEFINITION_ID, -1) and NVL(L.FINISHINGMETHOD_ID, -1) = NVL(DH.FINISHINGMETHOD_ID, -1)"
			+ " left join STATUS S on S.STATUS_ID = PN.STATUS_ID where DH.DELIVERYHISTORY_ID = ? group by S.CODE";
	/** The plant's history since a date for the standard delivery amount A (its line's distribution point product, its day). */
	private static final String AMOUNT_HISTORY = " from DELIVERYHISTORY DH join PRODUCTLISTPERDISTRIBPOINT P on P.DISTRIBUTIONPOINT_ID = DH.DISTRIBUTIONPOINT_ID"
			+ " and P.PRODUCT_ID = DH.PRODUCT_ID and NVL(P.SIZEDEFINITION_ID, -1) = NVL(DH.SIZEDEFINITION_ID, -1)"
			+ " and NVL(P.FINISHINGMETHOD_ID, -1) = NVL(DH.FINISHINGMETHOD_ID, -1)"
			+ " join STANDARDDELIVERYLINE L on L.PRODUCTLISTPERDISTRIBPOINT_ID = P.PRODUCTLISTPERDISTRIBPOINT_ID"
			+ " where L.STANDARDDELIVERYLINE_ID = A.STANDARDDELIVERYLINE_ID and DH.DAYNUMBER = A.DAY_ID and DH.DELIVERYDATE >= ?"
			+ " and DH.PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)";
	/** Amounts of the standard deliveries with (Y) or without (N) planned data. */
	private static final String PLANNED = " and A.STANDARDDELIVERYLINE_ID in (select L.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE L"
			+ " join STANDARDDELIVERY S on S.STANDARDDELIVERY_ID = L.STANDARDDELIVERY_ID where NVL(S.PLANNEDDATA, 'N') = ?)";
	/**
	 * Look-back period of the plant processes in this class. PDDeliveryAverage uses its own 13.
	 */
	private static final int WEEKS = 13;

	public PDDeliveryHistory() {
		// The link properties map to their id columns.
		super(DeliveryHistory.class, "DELIVERYHISTORY", "customerLink=CUSTOMER_ID", "departmentLink=DEPARTMENT_ID",
				"distributionPointLink=DISTRIBUTIONPOINT_ID", "productLink=PRODUCT_ID", "sizeDefinitionLink=SIZEDEFINITION_ID");
	}

	/** The history of the key (-1 for no department, distribution point, size or finishing method), null when none. */
	@Override
	public DeliveryHistory getUnique(long customerID, long departmentID, long distributionPointID, long productID, long sizeID, long finishingMethodID,
			Date deliveryDate, long processBusinessUnitID, long parentPackProductID, short packIndication) throws ServerArchipelException {
		return queryOne(getSelect() + UNIQUE, customerID, departmentID, distributionPointID, productID, sizeID, finishingMethodID, deliveryDate,
				processBusinessUnitID, parentPackProductID, packIndication);
	}

	/** What the line's packing note delivered of the history's product, and the note's status code; null when nothing. */
	@Override
	public DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote(long deliveryHistoryID, long packingNoteLineID) throws ServerArchipelException {
		// Bind order follows the SQL: the line id is used in a join before the history id in the
		// where.
		List<Object[]> rows = SqlRows.rows(NOTE_SUM, packingNoteLineID, deliveryHistoryID);
		if (rows.isEmpty()) {
			// Grouping by the note's status code gives one row; a note without a status yields a
			// null code.
			return null;
		}
		DTODeliveredAmountPerStatusCode dto = new DTODeliveredAmountPerStatusCode();
		// A null sum (all matching amounts null) reads as 0.
		dto.setDeliveredAmount(rows.get(0)[0] == null ? 0 : ((Number) rows.get(0)[0]).doubleValue());
		dto.setStatusCode(SqlRows.str(rows.get(0)[1]));
		return dto;
	}

	/** The history of the packing notes on the stop moves to the date; gives those notes. */
	@Override
	public ArrayList<Long> updateDeliveryHistoryForRouteStop(long stopID, Date date) throws ServerArchipelException {
		// The note ids are read apart from the update, which only touches history booked on lines
		// of those notes.
		ArrayList<Long> notes = queryIDs("select PACKINGNOTE_ID from PACKINGNOTE where STOP_ID = ? order by PACKINGNOTE_ID", stopID);
		execute("update DELIVERYHISTORY set DELIVERYDATE = ?, TIMESTAMP = CURRENT_TIMESTAMP where PACKINGNOTELINE_ID in (select L.PACKINGNOTELINE_ID"
				+ " from PACKINGNOTELINE L join PACKINGNOTE PN on PN.PACKINGNOTE_ID = L.PACKINGNOTE_ID where PN.STOP_ID = ?)", date, stopID);
		return notes;
	}

	/** Standard deliveries with planned data take, per day, what was last delivered on that day in the plant's last 13 weeks. */
	@Override
	public void processDeliveredQuantitiesPlannedData(long plantID, long plantProcessID, long systemUserID) throws SQLException {
		try {
			// AMOUNT_HISTORY appears twice, so since() and the plant id are bound in both places
			// around the system user, and 'Y' binds in PLANNED. The exists test leaves amounts
			// with no history in the period as they are instead of nulling them.
			execute("update STANDARDDELIVERYAMOUNT A set AMOUNT = (select DH.AMOUNTDELIVERED" + AMOUNT_HISTORY + " order by DH.DELIVERYDATE desc fetch first 1 rows only),"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where exists (select 1" + AMOUNT_HISTORY + ")" + PLANNED,
					since(), plantID, systemUserID, since(), plantID, "Y");
		} catch (ServerArchipelException e) {
			// The method declares SQLException, so the exception is wrapped with its cause kept.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** Norm stock level of a distribution point's product: the most delivered on one day in the plant's last 13 weeks. */
	@Override
	public void processRecalculateNormStockLevels(PlantProcess plantProcess) throws ServerArchipelException {
		// The text refers to P, so one string serves both the value and the exists test.
		String history = " from DELIVERYHISTORY DH where DH.DISTRIBUTIONPOINT_ID = P.DISTRIBUTIONPOINT_ID and DH.PRODUCT_ID = P.PRODUCT_ID"
				+ " and NVL(DH.SIZEDEFINITION_ID, -1) = NVL(P.SIZEDEFINITION_ID, -1) and NVL(DH.FINISHINGMETHOD_ID, -1) = NVL(P.FINISHINGMETHOD_ID, -1)"
				+ " and DH.DELIVERYDATE >= ? and DH.PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)";
		long plantID = plantProcess.getPlant().getID();
		// Without the exists test, lines with no delivery in the period would get a null norm
		// level.
		execute("update PRODUCTLISTPERDISTRIBPOINT P set NORMSTOCKLEVEL = (select max(DH.AMOUNTDELIVERED)" + history + ") where exists (select 1" + history + ")",
				since(), plantID, since(), plantID);
	}

	/** Standard deliveries without planned data take, per day, the average delivered on that day in the plant's last 13 weeks. */
	@Override
	public void processRecalculateStandardDeliveries(PlantProcess plantProcess) throws ServerArchipelException {
		long plantID = plantProcess.getPlant().getID();
		// round(avg) gives a whole amount: e.g. 3, 4 and 4 average 3.67, which rounds to 4.
		execute("update STANDARDDELIVERYAMOUNT A set AMOUNT = (select round(avg(DH.AMOUNTDELIVERED))" + AMOUNT_HISTORY + "),"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where exists (select 1" + AMOUNT_HISTORY + ")" + PLANNED,
				since(), plantID, plantProcess.getSystemUserID(), since(), plantID, "N");
	}

	/** The first day of the period the plant processes look back on. */
	private static Date since() {
		// LocalDate.now uses the server's default time zone; 13 weeks is 91 days back from today.
		return Date.valueOf(java.time.LocalDate.now().minusWeeks(WEEKS));
	}
}
