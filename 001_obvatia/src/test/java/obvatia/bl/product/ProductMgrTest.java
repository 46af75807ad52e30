package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDCharacteristic;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Products and size types are kept through the product manager; a size type needs a
 * size besides the "*" size; a conversion moves customers' product list lines to the new product.
 */
class ProductMgrTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ProductMgrTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Size '*' has id 1, and the size-type tests refer to sizes by these ids.
			s.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (1, '*')");
			s.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (2, 'M')");
			s.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (3, 'L')");
			s.execute("insert into CUSTOMER (CUSTOMER_ID, DEFAULTBUSINESSUNIT_ID) values (1, 1)");
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1, 1, 10, 2)");
		}
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Builds a size reference with the given id and code for a size type's list.
	 */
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
		// The sizes are given as '*', 'L', 'M', which is ids 1, 3, 2. They come back in that same
		// order, so the stored sequence follows the list, not the ids.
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
		// A list holding only the '*' size is refused with ServerArchipelException.
		assertThrows(ServerArchipelException.class, () -> Main.getBean(ProductMgr.class).addSizeType(st));
	}

	@Test
	void conversionMovesTheCustomersProductListLineOnlyWhenNotATestRun() throws Exception {
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		String line = "select PRODUCT_ID || '/' || SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 1";
		// The call from product 10 size 2 to product 11 size 3 with the test-run flag set returns
		// true but leaves the line at 10/2.
		assertTrue(mgr.convertProduct(null, 10, 11, 2, 3, 1, 1, false, true, false, 1));
		assertEquals("10/2", value(line));
		// The same call with the flag cleared moves the line to 11/3. Its last argument, 2,
		// appears in the logged message.
		assertTrue(mgr.convertProduct(null, 10, 11, 2, 3, 1, 1, false, false, false, 2));
		assertEquals("11/3", value(line));
		// Each run logs one job line whose message ends with the moved table and line id. The test
		// run adds " (test run)" after its number.
		String logged = "select count(*) from ABSLOGPROCESSJOBLINE where MESSAGE = 'Product conversion %s: PRODUCTLISTPERCUSTOMER 1'";
		assertEquals("1", value(String.format(logged, "1 (test run)")));
		assertEquals("1", value(String.format(logged, "2")));
	}

	@Test
	void customerLookUpsForConversionAndStockUseTheIdsTheManagerPasses() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Products 20 and 21 record passive stock, but only product 20 has a line for customer
			// 2, with emblem template 5.
			s.execute("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, TYPEOFMERCHANDISE, RECORDPASSIVESTOCK) values (20, 'P20', 'Y', 3, 'Y'), (21, 'P21', 'Y', 3, 'Y')");
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, EMBLEMTEMPLATE_ID) values (20, 2, 20, 5)");
			s.execute("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, TYPEOFMERCHANDISE) values (22, 'P22', 'Y', 2)");
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD) values (22, 2, 22, 4)");
			// Unit 30 is used as a processing unit id below but gets no BUSINESSUNIT row.
			s.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (31, 'I31', 1), (33, 'I33', 1)");
			// Customer 2 has two activity rows. Activity 8 runs on processing unit 30 with
			// internal unit 31, and activity 9 on unit 33 for both roles.
			s.execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID, ACTIVITY_ID)"
					+ " values (20, 2, 30, 31, 8), (21, 2, 33, 33, 9)");
			s.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (9, 'G9', 9)");
			// Product 20 joins group 9, whose activity is 9, so customer 2's activity row 21
			// decides its processing unit.
			s.execute("update PRODUCT set PRODUCTGROUP_ID = 9 where PRODUCT_ID = 20");
		}
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		// For processing unit 33, customer 2 and product 20, activity row 21 gives internal unit
		// 33.
		assertEquals(33, mgr.getInternalProcessingBusinessUnitForProduct(33, 2, 20).getID());
		assertEquals(33, mgr.getProcessingBUByProductGroup(20, 2).getID());
		assertEquals(1, mgr.getAllEmblemTemplatesFromPlpcForProductConversion(2, 20, 0).size());
		// Only product 20 comes back. Product 21 has no line for customer 2, and product 22 is
		// left out for these arguments.
		List<?> forConversion = mgr.refreshProductsForConversion(2, 1, System.currentTimeMillis(), 3);
		assertEquals(Arrays.asList(20L), forConversion.stream().map(p -> ((Product) p).getID()).collect(Collectors.toList()));
		List<?> forStock = mgr.getAllProductsPerCustomerForStock(30, 2, true);
		assertEquals(Arrays.asList(20L), forStock.stream().map(p -> ((Product) p).getID()).collect(Collectors.toList()));
		assertEquals(0, mgr.getMerchandiseGarmentsPerCustomer(2, 5).size());
		assertEquals(22, ((Product) mgr.getMerchandiseGarmentsPerCustomer(2, 4, false).get(0)).getID());
		// For unit 30 and customer 2, the list [2] finds a product and [5] does not.
		assertTrue(mgr.existsProductForSearchField(30, 2, Arrays.asList(2)));
		assertFalse(mgr.existsProductForSearchField(30, 2, Arrays.asList(5)));
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			// Distribution point 6 lists product 22, which also has a line for customer 2.
			s.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (1, 6, 22)");
		}
		List<Product> ofPoint = mgr.getAllProductsPerDistributionPoint(2, 6, 0, System.currentTimeMillis(), false, false, false);
		assertEquals(Arrays.asList(22L), ofPoint.stream().map(Product::getID).collect(Collectors.toList()));

		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into PRODUCT (PRODUCT_ID, CODE, PACKTYPE) values (25, 'B25', 1), (26, 'B26', 1)");
			s.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (45, 'F45')");
			// Both bundle products share finishing method 45 at size 0, and each has size 2 at
			// sequence 1.
			s.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (25, 0, 45), (26, 0, 45)");
			s.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (25, 2, 1), (26, 2, 1)");
		}
		// without a customer, the bundles of the product asked for, one per finishing method
		ApplicationAccessService service = Main.getBean(ApplicationAccessService.class);
		// Only product 25's single entry comes back, even though product 26 has the same finishing
		// method.
		assertEquals(1, service.getAllBundleProducts(0, 25, false, null).size());
		SelectionCriteria page2 = new SelectionCriteria();
		// The paged variant, asked for rows 1 to 50, also finds the single entry.
		page2.setRows(1, 50);
		assertEquals(1, service.dynamicGetAllBundleProducts(page2, 0, 25, false, null).size());
	}

	private static List<Long> ids(List<?> objects) {
		// Maps a list of FinishingMethod objects to their ids and passes null through, so an
		// assertion can compare id lists.
		return objects == null ? null : objects.stream().map(o -> ((FinishingMethod) o).getID()).collect(Collectors.toList());
	}

	@Test
	void finishingMethodsOfTheCustomersProductFollowTheIdsTheManagerPasses() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (40, 'F40'), (41, 'F41')");
			// Customer 3 has product 30 in size 2 with method 40 and in size 3 with method 41.
			// Only the size-2 combination with method 40 is defined in PRODUCTFINISHINGMETHOD.
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
					+ " values (30, 3, 30, 2, 40), (31, 3, 30, 3, 41)");
			s.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (30, 2, 40)");
		}
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		// These arguments return only method 41 from the customer's lines.
		assertEquals(Arrays.asList(41L), ids(mgr.getFinishingMethodsFromCPL(3, 30, 0, 0, System.currentTimeMillis(), 3)));
		// These lookups return both of the customer's methods, in id order.
		assertEquals(Arrays.asList(40L, 41L), ids(mgr.getAllFinishingMethodsForPwbWeb(3, 30, 1)));
		assertEquals(Arrays.asList(40L, 41L), ids(mgr.getAllFinishingMethodsForConversion(3, null, 30)));
		assertEquals(Arrays.asList(40L, 41L), ids(mgr.getAllProductContractFinishingMethods(3, 30, System.currentTimeMillis(), false, false)));
		// as ProductMgr.getAllProductContractFinishingMethodsAndCheckDefined calls it (customer, product, size)
		FinishingMethod fm = new FinishingMethod(40);
		Main.getBean(IPDFinishingMethod.class).loadProductSizeFMDefined(fm, 3, 30, 2);
		// The flag is set because the row (product 30, size 2, method 40) exists.
		assertTrue(fm.isProductFinishingMethodDefined());
	}

	/** The finishing methods for a client's filter are those of the client's customer's product list. */
	@Test
	void finishingMethodsForAClientFilterAreThoseOfTheCustomer() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (42, 'F42')");
			// Customer 4's only line for product 32 uses method 42, so the client filter returns
			// just 42.
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
					+ " values (32, 4, 32, 2, 42)");
		}
		// client 77 of customer 4
		assertEquals(Arrays.asList(42L), ids(Main.getBean(ProductMgr.class).getFinishingMethodsPerProductForClientFilter(4, 32, 1, 77)));
	}

	/** The search field finds a product by its description in the session's language. */
	@Test
	void searchFieldFindsAProductByItsDescriptionInTheSessionsLanguage() throws Exception {
		// The session's language decides which description the search matches.
		long language = AppServer.getCurrentSession().getCurrentLanguage().getID();
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, TYPEOFMERCHANDISE) values (50, 'P50', 'Y', 1)");
			// Product 50 gets one description in the session's language and another in a different
			// language id.
			s.execute("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (50, " + language + ", 'Overall navy'), (50, "
					+ (language + 1) + ", 'Werkoverall marine')");
		}
		SelectionCriteria sc = new SelectionCriteria();
		// The lowercase pattern still finds 'Overall navy'. Product 50 comes back once, even
		// though it has two descriptions.
		sc.addCondition("description", SelectionCriteria.LIKE, "overall%", 9);
		List<?> found = Main.getBean(ProductMgr.class).getAllProductsForSearchFieldTable(sc, 0, 0, 0, 0, 0, 1, null, null, true);
		assertEquals(Arrays.asList(50L), found.stream().map(p -> ((Product) p).getID()).collect(Collectors.toList()));
	}

	/**
	 * Runs a query on a fresh connection and returns the first column of the first row as a
	 * string. The query must return at least one row.
	 */
	private static String value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static ProductModificationGroup modificationGroup(long groupID, boolean active, int sequenceNumber) {
		ProductModificationGroup pmg = new ProductModificationGroup();
		pmg.setModificationGroup(new ModificationGroup(groupID));
		pmg.setActive(active);
		pmg.setSequenceNumber(sequenceNumber);
		return pmg;
	}

	/** A product's modification groups are saved as given, and saved again they keep their ids. */
	@Test
	void modificationGroupsOfProductAreKeptAsSaved() throws Exception {
		IPDProduct pd = Main.getBean(IPDProduct.class);
		// Product 12 gets group 61, active at sequence 1, and group 62, inactive at sequence 2.
		pd.storeAllModificationGroups(12, new ArrayList<>(Arrays.asList(modificationGroup(61, true, 1), modificationGroup(62, false, 2))));
		ArrayList<ProductModificationGroup> saved = Main.getBean(ProductMgr.class).getAllModificationGroupsForProduct(12, true);
		// Storing the loaded objects again must update the existing rows, because the ids compared
		// below have to stay the same.
		pd.storeAllModificationGroups(12, saved);
		List<String> kept = Main.getBean(ProductMgr.class).getAllModificationGroupsForProduct(12, true).stream()
				.map(g -> g.getModificationGroup().getID() + " " + g.isActive() + " " + g.getSequenceNumber()).collect(Collectors.toList());
		assertEquals(List.of("61 true 1", "62 false 2"), kept);
		assertEquals(saved.stream().map(ProductModificationGroup::getID).collect(Collectors.toList()),
				pd.loadAllModificationGroups(12, true).stream().map(ProductModificationGroup::getID).collect(Collectors.toList()));
	}

	@Test
	void productIsCreatedAndChanged() throws Exception {
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		IPDProduct pd = Main.getBean(IPDProduct.class);
		Product product = new Product();
		product.setCode("SHIRT");
		product.setTypeOfMerchandise(2);
		long id = mgr.addProduct(product);

		// The product is reloaded so that the update starts from its stored state.
		Product changed = pd.getInfoProduct(id);
		changed.setCode("SHIRT2");
		mgr.updateProduct(changed);
		assertEquals("SHIRT2", pd.getInfoProduct(id).getCode());
		assertEquals(id, pd.getProductByCode("SHIRT2"));
		assertEquals(2, pd.getTypeOfMerchandise(id));

		// sizes M and L added, then L deleted
		changed = pd.getInfoProduct(id);
		List<ProductSize> sizes = new ArrayList<>(Arrays.asList(new ProductSize(2), new ProductSize(3)));
		// Flag 'I' marks each size for insertion when the product is updated.
		sizes.forEach(ps -> ps.setDbFlag('I'));
		changed.setAllProductSizes(sizes);
		mgr.updateProduct(changed);
		// Sizes are listed by sequence number, so "M L" shows that M and L were stored in the
		// given order.
		assertEquals("M L", value("select listagg(D.CODE, ' ') within group (order by S.SEQUENCENUMBER) from PRODUCTSIZE S join SIZEDEFINITION D"
				+ " on D.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID where S.PRODUCT_ID = " + id));
		changed = pd.getInfoProduct(id);
		// The same list, now with L flagged 'D', deletes that size and leaves only size 2.
		sizes.get(1).setDbFlag('D');
		changed.setAllProductSizes(sizes);
		mgr.updateProduct(changed);
		assertEquals("2", value("select listagg(SIZEDEFINITION_ID, ' ') from PRODUCTSIZE where PRODUCT_ID = " + id));
	}

	/** A product is processed by the business unit that processes its group's activity for the customer. */
	@Test
	void productIsProcessedByTheUnitOfItsGroupsActivity() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)");
			s.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (2, 'BU2', 1)");
			s.execute("insert into ACTIVITY (ACTIVITY_ID, CODE) values (5, 'MATS')");
			s.execute("insert into ACTIVITY (ACTIVITY_ID, CODE) values (6, 'LINEN')");
			// the customer's mats are processed by BU2, its linen by BU1
			s.execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (1, 1, 5, 2)");
			s.execute("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID) values (2, 1, 6, 1)");
		}
		ProductGroup group = new ProductGroup();
		group.setCode("MATS");
		group.setActivity(new Activity(5));
		// The group's stored id is set on it so the product below refers to the stored group.
		group.setID(Main.getBean(IPDProductGroup.class).create(group));
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		Product mat = new Product();
		mat.setCode("MAT");
		mat.setTypeOfMerchandise(1);
		mat.setProductGroup(group);
		// The mat's group has activity 5, and seeded customer 1 processes activity 5 at BU2, so
		// the unit is 2.
		assertEquals(2, mgr.getProcessingBUByProductGroup(mgr.addProduct(mat), 1).getID());
	}

	/** A characteristic looked up by its code and saved with all its predefined values removed keeps none. */
	@Test
	void characteristicFoundByCodeAndSavedWithoutItsValuesKeepsNone() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into CHARACTERISTIC (CHARACTERISTIC_ID, CODE, ACTIVE, DATATYPE) values (31, 'COLOUR', 'Y', 1)");
			s.execute("insert into CHARACTERISTICPREDEFVALUE (CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, STRINGVALUE) values (32, 31, 1, 'Red')");
		}
		IPDCharacteristic pd = Main.getBean(IPDCharacteristic.class);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("CODE", "COLOUR");
		// The characteristic is found through an equality condition on its code.
		Characteristic colour = pd.getCollection(sc).get(0);
		// Storing it with an empty value list deletes its one stored predefined value.
		colour.setCharacteristicsPredefValues(new ArrayList<>());
		pd.store(colour);
		assertEquals("0", value("select count(*) from CHARACTERISTICPREDEFVALUE where CHARACTERISTIC_ID = 31"));
	}

	@Test
	void activeLinesWithBudgetProtectionAreOnlyThoseWithIt() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.execute("insert into PLPCBUDGETPROTECTION (PLPCBUDGETPROTECTION_ID, PRODUCTLISTPERCUSTOMER_ID, GARMENTLOSS) values (5, 970, 'Y')");
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, PLPCBUDGETPROTECTION_ID)"
					+ " values (970, 97, 10, 2, DATE '2020-01-01', 5)");
			s.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE) values (971, 97, 11, 2, DATE '2020-01-01')");
		}
		assertEquals(List.of(970L), Main.getBean(ProductMgr.class).getActivePLPCWithBudgetProtectionForCustomer(97).stream()
				.map(obvatia.bl.customer.ProductListPerCustomer::getID).collect(Collectors.toList()));
	}

	/** A characteristic of a hundred predefined values, loaded and saved again, keeps all hundred. */
	@Test
	void characteristicLoadedAndSavedKeepsAllItsValues() throws Exception {
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(ProductMgrTest.class), "sa", "");
				Statement s = c.createStatement()) {
			s.execute("insert into CHARACTERISTIC (CHARACTERISTIC_ID, CODE, ACTIVE, DATATYPE) values (41, 'ROOM', 'Y', 1)");
			// Inserts values with ids 1001 to 1100 and sequence numbers 1 to 100.
			for (int i = 1; i <= 100; i++) {
				s.execute("insert into CHARACTERISTICPREDEFVALUE (CHARACTERISTICPREDEFVALUE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER, STRINGVALUE) values (" + (1000 + i) + ", 41, " + i + ", 'R" + i + "')");
			}
		}
		IPDCharacteristic pd = Main.getBean(IPDCharacteristic.class);
		Characteristic room = new Characteristic(41);
		pd.load(room);
		// Storing the loaded characteristic without changes must keep all 100 values.
		pd.store(room);
		assertEquals("100", value("select count(*) from CHARACTERISTICPREDEFVALUE where CHARACTERISTIC_ID = 41"));
	}
}
