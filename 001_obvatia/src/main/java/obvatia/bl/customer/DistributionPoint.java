/*
 * Holds one distribution point of a department: its number, description, cost center, delivery
 * point, protection settings, transport article, correction flags and the remarks printed on
 * delivery and packing notes. The two remark getters that take a date check, each against its own
 * end date, whether the remark still applies on that date.
 * compareDistributionPointAndDeliveryPoint looks through a list for an entry with the same ID and
 * the same delivery point. Every other method only stores or returns a value.
 */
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
	/**
	 * Limits getRemarkOnDeliveryNote(Date); null means the delivery remark has no end.
	 */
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

	/**
	 * Returns the field filled by setDistributionPointBgProtection.
	 */
	public DistribPointBgProtection getDistribPointBgProtection() {
		return distributionPointBgProtection;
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

	/** The remark for the delivery note of the date: none after the remark's end date. */
	public String getRemarkOnDeliveryNote(Date date) {
		// The remark is returned while the given date is on or before the end date. Date.after
		// compares milliseconds, so a date exactly equal to the end date still gets the remark,
		// and one a millisecond later gets null. With no end date the check short-circuits and the
		// date is never read, so a null date is accepted only in that case.
		return deliverRemarkEndDate == null || !date.after(deliverRemarkEndDate) ? remarkOnDeliveryNote : null;
	}

	public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
		this.remarkOnDeliveryNote = remarkOnDeliveryNote;
	}

	public String getRemarkOnPackingNote() {
		return remarkOnPackingNote;
	}

	/** The remark for the packing note of the date: none after the remark's end date. */
	public String getRemarkOnPackingNote(Date date) {
		// Same rule as the delivery remark, but against packRemarkEndDate. The no-argument getter
		// above ignores the end date and always returns the stored remark.
		return packRemarkEndDate == null || !date.after(packRemarkEndDate) ? remarkOnPackingNote : null;
	}

	public void setRemarkOnPackingNote(String remarkOnPackingNote) {
		this.remarkOnPackingNote = remarkOnPackingNote;
	}

	/** Whether the list already holds this distribution point with the same delivery point. */
	public boolean compareDistributionPointAndDeliveryPoint(ArrayList<DistributionPoint> distributionPoints) {
		// An empty list gives false. Example: this point has ID 7 and delivery point 3. An entry
		// with ID 7 and delivery point 3 matches, but one with ID 7 and no delivery point does
		// not. When neither this point nor the entry has a delivery point, equal IDs are enough.
		for (DistributionPoint other : distributionPoints) {
			if (other.getID() == getID()
					&& (other.getDeliveryPoint() == null ? deliveryPoint == null : deliveryPoint != null && other.getDeliveryPoint().getID() == deliveryPoint.getID())) {
				return true;
			}
		}
		return false;
	}

	private boolean correctShortages;
	private boolean correctOverDeliveries;
	private int linenReduction;
	private TransportArticle transportArticle;

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public int getLinenReduction() {
		return linenReduction;
	}

	public void setLinenReduction(int linenReduction) {
		this.linenReduction = linenReduction;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}
}
