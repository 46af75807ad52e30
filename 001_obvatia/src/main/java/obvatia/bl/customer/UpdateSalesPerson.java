package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Update sales person.
 */
@Service
public class UpdateSalesPerson {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3403
	public void updateSalesPerson(ProxyCallbackProgressListener p0, int p1, String p2, int p3, long p4, String p5, long p6, String p7, boolean p8, String p9) {
		
	}
}
