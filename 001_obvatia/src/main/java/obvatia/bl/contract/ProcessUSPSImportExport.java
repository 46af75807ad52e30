package obvatia.bl.contract;

import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Process u s p s import export.
 */
@Service
public class ProcessUSPSImportExport {

	/** Turns the contract purchase orders the interface left in IMPORTCONTRACTPO into purchase orders of their contracts. */
	public void callImportContractPOProcedure(PlantProcess plantProcess, long p1) throws ServerArchipelException {
		try {
			Main.getBean(IPDPurchaseOrderHeader.class).processImportContractPurchaseOrder();
		} catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:2177
	public void callImportFedStripPOProcedure(PlantProcess plantProcess, long p1) {
		
	}
}
