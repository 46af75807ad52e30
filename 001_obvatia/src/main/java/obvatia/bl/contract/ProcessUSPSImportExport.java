package obvatia.bl.contract;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Process u s p s import export.
 */
@Service
public class ProcessUSPSImportExport {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:2168
	public void callImportContractPOProcedure(PlantProcess plantProcess, long p1) {
		
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:2177
	public void callImportFedStripPOProcedure(PlantProcess plantProcess, long p1) {
		
	}
}
