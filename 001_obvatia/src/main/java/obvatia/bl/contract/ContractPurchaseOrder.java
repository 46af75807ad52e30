/*
 * Purchase order under a contract, held by a business unit. It carries the order number, start and
 * expiration dates, value and invoiced amount, warning thresholds in days and as a percentage, a
 * maximum percentage and a close action code, plus lists of lines, customer links and invoice line
 * types. Customers and estimated weeks remaining can be set but not read here. The old order id
 * and the replace-number flag can be read, but nothing here assigns them, so they stay 0 and false
 * after either constructor. All lists are kept by reference, not copied.
 */
package obvatia.bl.contract;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomer;

/**
 * Contract purchase order.
 */
public class ContractPurchaseOrder extends PersistentObject {

	private BusinessUnit businessUnit;
	private int closeAction;
	private Contract contract;
	/**
	 * The element type is the DTO customer class, not ContractPOCustomer. The setter stores the
	 * caller's list itself, so later changes to that list show here.
	 */
	private ArrayList<DTOContractPurchaseOrderCustomer> contractPOCustomers;
	/**
	 * A raw ArrayList: the compiler fixes no element type, so whoever reads it from the getter
	 * must cast each element.
	 */
	private ArrayList contractPOInvoiceLineTypes;
	/**
	 * Lines are not linked back automatically: putting a line in this list does not call its
	 * setContractPurchaseOrder.
	 */
	private ArrayList<ContractPurchaseOrderLine> contractPurchaseOrderLines;
	private int estimatedWeeksRemaining;
	private java.sql.Date expirationDate;
	private boolean invoiceLineTypesPerPo;
	/**
	 * invoicedAmount and value are independent doubles; nothing here keeps one below the other or
	 * derives a percentage from them.
	 */
	private double invoicedAmount;
	/**
	 * maxPercentage and warnPercentage are plain doubles, and no scale or order between them is
	 * enforced.
	 */
	private double maxPercentage;
	private String purchaseOrderNumber;
	private boolean singleCustomerPO;
	private java.sql.Date startDate;
	private double value;
	/**
	 * Int days, 0 on a new instance; any value is accepted.
	 */
	private int warnDays;
	private double warnPercentage;
	private long oldContractPurchaseOrderID;
	private boolean replacePONumber;

	public ContractPurchaseOrder() {
	}

	public ContractPurchaseOrder(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getCloseAction() {
		return closeAction;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setContractPOCustomers(ArrayList<DTOContractPurchaseOrderCustomer> contractPOCustomers) {
		this.contractPOCustomers = contractPOCustomers;
	}

	public ArrayList getContractPOInvoiceLineTypes() {
		return contractPOInvoiceLineTypes;
	}

	public void setContractPOInvoiceLineTypes(ArrayList contractPOInvoiceLineTypes) {
		this.contractPOInvoiceLineTypes = contractPOInvoiceLineTypes;
	}

	/**
	 * Returns the stored list itself, or null when none was set.
	 */
	public ArrayList<ContractPurchaseOrderLine> getContractPurchaseOrderLines() {
		return contractPurchaseOrderLines;
	}

	public void setContractPurchaseOrderLines(ArrayList<ContractPurchaseOrderLine> contractPurchaseOrderLines) {
		this.contractPurchaseOrderLines = contractPurchaseOrderLines;
	}

	public void setEstimatedWeeksRemaining(int estimatedWeeksRemaining) {
		this.estimatedWeeksRemaining = estimatedWeeksRemaining;
	}

	public java.sql.Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.sql.Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isInvoiceLineTypesPerPo() {
		return invoiceLineTypesPerPo;
	}

	public void setInvoiceLineTypesPerPo(boolean invoiceLineTypesPerPo) {
		this.invoiceLineTypesPerPo = invoiceLineTypesPerPo;
	}

	public double getInvoicedAmount() {
		return invoicedAmount;
	}

	public void setInvoicedAmount(double invoicedAmount) {
		this.invoicedAmount = invoicedAmount;
	}

	public double getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(double maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public long getOldContractPurchaseOrderID() {
		return oldContractPurchaseOrderID;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public boolean isReplacePONumber() {
		return replacePONumber;
	}

	public boolean isSingleCustomerPO() {
		return singleCustomerPO;
	}

	public void setSingleCustomerPO(boolean singleCustomerPO) {
		this.singleCustomerPO = singleCustomerPO;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getWarnDays() {
		return warnDays;
	}

	public void setWarnDays(int warnDays) {
		this.warnDays = warnDays;
	}

	public double getWarnPercentage() {
		return warnPercentage;
	}

	public void setWarnPercentage(double warnPercentage) {
		this.warnPercentage = warnPercentage;
	}
}
