package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * Card payments through the Orbital gateway (batch files out and in).
 */
@Service
public class ProcessCreditCardTransactionOrbital {
	/** Writes the plant's unsent card transactions as a batch file to the gateway's folder ORBITALBATCHFOLDER. */
	public int exportTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		return InterfaceFiles.exportCreditCardTransactions(plantProcess.getPlant(), "ORBITALBATCHFOLDER", "ORBITAL");
	}

	/** Reads the gateway's response files (ORBITALRESP*.csv) into the card transactions. */
	public int importTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		// Uses the same folder as the export; responses are told apart by the ORBITALRESP prefix.
		return InterfaceFiles.importCreditCardResponses(plantProcess.getPlant(), "ORBITALBATCHFOLDER", "ORBITALRESP");
	}
}
