package obvatia.webservices.absws4mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.bl.Main;
import obvatia.bl.webservices.AppServerProperties;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.proxy.MobileAppCode;

/**
 * The mobile web service's endpoint against a server started in-process on its own H2 database:
 * each call goes through the facade and the RMI proxy to the server. Plant P1 has device PDA1 of
 * driver 'driver' (language EN) and device PDA2 of no employee; web user gina has customer 11 with
 * item M-1 (product MAT, on the customer's product list) and a route control tomorrow.
 */
class ABSWS4MobileTest {

	private static final String DB = "jdbc:h2:mem:ABSWS4MobileTest;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=DAY;DB_CLOSE_DELAY=-1";

	private static final String[] DATA = {
			"insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
			"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'BU', 1)",
			"insert into SYSTEMUSER (SYSTEMUSER_ID, NAME, ACTIVE, LANGUAGE_ID, PASSWORDHASH) select 3, 'driver', 1, LANGUAGE_ID, '"
					+ PDSysUserProfile.hash("driver", "pw") + "' from LANGUAGE where CODE = 'EN'",
			"insert into SYSTEMUSER (SYSTEMUSER_ID, NAME, ACTIVE, PASSWORDHASH) values (4, 'web', 1, '" + PDSysUserProfile.hash("web", "pw") + "')",
			"insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, BUSINESSUNIT_ID, CODE) values (6, 1, 2, 'PDA1')",
			"insert into MOBILEDEVICE (MOBILEDEVICE_ID, PLANT_ID, BUSINESSUNIT_ID, CODE) values (7, 1, 2, 'PDA2')",
			"insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, PLANT_ID, MOBILEDEVICE_ID) values (8, 1, 1, 6)",
			"insert into WEBUSER (WEBUSER_ID, LOGINNAME, PASSWORD, ACTIVE) values (9, 'gina', 'secret', 'Y')",
			"insert into CUSTOMER (CUSTOMER_ID) values (11)",
			"insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, WEBUSER_ID, CUSTOMER_ID) values (10, 9, 11)",
			"insert into PRODUCT (PRODUCT_ID, CODE) values (12, 'MAT')",
			"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) select 12, LANGUAGE_ID, 'Entrance mat' from LANGUAGE where CODE = 'EN'",
			// M-1 issued to customer 11: the issue (ScanProcedures.issuePoolItem) stores its customer as RELATEDCUSTOMER_ID
			"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, PRODUCT_ID, RELATEDCUSTOMER_ID) values (13, 'M-1', 12, 11)",
			"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (17, 11, 12)",
			"insert into ROUTE (ROUTE_ID, CODE) values (14, 'R1')",
			"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE) values (15, 14, current_date + 1)",
			"insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_ID) values (16, 15, 11)" };

	private static final ABSWS4Mobile WS = new ABSWS4Mobile();

	@BeforeAll
	static void start() throws Exception {
		Properties settings = new Properties();
		settings.setProperty(Main.DB_URL, DB);
		settings.setProperty(Main.RMI_HOST, "127.0.0.1");
		settings.setProperty(Main.RMI_PORT, String.valueOf(freePort()));
		settings.setProperty(Main.HEADLESS, "true");
		Main.start(settings);
		try (Connection c = DriverManager.getConnection(DB, "sa", ""); Statement s = c.createStatement()) {
			for (String sql : DATA) {
				s.execute(sql);
			}
		}
		AppServerProperties props = AppServerProperties.getInstance();
		props.setNsHost("127.0.0.1");
		props.setNsPort(Integer.parseInt(settings.getProperty(Main.RMI_PORT)));
		props.setSystemUserLA("web");
		props.setSystemPassLA("pw");
		props.setSystemUserGA("web");
		props.setSystemPassGA("pw");
		props.setSystemUserSI("web");
		props.setSystemPassSI("pw");
	}

