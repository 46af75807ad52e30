/*
 * A modification applied to a work order line, numbered by a sequence within that line. It can be
 * built from a wearer inventory modification, taking over its modification id and stock flag, or
 * from a plain modification, taking over only its id.
 */
package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.product.Modification;

/**
 * WorkOrderLineModification business object.
 */
public class WorkOrderLineModification extends Modification {

	private static final long serialVersionUID = 1L;

	public WorkOrderLineModification() {
	}

	public WorkOrderLineModification(long id) {
		super(id);
	}

	/** The modification of a wearer inventory line, for the work order line made from it. */
	public WorkOrderLineModification(WearerInventoryModification wim, short sequenceNumber) {
		// When the wearer inventory modification has no modification, -1 is passed up as the id.
		// The argument itself must not be null, or reading it throws a NullPointerException.
		super(wim.getModification() == null ? -1 : wim.getModification().getID());
		this.sequenceNumber = sequenceNumber;
		// Only this constructor copies the stock flag; the other constructors leave it false.
		this.stockWithStandardSize = wim.isStockWithStandardSize();
	}

	/** The given modification as the line's modification with the sequence number. */
	public WorkOrderLineModification(Modification modification, short sequenceNumber) {
		// The modification must not be null; only its id is passed up.
		super(modification.getID());
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * A short, so sequence numbers range from -32768 to 32767.
	 */
	private short sequenceNumber;

	private boolean stockWithStandardSize;
	private char dbFlag;
	private WorkOrderLine workOrderLine;

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Null until set: no constructor fills it in.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
