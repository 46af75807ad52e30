/*
 * Holds the settings of one workstation as a described persistent object. These cover its links to
 * a plant, business unit and plant department, its label printers, its print and delivery-note
 * options, and flags such as active. Every accessor stores or returns its value unchanged, with no
 * validation and no relation kept between fields. For example, setting the plant does not set the
 * business unit or the department.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import java.util.List;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.DescriptionObject;

/**
 * Workstation.
 */
public class Workstation extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as free text; nothing here checks that it names a valid time zone.
	 */
	private String timezone;
	private Plant plant;
	/**
	 * A workstation built with either constructor starts inactive, since the boolean defaults to
	 * false.
	 */
	private boolean active;
	private String macAddress;
	/**
	 * A primitive long, so an unset version reads as 0.
	 */
	private long appVersion;
	/**
	 * An int code with no range check here; new instances start at 0, as do
	 * delNotePrintAndProcessing and delNoteAllowAddProducts.
	 */
	private int autoLabelPrinter;
	private boolean showInventoryMenuItem;
	private int loadOrder;
	private boolean regionalCartImportDifference;
	private boolean customerDevMode;
	private boolean containerTracking;
	private String localPrintServer;
	private String printerName;
	/**
	 * A primitive long like appVersion, so it reads 0 when never set.
	 */
	private long candidateIdentifier;

	/**
	 * Null until set; the setter keeps the caller's list and the getter returns that same list, so
	 * changes made through either side show in the other.
	 */
	private java.util.List<LabelPrinter> workstationLabelPrinters;

	private BusinessUnit businessUnit;
	private String code;
	private int delNotePrintAndProcessing;
	private PlantDepartment plantDepartment;
	private int delNoteAllowAddProducts;
	/**
	 * A boolean kept beside the int delNoteAllowAddProducts; the two are separate settings and
	 * neither accessor adjusts the other.
	 */
	private boolean delNoteAllowAllProducts;

	public Workstation() {
	}

	/**
	 * Sets only the inherited key through setID, leaving every other field at its default.
	 */
	public Workstation(long id) {
		setID(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDelNotePrintAndProcessing() {
		return delNotePrintAndProcessing;
	}

	public void setDelNotePrintAndProcessing(int delNotePrintAndProcessing) {
		this.delNotePrintAndProcessing = delNotePrintAndProcessing;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public int getDelNoteAllowAddProducts() {
		return delNoteAllowAddProducts;
	}

	public void setDelNoteAllowAddProducts(int delNoteAllowAddProducts) {
		this.delNoteAllowAddProducts = delNoteAllowAddProducts;
	}

	public boolean isDelNoteAllowAllProducts() {
		return delNoteAllowAllProducts;
	}

	public void setDelNoteAllowAllProducts(boolean delNoteAllowAllProducts) {
		this.delNoteAllowAllProducts = delNoteAllowAllProducts;
	}

	public java.util.List<LabelPrinter> getWorkstationLabelPrinters() {
		return workstationLabelPrinters;
	}

	public void setWorkstationLabelPrinters(java.util.List<LabelPrinter> workstationLabelPrinters) {
		this.workstationLabelPrinters = workstationLabelPrinters;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public long getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(long appVersion) {
		this.appVersion = appVersion;
	}

	public int getAutoLabelPrinter() {
		return autoLabelPrinter;
	}

	public void setAutoLabelPrinter(int autoLabelPrinter) {
		this.autoLabelPrinter = autoLabelPrinter;
	}

	public boolean isShowInventoryMenuItem() {
		return showInventoryMenuItem;
	}

	public void setShowInventoryMenuItem(boolean showInventoryMenuItem) {
		this.showInventoryMenuItem = showInventoryMenuItem;
	}

	public int getLoadOrder() {
		return loadOrder;
	}

	public void setLoadOrder(int loadOrder) {
		this.loadOrder = loadOrder;
	}

	public boolean isRegionalCartImportDifference() {
		return regionalCartImportDifference;
	}

	public void setRegionalCartImportDifference(boolean regionalCartImportDifference) {
		this.regionalCartImportDifference = regionalCartImportDifference;
	}

	public boolean isCustomerDevMode() {
		return customerDevMode;
	}

	public void setCustomerDevMode(boolean customerDevMode) {
		this.customerDevMode = customerDevMode;
	}

	public boolean isContainerTracking() {
		return containerTracking;
	}

	public void setContainerTracking(boolean containerTracking) {
		this.containerTracking = containerTracking;
	}

	public String getLocalPrintServer() {
		return localPrintServer;
	}

	public void setLocalPrintServer(String localPrintServer) {
		this.localPrintServer = localPrintServer;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public long getCandidateIdentifier() {
		return candidateIdentifier;
	}

	public void setCandidateIdentifier(long candidateIdentifier) {
		this.candidateIdentifier = candidateIdentifier;
	}
}
