/*
 * Serializable description of one label print job: the target LabelPrinter, the station number and
 * the text to print, together with the system user, a timestamp and details of the item being
 * labelled. Only the implicit no-argument constructor exists, so every field begins as 0, false or
 * null and is filled through its setter, with no checks.
 */
package obvatia.dto;

import obvatia.bl.applicationaccess.LabelPrinter;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A label print job as sent to a label printer.
 */
public class DTOPrintQueue implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	/**
	 * Serializing this object also writes the referenced LabelPrinter when it is non-null, so that
	 * type must be serializable for it to succeed.
	 */
	private LabelPrinter labelPrinter;
	private String stationNumber;
	/**
	 * Stored and returned by reference, not copied, so text appended to this builder after
	 * setStringBuilderToPrint, by anyone holding it, changes what this job holds.
	 */
	private StringBuilder stringBuilderToPrint;
	private long systemUserID;
	/**
	 * A java.sql.Timestamp kept as given; null until set.
	 */
	private Timestamp timestamp;
	private long unqueItemId;
	/**
	 * An int, unlike the long IDs around it; 0 when never set.
	 */
	private int productTypeOfMerchandise;
	/**
	 * False when never set.
	 */
	private boolean qualityGradeNewGarment;
	private long uniqueItemCustomerId;
	private String primaryID;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public LabelPrinter getLabelPrinter() {
		return labelPrinter;
	}

	public void setLabelPrinter(LabelPrinter labelPrinter) {
		this.labelPrinter = labelPrinter;
	}

	public String getStationNumber() {
		return stationNumber;
	}

	public void setStationNumber(String stationNumber) {
		this.stationNumber = stationNumber;
	}

	public StringBuilder getStringBuilderToPrint() {
		return stringBuilderToPrint;
	}

	public void setStringBuilderToPrint(StringBuilder stringBuilderToPrint) {
		this.stringBuilderToPrint = stringBuilderToPrint;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public long getUnqueItemId() {
		return unqueItemId;
	}

	public void setUnqueItemId(long unqueItemId) {
		this.unqueItemId = unqueItemId;
	}

	public int getProductTypeOfMerchandise() {
		return productTypeOfMerchandise;
	}

	public void setProductTypeOfMerchandise(int productTypeOfMerchandise) {
		this.productTypeOfMerchandise = productTypeOfMerchandise;
	}

	public boolean isQualityGradeNewGarment() {
		return qualityGradeNewGarment;
	}

	public void setQualityGradeNewGarment(boolean qualityGradeNewGarment) {
		this.qualityGradeNewGarment = qualityGradeNewGarment;
	}

	public long getUniqueItemCustomerId() {
		return uniqueItemCustomerId;
	}

	public void setUniqueItemCustomerId(long uniqueItemCustomerId) {
		this.uniqueItemCustomerId = uniqueItemCustomerId;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}
}
