package obvatia.dto.wof.request;

import java.io.Serializable;

/**
 * The garment scanned to fill a work order line: an existing unique item or a new ID code.
 */
public class ScanRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 when no existing item is set; the code stays null until set.
	 */
	private long uniqueItemID;
	private String primaryCode;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getPrimaryCode() {
		return primaryCode;
	}

	public void setPrimaryCode(String primaryCode) {
		this.primaryCode = primaryCode;
	}
}
