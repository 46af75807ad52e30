package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.List;

/**
 * The processes scheduled per plant (table PLANTPROCESS) and the database procedures some of
 * them run.
 */
public interface IPDPlantProcess extends IPersistenceDelegate<PlantProcess> {

	/**
	 * Stores what a run changes: status, last run, next scheduled time and the server running it.
	 */
	void storePlantProcessInfo(PlantProcess plantProcess, long sysUserID) throws ServerArchipelException;

	/**
	 * Selects by application server cluster, not by plant or by server.
	 */
	List<PlantProcess> getPlantProcessesForCluster(long appServerClusterId) throws ServerArchipelException;

	/**
	 * Counts the processes in progress on one application server only.
	 */
	int countProcessesInProgress(long applicationServerId) throws ServerArchipelException;

	/**
	 * Works on the same set of processes that countProcessesInProgress counts for the server.
	 */
	void setToFailedProcessesInProgress(long applicationServerId) throws ServerArchipelException;

	/**
	 * Takes many process ids in one call, all for the same application server.
	 */
	void updateHeartBeat(List<Long> plantProcessIds, long applicationServerId) throws ServerArchipelException;

	boolean isProcessActivatedForCurrPlant() throws ServerArchipelException;

	boolean isProcessActiveAndStartedForCurrentPlant(int processId) throws ServerArchipelException;

	boolean isProcessDefinedPerPlant(long processId, long plantId) throws ServerArchipelException;

	/**
	 * Whether a status-quo process of the invoice job's plant is scheduled or running, so the
	 * invoice job has to wait for it.
	 */
	boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldSQ) throws ServerArchipelException;

	// The scheduled processes below work on the plant's data and interface folders (some still call
	// procedures of the database's plant process package, PACK_PLANTPROCESS).

	void processExportInvoicesToGP(PlantProcess plantProcess) throws ServerArchipelException;

	void processImportCustomersOnHoldFromGP(PlantProcess plantProcess) throws ServerArchipelException;

	void processImportSalesItemCostFromGP(PlantProcess plantProcess) throws ServerArchipelException;

	void processImportDirectSalesItemFromGP(PlantProcess plantProcess) throws ServerArchipelException;

	void processExportDispatchedSalesItemToGP(PlantProcess plantProcess) throws ServerArchipelException;

	void processFillProdProcBufferSnapshot(PlantProcess plantProcess) throws ServerArchipelException;

	void processGenerateDeliveryLot(PlantProcess plantProcess) throws ServerArchipelException;

	void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws ServerArchipelException;

	void processChargeToProductWeekly(PlantProcess plantProcess) throws ServerArchipelException;

	void processChargeToProductDaily(PlantProcess plantProcess) throws ServerArchipelException;

	/**
	 * From here on the processes take plain ids and throw SQLException, not
	 * ServerArchipelException, so callers must catch the driver's exception themselves.
	 */
	void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException;

	void processUpdateDeliveryDate(long plantProcessId) throws SQLException;

	void processScrutiny(long plantId, long plantProcessId) throws SQLException;

	void processAddORDVToExistingPN(long plantId) throws SQLException;

	void processDetermineSlowFastMovers(long plantProcessId) throws SQLException;

	void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException;

	/**
	 * These two take only the plant id and report failures as ServerArchipelException again.
	 */
	void processImportPERLStockCounts(long plantId) throws ServerArchipelException;

	void processDeliveryEfficiencyCheck(long plantId) throws ServerArchipelException;
}
