/*
 * Holds the settings of one customer as flat fields with getters and setters, plus references to
 * its country, currencies, addresses, billing and extra-info records and to other Customer records
 * such as its master account. Beyond the accessors, a few methods derive answers from stored
 * state: the delivery-day checks read the garment or linen day lists, getMinimumInvoiceAmount
 * scales the stored minimum by the weeks of an invoice period, isOwnMasterAccount compares the
 * master account with this customer, and addCogPrice tests customerRelated. Setters store what
 * they are given without checks, and list getters hand out the held list itself.
 */
package obvatia.bl.customer;

import obvatia.util.ABSDateUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.States;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dto.DTOCode;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;

/**
 * Customer.
 */
public class Customer extends PersistentObject {

	/**
	 * Stored apart from dateActive and dateInactive, and setActive changes neither date. The flag
	 * and the dates can therefore disagree unless the caller sets all of them.
	 */
	private boolean active;
	/**
	 * A raw ArrayList, so its element type is checked neither on set nor on get. Each element
	 * comes back as Object and has to be cast by whoever reads it.
	 */
	private ArrayList allDeliverySchemes;
	/**
	 * Declared with CustomerSpecialCharge elements, but setAllSpecialCharges accepts a raw List.
	 * An element of another type is only noticed when it is read as a CustomerSpecialCharge, which
	 * then throws ClassCastException.
	 */
	private List<CustomerSpecialCharge> allSpecialCharges;
	private int allocationMethod;
	private boolean allowPartialInvoicing;
	private int allowRecalcPlannedData;
	private boolean autoLoadPacking;
	private double bonus;
	private int bonusInterval;
	private boolean bonusPayable;
	private Chain chain;
	private boolean chargeLossCharge;
	private boolean chargeResidualValue;
	/**
	 * City and county tax authorities are two separate CityCounty references. Nothing in this
	 * class checks them against the taxable flag or against Country.isDefineTax.
	 */
	private CityCounty cityTaxAuthority;
	private String cocNumber;
	private LabelLayout codeLabelLayout;
	/**
	 * commonCustomer, masterAccount, sortCustomer and relatedCustomer are separate references to
	 * other Customer records, and no accessor here updates one from another. The master account
	 * may even be this customer itself, a case isOwnMasterAccount allows for.
	 */
	private Customer commonCustomer;
	private int consignmentNoteLevel;
	private double contractCoefficient;
	private int contractPurchaseOrderType;
	private int contractUsage;
	/**
	 * A plain stored count; no method of this class counts it down.
	 */
	private long contractWeeksLeft;
	/**
	 * The Country carries its own default currency, but this class keeps currency, invoiceCurrency
	 * and plantCurrency in separate fields. None of them is filled in from the country.
	 */
	private Country country;
	private CityCounty countyTaxAuthority;
	private Currency currency;
	private long custInterfaceID;
	/**
	 * The related records from customerBillingInfo to customerResidentialSettings, apart from the
	 * int customerRelated, are held by reference. Later changes made through the object passed to
	 * a setter are therefore seen here too.
	 */
	private CustomerBillingInfo customerBillingInfo;
	private CustomerExtraInfo customerExtraInfo;
	private CustomerGeneral customerGeneral;
	private CustomerInternetOptions customerInternetOptions;
	private CustomerRanking customerRanking;
	private int customerRelated;
	private CustomerResidentialSettings customerResidentialSettings;
	private int customerType;
	/**
	 * A java.sql.Date, while dateInactive below is a java.util.Date, so the two getters return
	 * different types. Both setters store the given object itself, so a caller that later mutates
	 * that Date changes the value held here.
	 */
	private java.sql.Date dateActive;
	private Date dateInactive;
	private Debtor debtor;
	/**
	 * defaultBU and defaultInvoiceBU are independent references. Nothing here falls back from one
	 * to the other when either is null.
	 */
	private BusinessUnit defaultBU;
	private BusinessUnit defaultInvoiceBU;
	private DeliveryTerm deliveryTerm;
	private boolean directInvAllServices;
	private int ediMethod;
	private int emblemSpecification;
	private String extraname1;
	/**
	 * A typed DeliveryDay list read by isBilledGarmOnDate and isDeliveredGarmOnDate. The linen
	 * counterpart, linenDeliveryDays, is a raw ArrayList instead.
	 */
	private ArrayList<DeliveryDay> garmentDeliveryDays;
	private int garmentInsurance;
	private boolean hasRagReasons;
	private long ilnNumber;
	private boolean informPriceUpdate;
	private int insurancePriceType;
	private obvatia.bl.billing.CustomerBillingComment invoiceComment;
	private Currency invoiceCurrency;
	private Language language;
	private String legalName;
	private boolean lockerManagement;
	/**
	 * lostDate, lostRevenueAmount and lostBusiness are set independently; no code here derives one
	 * from another.
	 */
	private java.sql.Date lostDate;
	private double lostRevenueAmount;
	private int mainCustomerType;
	/**
	 * Either null or a customer with the same ID makes isOwnMasterAccount treat this customer as
	 * its own master.
	 */
	private Customer masterAccount;
	/**
	 * Written only through its setter. isOwnMasterAccount reads neither this code nor
	 * useMasterAccount.
	 */
	private int masterAccountRelation;
	private String name;
	private String faxNumber;

