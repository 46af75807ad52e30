package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;

/**
 * Job 62: products and size types are kept through the product manager; a size type needs a
 * size besides the "*" size; a conversion moves customers' product list lines to the new product.
 */
class ProductMgrTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ProductMgrTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (1, '*')");
			s.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (2, 'M')");
			s.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (3, 'L')");
			s.execute("insert into CUSTOMER (CUSTOMER_ID, BUSINESSUNIT_ID) values (1, 1)");
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 1, 10, 2)");
		}
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	private static SizeTypeSizeDefinition size(long id, String code) {
		SizeTypeSizeDefinition sd = new SizeTypeSizeDefinition(id);
		sd.setCode(code);
		return sd;
	}

	@Test
	void sizeTypeIsStoredWithItsSizesInSequence() throws Exception {
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		SizeType st = new SizeType();
		st.setCode("ST1");
		st.setSizeDefinitions(new ArrayList<>(Arrays.asList(size(1, "*"), size(3, "L"), size(2, "M"))));
		long id = mgr.addSizeType(st);

		List<SizeDefinition> sizes = mgr.getAllSizeDefinitionsForSizeType(id, false, -1);
		assertEquals(Arrays.asList("*", "L", "M"), sizes.stream().map(SizeDefinition::getCode).collect(Collectors.toList()));
	}

	@Test
	void sizeTypeWithOnlyTheStarSizeIsRefused() {
		SizeType st = new SizeType();
		st.setCode("ST2");
		st.setSizeDefinitions(new ArrayList<>(Arrays.asList(size(1, "*"))));
		assertThrows(ServerArchipelException.class, () -> Main.getBean(ProductMgr.class).addSizeType(st));
	}

	@Test
	void conversionMovesTheCustomersProductListLineOnlyWhenNotATestRun() throws Exception {
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		String line = "select PRODUCT_ID || '/' || SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 1";
		assertTrue(mgr.convertProduct(null, 10, 11, 2, 3, 1, 1, false, true, false, 1));
		assertEquals("10/2", value(line));
		assertTrue(mgr.convertProduct(null, 10, 11, 2, 3, 1, 1, false, false, false, 2));
		assertEquals("11/3", value(line));
	}

	private static String value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	void productIsCreatedAndChanged() throws Exception {
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		IPDProduct pd = Main.getBean(IPDProduct.class);
		Product product = new Product();
		product.setCode("SHIRT");
		product.setTypeOfMerchandise(2);
		long id = mgr.addProduct(product);

		Product changed = pd.getInfoProduct(id);
		changed.setCode("SHIRT2");
		mgr.updateProduct(changed);
		assertEquals("SHIRT2", pd.getInfoProduct(id).getCode());
		assertEquals(id, pd.getProductByCode("SHIRT2"));
		assertEquals(2, pd.getTypeOfMerchandise(id));
	}
}
