package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.IRemoteBridge;

/**
 * The application server as Main starts it: bound in the RMI registry, with its own session,
 * and logging users in.
 */
class AppServerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(AppServerTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(AppServerTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("insert into SYSTEMUSER (SYSTEMUSER_ID, NAME, FULLNAME, PASSWORDHASH, ACTIVE, SINGLETASK, USERGROUP_ID, LOGGEDIN, "
					+ "INCORRECTLOGINS, PASSWORDEXPIRES, CHANGEPASSWORDNEXTLOGIN) values (2, 'ANNA', 'Anna', '" + PDSysUserProfile.hash("ANNA", "s3cret")
					+ "', 1, 0, 1, 0, 0, 0, 0)");
			s.executeUpdate("insert into PLANT (PLANT_ID, CODE) values (1, 'P1')");
			s.executeUpdate("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)");
			s.executeUpdate("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, ACTIVE, BUSINESSUNIT_ID, PLANT_ID) values (1, 'WS1', 'Desk 1', 1, 1, 1)");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void remoteBridgeIsBoundInTheRegistry() throws Exception {
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
		env.put(Context.PROVIDER_URL, "rmi://127.0.0.1:" + Main.getSetting(Main.RMI_PORT));
		Object bridge = new InitialContext(env).lookup("RemoteBridge");
		assertTrue(bridge instanceof IRemoteBridge);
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
			s.executeUpdate("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID) values (1, 'PA-1', 1)");
		}
		assertEquals("ERR_LOGIN_002", mobileLoginRefusal("P9", "PA-1"));
		assertEquals("ERR_LOGIN_003", mobileLoginRefusal("P1", "PA-9"));
		assertEquals("ERR_LOGIN_004", mobileLoginRefusal("P1", "PA-1"));
	}

	private static String mobileLoginRefusal(String plantCode, String deviceCode) {
		DTOMobileDeviceInfo info = new DTOMobileDeviceInfo();
		info.setMobileUser("anna");
		info.setPassword("s3cret");
		info.setPlantCode(plantCode);
		info.setMobileDeviceCode(deviceCode);
		return assertThrows(WebServicesException.class, () -> AppServer.getInstance().loginMobileUser(info)).getErrorCode();
	}

	@Test
	void unlicensedServerRefusesTheDesktopLogin() {
		// without a licence no seats are licensed, so a full-task user cannot take one
		assertThrows(LicenseException.class,
				() -> AppServer.getInstance().login("anna", "s3cret", false, "WS1", "10.0.0.1", 5000, "1", false, false));
	}

	@Test
	void changedPasswordReplacesTheOldOneAndMustMatchItsRetype() throws Exception {
		AppServer as = AppServer.getInstance();
		assertThrows(ServerArchipelException.class, () -> as.changeSystemUserPassword("anna", "s3cret", "n3wPass", "other"));
		as.changeSystemUserPassword("anna", "s3cret", "n3wPass", "n3wPass");
		assertThrows(InvalidSysUserException.class, () -> as.login("anna", "s3cret", false, "WS1", "10.0.0.1", 5002, "1", false, false));
		// the new password is right: only the missing licence refuses the seat
		assertThrows(LicenseException.class, () -> as.login("anna", "n3wPass", false, "WS1", "10.0.0.1", 5003, "1", false, false));
		as.changeSystemUserPassword("anna", "n3wPass", "s3cret", "s3cret");
	}

	@Test
	void webServiceUserGetsATransparentSessionUntilLoggedOut() throws Exception {
		AppServer as = AppServer.getInstance();
		UserSession us = as.loginWebMobileUser("anna", "s3cret", "WS1");
		assertEquals(1, us.getBusinessUnit().getID());
		assertEquals("WS1", us.getWorkstation().getCode());
		assertTrue(as.getAllSessions().stream().anyMatch(s -> us.getSessionUUID().equals(s.getSessionUUID()) && s.getType() == SessionType.TRANSPARENT));
		as.logoutTransparentUser(us.getSessionUUID());
		assertFalse(as.getAllSessions().stream().anyMatch(s -> us.getSessionUUID().equals(s.getSessionUUID())));
		assertThrows(InvalidSysUserException.class, () -> as.loginWebMobileUser("anna", "wrong", "WS1"));
	}

	@Test
	void wrongPasswordIsRefused() {
		assertThrows(InvalidSysUserException.class,
				() -> AppServer.getInstance().login("anna", "wrong", false, "WS1", "10.0.0.1", 5001, "1", false, false));
	}
}
