package obvatia.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.webservices.AppServerProperties;
import obvatia.bl.webservices.WebservicesMgr;
import obvatia.dto.si.SIWebUserDTO;

/**
 * The web service's proxies find the running server in the RMI registry and call it over
 * the bridge, with and without a session.
 */
class WebProxyAppServerTest {

	private static int port;

	@BeforeAll
	static void start() throws Exception {
		Properties settings = TestServer.settings(WebProxyAppServerTest.class);
		port = Integer.parseInt(settings.getProperty(Main.RMI_PORT));
		Main.start(settings);
		AppServerProperties.getInstance().setNsHost("127.0.0.1");
		AppServerProperties.getInstance().setNsPort(port);
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void healthCheckReachesServerOverBridge() throws Exception {
		assertNotNull(LAProxy.getInstance().connectToAppServer(true));
		assertTrue(LAProxy.getInstance().getAppServerMgr().isLogoutWebMobileUser(null));
	}

	@Test
	void unknownServerIsReportedAsNotFound() {
		AppServerProperties.getInstance().setNsPort(port == 1 ? 2 : 1);
		try {
			assertThrows(AppServerNotFoundException.class, () -> SITagProxy.getInstance().connectToAppServer(true));
		} finally {
			AppServerProperties.getInstance().setNsPort(port);
		}
	}

	@Test
	void unknownWebUserGetsErrorCodeNotException() throws Exception {
		SIWebUserDTO user = Main.getBean(WebservicesMgr.class).loginWebUserSI("1", "nobody", "wrong", "device");
		assertEquals("-999", user.getErrorCode());
	}
}
