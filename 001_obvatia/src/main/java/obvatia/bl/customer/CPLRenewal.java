package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Renewal of customer product lists (CPL).
 */
@Service
public class CPLRenewal {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3226 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3237
	public void processRenewal(ProxyCallbackProgressListener proxyPL, long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, long frequency, String minCluster, String maxCluster, boolean testRun) {
		
	}
}
