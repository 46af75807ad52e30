/*
 * Drives the ServerMgr singleton through three licence states. It starts from the empty state
 * after a reset, adds a licence with no expiry for one plant and module, then adds a second
 * licence whose module expired three days ago. It also checks an unlicensed plant and module, and
 * the module value: the licence's text while the module is active and empty once expired.
 */
package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import obvatia.bl.applicationaccess.DTOLicenseInfoEvent;
import obvatia.license.LicInfo;

/**
 * Module availability follows the licence in force: nothing without one, a licensed module while
 * it has not expired, only for the plants it is licensed for.
 */
class ServerMgrTest {

	/**
	 * Builds a licence with one plant, id 1, holding one module whose value is DVT. A null expiry
	 * date leaves the module available, as the first assertions show.
	 */
	private static LicInfo licence(String plantCode, String module, Date expires) {
		PlantInfo plant = new PlantInfo(1, plantCode);
		Module m = new Module(module, "DVT");
		m.setExpireDate(expires);
		plant.getModuleList().add(m);
		LicInfo li = new LicInfo();
		li.getPlants().add(plant);
		return li;
	}

	/**
	 * Each call gets its own id with sequence number 1. The assertions after adding id 1001 show
	 * that it overrides the effect of id 1000.
	 */
	private static DTOLicenseInfoEvent key(long id) {
		DTOLicenseInfoEvent k = new DTOLicenseInfoEvent();
		k.setLicenseInfoID(id);
		k.setSequenceNumber(1);
		return k;
	}

	/** The licences of this test are not left for others. */
	@AfterEach
	void forget() {
		ServerMgr.getInstance().reset();
	}

	@Test
	void modulesFollowTheLicenceInForce() {
		ServerMgr mgr = ServerMgr.getInstance();
		// Reset first as well, since the singleton may still hold licences from an earlier test in
		// the same JVM.
		mgr.reset();
		assertEquals(ServerMgr.MODULE_NOT_LICENSED, mgr.checkForModuleAvailability("P1", ABSModules.SORTINGSYSTEM));
		assertEquals(ServerMgr.STATE_NOT_LICENSED, mgr.getServerState());

		mgr.addLicense(key(1000), licence("P1", "SORTINGSYSTEM", null));
		assertEquals(ServerMgr.STATE_RUNNING, mgr.getServerState());
		assertEquals(ServerMgr.MODULE_AVAILABLE, mgr.checkForModuleAvailability("P1", ABSModules.SORTINGSYSTEM));
		assertEquals("DVT", mgr.getModuleValue("P1", ABSModules.SORTINGSYSTEM));
		assertEquals(ServerMgr.MODULE_NOT_LICENSED, mgr.checkForModuleAvailability("P2", ABSModules.SORTINGSYSTEM));
		assertEquals(ServerMgr.MODULE_NOT_LICENSED, mgr.checkForModuleAvailability("P1", ABSModules.KNT));

		// 3L * 24 * 3600 * 1000 is three days in milliseconds (259,200,000). The long literal
		// keeps the product in long arithmetic.
		mgr.addLicense(key(1001), licence("P1", "SORTINGSYSTEM", new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000)));
		assertEquals(ServerMgr.MODULE_EXPIRED, mgr.checkForModuleAvailability("P1", ABSModules.SORTINGSYSTEM));
		assertEquals("", mgr.getModuleValue("P1", ABSModules.SORTINGSYSTEM));
		// P2 was never licensed, so the cached module lists hold no entry for it.
		assertNull(mgr.cacheModuleLists().get("P2"));
	}
}
