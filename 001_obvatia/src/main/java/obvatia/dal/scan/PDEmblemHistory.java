package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Emblems put on items (EMBLEMHISTORY); INVOICEHEADER_ID is the invoice that charged them.
 */
@Repository
public class PDEmblemHistory extends MappedPD<EmblemHistory> implements IPDEmblemHistory {

	public PDEmblemHistory() {
		super(EmblemHistory.class);
	}

	/** The emblems of the items of the invoiced garment sales lines are on the invoice. */
	@Override
	public void setLinesToInvoicedForSalesOrder(ArrayList salesLines, InvoiceHeader invoice) throws ServerArchipelException {
		for (Object o : salesLines) {
			execute("update EMBLEMHISTORY set INVOICEHEADER_ID = ? where INVOICEHEADER_ID is null and UNIQUEITEM_ID in (select UNIQUEITEM_ID from GARMENTSALESHISTORY"
					+ " where GARMENTSALESHISTORY_ID = ?)", invoice.getID(), ((DTOGarmentSalesHistory) o).getGarmentSalesHistoryID());
		}
	}
}
