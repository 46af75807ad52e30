package obvatia.bl.erp;

import org.springframework.stereotype.Service;
import obvatia.bl.PersistentObject;

/**
 * Erp utils.
 */
@Service
public class ErpUtils {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:3998
	public PersistentObject getAbsObjectForErpObject(long p0, int p1) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:569 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1613 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:1631
	public void updateSuccessfullyTransferredObject(long p0, int p1) {
		
	}
}
