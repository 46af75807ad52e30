package obvatia.bl.customer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Financial stock transactions for the HTS interface: collected and exported. A stock transaction
 * with a price is financial; STOCKTRANSACTION.HTSSTATUS marks it collected (1) and exported (2).
 */
@Service
public class HTSFinancialStockTransactionProcessing {

	private static final Logger LOG = Logger.getLogger(HTSFinancialStockTransactionProcessing.class);

	/** Collects the financial stock transactions not collected yet (p83). */
	public void runCollectProcess(PlantProcess plantProcess) throws ServerArchipelException {
		// Only rows with a non-null, nonzero price count as financial. A null status means not
		// collected yet, so a rerun picks up only new rows.
		int n = MappedPD.execute("update STOCKTRANSACTION set HTSSTATUS = 1 where HTSSTATUS is null and PRICE is not null and PRICE <> 0");
		LOG.info("HTS: " + n + " financial stock transactions collected");
	}

	/**
	 * Exports the collected financial stock transactions (p84) to the plant's HTSEXPORTFOLDER as
	 * HTSFINSTOCK_&lt;time&gt;.csv ("id;date;quantity;price;amount;type;reason") and marks them
	 * exported; nothing when the folder is not set or none is collected.
	 */
	public void runExportProcess(PlantProcess plantProcess) throws ServerArchipelException {
		String dir = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "HTSEXPORTFOLDER");
		// A null or empty folder stops the export before any row is read or marked.
		if (dir == null || dir.isEmpty()) {
			LOG.warn("HTS: no HTSEXPORTFOLDER set, nothing exported");
			return;
		}
		// Ordered by id, so the file lists the transactions in id order.
		java.util.List<Long> ids = MappedPD.queryIDs("select STOCKTRANSACTION_ID from STOCKTRANSACTION where HTSSTATUS = 1 order by STOCKTRANSACTION_ID");
		if (ids.isEmpty()) {
			return;
		}
		// The millisecond time in the name gives exports made in different milliseconds separate
		// files.
		File file = new File(dir, "HTSFINSTOCK_" + System.currentTimeMillis() + ".csv");
		// Creates any missing folders. The boolean result is not checked.
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (long id : ids) {
				out.println(MappedPD.queryString("select STOCKTRANSACTION_ID || ';' || TRANSACTIONDATE || ';' || QUANTITY || ';' || PRICE || ';' || (QUANTITY * PRICE)"
						+ " || ';' || TRANSACTIONTYPE_ID || ';' || REASONCODE_ID from STOCKTRANSACTION where STOCKTRANSACTION_ID = ?", id));
				// Each row is marked 2 right after its line is printed. Rows the loop never
				// reaches stay at 1 for the next run.
				MappedPD.execute("update STOCKTRANSACTION set HTSSTATUS = 2 where STOCKTRANSACTION_ID = ?", id);
			}
		} catch (IOException e) {
			// An IOException, such as a folder that cannot be written, goes to the handler and is
			// not rethrown, so the caller sees no error.
			ExceptionHandlerServer.handle(e);
		}
	}
}
