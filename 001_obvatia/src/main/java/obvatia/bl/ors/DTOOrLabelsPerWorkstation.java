/*
 * A serializable transfer bean that carries a label layout id, a finishing method id and a
 * quantity as plain numbers instead of object references.
 */
package obvatia.bl.ors;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOOrLabelsPerWorkstation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids default to 0 when not set; nothing here tells 0 apart from a real id.
	 */
	private long labelLayoutID;

	public long getLabelLayoutID() {
		return labelLayoutID;
	}

	public void setLabelLayoutID(long labelLayoutID) {
		this.labelLayoutID = labelLayoutID;
	}

	private long finishingMethodID;

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	private int quantity;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
