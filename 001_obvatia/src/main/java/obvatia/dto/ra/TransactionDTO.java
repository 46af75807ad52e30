/*
 * Uses one record type for every kind of transaction. The type field says which kind it is, and a
 * fixed set of context ids ties the record to a route, stop, customer, invoice, invoice line,
 * wearer and reason. The numbered long, double and string slots, plus longDate1, hold the values
 * that kind needs. Nothing in this class maps slots to meanings, so sender and receiver must
 * agree, type by type, on what each slot holds. LoadMatCarryUnitAsExtraUnitRequest carries a list
 * of these.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A transaction recorded on the Route Assistant (delivery, pick-up, invoice adjustment, payment, contact...): its type, route, stop and generic value slots.
 */
public class TransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Most fields are wrappers (Long, Integer, Double), so an unused slot or context id stays
	 * null; status and creationSystemUserID are primitives and read as 0 when unset.
	 */
	private Long transactionDtoID;
	/**
	 * An Integer rather than an int, so a transaction without a type has null here; comparing it
	 * with == to an int unboxes it and throws NullPointerException when it is null.
	 */
	private Integer type;
	private int status;
	private Long routeID;
	/**
	 * There are two separate stop references, and nothing here keeps stopID and stopDtoID in step,
	 * so a reader must decide which one to use.
	 */
	private Long stopID;
	private Long stopDtoID;
	private Long customerID;
	private Long invoiceID;
	private Long invoiceLineID;
	private Long wearerID;
	private Long wearerInvID;
	private Long reasonCodeID;
	private long creationSystemUserID;
	/**
	 * A Long rather than a date type, so this class does no date conversion or checks; it is null
	 * when unset.
	 */
	private Long creationTimestamp;
	/**
	 * Generic slots: the same slot can carry different values for different types, so reading
	 * long1 without checking type gives a value whose meaning is unknown.
	 */
	private Long long1;
	private Long long2;
	private Long long3;
	private Long long4;
	private Long long5;
	private Long long6;
	private Long long7;
	private Long long8;
	/**
	 * The only slot named as a date, kept as a Long like creationTimestamp.
	 */
	private Long longDate1;
	/**
	 * The double slots are null until set; unboxing one into a double throws NullPointerException
	 * when it is null, so check before doing arithmetic.
	 */
	private Double double1;
	private Double double2;
	private Double double3;
	private Double double4;
	private Double double5;
	private Double double6;
	/**
	 * The string slots are null until set and take any length here, so a receiver that stores them
	 * has to handle both null and long text.
	 */
	private String string1;
	private String string2;
	private String string3;
	private String string4;
	private String string5;
	/**
	 * Held as a String like the generic string slots; this class puts no limit on its size.
	 */
	private String imageSignature;

	public Long getTransactionDtoID() {
		return transactionDtoID;
	}

	public void setTransactionDtoID(Long transactionDtoID) {
		this.transactionDtoID = transactionDtoID;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Long getRouteID() {
		return routeID;
	}

	public void setRouteID(Long routeID) {
		this.routeID = routeID;
	}

	public Long getStopID() {
		return stopID;
	}

	public void setStopID(Long stopID) {
		this.stopID = stopID;
	}

	public Long getStopDtoID() {
		return stopDtoID;
	}

	public void setStopDtoID(Long stopDtoID) {
		this.stopDtoID = stopDtoID;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}

	public Long getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(Long invoiceID) {
		this.invoiceID = invoiceID;
	}

	public Long getInvoiceLineID() {
		return invoiceLineID;
	}

	public void setInvoiceLineID(Long invoiceLineID) {
		this.invoiceLineID = invoiceLineID;
	}

	public Long getWearerID() {
		return wearerID;
	}

	public void setWearerID(Long wearerID) {
		this.wearerID = wearerID;
	}

	public Long getWearerInvID() {
		return wearerInvID;
	}

	public void setWearerInvID(Long wearerInvID) {
		this.wearerInvID = wearerInvID;
	}

	public Long getReasonCodeID() {
		return reasonCodeID;
	}

	public void setReasonCodeID(Long reasonCodeID) {
		this.reasonCodeID = reasonCodeID;
	}

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public void setCreationSystemUserID(long creationSystemUserID) {
		this.creationSystemUserID = creationSystemUserID;
	}

	public Long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Long getLong1() {
		return long1;
	}

	public void setLong1(Long long1) {
		this.long1 = long1;
	}

	public Long getLong2() {
		return long2;
	}

	public void setLong2(Long long2) {
		this.long2 = long2;
	}

	public Long getLong3() {
		return long3;
	}

	public void setLong3(Long long3) {
		this.long3 = long3;
	}

	public Long getLong4() {
		return long4;
	}

	public void setLong4(Long long4) {
		this.long4 = long4;
	}

	public Long getLong5() {
		return long5;
	}

	public void setLong5(Long long5) {
		this.long5 = long5;
	}

	public Long getLong6() {
		return long6;
	}

	public void setLong6(Long long6) {
		this.long6 = long6;
	}

	public Long getLong7() {
		return long7;
	}

	public void setLong7(Long long7) {
		this.long7 = long7;
	}

	public Long getLong8() {
		return long8;
	}

	public void setLong8(Long long8) {
		this.long8 = long8;
	}

	public Long getLongDate1() {
		return longDate1;
	}

	public void setLongDate1(Long longDate1) {
		this.longDate1 = longDate1;
	}

	public Double getDouble1() {
		return double1;
	}

	public void setDouble1(Double double1) {
		this.double1 = double1;
	}

	public Double getDouble2() {
		return double2;
	}

	public void setDouble2(Double double2) {
		this.double2 = double2;
	}

	public Double getDouble3() {
		return double3;
	}

	public void setDouble3(Double double3) {
		this.double3 = double3;
	}

	public Double getDouble4() {
		return double4;
	}

	public void setDouble4(Double double4) {
		this.double4 = double4;
	}

	public Double getDouble5() {
		return double5;
	}

	public void setDouble5(Double double5) {
		this.double5 = double5;
	}

	public Double getDouble6() {
		return double6;
	}

	public void setDouble6(Double double6) {
		this.double6 = double6;
	}

	public String getString1() {
		return string1;
	}

	public void setString1(String string1) {
		this.string1 = string1;
	}

	public String getString2() {
		return string2;
	}

	public void setString2(String string2) {
		this.string2 = string2;
	}

	public String getString3() {
		return string3;
	}

	public void setString3(String string3) {
		this.string3 = string3;
	}

	public String getString4() {
		return string4;
	}

	public void setString4(String string4) {
		this.string4 = string4;
	}

	public String getString5() {
		return string5;
	}

	public void setString5(String string5) {
		this.string5 = string5;
	}

	public String getImageSignature() {
		return imageSignature;
	}

	public void setImageSignature(String imageSignature) {
		this.imageSignature = imageSignature;
	}
}
