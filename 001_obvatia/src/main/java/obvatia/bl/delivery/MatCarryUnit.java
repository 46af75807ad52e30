/*
 * A persisted carry unit with three int codes: load status, usage and the using app. It has only
 * getters and setters, and each code is zero until set.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Business object: mat carry unit.
 */
public class MatCarryUnit extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int loadStatus;
	private int usage;
	private int usedByApp;

	public MatCarryUnit() {
	}

	public MatCarryUnit(long id) {
		super(id);
	}

	public int getLoadStatus() {
		return loadStatus;
	}

	public void setLoadStatus(int loadStatus) {
		this.loadStatus = loadStatus;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public int getUsedByApp() {
		return usedByApp;
	}

	public void setUsedByApp(int usedByApp) {
		this.usedByApp = usedByApp;
	}

}
