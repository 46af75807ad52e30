package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Queues the pick orders of the plant's released work orders for printing (process 103).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessPrintPickOrders extends DatabasePlantProcess {

	@Override
	public void run() throws obvatia.exceptions.ServerArchipelException {
		// the pick order report of each work order of the plant whose pick list is not printed yet
		for (long id : InterfaceFiles.queryIDs("select WO.WORKORDER_ID from WORKORDER WO join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ? and NVL(WO.PICKLISTPRINTED, 'N') = 'N' order by WO.WORKORDER_ID", getPlant().getID())) {
			obvatia.newprintingengine.ReportEngineNew report = new obvatia.newprintingengine.ReportEngineNew("PickOrder.rpt");
			report.setParameter("{?PARAM_WORKORDER_ID}", String.valueOf(id));
			// A print failure is only handled, and the work order is still marked printed, so it
			// is not printed again on the next run.
			try {
				obvatia.newprintingengine.PrintingEngineManager.getInstance().connectReportServer();
				obvatia.newprintingengine.PrintingEngineManager.getInstance().print(report);
			} catch (Exception e) {
				obvatia.exceptions.ExceptionHandlerServer.handle(e);
			}
			InterfaceFiles.update("update WORKORDER set PICKLISTPRINTED = 'Y' where WORKORDER_ID = ?", id);
		}
	}
}
