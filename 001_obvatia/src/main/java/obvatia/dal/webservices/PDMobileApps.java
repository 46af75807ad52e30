package obvatia.dal.webservices;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Lookups and updates of the mobile apps that no other persistence delegate offers: web users'
 * customers, packing-note lines packed on the devices, containers, mats, scans and images.
 */
@Repository
public class PDMobileApps {

	private static final String SQL_CUSTOMERS_OF_WEBUSER = "select WUC.CUSTOMER_ID from WEBUSERCUSTOMER WUC where WUC.WEBUSER_ID = ? order by WUC.CUSTOMER_ID";
	/**
	 * Read through queryIDs as a one-row, one-column result.
	 */
	private static final String SQL_CONTAINERS_OF_PACKINGNOTE = "select count(*) from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = ?";
	private static final String SQL_PRODUCTS_OF_CUSTOMER = "select distinct PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? order by PLPC.PRODUCT_ID";

	// Linen Assistant
	private static final String SQL_PLPD_OF_CUSTOMER = "select PLPD.DISTRIBUTIONPOINT_ID, PLPD.PRODUCT_ID, PLPD.COUNTSEQUENCE, PLPD.ONSITEQUANTITY"
			+ " from PRODUCTLISTPERDISTRIBPOINT PLPD join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID"
			+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ? order by PLPD.DISTRIBUTIONPOINT_ID, PLPD.COUNTSEQUENCE";
	/**
	 * trunc(sysdate) keeps today's date in.
	 */
	private static final String SQL_DELIVERY_DATES_OF_CUSTOMER = "select distinct RC.DRIVINGDATE from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
			+ " where S.CUSTOMER_ID = ? and RC.DRIVINGDATE >= trunc(sysdate) order by RC.DRIVINGDATE";
	/**
	 * Returns all notes of the latest delivery date that is not after now.
	 */
	private static final String SQL_LAST_DELIVERY_OF_CUSTOMER = "select PN.NOTENUMBER, PN.DELIVERYDATE, PN.DISTRIBUTIONPOINT_ID, PNL.PRODUCT_ID, PNL.DELIVEREDAMOUNT"
			+ " from PACKINGNOTE PN join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID where PN.CUSTOMER_ID = ?"
			+ " and PN.DELIVERYDATE = (select max(P2.DELIVERYDATE) from PACKINGNOTE P2 where P2.CUSTOMER_ID = PN.CUSTOMER_ID and P2.DELIVERYDATE <= sysdate)"
			+ " order by PN.NOTENUMBER, PNL.PRODUCT_ID";
	private static final String SQL_STORE_ONSITE_QTY = "update PRODUCTLISTPERDISTRIBPOINT set ONSITEQUANTITY = ? where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?";
	/**
	 * Orders up to the standard: standard minus counted, never below 0, with a null standard
	 * counting as 0. Standard 20 and counted 14 give 6; counted 25 gives 0. Only the lowest-ID
	 * unprocessed note of the point dated today or later changes. Parameters: counted, product,
	 * point.
	 */
	private static final String SQL_ORDER_UP_TO_STANDARD = "update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = greatest(nvl(STANDARDAMOUNT, 0) - ?, 0)"
			+ " where PRODUCT_ID = ? and PACKINGNOTE_ID = (select min(PN.PACKINGNOTE_ID) from PACKINGNOTE PN where PN.DISTRIBUTIONPOINT_ID = ?"
			+ " and nvl(PN.PROCESSED, 'N') <> 'Y' and PN.DELIVERYDATE >= trunc(sysdate))";
	/**
	 * Sets the sequence at every distribution point of the customer, not just one.
	 */
	private static final String SQL_STORE_COUNT_SEQUENCE = "update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = ? where PRODUCT_ID = ? and DISTRIBUTIONPOINT_ID in"
			+ " (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ?)";
	/**
	 * The item is looked up by the same ID code, so that code is bound twice. UNIQUEITEM_ID is
	 * null when no item has the code.
	 */
	private static final String SQL_INSERT_SCAN = "insert into MOBILEAPPSCAN (MOBILEAPPSCAN_ID, APPCODE, CUSTOMER_ID, IDCODE, UNIQUEITEM_ID, SCANTIMESTAMP,"
			+ " WORKSTATIONCODE, SYSTEMUSER_ID, TIMESTAMP) values (MOBILEAPPSCAN_SEQ.nextval, ?, ?, ?, (select min(UNIQUEITEM_ID) from UNIQUEITEM where PRIMARYID = ?),"
			+ " ?, ?, ?, sysdate)";

