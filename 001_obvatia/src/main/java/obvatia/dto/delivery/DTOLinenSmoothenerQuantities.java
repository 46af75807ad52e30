/*
 * Carries, for one product and size, the quantity available, the part that cannot be reduced, the
 * quantity to deliver and the packing note lines behind them. Product and size are each held both
 * by id and by code. Nothing here checks that an id matches its code, or that the quantities agree
 * with one another.
 */
package obvatia.dto.delivery;

import java.io.Serializable;
import java.util.List;

import obvatia.bl.delivery.PackingNoteLine;

/**
 * Data transfer bean DTOLinenSmoothenerQuantities.
 */
public class DTOLinenSmoothenerQuantities implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts null. The getter hands out the list itself, so changes made through it show up here.
	 */
	private List<PackingNoteLine> packingNoteLines;
	private String productCode;
	private long productID;
	/**
	 * The three quantities are plain ints with no range check; negative or very large values are
	 * kept exactly as given.
	 */
	private int qtyAvailable;
	private int qtyNotReducible;
	private int qtyToDeliver;
	private String sizeCode;
	private long sizeID;

	public List<PackingNoteLine> getPackingNoteLines() {
		return packingNoteLines;
	}

	public void setPackingNoteLines(List<PackingNoteLine> packingNoteLines) {
		this.packingNoteLines = packingNoteLines;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public int getQtyAvailable() {
		return qtyAvailable;
	}

	public void setQtyAvailable(int qtyAvailable) {
		this.qtyAvailable = qtyAvailable;
	}

	public int getQtyNotReducible() {
		return qtyNotReducible;
	}

	public void setQtyNotReducible(int qtyNotReducible) {
		this.qtyNotReducible = qtyNotReducible;
	}

	public int getQtyToDeliver() {
		return qtyToDeliver;
	}

	public void setQtyToDeliver(int qtyToDeliver) {
		this.qtyToDeliver = qtyToDeliver;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

}
