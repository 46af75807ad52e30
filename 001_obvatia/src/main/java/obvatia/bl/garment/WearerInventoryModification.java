/*
 * Pairs a product Modification with a sequence number, a stock-with-standard-size switch and a
 * char flag; WearerInventory keeps these in its allModifications list, and this class holds no
 * link back.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * WearerInventoryModification business object.
 */
public class WearerInventoryModification extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public WearerInventoryModification() {
	}

	public WearerInventoryModification(long id) {
		super(id);
	}

	/**
	 * Written with the full package name, so the type is obvatia.bl.product.Modification whatever
	 * else is imported.
	 */
	private obvatia.bl.product.Modification modification;
	/**
	 * A short defaulting to 0; unlike WearerEmployment, nothing here raises it to 1.
	 */
	private short sequenceNumber;
	private boolean stockWithStandardSize;
	private char dbFlag;

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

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

	public obvatia.bl.product.Modification getModification() {
		return modification;
	}

	public void setModification(obvatia.bl.product.Modification modification) {
		this.modification = modification;
	}

}
