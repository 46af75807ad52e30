/*
 * Deletes the cost-center historical invoice data whose invoice was billed by a business unit of
 * the plant and is dated before the retention window.
 */
package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Removes the historical invoice data of the plant that is older than its retention period (process 95).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessCleanUpHistInvData extends DatabasePlantProcess {

	@Override
	public void run() throws obvatia.exceptions.ServerArchipelException {
		Object months = obvatia.bl.session.AppServer.getInstance().getSettingValue(getPlant(), "HISTINVDATARETENTIONMONTHS");
		// A missing HISTINVDATARETENTIONMONTHS gives 24. A value of " 36 " is trimmed and negated
		// to -36, so invoices older than 36 months are removed. A non-numeric value throws
		// NumberFormatException.
		InterfaceFiles.update("delete from COSTCENTERHISTINVDATA where INVOICEHEADER_ID in (select IH.INVOICEHEADER_ID from INVOICEHEADER IH"
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID where BU.PLANT_ID = ? and IH.INVOICEDATE < add_months(sysdate, ?))",
				getPlant().getID(), -(months == null ? 24 : Integer.parseInt(months.toString().trim())));
	}
}
