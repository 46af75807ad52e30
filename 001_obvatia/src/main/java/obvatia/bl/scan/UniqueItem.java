/*
 * Holds the state of one tracked item, mostly as plain properties, and builds new records from
 * that state: a ragged item, a scan, an issue history and an out-of-stock history. Each make
 * method creates a new record, copies the item's current fields into it and, except
 * makeRaggedItem, stamps it with the current time, without changing the item itself. Most
 * references are passed on as they are, but the ragged item and the scan receive product and size
 * as new link objects built from the id, and the scan receives its customer that way too. The
 * three list fields start empty, but their setters accept any list, including null.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.UserSession;
import obvatia.exceptions.ServerArchipelException;

/**
 * Business object: unique item.
 */
public class UniqueItem extends PersistentObject implements IUniqueItem {

	private static final long serialVersionUID = 1L;

	private StockTransferHeader stockTransferHeader;
	/**
	 * Typed only as PersistentObject, so callers that need a narrower type must cast what
	 * getStockTransferLine returns.
	 */
	private PersistentObject stockTransferLine;
	/**
	 * Raw list that getModification reads by position, element 0 being modification number 1; each
	 * element is cast to Modification there.
	 */
	private List allUniqueItemModifications = new ArrayList<>();
	/**
	 * getAllEmblems returns this same list, so changes a caller makes to it show up on the item.
	 */
	private ArrayList allEmblems = new ArrayList<>();
	private List<UniqueItemFlag> allUniqueItemFlags = new ArrayList<>();
	private BusinessUnit businessUnit;
	private Customer customer;
	private Customer dTORelatedCustomer;
	private Department department;
	/**
	 * A plain id kept beside the lastDistributionPoint object; no code here keeps the two in step.
	 */
	private long distributionPointID;
	private FinishingMethod finishingMethod;
	private Customer lastCustomer;
	private DistributionPoint lastDistributionPoint;
	/**
	 * A Timestamp with time of day, while lastInScanDate is a java.sql.Date that keeps only the
	 * day.
	 */
	private Timestamp lastOutScanDate;
	private WearerEmploymentLink lastWearerEmploymentLink;
	/**
	 * Integer rather than int, so it can hold null, unlike the int fields that default to 0.
	 */
	private Integer leaseWeeks;
	private int poolItem;
	private Status prevStatus;
	/**
	 * makeScan does not read this field; it fills the scan's previous stay from the current stay
	 * instead.
	 */
	private Stay prevStay;
	private String primaryID;
	private Product product;
	private Customer relatedCustomer;
	private WorkOrder replacementWorkOrder;
	/**
	 * makeRaggedItem copies only this one of the two residual fields onto the ragged item.
	 */
	private double residualValue;
	private double residualValueAmount;
	private String secondaryID;
	private SizeDefinition sizeDefinition;
	private int startRentFrom;
	private Status status;
	private Stay stay;
	private UniqueItem stockTransferUniqueItem;
	private Product substituteProduct;
	private SizeDefinition substituteSizeDefinition;
	private WorkOrderLine substituteWorkOrderLine;
	/**
	 * Source of issue dates, quality grade, reason code and stock room for the make methods; each
	 * one checks it for null and then leaves those fields unset.
	 */
	private UniqueItemFixedInfo uniqueItemFixedInfo;
	private UniqueItemRoute uniqueItemRoute;
	private int washesTotal;
	/**
	 * Copied into each of the four records built by the make methods.
	 */
	private boolean customerOwned;
	private boolean notDelivered;
	private boolean stockWithStandardSize;
	private boolean deliveryFromStock;
	private int idCodeSequenceNumber;
	/**
	 * Date and Timestamp fields are mixed here: the Date ones keep only the day, the Timestamp
	 * ones also keep the time.
	 */
	private Date itemInfoUpdateDate;
	private Date lastInScanDate;
	private Timestamp lastScanDate;
	private Date plannedDeliveryDate;
	private double replacementPrice;
	private Timestamp statusChangeDate;
	private Timestamp stayChangeDate;

	public UniqueItem() {
	}