	@AfterAll
	static void stop() {
		Main.stop();
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A driver with a language is refused by the Route Assistant module check on an unlicensed server. */
	@Test
	void routeAssistantCallsAnswerTheModuleRefusal() {
		assertEquals("ERR_LOGIN_011", WS.downloadAllData("1", "driver", "pw", "P1", "PDA1").getErrorCode());
		assertEquals("ERR_LOGIN_011", WS.uploadRouteData("1", "driver", "pw", "P1", "PDA1", Collections.emptyList()));
		assertEquals("ERR_LOGIN_011", WS.markRoutesAsExportedToPDA("1", "driver", "pw", "P1", "PDA1", Collections.emptyList()));
		LoadMatCarryUnitAsExtraUnitRequest request = new LoadMatCarryUnitAsExtraUnitRequest();
		request.setAppVersion("1");
		request.setMobileUser("driver");
		request.setPassword("pw");
		request.setPlantCode("P1");
		request.setMobileDeviceCode("PDA1");
		assertEquals("ERR_LOGIN_011", WS.loadMatCarryUnitAsExtraUnit(request).getErrorCode());
	}

	/** Mobile login: an unknown plant, an unknown device and a device of no employee are each refused with their own code. */
	@Test
	void mobileLoginRefusesUnknownPlantAndDevice() {
		assertEquals("ERR_LOGIN_002", WS.downloadAllData("1", "driver", "pw", "P9", "PDA1").getErrorCode());
		assertEquals("ERR_LOGIN_003", WS.downloadAllData("1", "driver", "pw", "P1", "PDA9").getErrorCode());
		assertEquals("ERR_LOGIN_004", WS.downloadAllData("1", "driver", "pw", "P1", "PDA2").getErrorCode());
	}

	/** The replacement schedule of the web user's customer holds its route control's driving date. */
	@Test
	void linenAssistantGetsTheReplacementSchedule() {
		assertEquals(1, WS.customerRetrieveReplSchedDataLA("1", 9, 11).getDeliveryDates().size());
	}

	/** The customer's products come with their descriptions. */
	@Test
	void linenAndGarmentAssistantsGetTheProductsDescriptions() {
		assertEquals("Entrance mat", WS.customerRetrieveProductsDataLA("1", 9, 11).getProducts().get(0).getDescription());
		assertEquals("Entrance mat", WS.customerRetrieveProductsDataGA("1", 9, 11).getProducts().get(0).getDescription());
	}

	/** A tagged item comes with its product's description. */
	@Test
	void tagAppGetsTheItemWithItsProductDescription() {
		assertEquals("Entrance mat", WS.retrieveClientItemSI("M-1", 9, "1", "tag").getProductDescription());
	}

	/** A packing assistant's logout releases its workstation's work orders without an error. */
	@Test
	void packingAssistantLogsOutCleanly() {
		List<String> errors = new ArrayList<>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				errors.add(event.getThrowableInformation() == null ? "" : String.valueOf(event.getThrowableInformation().getThrowable()));
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("obvatia.errorlog").addAppender(appender);
		try {
			WS.loginPAUserAndRetrieveData(new DTOMobileDeviceInfo(MobileAppCode.PA.getCode(), "1", "driver", "pw", "P1", "PDA1", "pa-1", -1L));
		} finally {
			Logger.getLogger("obvatia.errorlog").removeAppender(appender);
		}
		assertTrue(errors.stream().noneMatch(e -> e.contains("INPROCESSATWORKSTATION_ID")), errors.toString());
	}

	/** The packing assistant lists the route's route control of tomorrow and its delivery day. */
	@Test
	void packingAssistantGetsTheRoutesComingRouteControls() {
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo(MobileAppCode.PA.getCode(), "1", "driver", "pw", "P1", "PDA1", "pa-1", -1L);
		PARouteControlListDTO routeControls = new PARouteControlListDTO();
		routeControls.setRouteID(14);
		routeControls.setExportedDaysInAdvance(2);
		assertEquals(15, WS.getRouteControlList(device, routeControls).getRouteControls().get(0).getRouteControlID());
		PADeliveryDaysDTO days = new PADeliveryDaysDTO();
		days.setRouteID(14);
		days.setExportedDaysInAdvance(2);
		assertEquals(1, WS.getDeliveryDays(device, days).getDeliveryDays().size());
	}

	/** A web user's login name in other letter case logs in as that web user. */
	@Test
	void webUserLogsInWhateverTheCase() {
		assertEquals(9, WS.loginWebUserAndRetrieveData("1", "GINA", "secret", "tag").getWebUserID());
	}
}
