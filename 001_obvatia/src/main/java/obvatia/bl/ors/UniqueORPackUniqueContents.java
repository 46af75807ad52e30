/*
 * Holds one raw list of contents. The setter keeps the caller's list reference, so later changes
 * to that list show through.
 */
package obvatia.bl.ors;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * UniqueORPackUniqueContents business object.
 */
public class UniqueORPackUniqueContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public UniqueORPackUniqueContents() {
	}

	public UniqueORPackUniqueContents(long id) {
		super(id);
	}

	private ArrayList uniqueORPackContents;

	public ArrayList getUniqueORPackContents() {
		return uniqueORPackContents;
	}

	public void setUniqueORPackContents(ArrayList uniqueORPackContents) {
		this.uniqueORPackContents = uniqueORPackContents;
	}

}
