/*
 * JAXB binding of the SalesNote element inside AddSalesNoteRequest. It holds header data for the
 * customer, stockroom, department, dates and routing, plus repeated SalesNoteLine children. Under
 * field access JAXB reads and writes the fields directly, using the XML name in each @XmlElement.
 * Optional values use wrapper, BigInteger or String types, so an absent element shows as null and
 * can be queried through the isSet methods. The line list has no setter, so callers add to the
 * list returned by getSalesNoteLines.
 */
package obvatia.webservice.generated.xmlbindings.addsalesnoterequest;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A sales note sent by the BOS system: customer, delivery data and lines; it becomes a work order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SalesNote implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CustomerNumber")
	private String customerNumber;
	@XmlElement(name = "StockroomCode")
	private String stockroomCode;
	/**
	 * Primitive long, so an absent DepartmentNumber element reads as 0, the same as an explicit 0.
	 */
	@XmlElement(name = "DepartmentNumber")
	private long departmentNumber;
	/**
	 * BigInteger holds a number of any length and is null when the element is absent.
	 */
	@XmlElement(name = "ConsumptionPointNumber")
	private BigInteger consumptionPointNumber;
	@XmlElement(name = "CreationBusinessUnitCode")
	private String creationBusinessUnitCode;
	@XmlElement(name = "ReasonCode")
	private String reasonCode;
	@XmlElement(name = "SalesEmployee1")
	private BigInteger salesEmployee1;
	@XmlElement(name = "ReferenceNumber")
	private String referenceNumber;
	/**
	 * Dates stay as XMLGregorianCalendar, so any time-zone or time fields the sender supplied or
	 * left out are kept exactly as given.
	 */
	@XmlElement(name = "OrderDate")
	private XMLGregorianCalendar orderDate;
	@XmlElement(name = "RequestedDeliveryDate")
	private XMLGregorianCalendar requestedDeliveryDate;
	/**
	 * An empty RouteNumber element gives an empty string, which isSetRouteNumber still counts as
	 * set; only a missing element gives null.
	 */
	@XmlElement(name = "RouteNumber")
	private String routeNumber;
	@XmlElement(name = "PriorityCode")
	private String priorityCode;
	@XmlElement(name = "DeliverFrom")
	private BigInteger deliverFrom;
	/**
	 * DirectInvoice and AllowPhasedDelivery are kept as raw text flags. Nothing here parses them
	 * to booleans, so the code that reads them decides which values are accepted.
	 */
	@XmlElement(name = "DirectInvoice")
	private String directInvoice;
	@XmlElement(name = "AllowPhasedDelivery")
	private String allowPhasedDelivery;
	@XmlElement(name = "Remark")
	private String remark;
	/**
	 * Starts as an empty list, so a note without SalesNoteLine elements yields an empty list
	 * rather than null. Lines keep their order from the XML.
	 */
	@XmlElement(name = "SalesNoteLine")
	private List<SalesNoteLine> salesNoteLines = new ArrayList<>();

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getStockroomCode() {
		return stockroomCode;
	}

	public void setStockroomCode(String stockroomCode) {
		this.stockroomCode = stockroomCode;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public BigInteger getConsumptionPointNumber() {
		return consumptionPointNumber;
	}

	public void setConsumptionPointNumber(BigInteger consumptionPointNumber) {
		this.consumptionPointNumber = consumptionPointNumber;
	}

	public String getCreationBusinessUnitCode() {
		return creationBusinessUnitCode;
	}

	public void setCreationBusinessUnitCode(String creationBusinessUnitCode) {
		this.creationBusinessUnitCode = creationBusinessUnitCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public BigInteger getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(BigInteger salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public XMLGregorianCalendar getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(XMLGregorianCalendar orderDate) {
		this.orderDate = orderDate;
	}

	public XMLGregorianCalendar getRequestedDeliveryDate() {
		return requestedDeliveryDate;
	}

	public void setRequestedDeliveryDate(XMLGregorianCalendar requestedDeliveryDate) {
		this.requestedDeliveryDate = requestedDeliveryDate;
	}

	public String getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getPriorityCode() {
		return priorityCode;
	}

	public void setPriorityCode(String priorityCode) {
		this.priorityCode = priorityCode;
	}

	public BigInteger getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(BigInteger deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public String getDirectInvoice() {
		return directInvoice;
	}

	public void setDirectInvoice(String directInvoice) {
		this.directInvoice = directInvoice;
	}

	public String getAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(String allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing through it changes the note itself.
	 */
	public List<SalesNoteLine> getSalesNoteLines() {
		return salesNoteLines;
	}

	/**
	 * Each isSet method is a null check on its field. It is true after unmarshalling found the
	 * element or a setter gave a non-null value, and false again after null is set.
	 */
	public boolean isSetAllowPhasedDelivery() {
		return allowPhasedDelivery != null;
	}

	public boolean isSetDeliverFrom() {
		return deliverFrom != null;
	}

	public boolean isSetDirectInvoice() {
		return directInvoice != null;
	}

	public boolean isSetPriorityCode() {
		return priorityCode != null;
	}

	public boolean isSetRouteNumber() {
		return routeNumber != null;
	}

	public boolean isSetSalesEmployee1() {
		return salesEmployee1 != null;
	}
}
