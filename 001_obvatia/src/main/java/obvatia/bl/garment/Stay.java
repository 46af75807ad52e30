/*
 * Holds a stay with a number, a type, an interface type, a factory description and a rag-in-batch
 * flag, on top of the description fields of PersistentObjectDesc. StockRoomService creates one
 * from an id looked up in AppServer when it puts a garment in stock.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * Stay business object.
 */
public class Stay extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * This int defaults to 0 until set.
	 */
	private int interfaceType;

	public Stay() {
	}

	public Stay(long id) {
		super(id);
	}

	private String factoryDescription;
	private int stayNr;
	private int stayType;
	/**
	 * The boolean defaults to false and is read through the is-prefixed getter.
	 */
	private boolean includedRagInBatch;

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public int getStayNr() {
		return stayNr;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public int getStayType() {
		return stayType;
	}

	public void setStayType(int stayType) {
		this.stayType = stayType;
	}

	public boolean isIncludedRagInBatch() {
		return includedRagInBatch;
	}

	public void setIncludedRagInBatch(boolean includedRagInBatch) {
		this.includedRagInBatch = includedRagInBatch;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

}
