package obvatia.dal.applicationaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The procedures of the plant process package (PACK_PLANTPROCESS) that the scheduled plant
 * processes call, registered in the schema (10_server.sql) as Java aliases.
 */
public final class PlantProcessProcedures {

	private PlantProcessProcedures() {
	}

	/**
	 * Process 122: the open order delivery variations of the plant's business units (not processed,
	 * on no packing note yet) are added to the customer's existing open packing note of the same
	 * delivery date, distribution point and processing business unit, when there is one.
	 *
	 * @return the number of delivery variations added to a packing note
	 */
	public static int addORDVToExistingPN(Connection con, long plantId) throws SQLException {
		// This subquery is correlated on DV. When several packing notes match, min() takes the
		// lowest id. NVL(..., -1) makes two missing distribution points equal, and a NULL
		// PROCESSED counts as open.
		String pn = "select min(PN.PACKINGNOTE_ID) from PACKINGNOTE PN where PN.CUSTOMER_ID = DV.CUSTOMER_ID and PN.DELIVERYDATE = DV.DELIVERYDATE"
				+ " and NVL(PN.DISTRIBUTIONPOINT_ID, -1) = NVL(DV.DISTRIBUTIONPOINT_ID, -1) and PN.PROCESSBUSINESSUNIT_ID = DV.PROCESSBUSINESSUNIT_ID"
				+ " and NVL(PN.PROCESSED, 'N') = 'N'";
		// The exists check limits the update to variations that have a note. Without it, every
		// open variation would get its timestamp touched and be counted, while still having no
		// note.
		try (PreparedStatement stmt = con.prepareStatement("update DELIVERYVARIATIONS DV set PACKINGNOTE_ID = (" + pn + "), TIMESTAMP = systimestamp"
				+ " where DV.PACKINGNOTE_ID is null and NVL(DV.PROCESSED, 'N') = 'N' and DV.PROCESSBUSINESSUNIT_ID in"
				+ " (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) and exists (" + pn + ")")) {
			// The only placeholder is the plant, because pn contains none.
			stmt.setLong(1, plantId);
			return stmt.executeUpdate();
		}
	}

	/**
	 * Process 129: the pieces delivered (DELIVERYHISTORY) before today by the plant's business units
	 * to customers invoiced by weight for the product's weighing category (WEIGHINGCATEGPERCUSTOMER)
	 * become their weighing history (WEIGHINGHISTORY): the clean weight is the amount delivered times
	 * the piece weight, per day, customer, department, distribution point, category and processing
	 * business unit. A day that already has weighing history of its own is left as it is.
	 *
	 * @return the number of weighing history rows added
	 */
	public static int fillWeightBasedDeliveryHist(Connection con, long plantId, long systemUserId, long plantProcessId) throws SQLException {
		// X.* must list its columns in the order of the insert, CUSTOMER_ID up to CLEANWEIGHT.
		// SOILWEIGHT is then 0. For example, 3 pieces of 0.5 and 2 of 1.2 give a clean weight of
		// 3.9. trunc(sysdate) leaves today's deliveries for a later run.
		try (PreparedStatement stmt = con.prepareStatement("insert into WEIGHINGHISTORY (WEIGHINGHISTORY_ID, CUSTOMER_ID, DEPARTMENT_ID,"
				+ " DISTRIBUTIONPOINT_ID, WEIGHINGCATEGORY_ID, WEIGHINGDATE, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, DAYNUMBER, WEEK, YEAR_,"
				+ " CLEANWEIGHT, SOILWEIGHT, SYSTEMUSER_ID, TIMESTAMP) select WEIGHINGHISTORY_SEQ.nextval, X.*, 0, ?, systimestamp from ("
				+ "select DH.CUSTOMER_ID, DH.DEPARTMENT_ID, DH.DISTRIBUTIONPOINT_ID, P.WEIGHINGCATEGORY_ID, DH.DELIVERYDATE, DH.PROCESSBUSINESSUNIT_ID,"
				+ " max(DH.INVOICEBUSINESSUNIT_ID), max(DH.DAYNUMBER), max(DH.WEEK), max(DH.YEAR_), sum(NVL(DH.AMOUNTDELIVERED, 0) * NVL(DH.PIECEWEIGHT, 0))"
				+ " from DELIVERYHISTORY DH join PRODUCT P on P.PRODUCT_ID = DH.PRODUCT_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = DH.PROCESSBUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ? and DH.DELIVERYDATE < trunc(sysdate) and exists (select 1 from WEIGHINGCATEGPERCUSTOMER WC"
				+ " where WC.CUSTOMER_ID = DH.CUSTOMER_ID and WC.WEIGHINGCATEGORY_ID = P.WEIGHINGCATEGORY_ID)"
				+ " and not exists (select 1 from WEIGHINGHISTORY WH where WH.CUSTOMER_ID = DH.CUSTOMER_ID and NVL(WH.DEPARTMENT_ID, -1) = NVL(DH.DEPARTMENT_ID, -1)"
				+ " and NVL(WH.DISTRIBUTIONPOINT_ID, -1) = NVL(DH.DISTRIBUTIONPOINT_ID, -1) and WH.WEIGHINGCATEGORY_ID = P.WEIGHINGCATEGORY_ID"
				+ " and WH.WEIGHINGDATE = DH.DELIVERYDATE and NVL(WH.PROCESSBUSINESSUNIT_ID, -1) = DH.PROCESSBUSINESSUNIT_ID)"
				+ " group by DH.CUSTOMER_ID, DH.DEPARTMENT_ID, DH.DISTRIBUTIONPOINT_ID, P.WEIGHINGCATEGORY_ID, DH.DELIVERYDATE, DH.PROCESSBUSINESSUNIT_ID) X")) {
			// Placeholders bind in text order: the system user comes before the plant.
			stmt.setLong(1, systemUserId);
			stmt.setLong(2, plantId);
			return stmt.executeUpdate();
		}
	}

