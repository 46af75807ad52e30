/*
 * Tests the mobile apps' web service operations through the WebservicesMgr bean against an H2 test
 * server, filled once in start with the rows in DATA. Each test builds request DTOs, calls the
 * manager, and checks the response or rows read back with number over a separate JDBC connection.
 * The apps covered are bulk packing, the packing assistant, truck loading, Linen, Garment and Item
 * Dispense apps, web user passwords and delivery-point images. All tests share the same data and
 * nothing is reset between them, so amounts, container rows, passwords and images one test changes
 * stay visible to the tests that run after it.
 */
package obvatia.bl.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerMgr;
import obvatia.bl.webservices.pa.PackingAssistantMobileWS;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.bpa.request.BPACompletePackingRequestDTO;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatRequestDTO;
import obvatia.dto.bpa.request.BPAStoreMatRequestDTO;
import obvatia.dto.bpa.request.BPAUndoMatScanRequestDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAPLPDDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.dto.ra.DeliveryPointImageDTO;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.tla.request.TLAFinishTruckLoadingRequestDTO;
import obvatia.dto.tla.request.TLAIdentifyRouteRequestDTO;
import obvatia.dto.tla.request.TLAMergeContainersRequestDTO;
import obvatia.dto.tla.request.TLAProcessScanRequestDTO;

/**
 * The mobile apps' uploads and downloads through the web services manager,
 * on a route control (10) with one packing note (20, customer 5) of three mats (line 30).
 */
class MobileAppsTest {

	private static final String[] DATA = {
			"insert into PRODUCT (PRODUCT_ID, CODE) values (1, 'MAT')",
			"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, ROUTECONTROL_ID, NOTENUMBER, STOPNUMBER) values (20, 5, 10, 777, 1)",
			"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (30, 20, 1, 3, 0)",
			"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, POOLITEM) values (40, 'M-1', 1, 1)",
			"insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (50, 'C-1')",
			"insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (51, 'C-2')",
			"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, LOCATIONCODE, NOOFITEMSSTOCKED) values (60, 'H-1', 0)",
			"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (70, 5)",
			"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (80, 70)",
			"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, COUNTSEQUENCE) values (90, 80, 1, 1)",
			"insert into WEARER (WEARER_ID, CUSTOMER_ID) values (100, 5)",
			"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, LOCKER_ID) values (110, 100, 120)",
			"insert into LOCKER (LOCKER_ID, CODE, LOCKERSTATUS) values (120, 'L-1', 1)",
			"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, ACTIVE) values (130, 'ward', 'secret', 'Y')",
			"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (140, 130, 5)",
			"insert into ROUTE (ROUTE_ID, CODE) values (7, 'R7')",
			"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (10, 7, current_date)",
			"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (11, 7, current_date + 1)",
			"insert into ROUTECONTROLEXTRAINFO (ROUTECONTROL_ID, BULKPACKINGSTATUS) values (11, 1)",
			"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, ROUTECONTROL_ID, NOTENUMBER, STOPNUMBER) values (21, 5, 11, 778, 1)",
			"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, AMOUNT, DELIVEREDAMOUNT) values (31, 21, 1, 1, 0)" };

