package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.util.SelectionCriteria;

/**
 * Transfer customer procedures.
 */
@Service
public class TransferCustomerProcedures {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2835
	public void inactivateCustomers(CallbackObject p0, long p1, long p2, SelectionCriteria p3, boolean p4) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2783 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2817 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2834
	public void initialize(boolean p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2784
	public boolean transferCustomer(CallbackObject p0, Customer p1, BusinessUnit p2, BusinessUnit p3, PlantDepartment p4, boolean p5, boolean p6) {
		return false;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:2818
	public boolean transferRoute(CallbackObject p0, Route p1, BusinessUnit p2, BusinessUnit p3, boolean p4, boolean p5) {
		return false;
	}
}
