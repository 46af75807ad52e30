package obvatia.bl.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.WebservicesMgr;
import obvatia.exceptions.ABSWebServiceException;

/**
 * A BOS sales note sent to the inbound XML web services for workstation WS-BOS (plant P1,
 * business unit BU1, plant department 3). The add-sales-note service stops at its module
 * (WS_WEARERINVENTORY), which no licence grants here.
 */
class InboundWebServiceTest {

	/**
	 * Workstation WS-BOS ties plant 1, business unit 2 and plant department 3 together, which the
	 * session test reads back. Plant process 70 of plant 1 is what runPlantProcess(70) starts.
	 */
	private static final String[] DATA = {
			"insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
			"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'BU1', 1)",
			"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE) values (3, 1, 'PD')",
			"insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID, PLANTDEPARTMENT_ID) values (4, 'WS-BOS', 1, 2, 3)",
			"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (70, 'Remove web service log')",
			"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (70, 'Y', 1, 70, 0, 1440, 1)" };

	/**
	 * Every call here sends this header, so the log test can count its entries by Reference BOS-1.
	 */
	private static final String HEADER = "<ABSServiceHeader><WebUser>bos</WebUser><Mode>ADD</Mode><Reference>BOS-1</Reference></ABSServiceHeader>";

	private static final String SALES_NOTE = "<AddSalesNoteRequest><SalesNote><CustomerNumber>500</CustomerNumber><StockroomCode>SR</StockroomCode>"
			+ "<DepartmentNumber>1</DepartmentNumber><ConsumptionPointNumber>1</ConsumptionPointNumber><CreationBusinessUnitCode>BU1</CreationBusinessUnitCode>"
			+ "<ReasonCode>NEW</ReasonCode><OrderDate>2026-01-05T00:00:00</OrderDate><RequestedDeliveryDate>2099-01-05T00:00:00</RequestedDeliveryDate>"
			+ "<SalesNoteLine><ProductCode>SHIRT</ProductCode><Quantity>2</Quantity></SalesNoteLine></SalesNote></AddSalesNoteRequest>";

	private static WebservicesMgr mgr;

	@BeforeAll
	static void start() throws Exception {
		// The server starts first, because the inserts and every query connect through this
		// class's database URL.
		TestServer.start(InboundWebServiceTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(InboundWebServiceTest.class), "sa", ""); Statement s = c.createStatement()) {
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
	 * Only the first column of the first row is read, so the query has to return a row.
	 */
	private static long number(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(InboundWebServiceTest.class), "sa", ""); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** The call runs in a session of the workstation's plant, business unit and plant department, for the caller's user. */
	@Test
	void webServiceSessionComesFromTheWorkstation() throws Exception {
		Session caller = AppServer.getCurrentSession();
		Session session = mgr.createAndLoadWebServiceSession(caller, "WS-BOS");
		assertEquals("P1", session.getCurrentBusinessUnit().getPlant().getCode());
		assertEquals(2, session.getCurrentBusinessUnit().getID());
		assertEquals(4, session.getWorkstation().getID());
		assertEquals(3, session.getCurrentPlantDepartmentID());
		assertEquals(caller.getSysUserProfile(), session.getSysUserProfile());
	}

	/** The sales note is read and handed to the add-sales-note service, which refuses it unlicensed: no work order, empty answer. */
	@Test
	void salesNoteStopsAtTheWebServiceModule() throws Exception {
		// Reading the XML needs a JAXB implementation on the server's class path (com.sun.xml.bind:jaxb-impl).
		assumeTrue(Thread.currentThread().getContextClassLoader().getResource("com/sun/xml/bind/v2/ContextFactory.class") != null, "no JAXB implementation");
		// No ABS003 was thrown, so the document was read. The empty answer and the absence of any
		// WORKORDER row come from the module refusing it.
		WebServiceResponse response = mgr.processWebServiceRequest(new WebServiceRequest(ProcessRequestHelper.ADD_SALES_NOTE, "WS-BOS", HEADER, SALES_NOTE));
		assertEquals("", response.getResponseXML());
		assertEquals(0, number("select count(*) from WORKORDER"));
	}

	/** Unknown services and unreadable documents are refused with their codes. */
	@Test
	void unknownServiceAndBadDocumentAreRefused() {
		// ABS002 answers an unknown service name and ABS003 a document that is not well-formed.
		// Both arrive as the exception's message.
		assertEquals("ABS002", assertThrows(ABSWebServiceException.class,
				() -> mgr.processWebServiceRequest(new WebServiceRequest("AddWearer", "WS-BOS", HEADER, SALES_NOTE))).getMessage());
		assertEquals("ABS003", assertThrows(ABSWebServiceException.class,
				() -> mgr.processWebServiceRequest(new WebServiceRequest(ProcessRequestHelper.ADD_SALES_NOTE, "WS-BOS", HEADER, "<SalesNote>"))).getMessage());
	}

	/** Process 70 removes the calls logged in the web service log before its retention (30 days). */
	@Test
	void oldCallsLeaveTheWebServiceLog() throws Exception {
		// Both calls below parse the sales note, so this test needs JAXB too.
		assumeTrue(Thread.currentThread().getContextClassLoader().getResource("com/sun/xml/bind/v2/ContextFactory.class") != null, "no JAXB implementation");
		// The log entry of this first call is aged by 40 days below.
		mgr.processWebServiceRequest(new WebServiceRequest(ProcessRequestHelper.ADD_SALES_NOTE, "WS-BOS", HEADER, SALES_NOTE));
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(InboundWebServiceTest.class), "sa", ""); Statement s = c.createStatement()) {
			// the calls logged so far are 40 days old
			s.executeUpdate("update WEBSERVICELOG set TIMESTAMP = TIMESTAMP - interval '40' day");
		}
		// Order matters here. Made after the aging, this entry stays within the 30-day retention,
		// so exactly one of the two BOS-1 entries survives process 70.
		mgr.processWebServiceRequest(new WebServiceRequest(ProcessRequestHelper.ADD_SALES_NOTE, "WS-BOS", HEADER, SALES_NOTE));
		TestServer.runPlantProcess(70);
		assertEquals(1, number("select count(*) from WEBSERVICELOG where REFERENCE = 'BOS-1'"));
	}
}
