package obvatia.bl.webservices.ra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.WebservicesMgr;
import obvatia.dal.Transaction;
import obvatia.dto.DTOFirebaseToken;
import obvatia.dto.ra.ContactDataSyncRequest;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

/**
 * The Route Assistant's calls for driver 'driver' on device RA-1 of plant P1, on
 * route control 10 (route 7) with stop 20 of customer 5 and a soil ticket line 31. The calls that
 * validate the device stop at the Route Assistant Android module, which no licence grants here;
 * the download, upload and contact processing behind it is run the way those calls hand it on.
 */
class RouteAssistantTest {

	/**
	 * Loaded once for all tests, so each test's committed writes stay for the tests that follow.
	 * Route control 10 is at POCKETPCSTATUS 0 and route control 11 at 1; the download takes only
	 * 10, and the contact sync reads 11. Route control 10 starts at SOILCOUNTSTATUS 1 and holds
	 * the only sync request (40) and the only token.
	 */
	private static final String[] DATA = {
			"insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
			"insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID) values (2, 'RA-1', 1)",
			"insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, PLANT_ID, MOBILEDEVICE_ID, DRIVER) values (3, 33, 1, 2, 'Y')",
			"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (5, 500, 'Hotel')",
			"insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (7, '7', 1)",
			"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS, SOILCOUNTSTATUS) values (10, 7, 1, 3, current_date, 0, 1)",
			"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER) values (20, 10, 5, 1)",
			"insert into SOILTICKET (SOILTICKET_ID, CUSTOMER_ID, ROUTECONTROL_ID, STOP_ID, SOILTICKETNUMBER) values (30, 5, 10, 20, 300)",
			"insert into SOILTICKETLINE (SOILTICKETLINE_ID, SOILTICKET_ID) values (31, 30)",
			"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (4, 'BU1', 1)",
			"insert into CONTACT (CONTACT_ID, STATUS, BUSINESSUNIT_ID, CONTACTCATEGORY_ID, CUSTOMER_LINK_ID, CREATEDBYUSER_ID, CREATEDBYUSERNAME, SHOWONROUTELIST)"
					+ " values (50, 1, 4, 1, 5, 9, 'office', 'Y')",
			// route control 11 (route 8) of the driver, already on the device, with stop 22 of customer 8 and its contact 51 for the route list
			"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8, 800, 'School')",
			"insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (8, '8', 1)",
			"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVER_ID, DRIVINGDATE, POCKETPCSTATUS, SOILCOUNTSTATUS) values (11, 8, 1, 3, current_date, 1, 1)",
			"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER) values (22, 11, 8, 1)",
			"insert into CONTACT (CONTACT_ID, STATUS, BUSINESSUNIT_ID, CONTACTCATEGORY_ID, CUSTOMER_LINK_ID, CREATEDBYUSER_ID, CREATEDBYUSERNAME, SHOWONROUTELIST)"
					+ " values (51, 1, 4, 1, 8, 9, 'office', 'Y')",
			"insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, STOP_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QTYDELIVERED, QTYRETURNED) values (60, 20, 5, 61, 62, 63, 64, 3, 0)",
			"insert into ROUTECONTROLEXTRAINFO (ROUTECONTROL_ID, TOKEN) values (10, 'device-token')",
			"insert into ROUTEASSISTANTSYNCREQUEST (ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID, CREATIONTIMESTAMP) values (40, 10, current_timestamp)",
			"insert into STAY (STAY_ID, STAYNR, STAYTYPE) values (70, 60, 2)",
			"insert into CONTAINER (CONTAINER_ID, PRIMARYID, MATCARRYALLOWED) values (80, 'MCU-80', 1)",
			"insert into MATCARRYUNIT (MATCARRYUNIT_ID, LOADSTATUS, USAGE, USEDBYAPP) values (80, 0, 1, 0)",
			// mat MAT-84 of customer 5 on carry unit MCU-87; stay 45 of unique items
			"insert into CONTAINER (CONTAINER_ID, PRIMARYID, MATCARRYALLOWED) values (87, 'MCU-87', 1)",
			"insert into MATCARRYUNIT (MATCARRYUNIT_ID, LOADSTATUS, USAGE, USEDBYAPP) values (87, 0, 1, 3)",
			"insert into STAY (STAY_ID, STAYNR, STAYTYPE) values (72, 45, 1)",
			"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID, RELATEDCUSTOMER_ID) values (84, 'MAT-84', 93, 90, 1, 85, 5)",
			"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (85, 84)",
			"insert into MATCARRYUNITCONTENTS (MATCARRYUNITCONTENTS_ID, MATCARRYUNIT_ID, UNIQUEITEM_ID) values (86, 87, 84)",
			// pool mat MAT-88 of no customer on the same unit
			"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID) values (88, 'MAT-88', 93, 90, 1, 89)",
			"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (89, 88)",
			"insert into MATCARRYUNITCONTENTS (MATCARRYUNITCONTENTS_ID, MATCARRYUNIT_ID, UNIQUEITEM_ID) values (90, 87, 88)",
			// carry unit MCU-91 holding pool mat MAT-92
			"insert into CONTAINER (CONTAINER_ID, PRIMARYID, MATCARRYALLOWED) values (91, 'MCU-91', 1)",
			"insert into MATCARRYUNIT (MATCARRYUNIT_ID, LOADSTATUS, USAGE, USEDBYAPP) values (91, 0, 1, 0)",
			"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID) values (92, 'MAT-92', 93, 90, 1, 93)",
			"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (93, 92)",
			"insert into MATCARRYUNITCONTENTS (MATCARRYUNITCONTENTS_ID, MATCARRYUNIT_ID, UNIQUEITEM_ID) values (94, 91, 92)",
			// carry unit MCU-130 holding mat MAT-131, known on the unit by its ID code only
			"insert into CONTAINER (CONTAINER_ID, PRIMARYID, MATCARRYALLOWED) values (130, 'MCU-130', 1)",
			"insert into MATCARRYUNIT (MATCARRYUNIT_ID, LOADSTATUS, USAGE, USEDBYAPP) values (130, 0, 1, 3)",
			"insert into MATCARRYUNITCONTENTS (MATCARRYUNITCONTENTS_ID, MATCARRYUNIT_ID, MATIDCODE) values (132, 130, 'MAT-131')",
			// carry unit MCU-140 holding soil mat MAT-141; mat MAT-142 on no unit
			"insert into CONTAINER (CONTAINER_ID, PRIMARYID, MATCARRYALLOWED) values (140, 'MCU-140', 1)",
			"insert into MATCARRYUNIT (MATCARRYUNIT_ID, LOADSTATUS, USAGE, USEDBYAPP) values (140, 0, 2, 3)",
			"insert into MATCARRYUNITCONTENTS (MATCARRYUNITCONTENTS_ID, MATCARRYUNIT_ID, MATIDCODE) values (143, 140, 'MAT-141')",
			"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, POOLITEM, UNIQUEITEMFIXEDINFO_ID, RELATEDCUSTOMER_ID) values (142, 'MAT-142', 93, 90, 1, 144, 5)",
			"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID) values (144, 142)",
			// what the download sends for the route's customers 5 and 6 (stop 21): sheets 91 on the
			// list of 5, uniform coats 92 (a unique-item service) on the list of 6, mats 93 by contract 101
			"update MOBILEDEVICE set LOADOFFCYCLECUSTOMERS = 'Y' where MOBILEDEVICE_ID = 2",
			"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (6, 600, 'Clinic')",
			"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID, STOPNUMBER) values (21, 10, 6, 2)",
			"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (89, '*'), (90, 'M')",
			"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, TYPEOFMERCHANDISE) values (91, 'SHEET', 'Y', 1), (92, 'COAT', 'Y', 1), (93, 'MAT', 'Y', 1), (94, 'TOWEL', 'Y', 1)",
			"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (91, 90, 1, 'Y'), (92, 90, 2, 'Y'), (93, 90, 3, 'Y'), (94, 90, 4, 'Y')",
			"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
					+ " values (95, 5, 91, 90, 64, date '2026-01-01'), (96, 6, 92, 90, 64, date '2026-01-01')",
			"insert into PRODUCTUNIQUEITEMSERVICE (PRODUCT_ID, TYPE) values (92, 1)",
			"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (99, 6)",
			"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 99)",
			"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID) values (97, 'UIS-97', 92, 90, 64, 6)",
			"insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, REMARK) values (98, 97, 'Room 12')",
			"insert into CONTRACT (CONTRACT_ID, CODE) values (101, 'C-101')",
			"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID, STARTDATE) values (102, 101, 5, date '2026-01-01')",
			"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (103, 101, 93, 90)",
			"insert into ARTRANSACTION (ARTRANSACTION_ID, AMOUNT, APPLIEDAMOUNT, DEBITCREDIT, ISOPEN_YN, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, INVOICENUMBER,"
					+ " ARTRANSACTIONDATE) values (104, 100, 30, 'D', 'Y', 5, 105, 7001, date '2026-11-30')",
			"insert into MAATEMPLATEHEADER (MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, TYPE) values (106, 'RA', 'Route template', 1)",
			"insert into MAATEMPLATEATTRIBUTE (MAATEMPLATEATTRIBUTE_ID, INTERNALNAME, ROUTEASSISTANTVERSION) values (107, 'PRICE', 1)",
			"insert into MAATEMPLATEDETAIL (MAATEMPLATEDETAIL_ID, MAATEMPLATEHEADER_ID, MAATEMPLATEATTRIBUTE_ID, DISABLE, HIDE, DECREASEADJUSTPERCENT) values (108, 106, 107, 'Y', 'N', 5)",
			"insert into CUSTOMEREXTRAINFO (CUSTOMEREXTRAINFO_ID, CUSTOMER_ID, RAATEMPLATEHEADER_ID) values (109, 5, 106)",
			"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CUSTOMER_ID, ACTIVE, CODE, DESCRIPTION) values (110, 6, 'Y', 'LOGO', 'Clinic logo')",
			"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (113, '40', 'PN'), (114, '50', 'PN'), (115, '60', 'PN'), (116, '30', 'UI')",
			"insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, STOP_ID, ROUTECONTROL_ID) values (111, 5, 20, 10)",
			"insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, AMOUNT, DELIVEREDAMOUNT) values (112, 111, 91, 90, 10, 10)",
			// sheets 91 of packing note line 112 (status 40) delivered at stop 20
			"update PACKINGNOTE set STATUS_ID = 113 where PACKINGNOTE_ID = 111",
			"insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, STOP_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " PACKINGNOTELINE_ID, QTYDELIVERED, QTYRETURNED) values (65, 20, 5, 61, 91, 90, 64, 112, 10, 0)",
			// towels 94 picked up at stop 20 on soil count line 69 (keypad count 5)
			"insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, COUNTED, COUNTKEYPAD) values (69, -999, 5)",
			"insert into STRAIGHTEVENRETURN (STRAIGHTEVENRETURN_ID, STOP_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
					+ " SOILCOUNTLINE_ID, QTYDELIVERED, QTYRETURNED) values (68, 20, 5, 61, 94, 90, 64, 69, 0, 0)",
			// invoice 7002 of stop 20, open, with lines of 20 and 30
			"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (117, '1', 'IN'), (118, '2', 'IN'), (119, '3', 'IN')",
			"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, ROUTECONTROL_ID, STOP_ID, STATUS_ID, PREBILLEDAMOUNT) values (120, 7002, 5, 10, 20, 117, 50)",
			"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, AMOUNT, EXTEND, INVOICELINETYPE_ID, BILLEDQTY) values (121, 120, 20, 'Y', 1, 2), (122, 120, 30, 'Y', 1, 3)" };

	private static WebservicesMgr mgr;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(RouteAssistantTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(RouteAssistantTest.class), "sa", ""); Statement s = c.createStatement()) {
			for (String sql : DATA) {
				s.execute(sql);
			}
		}
		mgr = Main.getBean(WebservicesMgr.class);
		// The device's calls run in the session of its login, in the plant's language.
		Session device = AppServer.getInstance().createDummySession(new Plant(1));
		Language english = new Language();
		english.setCode("EN");
		device.setCurrentLanguage(english);
		AppServer.startNestedSession(device);
	}

	@AfterAll
	static void stop() {
		// Ends the session started in start() before the server goes down.
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static long number(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(RouteAssistantTest.class), "sa", ""); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Route 7 with route control 10, the one route the refused calls send.
	 */
	private static List<RouteDownloadedDTO> route() {
		RouteDownloadedDTO route = new RouteDownloadedDTO();
		route.setRouteID(7);
		route.setRouteControlID(10);
		return Collections.singletonList(route);
	}

	/** A device transaction of the type on route control 10. */
	private static TransactionDTO transaction(long id, int type) {
		TransactionDTO transaction = new TransactionDTO();
		transaction.setTransactionDtoID(id);
		transaction.setType(type);
		transaction.setRouteID(10L);
		return transaction;
	}

	/** The bean as the device's calls hand it on: app version 1020, plant 1. */
	private static <T extends RouteAssistantMobileBasicWS> T onDevice(Class<T> type) throws Exception {
		T bean = Main.getBean(type);
		bean.versionPDA = "1020";
		bean.initLogFilePlantAndSettings(new Plant(1), null);
		return bean;
	}

	private interface Work {
		void run() throws Exception;
	}

	/** Runs the work in a transaction that is committed. */
	private static void committed(Work work) throws Exception {
		Transaction t = Transaction.begin();
		try {
			work.run();
		} finally {
			t.end(true);
		}
	}

	private static TransactionDTO soilCount() {
		TransactionDTO count = transaction(1L, 403);
		count.setStopID(20L);
		count.setCustomerID(5L);
		count.setLong1(31L);
		count.setLong2(12L);
		count.setLongDate1(20261201L);
		return count;
	}

	/**
	 * Walks the cause chain to the first WebServicesException and returns its error code. Any
	 * other exception comes back as its toString, so the assertion message shows what was thrown.
	 */
	private static String refusal(Exception e) {
		Throwable t = e;
		while (t != null && !(t instanceof WebServicesException)) {
			t = t.getCause();
		}
		return t == null ? e.toString() : ((WebServicesException) t).getErrorCode();
	}

	/** The device and its driver are found, then the calls stop at the unlicensed Route Assistant module. */
	@Test
	void routeDataCallsStopAtTheRouteAssistantModule() throws Exception {
		// ERR_LOGIN_011 is the refusal from the unlicensed Route Assistant module, given alike for
		// download, upload and marking.
		assertEquals("ERR_LOGIN_011", refusal(assertThrows(Exception.class, () -> mgr.downloadAllData("1020", "downloadAllData", "driver", "P1", "RA-1"))));
		assertEquals("ERR_LOGIN_011", refusal(assertThrows(Exception.class,
				() -> mgr.uploadRouteData("1020", "uploadRouteData", "driver", "P1", "RA-1", Collections.singletonList(soilCount())))));
		assertEquals("ERR_LOGIN_011", refusal(assertThrows(Exception.class, () -> mgr.markRoutesAsExportedToPDA("1020", "markRoutesAsExportedToPDA", "driver", "P1", "RA-1", route()))));
		// The refused marking leaves route control 10 at POCKETPCSTATUS 0, so it still counts as
		// not yet sent.
		assertEquals(0, number("select POCKETPCSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 10"));
		// An unknown device code is refused earlier, with ERR_LOGIN_003.
		assertEquals("ERR_LOGIN_003", refusal(assertThrows(Exception.class, () -> mgr.downloadAllData("1020", "downloadAllData", "driver", "P1", "NO-DEVICE"))));
	}

	/**
	 * The download holds the driver's route control not yet sent, with the customers of its
	 * stops and what the device works with on them.
	 */
	@Test
	void downloadHoldsTheDriversRouteAndItsCustomers() throws Exception {
		MobileDeviceDataDTO data = new MobileDeviceDataDTO();
		MobileDevice device = new MobileDevice(2);
		device.setCode("RA-1");
		// Ended with false rather than committed, unlike the upload tests.
		Transaction t = Transaction.begin();
		try {
			RouteAssistantMobileWS download = Main.getBean(RouteAssistantMobileWS.class);
			download.initLogFilePlantAndSettings(new Plant(1), null);
			download.setMobileDevice(device);
			// addRouteData works on what addRoutesAndCustomers returns, so the route call has to
			// run first.
			download.addRouteData(data, download.addRoutesAndCustomers(data, 3));
		} finally {
			t.end(false);
		}
		// Only route control 10 comes back, because route control 11 of the same driver is at
		// POCKETPCSTATUS 1.
		assertEquals(1, data.getRoutes().size());
		assertEquals(10, data.getRoutes().get(0).getRouteControlID());
		assertEquals("Hotel", data.getCustomers().get(0).getName());
		// The sheet comes from customer 5's product list, the coat from customer 6's and the mat
		// from contract 101. Towel 94 appears only on a pick-up record and is not among them.
		assertEquals("[COAT, MAT, SHEET]", codes(data.getProducts().stream().map(p -> p.getCode())));
		// Sorted, so the check does not depend on the order the sizes come back in.
		assertEquals("[91, 92, 93]", codes(data.getProductSizes().stream().map(s -> s.getProduct_id()).sorted()));
		// Coat 92 is a unique-item service product. Item UIS-97 of customer 6 takes its location
		// from the fixed-info remark.
		assertEquals("UIS-97 6 Room 12", data.getUniqueItemServices().get(0).getIdCode() + " " + data.getUniqueItemServices().get(0).getCustomerId() + " "
				+ data.getUniqueItemServices().get(0).getLocation());
		assertEquals("C-101", data.getContracts().get(0).getCode());
		// Customer 5's extra info points at template 106, whose one detail is the PRICE attribute.
		assertEquals("RA PRICE", data.getMaaTemplateHeaders().get(0).getCode() + " " + data.getMaaTemplateDetails().get(0).getInternalName());
		assertEquals("LOGO", data.getEmblemTemplates().get(0).getTemplateCode());
		// AR transaction 104 is open for customer 5, with 100 billed and 30 applied.
		assertEquals(104, data.getArTransactions().get(0).getID());
		assertEquals("20 91 10", data.getDeliveryPickUps().get(0).getStopID() + " " + data.getDeliveryPickUps().get(0).getProductID() + " "
				+ data.getDeliveryPickUps().get(0).getQuantity());
		// Comes from the LOADOFFCYCLECUSTOMERS flag set on device RA-1 in the data.
		assertEquals(true, data.getMobileDeviceConfiguration().isLoadOffCycleCustomers());
	}

	private static String codes(java.util.stream.Stream<?> values) {
		return values.map(String::valueOf).collect(java.util.stream.Collectors.toList()).toString();
	}

	/** An uploaded soil count and pick-up are stored on the route: the count on its soil ticket line, the returned quantity on the stop's delivery record. */
	@Test
	void uploadedSoilCountAndPickUpAreStoredOnTheRoute() throws Exception {
		TransactionDTO pickUp = transaction(3L, 402);
		pickUp.setStopID(20L);
		pickUp.setLong2(2L);
		pickUp.setLong3(60L);
		pickUp.setLong5(4L);
		pickUp.setLongDate1(20261201L);
		// Both transactions go through one call inside one committed transaction.
		committed(() -> onDevice(RAMobileDelivery.class).processDeliveryTransactions(Arrays.asList(soilCount(), pickUp)));
		assertEquals(12, number("select COUNTKEYPAD from SOILTICKETLINE where SOILTICKETLINE_ID = 31"));
		// The soil count moves route control 10 from SOILCOUNTSTATUS 1 to 2.
		assertEquals(2, number("select SOILCOUNTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 10"));
		assertEquals(12, number("select NUMBERVALUE2 from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = 403 and ROUTECONTROL_ID = 10"));
		// Straight-even-return 60 had 0 returned before the upload.
		assertEquals(4, number("select QTYRETURNED from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 60"));
	}

	/** With delivered quantities editable on the device, 8 delivered of packing note line 112 is stored on the stop's delivery record. */
	@Test
	void editedDeliveredQuantityIsStored() throws Exception {
		// Set on the app server for plant 1 and never reset, so it also holds for the later tests
		// of this class.
		SystemSetting editDeliveredQuantity = new SystemSetting();
		editDeliveredQuantity.setPlant(new Plant(1));
		editDeliveredQuantity.setName("PDAEDITDELIVERQTY");
		editDeliveredQuantity.setValue("true");
		AppServer.getInstance().updateSystemSettingsList(editDeliveredQuantity);
		TransactionDTO delivery = transaction(9L, 401);
		delivery.setStopID(20L);
		delivery.setLong2(1L);
		delivery.setLong3(112L);
		delivery.setLong4(8L);
		committed(() -> onDevice(RAMobileDelivery.class).processDeliveryTransactions(Collections.singletonList(delivery)));
		assertEquals(8, number("select QTYDELIVERED from STRAIGHTEVENRETURN where STRAIGHTEVENRETURN_ID = 65"));
	}

	/** A pick-up of 4 counted on its soil count line (record kind 3) adds to the line's keypad count of 5. */
	@Test
	void pickUpOnASoilCountLineIsCounted() throws Exception {
		TransactionDTO pickUp = transaction(8L, 402);
		pickUp.setStopID(20L);
		pickUp.setLong2(3L);
		pickUp.setLong3(69L);
		pickUp.setLong5(4L);
		committed(() -> onDevice(RAMobileDelivery.class).processDeliveryTransactions(Collections.singletonList(pickUp)));
		// The keypad count of 5 plus the pick-up of 4. COUNTED held -999 before.
		assertEquals(9, number("select COUNTED from SOILCOUNTLINE where SOILCOUNTLINE_ID = 69"));
	}

	/** A payment collected on a route without invoice transactions is stored as its route transaction. */
	@Test
	void uploadedPaymentWithoutInvoiceTransactionsIsStored() throws Exception {
		// Type 752 with long1 naming AR transaction 104 and double1 an amount of 20. The empty map
		// means there are no invoice transactions.
		TransactionDTO payment = transaction(5L, 752);
		payment.setStopID(20L);
		payment.setLong1(104L);
		payment.setDouble1(20d);
		committed(() -> onDevice(RAMobileInvoicing.class).processAllStatementsTransactions(Collections.singletonList(payment), new java.util.LinkedHashMap<>()));
		assertEquals(104, number("select NUMBERVALUE1 from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = 752 and ROUTECONTROL_ID = 10"));
	}

	/** An invoice adjusted by -5 on its line of 20 and settled on the device totals 45. */
	@Test
	void adjustedInvoiceIsTotalledAfterItsAdjustment() throws Exception {
		TransactionDTO adjustment = transaction(6L, 702);
		adjustment.setStopID(20L);
		adjustment.setInvoiceID(120L);
		adjustment.setInvoiceLineID(121L);
		adjustment.setDouble1(-5d);
		TransactionDTO settle = transaction(7L, 700);
		settle.setStopID(20L);
		settle.setInvoiceID(120L);
		settle.setDouble2(45d);
		// The settle is listed before the adjustment, and the total still includes the adjustment.
		committed(() -> onDevice(RAMobileInvoicing.class)
				.processAllInvoicesAdjAndSettleTransactions(Collections.singletonMap(120L, new java.util.ArrayList<>(Arrays.asList(settle, adjustment)))));
		// Equals the settle's double2 of 45, not the prebilled 50.
		assertEquals(45, number("select TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = 120"));
	}

	/** An invoice of the upload is mailed to the address the driver entered on the device. */
	@Test
	void invoiceIsMailedToTheAddressTheDriverEntered() throws Exception {
		// A free port, so the mail server does not clash with anything already listening.
		int port = TestServer.freePort();
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("mailer", "secret");
		greenMail.start();
		try {
			Path pdfs = Files.createTempDirectory("pdf");
			Files.write(pdfs.resolve("Invoice_7002.pdf"), "invoice".getBytes());
			// Plant 1's mail settings point at the local server. The PDF export path holds the
			// invoice's file, named after invoice number 7002. These settings stay set for the
			// later tests.
			String[][] settings = { { "SMTPSERVERNAME", "127.0.0.1" }, { "MAILPORT", String.valueOf(port) }, { "MAILUSERNAME", "mailer" },
					{ "MAILUSERPASSWORD", "secret" }, { "EMAILFROMADDRESS", "billing@laundry.test" }, { "PDFEXPORTPATH", pdfs.toString() } };
			for (String[] setting : settings) {
				SystemSetting ss = new SystemSetting();
				ss.setPlant(new Plant(1));
				ss.setName(setting[0]);
				ss.setValue(setting[1]);
				AppServer.getInstance().updateSystemSettingsList(ss);
			}
			InvoiceHeader invoice = new InvoiceHeader(120);
			invoice.setInvoiceNumber(7002);
			invoice.setEmailAddress("desk@hotel.test");
			// Invoice header 120 is built by hand with number 7002 and the address the driver
			// entered.
			committed(() -> Main.getBean(EmailInvoicesProcess.class).sendAllInvoices(null, new java.util.ArrayList<>(Arrays.asList(invoice)), 1, true,
					AppServer.getCurrentSession(), null, null, null, null, null, null));
			// The first recipient is the address set on the invoice header.
			assertEquals("desk@hotel.test", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		} finally {
			// Stopped in finally, so a failed assertion does not leave the port in use.
			greenMail.stop();
		}
	}

	/** The extra unit is refused with the module's code, not thrown. */
	@Test
	void extraUnitIsRefusedWithTheModulesCode() throws Exception {
		LoadMatCarryUnitAsExtraUnitRequest request = new LoadMatCarryUnitAsExtraUnitRequest();
		request.setAppVersion("1020");
		request.setMobileUser("driver");
		request.setPlantCode("P1");
		request.setMobileDeviceCode("RA-1");
		request.setRouteControlID(10);
		// This refusal comes back as the response's error code, where the other calls throw it.
		assertEquals("ERR_LOGIN_011", mgr.loadMatCarryUnitAsExtraUnit(request).getErrorCode());
	}

	/** The empty carry unit MCU-80 scanned onto route control 10 goes on the truck (stay 60, used by the app, soil usage), with its container scan. */
	@Test
	void extraUnitIsLoadedOnTheRouteControl() throws Exception {
		// Type 421: long2 is container 80 and string1 its code.
		TransactionDTO extraUnit = transaction(4L, 421);
		extraUnit.setLong2(80L);
		extraUnit.setString1("MCU-80");
		extraUnit.setLongDate1(20261201L);
		// The device's code ends up as the container scan's SCANSTATION.
		MobileDevice device = new MobileDevice(2);
		device.setCode("RA-1");
		committed(() -> {
			RAMobileMatCarryUnit matCarryUnit = onDevice(RAMobileMatCarryUnit.class);
			matCarryUnit.setMobileDevice(device);
			matCarryUnit.processMatTransportTransactions(Collections.singletonList(extraUnit));
		});
		assertEquals(80, number("select NUMBERVALUE2 from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = 421 and ROUTECONTROL_ID = 10"));
		// Stay 70 is the stay with STAYNR 60.
		assertEquals(70, number("select STAY_ID from CONTAINER where CONTAINER_ID = 80"));
		// Read as used-by-app times 10 plus usage. 32 means app 3 and usage 2; the unit was loaded
		// with 0 and 1.
		assertEquals(32, number("select USEDBYAPP * 10 + USAGE from MATCARRYUNIT where MATCARRYUNIT_ID = 80"));
		// The STATUS 1 row linking container 80 to route control 10.
		assertEquals(10, number("select ROUTECONTROL_ID from ROUTECONTROLCONTAINER where CONTAINER_ID = 80 and STATUS = 1"));
		assertEquals(1, number("select count(*) from CONTAINERSCAN where CONTAINER_ID = 80 and TRANSACTIONTYPE = 201 and STAY_ID = 70 and SCANSTATION = 'RA-1'"));
	}

	/** Extra unit MCU-91 holding pool mat MAT-92 goes on the truck as a clean unit, and its mat gets the loading scan. */
	@Test
	void extraUnitIsLoadedWithItsPoolMat() throws Exception {
		TransactionDTO extraUnit = transaction(8L, 421);
		extraUnit.setLong2(91L);
		extraUnit.setString1("MCU-91");
		extraUnit.setLongDate1(20261201L);
		MobileDevice device = new MobileDevice(2);
		device.setCode("RA-1");
		committed(() -> {
			RAMobileMatCarryUnit matCarryUnit = onDevice(RAMobileMatCarryUnit.class);
			matCarryUnit.setMobileDevice(device);
			matCarryUnit.processMatTransportTransactions(Collections.singletonList(extraUnit));
		});
		// 31 means used by app 3 with usage 1 kept, the clean use. MCU-91 was loaded with 0 and 1.
		assertEquals(31, number("select USEDBYAPP * 10 + USAGE from MATCARRYUNIT where MATCARRYUNIT_ID = 91"));
		// A type 200 scan of MAT-92 with the unit's code as its batch number.
		assertEquals(1, number("select count(*) from SCAN where UNIQUEITEM_LINK_ID = 92 and TRANSACTIONTYPE_ID = 200 and BATCHNUMBER = 'MCU-91'"));
	}

	/** Mat MAT-131 delivered from carry unit MCU-130 without being identified as an item leaves the unit by its ID code. */
	@Test
	void matDeliveredByItsIDCodeLeavesTheUnit() throws Exception {
		// Type 423: long5 is unit 130 and string1 the ID code. The code is matched against
		// MATIDCODE, since no UNIQUEITEM row has it.
		TransactionDTO deliver = transaction(9L, 423);
		deliver.setLong5(130L);
		deliver.setString1("MAT-131");
		deliver.setLongDate1(20261201L);
		committed(() -> onDevice(RAMobileMatCarryUnit.class).processMatTransportTransactions(Collections.singletonList(deliver)));
		// The unit's only contents row, 132, is gone.
		assertEquals(0, number("select count(*) from MATCARRYUNITCONTENTS where MATCARRYUNIT_ID = 130"));
		// DEVICETRANSACTION_ID 9 is this transaction's DTO ID, so the row found belongs to this
		// upload.
		assertEquals(130, number("select NUMBERVALUE5 from ROUTETRANSACTION where ROUTETRANSACTIONTYPE_ID = 423 and DEVICETRANSACTION_ID = 9"));
	}

	/** Soil mat MAT-142 received on carry unit MCU-140, which already holds a mat, joins the unit without a new first-soil container scan. */
	@Test
	void soilMatOnAUnitHoldingMatsGetsNoFirstSoilScan() throws Exception {
		// Type 424: long5 is unit 140, long7 unique item 142, and string1 the unit's code.
		TransactionDTO receive = transaction(10L, 424);
		receive.setLong5(140L);
		receive.setLong7(142L);
		receive.setString1("MCU-140");
		receive.setLongDate1(20261201L);
		MobileDevice device = new MobileDevice(2);
		device.setCode("RA-1");
		committed(() -> {
			RAMobileMatCarryUnit matCarryUnit = onDevice(RAMobileMatCarryUnit.class);
			matCarryUnit.setMobileDevice(device);
			matCarryUnit.processMatTransportTransactions(Collections.singletonList(receive));
		});
		// MAT-141's row plus the new row for MAT-142.
		assertEquals(2, number("select count(*) from MATCARRYUNITCONTENTS where MATCARRYUNIT_ID = 140"));
		assertEquals(0, number("select count(*) from CONTAINERSCAN where CONTAINER_ID = 140 and TRANSACTIONTYPE = 572"));
	}

	/** Mat MAT-84 disconnected from carry unit MCU-87 on the truck goes to stay 45 (the item and its scan), out of the unit. */
	@Test
	void disconnectedMatGoesToItsStay() throws Exception {
		// Type 431: long1 is unit 87 and long2 unique item 84.
		TransactionDTO disconnect = transaction(6L, 431);
		disconnect.setLong1(87L);
		disconnect.setLong2(84L);
		disconnect.setLongDate1(20261201L);
		MobileDevice device = new MobileDevice(2);
		device.setCode("RA-1");
		committed(() -> {
			RAMobileMatCarryUnit matCarryUnit = onDevice(RAMobileMatCarryUnit.class);
			matCarryUnit.setMobileDevice(device);
			matCarryUnit.processMatTransportTransactions(Collections.singletonList(disconnect));
		});
		// Stay 72 is the stay with STAYNR 45.
		assertEquals(72, number("select STAY_ID from UNIQUEITEM where UNIQUEITEM_ID = 84"));
		// The type 205 scan carries the same stay as the item.
		assertEquals(72, number("select STAY_ID from SCAN where UNIQUEITEM_LINK_ID = 84 and TRANSACTIONTYPE_ID = 205"));
		assertEquals(0, number("select count(*) from MATCARRYUNITCONTENTS where UNIQUEITEM_ID = 84"));
	}

	/** Pool mat MAT-88 of no customer disconnected on the truck gets its scan, without a customer, and leaves the unit. */
	@Test
	void disconnectedPoolMatIsScanned() throws Exception {
		// The same unit 87 as disconnectedMatGoesToItsStay. The counts go by item, so neither test
		// depends on the other running first.
		TransactionDTO disconnect = transaction(7L, 431);
		disconnect.setLong1(87L);
		disconnect.setLong2(88L);
		disconnect.setLongDate1(20261201L);
		MobileDevice device = new MobileDevice(2);
		device.setCode("RA-1");
		committed(() -> {
			RAMobileMatCarryUnit matCarryUnit = onDevice(RAMobileMatCarryUnit.class);
			matCarryUnit.setMobileDevice(device);
			matCarryUnit.processMatTransportTransactions(Collections.singletonList(disconnect));
		});
		// MAT-88 has no RELATEDCUSTOMER_ID, so its scan has a null CUSTOMER_ID.
		assertEquals(1, number("select count(*) from SCAN where UNIQUEITEM_LINK_ID = 88 and TRANSACTIONTYPE_ID = 205 and CUSTOMER_ID is null"));
		assertEquals(0, number("select count(*) from MATCARRYUNITCONTENTS where UNIQUEITEM_ID = 88"));
	}

	/** Contact sync and token upload stop at the module; waiting sync requests give their route's token and are marked sent. */
	@Test
	void firebaseTokensOfWaitingSyncRequests() throws Exception {
		ContactDataSyncRequest sync = new ContactDataSyncRequest();
		sync.setMobileUser("driver");
		sync.setPlantCode("P1");
		sync.setMobileDeviceCode("RA-1");
		// The contact sync is refused by the module as well.
		assertEquals("ERR_LOGIN_011", refusal(assertThrows(Exception.class, () -> mgr.synchronizeContactData(sync, "synchronizeContactData", "1020"))));
		// The token upload throws ServerArchipelException itself, with the code as its message,
		// rather than wrapping it as the other calls do.
		assertEquals("ERR_LOGIN_011", assertThrows(ServerArchipelException.class,
				() -> mgr.sendFirebaseTokenFromRA("1020", "sendFirebaseTokenFromRA", "driver", "P1", "RA-1", route(), "new-token")).getMessage());

		// Only sync request 40 is waiting, since it has no SENTTIMESTAMP. Its token is route
		// control 10's loaded one, because the refused upload did not replace it.
		List<DTOFirebaseToken> tokens = mgr.getTokensFromRouteControls();
		assertEquals(1, tokens.size());
		assertEquals(40, tokens.get(0).getID());
		assertEquals("device-token", tokens.get(0).getToken());
		// Marking request 40 as sent takes it off the waiting list.
		mgr.updateSentTimeStamp(40);
		assertEquals(1, number("select count(*) from ROUTEASSISTANTSYNCREQUEST where SENTTIMESTAMP is not null"));
		assertEquals(0, mgr.getTokensFromRouteControls().size());
	}

	/**
	 * The download hands the device the open contacts of its route's customers (50 of
	 * customer 5), the contact sync those of the driver's route controls on the device (51 of
	 * customer 8 on route control 11).
	 */
	@Test
	void deviceGetsTheOpenContactsOfItsCustomers() throws Exception {
		MobileDeviceDataDTO data = new MobileDeviceDataDTO();
		// Ended with false rather than committed, like the download test.
		Transaction t = Transaction.begin();
		try {
			// the bean's own object, which holds the device's app version (its proxy would not)
			RouteAssistantMobileWS ws = (RouteAssistantMobileWS) ((org.springframework.aop.framework.Advised) Main.getBean(RouteAssistantMobileWS.class)).getTargetSource().getTarget();
			ws.versionPDA = "1020";
			ws.initLogFilePlantAndSettings(new Plant(1), null);
			// The routes and customers are loaded into data first, because contactsOfDownload
			// reads them from it.
			ws.addRoutesAndCustomers(data, 3);
			// Contact 50 belongs to customer 5, at stop 20 on route control 10.
			assertEquals("[50]", codes(ws.contactsOfDownload(data).stream().map(c -> c.getOriginalID())));
			// Contact 51 belongs to customer 8 on route control 11, which is already on the
			// device. The sync finds it; the download does not.
			assertEquals("[51]", codes(ws.contactsOnDevice(3).stream().map(c -> c.getOriginalID())));
		} finally {
			t.end(false);
		}
	}

	/** A contact worked on the device is stored in progress with the driver's follow-up note. */
	@Test
	void syncedContactGetsTheDriversNote() throws Exception {
		// Type 601: the creation timestamp is in yyyyMMddHHmmss form, long5 is contact 50, long6
		// the new status 3, and string2 the note text.
		TransactionDTO update = transaction(2L, 601);
		update.setCreationTimestamp(20261201120000L);
		update.setLong5(50L);
		update.setLong6(3L);
		update.setString2("Called back");
		committed(() -> {
			RAMobileContactSyncService contactSync = onDevice(RAMobileContactSyncService.class);
			contactSync.processUpdateContactTransactionOnSync(contactSync.createDefaultTransaction(update));
		});
		// Contact 50 moves from status 1 to 3.
		assertEquals(3, number("select STATUS from CONTACT where CONTACT_ID = 50"));
		assertEquals(1, number("select count(*) from CONTACTFOLLOWUPNOTE where CONTACT_ID = 50 and NOTE = 'Called back'"));
	}

	/** An older device (app version 1000) gets a follow-up note written without times, with no time. */
	@Test
	void olderDeviceGetsNoteWithoutTimes() throws Exception {
		Transaction t = Transaction.begin();
		try {
			// Inserts a note with no creation timestamp inside this transaction, which ends with
			// false.
			Transaction.getConnection().createStatement().execute("insert into CONTACTFOLLOWUPNOTE (CONTACTFOLLOWUPNOTE_ID, CONTACT_ID, NOTE) values (52, 51, 'No answer')");
			obvatia.dto.ra.ContactFollowUpNoteDTO note = Main.getBean(obvatia.dal.applicationaccess.IPDContactFollowUpNote.class).getContactFollowUpNotesDTO(51, 1000).get(0);
			// For app version 1000 the note's creation timestamp comes back as 0.
			assertEquals(0, note.getCreationTimestamp());
		} finally {
			t.end(false);
		}
	}
}
