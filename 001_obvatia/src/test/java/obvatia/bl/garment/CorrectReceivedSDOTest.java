package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.dto.garment.DTOStockTransaction;

/**
 * A quantity received from a stock delivery order is corrected through the stock room
 * manager; the stock at the receipt's location goes down and the correction is booked.
 */
class CorrectReceivedSDOTest {

	private static final String URL = TestServer.dbUrl(CorrectReceivedSDOTest.class);

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(CorrectReceivedSDOTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	/**
	 * Unlike GarmentData.value, the result of next() is not checked, so a query that finds no row
	 * fails with an SQLException instead of returning a marker value.
	 */
	private static long value(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	void takingBackPartOfAReceiptLowersTheStockAtItsLocation() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.executeUpdate("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (801, 81, 82, 5)");
			s.executeUpdate("insert into STOCKTRANSACTION (STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QUANTITY) values (803, 81, 82, 5)");
		}
		DTOStockTransaction receipt = new DTOStockTransaction();
		receipt.setStockTransactionID(803);
		receipt.setQuantity(5);
		// Only the receipt's ID and quantity are filled in. With 5 received and 5 corrected, the
		// stock goes from 5 to 0.
		Main.getBean(StockRoomMgr.class).correctReceivedSDOQuantities(1, new DTOCorrectReceivedQtySDO(), -1, -7, Arrays.asList(receipt));

		assertEquals(0, value("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 801"));
		// Excluding 803 picks out the transaction the correction books. If there are several such
		// rows, only the first is read.
		assertEquals(-5, value("select QUANTITY from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 81 and STOCKTRANSACTION_ID <> 803"));
	}
}
