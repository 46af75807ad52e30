package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.scan.RaggedItem;
import obvatia.dal.Transaction;
import obvatia.dal.database.ConnectionPool;
import obvatia.dal.database.SchemaScriptRunner;
import obvatia.exceptions.ServerArchipelException;

/**
 * Ragged items: a rag keeps the unique item's id and is found again by its ID code, within the
 * business unit or the customer it was ragged for.
 */
class PDRaggedItemTest {

	private static final String URL = TestServer.dbUrl(PDRaggedItemTest.class);
	private final PDRaggedItem pd = new PDRaggedItem();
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

	private static RaggedItem rag(long uniqueItemID, String code, long buID, long customerID) {
		RaggedItem ri = new RaggedItem(uniqueItemID);
		ri.setPrimaryID(code);
		ri.setBusinessUnit(new BusinessUnit(buID));
		ri.setCustomer(new Customer(customerID));
		ri.setProductLink(new ProductLink(77L));
		return ri;
	}

	@Test
	void keepsTheItemIdAndIsFoundByCode() throws ServerArchipelException {
		assertEquals(501L, pd.create(rag(501L, "A1000", 3L, 9L)));
		assertEquals(501L, pd.getRaggedItem("A1000", 3L).getID());
		assertEquals(501L, pd.getRaggedItemForCustomer("A1000", 9L).getID());
		assertEquals(77L, pd.getProduct(501L));
		assertNull(pd.getRaggedItem("A1000", 4L));
		assertNull(pd.getRaggedItemForCustomer("A1000", 8L));
	}

	@Test
	void latestRagOfACodeWins() throws ServerArchipelException {
		pd.create(rag(601L, "B2000", 3L, 9L));
		pd.create(rag(602L, "B2000", 3L, 9L));
		assertEquals(602L, pd.getRaggedItem("B2000", 3L).getID());
		assertTrue(pd.getFinishingMethodForRagged(602L) <= 0);
	}
}
