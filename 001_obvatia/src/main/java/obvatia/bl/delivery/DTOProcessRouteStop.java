/*
 * Serializable parameter bundle for processing one route control: the route control,
 * packing-department code bounds, a production date alongside a separately set
 * pnProductionDateCalc, the processing business unit and option flags. Several fields share names
 * and types with DTOGeneratePackingNote, but here a single RouteControl takes the place of the
 * list. There is no logic; values pass through as set.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.BusinessUnit;

/**
 * Parameters and results of one packing-note generation step.
 */
public class DTOProcessRouteStop implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Strings; a null or empty bound is not rejected here.
	 */
	private String maxPackingDepartmentCode;
	private String minPackingDepartmentCode;
	/**
	 * Kept apart from productionDate; neither setter touches the other, so the two can differ.
	 */
	private Date pnProductionDateCalc;
	private Date productionDate;
	/**
	 * Stored by reference; the route control itself is not copied.
	 */
	private RouteControl routeControl;
	private boolean filterForInternalBU;
	private boolean fromExchangeCart;
	/**
	 * Same type as processingBusinessUnit in DTOGeneratePackingNote, under a different name.
	 */
	private BusinessUnit processBU;
	private boolean skipDepartments;
	private boolean splitByReference;
	/**
	 * Held as an int with no range check; it reads 0 when unset.
	 */
	private int ssRestrictGeneratePN;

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

	public Date getPnProductionDateCalc() {
		return pnProductionDateCalc;
	}

	public void setPnProductionDateCalc(Date pnProductionDateCalc) {
		this.pnProductionDateCalc = pnProductionDateCalc;
	}

	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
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

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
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

	public int getSsRestrictGeneratePN() {
		return ssRestrictGeneratePN;
	}

	public void setSsRestrictGeneratePN(int ssRestrictGeneratePN) {
		this.ssRestrictGeneratePN = ssRestrictGeneratePN;
	}

}
