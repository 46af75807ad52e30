/*
 * Holds the header of one invoice as plain fields behind getters and setters: billing and delivery
 * parties, the period covered, payment terms, totals, status and an untyped list of lines. Three
 * methods do more than store. makeCreditCopy builds an unsaved credit whose amounts and lines
 * change sign. roundEUAmounts rounds the amount to pay and records the difference. getInvoiceLine
 * finds a product line by the IDs of its product, size and finishing method. In the billing
 * services, finalization loads headers by ID and numbers those whose invoice number is zero or
 * below, and exports use the ID and number to select rows and name files.
 */
package obvatia.bl.billing;

import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.PersistentObject;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import java.util.List;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.bl.product.Product;
import obvatia.bl.customer.CustomerLink;

/**
 * Business object InvoiceHeader.
 */
public class InvoiceHeader extends PersistentObject {

	/**
	 * Fixed serialization version; changing it makes headers serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its Java default (numbers 0, flags false, objects null), so
	 * invoiceNumber starts at 0 and paidAmount at null.
	 */
	public InvoiceHeader() {
	}

	/**
	 * Sets only the ID, and a loader fills in the rest, as InvoiceFinalization does with new
	 * InvoiceHeader(id) followed by pdInvoiceHeader.load.
	 */
	public InvoiceHeader(long id) {
		setID(id);
	}

