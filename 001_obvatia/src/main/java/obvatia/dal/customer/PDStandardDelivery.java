/*
 * Maps standard deliveries to STANDARDDELIVERY rows keyed by a generated id, with the constructor
 * setting the SQL of the PersistenceDelegate base class and loadInfo, create and store binding it
 * through the shared column order of COLUMNS and bind. Lookups by distribution point and sequence
 * number go through ids, which runs a query and collects its first column, and loadByQuery, which
 * turns each found id into a loaded StandardDelivery. The bulk updates reach all deliveries of one
 * customer through the distribution points of its departments.
 * getAllStandardDeliveryScansForOutscanSort builds unsaved DeliveryScan objects from the delivery
 * lines active on a date.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the standard deliveries (table STANDARDDELIVERY): per distribution point and
 * sequence number, how its linen is packed and delivered; its lines are in STANDARDDELIVERYLINE.
 */
@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

	/**
	 * Shared by CREATE and LOAD, so its twelve columns must stay in the order loadInfo reads and
	 * bind writes; adding a column means changing COLUMNS, STORE, the getParams count, bind and
	 * loadInfo together.
	 */
	private static final String COLUMNS = "DISTRIBUTIONPOINT_ID, SEQUENCENUMBER, PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, "
			+ "NUMBEROFTRANSPORTARTICLES, LINENREDUCTION, CLEANRETURN, CORRECTOVERDELIVERIES, CORRECTSHORTAGES, DELIVERSTERILE, "
			+ "GENERATINGZEROLINES, LASTPACKINGDATE";
	/**
	 * Selects the customer's distribution points through its departments; its one placeholder is
	 * the customer id, which is why the updates built on it bind the customer first.
	 */
	private static final String CUSTOMER_DPS = "select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D "
			+ "where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?";
	/**
	 * Several rows may match; getDeliveryStandard uses only the first returned.
	 */
	private static final String FIND = "select STANDARDDELIVERY_ID from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = ? and SEQUENCENUMBER = ?";
	private static final String FOR_PACKING_NOTE = "select STANDARDDELIVERY_ID from STANDARDDELIVERY where DISTRIBUTIONPOINT_ID = ?"
			+ " and SEQUENCENUMBER = ? and LASTPACKINGDATE = ? order by DISTRIBUTIONPOINT_ID";
	/**
	 * Ordered by line id, so the first row is the product of the lowest line id.
	 */
	private static final String FIRST_PRODUCT = "select PLPC.PRODUCT_ID from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, PRODUCTLISTPERCUSTOMER PLPC "
			+ "where SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID and PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID "
			+ "and SD.DISTRIBUTIONPOINT_ID = ? and SD.SEQUENCENUMBER = ? order by SDL.STANDARDDELIVERYLINE_ID";
	private static final String PLANNED_DATA = "update STANDARDDELIVERY set PLANNEDDATA = 'Y' where DISTRIBUTIONPOINT_ID in (" + CUSTOMER_DPS + ")";
	/**
	 * Binds the customer id, then the plant id whose plant departments are cleared.
	 */
	private static final String PLANT_DEPARTMENT_TO_NULL = "update STANDARDDELIVERY set PLANTDEPARTMENT_ID = null where DISTRIBUTIONPOINT_ID in ("
			+ CUSTOMER_DPS + ") and PLANTDEPARTMENT_ID in (select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ?)";
	/**
	 * The date and plant department values are each bound twice: a line counts when DATEACTIVE is
	 * null or on or before the day and DATEINACTIVE is null or after it, so a line inactive from
	 * the delivery date itself is left out; a plant department id of 0 or less makes the last
	 * condition true for every row.
	 */
	private static final String SCANS_FOR_OUTSCAN_SORT = "select SD.DISTRIBUTIONPOINT_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID, "
			+ "SD.PLANTDEPARTMENT_ID from STANDARDDELIVERY SD, STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER PLPC, DISTRIBUTIONPOINT DP "
			+ "where SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID and PLPC.PRODUCTLISTPERCUSTOMER_ID = SDL.PRODUCTLISTPERCUSTOMER_ID "
			+ "and DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID and PLPC.CUSTOMER_ID = ? and DP.DEPARTMENT_ID = ? "
			+ "and (SDL.DATEACTIVE is null or SDL.DATEACTIVE <= ?) and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?) "
			+ "and (? <= 0 or SD.PLANTDEPARTMENT_ID = ?) order by SD.DISTRIBUTIONPOINT_ID, SDL.STANDARDDELIVERYLINE_ID";

	public PDStandardDelivery() {
		// Fifteen placeholders: the id, the twelve COLUMNS, the user and the timestamp.
		CREATE = "insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(15) + ")";
		// Fourteen set columns and then the id, so bind starting at 1 returns 15 for the where
		// clause.
		STORE = "update STANDARDDELIVERY set DISTRIBUTIONPOINT_ID = ?, SEQUENCENUMBER = ?, PLANTDEPARTMENT_ID = ?, TRANSPORTARTICLE_ID = ?, "
				+ "NUMBEROFTRANSPORTARTICLES = ?, LINENREDUCTION = ?, CLEANRETURN = ?, CORRECTOVERDELIVERIES = ?, CORRECTSHORTAGES = ?, "
				+ "DELIVERSTERILE = ?, GENERATINGZEROLINES = ?, LASTPACKINGDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STANDARDDELIVERY_ID = ?";
		LOAD = "select " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERY where STANDARDDELIVERY_ID = ?";
		REMOVE = "delete from STANDARDDELIVERY where STANDARDDELIVERY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STANDARDDELIVERY where STANDARDDELIVERY_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StandardDelivery sd) throws Exception {
		stmt.setLong(1, sd.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("No STANDARDDELIVERY " + sd.getID(), "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The index walks the columns in the order of COLUMNS.
			int i = 1;
			sd.setDistributionPoint(new DistributionPoint(rs.getLong(i++)));
			sd.setSequenceNumber(rs.getByte(i++));
			// getLong gives 0 for a null column, so wasNull is checked right after to keep a
			// missing plant department or transport article as null.
			long id = rs.getLong(i++);
			sd.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
			id = rs.getLong(i++);
			sd.setTransportArticle(rs.wasNull() ? null : new TransportArticle(id));
			sd.setNumberOfTransportArticles(rs.getByte(i++));
			sd.setLinenReduction(rs.getInt(i++));
			// Flags are stored as Y or N; any other value, null included, reads as false.
			sd.setCleanReturn("Y".equals(rs.getString(i++)));
			sd.setCorrectOverDeliveries("Y".equals(rs.getString(i++)));
			sd.setCorrectShortages("Y".equals(rs.getString(i++)));
			sd.setDeliverSterile("Y".equals(rs.getString(i++)));
			sd.setGeneratingZeroLines("Y".equals(rs.getString(i++)));
			sd.setLastPackingDate(rs.getDate(i++));
			sd.setSystemUserID(rs.getLong(i++));
			sd.setTimestamp(rs.getTimestamp(i++));
		}
	}

	@Override
	public long create(PreparedStatement stmt, StandardDelivery sd, long sysUserID) throws Exception {
		// The id is bound first and bind fills parameters 2 to 15.
		long id = getTableNextID("STANDARDDELIVERY");
		stmt.setLong(1, id);
		bind(stmt, 2, sd, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StandardDelivery sd, long sysUserID) throws Exception {
		stmt.setLong(bind(stmt, 1, sd, sysUserID), sd.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, StandardDelivery sd, long sysUserID) throws SQLException {
		// The distribution point must be set, since its id is read without a null check.
		stmt.setLong(i++, sd.getDistributionPoint().getID());
		stmt.setInt(i++, sd.getSequenceNumber());
		// A missing plant department or transport article is written as NULL, which loadInfo turns
		// back into null.
		stmt.setObject(i++, sd.getPlantDepartment() == null ? null : sd.getPlantDepartment().getID());
		stmt.setObject(i++, sd.getTransportArticle() == null ? null : sd.getTransportArticle().getID());
		stmt.setInt(i++, sd.getNumberOfTransportArticles());
		stmt.setInt(i++, sd.getLinenReduction());
		stmt.setString(i++, sd.isCleanReturn() ? "Y" : "N");
		stmt.setString(i++, sd.isCorrectOverDeliveries() ? "Y" : "N");
		stmt.setString(i++, sd.isCorrectShortages() ? "Y" : "N");
		stmt.setString(i++, sd.isDeliverSterile() ? "Y" : "N");
		stmt.setString(i++, sd.isGeneratingZeroLines() ? "Y" : "N");
		// The java.util.Date is converted to java.sql.Date; a null date stays NULL.
		stmt.setDate(i++, sd.getLastPackingDate() == null ? null : new java.sql.Date(sd.getLastPackingDate().getTime()));
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is always the current time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/** The standard delivery of the distribution point with the sequence number, or null. */
	@Override
	public StandardDelivery getDeliveryStandard(long distributionPointID, int sequenceNumber) throws ServerArchipelException {
		// The narrowing cast keeps the low eight bits, so 200 becomes -56.
		return getDeliveryStandard(distributionPointID, (byte) sequenceNumber, false);
	}

	/** As the other getDeliveryStandard; with loadAll the plant department is loaded too. */
	@Override
	public StandardDelivery getDeliveryStandard(long distributionPointID, byte sequenceNumber, boolean loadAll) throws ServerArchipelException {
		// The sequence number is widened back to int for binding.
		List<StandardDelivery> found = loadByQuery(FIND, distributionPointID, (int) sequenceNumber);
		if (found.isEmpty()) {
			return null;
		}
		StandardDelivery sd = found.get(0);
		// With loadAll, the plant department is loaded only when the delivery has one.
		if (loadAll && sd.getPlantDepartment() != null) {
			genericLoad(sd.getPlantDepartment());
		}
		return sd;
	}

	/** The standard deliveries with the sequence number of the packing note's distribution point last packed for the date (the note's delivery date). */
	@Override
	public List<StandardDelivery> getDeliveryStandardsForPackingNote(long distributionPointID, int sequenceNumber, Date date) throws ServerArchipelException {
		// The date is converted to java.sql.Date for the equality test on LASTPACKINGDATE.
		return loadByQuery(FOR_PACKING_NOTE, distributionPointID, sequenceNumber, new java.sql.Date(date.getTime()));
	}

	/** The product of the first line of the standard delivery, -1 when it has none. */
	@Override
	public long getFirstProductOfDeliveryStandard(long distributionPointID, byte sequenceNumber) throws ServerArchipelException {
		// Of all the delivery's lines only the first row's product is used.
		List<Long> ids = ids(FIRST_PRODUCT, distributionPointID, (int) sequenceNumber);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	/** Marks the standard deliveries of the customer to be recalculated from its planned data. */
	@Override
	public void updateSDForPlannedData(long customerID) throws ServerArchipelException {
		// Every standard delivery of the customer gets PLANNEDDATA set to Y.
		update(PLANNED_DATA, customerID);
	}

	/** Takes the plant departments of the given plant off the standard deliveries of the customer. */
	@Override
	public void updateStandardDeliveryPlantDepartmentToNull(long customerID, long plantID) throws ServerArchipelException {
		// The customer id fills CUSTOMER_DPS and the plant id the plant department subquery, in
		// that order.
		update(PLANT_DEPARTMENT_TO_NULL, customerID, plantID);
	}

	/**
	 * One scan per active standard delivery line of the customer's department on the date, in the
	 * processing plant department (all when not above 0), to show beside the scanned ones when
	 * outscans are sorted. The business units do not narrow the lines.
	 */
	@Override
	public List<DeliveryScan> getAllStandardDeliveryScansForOutscanSort(Date deliveryDate, long customerID, long departmentID,
			long processingPlantDepartmentID, boolean fromOSB, long processingBusinessUnitID, long internalBusinessUnitID) throws ServerArchipelException {
		List<DeliveryScan> scans = new ArrayList<>();
		// The same day is bound to both date tests and set as the planned delivery date of every
		// scan.
		java.sql.Date day = new java.sql.Date(deliveryDate.getTime());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SCANS_FOR_OUTSCAN_SORT);
			// Parameter order follows SCANS_FOR_OUTSCAN_SORT: customer, department, the date
			// twice, the plant department twice.
			int i = 1;
			stmt.setLong(i++, customerID);
			stmt.setLong(i++, departmentID);
			stmt.setDate(i++, day);
			stmt.setDate(i++, day);
			stmt.setLong(i++, processingPlantDepartmentID);
			stmt.setLong(i++, processingPlantDepartmentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryScan scan = new DeliveryScan();
				scan.setDistributionPointLink(new DistributionPointLink(rs.getLong(1)));
				scan.setProductLink(new ProductLink(rs.getLong(2)));
				scan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(3)));
				scan.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				// A null plant department column gives a scan with no plant department rather than
				// one with id 0.
				long pd = rs.getLong(5);
				scan.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(pd));
				scan.setPlannedDeliveryDate(day);
				scans.add(scan);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return scans;
	}

	private List<StandardDelivery> loadByQuery(String sql, Object... params) throws ServerArchipelException {
		List<StandardDelivery> list = new ArrayList<>();
		// The ids are collected and their statement closed before each delivery is loaded one by
		// one.
		for (long id : ids(sql, params)) {
			StandardDelivery sd = new StandardDelivery();
			sd.setID(id);
			loadInfo(sd);
			list.add(sd);
		}
		return list;
	}

	/** The values of the first column of the query's rows. */
	private List<Long> ids(String sql, Object... params) throws ServerArchipelException {
		List<Long> list = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// Parameters are bound 1-based in the order given, with setObject taking the Java type
			// of each value.
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				list.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * The number of changed rows is not checked, so a customer with no matching deliveries is no
	 * error.
	 */
	private void update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
