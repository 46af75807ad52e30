/*
 * Persistent business object holding one long ragReasonID, kept as a bare ID rather than an object
 * reference and 0 until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * ReasonLinkToRagReason business object.
 */
public class ReasonLinkToRagReason extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public ReasonLinkToRagReason() {
	}

	public ReasonLinkToRagReason(long id) {
		super(id);
	}

	private long ragReasonID;

	public long getRagReasonID() {
		return ragReasonID;
	}

	public void setRagReasonID(long ragReasonID) {
		this.ragReasonID = ragReasonID;
	}

}
