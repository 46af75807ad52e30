/*
 * Carries issue history values in flat form. Product, reason, business unit, cost center, customer
 * and wearer appear as codes, descriptions, names and numbers rather than linked objects, next to
 * the charge, amount, status and audit fields. It is a mutable bean with unchecked setters.
 * Nothing in it converts to or from IssueHistory, so any mapping between the two has to keep the
 * matching fields in step.
 */
package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

/**
 * Business object: issue history dto.
 */
public class IssueHistoryDTO extends PersistentObject {

	/**
	 * Fixed serial version, so adding a field does not break reading older serialized copies; the
	 * new field simply stays at its default.
	 */
	private static final long serialVersionUID = 1L;

	private double amount;
	/**
	 * Code and description are separate strings for business unit, cost center, product and
	 * reason, and either may be null without the other.
	 */
	private String buCode;
	private String buDesc;
	private Date circDate;
	private String costCenterCode;
	private String costCenterDesc;
	private String custName;
	/**
	 * Customer and wearer numbers are longs, so an unset number reads 0 and cannot be told apart
	 * from a real 0, while the matching names read null.
	 */
	private long custNo;
	private double exchangeChargePrice;
	private byte exchangeChargeStatus;
	private long invoiceHeaderID;
	private int issueStatus;
	private String primaryID;
	private String prodCode;
	private String prodDesc;
	/**
	 * A plain int with no bound; 0 until set.
	 */
	private int qty;
	/**
	 * The reason is held as a code string with its description, not as a ReasonCode object as in
	 * IssueHistory, so copying between the two needs a lookup or conversion step.
	 */
	private String reasonCode;
	private String reasonDesc;
	private double specialSizeChargePrice;
	private byte specialSizeChargeStatus;
	/**
	 * Set by callers like the other fields; nothing here stamps the user or the time on change.
	 */
	private long systemUserID;
	private Timestamp timestamp;
	private String wearerName;
	private long wearerNo;

	/**
	 * Fields start at Java defaults, and the id comes from PersistentObject.
	 */
	public IssueHistoryDTO() {
	}

	public IssueHistoryDTO(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getBuCode() {
		return buCode;
	}

	public void setBuCode(String buCode) {
		this.buCode = buCode;
	}

	public String getBuDesc() {
		return buDesc;
	}

	public void setBuDesc(String buDesc) {
		this.buDesc = buDesc;
	}

	public Date getCircDate() {
		return circDate;
	}

	public void setCircDate(Date circDate) {
		this.circDate = circDate;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public String getCostCenterDesc() {
		return costCenterDesc;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public long getCustNo() {
		return custNo;
	}

	public void setCustNo(long custNo) {
		this.custNo = custNo;
	}

	public double getExchangeChargePrice() {
		return exchangeChargePrice;
	}

	public void setExchangeChargePrice(double exchangeChargePrice) {
		this.exchangeChargePrice = exchangeChargePrice;
	}

	public byte getExchangeChargeStatus() {
		return exchangeChargeStatus;
	}

	public void setExchangeChargeStatus(byte exchangeChargeStatus) {
		this.exchangeChargeStatus = exchangeChargeStatus;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	public int getIssueStatus() {
		return issueStatus;
	}

	public void setIssueStatus(int issueStatus) {
		this.issueStatus = issueStatus;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getProdCode() {
		return prodCode;
	}

	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}

	public String getProdDesc() {
		return prodDesc;
	}

	public void setProdDesc(String prodDesc) {
		this.prodDesc = prodDesc;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	public void setReasonDesc(String reasonDesc) {
		this.reasonDesc = reasonDesc;
	}

	public double getSpecialSizeChargePrice() {
		return specialSizeChargePrice;
	}

	public void setSpecialSizeChargePrice(double specialSizeChargePrice) {
		this.specialSizeChargePrice = specialSizeChargePrice;
	}

	public byte getSpecialSizeChargeStatus() {
		return specialSizeChargeStatus;
	}

	public void setSpecialSizeChargeStatus(byte specialSizeChargeStatus) {
		this.specialSizeChargeStatus = specialSizeChargeStatus;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	/**
	 * Returns the stored Timestamp itself, so changing it alters this object.
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getWearerNo() {
		return wearerNo;
	}

	public void setWearerNo(long wearerNo) {
		this.wearerNo = wearerNo;
	}

}
