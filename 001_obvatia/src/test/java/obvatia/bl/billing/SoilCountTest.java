package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/**
 * Soil counts (job 32): a completed soil count of a distribution point is booked into the soil
 * history, abused pieces counted as soil.
 */
class SoilCountTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(SoilCountTest.class);
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@Test
	void soilCountIsBookedIntoTheSoilHistory() throws Exception {
		Transaction t = Transaction.begin();
		BillingData.customer();
		BillingData.sql("insert into SOILCOUNT (SOILCOUNT_ID, DISTRIBUTIONPOINT_ID, COUNTDATE) values (400, 120, date '2026-03-02')");
		SoilCount soilCount = new SoilCount(400);
		soilCount.setDistributionPoint(new DistributionPoint(120));
		soilCount.setCountDate(Date.valueOf("2026-03-02"));
		soilCount.setProcessBusinessUnit(new BusinessUnit(1));
		SoilCountLine line = new SoilCountLine();
		line.setSoilCount(soilCount);
		line.setProduct(new Product(300));
		line.setSizeDefinition(new SizeDefinition(310));
		line.setFinishingMethod(new FinishingMethod(320));
		line.setCounted(8);
		line.setAbused(2);
		ArrayList<SoilCountLine> lines = new ArrayList<>();
		lines.add(line);
		soilCount.setAllSoilLines(lines);

		Main.getBean(BillingService.class).processCompleteSoilCount(soilCount, false, false, -1, null, 0);

		assertEquals(10, number("select sum(QUANTITYSOIL) from SOILHISTORY where DISTRIBUTIONPOINT_ID = 120 and PRODUCTLINK_ID = 300"));
		assertEquals(2, number("select sum(QUANTITYABUSED) from SOILHISTORY where DISTRIBUTIONPOINT_ID = 120 and PRODUCTLINK_ID = 300"));
		t.end(false);
	}
}
