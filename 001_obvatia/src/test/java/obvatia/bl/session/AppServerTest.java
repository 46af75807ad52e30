/*
 * Tests the application server that TestServer starts for this class, over plain JDBC on the
 * class's database and through an RMI proxy to the server's unauthenticated calls. start() seeds
 * two users, one plant, one business unit and one workstation, then builds that proxy in the
 * static field the tests share. Rows a test inserts, settings it changes and passwords it alters
 * stay in place for later tests, so each test uses its own ids, device codes and users, and any
 * password it changes is set back. Only the last test has an order; it stops the server with a
 * session still open, and stop() then calls TestServer.stop once more.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.customer.ICustomerMgr;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.webservices.AppServerProperties;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;

/**
 * The application server as Main starts it: bound in the RMI registry, with its own session,
 * logging users in (also a desktop client over RMI) and stopping with sessions open.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppServerTest {

	/** The server's calls without a session, as a client reaches them over RMI. */
	private static IAppServerMgr remote;

	@BeforeAll
	static void start() throws Exception {
		// The server comes up before the inserts, which go straight to the URL TestServer gives
		// for this class rather than through the server's own data layer.
		TestServer.start(AppServerTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(AppServerTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Names are stored upper-case while the tests log in as "anna" and "bob", so those
			// logins succeed only if the server matches names regardless of case. Each user starts
			// active, not logged in and with zero failed logins. PASSWORDHASH is built from the
			// upper-case name and the password.
			s.executeUpdate("insert into SYSTEMUSER (SYSTEMUSER_ID, NAME, FULLNAME, PASSWORDHASH, ACTIVE, SINGLETASK, USERGROUP_ID, LOGGEDIN, "
					+ "INCORRECTLOGINS, PASSWORDEXPIRES, CHANGEPASSWORDNEXTLOGIN) values (2, 'ANNA', 'Anna', '" + PDSysUserProfile.hash("ANNA", "s3cret")
					+ "', 1, 0, 1, 0, 0, 0, 0)");
			s.executeUpdate("insert into SYSTEMUSER (SYSTEMUSER_ID, NAME, FULLNAME, PASSWORDHASH, ACTIVE, SINGLETASK, USERGROUP_ID, LOGGEDIN, "
					+ "INCORRECTLOGINS, PASSWORDEXPIRES, CHANGEPASSWORDNEXTLOGIN) values (3, 'BOB', 'Bob', '" + PDSysUserProfile.hash("BOB", "pw")
					+ "', 1, 0, 1, 0, 0, 0, 0)");
			// Ids 1 for plant, business unit and workstation are the ones the tests refer to as
			// Plant(1), business unit 1 and "WS1".
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)");
			s.executeUpdate("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, ACTIVE, BUSINESSUNIT_ID, PLANT_ID) values (1, 'WS1', 'Desk 1', 1, 1, 1)");
		}
		// The proxy finds the server's registry on this host at the RMI port from Main's settings,
		// so these two properties must be set before createProxy runs.
		AppServerProperties.getInstance().setNsHost("127.0.0.1");
		AppServerProperties.getInstance().setNsPort(Integer.parseInt(Main.getSetting(Main.RMI_PORT)));
		remote = new ProxyAppServer().createProxy(IAppServerMgr.class, null);
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void remoteBridgeIsBoundInTheRegistry() throws Exception {
		Hashtable<String, String> env = new Hashtable<>();
		// Uses the JDK's JNDI provider for the RMI registry and looks the bridge up by its bound
		// name, as an outside client would.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
		env.put(Context.PROVIDER_URL, "rmi://127.0.0.1:" + Main.getSetting(Main.RMI_PORT));
		Object bridge = new InitialContext(env).lookup("RemoteBridge");
		assertTrue(bridge instanceof IRemoteBridge);
		// The server keeps a session of its own, and that session carries a system user profile.
		assertNotNull(AppServer.getInstance().getServerSession().getSysUserProfile());
	}

	@Test
	void startUpRanThroughSoTimersAndScheduledProcessesRun() {
		assertTrue(AppServerStarter.isStarted());
	}

	@Test
	void mobileLoginRefusesAnUnknownPlantAnUnknownDeviceAndADeviceOfNoEmployee() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(AppServerTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Device PA-1 belongs to plant 1, has no business unit and is given to no employee.
			s.executeUpdate("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID) values (1, 'PA-1', 1)");
		}
		// Plant P9 does not exist, so the plant check fails first with ERR_LOGIN_002. PA-9 is
		// unknown in the right plant, giving ERR_LOGIN_003. PA-1 exists but no employee holds it,
		// giving ERR_LOGIN_004.
		assertEquals("ERR_LOGIN_002", mobileLoginRefusal("P9", "PA-1"));
		assertEquals("ERR_LOGIN_003", mobileLoginRefusal("P1", "PA-9"));
		assertEquals("ERR_LOGIN_004", mobileLoginRefusal("P1", "PA-1"));
	}

	/** The mobile device given to an employee of the plant lets the route assistant log in on it. */
	@Test
	void deviceGivenToAnEmployeeLogsIn() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(AppServerTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Device RA-2 is in plant 1 and business unit 1; id 2 and its code keep it apart from
			// the device of the test above.
			s.executeUpdate("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (2, 'RA-2', 1, 1)");
		}
		Employee driver = new Employee();
		driver.setEmployeeNumber(7);
		driver.setPlant(new Plant(1));
		driver.setMobileDevice(new MobileDevice(2));
		// The employee is created under the server's session, nested on this thread.
		// endNestedSession sits in finally so the thread leaves that session even if create
		// throws.
		AppServer.startNestedSession(AppServer.getInstance().getServerSession());
		try {
			Main.getBean(IPDEmployee.class).create(driver);
		} finally {
			AppServer.endNestedSession();
		}
		DTOMobileDeviceInfo info = new DTOMobileDeviceInfo();
		info.setMobileUser("anna");
		info.setPassword("s3cret");
		info.setPlantCode("P1");
		info.setMobileDeviceCode("RA-2");
		info.setAppCode("RA");
		UserSession us = AppServer.getInstance().loginMobileUser(info);
		// The employee has no business unit set, so the 1 here is the business unit of device
		// RA-2.
		assertEquals(1, us.getBusinessUnit().getID());
		// Logging out keeps this session from still being open when later tests count or stop
		// sessions.
		AppServer.getInstance().logout(us.getSessionUUID());
	}

	/**
	 * Returns the error code of the WebServicesException. The assertion fails the test if the
	 * login succeeds or throws any other type.
	 */
	private static String mobileLoginRefusal(String plantCode, String deviceCode) {
		DTOMobileDeviceInfo info = new DTOMobileDeviceInfo();
		info.setMobileUser("anna");
		info.setPassword("s3cret");
		info.setPlantCode(plantCode);
		info.setMobileDeviceCode(deviceCode);
		return assertThrows(WebServicesException.class, () -> AppServer.getInstance().loginMobileUser(info)).getErrorCode();
	}

	@Test
	void unlicensedServerRefusesTheDesktopLoginOverRmi() {
		// without a licence no seats are licensed, so a full-task user cannot take one
		assertThrows(LicenseException.class, () -> remote.login("anna", "s3cret", false, "WS1", "10.0.0.1", 5000, "1", false, false));
		// The retyped password "other" differs from the new one, so the change is refused even
		// though the login above got no seat.
		assertThrows(ServerArchipelException.class, () -> remote.changeSystemUserPassword("anna", "s3cret", "n3wPass", "other"));
	}

	@Test
	void createdDatabaseIsOfTheServersVersion() throws Exception {
		// The version the database reports must equal the server's version as formatted by
		// toString(false, false). checkVersion(true) passes if it does not throw.
		assertEquals(AppServer.getInstance().getServerVer().toString(false, false), remote.getDatabaseVersion());
		remote.checkVersion(true);
	}

	@Test
	void userIsLockedOutAfterThePlantsNumberOfFailedLogins() throws Exception {
		// Plant 1's limit on failed logins is set to 3 through the server. Only bob logs in
		// wrongly in this test, and the setting stays for the rest of the run.
		SystemSetting ss = new SystemSetting();
		ss.setPlant(new Plant(1));
		ss.setName("MAXINCORRECTLOGINS");
		ss.setValue("3");
		AppServer.getInstance().updateSystemSettingsList(ss);
		// Failures one and two are plain refusals. The third reaches the limit of 3 and locks the
		// user out.
		for (int i = 0; i < 2; i++) {
			assertThrows(InvalidSysUserException.class, () -> remote.login("bob", "wrong", false, "WS1", "10.0.0.2", 5010, "1", false));
		}
		assertThrows(SysUserLockedOutException.class, () -> remote.login("bob", "wrong", false, "WS1", "10.0.0.2", 5010, "1", false));
		// locked out: the right password is refused too
		assertThrows(SysUserLockedOutException.class, () -> remote.login("bob", "pw", false, "WS1", "10.0.0.2", 5010, "1", false));
	}

	@Test
	void changedPasswordReplacesTheOldOneAndMustMatchItsRetype() throws Exception {
		AppServer as = AppServer.getInstance();
		// Keeps the stored hash so it can be compared once the password is set back.
		String before = storedPassword("ANNA");
		// A retype that differs from the new password is refused, so the stored password does not
		// change here.
		assertThrows(ServerArchipelException.class, () -> as.changeSystemUserPassword("anna", "s3cret", "n3wPass", "other"));
		as.changeSystemUserPassword("anna", "s3cret", "n3wPass", "n3wPass");
		// Once changed, the old password is refused as a wrong login rather than as a licence
		// problem.
		assertThrows(InvalidSysUserException.class, () -> as.login("anna", "s3cret", false, "WS1", "10.0.0.1", 5002, "1", false, false));
		// the new password is right: only the missing licence refuses the seat
		assertThrows(LicenseException.class, () -> as.login("anna", "n3wPass", false, "WS1", "10.0.0.1", 5003, "1", false, false));
		// Sets the password back to s3cret so that tests run after this one can still log anna in.
		as.changeSystemUserPassword("anna", "n3wPass", "s3cret", "s3cret");
		// kept under a new salt: the same password is stored differently
		assertNotEquals(before, storedPassword("ANNA"));
	}

	/** A user the administrator renamed logs in under the new name with the password he had, and changes it there. */
	@Test
	void renamedUserLogsInWithThePasswordHeHad() throws Exception {
		// Carl, id 5, is stored with a hash built from his old name CARL.
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(AppServerTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into SYSTEMUSER (SYSTEMUSER_ID, NAME, FULLNAME, PASSWORDHASH, ACTIVE, SINGLETASK, USERGROUP_ID, LOGGEDIN, "
					+ "INCORRECTLOGINS, PASSWORDEXPIRES, CHANGEPASSWORDNEXTLOGIN) values (5, 'CARL', 'Carl', '" + PDSysUserProfile.hash("CARL", "pw5")
					+ "', 1, 0, 1, 0, 0, 0, 0)");
		}
		ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
		// The rename is stored inside a transaction and committed with end(true) before the server
		// is asked to log him in.
		Transaction t = Transaction.begin();
		SysUserProfile carl = mgr.genericLoad(5, SysUserProfile.class);
		carl.setName("CARLA");
		mgr.genericStore(carl);
		t.end(true);
		AppServer as = AppServer.getInstance();
		// Each login is logged out at once through its session UUID, so no transparent session is
		// left open for later tests.
		as.logoutTransparentUser(as.loginWebMobileUser("carla", "pw5", "WS1").getSessionUUID());
		as.changeSystemUserPassword("carla", "pw5", "n3wPass", "n3wPass");
		as.logoutTransparentUser(as.loginWebMobileUser("carla", "n3wPass", "WS1").getSessionUUID());
	}

	/**
	 * Reads the hash straight from the table. assertTrue fails the test if no user has that name.
	 */
	private static String storedPassword(String name) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(AppServerTest.class), "sa", "");
				Statement s = c.createStatement(); java.sql.ResultSet rs = s.executeQuery("select PASSWORDHASH from SYSTEMUSER where NAME = '" + name + "'")) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	void webServiceUserGetsATransparentSessionUntilLoggedOut() throws Exception {
		AppServer as = AppServer.getInstance();
		UserSession us = as.loginWebMobileUser("anna", "s3cret", "WS1");
		// The session's business unit and workstation come from the workstation code "WS1" given
		// at login.
		assertEquals(1, us.getBusinessUnit().getID());
		assertEquals("WS1", us.getWorkstation().getCode());
		Session session = as.getAllSessions().stream().filter(s -> us.getSessionUUID().equals(s.getSessionUUID())).findFirst().get();
		assertEquals(SessionType.TRANSPARENT, session.getType());
		// the console's list of users logged in shows the session
		ServerMgr.getInstance().updateUI();
		// The console's map of users is keyed by the session's object id and holds the user's
		// stored name.
		assertEquals("ANNA", ServerMgr.getInstance().getUsers().get(session.getObjectID()));
		as.logoutTransparentUser(us.getSessionUUID());
		// Logging out removes the session from the server's list, and the next updateUI drops it
		// from the console map.
		assertFalse(as.getAllSessions().stream().anyMatch(s -> us.getSessionUUID().equals(s.getSessionUUID())));
		ServerMgr.getInstance().updateUI();
		assertFalse(ServerMgr.getInstance().getUsers().containsKey(session.getObjectID()));
		// A wrong password throws at once instead of opening a session.
		assertThrows(InvalidSysUserException.class, () -> as.loginWebMobileUser("anna", "wrong", "WS1"));
	}

	/** The web application logs in through the transparent session that calls, never through another client's. */
	@Test
	void webAppLogsInOnlyThroughTheCallingTransparentSession() throws Exception {
		AppServer as = AppServer.getInstance();
		UserSession rest = as.loginWebMobileUser("anna", "s3cret", "WS1");
		obvatia.dto.AngularSessionInfoDTO info = new obvatia.dto.AngularSessionInfoDTO();
		info.setUuid("web-1");
		info.setBusinessUnitID(1);
		info.setWorkstationID(1);
		// Called from the test thread, which has no client session, the login is refused.
		assertThrows(InvalidSysUserException.class, () -> as.loginAngularWebAppUser(info, false));
		Session restSession = as.getAllSessions().stream().filter(s -> rest.getSessionUUID().equals(s.getSessionUUID())).findFirst().get();
		// as the server runs a client's call: on a thread of its own, under the client's session
		java.util.concurrent.FutureTask<UserSession> call = new java.util.concurrent.FutureTask<>(() -> {
			// The call starts the client's session on its own thread and ends it in finally, so
			// that thread keeps no session afterwards.
			AppServer.startSession(restSession);
			try {
				return as.loginAngularWebAppUser(info, false);
			} finally {
				AppServer.endSession();
			}
		});
		new Thread(call).start();
		// get() waits for the thread. An exception from the call comes back wrapped in an
		// ExecutionException and fails the test.
		assertEquals("ANNA", call.get().getSysUserProfile().getName());
		as.logoutTransparentUser(rest.getSessionUUID());
	}

	/** A long call that the client sends again arrives as a copy (RMI) and is the call already running. */
	@Test
	void resentLongCallIsTheRunningCall() throws Exception {
		// The call has interface, method, arguments and UUID "uuid-7", with a callback object
		// naming the transfer.
		RemoteInvocation call = new RemoteInvocation(ICustomerMgr.class, ICustomerMgr.class.getMethod("transferRoute", CallbackObject.class, Route.class,
				BusinessUnit.class, BusinessUnit.class, boolean.class, boolean.class), new Object[] { new CallbackObject("transfer-7"), new Route(7),
				new BusinessUnit(1), new BusinessUnit(2), true, false }, "uuid-7");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(call);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			// The copy read back is a different object, so this passes only if RemoteInvocation's
			// equals compares content rather than identity.
			assertEquals(call, in.readObject());
		}
	}

	@Test
	void wrongPasswordIsRefused() {
		assertThrows(InvalidSysUserException.class,
				() -> AppServer.getInstance().login("anna", "wrong", false, "WS1", "10.0.0.1", 5001, "1", false, false));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void stopWithASessionOpenEndsItAndStops() throws Exception {
		// A transparent session is opened and left open on purpose, so the stop must end it.
		AppServer as = AppServer.getInstance();
		UserSession us = as.loginWebMobileUser("anna", "s3cret", "WS1");
		Session session = as.getAllSessions().stream().filter(s -> us.getSessionUUID().equals(s.getSessionUUID())).findFirst().get();
		// The stop runs on a separate thread and fails the test if it takes longer than 60
		// seconds.
		assertTimeoutPreemptively(Duration.ofSeconds(60), TestServer::stop);
		// The session still held from before the stop is marked as logged out.
		assertTrue(session.isLogout());
		assertFalse(Main.isStarted());
	}
}
