package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.plant.Plant;

/**
 * Export to cobra.
 */
@Service
public class ExportToCobra {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1142
	public void createExportFile(Plant plant) {
		
	}
}
