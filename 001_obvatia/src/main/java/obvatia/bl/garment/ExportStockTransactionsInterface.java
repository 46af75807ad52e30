package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ExportStockTransactionsInterface.
 */
@Service
@Scope("prototype")
public class ExportStockTransactionsInterface {

	/** Called from ApplicationAccessService.java:1109. */
	public void exportStockTransactions(PlantProcess plantProcess, boolean flag, Date date, Date date2, Object object) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
