/*
 * Records one truck of a plant: its code, barcode, description, default driver, capacity limits,
 * mileage and service data, the stock room and location tied to it, and its safety checks. The
 * class only stores values through getters and setters. It does not compare mileage with
 * nextServiceDueMilage or any dates with each other, so deciding when service is due is left to
 * callers.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

/**
 * Business object: truck.
 */
public class Truck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Created as an empty list whose element type this class does not fix, so callers must know
	 * what they put in and cast on reading. The getter returns this same list rather than a copy.
	 */
	private ArrayList allSafetyChecks = new ArrayList<>();
	private String code;
	private Employee defaultDriver;
	private String description;
	private Date lastCheckDate;
	private Timestamp lastServiceTimestamp;
	private SysUserProfile lastServiceUser;
	/**
	 * maxContainers and maxWeight are stored limits only; nothing in this class counts or weighs a
	 * load against them.
	 */
	private int maxContainers;
	private double maxWeight;
	private double mileage;
	/**
	 * nextServiceDueDate and nextServiceDueMilage are held independently, and either can be set
	 * without the other.
	 */
	private Date nextServiceDueDate;
	private double nextServiceDueMilage;
	private Plant plant;
	private String serviceRemark;
	/**
	 * stockRoom and stockRoomLocation are separate references, and this class does not check that
	 * the location belongs to the stock room.
	 */
	private StockRoom stockRoom;
	private StockRoomLocation stockRoomLocation;
	private String truckBarCode;
	/**
	 * Defaults to false, so a new Truck counts as inactive until setActive(true) is called.
	 */
	private boolean active;
	private long systemUserID;
	private Timestamp timestamp;

	public Truck() {
	}

	/**
	 * Passes the id to PersistentObject. The other fields keep their Java defaults, and the safety
	 * check list starts empty.
	 */
	public Truck(long id) {
		super(id);
	}

	public ArrayList getAllSafetyChecks() {
		return allSafetyChecks;
	}

	public void setAllSafetyChecks(ArrayList allSafetyChecks) {
		this.allSafetyChecks = allSafetyChecks;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Employee getDefaultDriver() {
		return defaultDriver;
	}

	public void setDefaultDriver(Employee defaultDriver) {
		this.defaultDriver = defaultDriver;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLastCheckDate() {
		return lastCheckDate;
	}

	public void setLastCheckDate(Date lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}

	public Timestamp getLastServiceTimestamp() {
		return lastServiceTimestamp;
	}

	public void setLastServiceTimestamp(Timestamp lastServiceTimestamp) {
		this.lastServiceTimestamp = lastServiceTimestamp;
	}

	public SysUserProfile getLastServiceUser() {
		return lastServiceUser;
	}

	public void setLastServiceUser(SysUserProfile lastServiceUser) {
		this.lastServiceUser = lastServiceUser;
	}

	public int getMaxContainers() {
		return maxContainers;
	}

	public void setMaxContainers(int maxContainers) {
		this.maxContainers = maxContainers;
	}

	public double getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(double maxWeight) {
		this.maxWeight = maxWeight;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public Date getNextServiceDueDate() {
		return nextServiceDueDate;
	}

	public void setNextServiceDueDate(Date nextServiceDueDate) {
		this.nextServiceDueDate = nextServiceDueDate;
	}

	public double getNextServiceDueMilage() {
		return nextServiceDueMilage;
	}

	public void setNextServiceDueMilage(double nextServiceDueMilage) {
		this.nextServiceDueMilage = nextServiceDueMilage;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getServiceRemark() {
		return serviceRemark;
	}

	public void setServiceRemark(String serviceRemark) {
		this.serviceRemark = serviceRemark;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}

	public String getTruckBarCode() {
		return truckBarCode;
	}

	public void setTruckBarCode(String truckBarCode) {
		this.truckBarCode = truckBarCode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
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

}
