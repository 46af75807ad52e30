/*
 * Carries the data of one wearer's employment: delivery and distribution point, garment dispenser,
 * locker, three lettering lines, a card number, a function, a current price, default prices and
 * inventory lines. Fields are set and read through plain accessors that store and return the very
 * objects passed in, so lists handed over stay shared with the caller. fillDefaultValues is the
 * only method with logic; it prepares a new employment by settling the sequence number and the
 * flag.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DeliveryPoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.PersistentObject;

/**
 * WearerEmployment business object.
 */
public class WearerEmployment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WearerEmployment() {
	}

	public WearerEmployment(long id) {
		super(id);
	}

	/**
	 * Single current price, separate from the defaultPrices list; setting one does not change the
	 * other.
	 */
	private WearerEmpPrice actualPrice;
	private DeliveryPoint deliveryPoint;
	private DistributionPoint distributionPoint;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private GarmentDispenser garmentDispenser;
	private Locker locker;
	/**
	 * Starts at 0 and is raised to 1 by fillDefaultValues unless a caller set another value first.
	 */
	private short sequenceNumber;
	private WearerFunction wearerFunction;
	/**
	 * Declared as ArrayList, so the setter accepts only that type; the list is stored as given,
	 * not copied.
	 */
	private ArrayList<WearerInventory> wearerInventories;
	private Wearer wearer;
	private String cardNumber;
	/**
	 * Set to 'I' by fillDefaultValues; other values come only through setDbFlag.
	 */
	private char dbFlag;
	private List<WearerEmpPrice> defaultPrices;
	private int dispenseCredit;
	/**
	 * Timestamp keeps the time of day, unlike the java.sql.Date start dates on the price classes.
	 */
	private Timestamp flagStartDate;
	private Flag flag;

	public WearerEmpPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(WearerEmpPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public GarmentDispenser getGarmentDispenser() {
		return garmentDispenser;
	}

	public void setGarmentDispenser(GarmentDispenser garmentDispenser) {
		this.garmentDispenser = garmentDispenser;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}

	/**
	 * Returns the stored list itself; adding to it changes this employment's inventory lines, and
	 * it is null until set.
	 */
	public ArrayList<WearerInventory> getWearerInventories() {
		return wearerInventories;
	}

	public void setWearerInventories(ArrayList<WearerInventory> wearerInventories) {
		this.wearerInventories = wearerInventories;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public List<WearerEmpPrice> getDefaultPrices() {
		return defaultPrices;
	}

	public void setDefaultPrices(List<WearerEmpPrice> defaultPrices) {
		this.defaultPrices = defaultPrices;
	}

	public int getDispenseCredit() {
		return dispenseCredit;
	}

	public void setDispenseCredit(int dispenseCredit) {
		this.dispenseCredit = dispenseCredit;
	}

	public Timestamp getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(Timestamp flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	/** Defaults of a new employment: the first sequence number. */
	public void fillDefaultValues() {
		// Only a zero, the field's default, is replaced; a number set earlier, even a negative
		// one, is kept, so calling this twice still leaves 1.
		if (sequenceNumber == 0) {
			sequenceNumber = 1;
		}
		// Set on every call, whatever flag was there before.
		setDbFlag('I');
	}

	/**
	 * Element type is not declared, so callers must cast what they read; this list is kept apart
	 * from wearerInventories.
	 */
	private ArrayList wearerInventoriesForProductConversion;

	public ArrayList getWearerInventoriesForProductConversion() {
		return wearerInventoriesForProductConversion;
	}

	public void setWearerInventoriesForProductConversion(ArrayList wearerInventoriesForProductConversion) {
		this.wearerInventoriesForProductConversion = wearerInventoriesForProductConversion;
	}

}
