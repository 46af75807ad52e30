/*
 * Holds a stock room with a name, a code, the description fields of PersistentObjectDesc, and
 * flags for fixed stock room, service emblem, work-order picking and volume check.
 * StockRoomLocation and StockDefinitionPerItem refer to it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * StockRoom business object.
 */
public class StockRoom extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public StockRoom() {
	}

	public StockRoom(long id) {
		super(id);
	}

	/**
	 * The name, the code and the inherited description are three separate strings with separate
	 * setters.
	 */
	private String name;
	/**
	 * All four flags are booleans that default to false until set.
	 */
	private boolean fixedStockroom;
	private boolean serviceEmblem;
	private boolean useWorkorderPicking;
	private boolean volumeCheck;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	public boolean isServiceEmblem() {
		return serviceEmblem;
	}

	public void setServiceEmblem(boolean serviceEmblem) {
		this.serviceEmblem = serviceEmblem;
	}

	public boolean isUseWorkorderPicking() {
		return useWorkorderPicking;
	}

	public void setUseWorkorderPicking(boolean useWorkorderPicking) {
		this.useWorkorderPicking = useWorkorderPicking;
	}

	public boolean isVolumeCheck() {
		return volumeCheck;
	}

	public void setVolumeCheck(boolean volumeCheck) {
		this.volumeCheck = volumeCheck;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
