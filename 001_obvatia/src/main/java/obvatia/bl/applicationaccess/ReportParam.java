/*
 * Holds one parameter row for a report run: the run id, a copy number and a fixed set of typed
 * slots (one nullable whole number, seven decimals, five dates and one text) that callers fill
 * through the constructors and setters. The class only stores values and does no checking or
 * conversion, so the meaning of each slot is set by whoever writes the row and whoever reads it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.util.Date;

/**
 * One parameter row of a report run (table REPORTPARAM); the report reads the rows of its run id.
 */
public class ReportParam extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setReportRunID is called, because no constructor sets it; a row built by any
	 * constructor must be given its run before it belongs to one.
	 */
	private long reportRunID;
	private int copyNumber;
	/**
	 * A boxed Long, unlike the primitive number slots, so it can be null. The no-argument and
	 * String constructors leave it null, while the seven doubles default to 0.0 and cannot tell an
	 * unset value from a real zero.
	 */
	private Long numberValue;
	private double number1Value;
	private double number2Value;
	private double number3Value;
	private double number4Value;
	private double number5Value;
	private double number6Value;
	private double number7Value;
	private Date dateValue;
	private Date dateValue2;
	private Date dateValue3;
	private Date dateValue4;
	private Date dateValue5;
	private String stringValue;

	public ReportParam() {
	}

	public ReportParam(long numberValue) {
		this.numberValue = numberValue;
	}

	/**
	 * Like the one-argument constructor but also sets the copy number, which otherwise stays 0;
	 * for example, new ReportParam(42L, 2) gives numberValue 42 and copyNumber 2.
	 */
	public ReportParam(long numberValue, int copyNumber) {
		this.numberValue = numberValue;
		this.copyNumber = copyNumber;
	}

	public ReportParam(String stringValue) {
		this.stringValue = stringValue;
	}

	public long getReportRunID() {
		return reportRunID;
	}

	public void setReportRunID(long reportRunID) {
		this.reportRunID = reportRunID;
	}

	public int getCopyNumber() {
		return copyNumber;
	}

	public void setCopyNumber(int copyNumber) {
		this.copyNumber = copyNumber;
	}

	/**
	 * Returns null when the row was built without a number value, so unboxing the result straight
	 * into a long would throw a NullPointerException.
	 */
	public Long getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(Long numberValue) {
		this.numberValue = numberValue;
	}

	public double getNumber1Value() {
		return number1Value;
	}

	public void setNumber1Value(double number1Value) {
		this.number1Value = number1Value;
	}

	public double getNumber2Value() {
		return number2Value;
	}

	public void setNumber2Value(double number2Value) {
		this.number2Value = number2Value;
	}

	public double getNumber3Value() {
		return number3Value;
	}

	public void setNumber3Value(double number3Value) {
		this.number3Value = number3Value;
	}

	public double getNumber4Value() {
		return number4Value;
	}

	public void setNumber4Value(double number4Value) {
		this.number4Value = number4Value;
	}

	public double getNumber5Value() {
		return number5Value;
	}

	public void setNumber5Value(double number5Value) {
		this.number5Value = number5Value;
	}

	public double getNumber6Value() {
		return number6Value;
	}

	public void setNumber6Value(double number6Value) {
		this.number6Value = number6Value;
	}

	public double getNumber7Value() {
		return number7Value;
	}

	public void setNumber7Value(double number7Value) {
		this.number7Value = number7Value;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public Date getDateValue2() {
		return dateValue2;
	}

	public void setDateValue2(Date dateValue2) {
		this.dateValue2 = dateValue2;
	}

	public Date getDateValue3() {
		return dateValue3;
	}

	public void setDateValue3(Date dateValue3) {
		this.dateValue3 = dateValue3;
	}

	public Date getDateValue4() {
		return dateValue4;
	}

	public void setDateValue4(Date dateValue4) {
		this.dateValue4 = dateValue4;
	}

	public Date getDateValue5() {
		return dateValue5;
	}

	public void setDateValue5(Date dateValue5) {
		this.dateValue5 = dateValue5;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
}
