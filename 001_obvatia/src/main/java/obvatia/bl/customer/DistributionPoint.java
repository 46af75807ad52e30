package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemPool;

/**
 * Distribution point.
 */
public class DistributionPoint extends PersistentObject {

	private boolean active;
	private CostCenter costCenter;
	private Date deliverRemarkEndDate;
	private DeliveryPoint deliveryPoint;
	private Department department;
	private DepartmentLink departmentLink;
	private String description;
	private DistribPointBgProtection distributionPointBgProtection;
	private long distributionPointNumber;
	private String legacyDistributionPointNumber;
	private Date packRemarkEndDate;
	private String remarkOnDeliveryNote;
	private String remarkOnPackingNote;
	private DistribPointBgProtection distribPointBgProtection;

	public DistributionPoint(long id) {
		super(id);
	}

	public DistributionPoint() {
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setDeliverRemarkEndDate(Date deliverRemarkEndDate) {
		this.deliverRemarkEndDate = deliverRemarkEndDate;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DistribPointBgProtection getDistribPointBgProtection() {
		return distribPointBgProtection;
	}

	public void setDistributionPointBgProtection(DistribPointBgProtection distributionPointBgProtection) {
		this.distributionPointBgProtection = distributionPointBgProtection;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
		this.legacyDistributionPointNumber = legacyDistributionPointNumber;
	}

	public void setPackRemarkEndDate(Date packRemarkEndDate) {
		this.packRemarkEndDate = packRemarkEndDate;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/delivery/DeliveryNoteGenerator.java:1627 001_obvatia/src/main/java/obvatia/bl/delivery/DeliveryNoteGenerator.java:2101
	public String getRemarkOnDeliveryNote(Date p0) {
		return null;
	}

	public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
		this.remarkOnDeliveryNote = remarkOnDeliveryNote;
	}

	public String getRemarkOnPackingNote() {
		return remarkOnPackingNote;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/delivery/DeliveryNoteGenerator.java:1628 001_obvatia/src/main/java/obvatia/bl/delivery/DeliveryNoteGenerator.java:2102
	public String getRemarkOnPackingNote(Date p0) {
		return null;
	}

	public void setRemarkOnPackingNote(String remarkOnPackingNote) {
		this.remarkOnPackingNote = remarkOnPackingNote;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/delivery/DeliveryNoteGenerator.java:1377 001_obvatia/src/main/java/obvatia/bl/delivery/DeliveryNoteGenerator.java:1402 001_obvatia/src/main/java/obvatia/bl/delivery/DeliveryNoteGenerator.java:1424
	public boolean compareDistributionPointAndDeliveryPoint(ArrayList<DistributionPoint> p0) {
		return false;
	}
}
