/*
 * Serializable record of one contract purchase order line for monitoring: contract code and
 * description, customer number, PO number and flags, start and expiration dates, value and
 * invoiced amount with percentages, warning thresholds, and the audit user and timestamp. The id
 * comes only through the constructor and is read through getID. The business unit has a getter and
 * setter pair, and every other field has only a setter.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data transfer object: contract p o monitor.
 */
public class DTOContractPOMonitor implements Serializable {

	private static final long serialVersionUID = 1L;
	/** The id of the row this line stands for. */
	private long id;
	/**
	 * Holds a reference to the caller's BusinessUnit object; serializing this DTO throws
	 * NotSerializableException if that object is not Serializable.
	 */
	private BusinessUnit businessUnit;
	private int closeAction;
	private String contractCode;
	private String contractDescription;
	private String customerNumber;
	private int estimatedWeeksRemaining;
	/**
	 * expirationDate and startDate are java.util.Date while timestamp is java.sql.Timestamp; the
	 * setters keep the given references, so later changes to those objects show here.
	 */
	private Date expirationDate;
	private int invoiceAmountDecimals;
	/**
	 * Amounts and percentages are doubles, so they carry binary rounding, and nothing here derives
	 * a percentage from an amount.
	 */
	private double invoicedAmount;
	private double maxPercentage;
	private double percInvoicedAmount;
	private double percentageRemaining;
	private boolean productPO;
	private String purchaseOrderNumber;
	private boolean singleCustomerPO;
	private Date startDate;
	private long systemUserID;
	private Timestamp timestamp;
	private double value;
	private int warnDays;
	private double warnPercentage;

	/**
	 * This is the only constructor, so the class has no no-argument constructor and every instance
	 * starts with a fixed id that nothing can change later.
	 */
	public DTOContractPOMonitor(long id) {
		this.id = id;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public void setContractDescription(String contractDescription) {
		this.contractDescription = contractDescription;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setEstimatedWeeksRemaining(int estimatedWeeksRemaining) {
		this.estimatedWeeksRemaining = estimatedWeeksRemaining;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public void setMaxPercentage(double maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public void setPercInvoicedAmount(double percInvoicedAmount) {
		this.percInvoicedAmount = percInvoicedAmount;
	}

	public void setPercentageRemaining(double percentageRemaining) {
		this.percentageRemaining = percentageRemaining;
	}

	public void setProductPO(boolean productPO) {
		this.productPO = productPO;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public void setSingleCustomerPO(boolean singleCustomerPO) {
		this.singleCustomerPO = singleCustomerPO;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setWarnDays(int warnDays) {
		this.warnDays = warnDays;
	}

	public void setWarnPercentage(double warnPercentage) {
		this.warnPercentage = warnPercentage;
	}

	public long getID() {
		return id;
	}
}
