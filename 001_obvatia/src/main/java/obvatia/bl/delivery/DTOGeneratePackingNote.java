/*
 * Serializable parameter bundle for a packing-note generation run: dates, a list of route
 * controls, packing-department code bounds, the processing business unit and several option flags.
 * The delivery and production dates can be given either as java.sql.Date or as a long, and their
 * getters prefer the Date when one is set. Everything else is stored and returned as given, with
 * no validation or copying.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSDateUtils;

/**
 * Parameters and results of one packing-note generation step.
 */
public class DTOGeneratePackingNote implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable across compatible field changes, since the
	 * class is passed around as Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private boolean generatePrePackingNotes;
	/**
	 * Long forms of the three dates; a Date getter consults only ldeliveryDate and
	 * lproductionDate, and only as fallbacks when the Date field is null.
	 */
	private long ldeliveryDate;
	private long lpackDeadlineDate;
	private long lproductionDate;
	private long servicedPlantID;
	private Date deliveryDate;
	private String dialogCode;
	/**
	 * The packing-department bounds are Strings; DTOProcessRouteStop carries fields of the same
	 * names and type.
	 */
	private String maxPackingDepartmentCode;
	private String minPackingDepartmentCode;
	private Date packDeadlineDate;
	private BusinessUnit processingBusinessUnit;
	private Date productionDate;
	/**
	 * Stored and returned by reference, so changes a caller makes to the list are seen by every
	 * holder of this object.
	 */
	private ArrayList<RouteControl> routeControls;
	/**
	 * The int and boolean options read 0 and false when never set.
	 */
	private int ssRestrictGeneratePN;
	private boolean filterForInternalBU;
	private boolean fromExchangeCart;
	private boolean skipDepartments;
	private boolean splitByReference;

	/** The date, or the one given as a long (ldeliveryDate) when no date was set. */
	public Date getDeliveryDate() {
		return deliveryDate != null ? deliveryDate : ABSDateUtils.fromLongToDate(ldeliveryDate);
	}

	/**
	 * Setting null makes getDeliveryDate fall back to converting ldeliveryDate again.
	 */
	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getMaxPackingDepartmentCode() {
		return maxPackingDepartmentCode;
	}

	public void setMaxPackingDepartmentCode(String maxPackingDepartmentCode) {
		this.maxPackingDepartmentCode = maxPackingDepartmentCode;
	}

	public String getMinPackingDepartmentCode() {
		return minPackingDepartmentCode;
	}

	public void setMinPackingDepartmentCode(String minPackingDepartmentCode) {
		this.minPackingDepartmentCode = minPackingDepartmentCode;
	}

	/**
	 * Returns the Date field only; lpackDeadlineDate is read solely through getLpackDeadlineDate.
	 */
	public Date getPackDeadlineDate() {
		return packDeadlineDate;
	}

	public void setPackDeadlineDate(Date packDeadlineDate) {
		this.packDeadlineDate = packDeadlineDate;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	/** The date, or the one given as a long (lproductionDate) when no date was set. */
	public Date getProductionDate() {
		return productionDate != null ? productionDate : ABSDateUtils.fromLongToDate(lproductionDate);
	}

	/**
	 * As with the delivery date, null here hands getProductionDate over to lproductionDate.
	 */
	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public ArrayList<RouteControl> getRouteControls() {
		return routeControls;
	}

	public void setRouteControls(ArrayList<RouteControl> routeControls) {
		this.routeControls = routeControls;
	}

	public int getSsRestrictGeneratePN() {
		return ssRestrictGeneratePN;
	}

	public void setSsRestrictGeneratePN(int ssRestrictGeneratePN) {
		this.ssRestrictGeneratePN = ssRestrictGeneratePN;
	}

	public boolean isFilterForInternalBU() {
		return filterForInternalBU;
	}

	public void setFilterForInternalBU(boolean filterForInternalBU) {
		this.filterForInternalBU = filterForInternalBU;
	}

	public boolean isFromExchangeCart() {
		return fromExchangeCart;
	}

	public void setFromExchangeCart(boolean fromExchangeCart) {
		this.fromExchangeCart = fromExchangeCart;
	}

	public boolean isSkipDepartments() {
		return skipDepartments;
	}

	public void setSkipDepartments(boolean skipDepartments) {
		this.skipDepartments = skipDepartments;
	}

	public boolean isSplitByReference() {
		return splitByReference;
	}

	public void setSplitByReference(boolean splitByReference) {
		this.splitByReference = splitByReference;
	}

	public boolean isGeneratePrePackingNotes() {
		return generatePrePackingNotes;
	}

	public void setGeneratePrePackingNotes(boolean generatePrePackingNotes) {
		this.generatePrePackingNotes = generatePrePackingNotes;
	}

	public long getLdeliveryDate() {
		return ldeliveryDate;
	}

	public void setLdeliveryDate(long ldeliveryDate) {
		this.ldeliveryDate = ldeliveryDate;
	}

	public long getLpackDeadlineDate() {
		return lpackDeadlineDate;
	}

	public void setLpackDeadlineDate(long lpackDeadlineDate) {
		this.lpackDeadlineDate = lpackDeadlineDate;
	}

	public long getLproductionDate() {
		return lproductionDate;
	}

	public void setLproductionDate(long lproductionDate) {
		this.lproductionDate = lproductionDate;
	}

	public long getServicedPlantID() {
		return servicedPlantID;
	}

	public void setServicedPlantID(long servicedPlantID) {
		this.servicedPlantID = servicedPlantID;
	}

}
