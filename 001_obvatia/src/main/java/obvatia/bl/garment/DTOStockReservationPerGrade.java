/*
 * A serializable transfer bean for one stock reservation per grade: several unique and non-unique
 * quantities and their sums, the stock definition per item and supplier IDs, a supplier type, a
 * new-garment flag, its own ID and a raw list of included reservations. The fields are
 * independent: nothing here derives the sums from the other counts or checks the counts against
 * each other.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOStockReservationPerGrade implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList, so no element type is checked and readers must cast each element; the
	 * setter keeps the caller's list, so later changes to that list show here.
	 */
	private ArrayList includedSRG;
	private int qtyNonUniqueOrderedDirectIssue;
	/**
	 * The counts are ints that start at 0 and accept negatives; callers adding them up for the sum
	 * fields in int arithmetic wrap past Integer.MAX_VALUE: 2147483647 + 1 gives -2147483648.
	 */
	private int qtyNonUniqueOrdered;
	private int qtyNonUniqueReserved;
	private int qtyNonUnique;
	private int qtyUniqueOrderedDirectIssue;
	private int qtyUniqueOrdered;
	private int qtyUniqueReserved;
	/**
	 * Only the unique side has a count reserved with modification; the non-unique side has no
	 * matching field.
	 */
	private int qtyUniqueWithModifReserved;
	private long stockDefinitionPerItemID;
	private int sumQtyNonUnique;
	private int sumQtyUnique;
	private long supplierID;
	/**
	 * An int code stored unchecked; this bean gives its values no meaning.
	 */
	private int supplierType;
	private boolean newGarment;

	public ArrayList getIncludedSRG() {
		return includedSRG;
	}

	public void setIncludedSRG(ArrayList includedSRG) {
		this.includedSRG = includedSRG;
	}

	public int getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueOrderedDirectIssue(int qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public int getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrdered(int qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public int getQtyNonUniqueReserved() {
		return qtyNonUniqueReserved;
	}

	public void setQtyNonUniqueReserved(int qtyNonUniqueReserved) {
		this.qtyNonUniqueReserved = qtyNonUniqueReserved;
	}

	public int getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(int qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public int getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrderedDirectIssue(int qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public int getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public void setQtyUniqueOrdered(int qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public int getQtyUniqueReserved() {
		return qtyUniqueReserved;
	}

	public void setQtyUniqueReserved(int qtyUniqueReserved) {
		this.qtyUniqueReserved = qtyUniqueReserved;
	}

	public int getQtyUniqueWithModifReserved() {
		return qtyUniqueWithModifReserved;
	}

	public void setQtyUniqueWithModifReserved(int qtyUniqueWithModifReserved) {
		this.qtyUniqueWithModifReserved = qtyUniqueWithModifReserved;
	}

	public long getStockDefinitionPerItemID() {
		return stockDefinitionPerItemID;
	}

	public void setStockDefinitionPerItemID(long stockDefinitionPerItemID) {
		this.stockDefinitionPerItemID = stockDefinitionPerItemID;
	}

	public int getSumQtyNonUnique() {
		return sumQtyNonUnique;
	}

	public void setSumQtyNonUnique(int sumQtyNonUnique) {
		this.sumQtyNonUnique = sumQtyNonUnique;
	}

	public int getSumQtyUnique() {
		return sumQtyUnique;
	}

	public void setSumQtyUnique(int sumQtyUnique) {
		this.sumQtyUnique = sumQtyUnique;
	}

	public long getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(long supplierID) {
		this.supplierID = supplierID;
	}

	public int getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(int supplierType) {
		this.supplierType = supplierType;
	}

	public boolean isNewGarment() {
		return newGarment;
	}

	public void setNewGarment(boolean newGarment) {
		this.newGarment = newGarment;
	}

	/**
	 * The bean's own ID, 0 until set, kept apart from stockDefinitionPerItemID and supplierID.
	 */
	private long iD;

	public long getID() {
		return iD;
	}

	public void setID(long id) {
		this.iD = id;
	}

}
