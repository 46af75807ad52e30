package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Settle subcontractor routes processing.
 */
@Service
public class SettleSubcontractorRoutesProcessing {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1886
	public void runProcess(PlantProcess plantProcess) {
		
	}
}
