/*
 * A persistable template holding a list of CharacteristicsTemplateLine objects plus a code, an int
 * type and a flex-fields flag. The list setter keeps the caller's reference and the getter hands
 * back that same list, so edits made through either side show in the template.
 */
package obvatia.bl.garment;

import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * CharacteristicsTemplate business object.
 */
public class CharacteristicsTemplate extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CharacteristicsTemplate() {
	}

	public CharacteristicsTemplate(long id) {
		super(id);
	}

	/**
	 * Setting this list does not set each line's characteristicsTemplate back-reference, so
	 * callers must set both sides; null until set.
	 */
	private List<CharacteristicsTemplateLine> characteristicsTemplateLines;

	public List<CharacteristicsTemplateLine> getCharacteristicsTemplateLines() {
		return characteristicsTemplateLines;
	}

	public void setCharacteristicsTemplateLines(List<CharacteristicsTemplateLine> characteristicsTemplateLines) {
		this.characteristicsTemplateLines = characteristicsTemplateLines;
	}

	private boolean comingFromFlexFields;
	private String code;
	private int type;

	public boolean isComingFromFlexFields() {
		return comingFromFlexFields;
	}

	public void setComingFromFlexFields(boolean comingFromFlexFields) {
		this.comingFromFlexFields = comingFromFlexFields;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
