/*
 * Describes one licensed plant: an id, a code and its list of Module objects, which lookups search
 * by index or by code. Equality and hash take all three fields, module list included.
 */
package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A plant as a licence names it: its id and code and the modules licensed for it.
 */
public class PlantInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	/**
	 * Starts as an empty list, so a plant built by either constructor answers getModule by code
	 * with null rather than failing.
	 */
	private List<Module> moduleList = new ArrayList<>();

	public PlantInfo() {
	}

	public PlantInfo(long id, String code) {
		this.id = id;
		this.code = code;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the field itself, not a copy, so adding to it changes this plant's modules and its
	 * hash.
	 */
	public List<Module> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<Module> moduleList) {
		this.moduleList = moduleList;
	}

	public Module getModule(int index) {
		return moduleList.get(index);
	}

	/** The licensed module with the code, or null. */
	public Module getModule(String moduleCode) {
		for (Module m : moduleList) {
			// When two modules share a code, the first one in list order is returned.
			if (m.getCode().equals(moduleCode)) {
				return m;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PlantInfo)) {
			return false;
		}
		PlantInfo p = (PlantInfo) o;
		return id == p.id && Objects.equals(code, p.code) && Objects.equals(moduleList, p.moduleList);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, code, moduleList);
	}
}
