/*
 * Child delegate (IPDPOChild) for characteristics template lines. It offers bulk remove and add
 * per template, loads by parent, filtered reads of active lines, a maximum sequence number,
 * deletion by characteristic, and a bulk load into a map of templates.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.IPDPOChild;

/**
 * Persistence delegate for CharacteristicsTemplateLine rows.
 */
public interface IPDCharacteristicsTemplateLine extends IPDPOChild<CharacteristicsTemplateLine> {

	/**
	 * The remove and add methods take a raw List, so the element type is not checked at compile
	 * time.
	 */
	void removeAllCharacteristicsTemplateLines(long characteristicsTemplateID, List characteristicsTemplateLines) throws ServerArchipelException;
	void addAllCharacteristicsTemplateLines(long characteristicsTemplateID, List characteristicsTemplateLines) throws ServerArchipelException;
	ArrayList loadAllCharacteristicsTemplateLines(long parentID) throws ServerArchipelException;
	/**
	 * Overloaded: the three-argument form adds an onlyForFlexFields flag to the template ID and
	 * the onlyActive flag.
	 */
	ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive) throws ServerArchipelException;
	ArrayList<CharacteristicsTemplateLine> getAllCharacteristicTemplatesLinesActive(long characteristicTemplateID, boolean onlyActive, boolean onlyForFlexFields) throws ServerArchipelException;
	/**
	 * Returns a short, so sequence numbers handled through this call must fit the short range.
	 */
	short getMaxSequenceNumberForCharacteristicTemplateID(long characteristicTemplateID) throws ServerArchipelException;
	void deleteAllTempLinesForCharacteristicID(long characteristicID) throws ServerArchipelException;
	/**
	 * Takes a map of templates keyed by Long and returns void, unlike the per-template reads above
	 * that return lists.
	 */
	void loadAllCharacteristicTemplatesLinesActive(Map<Long, CharacteristicsTemplate> characteristicsTemplatesMap) throws ServerArchipelException;

}