	/** The fax number invoices are faxed to. */
	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}
	private LabelLayout nameLabelLayout;
	private NationalAccount nationalAccount;
	/**
	 * Held as a long. The row constructor takes an int number and widens it, while the (id,
	 * number) constructor takes a long.
	 */
	private long number;
	private StockRoom orderingStockRoom;
	private int ownedContainer;
	private int paymentType;
	private int phasedDeliverySalesNotes;
	private int phasedDeliveryWO;
	private String phoneNo;
	private Currency plantCurrency;
	/**
	 * Because this is a byte, setPrintLoadOptimizerDocument takes a byte argument. An int value
	 * needs an explicit cast, since method arguments are not narrowed implicitly.
	 */
	private byte printLoadOptimizerDocument;
	private QualityGrade qualityGrade;
	private boolean restrictOnMAProducts;
	private double salesOrderDisc;
	private int scansOnDeliveryNote;
	private String searchName;
	private Customer sortCustomer;
	/**
	 * The int splitInvoices and the boolean splitInvoicesPerActivity are separate settings;
	 * setSplitInvoices leaves the per-activity flag alone.
	 */
	private int splitInvoices;
	private States states;
	private boolean suppressPrintDelNote;
	private int useMasterAccount;
	private Address visitAddress;
	private boolean addedNewGarmentDeliveryDay;
	private boolean addedNewLinenDeliveryDay;
	/**
	 * Each CustomerActivities record holds its own customer reference. Putting a record into this
	 * list does not set that reference, so its getCustomer may point elsewhere or be null.
	 */
	private ArrayList<CustomerActivities> allCustomerActivities;
	private boolean allowAutomaticSales;
	private int allowChargeMinRent;
	private int allowChargeReturnRent;
	private boolean allowWearerTotalPrice;
	private int associationType;
	private boolean chargeRestockingFee;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private CreditCardChargeSchedule creditCardChargeSchedule;
	private CustomerBudgetProtection customerBudgetProtection;
	/**
	 * Typed only as PersistentObject, so a caller that needs a narrower type must cast the result
	 * of getCustomerStockChargeInfo.
	 */
	private PersistentObject customerStockChargeInfo;
	private int daysNoPrepCharge;
	private boolean deliveryNoteWithPrices;
	private int delnoteForBulkputupItems;
	private boolean depreciationLossCharge;
	private boolean directInvDeliveries;
	private double directInvMinimumAmount;
	private boolean directInvSalesNotes;
	private int directInvSalesNotesType;
	private QualityGrade firstDaysGrade;
	private QualityGrade firstIssueGrade;
	private boolean flatRatedTypeCharge;
	private long garmentRentSpecification;
	/**
	 * A java.util.Date, unlike the java.sql.Date used for lostDate and newCutOffDate.
	 */
	private Date insuranceStartDate;
	private boolean internetOrdering;
	private int invWearerBreakdown;
	/**
	 * Separate from the invoiceAddress inside CustomerBillingInfo. getInvoiceAddress returns this
	 * field and never looks at the billing info.
	 */
	private Address invoiceAddress;
	private Cluster invoiceCluster;
	private InvoiceFrequency invoiceFrequency;
	private boolean invoiceFrequencyDirectCustomer;
	private String legacyCustomerNumber;
	/**
	 * A raw ArrayList read by isBilledLinenOnDate; setLinenDeliveryDays stores it without checking
	 * its elements.
	 */
	private ArrayList linenDeliveryDays;
	private int linenReduceFactor;
	private String loadingProgram;
	private LostBusiness lostBusiness;
	private MarketSegment marketSegment;
	private int minRentWeeks;
	/**
	 * The flat amount. getMinimumInvoiceAmount(InvoiceHeader) multiplies it by a week count when
	 * weeklyMinInvAmount is set.
	 */
	private double minimumInvoiceAmount;
	private java.sql.Date newCutOffDate;
	/**
	 * When this flag is set, isOwnMasterAccount returns true whatever masterAccount holds.
	 */
	private boolean ownMasterAccount;
	private int paymentMethod;
	private PlantDepartment plantDepartment;
	private int poRequired;
	private Customer relatedCustomer;
	private int rentPeriod;
	private int returnRentWeeks;
	private boolean returnedToStockItems;
	private int roundTotalAmntInvoice;
	private int sendInvoiceTo;
	private long sicCodeId;
	private boolean soilCount;
	private boolean splitInvoicesPerActivity;
	private boolean swingSuitDelivery;
	private boolean taxable;
	private long transferId;
	private boolean usesBundles;
	private int variableServices;
	/**
	 * Switches getMinimumInvoiceAmount(InvoiceHeader) from the flat amount to the per-week amount.
	 */
	private boolean weeklyMinInvAmount;

	/**
	 * Sets only the key through PersistentObject. Every field declared in this class keeps its
	 * default of null, false or 0.
	 */
	public Customer(long id) {
		super(id);
	}

	/**
	 * The int number is widened into the long number field. All other fields, lists included, stay
	 * null, false or 0, so list getters return null on an object built this way.
	 */
	public Customer(int id, int number, String name, String searchName, String p4, String p5, String p6, Object p7, Object p8, boolean p9, String p10, String p11, String p12, String p13, boolean p14, DTOMasterAccount p15, DTOCode p16, DTOMasterAccount p17, int p18, DTOCode p19, DTOCode p20, DTOCode p21, DTOCode p22, DTOCode p23, DTOAddress p24, boolean p25, boolean p26, DTOCode p27, boolean p28, DTOCode p29, boolean p30, int p31, DTOCode p32, Object p33, boolean p34, DTOCode p35) {
		// The row form of the customer tables; of its columns the customer keeps id, number, name
		// and search name, the others are shown from the row itself.
		super(id);
		this.number = number;
		this.name = name;
		this.searchName = searchName;
	}

	/**
	 * Overload resolution picks this form for a Long object, while a long or int argument picks
	 * Customer(long). For example, Customer(5) and Customer(5L) go to the primitive form, and
	 * Customer(Long.valueOf(5)) comes here.
	 */
	public Customer(Long id) {
		super(id);
	}

	/**
	 * Sets the key and the customer number only; name and searchName stay null.
	 */
	public Customer(long id, long number) {
		super(id);
		this.number = number;
	}

	/**
	 * Calls the superclass no-argument constructor implicitly. All fields declared here start at
	 * null, false or 0.
	 */
	public Customer() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAddedNewGarmentDeliveryDay() {
		return addedNewGarmentDeliveryDay;
	}

	public boolean isAddedNewLinenDeliveryDay() {
		return addedNewLinenDeliveryDay;
	}

	/**
	 * Returns the held list itself, not a copy, and null when none was stored. Changes made to the
	 * result change this customer's list.
	 */
	public ArrayList<CustomerActivities> getAllCustomerActivities() {
		return allCustomerActivities;
	}

	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getAllDeliverySchemes.
	 */
	public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	public List<CustomerSpecialCharge> getAllSpecialCharges() {
		return allSpecialCharges;
	}

	public void setAllSpecialCharges(List allSpecialCharges) {
		this.allSpecialCharges = allSpecialCharges;
	}

	public int getAllocationMethod() {
		return allocationMethod;
	}

	public void setAllocationMethod(int allocationMethod) {
		this.allocationMethod = allocationMethod;
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public int getAllowChargeMinRent() {
		return allowChargeMinRent;
	}

	public int getAllowChargeReturnRent() {
		return allowChargeReturnRent;
	}

	public void setAllowPartialInvoicing(boolean allowPartialInvoicing) {
		this.allowPartialInvoicing = allowPartialInvoicing;
	}

	public void setAllowRecalcPlannedData(int allowRecalcPlannedData) {
		this.allowRecalcPlannedData = allowRecalcPlannedData;
	}

	public boolean isAllowWearerTotalPrice() {
		return allowWearerTotalPrice;
	}

	public int getAssociationType() {
		return associationType;
	}

	public boolean isAutoLoadPacking() {
		return autoLoadPacking;
	}

	public void setAutoLoadPacking(boolean autoLoadPacking) {
		this.autoLoadPacking = autoLoadPacking;
	}

	/** Whether the weekday of the date is one of the billing days of the customer's garments. */
	public boolean isBilledGarmOnDate(Date date) {
		// Shares garmentDeliveryDays with isDeliveredGarmOnDate; the two differ only in the type
		// constant handed to DeliveryDay.isDayOfType. Replacing the list through
		// setGarmentDeliveryDays therefore changes both answers.
		return DeliveryDay.isDayOfType(garmentDeliveryDays, date, ProductListPerCustomer.DELIVERY_TYPE_DELIVERY);
	}

	/** Whether the weekday of the date is one of the billing days of the customer's linen. */
	public boolean isBilledLinenOnDate(Date date) {
		// Applies the same type constant as isBilledGarmOnDate, but over the raw linenDeliveryDays
		// list set by setLinenDeliveryDays.
		return DeliveryDay.isDayOfType(linenDeliveryDays, date, ProductListPerCustomer.DELIVERY_TYPE_DELIVERY);
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public void setBonusInterval(int bonusInterval) {
		this.bonusInterval = bonusInterval;
	}

	public void setBonusPayable(boolean bonusPayable) {
		this.bonusPayable = bonusPayable;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public boolean isChargeRestockingFee() {
		return chargeRestockingFee;
	}

	public CityCounty getCityTaxAuthority() {
		return cityTaxAuthority;
	}

	public void setCityTaxAuthority(CityCounty cityTaxAuthority) {
		this.cityTaxAuthority = cityTaxAuthority;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public Customer getCommonCustomer() {
		return commonCustomer;
	}

	public void setCommonCustomer(Customer commonCustomer) {
		this.commonCustomer = commonCustomer;
	}

	public int getConsignmentNoteLevel() {
		return consignmentNoteLevel;
	}

	public void setConsignmentNoteLevel(int consignmentNoteLevel) {
		this.consignmentNoteLevel = consignmentNoteLevel;
	}

	public double getContractCoefficient() {
		return contractCoefficient;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public void setContractPurchaseOrderType(int contractPurchaseOrderType) {
		this.contractPurchaseOrderType = contractPurchaseOrderType;
	}

	public int getContractUsage() {
		return contractUsage;
	}

	public void setContractUsage(int contractUsage) {
		this.contractUsage = contractUsage;
	}

	public long getContractWeeksLeft() {
		return contractWeeksLeft;
	}

	public void setContractWeeksLeft(long contractWeeksLeft) {
		this.contractWeeksLeft = contractWeeksLeft;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public CityCounty getCountyTaxAuthority() {
		return countyTaxAuthority;
	}

	public void setCountyTaxAuthority(CityCounty countyTaxAuthority) {
		this.countyTaxAuthority = countyTaxAuthority;
	}

	public CreditCardChargeSchedule getCreditCardChargeSchedule() {
		return creditCardChargeSchedule;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public long getCustInterfaceID() {
		return custInterfaceID;
	}

	public void setCustInterfaceID(long custInterfaceID) {
		this.custInterfaceID = custInterfaceID;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public CustomerBudgetProtection getCustomerBudgetProtection() {
		return customerBudgetProtection;
	}

	public CustomerExtraInfo getCustomerExtraInfo() {
		return customerExtraInfo;
	}

	public void setCustomerExtraInfo(CustomerExtraInfo customerExtraInfo) {
		this.customerExtraInfo = customerExtraInfo;
	}

	public CustomerGeneral getCustomerGeneral() {
		return customerGeneral;
	}

	public void setCustomerGeneral(CustomerGeneral customerGeneral) {
		this.customerGeneral = customerGeneral;
	}

	public CustomerInternetOptions getCustomerInternetOptions() {
		return customerInternetOptions;
	}

	public void setCustomerInternetOptions(CustomerInternetOptions customerInternetOptions) {
		this.customerInternetOptions = customerInternetOptions;
	}

	public void setCustomerRanking(CustomerRanking customerRanking) {
		this.customerRanking = customerRanking;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public CustomerResidentialSettings getCustomerResidentialSettings() {
		return customerResidentialSettings;
	}

	public void setCustomerResidentialSettings(CustomerResidentialSettings customerResidentialSettings) {
		this.customerResidentialSettings = customerResidentialSettings;
	}

	public PersistentObject getCustomerStockChargeInfo() {
		return customerStockChargeInfo;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public int getDaysNoPrepCharge() {
		return daysNoPrepCharge;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public BusinessUnit getDefaultBU() {
		return defaultBU;
	}

	public void setDefaultBU(BusinessUnit defaultBU) {
		this.defaultBU = defaultBU;
	}

	public BusinessUnit getDefaultInvoiceBU() {
		return defaultInvoiceBU;
	}

	public void setDefaultInvoiceBU(BusinessUnit defaultInvoiceBU) {
		this.defaultInvoiceBU = defaultInvoiceBU;
	}

	/** Whether the weekday of the date is one of the delivery days of the customer's garments. */
	public boolean isDeliveredGarmOnDate(Date date) {
		// The answer depends only on garmentDeliveryDays, the date and the constant passed; no
		// other customer field takes part.
		return DeliveryDay.isDayOfType(garmentDeliveryDays, date, ProductListPerCustomer.DELIVERY_TYPE_BILLING);
	}

	public boolean isDeliveryNoteWithPrices() {
		return deliveryNoteWithPrices;
	}

	public DeliveryTerm getDeliveryTerm() {
		return deliveryTerm;
	}

	public void setDeliveryTerm(DeliveryTerm deliveryTerm) {
		this.deliveryTerm = deliveryTerm;
	}

	public int getDelnoteForBulkputupItems() {
		return delnoteForBulkputupItems;
	}

	public boolean isDepreciationLossCharge() {
		return depreciationLossCharge;
	}

	public void setDirectInvAllServices(boolean directInvAllServices) {
		this.directInvAllServices = directInvAllServices;
	}

	public boolean isDirectInvDeliveries() {
		return directInvDeliveries;
	}

	public double getDirectInvMinimumAmount() {
		return directInvMinimumAmount;
	}

	public boolean isDirectInvSalesNotes() {
		return directInvSalesNotes;
	}

	public int getDirectInvSalesNotesType() {
		return directInvSalesNotesType;
	}

	public void setEdiMethod(int ediMethod) {
		this.ediMethod = ediMethod;
	}

	public int getEmblemSpecification() {
		return emblemSpecification;
	}

	public void setEmblemSpecification(int emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public QualityGrade getFirstDaysGrade() {
		return firstDaysGrade;
	}

	public QualityGrade getFirstIssueGrade() {
		return firstIssueGrade;
	}

	public boolean isFlatRatedTypeCharge() {
		return flatRatedTypeCharge;
	}

	public ArrayList<DeliveryDay> getGarmentDeliveryDays() {
		return garmentDeliveryDays;
	}

	/**
	 * Replaces the list used by both garment day checks. The list is stored by reference, not
	 * copied.
	 */
	public void setGarmentDeliveryDays(ArrayList<DeliveryDay> garmentDeliveryDays) {
		this.garmentDeliveryDays = garmentDeliveryDays;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public void setGarmentInsurance(int garmentInsurance) {
		this.garmentInsurance = garmentInsurance;
	}

	public long getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public void setHasRagReasons(boolean hasRagReasons) {
		this.hasRagReasons = hasRagReasons;
	}

	public void setIlnNumber(long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public void setInformPriceUpdate(boolean informPriceUpdate) {
		this.informPriceUpdate = informPriceUpdate;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public void setInsurancePriceType(int insurancePriceType) {
		this.insurancePriceType = insurancePriceType;
	}

	public Date getInsuranceStartDate() {
		return insuranceStartDate;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public int getInvWearerBreakdown() {
		return invWearerBreakdown;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public Cluster getInvoiceCluster() {
		return invoiceCluster;
	}

	public void setInvoiceComment(obvatia.bl.billing.CustomerBillingComment invoiceComment) {
		this.invoiceComment = invoiceComment;
	}

	public Currency getInvoiceCurrency() {
		return invoiceCurrency;
	}

	public void setInvoiceCurrency(Currency invoiceCurrency) {
		this.invoiceCurrency = invoiceCurrency;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public boolean isInvoiceFrequencyDirectCustomer() {
		return invoiceFrequencyDirectCustomer;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public ArrayList getLinenDeliveryDays() {
		return linenDeliveryDays;
	}

	public void setLinenDeliveryDays(ArrayList linenDeliveryDays) {
		this.linenDeliveryDays = linenDeliveryDays;
	}

	public int getLinenReduceFactor() {
		return linenReduceFactor;
	}

	public String getLoadingProgram() {
		return loadingProgram;
	}

	public void setLockerManagement(boolean lockerManagement) {
		this.lockerManagement = lockerManagement;
	}

	public LostBusiness getLostBusiness() {
		return lostBusiness;
	}

	public java.sql.Date getLostDate() {
		return lostDate;
	}

	public void setLostDate(java.sql.Date lostDate) {
		this.lostDate = lostDate;
	}

	public double getLostRevenueAmount() {
		return lostRevenueAmount;
	}

	public void setLostRevenueAmount(double lostRevenueAmount) {
		this.lostRevenueAmount = lostRevenueAmount;
	}

	public void setMainCustomerType(int mainCustomerType) {
		this.mainCustomerType = mainCustomerType;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public Customer getMasterAccount() {
		return masterAccount;
	}

	/**
	 * Passing null, or a customer with this customer's ID, makes isOwnMasterAccount return true
	 * afterwards.
	 */
	public void setMasterAccount(Customer masterAccount) {
		this.masterAccount = masterAccount;
	}

	public void setMasterAccountRelation(int masterAccountRelation) {
		this.masterAccountRelation = masterAccountRelation;
	}

	public int getMinRentWeeks() {
		return minRentWeeks;
	}

	/**
	 * Returns the stored amount whatever weeklyMinInvAmount says. The overload below applies the
	 * weekly rule.
	 */
	public double getMinimumInvoiceAmount() {
		return minimumInvoiceAmount;
	}

	/** The minimum amount of the invoice: per week of the invoice period for a weekly minimum, else once. */
	public double getMinimumInvoiceAmount(InvoiceHeader invoiceHeader) {
		// Falls back to the flat amount when the weekly rule is off or either period date is
		// missing. With the rule off the header is never read, so a null header is accepted; with
		// it on, a null header throws NullPointerException.
		if (!weeklyMinInvAmount || invoiceHeader.getStartDate() == null || invoiceHeader.getEndDate() == null) {
			return minimumInvoiceAmount;
		}
		// Math.max keeps at least one week. A minimum of 50.0 over a period that
		// getNoWeeksInBetween counts as 4 weeks gives 200.0, and a count of 0 or less still gives
		// 50.0.
		return minimumInvoiceAmount * Math.max(1, ABSDateUtils.getNoWeeksInBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public void setNationalAccount(NationalAccount nationalAccount) {
		this.nationalAccount = nationalAccount;
	}

	public java.sql.Date getNewCutOffDate() {
		return newCutOffDate;
	}

	public void setNewCutOffDate(java.sql.Date newCutOffDate) {
		this.newCutOffDate = newCutOffDate;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public StockRoom getOrderingStockRoom() {
		return orderingStockRoom;
	}

	public void setOrderingStockRoom(StockRoom orderingStockRoom) {
		this.orderingStockRoom = orderingStockRoom;
	}

	/** A customer without a master account of another customer is its own master account. */
	public boolean isOwnMasterAccount() {
		// Returns true in three cases: the ownMasterAccount flag is set, there is no master
		// account, or the master account's getID matches this customer's. For example, customer ID
		// 7 with master ID 7 gives true, while master ID 3 with the flag false gives false.
		return ownMasterAccount || masterAccount == null || masterAccount.getID() == getID();
	}

	public void setOwnedContainer(int ownedContainer) {
		this.ownedContainer = ownedContainer;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public int getPhasedDeliverySalesNotes() {
		return phasedDeliverySalesNotes;
	}

	public void setPhasedDeliverySalesNotes(int phasedDeliverySalesNotes) {
		this.phasedDeliverySalesNotes = phasedDeliverySalesNotes;
	}

	public void setPhasedDeliveryWO(int phasedDeliveryWO) {
		this.phasedDeliveryWO = phasedDeliveryWO;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public Currency getPlantCurrency() {
		return plantCurrency;
	}

	public void setPlantCurrency(Currency plantCurrency) {
		this.plantCurrency = plantCurrency;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public int getPoRequired() {
		return poRequired;
	}

	public void setPrintLoadOptimizerDocument(byte printLoadOptimizerDocument) {
		this.printLoadOptimizerDocument = printLoadOptimizerDocument;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public int getRentPeriod() {
		return rentPeriod;
	}

	public void setRestrictOnMAProducts(boolean restrictOnMAProducts) {
		this.restrictOnMAProducts = restrictOnMAProducts;
	}

	public int getReturnRentWeeks() {
		return returnRentWeeks;
	}

	public boolean isReturnedToStockItems() {
		return returnedToStockItems;
	}

	public int getRoundTotalAmntInvoice() {
		return roundTotalAmntInvoice;
	}

	public void setSalesOrderDisc(double salesOrderDisc) {
		this.salesOrderDisc = salesOrderDisc;
	}

	public int getScansOnDeliveryNote() {
		return scansOnDeliveryNote;
	}

	public void setScansOnDeliveryNote(int scansOnDeliveryNote) {
		this.scansOnDeliveryNote = scansOnDeliveryNote;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public long getSicCodeId() {
		return sicCodeId;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public Customer getSortCustomer() {
		return sortCustomer;
	}

	public void setSortCustomer(Customer sortCustomer) {
		this.sortCustomer = sortCustomer;
	}

	public int getSplitInvoices() {
		return splitInvoices;
	}

	public void setSplitInvoices(int splitInvoices) {
		this.splitInvoices = splitInvoices;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public States getStates() {
		return states;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public boolean isSuppressPrintDelNote() {
		return suppressPrintDelNote;
	}

	public void setSuppressPrintDelNote(boolean suppressPrintDelNote) {
		this.suppressPrintDelNote = suppressPrintDelNote;
	}

	public boolean isSwingSuitDelivery() {
		return swingSuitDelivery;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public long getTransferId() {
		return transferId;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public boolean isUsesBundles() {
		return usesBundles;
	}

	public int getVariableServices() {
		return variableServices;
	}

	public Address getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(Address visitAddress) {
		this.visitAddress = visitAddress;
	}

	public boolean isWeeklyMinInvAmount() {
		return weeklyMinInvAmount;
	}

	/** Whether a new customer gets a price list for customer-owned garments: when it has garments of its own. */
	public boolean addCogPrice() {
		// customerRelated of 0 gives false; any other value, such as 1 or -1, gives true.
		return customerRelated != 0;
	}

	public String getSearchName() {
		return searchName;
	}
}
