/*
 * Wraps a single UniqueItem so that it can be passed as one object; the item is null until set.
 */
package obvatia.dto.scan;

import java.io.Serializable;

import obvatia.bl.scan.UniqueItem;

/**
 * Data transfer bean DTOUniqueItemReturnToStock.
 */
public class DTOUniqueItemReturnToStock implements Serializable {

	private static final long serialVersionUID = 1L;

	private UniqueItem uniqueItem;

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

}
