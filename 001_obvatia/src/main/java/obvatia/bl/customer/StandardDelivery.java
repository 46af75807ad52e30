/*
 * Standard delivery settings of a distribution point: the plant department, the transport article
 * and how many of it, a sequence number and the last packing date. It also holds flags for clean
 * return, sterile delivery, generating zero lines, and correcting shortages and over-deliveries.
 * No constructor is declared, so only the default one exists, and the id comes from
 * PersistentObject's no-argument constructor. The fields are plain, with getters and setters and
 * no logic of their own.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

/**
 * Standard delivery.
 */
public class StandardDelivery extends PersistentObject {

	private boolean cleanReturn;
	/**
	 * Both correction flags start as false, as every boolean of a new object does.
	 */
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private boolean deliverSterile;
	private DistributionPoint distributionPoint;
	private boolean generatingZeroLines;
	/**
	 * A java.util.Date, so it carries a time of day as well as the date. It is null until set.
	 */
	private Date lastPackingDate;
	private int linenReduction;
	/**
	 * A byte, so counts run from -128 to 127. Setting it from a larger int needs a cast, which
	 * keeps only the low 8 bits.
	 */
	private byte numberOfTransportArticles;
	private PlantDepartment plantDepartment;
	/**
	 * Also a byte, with the same range of -128 to 127.
	 */
	private byte sequenceNumber;
	private TransportArticle transportArticle;

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public boolean isDeliverSterile() {
		return deliverSterile;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public boolean isGeneratingZeroLines() {
		return generatingZeroLines;
	}

	public Date getLastPackingDate() {
		return lastPackingDate;
	}

	public int getLinenReduction() {
		return linenReduction;
	}

	public byte getNumberOfTransportArticles() {
		return numberOfTransportArticles;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public void setDeliverSterile(boolean deliverSterile) {
		this.deliverSterile = deliverSterile;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setGeneratingZeroLines(boolean generatingZeroLines) {
		this.generatingZeroLines = generatingZeroLines;
	}

	public void setLastPackingDate(Date lastPackingDate) {
		this.lastPackingDate = lastPackingDate;
	}

	public void setLinenReduction(int linenReduction) {
		this.linenReduction = linenReduction;
	}

	public void setNumberOfTransportArticles(byte numberOfTransportArticles) {
		this.numberOfTransportArticles = numberOfTransportArticles;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}
}
