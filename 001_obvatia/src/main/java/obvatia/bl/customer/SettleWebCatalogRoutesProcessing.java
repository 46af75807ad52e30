package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Settle web catalog routes processing.
 */
@Service
public class SettleWebCatalogRoutesProcessing {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1432
	public void runProcess(PlantProcess p0) {
		
	}
}
