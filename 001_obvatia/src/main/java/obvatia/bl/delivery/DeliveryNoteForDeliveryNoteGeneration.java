/*
 * Value object for one delivery-note request, persisted through PersistentObject. It combines IDs
 * (employee, customer, distribution point, delivery point, first product), a customer number,
 * descriptive strings, a plant department, a transport article, a status and two run flags. No
 * field is validated or derived from another.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;

/**
 * What one delivery note is made for: customer, distribution and delivery point, date, remarks and
 * the options of the run; its setters chain.
 */
public class DeliveryNoteForDeliveryNoteGeneration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long employeeID;
	private Date deliveryDate;
	private PlantDepartment plantDepartment;
	private String dipDescr;
	private String pnRemark;
	/**
	 * dipID and dipDescr are stored apart; setting one does not change the other.
	 */
	private long dipID;
	/**
	 * custNo and customerID are separate longs; nothing here keeps them in step.
	 */
	private long custNo;
	private long delPointID;
	private TransportArticle ta;
	private long customerID;
	private Status status;
	private long firstProductID;
	/**
	 * The flags read false until set.
	 */
	private boolean createForWO;
	private boolean excludeInvoicedRouteControls;

	/**
	 * All fields start at their defaults: null references, zero IDs, false flags and
	 * packingNoteOrigin 0.
	 */
	public DeliveryNoteForDeliveryNoteGeneration() {
	}

	public DeliveryNoteForDeliveryNoteGeneration(long id) {
		super(id);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * Returns this, so new
	 * DeliveryNoteForDeliveryNoteGeneration(id).setCustomerID(5).setDelPointID(7) sets both fields
	 * in one expression. The order of calls does not matter, since each setter writes a single
	 * field. Because the return type is not void, java.beans.Introspector does not treat these
	 * methods as property setters.
	 */
	public DeliveryNoteForDeliveryNoteGeneration setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
		return this;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public DeliveryNoteForDeliveryNoteGeneration setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
		return this;
	}

	public long getEmployeeID() {
		return employeeID;
	}

	public DeliveryNoteForDeliveryNoteGeneration setEmployeeID(long employeeID) {
		this.employeeID = employeeID;
		return this;
	}

	public String getDipDescr() {
		return dipDescr;
	}

	public DeliveryNoteForDeliveryNoteGeneration setDipDescr(String dipDescr) {
		this.dipDescr = dipDescr;
		return this;
	}

	public String getPnRemark() {
		return pnRemark;
	}

	public DeliveryNoteForDeliveryNoteGeneration setPnRemark(String pnRemark) {
		this.pnRemark = pnRemark;
		return this;
	}

	public long getDipID() {
		return dipID;
	}

	public DeliveryNoteForDeliveryNoteGeneration setDipID(long dipID) {
		this.dipID = dipID;
		return this;
	}

	public long getCustNo() {
		return custNo;
	}

	public DeliveryNoteForDeliveryNoteGeneration setCustNo(long custNo) {
		this.custNo = custNo;
		return this;
	}

	public long getDelPointID() {
		return delPointID;
	}

	public DeliveryNoteForDeliveryNoteGeneration setDelPointID(long delPointID) {
		this.delPointID = delPointID;
		return this;
	}

	public TransportArticle getTa() {
		return ta;
	}

	public DeliveryNoteForDeliveryNoteGeneration setTa(TransportArticle ta) {
		this.ta = ta;
		return this;
	}

	public long getCustomerID() {
		return customerID;
	}

	public DeliveryNoteForDeliveryNoteGeneration setCustomerID(long customerID) {
		this.customerID = customerID;
		return this;
	}

	public Status getStatus() {
		return status;
	}

	public DeliveryNoteForDeliveryNoteGeneration setStatus(Status status) {
		this.status = status;
		return this;
	}

	public long getFirstProductID() {
		return firstProductID;
	}

	public DeliveryNoteForDeliveryNoteGeneration setFirstProductID(long firstProductID) {
		this.firstProductID = firstProductID;
		return this;
	}

	public boolean isCreateForWO() {
		return createForWO;
	}

	public DeliveryNoteForDeliveryNoteGeneration setCreateForWO(boolean createForWO) {
		this.createForWO = createForWO;
		return this;
	}

	public boolean isExcludeInvoicedRouteControls() {
		return excludeInvoicedRouteControls;
	}

	public DeliveryNoteForDeliveryNoteGeneration setExcludeInvoicedRouteControls(boolean excludeInvoicedRouteControls) {
		this.excludeInvoicedRouteControls = excludeInvoicedRouteControls;
		return this;
	}

	/**
	 * An int that reads 0 until set.
	 */
	private int packingNoteOrigin;

	public int getPackingNoteOrigin() {
		return packingNoteOrigin;
	}

	public DeliveryNoteForDeliveryNoteGeneration setPackingNoteOrigin(int packingNoteOrigin) {
		this.packingNoteOrigin = packingNoteOrigin;
		return this;
	}

}
