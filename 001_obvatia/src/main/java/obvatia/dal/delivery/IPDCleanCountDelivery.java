/*
 * Declares clean-count delivery persistence on top of IPersistenceDelegate typed to
 * CleanCountDelivery. It mixes JDBC-level hooks that receive a caller-prepared PreparedStatement
 * with queries and updates keyed by distribution point, delivery date, business unit, plant
 * department, cleanroom batch and packing note. The two statement-based methods throw plain
 * Exception, while the rest use ServerArchipelException.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of clean count delivery.
 */
public interface IPDCleanCountDelivery extends IPersistenceDelegate<CleanCountDelivery> {

	/**
	 * The caller prepares the statement and passes it together with the target object. The method
	 * is declared to throw any Exception, so callers must catch broadly.
	 */
	public void loadInfo(final PreparedStatement stmt, final CleanCountDelivery po) throws Exception;

	/**
	 * One method serves both paths: createOperation picks create or store, and sysUserID is passed
	 * alongside. It returns a long.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;

	/**
	 * Maps a property name to a column name and declares no checked exception.
	 */
	public String getDBColumnByProperty(String property);

	/**
	 * Returns a raw ArrayList, so elements must be cast by the caller. It takes the same seven
	 * parameters as getAllRecordsForCleanCountTable.
	 */
	public ArrayList getAllDeliveryVariationsAndCleanCounts(boolean fromCompletenessCheck, long distributionPointID, java.sql.Date deliveryDate, long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) throws ServerArchipelException;

	public ArrayList getAllRecordsForCleanCountTable(boolean fromCompletenessCheck, long distributionPointID, java.sql.Date deliveryDate, long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) throws ServerArchipelException;

	/**
	 * Returns void and declares no checked exception, so any computed amounts must end up in the
	 * passed list or its elements.
	 */
	public void calculateAmountsForDisplayInTable(ArrayList list);

	public List<CleanCountDelivery> getAmountForCleanCount(long distributionPointID, Date date, boolean calledFromScansAndCountsDialog, boolean hasInternalCalc, long processingBusinessUnitID, long internalBusinessUnitId, long productID, long sizeID, long finishingMethodID, long cleanroombatchId) throws ServerArchipelException;

	public void updateCleanCounts(List<CleanCountDelivery> cleanCounts) throws ServerArchipelException;

	public int getAllCleanCountSumForMakeDeliveryNote(java.sql.Date date, long department_id) throws ServerArchipelException;

	/**
	 * Answers one boolean for a date and distribution id, with no business-unit filter in the
	 * signature.
	 */
	public boolean existsCleanCountAndDeliveryNoteForDeliveryVar(java.sql.Date date, long distribution_id) throws ServerArchipelException;

	public void restoreCleanCounts(long packingNoteID) throws ServerArchipelException;

	/**
	 * The two booleans, checkOnPN and processed, narrow the sum beyond the product, size,
	 * finishing-method and date key.
	 */
	public int getSumForDP(long distributionPointId, long productId, long sizeDefinitionId, long finishingMethodId, java.sql.Date deliveryDate, boolean checkOnPN, boolean processed) throws ServerArchipelException;

	/**
	 * Returns a long id for a populated CleanCountDelivery rather than the object itself.
	 */
	public long getUnique(CleanCountDelivery po) throws ServerArchipelException;

	public List<CleanCountDelivery> getCleanCountDeliveriesForWorkstation(long distributionPointID, long workstationID, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Takes both a cleanroom batch id and a CleanCountDelivery together with the packing note id.
	 * The single-record variant below takes only two ids.
	 */
	public void updateCleanCountWithPNForCleanroomBatch(long packingNoteID, long cleanroomBatchID, CleanCountDelivery cleanCountDelivery) throws ServerArchipelException;

	public void updateCleanCountWithPN(long packingNoteID, long ccdID) throws ServerArchipelException;

	public List<CleanCountDelivery> getCleanCountDeliveriesForCleanroomBatch(long distributionPointID, long cleanroomBatchID, Date deliveryDate) throws ServerArchipelException;

	public List<DTOCleanCountsForPackingNote> getCleanCountsForPackingNotes(long distributionPointId, long cleanroomBatchID, Date deliveryDate) throws ServerArchipelException;

	public List<String> getCharges(DTOCleanroomBatchDetails dto, long cleanroomBatchID) throws ServerArchipelException;
}
