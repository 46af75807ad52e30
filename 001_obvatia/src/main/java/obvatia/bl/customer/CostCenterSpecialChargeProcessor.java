package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import java.util.ArrayList;

/**
 * Cost center special charge processor.
 */
@Service
public class CostCenterSpecialChargeProcessor {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:4658
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList dto) {
		return null;
	}
}
