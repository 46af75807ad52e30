package obvatia.dto.scan;

import obvatia.bl.scan.UniqueItem;

import java.io.Serializable;

/**
 * Data transfer bean DTOUniqueItemReturnToStock.
 */
public class DTOUniqueItemReturnToStock implements Serializable {

	private static final long serialVersionUID = 1L;

	// generated-members
	private UniqueItem uniqueItem;

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

}
