/*
 * A persistable predefined value of a Characteristic, kept as plain fields whose setters store
 * what they are given unchecked. It can hold a number, a string or both, with a sequence number
 * and a default flag; nothing here requires one value or allows only one default per
 * characteristic.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * CharacteristicPredefValue business object.
 */
public class CharacteristicPredefValue extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CharacteristicPredefValue() {
	}

	public CharacteristicPredefValue(long id) {
		super(id);
	}

	private char dbFlag;
	/**
	 * Boxed, so it stays null until set, and unboxing a null into a double throws
	 * NullPointerException.
	 */
	private Double numberValue;
	/**
	 * An int here, while CharacteristicsTemplateLine keeps its sequence number as a short.
	 */
	private int sequenceNumber;
	private String stringValue;
	private boolean defaultValue;
	private Characteristic characteristic;

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Double getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(Double numberValue) {
		this.numberValue = numberValue;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(Characteristic characteristic) {
		this.characteristic = characteristic;
	}

}
