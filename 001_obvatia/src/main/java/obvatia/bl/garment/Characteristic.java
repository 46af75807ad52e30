/*
 * Describes a characteristic that can be given a value: its data type, length and decimals, an
 * optional minimum and maximum, default number and string values, a defDateValue flag, a tooltip,
 * a Dialogs reference and a list of predefined values. It extends PersistentObjectDesc and holds
 * no logic of its own beyond storing these properties.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.Dialogs;
import java.util.List;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

/**
 * Characteristic business object.
 */
public class Characteristic extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public Characteristic() {
	}

	public Characteristic(long id) {
		super(id);
	}

	/**
	 * The predefined value list is null until set; the setter keeps the given list and the getter
	 * returns it, so changes made through either reference show up in this object.
	 */
	private List<CharacteristicPredefValue> characteristicsPredefValues;
	/**
	 * datatype, decimals and length are ints that read 0 until set.
	 */
	private int datatype;
	private int decimals;
	/**
	 * defNumberValue, maxValue and minValue are nullable Double values, and unboxing an unset one
	 * into a double throws NullPointerException. The setters store each value as given, with no
	 * check against the others.
	 */
	private Double defNumberValue;
	private String defStringValue;
	private Dialogs dialog;
	private int length;
	private Double maxValue;
	private Double minValue;
	private String tooltip;
	private boolean active;
	private boolean comingFromFlexFields;
	private boolean defDateValue;
	private boolean keepValue;
	private boolean mandatory;

	public List<CharacteristicPredefValue> getCharacteristicsPredefValues() {
		return characteristicsPredefValues;
	}

	public void setCharacteristicsPredefValues(List<CharacteristicPredefValue> characteristicsPredefValues) {
		this.characteristicsPredefValues = characteristicsPredefValues;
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

	public Double getDefNumberValue() {
		return defNumberValue;
	}

	public void setDefNumberValue(Double defNumberValue) {
		this.defNumberValue = defNumberValue;
	}

	public String getDefStringValue() {
		return defStringValue;
	}

	public void setDefStringValue(String defStringValue) {
		this.defStringValue = defStringValue;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isComingFromFlexFields() {
		return comingFromFlexFields;
	}

	public void setComingFromFlexFields(boolean comingFromFlexFields) {
		this.comingFromFlexFields = comingFromFlexFields;
	}

	public boolean isDefDateValue() {
		return defDateValue;
	}

	public void setDefDateValue(boolean defDateValue) {
		this.defDateValue = defDateValue;
	}

	public boolean isKeepValue() {
		return keepValue;
	}

	public void setKeepValue(boolean keepValue) {
		this.keepValue = keepValue;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * code is declared apart from the other fields but is an ordinary property that is null until
	 * set.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
