package obvatia.bl.garment;

import java.util.List;
import obvatia.bl.PersistentObjectDesc;

/**
 * CharacteristicsTemplateLine business object.
 */
public class CharacteristicsTemplateLine extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public CharacteristicsTemplateLine() {
	}

	public CharacteristicsTemplateLine(long id) {
		super(id);
	}

	private List<CharacteristicPredefValue> characteristicsPredefValues;
	private CharacteristicsTemplate characteristicsTemplate;
	private char dbFlag;
	private short sequenceNumber;
	private boolean active;
	private int datatype;
	private int decimals;
	private boolean defDateValue;
	private double defNumberValue;
	private String defStringValue;
	private Object dialog;
	private boolean keepValue;
	private int length;
	private boolean mandatory;
	private Double maxValue;
	private Double minValue;
	private String tooltip;

	public List<CharacteristicPredefValue> getCharacteristicsPredefValues() {
		return characteristicsPredefValues;
	}

	public void setCharacteristicsPredefValues(List<CharacteristicPredefValue> characteristicsPredefValues) {
		this.characteristicsPredefValues = characteristicsPredefValues;
	}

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

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public boolean getDefDateValue() {
		return defDateValue;
	}

	public void setDefDateValue(boolean defDateValue) {
		this.defDateValue = defDateValue;
	}

	public double getDefNumberValue() {
		return defNumberValue;
	}

	public void setDefNumberValue(double defNumberValue) {
		this.defNumberValue = defNumberValue;
	}

	public String getDefStringValue() {
		return defStringValue;
	}

	public void setDefStringValue(String defStringValue) {
		this.defStringValue = defStringValue;
	}

	public Object getDialog() {
		return dialog;
	}

	public void setDialog(Object dialog) {
		this.dialog = dialog;
	}

	public boolean getKeepValue() {
		return keepValue;
	}

	public void setKeepValue(boolean keepValue) {
		this.keepValue = keepValue;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

}
