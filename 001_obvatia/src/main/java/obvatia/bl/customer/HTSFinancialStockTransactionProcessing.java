package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * H t s financial stock transaction processing.
 */
@Service
public class HTSFinancialStockTransactionProcessing {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1415
	public void runCollectProcess(PlantProcess p0) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1419
	public void runExportProcess(PlantProcess p0) {
		
	}
}
