/*
 * Holds the settings of one mobile device as a plain bean. These are its code, its IP address, the
 * business unit and plant it belongs to, which assistants (linen, packing, picking, route) are
 * switched on with a version string for each, and load and preview flags. Every member is a field
 * with a getter and setter. No member checks or derives anything, so any value, null included, is
 * stored exactly as given.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Workstation;
import java.sql.Timestamp;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.PersistentObjectDesc;

/**
 * MobileDevice business object.
 */
public class MobileDevice extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor. Every field keeps its Java default: references are null and
	 * booleans are false.
	 */
	public MobileDevice() {
	}

	/**
	 * Passes the id to the superclass constructor. The fields declared here keep their defaults.
	 */
	public MobileDevice(long id) {
		super(id);
	}

	private BusinessUnit businessUnit;
	private String code;
	/**
	 * Kept as free text, so no address format is checked. The accessors are named getIPAddress and
	 * setIPAddress, which bean tools map to the property IPAddress rather than to the field name
	 * iPAddress.
	 */
	private String iPAddress;
	/**
	 * A Timestamp, so the time of day is kept with the date. It is null until set.
	 */
	private Timestamp lastLoadStartTimestamp;
	/**
	 * Each assistant has a boolean flag and a separate version string. The two are set
	 * independently, so a version may be present while its flag is false.
	 */
	private String linenAssistantVersion;
	private String packingAssistantVersion;
	private Workstation packingAssistantWorkstation;
	private String pickingAssistantVersion;
	private Plant plant;
	private String routeAssistantVersion;
	/**
	 * Boolean flags start false, so a newly built device is inactive, needs no initial load and
	 * has no assistant enabled until the setters say otherwise.
	 */
	private boolean active;
	private boolean initialLoadRequired;
	private boolean linenAssistant;
	private boolean loadOffCycleCustomers;
	private boolean packingAssistant;
	private boolean pickingAssistant;
	private boolean previewRoute;
	private boolean routeAssistant;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getIPAddress() {
		return iPAddress;
	}

	public void setIPAddress(String iPAddress) {
		this.iPAddress = iPAddress;
	}

	public Timestamp getLastLoadStartTimestamp() {
		return lastLoadStartTimestamp;
	}

	public void setLastLoadStartTimestamp(Timestamp lastLoadStartTimestamp) {
		this.lastLoadStartTimestamp = lastLoadStartTimestamp;
	}

	public String getLinenAssistantVersion() {
		return linenAssistantVersion;
	}

	public void setLinenAssistantVersion(String linenAssistantVersion) {
		this.linenAssistantVersion = linenAssistantVersion;
	}

	public String getPackingAssistantVersion() {
		return packingAssistantVersion;
	}

	public void setPackingAssistantVersion(String packingAssistantVersion) {
		this.packingAssistantVersion = packingAssistantVersion;
	}

	public Workstation getPackingAssistantWorkstation() {
		return packingAssistantWorkstation;
	}

	public void setPackingAssistantWorkstation(Workstation packingAssistantWorkstation) {
		this.packingAssistantWorkstation = packingAssistantWorkstation;
	}

	public String getPickingAssistantVersion() {
		return pickingAssistantVersion;
	}

	public void setPickingAssistantVersion(String pickingAssistantVersion) {
		this.pickingAssistantVersion = pickingAssistantVersion;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getRouteAssistantVersion() {
		return routeAssistantVersion;
	}

	public void setRouteAssistantVersion(String routeAssistantVersion) {
		this.routeAssistantVersion = routeAssistantVersion;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isInitialLoadRequired() {
		return initialLoadRequired;
	}

	public void setInitialLoadRequired(boolean initialLoadRequired) {
		this.initialLoadRequired = initialLoadRequired;
	}

	public boolean isLinenAssistant() {
		return linenAssistant;
	}

	public void setLinenAssistant(boolean linenAssistant) {
		this.linenAssistant = linenAssistant;
	}

	public boolean isLoadOffCycleCustomers() {
		return loadOffCycleCustomers;
	}

	public void setLoadOffCycleCustomers(boolean loadOffCycleCustomers) {
		this.loadOffCycleCustomers = loadOffCycleCustomers;
	}

	public boolean isPackingAssistant() {
		return packingAssistant;
	}

	public void setPackingAssistant(boolean packingAssistant) {
		this.packingAssistant = packingAssistant;
	}

	public boolean isPickingAssistant() {
		return pickingAssistant;
	}

	public void setPickingAssistant(boolean pickingAssistant) {
		this.pickingAssistant = pickingAssistant;
	}

	public boolean isPreviewRoute() {
		return previewRoute;
	}

	public void setPreviewRoute(boolean previewRoute) {
		this.previewRoute = previewRoute;
	}

	public boolean isRouteAssistant() {
		return routeAssistant;
	}

	public void setRouteAssistant(boolean routeAssistant) {
		this.routeAssistant = routeAssistant;
	}

	/**
	 * Raw ArrayList with no element type, so any objects can be stored and readers must cast. The
	 * setter stores the very list it is given, so later changes made through the caller's
	 * reference show here too.
	 */
	private ArrayList descriptionList;
	private String description;

	public ArrayList getDescriptionList() {
		return descriptionList;
	}

	public void setDescriptionList(ArrayList descriptionList) {
		this.descriptionList = descriptionList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
