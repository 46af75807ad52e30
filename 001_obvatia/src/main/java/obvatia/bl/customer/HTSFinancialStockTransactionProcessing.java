package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Financial stock transactions for the HTS interface: collected and exported.
 */
@Service
public class HTSFinancialStockTransactionProcessing {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1415
	public void runCollectProcess(PlantProcess plantProcess) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1419
	public void runExportProcess(PlantProcess plantProcess) {
		
	}
}
