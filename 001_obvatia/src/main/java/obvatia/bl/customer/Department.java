/*
 * Holds one customer department as a persistent record: its number, description, flags, occupancy,
 * cost center, customer, plant department, room list, and raw lists of delivery days and
 * distribution points. Apart from makeDepartmentLink, every method only stores or returns a field.
 * makeDepartmentLink builds a new DepartmentLink that shares this department's ID and carries
 * copies of its number and description, plus a freshly built customer link.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;

/**
 * Department.
 */
public class Department extends PersistentObject {

	private boolean active;
	/**
	 * A raw list with no element type. The setter stores the list it is given, and
	 * getAllDeliveryDays hands back that same list object, so a caller that changes the list
	 * changes the department.
	 */
	private ArrayList allDeliveryDays;
	private boolean bulkDeliveries;
	private CostCenter costCenter;
	private Customer customer;
	private boolean delNoteToEmail;
	private String description;
	/**
	 * A raw List, stored and returned as the same object by setDistributionPoints and
	 * getDistributionPoints.
	 */
	private List distributionPoints;
	private long number;
	private short occupancy;
	private boolean standardPackAmount;
	private ArrayList<DepartmentRoom> allDepartmentRooms;
	private String legacyDepartmentCode;
	private PlantDepartment plantDepartment;
	private long transferId;

	public Department(long id) {
		super(id);
	}

	public Department() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllDeliveryDays() {
		return allDeliveryDays;
	}

	public void setAllDeliveryDays(ArrayList allDeliveryDays) {
		this.allDeliveryDays = allDeliveryDays;
	}

	public ArrayList<DepartmentRoom> getAllDepartmentRooms() {
		return allDepartmentRooms;
	}

	public void setBulkDeliveries(boolean bulkDeliveries) {
		this.bulkDeliveries = bulkDeliveries;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDelNoteToEmail(boolean delNoteToEmail) {
		this.delNoteToEmail = delNoteToEmail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List getDistributionPoints() {
		return distributionPoints;
	}

	public void setDistributionPoints(List distributionPoints) {
		this.distributionPoints = distributionPoints;
	}

	public String getLegacyDepartmentCode() {
		return legacyDepartmentCode;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public boolean isStandardPackAmount() {
		return standardPackAmount;
	}

	public void setStandardPackAmount(boolean standardPackAmount) {
		this.standardPackAmount = standardPackAmount;
	}

	public long getTransferId() {
		return transferId;
	}

	/** The link form of this department (its number, description and customer), as used in the department lists. */
	public DepartmentLink makeDepartmentLink() {
		// The link takes this department's ID, so the link and the department identify the same
		// record; only the number and description are copied, not the flags or the lists.
		DepartmentLink link = new DepartmentLink(getID());
		link.setDepartmentNumber(number);
		link.setDescription(description);
		// With no customer set, the link's customer link is left unset. Otherwise a new
		// CustomerLink is built from the customer's ID, number and name, rather than holding the
		// Customer object itself.
		if (customer != null) {
			CustomerLink customerLink = new CustomerLink(customer.getID());
			customerLink.setCustomerNumber(customer.getNumber());
			customerLink.setName(customer.getName());
			link.setCustomerLink(customerLink);
		}
		return link;
	}
}
