package obvatia.license;

import obvatia.bl.PlantInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The content of a licence: its version, the application servers (hardware keys) it is
 * bound to and the licensed plants with their modules.
 */
public class LicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	/**
	 * These start empty, not null, but the setters accept null.
	 */
	private List<String> hardwareKeys = new ArrayList<>();
	private List<PlantInfo> plants = new ArrayList<>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<String> getHardwareKeys() {
		return hardwareKeys;
	}

	public void setHardwareKeys(List<String> hardwareKeys) {
		this.hardwareKeys = hardwareKeys;
	}

	public List<PlantInfo> getPlants() {
		return plants;
	}

	public void setPlants(List<PlantInfo> plants) {
		this.plants = plants;
	}

	/**
	 * Same licence content, whatever the version: same hardware keys and same plants.
	 */
	public boolean equalsIgnoreVersion(LicInfo other) {
		// List.equals is order-sensitive, so the same keys in another order count as different.
		// Plants compare by PlantInfo.equals, and the version is ignored.
		return other != null && Objects.equals(hardwareKeys, other.hardwareKeys) && Objects.equals(plants, other.plants);
	}
}
