package obvatia.bl.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

public class BundleSortBoxContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private Timestamp timestamp;
	private Object uniqueitem;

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

	public Object getUniqueitem() {
		return uniqueitem;
	}

	public void setUniqueitem(Object uniqueitem) {
		this.uniqueitem = uniqueitem;
	}

}
