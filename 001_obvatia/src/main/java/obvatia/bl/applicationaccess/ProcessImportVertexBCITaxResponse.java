package obvatia.bl.applicationaccess;

import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Books the tax amounts the tax service returned for the plant's invoices.
 */
@Service
public class ProcessImportVertexBCITaxResponse extends obvatia.bl.GenericService implements IScheduledProcessProcessor {

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		if (plantProcess.getPlant() == null) {
			log.addMessageLinePlusNewLine("The process has no plant", 3);
			return false;
		}
		return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// the tax service's response files (VERTEXRESP*.csv of the folder VERTEXIMPORTFOLDER): status, batch ID, document
		// number and invoice per line, logged per invoice; invoices the service accepted (status 1) are marked exported
		java.util.List<String[]> lines = InterfaceFiles.importLines(plantProcess.getPlant(), "VERTEXIMPORTFOLDER", "VERTEXRESP");
		// The fields of each line bind in order to STATUS, BATCHID, DOCUMENTNUMBER and
		// INVOICEHEADER_ID, so every line needs at least four fields.
		InterfaceFiles.updateAll(lines, "insert into VERTEXTRANSACTIONLOG (VERTEXTRANSACTIONLOG_ID, STATUS, BATCHID, DOCUMENTNUMBER, INVOICEHEADER_ID,"
				+ " TIMESTAMP) values (SEQ_VERTEXTRANSACTIONLOG.nextval, ?, ?, ?, ?, systimestamp)");
		// All lines are logged before any invoice is marked, so a failing update leaves the log
		// rows in place.
		for (String[] f : lines) {
			// The status is trimmed before the comparison, so " 1" counts but "01" does not. The
			// invoice id f[3] is bound untrimmed.
			if ("1".equals(f[0].trim())) {
				InterfaceFiles.update("update INVOICEHEADER set EXPORTED = 'Y' where INVOICEHEADER_ID = ?", f[3]);
			}
		}
		log.addMessageLinePlusNewLine(lines.size() + " tax responses imported for plant " + plantProcess.getPlant().getID());
	}
}
