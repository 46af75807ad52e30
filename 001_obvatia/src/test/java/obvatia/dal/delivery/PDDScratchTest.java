package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.*;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/** Temporary: runs every new delivery PD statement once. */
class PDDScratchTest {

	private static final String URL = TestServer.dbUrl(PDDScratchTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PDDScratchTest.class);
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into CONTAINER (CONTAINER_ID, PRIMARYID) values (5, 'PAL5')");
		}
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	interface Step { void run() throws Exception; }

	static void tryIt(String name, Step s) {
		Transaction t = Transaction.begin();
		try {
			s.run();
			t.end(true);
			System.out.println("SCRATCH OK " + name);
		} catch (Throwable e) {
			try { t.end(false); } catch (Throwable x) { }
			System.out.println("SCRATCH FAIL " + name + ": " + e);
			Throwable c = e.getCause();
			while (c != null) { System.out.println("   cause " + c); c = c.getCause(); }
		}
	}

	@Test
	void all() throws Exception {
		Date d = new Date(System.currentTimeMillis());
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		IPDMatCarryUnit mcu = Main.getBean(IPDMatCarryUnit.class);
		IPDMatCarryUnitContents mcc = Main.getBean(IPDMatCarryUnitContents.class);
		IPDContainer con = Main.getBean(IPDContainer.class);
		IPDContainerScan cs = Main.getBean(IPDContainerScan.class);
		tryIt("mcu.create", () -> { MatCarryUnit u = new MatCarryUnit(); u.setID(5); u.setUsage(2); u.setUsedByApp(3); mcu.create(u); });
		tryIt("mcu.misc", () -> { mcu.changeMatCarryUnitUsage(5L, 1); mcu.changeMatCarryUnitUsedByAppAndUsage(5L, 3, 2); mcu.updateMatCarryUnitUsageByApp(5L, 0);
			System.out.println("exists " + mcu.existsMatCarryUnitForContainerID(5L) + " usage " + mcu.getMatCarryUnitBasedOnContainerID(5).getUsage()); });
		tryIt("mcc", () -> { MatCarryUnitContents x = new MatCarryUnitContents(); x.setMatCarryUnit(new MatCarryUnit(5)); x.setUniqueItemLink(new UniqueItemLink(7)); x.setMatIdCode("M7"); mcc.create(x);
			System.out.println("exists " + mcc.existsContentsForMatCarryUnit(5L) + " " + mcc.getMatCarryUnitContentsForUniqueItemID(7L).getMatCarryUnit().getID());
			mcc.getAllUniqueItemsLinked(5); mcc.removeMatFromMatCarryUnit(5, 7L); mcc.removeMatFromMatCarryUnitByIDCode(5L, "M7"); mcc.removeMatFromExistingMatCarryUnit(7); });
		tryIt("mcu.remove", () -> mcu.removeMatCarryUnitForContainerID(5L));
		tryIt("container", () -> { Container c = con.getContainerForPAL("PAL5"); System.out.println("pal " + c.getID()); con.updateContainerStay(5L, 60, ts);
			con.updateContainerstayAndBusinessUnit(5, 65, 1); con.updatePackingStatus(5, 1); Container c2 = new Container(5); con.load(c2); con.store(c2);
			ContainerScan sc = c2.makeScan(null, 200); cs.create(sc); });
		IPDUnrelatedLoan ul = Main.getBean(IPDUnrelatedLoan.class);
		tryIt("unrelatedloan", () -> { System.out.println("rest0 " + ul.processUnrelatedLoan(1, 2, 3, 5, "R1", "deliveredqty", true, d));
			System.out.println("rest " + ul.processUnrelatedLoan(1, 2, 3, 7, "R1", "returnedqty", true, d));
			ul.getCollectionForLossCharges(1, d); ul.getCollectionForSoilTicket(1, d, false); ul.deleteUnrelatedLoans(d, "R1", 1); });
		IPDPackingNoteContainer pnc = Main.getBean(IPDPackingNoteContainer.class);
		tryIt("pnc", () -> { PackingNoteContainer x = new PackingNoteContainer(); x.setPackingNoteID(9); x.setContainer(new Container(5)); pnc.create(x);
			System.out.println("pnc " + pnc.existsPackingNoteContainerForPN(9, 5) + " " + pnc.loadAll(9).size() + " " + pnc.getPackingNoteContainerFromPN(9).getID());
			pnc.updatePackingNoteContainerForReplacement(5, 6, 4); pnc.deletePNContainerDSForCancelPackingNote(9); pnc.deletePNContainerForCancelPackingNote(1, 1); });
		IPDPackingNoteExchangeCart pnec = Main.getBean(IPDPackingNoteExchangeCart.class);
		tryIt("pnec", () -> { PackingNoteExchangeCart x = new PackingNoteExchangeCart(9); x.setExchangeCart(new ExchangeCart(4)); pnec.create(x);
			System.out.println("pnec " + pnec.existsPackingNoteExchangeCartForPN(9, 4) + " " + pnec.getExchangeCartIdFromPackingNoteExchangeCart(9)); });
		IPDOnSiteInventoryAdjustment osi = Main.getBean(IPDOnSiteInventoryAdjustment.class);
		tryIt("osi", () -> { osi.updateOnSiteInventoryAdjustment(d, 1, 2, 3, 4, 5, 2, "R", 3.0); osi.updateOnSiteInventoryAdjustment(d, 1, 2, 3, 4, 5, 2, "R", 3, false, null, true); });
		IPDDeliveryHistory dh = Main.getBean(IPDDeliveryHistory.class);
		PlantProcess pp = new PlantProcess(1); pp.setPlant(new Plant(1));
		tryIt("dh", () -> { DeliveryHistory h = new DeliveryHistory(); h.setDeliveryDate(d); h.setProductLink(new obvatia.bl.product.ProductLink(3)); h.setCustomerLink(new obvatia.bl.customer.CustomerLink(1)); dh.create(h);
			dh.getUnique(1, -1, -1, 3, -1, -1, d, -1, 0, (short) 0); dh.getSumDeliveryHistoryForProcessingNote(h.getID(), 1); dh.updateDeliveryHistoryForRouteStop(1, d);
			dh.processDeliveredQuantitiesPlannedData(1, 1, 1); dh.processRecalculateNormStockLevels(pp); dh.processRecalculateStandardDeliveries(pp); });
		tryIt("weighing", () -> { WeighingTicket w = new WeighingTicket(); w.setWeighingDate(d); Main.getBean(IPDWeighingTicket.class).create(w);
			Main.getBean(IPDWeighingTicket.class).getCollectionForCleanUpAndBlockForUpdate(d); WeighingTicketLine l = new WeighingTicketLine(); l.setWeighingTicket(w);
			Main.getBean(IPDWeighingTicketLine.class).create(l); System.out.println("wtl " + obvatia.dal.PersistenceDelegate.genericLoadAll(w.getID(), WeighingTicketLine.class).size());
			WeighingHistory h = new WeighingHistory(); h.setWeighingDate(d); Main.getBean(IPDWeighingHistory.class).create(h); Main.getBean(IPDWeighingHistory.class).getUnique(1, -1, -1, -1, d, -1); });
		tryIt("exchangecart", () -> { ExchangeCart e = new ExchangeCart(); e.setPrimaryID(77); long id = Main.getBean(IPDExchangeCart.class).create(e); System.out.println("ec " + id);
			IPDExchangeCartCycle ecc = Main.getBean(IPDExchangeCartCycle.class); ExchangeCartCycle y = new ExchangeCartCycle(); y.setExchangeCart(e); ecc.create(y);
			ecc.getCyclesForExchangeCart(id, d); ecc.updateExchangeCartCycleForPNL(y.getID(), 3, d); ecc.updateExchangeCartCycleForScannedProducts(1, 2, 3, id, 4); ecc.updateExchangeCartCycleForCancelledPackingNote(9);
			Main.getBean(IPDExchangeCartSchedule.class).getExchangeCartSchemesForDelivery(id); IPDExchangeCartReplacement r = Main.getBean(IPDExchangeCartReplacement.class);
			ExchangeCartReplacement rr = new ExchangeCartReplacement(); rr.setContainer(new Container(5)); rr.setExchangeCart(e); r.create(rr); System.out.println("ecr " + r.getContainerReplacementForExchangeCart(id, 5, 0)); r.removeExchangeCartReplacement(5, 0); });
		tryIt("misc", () -> { Main.getBean(IPDDeliveryNoteRemark.class).getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(1, d); Main.getBean(IPDStockCountSchedule.class).getAllStockCountDaysForCustomer(1);
			Main.getBean(IPDSortBatch.class).runSortBatchPreparation(1); Main.getBean(IPDPackingNoteStockTransaction.class).existsPackingNoteSTockTransaction(1);
			Main.getBean(IPDDeliveryAverage.class).processFillDeliveryAverage(pp); Main.getBean(IPDChippingRate.class).getChippingRate(1, 1, 2026, 1, 1, 1); Main.getBean(IPDChippingRate.class).getWeekAndYear(1);
			ContainerType ct = new ContainerType(); ct.setCode("X"); Main.getBean(IPDContainerType.class).create(ct); DeliveryTerm dt = new DeliveryTerm(); Main.getBean(IPDDeliveryTerm.class).create(dt); });
	}
}
