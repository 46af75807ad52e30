/*
 * Pairs a modification ID with a short sequence number; a short holds only -32768 to 32767, so a
 * long such as 40000 narrowed into it becomes -25536.
 */
package obvatia.dto.wof.response;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class WorkOrderFulfillmentModificationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long modificationID;
	private short sequenceNumber;

	public long getModificationID() {
		return modificationID;
	}

	public void setModificationID(long modificationID) {
		this.modificationID = modificationID;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
