/*
 * Carries the state of one route control as a persistent object: its route, plant, truck and
 * driver, its driving and packing dates, integer status codes for its processing steps, money
 * figures in pairs of total and sumInvoices fields, and printing and review flags. Every member is
 * a plain field with a getter and setter. No setter checks, converts or derives anything, and no
 * field depends on another. Callers that need figures to agree must keep them in step themselves,
 * because setting one figure never touches its counterpart.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Employee;

/**
 * Business object RouteControl.
 */
public class RouteControl extends PersistentObject {

	/**
	 * Fixed explicitly, so Java serialization keeps accepting older streams after fields are
	 * added; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its Java default: numbers 0, flags false and references null, so a
	 * status that was never set reads as 0.
	 */
	public RouteControl() {
	}

	/**
	 * Sets only the inherited ID and leaves every other field at its default, which suits an
	 * object whose only known attribute is its ID.
	 */
	public RouteControl(long id) {
		setID(id);
	}

	private Timestamp bulkPutUpFirstTimestamp;
	/**
	 * A raw list, so the compiler checks nothing about its elements; readers must cast each
	 * element to whatever type the code that filled it stored.
	 */
	private ArrayList customerIDList;
	/**
	 * A second Plant reference kept apart from plant below; the two may point at different plants,
	 * and nothing here ties them together.
	 */
	private Plant dTOPlant;
	/**
	 * Held as java.sql.Date, a date without time of day, while the start, return and deadline
	 * moments below use Timestamp.
	 */
	private Date drivingDate;
	/**
	 * Each status field is a bare int with no range check; an unset status reads 0, so it can't be
	 * told apart from a status explicitly set to 0.
	 */
	private int invoicesGenStatus;
	/**
	 * Same type as drivingDate, written with its full name; setting drivingDate never updates it,
	 * so the two can differ.
	 */
	private java.sql.Date originalDrivingDate;
	private Day packingDay;
	private int packingstatus;
	private Plant plant;
	private int pocketPCStatus;
	private Route route;
	private int scrutinyStatus;
	private int settlementstatus;
	private int soilcountstatus;
	private int straightEvenReturnStatus;
	/**
	 * The double figures from here down hold binary floating-point values, so money sums can carry
	 * small rounding errors, such as 0.1 + 0.2 giving 0.30000000000000004; compare them with a
	 * tolerance or round them before display.
	 */
	private double sumInvoicesTotalChargeCollections;
	private double totalChargeMinusAdj;
	private double totalChargePayThisAmnt;
	private double totalChargePlusAdj;
	private double totalChargePreBilled;
	private double totalCodDelayed;
	private double totalCodMinusAdj;
	private double totalCodPayThisAmnt;
	private double totalCodPlusAdj;
	private double totalCodPreBilled;
	/**
	 * Each of these flags reads false on a new object until its setter is called.
	 */
	private boolean onlyPickStops;
	private boolean dnNotAssigned;
	private boolean keepInProgressStatus;
	private boolean soilTicketPrinted;
	private double overageAmount;
	/**
	 * returnDate and returnTime are both full Timestamps, each carrying a date and a time; they
	 * are set independently, and nothing here combines them.
	 */
	private Timestamp returnDate;
	private int returnStatus;
	private Timestamp returnTime;
	private boolean routeListPrinted;
	private Timestamp startTime;
	private double totalCashCollected;
	private double totalChargeCollections;
	private double totalChargeUndelivered;
	private double totalCodUndelivered;
	private double voucherAmount;

	public Timestamp getBulkPutUpFirstTimestamp() {
		return bulkPutUpFirstTimestamp;
	}

	public void setBulkPutUpFirstTimestamp(Timestamp bulkPutUpFirstTimestamp) {
		this.bulkPutUpFirstTimestamp = bulkPutUpFirstTimestamp;
	}

	public ArrayList getCustomerIDList() {
		// Returns the stored list itself, not a copy, so changes a caller makes through it show in
		// this object.
		return customerIDList;
	}

