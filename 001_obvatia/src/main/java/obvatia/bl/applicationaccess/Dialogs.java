/*
 * Describes one dialog of the application: its code, type and report settings, a set of on/off
 * switches for what the dialog allows, and its descriptions in several languages. Descriptions are
 * held in two ways: a list of description objects filled by addDescription, and a map from
 * language code to text that getDescription reads and setDescription fills. Both collections start
 * null and are created on the first add or set.
 */
package obvatia.bl.applicationaccess;

import java.util.Map;
import java.util.List;
import java.sql.Timestamp;
import obvatia.bl.DescriptionObject;

/**
 * Dialogs.
 */
public class Dialogs extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The list of descriptions, created lazily by addDescription; it is separate from the language
	 * map, and nothing here keeps the two in step.
	 */
	private List<DescriptionObject> allDescriptions;
	private String code;
	private int defineUserInstructions;
	private Timestamp demoEndDate;
	private int dialogType;
	/**
	 * Maps a language code to its description text; it is null until setDescription or the setter
	 * supplies a map.
	 */
	private Map<String, String> dialogsDescriptions;
	private ReportServerCluster reportServerCluster;
	private int reportType;
	private boolean active;
	private boolean confPrintPreview;
	private boolean containerScan;
	private boolean demo;
	private boolean dialogOnly;
	private boolean flexFields;
	private boolean garmentScan;
	private boolean gridOnly;
	private boolean orPackScan;
	private boolean residentialItemScan;
	private boolean singleTask;

	public Dialogs() {
	}

	/**
	 * Sets only the ID; every other field keeps its default (null, 0 or false).
	 */
	public Dialogs(long id) {
		setID(id);
	}

	public List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(List<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDefineUserInstructions() {
		return defineUserInstructions;
	}

	public void setDefineUserInstructions(int defineUserInstructions) {
		this.defineUserInstructions = defineUserInstructions;
	}

	public Timestamp getDemoEndDate() {
		return demoEndDate;
	}

	public void setDemoEndDate(Timestamp demoEndDate) {
		this.demoEndDate = demoEndDate;
	}

	public int getDialogType() {
		return dialogType;
	}

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	public Map<String, String> getDialogsDescriptions() {
		return dialogsDescriptions;
	}

	/**
	 * Replaces the whole map; getDescription and setDescription then read and write the map passed
	 * in.
	 */
	public void setDialogsDescriptions(Map<String, String> dialogsDescriptions) {
		this.dialogsDescriptions = dialogsDescriptions;
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isConfPrintPreview() {
		return confPrintPreview;
	}

	public void setConfPrintPreview(boolean confPrintPreview) {
		this.confPrintPreview = confPrintPreview;
	}

	public boolean isContainerScan() {
		return containerScan;
	}

	public void setContainerScan(boolean containerScan) {
		this.containerScan = containerScan;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public boolean isDialogOnly() {
		return dialogOnly;
	}

	public void setDialogOnly(boolean dialogOnly) {
		this.dialogOnly = dialogOnly;
	}

	public boolean isFlexFields() {
		return flexFields;
	}

	public void setFlexFields(boolean flexFields) {
		this.flexFields = flexFields;
	}

	public boolean isGarmentScan() {
		return garmentScan;
	}

	public void setGarmentScan(boolean garmentScan) {
		this.garmentScan = garmentScan;
	}

	public boolean isGridOnly() {
		return gridOnly;
	}

	public void setGridOnly(boolean gridOnly) {
		this.gridOnly = gridOnly;
	}

	public boolean isOrPackScan() {
		return orPackScan;
	}

	public void setOrPackScan(boolean orPackScan) {
		this.orPackScan = orPackScan;
	}

	public boolean isResidentialItemScan() {
		return residentialItemScan;
	}

	public void setResidentialItemScan(boolean residentialItemScan) {
		this.residentialItemScan = residentialItemScan;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}

	/**
	 * Creates the list on the first call, so a Dialogs built without descriptions can still take
	 * one; nulls and duplicates are kept.
	 */
	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null) {
			allDescriptions = new java.util.ArrayList<>();
		}
		allDescriptions.add(description);
	}

	/** The description in the language with the code, or null. */
	public String getDescription(String languageCode) {
		// Both a null map and an unknown language return null, so this result does not tell a
		// missing translation from a map that was never filled.
		return dialogsDescriptions == null ? null : dialogsDescriptions.get(languageCode);
	}

	/** Sets the description in the language with the code. */
	public void setDescription(String languageCode, String description) {
		// Creates a HashMap on first use; a second call for the same language replaces the earlier
		// text.
		if (dialogsDescriptions == null) {
			dialogsDescriptions = new java.util.HashMap<>();
		}
		dialogsDescriptions.put(languageCode, description);
	}
}