	/**
	 * Manager bean shared by all tests, fetched after the data is inserted.
	 */
	private static WebservicesMgr mgr;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(MobileAppsTest.class);
		// Rows are inserted over a plain JDBC connection before the manager bean is fetched.
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(MobileAppsTest.class), "sa", ""); Statement s = c.createStatement()) {
			for (String sql : DATA) {
				s.execute(sql);
			}
		}
		mgr = Main.getBean(WebservicesMgr.class);
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	/**
	 * Runs sql and returns the first column of its first row as a long; the query must return at
	 * least one row, otherwise getLong fails.
	 */
	private static long number(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(MobileAppsTest.class), "sa", ""); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Fills the fields every bulk packing request shares: route control 10, customer 5, product 1,
	 * mat barcode M-1 and hive location H-1. It returns the same request, so it can be passed
	 * inline and its fields overwritten afterwards.
	 */
	private static <T extends obvatia.dto.bpa.request.BPAPackingRequestDTO> T mat(T request) {
		request.setRouteControlID(10);
		request.setCustomerID(5);
		request.setProductID(1);
		request.setBarcode("M-1");
		request.setLocationCode("H-1");
		return request;
	}

	/** A mat is packed, unpacked, the line packed in full; the mat goes into its hive location. */
	@Test
	void bulkPackingPacksMatsAndStoresThem() throws Exception {
		assertEquals(1, mgr.scanMat(mat(new BPAScanMatRequestDTO())).getPacked());
		assertEquals(0, mgr.undoMatScan(mat(new BPAUndoMatScanRequestDTO())).getPacked());
		assertEquals(3, mgr.fullyPackProduct(mat(new BPAFullyPackProductRequestDTO())).getPacked());
		// Storing the mat raises NOOFITEMSSTOCKED of location 60 from 0 to 1.
		mgr.storeMat(mat(new BPAStoreMatRequestDTO()));
		assertEquals(1, number("select NOOFITEMSSTOCKED from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = 60"));
	}

	/** A route control whose mat is packed is completed. */
	@Test
	void bulkPackedRouteControlIsCompleted() throws Exception {
		BPAScanMatRequestDTO scan = mat(new BPAScanMatRequestDTO());
		// Route control 11 instead of 10, the one whose extra info holds a bulk packing status.
		scan.setRouteControlID(11);
		mgr.scanMat(scan);
		BPACompletePackingRequestDTO complete = new BPACompletePackingRequestDTO();
		complete.setRouteControlID(11);
		// After the mat is scanned, completing the route control sets packing status 3.
		assertEquals(3, mgr.completePacking(complete).getPackingStatus());
	}

	/** The next note is parked for the packer, containers are tracked, a line is shorted; then no note is left to pack. */
	@Test
	void packingAssistantPacksTheNextNote() throws Exception {
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
		PARouteControlDTO routeControl = new PARouteControlDTO();
		routeControl.setRouteControlID(10);
		PASystemUserDTO user = new PASystemUserDTO();
		user.setSysUserID(9);
		PAUpdatePNLDeliveredQtyDTO unpacked = new PAUpdatePNLDeliveredQtyDTO();
		unpacked.setPackingNoteLineID(30);
		assertNull(mgr.updatePNLDeliveredQty(device, unpacked).getErrorCode());
		// The next note on route control 10 is note 20, and it is parked for system user 9.
		PAPackingNoteDTO next = mgr.getNextPackingNoteAutomatically(device, routeControl, user);
		assertEquals(20, next.getPackingNoteID());
		assertEquals(9, number("select PARKEDBYSYSUSER_ID from PACKINGNOTE where PACKINGNOTE_ID = 20"));

		PAContainerTrackingDTO tracking = new PAContainerTrackingDTO();
		tracking.setPackingNoteID(20);
		tracking.setContainerCode("C-1");
		// Container C-1 is tracked for note 20 without error, so the note then has one container.
		assertNull(mgr.scanContainerTracking(device, tracking).getErrorCode());
		assertEquals(1, mgr.getNumberOfContainersForPackingNote(device, tracking).getNumberOfContainers());

		PAUniqueItemPoolValidationAndProcessingDTO unknown = new PAUniqueItemPoolValidationAndProcessingDTO();
		unknown.setPackingNoteLineID(30);
		unknown.setIdCode("NO-SUCH-ITEM");
		// An id code that matches no unique item is reported as not valid.
		assertFalse(mgr.validateAndProcessUniqueItemPool(device, unknown).isValid());

		PAFullyShortUniqueItemDTO fullyShort = new PAFullyShortUniqueItemDTO();
		fullyShort.setPackingNoteLineID(30);
		mgr.fullyShortUniqueItem(device, fullyShort);
		assertEquals(3, number("select SHORTAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 30"));
		assertEquals(PackingAssistantMobileWS.ERR_PACKINGNOTE_NOT_FOUND, mgr.getNextPackingNoteAutomatically(device, routeControl, user).getErrorCode());
	}

	/** The scanned route control is identified, a container loaded and merged into another, the loading finished. */
	@Test
	void truckLoadingLoadsAndMergesContainers() throws Exception {
		TLAIdentifyRouteRequestDTO route = new TLAIdentifyRouteRequestDTO();
		route.setRouteControlID(10);
		// R7 is the code of route 7, to which route control 10 belongs.
		assertEquals("R7", mgr.scanIdentifyRoute(route).getRouteInfo().getRouteCode());
		TLAProcessScanRequestDTO scan = new TLAProcessScanRequestDTO();
		scan.setRouteControlID(10);
		scan.setIdCode("C-1");
		assertTrue(mgr.processIDCodeForTruckLoading(scan).isProcessed());
		TLAMergeContainersRequestDTO merge = new TLAMergeContainersRequestDTO();
		merge.setRouteControlID(10);
		merge.setSourceContainerCode("C-1");
		merge.setTargetContainerCode("C-2");
		// After C-1 is merged into C-2, the route control's container row points at C-2 (51);
		// number reads only the first such row.
		assertTrue(mgr.mergeContainers(merge).isMerged());
		assertEquals(51, number("select CONTAINER_ID from ROUTECONTROLCONTAINER where ROUTECONTROL_ID = 10"));
		TLAFinishTruckLoadingRequestDTO finish = new TLAFinishTruckLoadingRequestDTO();
		finish.setRouteControlID(10);
		assertTrue(mgr.finishTruckLoading(finish).isFinished());
	}

	/** Counts and count order uploaded by the Linen Assistant come back with the count list. */
	@Test
	void linenAssistantCountsComeBackWithTheCountList() throws Exception {
		LACountTransactionDTO count = new LACountTransactionDTO();
		count.setDistributionPointID(80);
		count.setProductID(1);
		count.setQuantity(4);
		// One count of 4 for product 1 at distribution point 80 is uploaded and reported as
		// processed.
		assertEquals(1, mgr.uploadCountTransactions(null, Collections.singletonList(count), 1, false).getProcessedTransactions());
		LAProductSeqChangesTransactionDTO sequence = new LAProductSeqChangesTransactionDTO();
		sequence.setCustomerID(5);
		sequence.setProductID(1);
		sequence.setSequence(2);
		// The count order of product 1 for customer 5 changes from 1 to 2.
		mgr.uploadProductSeqChangesTransactions(null, Collections.singletonList(sequence));
		// Customer 5 has a single product-list row (90), so the first entry is that row, carrying
		// the uploaded count and order.
		LAPLPDDTO plpd = mgr.downloadCustomerPLPDDataLA(5).getPlpds().get(0);
		assertEquals(4, plpd.getOnSiteQuantity());
		assertEquals(2, plpd.getCountSequence());
	}

	/** The Garment Assistant gets the lockers of the customer's wearers. */
	@Test
	void garmentAssistantGetsTheCustomersLockers() {
		// Wearer 100 of customer 5 is employed with locker 120, whose code is L-1.
		assertEquals("L-1", mgr.downloadLockerDataGA("1", 1, 5).getLockers().get(0).getCode());
	}

	/** The Item Dispense app syncs for a customer of its web user, not with a wrong password. */
	@Test
	void itemDispenseSyncsOnlyForTheWebUser() {
		ItemDispenseSyncronizeRequestDTO request = new ItemDispenseSyncronizeRequestDTO();
		request.setWebUserLoginName("ward");
		request.setWebUserPassword("secret");
		request.setCustomerID(5);
		request.setProductIDs(Collections.singletonList(1L));
		// With the login and password of web user 130, who is linked to customer 5, the sync
		// returns that web user's id.
		assertEquals(130, mgr.synchronizeDataItemDispense(request).getWebUserID());
		request.setWebUserPassword("wrong");
		// A wrong password gives error code -999 instead of data.
		assertEquals("-999", mgr.synchronizeDataItemDispense(request).getErrorCode());
	}

	/** Web users' passwords are converted to a salted form: the same password is kept differently and still logs in. */
	@Test
	void convertedPasswordsAreSaltedAndStillLogIn() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(MobileAppsTest.class), "sa", ""); Statement s = c.createStatement()) {
			// A second web user stored with the same password as web user 130.
			s.execute("insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, ACTIVE) values (131, 'wendy', 'secret', 'Y')");
		}
		Main.getBean(CustomerMgr.class).getWebUsersAndUpdateConvertedPassword(null);
		// After conversion the two users' PASSWORD values differ although their passwords were
		// equal.
		assertEquals(2, number("select count(distinct PASSWORD) from WEBUSER where WEBUSER_ID in (130, 131)"));
		// The converted password still accepts the right password and rejects one shortened by a
		// character.
		assertTrue(mgr.checkCredentialsForAuthentication("wendy", "secret"));
		assertFalse(mgr.checkCredentialsForAuthentication("wendy", "secre"));
	}

	/** A delivery-point photo sent by one device is handed to the next, until the office deletes it. */
	@Test
	void deliveryPointImagesAreExchanged() throws Exception {
		DeliveryPointImageDTO image = new DeliveryPointImageDTO();
		image.setDeliveryPointID(3);
		image.setFileName("front.jpg");
		image.setImage(new byte[] { 1, 2, 3 });
		DeliveryPointImagesSynchronizeRequest upload = new DeliveryPointImagesSynchronizeRequest();
		upload.setImages(Collections.singletonList(image));
		// A request with images uploads them; here one three-byte photo for delivery point 3.
		mgr.synchronizeDeliveryPointImages(upload);
		DeliveryPointImagesSynchronizeRequest download = new DeliveryPointImagesSynchronizeRequest();
		download.setDeliveryPointIDs(Arrays.asList(3L));
		// A request with delivery point ids downloads their images, so the three bytes come back.
		assertEquals(3, mgr.synchronizeDeliveryPointImages(download).getImages().get(0).getImage().length);
		// the office deletes the photo on the desktop: the devices no longer get it
		CustomerMgr customerMgr = Main.getBean(CustomerMgr.class);
		// The photo is looked up through CustomerMgr for delivery point 3 and deleted by its id.
		customerMgr.deleteMultipleDeliveryPointImages(Collections.singletonList(customerMgr.getAllDeliveryPointImages(3, true).get(0).getID()));
		assertEquals(0, mgr.synchronizeDeliveryPointImages(download).getImages().size());
	}
}
