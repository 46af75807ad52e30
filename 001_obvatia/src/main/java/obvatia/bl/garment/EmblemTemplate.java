/*
 * A persistable emblem template for a customer, holding its emblem lines, a raw price list and
 * flags for active, embroidery, name-label printing and rented emblems. It also keeps contract
 * code, description, ID and compliancy rule, a preparation charge price, three totals, and its own
 * code and description. Every member is a plain field, and the setters store references such as
 * the lists without copying them.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObjectDesc;

/**
 * EmblemTemplate business object.
 */
public class EmblemTemplate extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public EmblemTemplate() {
	}

	public EmblemTemplate(long id) {
		super(id);
	}

	private ArrayList<EmblemTemplateLine> allEmblems;
	/**
	 * Raw, unlike allEmblems, so element types go unchecked and readers must cast.
	 */
	private ArrayList allPrices;
	private Customer customer;
	private boolean active;
	private boolean embroidery;
	private boolean printNameLabel;
	private boolean rentEmblem;
	private String contractCode;
	/**
	 * An int rule code stored as given; nothing in this class acts on it.
	 */
	private int contractCompliancyRule;
	private String contractDescription;
	/**
	 * 0 until set; contractCode and contractDescription are stored beside it and are not looked up
	 * from it.
	 */
	private long contractID;
	/**
	 * Typed by the interface, so any IPOPrice fits, a DefaultWearerPrice among them; null until
	 * set.
	 */
	private IPOPrice prepChargePrice;
	/**
	 * The three totals are stored values: nothing here adds them up from allEmblems or allPrices,
	 * so they go out of date if the lists change and the totals are not set again.
	 */
	private double totalAmountCodeLabels;
	private double totalAmountEmblems;
	private double totalAmountNameLabels;

	public ArrayList<EmblemTemplateLine> getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(ArrayList<EmblemTemplateLine> allEmblems) {
		this.allEmblems = allEmblems;
	}

	public ArrayList getAllPrices() {
		return allPrices;
	}

	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEmbroidery() {
		return embroidery;
	}

	public void setEmbroidery(boolean embroidery) {
		this.embroidery = embroidery;
	}

	public boolean isPrintNameLabel() {
		return printNameLabel;
	}

	public void setPrintNameLabel(boolean printNameLabel) {
		this.printNameLabel = printNameLabel;
	}

	public boolean isRentEmblem() {
		return rentEmblem;
	}

	public void setRentEmblem(boolean rentEmblem) {
		this.rentEmblem = rentEmblem;
	}

	public String getContractCode() {
		return contractCode;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	public int getContractCompliancyRule() {
		return contractCompliancyRule;
	}

	public void setContractCompliancyRule(int contractCompliancyRule) {
		this.contractCompliancyRule = contractCompliancyRule;
	}

	public String getContractDescription() {
		return contractDescription;
	}

	public void setContractDescription(String contractDescription) {
		this.contractDescription = contractDescription;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public IPOPrice getPrepChargePrice() {
		return prepChargePrice;
	}

	public void setPrepChargePrice(IPOPrice prepChargePrice) {
		this.prepChargePrice = prepChargePrice;
	}

	public double getTotalAmountCodeLabels() {
		return totalAmountCodeLabels;
	}

	public void setTotalAmountCodeLabels(double totalAmountCodeLabels) {
		this.totalAmountCodeLabels = totalAmountCodeLabels;
	}

	public double getTotalAmountEmblems() {
		return totalAmountEmblems;
	}

	public void setTotalAmountEmblems(double totalAmountEmblems) {
		this.totalAmountEmblems = totalAmountEmblems;
	}

	public double getTotalAmountNameLabels() {
		return totalAmountNameLabels;
	}

	public void setTotalAmountNameLabels(double totalAmountNameLabels) {
		this.totalAmountNameLabels = totalAmountNameLabels;
	}

	/**
	 * Declared here next to the contract fields; it is null until set, as is description below.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
