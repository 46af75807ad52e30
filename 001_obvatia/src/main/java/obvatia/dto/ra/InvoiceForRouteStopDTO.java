/*
 * Carries the keys that tie one invoice line to a route control, a stop, an invoice header and a
 * wearer, with that wearer's employment and inventory records. Only getters and setters act on the
 * fields, so the object makes no checks of its own.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * An invoice line of a route stop with its wearer references.
 */
public class InvoiceForRouteStopDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All id fields are primitive long, so a reference that was never set reads as 0 rather than
	 * null, and callers cannot tell an unset id from an id of 0.
	 */
	private long routeControlId;
	private long stopId;
	private long invoiceHeaderId;
	private long wearerId;
	private long wearerEmploymentId;
	private long wearerInventoryId;
	private long invoiceLineId;
	private long linenumber;

	public long getRouteControlId() {
		return routeControlId;
	}

	public void setRouteControlId(long routeControlId) {
		this.routeControlId = routeControlId;
	}

	public long getStopId() {
		return stopId;
	}

	public void setStopId(long stopId) {
		this.stopId = stopId;
	}

	public long getInvoiceHeaderId() {
		return invoiceHeaderId;
	}

	public void setInvoiceHeaderId(long invoiceHeaderId) {
		this.invoiceHeaderId = invoiceHeaderId;
	}

	public long getWearerId() {
		return wearerId;
	}

	public void setWearerId(long wearerId) {
		this.wearerId = wearerId;
	}

	public long getWearerEmploymentId() {
		return wearerEmploymentId;
	}

	public void setWearerEmploymentId(long wearerEmploymentId) {
		this.wearerEmploymentId = wearerEmploymentId;
	}

	public long getWearerInventoryId() {
		return wearerInventoryId;
	}

	public void setWearerInventoryId(long wearerInventoryId) {
		this.wearerInventoryId = wearerInventoryId;
	}

	public long getInvoiceLineId() {
		return invoiceLineId;
	}

	public void setInvoiceLineId(long invoiceLineId) {
		this.invoiceLineId = invoiceLineId;
	}

	public long getLinenumber() {
		return linenumber;
	}

	public void setLinenumber(long linenumber) {
		this.linenumber = linenumber;
	}
}
