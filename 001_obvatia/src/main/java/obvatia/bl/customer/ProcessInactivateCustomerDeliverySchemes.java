package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Process inactivate customer delivery schemes.
 */
@Service
public class ProcessInactivateCustomerDeliverySchemes {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1613
	public void run(PlantProcess p0) {
		
	}
}