	private String acceptGiroReference;
	private Address address;
	/**
	 * Raw ArrayList: the element type is not checked, so readers cast each element themselves.
	 */
	private ArrayList allCostCenterHistInvData;
	private List<InvoiceHeaderCurrency> allInvoiceHeaderCurrencies;
	/**
	 * Kept apart from the customer field; InvoiceFinalization filters on the number of customer,
	 * not of this one.
	 */
	private Customer billToCustomer;
	private double cashCollected;
	private CostCenter costCenter;
	private double creditLimitAmount;
	private double creditLimitPerc;
	/**
	 * Stored as an int; its values are not interpreted anywhere in this class.
	 */
	private int credited;
	/**
	 * makeCreditCopy sets this on the credit to point at the header it was made from, so it is
	 * non-null on credits built that way.
	 */
	private InvoiceHeader creditedInvoiceHeader;
	private Currency currency;
	private Customer customer;
	private ArrayList customerActivitiesInvoiced;
	private Debtor debtor;
	private int documentType;
	private int emailStatus;
	private Date endDate;
	private int endWeek;
	private int endYear;
	private String formLayoutCode;
	private BusinessUnit invoiceBusinessUnit;
	/**
	 * InvoiceFinalization overwrites this only when it is given an invoice date; otherwise the
	 * loaded value stays.
	 */
	private Date invoiceDate;
	/**
	 * Its getNextDateForFrequency moves a date by one invoice period, by weeks or months as the
	 * frequency says.
	 */
	private InvoiceFrequency invoiceFrequency;
	private InvoiceHeaderClient invoiceHeaderClient;
	private InvoiceHeaderReason invoiceHeaderReason;
	/**
	 * Raw list of lines. getInvoiceLine looks only at InvoiceLineProduct elements, but
	 * makeCreditCopy casts every element to InvoiceLine, so any element of another type makes that
	 * method throw ClassCastException.
	 */
	private ArrayList invoiceLines;
	/**
	 * Zero until a number is given. InvoiceFinalization draws the next number for a header whose
	 * number is zero or below, and the OIO export names each file OIO_ followed by this value.
	 */
	private long invoiceNumber;
	private int invoiceType;
	private int netPaymentDays;
	private Date nextPeriodEndDate;
	/**
	 * A double, unlike the int noWeeksCovered, so it can hold part weeks.
	 */
	private double nextPeriodNoWeeks;
	private Date nextPeriodStartDate;
	private int noWeeksCovered;
	private double openPaymentValueUsed;
	/**
	 * A boxed Double, unlike the other amounts, so it can be null, and unboxing a null into a
	 * double throws NullPointerException. makeCreditCopy sets it to 0 on the credit.
	 */
	private Double paidAmount;
	/**
	 * A bare ID rather than a reference to another header; 0 when unset.
	 */
	private long parentInvoiceHeaderID;
	/**
	 * The amount to collect; roundEUAmounts rewrites it and makeCreditCopy negates it.
	 */
	private double payThisAmount;
	private double paymentDiscount;
	private int paymentDiscountDays;
	private Date paymentTermsDueDate;
	private double preBilledAmount;
	private String purchaseOrder;
	private int realCollectionType;
	/**
	 * Written by roundEUAmounts as the rounded amount minus the amount before rounding, kept to
	 * two decimals.
	 */
	private double roundingAmount;
	private RouteControl routeControl;
	private RouteStop routeStop;
	private int showOnWeb;
	private int showOnWebSystemUserId;
	private Timestamp showOnWebTimestamp;
	private int splitLevel;
	private ArrayList splitUpCode;
	private Date startDate;
	private Status status;
	private Stop stop;
	/**
	 * Negated on a credit copy; no other method here changes it.
	 */
	private double totalAmountExclVAT;
	private double totalMinusAdjustment;
	private double totalPlusAdjustment;
	private double underUseAmount;
	private boolean addtoConsolidatedInv;
	private boolean shouldGetInAdvanceLines;
	private String city;
	private Cluster cluster;
	private ContactPerson contactPerson;
	private int containResidentialService;
	private String contractCode;
	private Timestamp contractEndDate;
	private Timestamp contractStartDate;
	private boolean convertedFromLegacy;
	/**
	 * A second route control reference beside routeControl; the two are set and read independently
	 * and nothing here keeps them equal.
	 */
	private RouteControl dTORouteControl;
	/**
	 * Likewise a second route stop reference, independent of routeStop.
	 */
	private RouteStop dTORouteStop;
	private Address deliveryAddress;
	private String deltoCustVATNumber;
	private String emailAddress;
	private int endMonth;
	/**
	 * Holds an exception object as data on the header; nothing in this class throws or clears it.
	 */
	private ClientNotFoundException exception;
	private boolean exported;
	private Date externalPrintDate;
	private long houseNumber;
	private String internalRemark;
	private String invoiceComments;
	private InvoiceHeaderUS invoiceHeaderUS;
	private String paymentTermsDescription;
	/**
	 * A BigDecimal, so the value is held exactly rather than as a binary double.
	 */
	private BigDecimal reference;
	private Date rentStopEndDate;
	private Date rentStopStartDate;
	private String requisitionNumber;
	private int settlementRejectReason;
	private int startMonth;
	private int startWeek;
	private int startYear;
	private String street1;
	private String street2;
	private String zipCode;

	public String getAcceptGiroReference() {
		return acceptGiroReference;
	}

