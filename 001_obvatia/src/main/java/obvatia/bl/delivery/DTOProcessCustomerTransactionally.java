/*
 * Serializable parameter bundle for processing one customer: the customer, stop and route stop,
 * delivery and bulk-delivery dates, a pack deadline, numeric department and distribution-point
 * ranges, and option flags. It also carries a DTOProcessRouteStop, so route-stop-level settings
 * travel with the customer-level ones. Getters and setters only pass references and values
 * through.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;

/**
 * Parameters and results of one packing-note generation step.
 */
public class DTOProcessCustomerTransactionally implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept separate from deliveryDate; nothing here relates the two or checks one against the
	 * other.
	 */
	private Date bulkDeliveryDate;
	private boolean checkDeliveryPoint;
	private Customer customer;
	private Date deliveryDate;
	/**
	 * Held by reference, not copied; changing the nested object changes what every holder of this
	 * bundle sees.
	 */
	private DTOProcessRouteStop dtoProcessRouteStop;
	private boolean includeHolidayUsageFactor;
	/**
	 * The department bounds are longs here, whereas DTOProcessRouteStop keeps its
	 * packing-department bounds as Strings, so a value moving between the two needs converting.
	 */
	private long maxDepartmentCode;
	/**
	 * Distribution-point number bounds; as primitives they read 0 when unset, which cannot be told
	 * apart from an explicit 0.
	 */
	private long maxDistributionPointNo;
	private long minDepartmentCode;
	private long minDistributionPointNo;
	/**
	 * A Timestamp, unlike the Date used for the pack deadline in DTOGeneratePackingNote, so it can
	 * carry a time of day.
	 */
	private Timestamp packDeadlineDate;
	private RouteStop routeStop;
	/**
	 * The flags read false when never set.
	 */
	private boolean stdDelOnly;
	private Stop stop;
	private boolean truckPosSort;

	public Date getBulkDeliveryDate() {
		return bulkDeliveryDate;
	}

	public void setBulkDeliveryDate(Date bulkDeliveryDate) {
		this.bulkDeliveryDate = bulkDeliveryDate;
	}

	public boolean isCheckDeliveryPoint() {
		return checkDeliveryPoint;
	}

	public void setCheckDeliveryPoint(boolean checkDeliveryPoint) {
		this.checkDeliveryPoint = checkDeliveryPoint;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DTOProcessRouteStop getDtoProcessRouteStop() {
		return dtoProcessRouteStop;
	}

	public void setDtoProcessRouteStop(DTOProcessRouteStop dtoProcessRouteStop) {
		this.dtoProcessRouteStop = dtoProcessRouteStop;
	}

	public boolean isIncludeHolidayUsageFactor() {
		return includeHolidayUsageFactor;
	}

	public void setIncludeHolidayUsageFactor(boolean includeHolidayUsageFactor) {
		this.includeHolidayUsageFactor = includeHolidayUsageFactor;
	}

	public long getMaxDepartmentCode() {
		return maxDepartmentCode;
	}

	public void setMaxDepartmentCode(long maxDepartmentCode) {
		this.maxDepartmentCode = maxDepartmentCode;
	}

	public long getMaxDistributionPointNo() {
		return maxDistributionPointNo;
	}

	public void setMaxDistributionPointNo(long maxDistributionPointNo) {
		this.maxDistributionPointNo = maxDistributionPointNo;
	}

	public long getMinDepartmentCode() {
		return minDepartmentCode;
	}

	public void setMinDepartmentCode(long minDepartmentCode) {
		this.minDepartmentCode = minDepartmentCode;
	}

	public long getMinDistributionPointNo() {
		return minDistributionPointNo;
	}

	public void setMinDistributionPointNo(long minDistributionPointNo) {
		this.minDistributionPointNo = minDistributionPointNo;
	}

	public Timestamp getPackDeadlineDate() {
		return packDeadlineDate;
	}

	public void setPackDeadlineDate(Timestamp packDeadlineDate) {
		this.packDeadlineDate = packDeadlineDate;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public boolean isStdDelOnly() {
		return stdDelOnly;
	}

	public void setStdDelOnly(boolean stdDelOnly) {
		this.stdDelOnly = stdDelOnly;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public boolean isTruckPosSort() {
		return truckPosSort;
	}

	public void setTruckPosSort(boolean truckPosSort) {
		this.truckPosSort = truckPosSort;
	}

}
