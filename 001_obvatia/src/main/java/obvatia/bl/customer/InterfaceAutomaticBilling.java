package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.plant.Plant;

/**
 * Interface automatic billing.
 */
@Service
public class InterfaceAutomaticBilling {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1373
	public void runProcess(Plant plant) {
		
	}
}
