package obvatia.dal.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.CleanUpScanConfiguration;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public interface IPDScan extends IPersistenceDelegate<Scan> {
	
	/**
	 * Return number of scans made at specified plant for specified year
	 * 1) plantId = -1 => for all plants
	 * 2) year = -1 => for current year (from today)
	 * @param year
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getDayTotal(int year, long plantId) throws ServerArchipelException;
	
	/**
	 * Returns the number of scans for a particular plant.
	 * 
	 * @param plantID
	 * @return long
	 * @throws ServerArchipelException
	 */
	public long getNrOfScansPerPlant( long plantID ) throws ServerArchipelException;
	
	/**
	 * This can only be called on a specific database
	 * 
	 * @param includeHistory
	 * @param plantID
	 * @param archiveDate
	 * @param pickupScanPoolID
	 * @param scanRetainMonths
	 * @return int
	 * @throws ServerArchipelException
	 */
	public int callCleanUpProcedure(boolean includeHistory, long plantID, Date archiveDate, long pickupScanPoolID, int scanRetainMonths) throws ServerArchipelException;

	/**
	 * Returns the clean up scan configurations for the given arguments.
	 * 
	 * @param type
	 * @param status
	 * @param plantID
	 * @return ArrayList of CleanUpScanConfiguration
	 * @throws ServerArchipelException
	 */
	public ArrayList<CleanUpScanConfiguration> getCleanUpScanConfigurations(int type, int status, long plantID) throws ServerArchipelException;

	/**
	 * Returns the number of scans that contain a specific batchnumber for a particular plant.
	 * 
	 * @param plantID
	 * @param batchNumber
	 * @param cleanroomCode
	 * @return long
	 * @throws ServerArchipelException
	 */
	public long getNoOfScansPerCleanroomBatch( long plantID, String batchNumber, String cleanroomCode ) throws ServerArchipelException;
	
	/**
	 * Return number of uniqueItems for given plant and active BU
	 * whose isReplacement is true
	 * 
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNoOfUniqueItemNonPoolForReplacementFlag(long plantId) throws ServerArchipelException;

	/**
	 * Return number of uniqueItems for given plant and active BU
	 * whose isChargedForLoss is true
	 * 
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNoOfUniqueItemNonPool_ChargedForLoss (long plantId) throws ServerArchipelException;

	/**
	 * load lost info for this scan
	 * @param scan
	 * @throws ServerArchipelException
	 */
	public void loadInfoForTreatmentScan (Scan scan) throws ServerArchipelException;
	
	/**
	 * Given a uniqueItem ID, return the last Scan date. 
	 * 
	 * @param uniqueItemId
	 * @return timestamp
	 * @throws ServerArchipelException
	 */
	public Timestamp getlastScanForUniqueItem (long uniqueItemId) throws ServerArchipelException;
	
	/**
	 * Return number of uniqueItems, for given plant and active BU
	 * whose boolean field flag is true
	 * 
	 * @param plantId
	 * @param flag
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getNoOfUniqueItemNonPoolForFlag (long plantId, boolean flag) throws ServerArchipelException;
	
	/**
	 * Return number of nonUniqueItems, for given plant and active BU
	 * whose boolean field flag is true
	 * 
	 * @param plantId
	 * @param flag
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getNoOfNonUniqueItemForFlag (long plantId, boolean flag) throws ServerArchipelException;
	
	/**
	 * Delete first inserted += 3 lines of OutScan with given code + pool = (bulk with value =0) 
	 * + OutOfServiceBook = Complaint 
	 * when a billing, received from the core, was cancelled. 
	 * @param outDeliveryId	= corresponding outOfServiceBook record with given uniqueItem, which has deliveryJournalID != null
	 * @throws ServerArchipelException
	 */
	public void deleteCancelledScanFromOSB (long outDeliveryId) throws ServerArchipelException;

	/**
	 * Return an arrayList of scanHistory, for the given arguments: uniqueItemId/nonUniqueItemId, scanPurpose    
	 * 
	 * @param uniqueItemId
	 * @param scanPurpose
	 * @return ArrayList scans
	 * @throws ServerArchipelException
	 */
	public ArrayList getScanHistory (long uniqueItemId, int scanPurpose) throws ServerArchipelException;
	
	/**
	 * Update the linkTransaction for the given scan.
	 * @param scanId
	 * @param linkTransaction 
	 * @param linkAction = userId
	 * @param creationDate
	 * @throws ServerArchipelException
	 */
	public void updateTransactionForLastScan (long scanId, long linkTransaction, long linkAction, long creationDate) throws ServerArchipelException;
	
	/**
	 * Get the treatmentScan info of the given scan.
	 * @param scanId
	 * @return TreatmentScan
	 * @throws ServerArchipelException
	 */
	public TreatmentScan getTreatmentScanInfo (long scanId) throws ServerArchipelException;
	
	/**
	 * Get the characteristics for the given treatmentScan.
	 * @param treatmentScanId
	 * @return ArrayList (ArrayList of Characteristic and Double for each char)
	 * @throws ServerArchipelException
	 */
	public ArrayList getTreatmentScanCharacteristics(long treatmentScanId) throws ServerArchipelException;
	
	/**
	 * @return LongValue = Return number of uniqueItems for given plant and active BU
	 * whose isReplacement = replacementBool
	 * + isChargedForLoss = true 
	 * + customer isDamageCharge = damageCharge
	 * This method returns uniqueItems for which the lifecyclePosition = in use by customer
	 * @param plantId
	 * @param replacementBool
	 * @param damageCharge
	 * @param forInvoiceCreation
	 * @return long
	 * @throws ServerArchipelException
	 */
	public long getNoOfUniqueItemNonPoolForReplacementFlag (long plantId, boolean replacementBool, Boolean damageCharge, boolean forInvoiceCreation) throws ServerArchipelException;
	
	/**
	 * Return number of uniqueItems for given plant and active BU
	 * whose isReplacement is true + ChargedForLoss is true
	 * @param plantId
	 * @param replacementBool
	 * @param damageCharge
	 * @return long
	 * @throws ServerArchipelException
	 */
	public long getNoOfUniqueItemNonPoolForBothReplacementFlag (long plantId, boolean replacementBool, Boolean damageCharge) throws ServerArchipelException;
	
	/**
	 * Return number of nonUniqueItems for given plant and active BU
	 * whose isReplacement is true + ChargedForLoss is true
	 * 
	 * @param plantId
	 * @param replacementBool
	 * @param damageCharge
	 * @return long
	 * @throws ServerArchipelException
	 */
	public long getNoOfNonUniqueItemForBothReplacementFlag (long plantId, boolean replacementBool, Boolean damageCharge) throws ServerArchipelException;
	
	/**
	 * Return the number of isCustomerOwned or isWearerOwned, depending on the flag field = isCustomerOwned or isWearerOwned   
	 * @param plantId
	 * @param ownership=true
	 * @return int
	 * @throws ServerArchipelException
	 */
	public int getNoOfUniqueItemsCustomerOwned(long plantId, Boolean ownership) throws ServerArchipelException;
	
	
	
	
	/**
	 * Check is the stockscan with the given code is already scanned. 
	 * 
	 * @param stockScanCode
	 * @return boolean , true if the stockscan-code is already scanned, otherwise false
	 * @throws ServerArchipelException
	 */
	public boolean isStockInventoryAlreadyScanned(String stockScanCode) throws ServerArchipelException;

	/**
	 * inserts the information of the scancode for the on-site-scan
	 * 
	 * @param siteScanCode
	 * @param linkPlant
	 * @param scanDate
	 * @param linkUser
	 * @param siteScanID
	 * @param remark
	 * @throws ServerArchipelException
	 */
	public void updateScanForOnSiteScan(String siteScanCode, long linkPlant, Timestamp scanDate, long linkUser, long siteScanID, String remark) throws ServerArchipelException ;
	
	/**
	 * Return number of nonUniqueItems for given plant and active BU
	 * whose isReplacement is true
	 * 
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getNoOfNonUniqueItemForReplacementFlag(long plantId) throws ServerArchipelException;
	
	/**
	 * Returns accounting scans, from pool "inFromCleaningGarments 
	 * 
	 * @param plantId
	 * @return List of Scan
	 * @throws ServerArchipelException
	 */
	public List<Scan> getCollectionForWNC (long plantId) throws ServerArchipelException;
	
	/**
	 * Return TRUE: ResultSet POOL + linkPoolPrevious = ID  + creationDate > TO is NOT empty
     *        FALSE: if no scan exists. 
     *        
	 * @param pickIssueScanPool
	 * @return boolean
	 * @throws ServerArchipelException
	 */
	public boolean ExistsIssueScanPool(long pickIssueScanPool) throws ServerArchipelException;

    /**
	 * Get the sort string from the database for the given params. 
	 * 
	 * @param customerId
	 * @param residId
	 * @param unloadScanId
	 * @param isDCLCheck
	 * @return String
	 * @throws ServerArchipelException
	 */
	public String getSortStringFromDB(long customerId, long residId, long unloadScanId, boolean isDCLCheck) throws ServerArchipelException;
	
	/**
	 * Import the soil scans using the given path and filename. 
	 * 
	 * @param plant
	 * @param sPath_And_Filename
	 * @throws SQLException
	 */
	public void callImportSoilScan (Plant plant, String sPath_And_Filename) throws SQLException;
	
	/**
	 * Sets a batch number to the import scan created on thePDA application.
	 * 
	 * @param scanId
	 * @param batchNumber
	 * @throws ServerArchipelException
	 */
	public void updateBatchNumberForScan(long scanId, String batchNumber) throws ServerArchipelException;

	/**
	 * Returns the last chronological scan for a specific uniqueItemId, where isDeleted=false
	 * 
	 * @param uniqueId
	 * @return Scan
	 * @throws ServerArchipelException
	 */
	public Scan getLastChronologicalScan(long uniqueId) throws ServerArchipelException;

	/**
	 * returns the Next chronological soilscan with beginbulkcode (neaderType=3) for the specified uniqueItemId
	 * 
	 * @param scanDate
	 * @param uniqueItemId
	 * @return Scan
	 * @throws ServerArchipelException
	 */
	public Scan getNextChronologicalScan(Timestamp scanDate, long uniqueItemId) throws ServerArchipelException;
	
	/**
	 * set the field nextUniqueItemScan for the last chronological scan of the given uniqueItemId
	 * 
	 * @param lastChronoScanId
	 * @param nextUniqueItemScanId
	 * @throws ServerArchipelException
	 */
	public void updateNextUniqueItemScan(long lastChronoScanId, long nextUniqueItemScanId) throws ServerArchipelException;
	
	/**
	 * Inserts the given scans for the given plant.
	 * 
	 * @param scans
	 * @param plantId
	 * @throws ServerArchipelException
	 */
	public void batchInsertScans(ArrayList<Scan> scans, long plantId) throws ServerArchipelException;

	/**
	 * Checks if a scan exists for the given uniqueItem later than the given timestamp.
	 * 
	 * @param uniqueItemId
	 * @param timestamp
	 * @return boolean
	 * @throws ServerArchipelException 
	 */
	public boolean existsLaterScan(long uniqueItemId, Timestamp timestamp) throws ServerArchipelException;
	
	/**
	 * Returns the 3 rewashes prior to the current one
	 * 
	 * @param uniqueId
	 * @return List of Timestamp
	 * @throws ServerArchipelException
	 */
	public List<Timestamp> getLastThreeRewashesForUniqueItem(long uniqueId) throws ServerArchipelException;

	/**
	 * Create a scan for the given containerContent.
	 *  
	 * @param pnContentId
	 * @param creationDate
	 * @param createdBy = linkAction
	 * @throws ServerArchipelException
	 */
	public void createScanForPNContainerContentUIForUnloadScan (long pnContentId, Timestamp creationDate, long createdBy) throws ServerArchipelException;
	
	/**
	 * Update all scans which have the given link packingNote deleted 
	 * @param noteNumber
	 * @param activePlantId
	 * @throws ServerArchipelException
	 */
	public void updateScansORPacksForCancelPackingNote(long noteNumber, long activePlantId) throws ServerArchipelException;
	
	/**
	 * Update all scans which have the given link packingNote deleted 
	 * @param noteNumber
	 * @param activePlantId
	 * @throws ServerArchipelException
	 */
	public void updateScansForCancelPackingNote(long noteNumber, long activePlantId) throws ServerArchipelException;
	
	/**
	 * Update all scans which have the given link packingNote equal to deleted 
	 * @param packingNoteId
	 * @throws ServerArchipelException
	 */
	public void updateScansforDeleteDeliveryScansForCancelPackingNote(long packingNoteId) throws ServerArchipelException;
		
	/**
	 * Return the last scannedCustomer for given entity
	 * @param uniqueId : uniqueItemId/nonUniqueItemId
	 * @param scanCode = 'code' für uniqueItem, sonst 'pool' (für nonUniqueItem).  
	 * @return customer
	 * @throws ServerArchipelException
	 */
	public Customer getLastScannedCustomer(long uniqueId,String scanCode) throws ServerArchipelException;
	
	/**
	 * Get systemUser that last marked an uniqueItem as sorted, through route control, done by bulkPacking.
	 * @param uniqueItemId
	 * @return system User
	 * @throws ServerArchipelException
	 */
	public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByRouteControlBulkPackingID (long uniqueItemId) throws ServerArchipelException;
	
	/**
	 * Get systemUser that last marked an uniqueItem as sorted, through the sorting machine.
	 * @param uniqueItemId
	 * @return system User
	 * @throws ServerArchipelException
	 */
	public long getLastSystemUserIDThatMarkedAnUniqueItemAsSortedByUniqueID (long uniqueItemId) throws ServerArchipelException;
	
	/**
	 * Get the ID of the last onSiteSoilScan 
	 * @param uniqueItemId 
	 * @return long
	 * @throws ServerArchipelException
	 */
	public long getLastOnSiteSoilScanPDA(long uniqueItemId) throws ServerArchipelException;
		
	/**
	 * Create a scan with inScan indicator and link uniqueITem to the given in/out scan
	 * Scan purpose = scanTroughPDAChange
	 * @param scanId = id of OUTSCAN 
	 * @param uniqueItemId
	 * @throws ServerArchipelException 
	 **/
	public void createScanFlagForIDA(long scanId, long uniqueItemId) throws ServerArchipelException;

	/**
	 * check if there is  an instan later then the last uItem scan
	 *  
	 * @param code
	 * @param uniqueItemId
	 * @return boolean
	 * @throws ServerArchipelException
	 */
	public boolean existsInscanAfterLastOutscanForUniqueItem(String code, long uniqueItemId) throws ServerArchipelException;

	/**
	 * We check there is no POOL = inScan and linkScanPrevious = the linkScan perv for the given uniqueItem exists.
	 * Return a boolean
	 * @param code
	 * @param uniqueItemId
	 * @param timestamp
	 * @return boolean
	 * @throws ServerArchipelException
	 */
	public boolean existsInscanForGivenScanTimestamp(String code, long uniqueItemId, Timestamp timestamp) throws ServerArchipelException;
	
	/**
	 * We check if there is a POOL = inScan by the Sorting Through PDA or a POOL = outScan for the given uniqueItem.
	 * If none returns false else return true.
	 * 
	 * @param uniqueItemId
	 * @param code
	 * @return boolean
	 * @throws ServerArchipelException
	 */		
	public boolean isPDASoilTransactionProcessed (long uniqueItemId, String code) throws ServerArchipelException;
	
    /***
     * Find the list of scan times for the  scans where 
     * code = code AND isDeleted = false 
     *  AND businessUnit = businessUnitId
     *       
     * @param sCode
     * @param businessUnitId
     * @return long List
     * @throws ServerArchipelException
     */
    public List<Long> getListOfScanTimestampsToLongForID (String sCode, long businessUnitId) throws ServerArchipelException;
}