	// Garment Assistant
	private static final String SQL_LOCKERS_OF_CUSTOMER = "select distinct L.LOCKER_ID, L.CODE, L.LOCKERSTATUS from LOCKER L join WEAREREMPLOYMENT E on E.LOCKER_ID = L.LOCKER_ID"
			+ " join WEARER W on W.WEARER_ID = E.WEARER_ID where W.CUSTOMER_ID = ? order by L.CODE";

	// Packing lines (Packing and Bulk Packing Assistant)
	private static final String SQL_LINE = "select PNL.PACKINGNOTELINE_ID, PN.CUSTOMER_ID, PNL.PRODUCT_ID, P.CODE, nvl(PNL.TOBEDELIVEREDAMOUNT, 0), nvl(PNL.DELIVEREDAMOUNT, 0)"
			+ " from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID";
	private static final String SQL_LINE_BY_ID = SQL_LINE + " where PNL.PACKINGNOTELINE_ID = ?";
	/**
	 * A size of 0 or less matches any size; the size is bound twice.
	 */
	private static final String SQL_LINE_OF_PRODUCT = SQL_LINE + " where PN.ROUTECONTROL_ID = ? and PN.CUSTOMER_ID = ? and PNL.PRODUCT_ID = ?"
			+ " and (? <= 0 or PNL.SIZEDEFINITION_ID = ?) order by PNL.PACKINGNOTELINE_ID";
	/**
	 * A customer of 0 or less means all customers; the customer is bound twice.
	 */
	private static final String SQL_LINES_OF_ROUTECONTROL = SQL_LINE + " where PN.ROUTECONTROL_ID = ? and (? <= 0 or PN.CUSTOMER_ID = ?)";
	/**
	 * Appended to a where clause, so it starts with " and" and must come before the ordering.
	 */
	private static final String SQL_LOGO_MAT_LINES = " and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC"
			+ " where PLPC.PRODUCTLISTPERCUSTOMER_ID = PNL.PRODUCTLISTPERCUSTOMER_ID and PLPC.EMBLEMTEMPLATE_ID is not null)";
	/**
	 * A line is open while packed plus short is below ordered. Ordered 10, packed 6, short 2 is
	 * open; packed 8, short 2 is not.
	 */
	private static final String SQL_OPEN_LINES = " and nvl(PNL.DELIVEREDAMOUNT, 0) + nvl(PNL.SHORTAMOUNT, 0) < nvl(PNL.TOBEDELIVEREDAMOUNT, 0)";
	private static final String SQL_LINES_ORDER = " order by PN.STOPNUMBER, PN.NOTENUMBER, P.CODE";
	/**
	 * Negative quantities take packing back, floored at 0: packed 3 plus -5 gives 0.
	 */
	private static final String SQL_ADD_PACKED = "update PACKINGNOTELINE set DELIVEREDAMOUNT = greatest(nvl(DELIVEREDAMOUNT, 0) + ?, 0) where PACKINGNOTELINE_ID = ?";
	private static final String SQL_SET_PACKED = "update PACKINGNOTELINE set DELIVEREDAMOUNT = ? where PACKINGNOTELINE_ID = ?";
	private static final String SQL_PACK_FULLY = "update PACKINGNOTELINE set DELIVEREDAMOUNT = nvl(TOBEDELIVEREDAMOUNT, 0), SHORTAMOUNT = 0 where PACKINGNOTELINE_ID = ?";
	/**
	 * Short never exceeds ordered: ordered 5 with short 8 stores 5.
	 */
	private static final String SQL_SET_SHORT = "update PACKINGNOTELINE set SHORTAMOUNT = least(?, nvl(TOBEDELIVEREDAMOUNT, 0)) where PACKINGNOTELINE_ID = ?";
	private static final String SQL_SHORT_FULLY = "update PACKINGNOTELINE set DELIVEREDAMOUNT = 0, SHORTAMOUNT = nvl(TOBEDELIVEREDAMOUNT, 0) where PACKINGNOTELINE_ID = ?";
	private static final String SQL_ADD_ORDERED = "update PACKINGNOTELINE set TOBEDELIVEREDAMOUNT = nvl(TOBEDELIVEREDAMOUNT, 0) + ? where PACKINGNOTELINE_ID = ?";
	private static final String SQL_PARK = "update PACKINGNOTE set PARKEDBYSYSUSER_ID = ? where PACKINGNOTE_ID = ?";
	/**
	 * Highest stop number first. Notes parked by this user stay available to them, and only notes
	 * with an open line count.
	 */
	private static final String SQL_NEXT_PACKINGNOTE = "select PN.PACKINGNOTE_ID, PN.NOTENUMBER, PN.CUSTOMER_ID from PACKINGNOTE PN where PN.ROUTECONTROL_ID = ?"
			+ " and nvl(PN.PROCESSED, 'N') <> 'Y' and (PN.PARKEDBYSYSUSER_ID is null or PN.PARKEDBYSYSUSER_ID = ?)"
			+ " and exists (select 1 from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID" + SQL_OPEN_LINES + ")"
			+ " order by PN.STOPNUMBER desc, PN.NOTENUMBER";

