/*
 * Pairs a RaggedItem with a raw list of contents. The setter stores the given list itself, not a
 * copy.
 */
package obvatia.bl.ors;

import java.util.ArrayList;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.PersistentObject;

/**
 * UniqueORPackRagContents business object.
 */
public class UniqueORPackRagContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public UniqueORPackRagContents() {
	}

	public UniqueORPackRagContents(long id) {
		super(id);
	}

	private RaggedItem raggedItem;
	/**
	 * A raw ArrayList; the element type is not fixed here, so callers cast what they read.
	 */
	private ArrayList uniqueORPackContents;

	public RaggedItem getRaggedItem() {
		return raggedItem;
	}

	public void setRaggedItem(RaggedItem raggedItem) {
		this.raggedItem = raggedItem;
	}

	public ArrayList getUniqueORPackContents() {
		return uniqueORPackContents;
	}

	public void setUniqueORPackContents(ArrayList uniqueORPackContents) {
		this.uniqueORPackContents = uniqueORPackContents;
	}

}
