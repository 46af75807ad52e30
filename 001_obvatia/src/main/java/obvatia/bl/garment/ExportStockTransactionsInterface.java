/*
 * Writes one semicolon-separated line for each stock transaction whose date lies between from and
 * to, into a new file in the plant's export folder. The ids are fetched first in ascending order,
 * then each row's text is read by its id. With onlyNew, rows already flagged as exported are
 * skipped, and each row is flagged right after its line is written.
 */
package obvatia.bl.garment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Exports the stock transactions of a period to the plant's STOCKTRANSEXPORTFOLDER as
 * STOCKTRANS_&lt;time&gt;.csv ("id;date;grade stock;quantity;reason;type"); with onlyNew only those
 * not exported yet, which are then marked exported.
 */
@Service
@Scope("prototype")
public class ExportStockTransactionsInterface {

	public void exportStockTransactions(PlantProcess plantProcess, boolean onlyNew, Date from, Date to, Object unused) throws ServerArchipelException {
		String dir = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "STOCKTRANSEXPORTFOLDER");
		// When no folder is configured, nothing is exported and no file is created.
		if (dir == null || dir.isEmpty()) {
			return;
		}
		File file = new File(dir, "STOCKTRANS_" + System.currentTimeMillis() + ".csv");
		file.getParentFile().mkdirs();
		// NVL makes a null bound pass every row. With from null, the lower test becomes
		// TRANSACTIONDATE between TRANSACTIONDATE, so only the upper bound applies. A row whose
		// EXPORTED is null counts as not yet exported.
		String where = " where TRANSACTIONDATE between NVL(?, TRANSACTIONDATE) and NVL(?, TRANSACTIONDATE)" + (onlyNew ? " and NVL(EXPORTED, 'N') = 'N'" : "");
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (long id : MappedPD.queryIDs("select STOCKTRANSACTION_ID from STOCKTRANSACTION" + where + " order by STOCKTRANSACTION_ID", from, to)) {
				out.println(MappedPD.queryString("select STOCKTRANSACTION_ID || ';' || TRANSACTIONDATE || ';' || STOCKRESERVATIONPERGRADE_ID || ';'"
						+ " || QUANTITY || ';' || REASONCODE_ID || ';' || TRANSACTIONTYPE_ID from STOCKTRANSACTION where STOCKTRANSACTION_ID = ?", id));
				if (onlyNew) {
					MappedPD.execute("update STOCKTRANSACTION set EXPORTED = 'Y' where STOCKTRANSACTION_ID = ?", id);
				}
			}
		} catch (IOException e) {
			// A file that cannot be opened goes to the server exception handler instead of leaving
			// this method as an IOException.
			ExceptionHandlerServer.handle(e);
		}
	}
}
