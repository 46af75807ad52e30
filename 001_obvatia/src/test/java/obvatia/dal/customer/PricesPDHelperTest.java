/*
 * Tests rent price lookup and the storing of customer prices through IPricesPDHelper. Customer 801
 * has price list 5, active from 2020 with price type 2. List 5 has a rent price of 2.5 for product
 * 9 from 2020. Product list id 77 has its own price of 1.75 from 2024. Id 77 is not inserted as a
 * row; the test builds it in memory with its customer and product.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;

/**
 * Rent price lookup: the customer's own price wins from its start date, before it the price of the
 * customer's general price list applies.
 */
class PricesPDHelperTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(PricesPDHelperTest.class);
		try (Connection c = DriverManager.getConnection(TestServer.dbUrl(PricesPDHelperTest.class), "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRICETYPE, PRIORITY, DATEACTIVE) values (1, 801, 5, 2, 1, DATE '2020-01-01')");
			s.executeUpdate("insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE, STARTDATE) values (1, 5, 9, 2.5, DATE '2020-01-01')");
			s.executeUpdate("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (1, 77, 1.75, DATE '2024-01-01')");
		}
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void customerPriceWinsFromItsStartDate() throws Exception {
		ProductListPerCustomer plpc = new ProductListPerCustomer(77);
		plpc.setCustomer(new Customer(801));
		plpc.setProduct(new Product(9));
		IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);

		// On 2024-06-01 the customer's own price has started, so 1.75 is returned.
		assertEquals(1.75, pdPrices.findPrice(2, plpc, Date.valueOf("2024-06-01"), false).getPrice());
		// On 2023-06-01 only the list price has started, so 2.5 is returned.
		assertEquals(2.5, pdPrices.findPrice(2, plpc, Date.valueOf("2023-06-01"), false).getPrice());
		// On 2019-06-01 neither price has started, so null is returned.
		assertNull(pdPrices.findPrice(2, plpc, Date.valueOf("2019-06-01"), false));
	}

	@Test
	void aNewCustomerPriceIsStored() throws Exception {
		CustomerWashPrice price = new CustomerWashPrice();
		price.setPrice(3.25);
		price.setStartDate(Date.valueOf("2025-01-01"));
		IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);
		Transaction t = Transaction.begin();
		try {
			// Product list id 78 has no prices before this call. The price is saved and read back
			// within the same open transaction.
			pdPrices.saveAllCustomerPrices(1, new ProductListPerCustomer(78), List.of(price));
			List<?> prices = pdPrices.getAllCustomerPrices(1, new ProductListPerCustomer(78));
			assertEquals(1, prices.size());
			assertEquals(3.25, ((GenericPrice) prices.get(0)).getPrice());
		} finally {
			t.end(false);
		}
	}
}