	public void setCustomerIDList(ArrayList customerIDList) {
		// Stores the caller's list reference as is and accepts null; later changes the caller
		// makes to that list are seen here.
		this.customerIDList = customerIDList;
	}

	public Plant getDTOPlant() {
		return dTOPlant;
	}

	public void setDTOPlant(Plant dTOPlant) {
		this.dTOPlant = dTOPlant;
	}

	public Date getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public int getInvoicesGenStatus() {
		return invoicesGenStatus;
	}

	public void setInvoicesGenStatus(int invoicesGenStatus) {
		this.invoicesGenStatus = invoicesGenStatus;
	}

	public java.sql.Date getOriginalDrivingDate() {
		return originalDrivingDate;
	}

	public void setOriginalDrivingDate(java.sql.Date originalDrivingDate) {
		this.originalDrivingDate = originalDrivingDate;
	}

	public Day getPackingDay() {
		return packingDay;
	}

	public void setPackingDay(Day packingDay) {
		this.packingDay = packingDay;
	}

	public int getPackingstatus() {
		return packingstatus;
	}

	public void setPackingstatus(int packingstatus) {
		this.packingstatus = packingstatus;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPocketPCStatus() {
		return pocketPCStatus;
	}

	public void setPocketPCStatus(int pocketPCStatus) {
		this.pocketPCStatus = pocketPCStatus;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getScrutinyStatus() {
		return scrutinyStatus;
	}

	public void setScrutinyStatus(int scrutinyStatus) {
		this.scrutinyStatus = scrutinyStatus;
	}

	public int getSettlementstatus() {
		return settlementstatus;
	}

	public void setSettlementstatus(int settlementstatus) {
		this.settlementstatus = settlementstatus;
	}

	public int getSoilcountstatus() {
		return soilcountstatus;
	}

	public void setSoilcountstatus(int soilcountstatus) {
		this.soilcountstatus = soilcountstatus;
	}

	public int getStraightEvenReturnStatus() {
		return straightEvenReturnStatus;
	}

	public void setStraightEvenReturnStatus(int straightEvenReturnStatus) {
		this.straightEvenReturnStatus = straightEvenReturnStatus;
	}

	public double getSumInvoicesTotalChargeCollections() {
		return sumInvoicesTotalChargeCollections;
	}

	public void setSumInvoicesTotalChargeCollections(double sumInvoicesTotalChargeCollections) {
		this.sumInvoicesTotalChargeCollections = sumInvoicesTotalChargeCollections;
	}

	public double getTotalChargeMinusAdj() {
		return totalChargeMinusAdj;
	}

	public void setTotalChargeMinusAdj(double totalChargeMinusAdj) {
		this.totalChargeMinusAdj = totalChargeMinusAdj;
	}

	public double getTotalChargePayThisAmnt() {
		return totalChargePayThisAmnt;
	}

	public void setTotalChargePayThisAmnt(double totalChargePayThisAmnt) {
		this.totalChargePayThisAmnt = totalChargePayThisAmnt;
	}

	public double getTotalChargePlusAdj() {
		return totalChargePlusAdj;
	}

	public void setTotalChargePlusAdj(double totalChargePlusAdj) {
		this.totalChargePlusAdj = totalChargePlusAdj;
	}

	public double getTotalChargePreBilled() {
		return totalChargePreBilled;
	}

	public void setTotalChargePreBilled(double totalChargePreBilled) {
		this.totalChargePreBilled = totalChargePreBilled;
	}

	public double getTotalCodDelayed() {
		return totalCodDelayed;
	}

	public void setTotalCodDelayed(double totalCodDelayed) {
		this.totalCodDelayed = totalCodDelayed;
	}

	public double getTotalCodMinusAdj() {
		return totalCodMinusAdj;
	}

	public void setTotalCodMinusAdj(double totalCodMinusAdj) {
		this.totalCodMinusAdj = totalCodMinusAdj;
	}

	public double getTotalCodPayThisAmnt() {
		return totalCodPayThisAmnt;
	}

	public void setTotalCodPayThisAmnt(double totalCodPayThisAmnt) {
		this.totalCodPayThisAmnt = totalCodPayThisAmnt;
	}

	public double getTotalCodPlusAdj() {
		return totalCodPlusAdj;
	}

	public void setTotalCodPlusAdj(double totalCodPlusAdj) {
		this.totalCodPlusAdj = totalCodPlusAdj;
	}

	public double getTotalCodPreBilled() {
		return totalCodPreBilled;
	}

	public void setTotalCodPreBilled(double totalCodPreBilled) {
		this.totalCodPreBilled = totalCodPreBilled;
	}

	/**
	 * Uses the has prefix rather than is, so JavaBeans introspection, which looks for get or is,
	 * does not pair it with setOnlyPickStops as a readable property.
	 */
	public boolean hasOnlyPickStops() {
		return onlyPickStops;
	}

	public void setOnlyPickStops(boolean onlyPickStops) {
		this.onlyPickStops = onlyPickStops;
	}

	public boolean isDnNotAssigned() {
		return dnNotAssigned;
	}

	public void setDnNotAssigned(boolean dnNotAssigned) {
		this.dnNotAssigned = dnNotAssigned;
	}

	public boolean isKeepInProgressStatus() {
		// keepInProgressStatus is only a stored flag; this class does not act on it when other
		// statuses change.
		return keepInProgressStatus;
	}

	public void setKeepInProgressStatus(boolean keepInProgressStatus) {
		this.keepInProgressStatus = keepInProgressStatus;
	}

	public boolean isSoilTicketPrinted() {
		return soilTicketPrinted;
	}

	public void setSoilTicketPrinted(boolean soilTicketPrinted) {
		this.soilTicketPrinted = soilTicketPrinted;
	}

	public double getOverageAmount() {
		return overageAmount;
	}

	public void setOverageAmount(double overageAmount) {
		this.overageAmount = overageAmount;
	}

	public Timestamp getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Timestamp returnDate) {
		this.returnDate = returnDate;
	}

	public int getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(int returnStatus) {
		this.returnStatus = returnStatus;
	}

	public Timestamp getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(Timestamp returnTime) {
		this.returnTime = returnTime;
	}

	public boolean isRouteListPrinted() {
		return routeListPrinted;
	}

	public void setRouteListPrinted(boolean routeListPrinted) {
		this.routeListPrinted = routeListPrinted;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public double getTotalCashCollected() {
		return totalCashCollected;
	}

	public void setTotalCashCollected(double totalCashCollected) {
		this.totalCashCollected = totalCashCollected;
	}

	public double getTotalChargeCollections() {
		return totalChargeCollections;
	}

	public void setTotalChargeCollections(double totalChargeCollections) {
		this.totalChargeCollections = totalChargeCollections;
	}

	public double getTotalChargeUndelivered() {
		return totalChargeUndelivered;
	}

	public void setTotalChargeUndelivered(double totalChargeUndelivered) {
		this.totalChargeUndelivered = totalChargeUndelivered;
	}

	public double getTotalCodUndelivered() {
		return totalCodUndelivered;
	}

	public void setTotalCodUndelivered(double totalCodUndelivered) {
		this.totalCodUndelivered = totalCodUndelivered;
	}

	public double getVoucherAmount() {
		return voucherAmount;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	/**
	 * truck and packingDeadline are declared apart from the other fields but behave the same way:
	 * they are stored and returned unchanged.
	 */
	private Truck truck;
	private Timestamp packingDeadline;

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public Timestamp getPackingDeadline() {
		return packingDeadline;
	}

	public void setPackingDeadline(Timestamp packingDeadline) {
		this.packingDeadline = packingDeadline;
	}

	/**
	 * The sumInvoices figures below are separate fields from the matching total figures above, for
	 * example totalCodPlusAdj and sumInvoicesTotalCODPlusAdj; setting one leaves the other as it
	 * was, so both must be set to keep them comparable.
	 */
	private Employee driver;
	private double sumInvoicesTotalCODPlusAdj;
	private double sumInvoicesTotalCODMinusAdj;
	private double sumInvoicesTotalChargePlusAdj;
	private double sumInvoicesTotalChargeMinusAdj;
	private double sumInvoicesCODPayThisAmnt;
	/**
	 * sumInvoicesChargePayThisAmnt and sumInvoicesCODPayThisAmnt sit beside totalChargePayThisAmnt
	 * and totalCodPayThisAmnt; the letter case of COD differs between the two sets of names, so
	 * search for both spellings when tracing a figure.
	 */
	private double sumInvoicesChargePayThisAmnt;
	private double sumInvoicesTotalCODUndelivered;
	private double sumInvoicesTotalChargeUndelivered;
	private double sumInvoicesTotalCODDelayed;

	public Employee getDriver() {
		return driver;
	}

	public void setDriver(Employee driver) {
		this.driver = driver;
	}

	public double getSumInvoicesTotalCODPlusAdj() {
		return sumInvoicesTotalCODPlusAdj;
	}

	public void setSumInvoicesTotalCODPlusAdj(double sumInvoicesTotalCODPlusAdj) {
		this.sumInvoicesTotalCODPlusAdj = sumInvoicesTotalCODPlusAdj;
	}

	public double getSumInvoicesTotalCODMinusAdj() {
		return sumInvoicesTotalCODMinusAdj;
	}

	public void setSumInvoicesTotalCODMinusAdj(double sumInvoicesTotalCODMinusAdj) {
		this.sumInvoicesTotalCODMinusAdj = sumInvoicesTotalCODMinusAdj;
	}

	public double getSumInvoicesTotalChargePlusAdj() {
		return sumInvoicesTotalChargePlusAdj;
	}

	public void setSumInvoicesTotalChargePlusAdj(double sumInvoicesTotalChargePlusAdj) {
		this.sumInvoicesTotalChargePlusAdj = sumInvoicesTotalChargePlusAdj;
	}

	public double getSumInvoicesTotalChargeMinusAdj() {
		return sumInvoicesTotalChargeMinusAdj;
	}

	public void setSumInvoicesTotalChargeMinusAdj(double sumInvoicesTotalChargeMinusAdj) {
		this.sumInvoicesTotalChargeMinusAdj = sumInvoicesTotalChargeMinusAdj;
	}

	public double getSumInvoicesCODPayThisAmnt() {
		return sumInvoicesCODPayThisAmnt;
	}

	public void setSumInvoicesCODPayThisAmnt(double sumInvoicesCODPayThisAmnt) {
		this.sumInvoicesCODPayThisAmnt = sumInvoicesCODPayThisAmnt;
	}

	public double getSumInvoicesChargePayThisAmnt() {
		return sumInvoicesChargePayThisAmnt;
	}

	public void setSumInvoicesChargePayThisAmnt(double sumInvoicesChargePayThisAmnt) {
		this.sumInvoicesChargePayThisAmnt = sumInvoicesChargePayThisAmnt;
	}

	public double getSumInvoicesTotalCODUndelivered() {
		return sumInvoicesTotalCODUndelivered;
	}

	public void setSumInvoicesTotalCODUndelivered(double sumInvoicesTotalCODUndelivered) {
		this.sumInvoicesTotalCODUndelivered = sumInvoicesTotalCODUndelivered;
	}

	public double getSumInvoicesTotalChargeUndelivered() {
		return sumInvoicesTotalChargeUndelivered;
	}

	public void setSumInvoicesTotalChargeUndelivered(double sumInvoicesTotalChargeUndelivered) {
		this.sumInvoicesTotalChargeUndelivered = sumInvoicesTotalChargeUndelivered;
	}

	public double getSumInvoicesTotalCODDelayed() {
		return sumInvoicesTotalCODDelayed;
	}

	public void setSumInvoicesTotalCODDelayed(double sumInvoicesTotalCODDelayed) {
		this.sumInvoicesTotalCODDelayed = sumInvoicesTotalCODDelayed;
	}
}
