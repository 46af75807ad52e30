/*
 * Persistent bean recording a unique item placed in a bundle sort box, together with a timestamp.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

/**
 * Business object: bundle sort box contents.
 */
public class BundleSortBoxContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.sql.Timestamp, null until set; nothing in this class fills it in automatically.
	 */
	private Timestamp timestamp;
	private UniqueItem uniqueitem;

	public BundleSortBoxContents() {
	}

	public BundleSortBoxContents(long id) {
		super(id);
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public UniqueItem getUniqueitem() {
		return uniqueitem;
	}

	public void setUniqueitem(UniqueItem uniqueitem) {
		this.uniqueitem = uniqueitem;
	}

}
