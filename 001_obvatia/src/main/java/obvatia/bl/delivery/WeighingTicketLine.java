/*
 * Holds the recorded data of one weighing on a weighing ticket: gross and tare weight, soil
 * portion and time, plus the container, container type, weighing category, department,
 * distribution point and invoice header it is linked to. Every property is a plain field with a
 * getter and setter, and the class derives no values of its own.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.WeighingCategory;

/**
 * Business object: weighing ticket line.
 */
public class WeighingTicketLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Container container;
	private ContainerType containerType;
	private Department department;
	private DistributionPoint distributionPoint;
	/**
	 * Gross and tare weight are stored separately, exactly as given; this class neither subtracts
	 * one from the other nor rounds either to weightDecimals.
	 */
	private double grossWeight;
	private InvoiceHeader invoiceHeader;
	/**
	 * A short holds at most 32767, so a caller narrowing a larger int into it wraps around:
	 * (short) 32768 gives -32768.
	 */
	private short sequenceNumber;
	private double soilPortion;
	private double tareWeight;
	private WeighingCategory weighingCategory;
	/**
	 * Kept as a String, unlike the numeric sequenceNumber, so it can hold any text and is null
	 * until set.
	 */
	private String weighingSequenceNr;
	private WeighingTicket weighingTicket;
	/**
	 * The setter keeps the given Timestamp instance and the getter returns that same object, so a
	 * caller that changes it also changes this line's time.
	 */
	private Timestamp weighingTimestamp;
	private int weightDecimals;

	/**
	 * The no-argument constructor leaves every reference null and every number zero; the id
	 * constructor passes the id on to PersistentObject.
	 */
	public WeighingTicketLine() {
	}

	public WeighingTicketLine(long id) {
		super(id);
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public double getSoilPortion() {
		return soilPortion;
	}

	public void setSoilPortion(double soilPortion) {
		this.soilPortion = soilPortion;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public String getWeighingSequenceNr() {
		return weighingSequenceNr;
	}

	public void setWeighingSequenceNr(String weighingSequenceNr) {
		this.weighingSequenceNr = weighingSequenceNr;
	}

	public WeighingTicket getWeighingTicket() {
		return weighingTicket;
	}

	public void setWeighingTicket(WeighingTicket weighingTicket) {
		this.weighingTicket = weighingTicket;
	}

	public Timestamp getWeighingTimestamp() {
		return weighingTimestamp;
	}

	public void setWeighingTimestamp(Timestamp weighingTimestamp) {
		this.weighingTimestamp = weighingTimestamp;
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}

	public void setWeightDecimals(int weightDecimals) {
		this.weightDecimals = weightDecimals;
	}

}
