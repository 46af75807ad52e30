/*
 * Extends the generic Characteristic delegate with bulk loaders over maps, a detail loader, and
 * list queries for treatment scans, flex fields, dialogs and characteristic templates. All of them
 * may throw ServerArchipelException.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.util.SelectionCriteria;
import java.util.Map;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.Characteristic;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Characteristic rows.
 */
public interface IPDCharacteristic extends IPersistenceDelegate<Characteristic> {

	/**
	 * Both bulk loaders take a map keyed by Long and return nothing, so the map passed in is their
	 * only input and output channel in the signature.
	 */
	void loadCharacteristicsPredefValuesForMultipleCharacteristics(Map<Long,CharacteristicsTemplateLine> characteristicsTemplateLinesMap) throws ServerArchipelException;
	void loadDescriptionObjectsForMultipleCharacteristics(Map<Long,CharacteristicsTemplateLine> characteristicsTemplateLinesMap) throws ServerArchipelException;

	/**
	 * Takes the generic PersistentObject type rather than Characteristic, together with a flag for
	 * dummy predefined values.
	 */
	void loadCharacteristicDetails(PersistentObject po, boolean includeDummyPredefinedValues) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, so callers must cast the elements themselves.
	 */
	ArrayList getAllCharacteristicsForMaintainTreatmentScans() throws ServerArchipelException;
	/**
	 * The treatment type IDs arrive as a single String, and onlyActive is a boxed Boolean, so null
	 * can be passed for it.
	 */
	ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(String treatmentTypeIDs, Boolean onlyActive) throws ServerArchipelException;
	void loadAllForMultipleParents(Map<Long, Characteristic> hmCharacteristics) throws ServerArchipelException;
	/**
	 * Filtered by a SelectionCriteria; the dialog variant below takes only a dialog ID and returns
	 * Characteristic rather than template lines.
	 */
	ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList<Characteristic> getAllFlexFieldsForDialog(long dialogID) throws ServerArchipelException;
	ArrayList<Characteristic> selectAllCharacteristicsFromCharacteristicTemplate(long characteristicTemplate_id) throws ServerArchipelException;

}
