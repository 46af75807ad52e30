/*
 * Carries the data of one invoice line as a plain bean: amounts, quantities, prices, tax and
 * turnover groups, the owning header, and many child record lists such as clients, currencies,
 * activities, additions and details. No method computes anything. Each getter returns the stored
 * value or reference, and each setter stores its argument, except the two List overloads at the
 * end, which copy. Numbers start at 0, flags at false, and references and lists at null until a
 * loader or generator sets them, so readers of the lists must allow for null.
 */
package obvatia.bl.billing;

import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.PersistentObject;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.plant.BusinessUnit;
import java.util.Map;
import obvatia.bl.customer.CostCenter;

/**
 * Business object InvoiceLine.
 */
public class InvoiceLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its Java default; both InvoiceLineProduct constructors go through this
	 * one.
	 */
	public InvoiceLine() {
	}

	/**
	 * Passes the id to PersistentObject's constructor; InvoiceLineProduct(long) does not use this
	 * constructor but runs the no-argument one and then calls setID.
	 */
	public InvoiceLine(long id) {
		super(id);
	}

	/** Invoice line types. */
	public static final int WASH_INVOICE_LINE_TYPE = 2;
	/**
	 * The value 2 here is also the value of NON_PERIODICAL_INVOICE_LINES below, so the group a
	 * value comes from must be known before comparing it with these constants.
	 */
	public static final int SALES_INVOICE_LINE_TYPE = 5;

	/** How a product is invoiced: with the periodical (rent) lines or on its own. */
	public static final int PERIODICAL_INVOICE_LINES = 1;
	/**
	 * No field of this class holds one of these two values; they serve as constants for code that
	 * decides how a product is invoiced.
	 */
	public static final int NON_PERIODICAL_INVOICE_LINES = 2;

	/** Invoice line subtypes of lines without a packing note. */
	public static final long WASHWITHOUTPACKINGNOTE = 41;
	/**
	 * Declared long to match the long invoiceLineSubType, so getInvoiceLineSubType() ==
	 * WASHWITHOUTPACKINGNOTE needs no cast.
	 */
	public static final long EUTPRODUCTWITHOUTPACKINGNOTE = 46;

	/**
	 * Adjustment values are kept apart from amount and billedQty; nothing here adds them together,
	 * so any total that includes adjustments is formed by the caller.
	 */
	private double adjustmentAmount;
	private double adjustmentBilledQty;
	/**
	 * The raw List and ArrayList fields carry no element type, so the compiler does not check what
	 * is put in and readers need a cast; typed lists such as allInvoiceLineClients are checked.
	 */
	private List allAdjustments;
	private ArrayList allCostCenterInvoiceLines;
	private ArrayList allCostCenterReportLines;
	private ArrayList allCostReportExtraInfoLines;
	private ArrayList allInvoiceLineActivities;
	private ArrayList allInvoiceLineAdditions;
	private ArrayList allInvoiceLineClientRents;
	/**
	 * Holds the per-client parts of this line; each InvoiceLineClient also has its own invoiceLine
	 * field, which setting this list does not fill in.
	 */
	private ArrayList<InvoiceLineClient> allInvoiceLineClients;
	private ArrayList<InvoiceLineCurrency> allInvoiceLineCurrency;
	private ArrayList allInvoiceLineDetails;
	private List<InvoiceLineVariousCurrency> allInvoiceLineVariousCurrency;
	private List<SpecialCharge> allSpecialCharges;
	/**
	 * Amount, billedQty and price are separate stored doubles; amount is never derived from price
	 * times quantity here, so changing price leaves amount as it was.
	 */
	private double amount;
	private double billedQty;
	private String code;
	/**
	 * Stored as given; nothing here applies it to price or amount or limits it to the range 0 to
	 * 100.
	 */
	private double discountPercentage;
	private InvoiceHeader invoiceHeader;
	/**
	 * A long code compared with the subtype constants above; it is 0 until set, and 0 is none of
	 * those constants.
	 */
	private long invoiceLineSubType;
	private ArrayList invoiceLineTaxes;
	/**
	 * invoiceLineType and parentInvoiceLineType are separate references; setting one never fills
	 * the other, so a line without a parent type keeps parentInvoiceLineType null.
	 */
	private InvoiceLineType invoiceLineType;
	private String invoicelineSubTypeDescription;
	/**
	 * This class keeps no counter, so distinct line numbers within an invoice depend on the code
	 * that assigns them.
	 */
	private int lineNumber;
	private String pnReference;
	private double price;
	private BusinessUnit processingBusinessUnit;
	/**
	 * Held apart from the same-named field of each InvoiceLineCurrency; the two are not kept in
	 * step.
	 */
	private double repairPricePerMinute;
	/**
	 * taxType is a bare int with no constants defined here, while taxGroup and turnoverGroup are
	 * references that stay null until set.
	 */
	private TaxGroup taxGroup;
	private int taxType;
	private TurnoverGroup turnoverGroup;
	private boolean extend;
	/**
	 * A flag only; no minimum amount is held or applied in this class.
	 */
	private boolean subjectToMinimum;
	/**
	 * Stored as given and 0 until set; nothing here multiplies price or amount by it.
	 */
	private double contractCoefficient;
	private InvoiceLineType parentInvoiceLineType;
	private String remark;

	public double getAdjustmentAmount() {
		return adjustmentAmount;
	}

	public void setAdjustmentAmount(double adjustmentAmount) {
		this.adjustmentAmount = adjustmentAmount;
	}

	public double getAdjustmentBilledQty() {
		return adjustmentBilledQty;
	}

	public void setAdjustmentBilledQty(double adjustmentBilledQty) {
		this.adjustmentBilledQty = adjustmentBilledQty;
	}

	/**
	 * Getters of the list fields return the stored list itself, not a copy, so changes a caller
	 * makes to it change this line.
	 */
	public List getAllAdjustments() {
		return allAdjustments;
	}

	/**
	 * Setters of the list fields keep the caller's list object, so later changes to that list show
	 * up here; only the List overloads at the end copy.
	 */
	public void setAllAdjustments(List allAdjustments) {
		this.allAdjustments = allAdjustments;
	}

	public ArrayList getAllCostCenterInvoiceLines() {
		return allCostCenterInvoiceLines;
	}

	/**
	 * Overloaded with the List form at the end: an argument whose static type is ArrayList picks
	 * this setter and is kept as is, while one typed as List is copied.
	 */
	public void setAllCostCenterInvoiceLines(ArrayList allCostCenterInvoiceLines) {
		this.allCostCenterInvoiceLines = allCostCenterInvoiceLines;
	}

	public ArrayList getAllCostCenterReportLines() {
		return allCostCenterReportLines;
	}

	public void setAllCostCenterReportLines(ArrayList allCostCenterReportLines) {
		this.allCostCenterReportLines = allCostCenterReportLines;
	}

	public ArrayList getAllCostReportExtraInfoLines() {
		return allCostReportExtraInfoLines;
	}

	public void setAllCostReportExtraInfoLines(ArrayList allCostReportExtraInfoLines) {
		this.allCostReportExtraInfoLines = allCostReportExtraInfoLines;
	}

	public ArrayList getAllInvoiceLineActivities() {
		return allInvoiceLineActivities;
	}

	public void setAllInvoiceLineActivities(ArrayList allInvoiceLineActivities) {
		this.allInvoiceLineActivities = allInvoiceLineActivities;
	}

	public ArrayList getAllInvoiceLineAdditions() {
		return allInvoiceLineAdditions;
	}

	public void setAllInvoiceLineAdditions(ArrayList allInvoiceLineAdditions) {
		this.allInvoiceLineAdditions = allInvoiceLineAdditions;
	}

	public ArrayList getAllInvoiceLineClientRents() {
		return allInvoiceLineClientRents;
	}

	public void setAllInvoiceLineClientRents(ArrayList allInvoiceLineClientRents) {
		this.allInvoiceLineClientRents = allInvoiceLineClientRents;
	}

	public ArrayList<InvoiceLineClient> getAllInvoiceLineClients() {
		return allInvoiceLineClients;
	}

	public void setAllInvoiceLineClients(ArrayList<InvoiceLineClient> allInvoiceLineClients) {
		this.allInvoiceLineClients = allInvoiceLineClients;
	}

	public ArrayList<InvoiceLineCurrency> getAllInvoiceLineCurrency() {
		return allInvoiceLineCurrency;
	}

	public void setAllInvoiceLineCurrency(ArrayList<InvoiceLineCurrency> allInvoiceLineCurrency) {
		this.allInvoiceLineCurrency = allInvoiceLineCurrency;
	}

	public ArrayList getAllInvoiceLineDetails() {
		return allInvoiceLineDetails;
	}

	public void setAllInvoiceLineDetails(ArrayList allInvoiceLineDetails) {
		this.allInvoiceLineDetails = allInvoiceLineDetails;
	}

	public List<InvoiceLineVariousCurrency> getAllInvoiceLineVariousCurrency() {
		return allInvoiceLineVariousCurrency;
	}

	public void setAllInvoiceLineVariousCurrency(List<InvoiceLineVariousCurrency> allInvoiceLineVariousCurrency) {
		this.allInvoiceLineVariousCurrency = allInvoiceLineVariousCurrency;
	}

	public List<SpecialCharge> getAllSpecialCharges() {
		return allSpecialCharges;
	}

	public void setAllSpecialCharges(List<SpecialCharge> allSpecialCharges) {
		this.allSpecialCharges = allSpecialCharges;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(double billedQty) {
		this.billedQty = billedQty;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public void setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
	}

	public ArrayList getInvoiceLineTaxes() {
		return invoiceLineTaxes;
	}

	public void setInvoiceLineTaxes(ArrayList invoiceLineTaxes) {
		this.invoiceLineTaxes = invoiceLineTaxes;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public String getInvoicelineSubTypeDescription() {
		return invoicelineSubTypeDescription;
	}

	public void setInvoicelineSubTypeDescription(String invoicelineSubTypeDescription) {
		this.invoicelineSubTypeDescription = invoicelineSubTypeDescription;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getPnReference() {
		return pnReference;
	}

	public void setPnReference(String pnReference) {
		this.pnReference = pnReference;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public double getRepairPricePerMinute() {
		return repairPricePerMinute;
	}

	public void setRepairPricePerMinute(double repairPricePerMinute) {
		this.repairPricePerMinute = repairPricePerMinute;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public int getTaxType() {
		return taxType;
	}

	public void setTaxType(int taxType) {
		this.taxType = taxType;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public boolean isSubjectToMinimum() {
		return subjectToMinimum;
	}

	public void setSubjectToMinimum(boolean subjectToMinimum) {
		this.subjectToMinimum = subjectToMinimum;
	}

	public double getContractCoefficient() {
		return contractCoefficient;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public InvoiceLineType getParentInvoiceLineType() {
		return parentInvoiceLineType;
	}

	public void setParentInvoiceLineType(InvoiceLineType parentInvoiceLineType) {
		this.parentInvoiceLineType = parentInvoiceLineType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Defaults to false, so a line counts as not generated until setGenerated(true) is called.
	 */
	private boolean generated;
	/**
	 * Keyed by a String built elsewhere; this class defines no key format and never creates the
	 * map, so it is null until set.
	 */
	private Map<String,Double> amountPerCustomerTurnoverGroupAndBU;
	private CostCenter costCenter;
	/**
	 * The inventory category is held both as this id and as inventoryCategoryCode further down;
	 * the two are set independently and never checked against each other.
	 */
	private long inventoryCategoryID;
	/**
	 * InvoiceLineProduct declares its own adjustmentReason and overrides its getter and setter, so
	 * on product lines those methods use the subclass field and this one stays null.
	 */
	private ReasonCode adjustmentReason;
	private String budgetCode;
	/**
	 * The purchase order and its line are separate references; nothing checks that contractPOLine
	 * belongs to contractPO.
	 */
	private ContractPurchaseOrder contractPO;
	private ContractPurchaseOrderLine contractPOLine;

	public boolean isGenerated() {
		return generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public Map<String,Double> getAmountPerCustomerTurnoverGroupAndBU() {
		return amountPerCustomerTurnoverGroupAndBU;
	}

	public void setAmountPerCustomerTurnoverGroupAndBU(Map<String,Double> amountPerCustomerTurnoverGroupAndBU) {
		this.amountPerCustomerTurnoverGroupAndBU = amountPerCustomerTurnoverGroupAndBU;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public long getInventoryCategoryID() {
		return inventoryCategoryID;
	}

	public void setInventoryCategoryID(long inventoryCategoryID) {
		this.inventoryCategoryID = inventoryCategoryID;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public String getBudgetCode() {
		return budgetCode;
	}

	public void setBudgetCode(String budgetCode) {
		this.budgetCode = budgetCode;
	}

	public ContractPurchaseOrder getContractPO() {
		return contractPO;
	}

	public void setContractPO(ContractPurchaseOrder contractPO) {
		this.contractPO = contractPO;
	}

	public ContractPurchaseOrderLine getContractPOLine() {
		return contractPOLine;
	}

	public void setContractPOLine(ContractPurchaseOrderLine contractPOLine) {
		this.contractPOLine = contractPOLine;
	}

	/**
	 * A primitive double that reads 0 when unset, unlike InvoiceLineExtraInfo.getTotalTax, which
	 * returns a Double; passing a null Double into the setter below throws on unboxing.
	 */
	private double totalTaxInvoiceLineExtraInfo;

	public double getTotalTaxInvoiceLineExtraInfo() {
		return totalTaxInvoiceLineExtraInfo;
	}

	public void setTotalTaxInvoiceLineExtraInfo(double totalTaxInvoiceLineExtraInfo) {
		this.totalTaxInvoiceLineExtraInfo = totalTaxInvoiceLineExtraInfo;
	}

	private String inventoryCategoryCode;
	private String description;

	public String getInventoryCategoryCode() {
		return inventoryCategoryCode;
	}

	public void setInventoryCategoryCode(String inventoryCategoryCode) {
		this.inventoryCategoryCode = inventoryCategoryCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** A negative id of a line not stored yet, telling the new lines of one invoice apart. */
	private long temporarDummyID;

	/**
	 * Returns 0 until set, and 0 is not negative, so an unset value never counts as a temporary id
	 * under the rule above.
	 */
	public long getTemporarDummyID() {
		return temporarDummyID;
	}

	public void setTemporarDummyID(long temporarDummyID) {
		this.temporarDummyID = temporarDummyID;
	}

	/** As the ArrayList forms, for records given as any list (kept as a copy). */
	public void setAllCostCenterInvoiceLines(java.util.List allCostCenterInvoiceLines) {
		// Copies the elements into a new ArrayList, so later changes to the caller's list are not
		// seen; for List.of(a, b) the field becomes a new two-element ArrayList, and null stays
		// null.
		this.allCostCenterInvoiceLines = allCostCenterInvoiceLines == null ? null : new ArrayList(allCostCenterInvoiceLines);
	}

	/**
	 * Same copy rule as above, for the cost center report lines; an argument typed as ArrayList
	 * reaches the ArrayList setter instead and is kept without copying.
	 */
	public void setAllCostCenterReportLines(java.util.List allCostCenterReportLines) {
		this.allCostCenterReportLines = allCostCenterReportLines == null ? null : new ArrayList(allCostCenterReportLines);
	}
}
