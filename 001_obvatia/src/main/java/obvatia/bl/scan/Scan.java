/*
 * Records one scan of a unique item as a persistent object: its status, time, ids, customer,
 * distribution point, wearer, stays before and after, and period fields. Every member is plain get
 * and set with no checks, so the scan procedures fill it step by step. fillScan sets the time,
 * customer, distribution point, secondary id and both stays, and sets the business unit only when
 * none is set yet. processOutScan and putAssignedInCirculation add the status, reason code, wearer
 * and issue date before pdScan.create stores the scan. Unset references stay null and unset
 * numbers stay 0.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

/**
 * Business object: scan.
 */
public class Scan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Status status;
	/**
	 * fillScan leaves a business unit that is already set alone; otherwise it uses the session's
	 * business unit, or the item's business unit when a plant process runs.
	 */
	private BusinessUnit businessUnit;
	/**
	 * Stays null when fillScan or processOutScan get a customer id of 0 or less, since they only
	 * link a positive id.
	 */
	private CustomerLink customerLink;
	private String primaryID;
	/**
	 * processOutScan gives this the same timestamp it puts on the item's status change and last
	 * out-scan date, so the three match.
	 */
	private Timestamp scanTimestamp;
	private UniqueItemLink uniqueItemLink;
	private WearerEmploymentLink wearerEmploymentLink;
	/**
	 * Raw list, created empty here so getAllFlags returns non-null unless setAllFlags is given
	 * null; the setter keeps the list it is passed, not a copy.
	 */
	private ArrayList allFlags = new ArrayList<>();
	private String batchnumber;
	private boolean customerOwned;
	/**
	 * Like the other int fields, defaults to 0 until set.
	 */
	private int dayNo;
	private int daysLate;
	/**
	 * fillScan sets this only for a distribution point with a positive id;
	 * putAssignedInCirculation takes it from the wearer employment for a non-pool item, or from
	 * the pool item's own distribution point.
	 */
	private DistributionPointLink distributionPointLink;
	private Date issueDate;
	/**
	 * fillScan copies both the previous and the current stay from the pool item, so the scan keeps
	 * the move from one stay to the next.
	 */
	private Stay prevStay;
	private ProductLink productLink;
	private QualityGrade qualityGrade;
	/**
	 * A boxed Integer, so it can be null, where the int fields default to 0.
	 */
	private Integer qualityTestType;
	/**
	 * processOutScan sets a reason code only for a positive reason code id.
	 */
	private ReasonCode reasonCode;
	private Route route;
	private int scanDateOffset;
	private String scanStation;
	private String secondaryID;
	private SizeDefinitionLink sizeDefinitionLink;
	private Stay stay;
	private TransactionType transactionType;
	/**
	 * Nothing in this class derives week or year from scanTimestamp, so the caller must keep them
	 * in step with it.
	 */
	private int week;
	private int year;

	public Scan() {
	}

	/**
	 * The id goes to PersistentObject, for a scan that already has one.
	 */
	public Scan(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public ArrayList getAllFlags() {
		return allFlags;
	}

	public void setAllFlags(ArrayList allFlags) {
		this.allFlags = allFlags;
	}

	public String getBatchnumber() {
		return batchnumber;
	}

	public void setBatchnumber(String batchnumber) {
		this.batchnumber = batchnumber;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getDayNo() {
		return dayNo;
	}

	public void setDayNo(int dayNo) {
		this.dayNo = dayNo;
	}

	public int getDaysLate() {
		return daysLate;
	}

	public void setDaysLate(int daysLate) {
		this.daysLate = daysLate;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public Integer getQualityTestType() {
		return qualityTestType;
	}

	public void setQualityTestType(Integer qualityTestType) {
		this.qualityTestType = qualityTestType;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getScanDateOffset() {
		return scanDateOffset;
	}

	public void setScanDateOffset(int scanDateOffset) {
		this.scanDateOffset = scanDateOffset;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * processOutScan, fillScanForDismounting and putAssignedInCirculation set this to the item's
	 * status after its change, so it holds the status the scan leads to.
	 */
	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

}