	// Unique items (pool items, mats)
	private static final String SQL_ITEM = "select UNIQUEITEM_ID, PRODUCT_ID, nvl(POOLITEM, 0) from UNIQUEITEM where PRIMARYID = ?";
	/**
	 * Both customer columns get the same customer, which is bound twice.
	 */
	private static final String SQL_ITEM_TO_CUSTOMER = "update UNIQUEITEM set CUSTOMER_ID = ?, RELATEDCUSTOMER_ID = ? where PRIMARYID = ?";
	private static final String SQL_INSERT_MAT_SCAN = "insert into BPAMATSCAN (PACKINGNOTELINE_ID, BARCODE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, sysdate)";
	private static final String SQL_DELETE_MAT_SCAN = "delete from BPAMATSCAN where PACKINGNOTELINE_ID = ? and BARCODE = ?";
	private static final String SQL_LOCATION = "select STOCKROOMLOCATION_ID, LOCATIONCODE from STOCKROOMLOCATION where LOCATIONCODE = ?";
	private static final String SQL_ITEM_LOCATION = "select STOCKROOMLOCATION_ID from UNIQUEITEM where PRIMARYID = ? and STOCKROOMLOCATION_ID is not null";
	private static final String SQL_SET_ITEM_LOCATION = "update UNIQUEITEM set STOCKROOMLOCATION_ID = ? where PRIMARYID = ?";
	/**
	 * The stock count is floored at 0.
	 */
	private static final String SQL_ADD_LOCATION_STOCK = "update STOCKROOMLOCATION set NOOFITEMSSTOCKED = greatest(nvl(NOOFITEMSSTOCKED, 0) + ?, 0) where STOCKROOMLOCATION_ID = ?";

	// Containers
	private static final String SQL_CONTAINER_ID = "select CONTAINER_ID from CONTAINER where PRIMARYID = ?";
	/**
	 * Inserts only when the link is missing, so linking twice leaves one row. Note and container
	 * are bound twice.
	 */
	private static final String SQL_LINK_CONTAINER_TO_PN = "insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID, SYSTEMUSER_ID, TIMESTAMP)"
			+ " select PACKINGNOTECONTAINER_SEQ.nextval, ?, ?, ?, sysdate from DUAL where not exists (select 1 from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ? and CONTAINER_ID = ?)";
	/**
	 * Moves only the notes the target does not hold yet, so no note is linked to the target twice;
	 * the remaining source links are deleted afterwards.
	 */
	private static final String SQL_MOVE_CONTAINER_CONTENT = "update PACKINGNOTECONTAINER set CONTAINER_ID = ? where CONTAINER_ID = ?"
			+ " and PACKINGNOTE_ID not in (select PACKINGNOTE_ID from PACKINGNOTECONTAINER where CONTAINER_ID = ?)";
	private static final String SQL_UNLINK_CONTAINER_FROM_PNS = "delete from PACKINGNOTECONTAINER where CONTAINER_ID = ?";
	private static final String SQL_UPDATE_RC_CONTAINER = "update ROUTECONTROLCONTAINER set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = sysdate where ROUTECONTROL_ID = ? and CONTAINER_ID = ?";
	private static final String SQL_INSERT_RC_CONTAINER = "insert into ROUTECONTROLCONTAINER (ROUTECONTROLCONTAINER_ID, ROUTECONTROL_ID, CONTAINER_ID, STATUS, SYSTEMUSER_ID, TIMESTAMP)"
			+ " values (ROUTECONTROLCONTAINER_SEQ.nextval, ?, ?, ?, ?, sysdate)";
	private static final String SQL_DELETE_RC_CONTAINER = "delete from ROUTECONTROLCONTAINER where ROUTECONTROL_ID = ? and CONTAINER_ID = ?";
	private static final String SQL_COUNT_RC_CONTAINERS = "select count(*) from ROUTECONTROLCONTAINER where ROUTECONTROL_ID = ?";
	private static final String SQL_RC_BULK_PACKING = "select ROUTECONTROLBULKPACKING_ID from ROUTECONTROLBULKPACKING where ROUTECONTROL_ID = ? order by ROUTECONTROLBULKPACKING_ID";
	private static final String SQL_INSERT_RC_BULK_PACKING = "insert into ROUTECONTROLBULKPACKING (ROUTECONTROLBULKPACKING_ID, ROUTECONTROL_ID, SYSTEMUSER_ID, TIMESTAMP)"
			+ " values (SEQ_ROUTECONTROLBULKPACKING.nextval, ?, ?, sysdate)";
	private static final String SQL_READY_FOR_TRANSFER = "update ROUTECONTROLEXTRAINFO set READYFORTRANSFER = 'Y' where ROUTECONTROL_ID = ?";

