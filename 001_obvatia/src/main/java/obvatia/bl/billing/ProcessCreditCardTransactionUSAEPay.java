package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * Card payments through the USAePay gateway.
 */
@Service
public class ProcessCreditCardTransactionUSAEPay {
	/**
	 * One run of the USAePay batch: reads the answers to the last batch (USAEPAYRESP*.csv) into the
	 * card transactions, then writes the plant's unsent transactions as the next batch, both in
	 * the folder USAEPAYBATCHFOLDER.
	 */
	public int processCreditCardTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		// Answers are read before the next batch is written, so a run never picks up responses for
		// the batch it has just written. Only the export's result is returned.
		InterfaceFiles.importCreditCardResponses(plantProcess.getPlant(), "USAEPAYBATCHFOLDER", "USAEPAYRESP");
		return InterfaceFiles.exportCreditCardTransactions(plantProcess.getPlant(), "USAEPAYBATCHFOLDER", "USAEPAY");
	}
}
