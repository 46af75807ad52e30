/*
 * A persisted delivery note head with its lines, containers and many plain attributes, most with
 * simple getters and setters. Lines join through addPackingNoteLine, which also sets each line's
 * back reference to this note. Line ids can also be collected on their own with
 * addPackingNoteLineID. makeCopy clones the note and gives the copy its own line list. Primitive
 * fields start at zero or false and object fields at null, unless an initial value is given.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.exceptions.ServerArchipelException;

/**
 * Business object: packing note.
 */
public class PackingNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int reduceFactor;
	private DeliveryNoteRemark deliveryNoteRemark;
	private boolean calculateTransportCosts;
	private Locker noOfGarmentsInLocker;
	/**
	 * A raw list that stays null until setNoOfLockers is called.
	 */
	private ArrayList noOfLockers;
	private String parcelTraceCode;
	private WorkOrder salesNote;
	/**
	 * A raw list that starts empty. No method here adds to it, so callers fill it through the
	 * getter or the setter.
	 */
	private ArrayList allPNContainers = new ArrayList<>();
	/**
	 * Starts empty, so addPackingNoteLine works without a prior setter call.
	 */
	private ArrayList<PackingNoteLine> allPackingNoteLines = new ArrayList<>();
	/**
	 * The two ids are stored as plain longs, not loaded objects, and are zero until set.
	 */
	private long consignmentNoteID;
	private long correctionForNoteID;
	private Customer customer;
	private Date deadline;
	private Date deliveryDate;
	private Department department;
	private DistributionPoint distributionPoint;
	private ReasonCode freeOfChargeReason;
	private BusinessUnit invoiceBU;
	private int noOfInvoiceHeaderIds;
	/**
	 * An int, so PackingNoteCreator narrows the long number from the note number source into it.
	 */
	private int noteNumber;
	private int origin;
	/**
	 * Starts null and is created by the first addPackingNoteLineID call.
	 */
	private ArrayList<Long> packingNoteLinesIds;
	private PlantDepartment plantDepartment;
	private BusinessUnit processBU;
	private Date productionDate;
	private String referenceNumber;
	private String remark;
	private Route route;
	private RouteControl routeControl;
	private int sequenceNumber;
	/**
	 * Money values here are doubles, so sums of them can carry binary rounding.
	 */
	private double specialChargeAmount;
	private Status status;
	private Stop stop;
	private int stopNumber;
	private long systemUserID;
	private Timestamp timestamp;
	private boolean cleanReturn;
	private boolean cleanroomBatch;
	private boolean correctConsignmentNote;
	private boolean processed;
	private int correctedNoteNumber;
	private int dayNumber;
	private DeliveryPoint deliveryPoint;
	private boolean emailMayBeSent;
	private int emailStatus;
	private Employee employee;
	private Date endDateForUse;
	private BusinessUnit internalProcessingBU;
	private InvoiceHeader invoiceHeaderShortCut;
	private long numberOfColli;
	/**
	 * A short, with a range of -32768 to 32767.
	 */
	private short occupancy;
	private Date originalDate;
	private boolean pricesCalculated;
	private boolean showOnInvoiceAppendix;
	private double totalAmount;
	private double totalAmountExcludingVat;
	private TransportArticle transportArticle;

	public PackingNote() {
	}

	public PackingNote(long id) {
		super(id);
	}

	/**
	 * Returns the live list, so changes made by a caller change this note.
	 */
	public ArrayList getAllPNContainers() {
		return allPNContainers;
	}

	public void setAllPNContainers(ArrayList allPNContainers) {
		this.allPNContainers = allPNContainers;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<PackingNoteLine> getAllPackingNoteLines() {
		return allPackingNoteLines;
	}

	/**
	 * An ArrayList is stored as given and stays shared with the caller. Any other List is copied
	 * into a new ArrayList, so List.of(a, b) becomes a mutable list of two. Null is stored as
	 * null, and addPackingNoteLine then needs a list to be set again.
	 */
	public void setAllPackingNoteLines(List<PackingNoteLine> allPackingNoteLines) {
		this.allPackingNoteLines = allPackingNoteLines == null || allPackingNoteLines instanceof ArrayList
				? (ArrayList<PackingNoteLine>) allPackingNoteLines : new ArrayList<>(allPackingNoteLines);
	}

	public long getConsignmentNoteID() {
		return consignmentNoteID;
	}

	public void setConsignmentNoteID(long consignmentNoteID) {
		this.consignmentNoteID = consignmentNoteID;
	}

	public long getCorrectionForNoteID() {
		return correctionForNoteID;
	}

	public void setCorrectionForNoteID(long correctionForNoteID) {
		this.correctionForNoteID = correctionForNoteID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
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

	public ReasonCode getFreeOfChargeReason() {
		return freeOfChargeReason;
	}

	public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
		this.freeOfChargeReason = freeOfChargeReason;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public int getNoOfInvoiceHeaderIds() {
		return noOfInvoiceHeaderIds;
	}

	public void setNoOfInvoiceHeaderIds(int noOfInvoiceHeaderIds) {
		this.noOfInvoiceHeaderIds = noOfInvoiceHeaderIds;
	}

	public int getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(int noteNumber) {
		this.noteNumber = noteNumber;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	/**
	 * Null until addPackingNoteLineID or the setter has run, so callers must handle null.
	 */
	public ArrayList<Long> getPackingNoteLinesIds() {
		return packingNoteLinesIds;
	}

	public void setPackingNoteLinesIds(ArrayList<Long> packingNoteLinesIds) {
		this.packingNoteLinesIds = packingNoteLinesIds;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Zero until set, and nothing here adds it into the totals.
	 */
	public double getSpecialChargeAmount() {
		return specialChargeAmount;
	}

	public void setSpecialChargeAmount(double specialChargeAmount) {
		this.specialChargeAmount = specialChargeAmount;
	}

	/**
	 * Null until set. PackingNoteCreator copies it from the generation request.
	 */
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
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

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public boolean isCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(boolean cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public boolean isCorrectConsignmentNote() {
		return correctConsignmentNote;
	}

	public void setCorrectConsignmentNote(boolean correctConsignmentNote) {
		this.correctConsignmentNote = correctConsignmentNote;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getCorrectedNoteNumber() {
		return correctedNoteNumber;
	}

	public void setCorrectedNoteNumber(int correctedNoteNumber) {
		this.correctedNoteNumber = correctedNoteNumber;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public boolean isEmailMayBeSent() {
		return emailMayBeSent;
	}

	public void setEmailMayBeSent(boolean emailMayBeSent) {
		this.emailMayBeSent = emailMayBeSent;
	}

	/**
	 * An int code kept apart from emailMayBeSent, and nothing here keeps the two in step.
	 */
	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Date getEndDateForUse() {
		return endDateForUse;
	}

	public void setEndDateForUse(Date endDateForUse) {
		this.endDateForUse = endDateForUse;
	}

	public BusinessUnit getInternalProcessingBU() {
		return internalProcessingBU;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public InvoiceHeader getInvoiceHeaderShortCut() {
		return invoiceHeaderShortCut;
	}

	public void setInvoiceHeaderShortCut(InvoiceHeader invoiceHeaderShortCut) {
		this.invoiceHeaderShortCut = invoiceHeaderShortCut;
	}

	/**
	 * A long, unlike the other counts, which are int or short.
	 */
	public long getNumberOfColli() {
		return numberOfColli;
	}

	public void setNumberOfColli(long numberOfColli) {
		this.numberOfColli = numberOfColli;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public Date getOriginalDate() {
		return originalDate;
	}

	public void setOriginalDate(Date originalDate) {
		this.originalDate = originalDate;
	}

	public boolean isPricesCalculated() {
		return pricesCalculated;
	}

	public void setPricesCalculated(boolean pricesCalculated) {
		this.pricesCalculated = pricesCalculated;
	}

	public boolean isShowOnInvoiceAppendix() {
		return showOnInvoiceAppendix;
	}

	public void setShowOnInvoiceAppendix(boolean showOnInvoiceAppendix) {
		this.showOnInvoiceAppendix = showOnInvoiceAppendix;
	}

	/**
	 * Both totals are set from outside and are never computed from the lines here, so they can
	 * differ from the line data.
	 */
	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getTotalAmountExcludingVat() {
		return totalAmountExcludingVat;
	}

	public void setTotalAmountExcludingVat(double totalAmountExcludingVat) {
		this.totalAmountExcludingVat = totalAmountExcludingVat;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	/**
	 * Sets the back reference before adding, so the line points to this note once it is in the
	 * list. Nothing checks for duplicates, so adding a line twice lists it twice.
	 */
	public void addPackingNoteLine(PackingNoteLine packingNoteLine) throws ServerArchipelException {
		packingNoteLine.setPackingNote(this);
		allPackingNoteLines.add(packingNoteLine);
	}

	/**
	 * Records only the line's id. The line does not go into allPackingNoteLines, and its note
	 * reference is left unchanged. Duplicate ids are kept.
	 */
	public void addPackingNoteLineID(PackingNoteLine packingNoteLine) throws ServerArchipelException {
		if (packingNoteLinesIds == null) {
			packingNoteLinesIds = new ArrayList<>();
		}
		packingNoteLinesIds.add(packingNoteLine.getID());
	}

	/**
	 * Only the line list is replaced with a new one, so adding or removing lines on the copy
	 * leaves the original's list alone. The line objects are still shared and keep the note they
	 * were set on. The other lists stay as clone left them.
	 */
	public PackingNote makeCopy() {
		PackingNote copy = (PackingNote) clone();
		copy.allPackingNoteLines = new ArrayList<>(allPackingNoteLines);
		return copy;
	}

	public String getParcelTraceCode() {
		return parcelTraceCode;
	}

	public void setParcelTraceCode(String parcelTraceCode) {
		this.parcelTraceCode = parcelTraceCode;
	}

	public WorkOrder getSalesNote() {
		return salesNote;
	}

	public void setSalesNote(WorkOrder salesNote) {
		this.salesNote = salesNote;
	}

	public boolean isCalculateTransportCosts() {
		return calculateTransportCosts;
	}

	public void setCalculateTransportCosts(boolean calculateTransportCosts) {
		this.calculateTransportCosts = calculateTransportCosts;
	}

	public Locker getNoOfGarmentsInLocker() {
		return noOfGarmentsInLocker;
	}

	public void setNoOfGarmentsInLocker(Locker noOfGarmentsInLocker) {
		this.noOfGarmentsInLocker = noOfGarmentsInLocker;
	}

	/**
	 * May return null, since the field has no initial value.
	 */
	public ArrayList getNoOfLockers() {
		return noOfLockers;
	}

	public void setNoOfLockers(ArrayList noOfLockers) {
		this.noOfLockers = noOfLockers;
	}

	public DeliveryNoteRemark getDeliveryNoteRemark() {
		return deliveryNoteRemark;
	}

	public void setDeliveryNoteRemark(DeliveryNoteRemark deliveryNoteRemark) {
		this.deliveryNoteRemark = deliveryNoteRemark;
	}

	/**
	 * An int that is zero until set, and nothing here checks its range.
	 */
	public int getReduceFactor() {
		return reduceFactor;
	}

	public void setReduceFactor(int reduceFactor) {
		this.reduceFactor = reduceFactor;
	}

}