	// Delivery-point images
	private static final String SQL_DELETE_IMAGE = "delete from DELIVERYPOINTIMAGE where DELIVERYPOINT_ID = ? and FILENAME = ?";
	private static final String SQL_INSERT_IMAGE = "insert into DELIVERYPOINTIMAGE (DELIVERYPOINTIMAGE_ID, DELIVERYPOINT_ID, FILENAME, IMAGE, SYSTEMUSER_ID, TIMESTAMP)"
			+ " values (DELIVERYPOINTIMAGE_SEQ.nextval, ?, ?, ?, ?, sysdate)";
	/**
	 * A null ACTIVE counts as active.
	 */
	private static final String SQL_IMAGES = "select DELIVERYPOINT_ID, FILENAME, IMAGE from DELIVERYPOINTIMAGE where DELIVERYPOINT_ID = ? and nvl(ACTIVE, 'Y') = 'Y' order by FILENAME";

	// Route Assistant
	private static final String SQL_ROUTES_OF_DRIVER = "select RC.ROUTE_ID, RC.ROUTECONTROL_ID from ROUTECONTROL RC where RC.DRIVER_ID = ? and RC.PLANT_ID = ?"
			+ " and nvl(RC.POCKETPCSTATUS, 0) = 0 order by RC.DRIVINGDATE, RC.ROUTECONTROL_ID";
	private static final String SQL_CUSTOMERS_OF_ROUTECONTROL = "select distinct C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from STOP S"
			+ " join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_ID where S.ROUTECONTROL_ID = ? order by C.CUSTOMER_ID";
	private static final String SQL_CUSTOMERS_OF_SENT_ROUTES = "select distinct S.CUSTOMER_ID from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
			+ " where RC.DRIVER_ID = ? and RC.PLANT_ID = ? and RC.POCKETPCSTATUS = 1 order by S.CUSTOMER_ID";
	private static final String SQL_STOPS_OF_ROUTECONTROL = "select S.STOP_ID from STOP S where S.ROUTECONTROL_ID = ? order by S.STOP_ID";
	private static final String SQL_PRODUCTS_OF_CONTRACT = "select distinct CP.PRODUCT_ID, CP.SIZEDEFINITION_ID from CONTRACTPRODUCT CP where CP.CONTRACT_ID = ?";

	public List<Long> getCustomerIDsOfWebUser(long webUserID) throws ServerArchipelException {
		return queryIDs(SQL_CUSTOMERS_OF_WEBUSER, webUserID);
	}

	public List<Long> getProductIDsOfCustomer(long customerID) throws ServerArchipelException {
		return queryIDs(SQL_PRODUCTS_OF_CUSTOMER, customerID);
	}

	public int countContainersOfPackingNote(long packingNoteID) throws ServerArchipelException {
		List<Long> count = queryIDs(SQL_CONTAINERS_OF_PACKINGNOTE, packingNoteID);
		return count.isEmpty() ? 0 : count.get(0).intValue();
	}

	/** Distribution point, product, count sequence and on-site quantity of the customer's product list per distribution point. */
	public List<Object[]> getPLPDOfCustomer(long customerID) throws ServerArchipelException {
		return rows(SQL_PLPD_OF_CUSTOMER, customerID);
	}