	public UniqueItem(long id) {
		super(id);
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public ArrayList getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(ArrayList allEmblems) {
		this.allEmblems = allEmblems;
	}

	public List<UniqueItemFlag> getAllUniqueItemFlags() {
		return allUniqueItemFlags;
	}

	public void setAllUniqueItemFlags(List<UniqueItemFlag> allUniqueItemFlags) {
		this.allUniqueItemFlags = allUniqueItemFlags;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Customer getDTORelatedCustomer() {
		return dTORelatedCustomer;
	}

	public void setDTORelatedCustomer(Customer dTORelatedCustomer) {
		this.dTORelatedCustomer = dTORelatedCustomer;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Customer getLastCustomer() {
		return lastCustomer;
	}

	public void setLastCustomer(Customer lastCustomer) {
		this.lastCustomer = lastCustomer;
	}

	public DistributionPoint getLastDistributionPoint() {
		return lastDistributionPoint;
	}

	public void setLastDistributionPoint(DistributionPoint lastDistributionPoint) {
		this.lastDistributionPoint = lastDistributionPoint;
	}

	public Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Timestamp lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public WearerEmploymentLink getLastWearerEmploymentLink() {
		return lastWearerEmploymentLink;
	}

	public void setLastWearerEmploymentLink(WearerEmploymentLink lastWearerEmploymentLink) {
		this.lastWearerEmploymentLink = lastWearerEmploymentLink;
	}

	/**
	 * May return null; unboxing the result straight into an int then throws NullPointerException.
	 */
	public Integer getLeaseWeeks() {
		return leaseWeeks;
	}

	public void setLeaseWeeks(Integer leaseWeeks) {
		this.leaseWeeks = leaseWeeks;
	}

	public int getPoolItem() {
		return poolItem;
	}

	public void setPoolItem(int poolItem) {
		this.poolItem = poolItem;
	}

	public Status getPrevStatus() {
		return prevStatus;
	}

	public void setPrevStatus(Status prevStatus) {
		this.prevStatus = prevStatus;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
	}

	public WorkOrder getReplacementWorkOrder() {
		return replacementWorkOrder;
	}

	public void setReplacementWorkOrder(WorkOrder replacementWorkOrder) {
		this.replacementWorkOrder = replacementWorkOrder;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public double getResidualValueAmount() {
		return residualValueAmount;
	}

	public void setResidualValueAmount(double residualValueAmount) {
		this.residualValueAmount = residualValueAmount;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getStartRentFrom() {
		return startRentFrom;
	}

	public void setStartRentFrom(int startRentFrom) {
		this.startRentFrom = startRentFrom;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public UniqueItem getStockTransferUniqueItem() {
		return stockTransferUniqueItem;
	}

	public void setStockTransferUniqueItem(UniqueItem stockTransferUniqueItem) {
		this.stockTransferUniqueItem = stockTransferUniqueItem;
	}

	public Product getSubstituteProduct() {
		return substituteProduct;
	}

	public void setSubstituteProduct(Product substituteProduct) {
		this.substituteProduct = substituteProduct;
	}

	public SizeDefinition getSubstituteSizeDefinition() {
		return substituteSizeDefinition;
	}

	public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
		this.substituteSizeDefinition = substituteSizeDefinition;
	}

	public WorkOrderLine getSubstituteWorkOrderLine() {
		return substituteWorkOrderLine;
	}

	public void setSubstituteWorkOrderLine(WorkOrderLine substituteWorkOrderLine) {
		this.substituteWorkOrderLine = substituteWorkOrderLine;
	}

	public UniqueItemFixedInfo getUniqueItemFixedInfo() {
		return uniqueItemFixedInfo;
	}

	public void setUniqueItemFixedInfo(UniqueItemFixedInfo uniqueItemFixedInfo) {
		this.uniqueItemFixedInfo = uniqueItemFixedInfo;
	}

	public UniqueItemRoute getUniqueItemRoute() {
		return uniqueItemRoute;
	}

	public void setUniqueItemRoute(UniqueItemRoute uniqueItemRoute) {
		this.uniqueItemRoute = uniqueItemRoute;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isNotDelivered() {
		return notDelivered;
	}

	public void setNotDelivered(boolean notDelivered) {
		this.notDelivered = notDelivered;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	public boolean isDeliveryFromStock() {
		return deliveryFromStock;
	}

	public void setDeliveryFromStock(boolean deliveryFromStock) {
		this.deliveryFromStock = deliveryFromStock;
	}

	public int getIdCodeSequenceNumber() {
		return idCodeSequenceNumber;
	}

	public void setIdCodeSequenceNumber(int idCodeSequenceNumber) {
		this.idCodeSequenceNumber = idCodeSequenceNumber;
	}

	public Date getItemInfoUpdateDate() {
		return itemInfoUpdateDate;
	}

	public void setItemInfoUpdateDate(Date itemInfoUpdateDate) {
		this.itemInfoUpdateDate = itemInfoUpdateDate;
	}

	public Date getLastInScanDate() {
		return lastInScanDate;
	}

	public void setLastInScanDate(Date lastInScanDate) {
		this.lastInScanDate = lastInScanDate;
	}

	public Timestamp getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(Timestamp lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public double getReplacementPrice() {
		return replacementPrice;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public Timestamp getStatusChangeDate() {
		return statusChangeDate;
	}

	public void setStatusChangeDate(Timestamp statusChangeDate) {
		this.statusChangeDate = statusChangeDate;
	}

	public Timestamp getStayChangeDate() {
		return stayChangeDate;
	}

	public void setStayChangeDate(Timestamp stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	/**
	 * Looks up a modification by 1-based position in the modification list; any number outside the
	 * list gives null rather than an exception.
	 */
	public Modification getModification(short number) throws ServerArchipelException {
		// The item carries up to three modifications; number n is the n-th of its list.
		if (allUniqueItemModifications instanceof java.util.List) {
			// The instanceof test is false when the list field is null, and that case also returns
			// null.
			java.util.List<?> list = (java.util.List<?>) allUniqueItemModifications;
			// With two modifications, number 2 reads index 1, while 0, 3 or a negative number
			// returns null; an element that is not a Modification throws ClassCastException on the
			// cast.
			if (number >= 1 && number <= list.size()) {
				return (Modification) list.get(number - 1);
			}
		}
		return null;
	}

	/**
	 * Builds a new ragged item from the item's current fields and the given reason; the item
	 * itself is left unchanged.
	 */
	public RaggedItem makeRaggedItem(RagReason ragReason) throws ServerArchipelException {
		// The ragged item keeps the item's id and ID code, owner and issue dates.
		RaggedItem rag = new RaggedItem(getID());
		rag.setPrimaryID(primaryID);
		rag.setFinishingMethod(finishingMethod);
		rag.setCustomer(customer);
		// Without fixed info the first and last issue dates and the full-rent end date stay unset
		// on the rag.
		if (uniqueItemFixedInfo != null) {
			rag.setFirstIssueDate(uniqueItemFixedInfo.getFirstIssueDate());
			rag.setLastIssueDate(uniqueItemFixedInfo.getLastIssueDate());
			rag.setEndDateFullRent(uniqueItemFixedInfo.getEndDateFullRent());
		}
		rag.setRagReason(ragReason);
		rag.setBusinessUnit(businessUnit);
		rag.setRelatedCustomer(relatedCustomer);
		rag.setResidualValue(residualValue);
		rag.setCustomerOwned(customerOwned);
		// Product and size pass on only as links built from their ids; a null product or size
		// leaves that link unset.
		if (product != null) {
			rag.setProductLink(new ProductLink(product.getID()));
		}
		if (sizeDefinition != null) {
			rag.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinition.getID()));
		}
		return rag;
	}

	/**
	 * Builds an unsaved scan of this item for the given transaction type, stamped with the current
	 * time.
	 */
	public Scan makeScan(UserSession userSession, long transactionTypeID) throws ServerArchipelException {
		Scan scan = new Scan();
		scan.setUniqueItemLink(new UniqueItemLink(getID()));
		scan.setPrimaryID(primaryID);
		scan.setSecondaryID(secondaryID);
		// The session's business unit is used when both the session and its unit are non-null; a
		// null session falls back to the item's own unit.
		scan.setBusinessUnit(userSession != null && userSession.getBusinessUnit() != null ? userSession.getBusinessUnit() : businessUnit);
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		// The transaction type is built from the bare id.
		scan.setTransactionType(new TransactionType(transactionTypeID));
		// Customer, product and size become links only when set, so a null customer leaves the
		// scan without a customer link.
		if (customer != null) {
			scan.setCustomerLink(new CustomerLink(customer.getID()));
		}
		if (product != null) {
			scan.setProductLink(new ProductLink(product.getID()));
		}
		if (sizeDefinition != null) {
			scan.setSizeDefinitionLink(new SizeDefinitionLink(sizeDefinition.getID()));
		}
		scan.setCustomerOwned(customerOwned);
		// Both previous and current stay get the item's current stay, so the new scan shows no
		// stay change until a caller sets another stay.
		scan.setPrevStay(stay);
		scan.setStay(stay);
		return scan;
	}

	/**
	 * Returns the live list that getModification reads, not a copy.
	 */
	public List getAllUniqueItemModifications() {
		return allUniqueItemModifications;
	}

	public void setAllUniqueItemModifications(List allUniqueItemModifications) {
		this.allUniqueItemModifications = allUniqueItemModifications;
	}

	/**
	 * Builds an unsaved issue history of this item at quantity 1; the process business unit
	 * follows the same session-first choice as makeScan.
	 */
	public IssueHistory makeIssueHistory(UserSession userSession, Date issueDate, long requestedGradeID, boolean notCustomerRelated) {
		// The issue of this item: to its customer, with the grade it had and the grade asked for.
		IssueHistory ih = new IssueHistory();
		ih.setUniqueItem(this);
		ih.setPrimaryID(primaryID);
		ih.setProduct(product);
		ih.setSizeDefinition(sizeDefinition);
		ih.setCustomer(customer);
		ih.setQuantity(1);
		ih.setCustomerOwned(customerOwned);
		// customerRelated is the negation of the flag: passing false records the issue as customer
		// related.
		ih.setCustomerRelated(!notCustomerRelated);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// assignDate is this moment with time of day, while inCircDate is the issueDate given by
		// the caller.
		ih.setAssignDate(now);
		ih.setInCircDate(issueDate);
		// An id of 0 or below leaves the requested grade unset, so passing 0 records no requested
		// grade.
		if (requestedGradeID > 0) {
			ih.setRequestedGrade(new QualityGrade(requestedGradeID));
		}
		if (uniqueItemFixedInfo != null) {
			// Original and issue grade both take the fixed info's current grade, so the two are
			// equal when the record is built.
			ih.setOriginalGrade(uniqueItemFixedInfo.getQualityGrade());
			ih.setIssueGrade(uniqueItemFixedInfo.getQualityGrade());
		}
		ih.setProcessBusinessUnit(userSession != null && userSession.getBusinessUnit() != null ? userSession.getBusinessUnit() : businessUnit);
		return ih;
	}

	/**
	 * Builds an unsaved out-of-stock record at quantity 1, dated now; the business unit comes from
	 * the caller, not from a session.
	 */
	public OutOfStockHistory makeOutOfStockHistory(BusinessUnit processBusinessUnit, RagReason ragReason) {
		// The item leaves stock for a rag reason: one piece, dated now.
		OutOfStockHistory history = new OutOfStockHistory();
		history.setUniqueitem(this);
		history.setProcessedBusinessUnit(processBusinessUnit);
		history.setRagReason(ragReason);
		history.setCustomerOwned(customerOwned);
		history.setRelatedCustomer(relatedCustomer);
		history.setProduct(product);
		history.setSizeDefinition(sizeDefinition);
		history.setQuantity(1);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		history.setOutOfStockDate(now);
		// The Calendar uses the default time zone and locale, which also set how weeks are
		// counted.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(now);
		// Year and week are read separately, so in the last days of December WEEK_OF_YEAR can
		// already be 1 while YEAR is still the old year.
		history.setOutOfStockYear(cal.get(java.util.Calendar.YEAR));
		history.setOutOfStockWeek(cal.get(java.util.Calendar.WEEK_OF_YEAR));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		history.setOutOfStockDay(cal.get(java.util.Calendar.DAY_OF_WEEK));
		if (uniqueItemFixedInfo != null) {
			history.setQualityGrade(uniqueItemFixedInfo.getQualityGrade());
			history.setReasoncode(uniqueItemFixedInfo.getReasonCode());
			// The stock room is set only when the fixed info has a stock room location.
			if (uniqueItemFixedInfo.getStockRoomLocation() != null) {
				history.setStockroom(uniqueItemFixedInfo.getStockRoomLocation().getStockRoom());
			}
		}
		return history;
	}

	public StockTransferHeader getStockTransferHeader() {
		return stockTransferHeader;
	}

	public void setStockTransferHeader(StockTransferHeader stockTransferHeader) {
		this.stockTransferHeader = stockTransferHeader;
	}

	/**
	 * Typed as PersistentObject, like its field.
	 */
	public PersistentObject getStockTransferLine() {
		return stockTransferLine;
	}

	public void setStockTransferLine(PersistentObject stockTransferLine) {
		this.stockTransferLine = stockTransferLine;
	}

}
