/*
 * Persistence contract for Workstation records, covering lookups by workstation code, count info,
 * printer and label settings, signal-light and box positions, TCP-listen and UHF scan monitoring,
 * and storage of client info. Most methods key on a workstation id or code and declare
 * ServerArchipelException, but getLastCandidateWorkstationIdentifier declares plain Exception.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.WorkstationDTO;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interface used to retrieve the Workstation objects
 */
public interface IPDWorkstation extends IPersistenceDelegate<Workstation> {

    /**
     * Returns PersistentObject rather than Workstation, so callers need a cast to reach
     * Workstation members; includeOffLine widens the search to workstations that are offline.
     */
    PersistentObject getWorkstation(String workstationCode, boolean includeOffLine) throws ServerArchipelException;

    /**
     * Adds the includeInactive flag to the two-flag overload; both flags are plain booleans, so
     * their order matters when calling.
     */
    PersistentObject getWorkstation(String workstationCode, boolean includeOffLine, boolean includeInactive) throws ServerArchipelException;

    PersistentObject getWorkstation(String workstationCode) throws ServerArchipelException;

    public CountInfo getCountInfo(long workstationID) throws ServerArchipelException;

    public void updateCountInfo(CountInfo countInfo) throws ServerArchipelException;

    public long getPlantDepartmentIdForWorkstation(long workstationID) throws ServerArchipelException;

    public void updateDateLastUsed(long workstationID) throws ServerArchipelException;

    public boolean isSortingSystemAtached(long workstationId) throws ServerArchipelException;

    public String getFirstWorkstationCode(long plantID) throws ServerArchipelException;

    public int getNoOfPrintingLabelsPerWorkstation(long printerId) throws ServerArchipelException;

    void deleteOrLabelsPerWorkstation(long workstationId) throws ServerArchipelException;

    void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> alOrLabelsPerWorkStation, long workstationId) throws ServerArchipelException;

    public ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationID) throws ServerArchipelException;

    public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    public Workstation getWorkstationForSpecialScan(long personalCustomerID) throws ServerArchipelException;

    public void updateLastSpecialScan(long systemUserId, long scanID) throws ServerArchipelException;

    public void unblockAllWOinProcessAtWorkstation(long workstationID) throws ServerArchipelException;

    public boolean isWorkstationAssignedToPDA(long workstationId) throws ServerArchipelException;

    public ArrayList<String> getWorkstationCodeAndDescription(long systemUserID) throws ServerArchipelException;

    public int getNoOfWorkstationsWithPaterNoster(long businessUnitID) throws ServerArchipelException;

    public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException;

    public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException;

    /**
     * The result is keyed by Integer, and workstationUseType is an int passed beside the
     * workstation id, so the two numeric arguments must not be swapped.
     */
    HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int workstationUseType) throws ServerArchipelException;

    /**
     * Overload of the business-unit count that also narrows the count by a budget control entity
     * id.
     */
    public int getNoOfWorkstationsWithPaterNoster(long businessUnitID, long budgetControlEntityID) throws ServerArchipelException;

    /**
     * Takes three booleans, then an int, then a boolean, so a misordered call still compiles; keep
     * the argument order of the signature.
     */
    public void updateWorkstationMenuSettings(long workstationID, boolean showInventoryMenuItem, int loadOrder, boolean isRegionalCartImportDifference, boolean customerDevMode) throws ServerArchipelException;

    public List<Workstation> getWorkstationsByMultiReadTransactionType(long workstationId, long typeId) throws ServerArchipelException;

    /**
     * The result map is keyed by Workstation objects, so a lookup with a different instance
     * depends on how Workstation defines equality; the period is given as two long bounds.
     */
    public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(List<Workstation> workstations, long periodFirst, long periodSecond) throws ServerArchipelException;

    public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(List<Workstation> workstations, long period) throws ServerArchipelException;

    /**
     * Returns Integer values, so get on a workstation with no entry yields null and unboxing it to
     * int would throw NullPointerException.
     */
    public Map<Workstation, Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> workstations, long productionProcessId) throws ServerArchipelException;

    public Map<Workstation, Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> workstations, long periodStartId, long periodEndId) throws ServerArchipelException;

    /**
     * Declares plain Exception rather than ServerArchipelException, so callers must catch or
     * propagate Exception; the only input is a Locale.
     */
    public long getLastCandidateWorkstationIdentifier(Locale locale) throws Exception;

    /**
     * appVersion is a long and isAutoLabelPrinter is an int rather than a boolean, so callers pass
     * a number for the printer flag.
     */
    void storeClientInfoWorkstation(long workstationID, String macAddress, long appVersion, int isAutoLabelPrinter) throws ServerArchipelException;

    public boolean isWorkstationCodeValid(String workstationCode) throws ServerArchipelException;

    public boolean isContainerTracking(String workStationCode)throws ServerArchipelException;

    public List<Workstation> getServicedWorkstations(long workstationID) throws ServerArchipelException;

    ReportServerCluster getSpecificReportServerCluster(String key) throws ServerArchipelException;

    /**
     * Takes three Strings in a row, the workstation code, then the ip, then webDb, so swapping any
     * of them still compiles.
     */
    public PAPrinterDTO getPrintingAndProcessingInfo(String wsCode, String ip, String webDb) throws ServerArchipelException;

    public boolean existsLabelPrinterForCurtains(long workstationId) throws ServerArchipelException;

    /**
     * Takes a DTOInwatecValidationInfo alongside the workstation code and returns the same DTO
     * type.
     */
    DTOInwatecValidationInfo getWorkstationInfoForInwatec(String workstationCode, DTOInwatecValidationInfo Responseinfo) throws ServerArchipelException;

    public boolean hasLabelPrinterInWorkstation(long workstationId) throws ServerArchipelException;

    public String getLocalPrintServerDetailsForWS(long workstationId) throws ServerArchipelException;

    public List<WorkstationDTO> getAllWorkstationsForLogin() throws ServerArchipelException;

    /**
     * departmentID comes first, followed by two Strings, task and appName, whose order the
     * compiler does not check.
     */
    public MSLPrintingInfoResponseDTO getPrintingInfoForMSL(long departmentID, String task, String appName) throws ServerArchipelException;

}