	/** The coming driving dates of the route controls that stop at the customer. */
	public List<Object[]> getDeliveryDatesOfCustomer(long customerID) throws ServerArchipelException {
		return rows(SQL_DELIVERY_DATES_OF_CUSTOMER, customerID);
	}

	/** Note number, delivery date, distribution point, product and delivered quantity of the customer's last delivery. */
	public List<Object[]> getLastDeliveryOfCustomer(long customerID) throws ServerArchipelException {
		return rows(SQL_LAST_DELIVERY_OF_CUSTOMER, customerID);
	}

	/**
	 * Stores the quantity counted on site; with an order, the product's line of the distribution
	 * point's next packing note is ordered up to its standard quantity. Returns the rows changed.
	 */
	public int storeCount(long distributionPointID, long productID, long quantity, boolean order) throws ServerArchipelException {
		int changed = execute(SQL_STORE_ONSITE_QTY, quantity, distributionPointID, productID);
		// The order update may change no row when the point has no open note. The two counts are
		// summed.
		return order ? changed + execute(SQL_ORDER_UP_TO_STANDARD, quantity, productID, distributionPointID) : changed;
	}

	public int storeCountSequence(long customerID, long productID, int sequence) throws ServerArchipelException {
		return execute(SQL_STORE_COUNT_SEQUENCE, sequence, productID, customerID);
	}

	public void createScan(String appCode, long customerID, String idCode, java.sql.Timestamp scanTimestamp, String workstationCode, long sysUserID)
			throws ServerArchipelException {
		// idCode fills both IDCODE and the item lookup.
		execute(SQL_INSERT_SCAN, appCode, customerID, idCode, idCode, scanTimestamp, workstationCode, sysUserID);
	}

	/** Locker ID, code and status of the lockers of the customer's wearers. */
	public List<Object[]> getLockersOfCustomer(long customerID) throws ServerArchipelException {
		return rows(SQL_LOCKERS_OF_CUSTOMER, customerID);
	}

	/** Line ID, customer, product, product code, ordered and packed quantity of the packing-note line, null when there is none. */
	public Object[] getPackingLine(long packingNoteLineID) throws ServerArchipelException {
		return first(rows(SQL_LINE_BY_ID, packingNoteLineID));
	}

	/** As {@link #getPackingLine(long)}: the line of the product (and size, if given) for the customer on the route control. */
	public Object[] getPackingLine(long routeControlID, long customerID, long productID, long sizeID) throws ServerArchipelException {
		return first(rows(SQL_LINE_OF_PRODUCT, routeControlID, customerID, productID, sizeID, sizeID));
	}

	/** The packing-note lines of the route control (of one customer if given): all, only logo mats, or only those not fully packed. */
	public List<Object[]> getPackingLines(long routeControlID, long customerID, boolean logoMatsOnly, boolean openOnly) throws ServerArchipelException {
		return rows(SQL_LINES_OF_ROUTECONTROL + (logoMatsOnly ? SQL_LOGO_MAT_LINES : "") + (openOnly ? SQL_OPEN_LINES : "") + SQL_LINES_ORDER,
				routeControlID, customerID, customerID);
	}

	public void addPacked(long packingNoteLineID, long quantity) throws ServerArchipelException {
		execute(SQL_ADD_PACKED, quantity, packingNoteLineID);
	}

	public int setPacked(long packingNoteLineID, long quantity) throws ServerArchipelException {
		return execute(SQL_SET_PACKED, quantity, packingNoteLineID);
	}

	public void packFully(long packingNoteLineID) throws ServerArchipelException {
		execute(SQL_PACK_FULLY, packingNoteLineID);
	}

	public void setShort(long packingNoteLineID, long quantity) throws ServerArchipelException {
		execute(SQL_SET_SHORT, quantity, packingNoteLineID);
	}

	public int shortFully(long packingNoteLineID) throws ServerArchipelException {
		return execute(SQL_SHORT_FULLY, packingNoteLineID);
	}

	public void addOrdered(long packingNoteLineID, long quantity) throws ServerArchipelException {
		execute(SQL_ADD_ORDERED, quantity, packingNoteLineID);
	}

	public int parkPackingNote(long packingNoteID, Long sysUserID) throws ServerArchipelException {
		return execute(SQL_PARK, sysUserID, packingNoteID);
	}

