package obvatia.bl.product;

import org.junit.jupiter.api.*;
import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.product.IPDProduct;

class ZzDbgTest {
	@Test
	void dbg() throws Exception {
		TestServer.start(ZzDbgTest.class);
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		ProductMgr mgr = Main.getBean(ProductMgr.class);
		try { mgr.updateSizeType(null); } catch (Throwable e) { System.out.println("DBG thrown " + e); }
		System.out.println("DBG trans " + AppServer.getTransactionsNumber());
		Product product = new Product();
		product.setCode("SHIRT");
		long id = mgr.addProduct(product);
		System.out.println("DBG info " + Main.getBean(IPDProduct.class).getInfoProduct(id));
		AppServer.endNestedSession();
		TestServer.stop();
	}
}
