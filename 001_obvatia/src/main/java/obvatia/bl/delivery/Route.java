/*
 * Carries the settings and links of one delivery route: plant, depot, district plant, driver,
 * route manager, driving day and delivery scheme, plus its route stops and inactive stops. Every
 * member is a plain field with a getter and setter and no checks, so values stay exactly as
 * callers set them. The RouteStop objects in allRouteStops point back to a Route through their
 * route and returnRoute fields, and nothing here keeps the two sides consistent when either is
 * changed.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

/**
 * Business object: route.
 */
public class Route extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int bundleTagsFlatw;
	private boolean putUpReportPerRoute;
	private DeliveryScheme deliveryScheme;
	/**
	 * Starts as an empty list, so the getter returns a list rather than null unless
	 * setAllInactiveStops is given null. Its elements are billing Stop objects, not RouteStop.
	 */
	private ArrayList<Stop> allInactiveStops = new ArrayList<>();
	/**
	 * The getter hands out this very list, so adding to or removing from it changes the route's
	 * stops directly. setAllRouteStops replaces the reference without copying the list passed in.
	 */
	private ArrayList<RouteStop> allRouteStops = new ArrayList<>();
	private int daysBeforeToGenerateGarmDelN;
	private String description;
	private Employee driver;
	private Day drivingDay;
	private Plant plant;
	/**
	 * An int, unlike the boolean putUpReportPerRoute. This class gives no meaning to its values
	 * and does not check them, and the same holds for putUpReportPerRouteStop.
	 */
	private int putUpReportPerCustomer;
	private int putUpReportPerRouteStop;
	private int routeNumber;
	/**
	 * Defaults to false, so a route built by either constructor is not a spare route until
	 * setSpareRoute(true) is called.
	 */
	private boolean spareRoute;
	private boolean splitPerPackingDept;
	private Depot depot;
	private DistrictPlant districtPlant;
	private Employee routeManager;

	public Route() {
	}

	/**
	 * Passes the id to PersistentObject. Every other field keeps its Java default (0, false or
	 * null), and the two lists start empty.
	 */
	public Route(long id) {
		super(id);
	}

	public ArrayList<Stop> getAllInactiveStops() {
		return allInactiveStops;
	}

	public void setAllInactiveStops(ArrayList<Stop> allInactiveStops) {
		this.allInactiveStops = allInactiveStops;
	}

	public ArrayList<RouteStop> getAllRouteStops() {
		return allRouteStops;
	}

	public void setAllRouteStops(ArrayList<RouteStop> allRouteStops) {
		this.allRouteStops = allRouteStops;
	}

	public int getDaysBeforeToGenerateGarmDelN() {
		return daysBeforeToGenerateGarmDelN;
	}

	public void setDaysBeforeToGenerateGarmDelN(int daysBeforeToGenerateGarmDelN) {
		this.daysBeforeToGenerateGarmDelN = daysBeforeToGenerateGarmDelN;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Employee getDriver() {
		return driver;
	}

	public void setDriver(Employee driver) {
		this.driver = driver;
	}

	public Day getDrivingDay() {
		return drivingDay;
	}

	public void setDrivingDay(Day drivingDay) {
		this.drivingDay = drivingDay;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPutUpReportPerCustomer() {
		return putUpReportPerCustomer;
	}

	public void setPutUpReportPerCustomer(int putUpReportPerCustomer) {
		this.putUpReportPerCustomer = putUpReportPerCustomer;
	}

	public int getPutUpReportPerRouteStop() {
		return putUpReportPerRouteStop;
	}

	public void setPutUpReportPerRouteStop(int putUpReportPerRouteStop) {
		this.putUpReportPerRouteStop = putUpReportPerRouteStop;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public boolean isSpareRoute() {
		return spareRoute;
	}

	public void setSpareRoute(boolean spareRoute) {
		this.spareRoute = spareRoute;
	}

	public boolean isSplitPerPackingDept() {
		return splitPerPackingDept;
	}

	public void setSplitPerPackingDept(boolean splitPerPackingDept) {
		this.splitPerPackingDept = splitPerPackingDept;
	}

	public Depot getDepot() {
		return depot;
	}

	public void setDepot(Depot depot) {
		this.depot = depot;
	}

	public DistrictPlant getDistrictPlant() {
		return districtPlant;
	}

	public void setDistrictPlant(DistrictPlant districtPlant) {
		this.districtPlant = districtPlant;
	}

	public Employee getRouteManager() {
		return routeManager;
	}

	public void setRouteManager(Employee routeManager) {
		this.routeManager = routeManager;
	}

	public int getBundleTagsFlatw() {
		return bundleTagsFlatw;
	}

	public void setBundleTagsFlatw(int bundleTagsFlatw) {
		this.bundleTagsFlatw = bundleTagsFlatw;
	}

	public boolean isPutUpReportPerRoute() {
		return putUpReportPerRoute;
	}

	public void setPutUpReportPerRoute(boolean putUpReportPerRoute) {
		this.putUpReportPerRoute = putUpReportPerRoute;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

}