	/** Packing note ID, number and customer of the route control's next note to pack (not parked by someone else), null when all are packed. */
	public Object[] getNextPackingNote(long routeControlID, long sysUserID) throws ServerArchipelException {
		return first(rows(SQL_NEXT_PACKINGNOTE, routeControlID, sysUserID));
	}

	/** Unique item ID, product and pool flag (1: pool item) of the ID code, null when there is no such item. */
	public Object[] getUniqueItem(String idCode) throws ServerArchipelException {
		return first(rows(SQL_ITEM, idCode));
	}

	public int assignItemToCustomer(String idCode, long customerID) throws ServerArchipelException {
		return execute(SQL_ITEM_TO_CUSTOMER, customerID, customerID, idCode);
	}

	public void createMatScan(long packingNoteLineID, String barcode, long sysUserID) throws ServerArchipelException {
		execute(SQL_INSERT_MAT_SCAN, packingNoteLineID, barcode, sysUserID);
	}

	public int removeMatScan(long packingNoteLineID, String barcode) throws ServerArchipelException {
		return execute(SQL_DELETE_MAT_SCAN, packingNoteLineID, barcode);
	}

	/** Stock room location ID and code of the location code, null when there is none. */
	public Object[] getStockRoomLocation(String locationCode) throws ServerArchipelException {
		return first(rows(SQL_LOCATION, locationCode));
	}

	/** Moves the item into the location (null: out of its location), keeping the locations' item counts. */
	public void setItemLocation(String idCode, Long stockRoomLocationID) throws ServerArchipelException {
		// Every location holding the item loses one first, so moving into the same location nets
		// to no change (-1, then +1).
		for (Long oldLocationID : queryIDs(SQL_ITEM_LOCATION, idCode)) {
			execute(SQL_ADD_LOCATION_STOCK, -1, oldLocationID);
		}
		// The item is counted into the new location only when it exists and a location is given.
		if (execute(SQL_SET_ITEM_LOCATION, stockRoomLocationID, idCode) > 0 && stockRoomLocationID != null) {
			execute(SQL_ADD_LOCATION_STOCK, 1, stockRoomLocationID);
		}
	}

