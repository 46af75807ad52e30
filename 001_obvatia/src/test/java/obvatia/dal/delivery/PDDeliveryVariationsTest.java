/*
 * Tests PDDeliveryVariations directly, without the test server. The class sets up its own pool on
 * Transaction and creates the schema through a direct connection. Each test runs in a transaction
 * that is begun before it and ended with end(false) after it. Variations are built by dv, which
 * fixes product 5, size 6, finishing 7 and date DAY, so rows differ only in distribution point and
 * amount.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DTODistributionPointProduct;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.Transaction;
import obvatia.dal.database.ConnectionPool;
import obvatia.dal.database.SchemaScriptRunner;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Delivery variations: the open ones of a distribution point are found by the criteria the packing
 * note generation uses, and a variation with the same key is stored onto the existing row.
 */
class PDDeliveryVariationsTest {

	private static final String URL = TestServer.dbUrl(PDDeliveryVariationsTest.class);
	private static final Date DAY = Date.valueOf("2026-03-02");
	private final PDDeliveryVariations pd = new PDDeliveryVariations();
	/**
	 * Set in begin and ended in end around each test.
	 */
	private Transaction tx;

	@BeforeAll
	static void open() throws Exception {
		Transaction.setConnectionPool(new ConnectionPool(URL, "sa", ""));
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			SchemaScriptRunner.createSchema(c);
		}
	}

	@AfterAll
	static void close() {
		Transaction.getConnectionPool().close();
		Transaction.setConnectionPool(null);
	}

	@BeforeEach
	void begin() {
		tx = Transaction.begin();
	}

	@AfterEach
	void end() {
		tx.end(false);
	}

	private static DeliveryVariations dv(long dpID, int amount) {
		DeliveryVariations dv = new DeliveryVariations();
		dv.setDistributionPoint(new DistributionPoint(dpID));
		dv.setProduct(new Product(5L));
		dv.setSizeDefinition(new SizeDefinition(6L));
		dv.setFinishingMethod(new FinishingMethod(7L));
		dv.setDeliveryDate(DAY);
		dv.setAmount(amount);
		return dv;
	}

	@Test
	void openVariationsOfThePointByDate() throws ServerArchipelException {
		pd.create(dv(1L, 4));
		pd.create(dv(2L, 9));
		DeliveryVariations done = dv(1L, 3);
		done.setProcessed(true);
		// Same point and date as the first row, but processed, so the criteria below must leave it
		// out.
		pd.create(done);
		SelectionCriteria sc = new SelectionCriteria();
		// Point 1, on or before DAY, not processed: of the three rows, only the first one, with
		// amount 4, passes.
		sc.addCondition("distributionpoint_id", SelectionCriteria.EQUAL, Long.valueOf(1L), 9);
		sc.addCondition("deliveryDate", SelectionCriteria.LESS_OR_EQUAL, DAY, 9);
		sc.addCondition("processed", SelectionCriteria.EQUAL, "N", 9);
		assertEquals(1, pd.getCollection(sc, false, false, false).size());
		assertEquals(4, ((DeliveryVariations) pd.getCollection(sc, false, false, false).get(0)).getAmount());
	}

	@Test
	void sameKeyIsStoredOntoTheExistingRow() throws ServerArchipelException {
		long id = pd.create(dv(3L, 2));
		DeliveryVariations again = dv(3L, 5);
		// Same point, product, size, finishing and date as the row just created, so the test
		// expects again to get that row's id rather than a new one.
		pd.createOrStoreDV(again);
		assertEquals(id, again.getID());
		// The key repeats the fields dv set for point 3, so it names the row both stores went to.
		DTODistributionPointProduct key = new DTODistributionPointProduct();
		key.setDistributionPointID(3L);
		key.setProductID(5L);
		key.setSizeID(6L);
		key.setFinshingMethodID(7L);
		key.setDeliveryDate(DAY);
		assertEquals(2, pd.getBundleQtyRemainderForDeliverVariation(key, 3));
	}
}