	/** The cleanroom batches (charges) with content scanned or entered at a workstation of the plant. */
	private static final String BATCH_OF_PLANT = "exists (select 1 from WORKSTATION W where W.PLANT_ID = ? and W.WORKSTATION_ID in"
			+ " (select CO.SCANNINGWORKSTATION_ID from CLEANROOMBATCHCONTENT CO where CO.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID"
			+ " union select CC.ENTRYWORKSTATION_ID from CLEANROOMBATCHCOUNTCONTENT CC join CLEANROOMBATCHCUSTOMER C"
			+ " on C.CLEANROOMBATCHCUSTOMER_ID = CC.CLEANROOMBATCHCUSTOMER_ID where C.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID))";

	/**
	 * Process 123: the open cleanroom batches (charges) of the plant whose customers' delivery dates
	 * have all passed are completed (status 2).
	 *
	 * @return the number of batches completed
	 */
	public static int autoCompleteCleanroomCharges(Connection con, long plantId, long plantProcessId) throws SQLException {
		// A batch with no customers is never completed. A customer without a delivery date, or
		// with one that is today or later, holds the batch open. The only placeholder is the
		// plant, inside BATCH_OF_PLANT, which expects the batch aliased as CB.
		try (PreparedStatement stmt = con.prepareStatement("update CLEANROOMBATCH CB set BATCHSTATUS = 2, TIMESTAMP = systimestamp"
				+ " where NVL(CB.BATCHSTATUS, 0) <> 2 and exists (select 1 from CLEANROOMBATCHCUSTOMER C where C.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID)"
				+ " and not exists (select 1 from CLEANROOMBATCHCUSTOMER C where C.CLEANROOMBATCH_ID = CB.CLEANROOMBATCH_ID"
				+ " and (C.DELIVERYDATE is null or C.DELIVERYDATE >= trunc(sysdate))) and " + BATCH_OF_PLANT)) {
			stmt.setLong(1, plantId);
			return stmt.executeUpdate();
		}
	}

	/** Process 133: the lots of the week, see {@link #chargeToProduct}. */
	public static int chargeToProductWeekly(Connection con, long plantId, long plantProcessId) throws SQLException {
		return chargeToProduct(con, plantId, 7);
	}

	/** Process 134: the lots of the day, see {@link #chargeToProduct}. */
	public static int chargeToProductDaily(Connection con, long plantId, long plantProcessId) throws SQLException {
		return chargeToProduct(con, plantId, 1);
	}

	/**
	 * The completed cleanroom batches (charges) of the plant changed in the last days become the lot
	 * numbers of the products they hold (PRODUCTLOTNUMBER), so a lot can be traced per product.
	 *
	 * @return the number of product lots added
	 */
	private static int chargeToProduct(Connection con, long plantId, int days) throws SQLException {
		// days is put into the text as a number. With 1, the window starts at midnight yesterday.
		// BATCH_OF_PLANT requires the alias CB.
		String batches = "select CB.CLEANROOMBATCH_ID from CLEANROOMBATCH CB where CB.BATCHSTATUS = 2 and CB.TIMESTAMP >= trunc(sysdate) - " + days
				+ " and " + BATCH_OF_PLANT;
		// The lot number is the batch id as text. Rows without a product are skipped, and pairs
		// already stored are not inserted again, so a rerun adds nothing twice.
		try (PreparedStatement stmt = con.prepareStatement("insert into PRODUCTLOTNUMBER (PRODUCT_ID, LOTNUMBER) select distinct P, L from ("
				+ "select UI.PRODUCT_ID as P, to_char(CO.CLEANROOMBATCH_ID) as L from CLEANROOMBATCHCONTENT CO join UNIQUEITEM UI"
				+ " on UI.UNIQUEITEM_ID = CO.UNIQUEITEM_ID where CO.CLEANROOMBATCH_ID in (" + batches + ")"
				+ " union select CC.PRODUCTLINK_ID, to_char(C.CLEANROOMBATCH_ID) from CLEANROOMBATCHCOUNTCONTENT CC join CLEANROOMBATCHCUSTOMER C"
				+ " on C.CLEANROOMBATCHCUSTOMER_ID = CC.CLEANROOMBATCHCUSTOMER_ID where C.CLEANROOMBATCH_ID in (" + batches + ")) X"
				+ " where P is not null and not exists (select 1 from PRODUCTLOTNUMBER PL where PL.PRODUCT_ID = X.P and PL.LOTNUMBER = X.L)")) {
			// batches appears twice, and each copy holds one plant placeholder.
			stmt.setLong(1, plantId);
			stmt.setLong(2, plantId);
			return stmt.executeUpdate();
		}
	}
}