	/** The ID of the container with the code, -1 when there is none. */
	public long getContainerID(String containerCode) throws ServerArchipelException {
		List<Long> ids = queryIDs(SQL_CONTAINER_ID, containerCode);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	public void linkContainerToPackingNote(long packingNoteID, long containerID, long sysUserID) throws ServerArchipelException {
		execute(SQL_LINK_CONTAINER_TO_PN, packingNoteID, containerID, sysUserID, packingNoteID, containerID);
	}

	/** Puts the source container's packing notes into the target container and takes the source off the route control. */
	public void mergeContainers(long routeControlID, long sourceContainerID, long targetContainerID) throws ServerArchipelException {
		// Order matters: move first, then delete the source's remaining links (notes the target
		// already had), then take the source off the route control.
		execute(SQL_MOVE_CONTAINER_CONTENT, targetContainerID, sourceContainerID, targetContainerID);
		execute(SQL_UNLINK_CONTAINER_FROM_PNS, sourceContainerID);
		execute(SQL_DELETE_RC_CONTAINER, routeControlID, sourceContainerID);
	}

	/** Sets the container's status on the route control, adding it to the route control if it is not there yet. */
	public void storeRouteControlContainer(long routeControlID, long containerID, int status, long sysUserID) throws ServerArchipelException {
		// Update first; insert only when no row exists.
		if (execute(SQL_UPDATE_RC_CONTAINER, status, sysUserID, routeControlID, containerID) == 0) {
			execute(SQL_INSERT_RC_CONTAINER, routeControlID, containerID, status, sysUserID);
		}
	}

	public int countRouteControlContainers(long routeControlID) throws ServerArchipelException {
		List<Long> count = queryIDs(SQL_COUNT_RC_CONTAINERS, routeControlID);
		return count.isEmpty() ? 0 : count.get(0).intValue();
	}

	/** The bulk packing of the route control, added when the route control has none yet. */
	public long getRouteControlBulkPackingID(long routeControlID, long sysUserID) throws ServerArchipelException {
		List<Long> ids = queryIDs(SQL_RC_BULK_PACKING, routeControlID);
		if (ids.isEmpty()) {
			// Re-read after the insert so the sequence-made ID is returned. With several rows the
			// lowest ID wins.
			execute(SQL_INSERT_RC_BULK_PACKING, routeControlID, sysUserID);
			ids = queryIDs(SQL_RC_BULK_PACKING, routeControlID);
		}
		return ids.get(0);
	}

	public int markReadyForTransfer(long routeControlID) throws ServerArchipelException {
		return execute(SQL_READY_FOR_TRANSFER, routeControlID);
	}

	public void storeDeliveryPointImage(long deliveryPointID, String fileName, byte[] image, long sysUserID) throws ServerArchipelException {
		// Delete then insert, so an image with the same file name is replaced.
		execute(SQL_DELETE_IMAGE, deliveryPointID, fileName);
		execute(SQL_INSERT_IMAGE, deliveryPointID, fileName, image, sysUserID);
	}

	/** Delivery point, file name and image bytes of the delivery point's images not deleted on the desktop. */
	public List<Object[]> getDeliveryPointImages(long deliveryPointID) throws ServerArchipelException {
		return rows(SQL_IMAGES, deliveryPointID);
	}

	/** Route and route control IDs of the driver's route controls in the plant not yet sent to a device, earliest driving date first. */
	public List<Object[]> getRoutesToDownload(long driverID, long plantID) throws ServerArchipelException {
		return rows(SQL_ROUTES_OF_DRIVER, driverID, plantID);
	}

	/** ID, number and name of the customers with a stop on the route control. */
	public List<Object[]> getCustomersOfRouteControl(long routeControlID) throws ServerArchipelException {
		return rows(SQL_CUSTOMERS_OF_ROUTECONTROL, routeControlID);
	}

	/** IDs of the customers with a stop on the driver's route controls in the plant that were sent to a device. */
	public List<Long> getCustomerIDsOfSentRoutes(long driverID, long plantID) throws ServerArchipelException {
		return queryIDs(SQL_CUSTOMERS_OF_SENT_ROUTES, driverID, plantID);
	}

	/** IDs of the stops of the route control. */
	public List<Long> getStopIDsOfRouteControl(long routeControlID) throws ServerArchipelException {
		return queryIDs(SQL_STOPS_OF_ROUTECONTROL, routeControlID);
	}

	/** Product and size definition IDs of the contract's products. */
	public List<Object[]> getProductsOfContract(long contractID) throws ServerArchipelException {
		return rows(SQL_PRODUCTS_OF_CONTRACT, contractID);
	}

	/** A number column's value as a long, 0 for null. */
	public static long toLong(Object value) {
		// Expects a Number.
		return value == null ? 0 : ((Number) value).longValue();
	}

	/** A BLOB column's bytes, null for null. */
	public static byte[] toBytes(Object value) throws ServerArchipelException {
		try {
			// Blob positions start at 1, and the whole blob is read with its length cast to int.
			// Any other value must already be a byte[] or null.
			return value instanceof java.sql.Blob ? ((java.sql.Blob) value).getBytes(1, (int) ((java.sql.Blob) value).length()) : (byte[]) value;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/** A date column's value in milliseconds, 0 for null. */
	public static long toMillis(Object value) {
		// Any other type, null included, gives 0.
		return value instanceof java.util.Date ? ((java.util.Date) value).getTime()
				: value instanceof java.time.LocalDateTime ? java.sql.Timestamp.valueOf((java.time.LocalDateTime) value).getTime()
				: value instanceof java.time.LocalDate ? java.sql.Date.valueOf((java.time.LocalDate) value).getTime() : 0;
	}

	private static Object[] first(List<Object[]> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static List<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		for (Object[] row : rows(sql, params)) {
			// The first column must be numeric.
			ids.add(((Number) row[0]).longValue());
		}
		return ids;
	}

	private static List<Object[]> rows(String sql, Object... params) throws ServerArchipelException {
		List<Object[]> rows = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, params);
			rs = stmt.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			// The handler decides what happens; if it returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	private static int execute(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, params);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			// If the handler returns, 0 changed rows are reported.
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException, ServerArchipelException {
		// Statements use the connection that Transaction.getConnection() gives; nothing here
		// commits.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// A byte[] goes through setBytes for BLOB columns; every other value, null included,
			// goes through setObject.
			if (params[i] instanceof byte[]) {
				stmt.setBytes(i + 1, (byte[]) params[i]);
			} else {
				stmt.setObject(i + 1, params[i]);
			}
		}
		return stmt;
	}
}
