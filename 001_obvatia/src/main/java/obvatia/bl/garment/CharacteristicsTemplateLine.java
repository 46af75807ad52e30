/*
 * A Characteristic that belongs to a CharacteristicsTemplate, adding a back-reference to that
 * template, a char flag and a position.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;

/**
 * CharacteristicsTemplateLine business object.
 */
public class CharacteristicsTemplateLine extends Characteristic {

	private static final long serialVersionUID = 1L;

	public CharacteristicsTemplateLine() {
	}

	public CharacteristicsTemplateLine(long id) {
		super(id);
	}

	/**
	 * Only stored here; the template's list of lines is not updated when this is set.
	 */
	private CharacteristicsTemplate characteristicsTemplate;
	private char dbFlag;
	/**
	 * A short, so an int value must be cast on the way in: 40000 becomes -25536, as Java keeps the
	 * low 16 bits.
	 */
	private short sequenceNumber;

	public CharacteristicsTemplate getCharacteristicsTemplate() {
		return characteristicsTemplate;
	}

	public void setCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate) {
		this.characteristicsTemplate = characteristicsTemplate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
