package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * C p l renewal.
 */
@Service
public class CPLRenewal {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3226 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3237
	public void processRenewal(ProxyCallbackProgressListener p0, long p1, long p2, long p3, long p4, String p5, String p6, long p7, String p8, String p9, boolean p10) {
		
	}
}