	public void setAcceptGiroReference(String acceptGiroReference) {
		this.acceptGiroReference = acceptGiroReference;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public ArrayList getAllCostCenterHistInvData() {
		return allCostCenterHistInvData;
	}

	public void setAllCostCenterHistInvData(ArrayList allCostCenterHistInvData) {
		this.allCostCenterHistInvData = allCostCenterHistInvData;
	}

	public List<InvoiceHeaderCurrency> getAllInvoiceHeaderCurrencies() {
		return allInvoiceHeaderCurrencies;
	}

	public void setAllInvoiceHeaderCurrencies(List<InvoiceHeaderCurrency> allInvoiceHeaderCurrencies) {
		this.allInvoiceHeaderCurrencies = allInvoiceHeaderCurrencies;
	}

	public Customer getBillToCustomer() {
		return billToCustomer;
	}

	public void setBillToCustomer(Customer billToCustomer) {
		this.billToCustomer = billToCustomer;
	}

	public double getCashCollected() {
		return cashCollected;
	}

	public void setCashCollected(double cashCollected) {
		this.cashCollected = cashCollected;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public double getCreditLimitAmount() {
		return creditLimitAmount;
	}

	public void setCreditLimitAmount(double creditLimitAmount) {
		this.creditLimitAmount = creditLimitAmount;
	}

	public double getCreditLimitPerc() {
		return creditLimitPerc;
	}

	public void setCreditLimitPerc(double creditLimitPerc) {
		this.creditLimitPerc = creditLimitPerc;
	}

	public int getCredited() {
		return credited;
	}

	public void setCredited(int credited) {
		this.credited = credited;
	}

	public InvoiceHeader getCreditedInvoiceHeader() {
		return creditedInvoiceHeader;
	}

	public void setCreditedInvoiceHeader(InvoiceHeader creditedInvoiceHeader) {
		this.creditedInvoiceHeader = creditedInvoiceHeader;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ArrayList getCustomerActivitiesInvoiced() {
		return customerActivitiesInvoiced;
	}

	public void setCustomerActivitiesInvoiced(ArrayList customerActivitiesInvoiced) {
		this.customerActivitiesInvoiced = customerActivitiesInvoiced;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getEndWeek() {
		return endWeek;
	}

	public void setEndWeek(int endWeek) {
		this.endWeek = endWeek;
	}

	public int getEndYear() {
		return endYear;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public String getFormLayoutCode() {
		return formLayoutCode;
	}

	public void setFormLayoutCode(String formLayoutCode) {
		this.formLayoutCode = formLayoutCode;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	/**
	 * Takes a java.sql.Date; InvoiceFinalization converts a java.util.Date through getTime before
	 * calling this.
	 */
	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public InvoiceHeaderClient getInvoiceHeaderClient() {
		return invoiceHeaderClient;
	}

	public void setInvoiceHeaderClient(InvoiceHeaderClient invoiceHeaderClient) {
		this.invoiceHeaderClient = invoiceHeaderClient;
	}

	public InvoiceHeaderReason getInvoiceHeaderReason() {
		return invoiceHeaderReason;
	}

	public void setInvoiceHeaderReason(InvoiceHeaderReason invoiceHeaderReason) {
		this.invoiceHeaderReason = invoiceHeaderReason;
	}

	/**
	 * Returns the stored list itself, which may be null; changes made through it change this
	 * header's lines.
	 */
	public ArrayList getInvoiceLines() {
		return invoiceLines;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes by the caller show through;
	 * makeCreditCopy uses this to give the credit its own new list.
	 */
	public void setInvoiceLines(ArrayList invoiceLines) {
		this.invoiceLines = invoiceLines;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	/**
	 * No check is made here; InvoiceFinalization relies on a value of zero or below to decide that
	 * the invoice still needs a number.
	 */
	public void setInvoiceNumber(long invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public Date getNextPeriodEndDate() {
		return nextPeriodEndDate;
	}

	public void setNextPeriodEndDate(Date nextPeriodEndDate) {
		this.nextPeriodEndDate = nextPeriodEndDate;
	}

	public double getNextPeriodNoWeeks() {
		return nextPeriodNoWeeks;
	}

	public void setNextPeriodNoWeeks(double nextPeriodNoWeeks) {
		this.nextPeriodNoWeeks = nextPeriodNoWeeks;
	}

	public Date getNextPeriodStartDate() {
		return nextPeriodStartDate;
	}

	public void setNextPeriodStartDate(Date nextPeriodStartDate) {
		this.nextPeriodStartDate = nextPeriodStartDate;
	}

	public int getNoWeeksCovered() {
		return noWeeksCovered;
	}

	public void setNoWeeksCovered(int noWeeksCovered) {
		this.noWeeksCovered = noWeeksCovered;
	}

	public double getOpenPaymentValueUsed() {
		return openPaymentValueUsed;
	}

	public void setOpenPaymentValueUsed(double openPaymentValueUsed) {
		this.openPaymentValueUsed = openPaymentValueUsed;
	}

	/**
	 * May return null, so callers doing arithmetic with it must check first.
	 */
	public Double getPaidAmount() {
		return paidAmount;
	}

	/**
	 * Accepts null because the field is boxed.
	 */
	public void setPaidAmount(Double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public long getParentInvoiceHeaderID() {
		return parentInvoiceHeaderID;
	}

	public void setParentInvoiceHeaderID(long parentInvoiceHeaderID) {
		this.parentInvoiceHeaderID = parentInvoiceHeaderID;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}

	public int getPaymentDiscountDays() {
		return paymentDiscountDays;
	}

	public void setPaymentDiscountDays(int paymentDiscountDays) {
		this.paymentDiscountDays = paymentDiscountDays;
	}

	public Date getPaymentTermsDueDate() {
		return paymentTermsDueDate;
	}

	public void setPaymentTermsDueDate(Date paymentTermsDueDate) {
		this.paymentTermsDueDate = paymentTermsDueDate;
	}

	public double getPreBilledAmount() {
		return preBilledAmount;
	}

	public void setPreBilledAmount(double preBilledAmount) {
		this.preBilledAmount = preBilledAmount;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public int getRealCollectionType() {
		return realCollectionType;
	}

	public void setRealCollectionType(int realCollectionType) {
		this.realCollectionType = realCollectionType;
	}

	public double getRoundingAmount() {
		return roundingAmount;
	}

	public void setRoundingAmount(double roundingAmount) {
		this.roundingAmount = roundingAmount;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public int getShowOnWeb() {
		return showOnWeb;
	}

	public void setShowOnWeb(int showOnWeb) {
		this.showOnWeb = showOnWeb;
	}

	public int getShowOnWebSystemUserId() {
		return showOnWebSystemUserId;
	}

	public void setShowOnWebSystemUserId(int showOnWebSystemUserId) {
		this.showOnWebSystemUserId = showOnWebSystemUserId;
	}

	public Timestamp getShowOnWebTimestamp() {
		return showOnWebTimestamp;
	}

	public void setShowOnWebTimestamp(Timestamp showOnWebTimestamp) {
		this.showOnWebTimestamp = showOnWebTimestamp;
	}

	public int getSplitLevel() {
		return splitLevel;
	}

	public void setSplitLevel(int splitLevel) {
		this.splitLevel = splitLevel;
	}

	public ArrayList getSplitUpCode() {
		return splitUpCode;
	}

	public void setSplitUpCode(ArrayList splitUpCode) {
		this.splitUpCode = splitUpCode;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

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

	public double getTotalAmountExclVAT() {
		return totalAmountExclVAT;
	}

	public void setTotalAmountExclVAT(double totalAmountExclVAT) {
		this.totalAmountExclVAT = totalAmountExclVAT;
	}

	public double getTotalMinusAdjustment() {
		return totalMinusAdjustment;
	}

	public void setTotalMinusAdjustment(double totalMinusAdjustment) {
		this.totalMinusAdjustment = totalMinusAdjustment;
	}

	public double getTotalPlusAdjustment() {
		return totalPlusAdjustment;
	}

	public void setTotalPlusAdjustment(double totalPlusAdjustment) {
		this.totalPlusAdjustment = totalPlusAdjustment;
	}

	public double getUnderUseAmount() {
		return underUseAmount;
	}

	public void setUnderUseAmount(double underUseAmount) {
		this.underUseAmount = underUseAmount;
	}

	public boolean isAddtoConsolidatedInv() {
		return addtoConsolidatedInv;
	}

	public void setAddtoConsolidatedInv(boolean addtoConsolidatedInv) {
		this.addtoConsolidatedInv = addtoConsolidatedInv;
	}

	public boolean isShouldGetInAdvanceLines() {
		return shouldGetInAdvanceLines;
	}

	public void setShouldGetInAdvanceLines(boolean shouldGetInAdvanceLines) {
		this.shouldGetInAdvanceLines = shouldGetInAdvanceLines;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public int getContainResidentialService() {
		return containResidentialService;
	}

	public void setContainResidentialService(int containResidentialService) {
		this.containResidentialService = containResidentialService;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public Timestamp getContractEndDate() {
		return contractEndDate;
	}

	public void setContractEndDate(Timestamp contractEndDate) {
		this.contractEndDate = contractEndDate;
	}

	public Timestamp getContractStartDate() {
		return contractStartDate;
	}

	public void setContractStartDate(Timestamp contractStartDate) {
		this.contractStartDate = contractStartDate;
	}

	public boolean isConvertedFromLegacy() {
		return convertedFromLegacy;
	}

	public void setConvertedFromLegacy(boolean convertedFromLegacy) {
		this.convertedFromLegacy = convertedFromLegacy;
	}

	public RouteControl getDTORouteControl() {
		return dTORouteControl;
	}

	public void setDTORouteControl(RouteControl dTORouteControl) {
		this.dTORouteControl = dTORouteControl;
	}

	public RouteStop getDTORouteStop() {
		return dTORouteStop;
	}

	public void setDTORouteStop(RouteStop dTORouteStop) {
		this.dTORouteStop = dTORouteStop;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getDeltoCustVATNumber() {
		return deltoCustVATNumber;
	}

	public void setDeltoCustVATNumber(String deltoCustVATNumber) {
		this.deltoCustVATNumber = deltoCustVATNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public int getEndMonth() {
		return endMonth;
	}

	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}

	public ClientNotFoundException getException() {
		return exception;
	}

	public void setException(ClientNotFoundException exception) {
		this.exception = exception;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public Date getExternalPrintDate() {
		return externalPrintDate;
	}

	public void setExternalPrintDate(Date externalPrintDate) {
		this.externalPrintDate = externalPrintDate;
	}

	public long getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(long houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getInternalRemark() {
		return internalRemark;
	}

	public void setInternalRemark(String internalRemark) {
		this.internalRemark = internalRemark;
	}

	public String getInvoiceComments() {
		return invoiceComments;
	}

	public void setInvoiceComments(String invoiceComments) {
		this.invoiceComments = invoiceComments;
	}

	public InvoiceHeaderUS getInvoiceHeaderUS() {
		return invoiceHeaderUS;
	}

	public void setInvoiceHeaderUS(InvoiceHeaderUS invoiceHeaderUS) {
		this.invoiceHeaderUS = invoiceHeaderUS;
	}

	public String getPaymentTermsDescription() {
		return paymentTermsDescription;
	}

	public void setPaymentTermsDescription(String paymentTermsDescription) {
		this.paymentTermsDescription = paymentTermsDescription;
	}

	public BigDecimal getReference() {
		return reference;
	}

	public void setReference(BigDecimal reference) {
		this.reference = reference;
	}

	public Date getRentStopEndDate() {
		return rentStopEndDate;
	}

	public void setRentStopEndDate(Date rentStopEndDate) {
		this.rentStopEndDate = rentStopEndDate;
	}

	public Date getRentStopStartDate() {
		return rentStopStartDate;
	}

	public void setRentStopStartDate(Date rentStopStartDate) {
		this.rentStopStartDate = rentStopStartDate;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	public void setRequisitionNumber(String requisitionNumber) {
		this.requisitionNumber = requisitionNumber;
	}

	public int getSettlementRejectReason() {
		return settlementRejectReason;
	}

	public void setSettlementRejectReason(int settlementRejectReason) {
		this.settlementRejectReason = settlementRejectReason;
	}

	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public int getStartWeek() {
		return startWeek;
	}

	public void setStartWeek(int startWeek) {
		this.startWeek = startWeek;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	private List<DTOContractPONumber> contractPOList;
	/**
	 * Typed Object, so any value fits; callers must check the runtime type before using it.
	 */
	private Object houseNumberExt;
	private int originalCollectionType;

	public List<DTOContractPONumber> getContractPOList() {
		return contractPOList;
	}

	public void setContractPOList(List<DTOContractPONumber> contractPOList) {
		this.contractPOList = contractPOList;
	}

	public Object getHouseNumberExt() {
		return houseNumberExt;
	}

	public void setHouseNumberExt(Object houseNumberExt) {
		this.houseNumberExt = houseNumberExt;
	}

	public int getOriginalCollectionType() {
		return originalCollectionType;
	}

	public void setOriginalCollectionType(int originalCollectionType) {
		this.originalCollectionType = originalCollectionType;
	}

	private String dummyPurchaseOrder;
	private ReasonCode adjustmentReason;
	private String checkNumber;
	private String splitUpDesc;

	public String getDummyPurchaseOrder() {
		return dummyPurchaseOrder;
	}

	public void setDummyPurchaseOrder(String dummyPurchaseOrder) {
		this.dummyPurchaseOrder = dummyPurchaseOrder;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public String getSplitUpDesc() {
		return splitUpDesc;
	}

	public void setSplitUpDesc(String splitUpDesc) {
		this.splitUpDesc = splitUpDesc;
	}

	private Customer payByCustomer;
	private int sendInvoiceBy;

	public Customer getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(Customer payByCustomer) {
		this.payByCustomer = payByCustomer;
	}

	public int getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(int sendInvoiceBy) {
		this.sendInvoiceBy = sendInvoiceBy;
	}

	/**
	 * A new, unsaved credit for this invoice: a copy that refers to this invoice as the credited
	 * one, with copies of the lines whose amounts change sign.
	 */
	public InvoiceHeader makeCreditCopy() {
		// clone() is inherited, and the cast assumes it returns an InvoiceHeader; how deeply it
		// copies fields is decided there.
		InvoiceHeader credit = (InvoiceHeader) clone();
		// Clears the copied ID so the credit does not carry the original's identity.
		credit.setID(0);
		// Clears the copied timestamp for the same reason.
		credit.setTimestamp(null);
		// Links the credit back to this header; this header's own fields are not changed.
		credit.setCreditedInvoiceHeader(this);
		// Example: a total of 120.50 becomes -120.50 on the credit, and crediting that credit
		// turns it positive again.
		credit.setTotalAmountExclVAT(-getTotalAmountExclVAT());
		// Set to zero rather than negated, so the credit starts with nothing paid whatever was
		// paid on the original.
		credit.setPaidAmount(0D);
		// Example: 100.00 to pay becomes -100.00. roundingAmount and the other amounts keep their
		// copied values.
		credit.setPayThisAmount(-getPayThisAmount());
		// Without a line list, the credit keeps whatever invoiceLines value clone left on it.
		if (invoiceLines != null) {
			// Presized to the original's count: one credit line is made per original line, in the
			// same order.
			ArrayList creditLines = new ArrayList(invoiceLines.size());
			for (Object o : invoiceLines) {
				// the line keeps the original's ID until it is created, so the original can be linked to it
				InvoiceLine line = (InvoiceLine) ((InvoiceLine) o).clone();
				// Clears the line's timestamp but, as noted above, not its ID.
				line.setTimestamp(null);
				// The copied line gets the credit as its header.
				line.setInvoiceHeader(credit);
				// Example: an amount of 15.00 becomes -15.00 and an adjustment of -2.00 becomes
				// 2.00; quantities and prices are not touched.
				line.setAmount(-line.getAmount());
				line.setAdjustmentAmount(-line.getAdjustmentAmount());
				creditLines.add(line);
			}
			// Replaces the list the clone carried, so adding or removing credit lines leaves the
			// original's list unchanged.
			credit.setInvoiceLines(creditLines);
		}
		return credit;
	}

	/**
	 * Second discount days, paired with paymentDiscount2; no method here reads either.
	 */
	private int discountdays2;
	private String extraName1;
	private String extraName2;
	private double paymentDiscount2;
	/**
	 * A byte, so only -128 to 127 fit; storing a larger int needs a cast that wraps around.
	 */
	private byte paymentTermsType;
	private int routeNumber;

	public int getDiscountdays2() {
		return discountdays2;
	}

	public void setDiscountdays2(int discountdays2) {
		this.discountdays2 = discountdays2;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public double getPaymentDiscount2() {
		return paymentDiscount2;
	}

	public void setPaymentDiscount2(double paymentDiscount2) {
		this.paymentDiscount2 = paymentDiscount2;
	}

	public byte getPaymentTermsType() {
		return paymentTermsType;
	}

	public void setPaymentTermsType(byte paymentTermsType) {
		this.paymentTermsType = paymentTermsType;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	/**
	 * Rounds the amount to pay by the rounding method (1: to 0.05, 2: to 0.10, 3: to whole units)
	 * and keeps the difference as the rounding amount.
	 */
	public void roundEUAmounts(int roundingMethod) {
		// Picks the step from the method; any other method value gives 0.
		double step = roundingMethod == 1 ? 0.05 : roundingMethod == 2 ? 0.10 : roundingMethod == 3 ? 1 : 0;
		// A step of 0 returns at once, leaving payThisAmount and roundingAmount unchanged.
		if (step == 0) {
			return;
		}
		// Rounds to the nearest multiple of the step, with Math.round sending a half upward.
		// Example with method 1 on 12.37: 12.37 / 0.05 = 247.4, which rounds to 247, and 247 ×
		// 0.05 gives about 12.35.
		double rounded = Math.round(payThisAmount / step) * step;
		// Cuts the floating-point residue of the multiplication back to two decimals, so 247 ×
		// 0.05 is stored as exactly 12.35 in cents.
		rounded = Math.round(rounded * 100) / 100.0;
		// Computed before payThisAmount is overwritten, because it needs the old value. Example:
		// 12.35 - 12.37 gives -0.02. Method 2 on 12.37 gives 12.40 and 0.03; method 3 gives 12.00
		// and -0.37.
		roundingAmount = Math.round((rounded - payThisAmount) * 100) / 100.0;
		// Overwrites the amount last. Calling again with the same method leaves the amount as it
		// is and sets roundingAmount to 0.
		payThisAmount = rounded;
	}

	/** The product line of the product, size and finishing method, or null. */
	public InvoiceLine getInvoiceLine(obvatia.bl.product.Product product, obvatia.bl.product.SizeDefinition size,
			obvatia.bl.product.FinishingMethod finishingMethod) {
		// A header whose lines were never set has no match.
		if (invoiceLines == null) {
			return null;
		}
		// Scans in list order and returns the first match, so when product lines are duplicated
		// the earliest one wins.
		for (Object o : invoiceLines) {
			// Lines of other types are skipped even when their product, size and finishing method
			// would match.
			if (o instanceof InvoiceLineProduct) {
				InvoiceLineProduct line = (InvoiceLineProduct) o;
				// All three must match. A null argument matches only a line whose value is also
				// null, so a null finishing method finds only lines without one.
				if (sameID(line.getProduct(), product) && sameID(line.getSizeDefinition(), size) && sameID(line.getFinishingMethod(), finishingMethod)) {
					return line;
				}
			}
		}
		return null;
	}

	private static boolean sameID(obvatia.bl.PersistentObject a, obvatia.bl.PersistentObject b) {
		// Two nulls count as equal and one null as different. Otherwise only the getID() values
		// are compared, with ==, so two separate objects with the same ID match.
		return a == null ? b == null : b != null && a.getID() == b.getID();
	}

	/**
	 * Customer links for the bill-to and delivery sides, kept beside billToCustomer and customer;
	 * nothing here keeps them in step.
	 */
	private CustomerLink billToCustomerLink;
	private CustomerLink delToCustomerLink;

	public CustomerLink getBillToCustomerLink() {
		return billToCustomerLink;
	}

	public void setBillToCustomerLink(CustomerLink billToCustomerLink) {
		this.billToCustomerLink = billToCustomerLink;
	}

	public CustomerLink getDelToCustomerLink() {
		return delToCustomerLink;
	}

	public void setDelToCustomerLink(CustomerLink delToCustomerLink) {
		this.delToCustomerLink = delToCustomerLink;
	}

	private int paymentType;

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
}
