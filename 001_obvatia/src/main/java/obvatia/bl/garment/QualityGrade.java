/*
 * Describes a quality grade with a code, priority, stock valuation method and flags for defect
 * items and new garments, extending PersistentObjectDesc. Its static determineDefaultGrade picks a
 * grade from a customer's first-issue grade, falling back to the customer's general grade.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObjectDesc;

/**
 * QualityGrade business object.
 */
public class QualityGrade extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public QualityGrade() {
	}

	public QualityGrade(long id) {
		super(id);
	}

	private int priority;
	private int stockValuationMethod;
	private boolean defectItem;
	private boolean newGarment;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStockValuationMethod() {
		return stockValuationMethod;
	}

	public void setStockValuationMethod(int stockValuationMethod) {
		this.stockValuationMethod = stockValuationMethod;
	}

	public boolean isDefectItem() {
		return defectItem;
	}

	public void setDefectItem(boolean defectItem) {
		this.defectItem = defectItem;
	}

	public boolean isNewGarment() {
		return newGarment;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The grade to issue a garment of the product and size in: the customer's grade for first
	 * issues, else the customer's grade, else none (any grade).
	 */
	public static QualityGrade determineDefaultGrade(long productID, long sizeID, Customer customer, WearerEmployment we, ReasonCode rc) {
		// With no customer there is nothing to choose from, so the result is null.
		if (customer == null) {
			return null;
		}
		// Held as Object so the instanceof tests below cover a null value and a non-QualityGrade
		// result in one check.
		Object grade = customer.getFirstIssueGrade();
		// A grade counts only if its ID is above 0; a first-issue grade with ID 0 falls through to
		// the customer's general grade.
		if (!(grade instanceof QualityGrade) || ((QualityGrade) grade).getID() <= 0) {
			grade = customer.getQualityGrade();
		}
		// The same test is applied to the fallback. Examples: first-issue ID 4 returns grade 4; no
		// first-issue grade and general grade ID 7 returns grade 7; both missing or non-positive
		// returns null.
		return grade instanceof QualityGrade && ((QualityGrade) grade).getID() > 0 ? (QualityGrade) grade : null;
	}
}
