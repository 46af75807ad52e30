/*
 * Holds one weighing record: the clean and soil weight for a date, with links to the customer,
 * department, distribution point and weighing category, plus the invoice and process business
 * units. The date is kept both as weighingDate and as separate year, week and dayNumber ints. Each
 * of these is changed only through its own setter, so nothing keeps them in step.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategoryLink;

/**
 * Business object: weighing history.
 */
public class WeighingHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Two separate BusinessUnit references, each starting null. They may point to the same unit or
	 * to different ones.
	 */
	private BusinessUnit invoiceBusinessUnit;
	private BusinessUnit processBusinessUnit;
	private Date weighingDate;
	/**
	 * cleanWeight and soilWeight are stored as the doubles given, both 0.0 until set; no
	 * difference or ratio between them is computed here.
	 */
	private double cleanWeight;
	private double soilWeight;
	private CustomerLink customerLink;
	/**
	 * dayNumber, week and year start at 0 and are not derived from weighingDate. A caller that
	 * changes the date has to update them too to keep the record consistent.
	 */
	private int dayNumber;
	private DepartmentLink departmentLink;
	private DistributionPointLink distributionPointLink;
	private int week;
	private WeighingCategoryLink weighingCategoryLink;
	private int year;

	public WeighingHistory() {
	}

	/**
	 * Passes the id to PersistentObject; all other fields keep their Java defaults.
	 */
	public WeighingHistory(long id) {
		super(id);
	}

	public double getCleanWeight() {
		return cleanWeight;
	}

	public void setCleanWeight(double cleanWeight) {
		this.cleanWeight = cleanWeight;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public WeighingCategoryLink getWeighingCategoryLink() {
		return weighingCategoryLink;
	}

	public void setWeighingCategoryLink(WeighingCategoryLink weighingCategoryLink) {
		this.weighingCategoryLink = weighingCategoryLink;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public Date getWeighingDate() {
		return weighingDate;
	}

	public void setWeighingDate(Date weighingDate) {
		this.weighingDate = weighingDate;
	}

}
