/*
 * Holds one line of a client delivery note: the product, size and finishing method, counted and
 * scanned quantities in and out, a cost center with a no-department-budget flag, the invoice line
 * it is billed on, and a price. Each line points to its note, while the note itself has no field
 * listing its lines.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: client delivery note line.
 */
public class ClientDeliveryNoteLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ClientDeliveryNote clientDeliveryNote;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * Four separate int counts; nothing here compares counted with scanned quantities or in with
	 * out, so any difference between them is kept as set.
	 */
	private int qtyCountedIn;
	private int qtyCountedOut;
	private int qtyScannedIn;
	private int qtyScannedOut;
	private SizeDefinition sizeDefinition;
	/**
	 * Starts false and is stored apart from costCenter, with no check that the two agree.
	 */
	private boolean noDepartmentBudget;
	private CostCenter costCenter;
	/**
	 * Separate from the note's own invoice line reference; nothing here keeps the two equal.
	 */
	private InvoiceLine invoiceLine;
	/**
	 * A Double so the price can be left unset as null, which differs from a price of 0.0.
	 */
	private Double price;

	public ClientDeliveryNoteLine() {
	}

	public ClientDeliveryNoteLine(long id) {
		super(id);
	}

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQtyCountedIn() {
		return qtyCountedIn;
	}

	public void setQtyCountedIn(int qtyCountedIn) {
		this.qtyCountedIn = qtyCountedIn;
	}

	public int getQtyCountedOut() {
		return qtyCountedOut;
	}

	public void setQtyCountedOut(int qtyCountedOut) {
		this.qtyCountedOut = qtyCountedOut;
	}

	public int getQtyScannedIn() {
		return qtyScannedIn;
	}

	public void setQtyScannedIn(int qtyScannedIn) {
		this.qtyScannedIn = qtyScannedIn;
	}

	public int getQtyScannedOut() {
		return qtyScannedOut;
	}

	public void setQtyScannedOut(int qtyScannedOut) {
		this.qtyScannedOut = qtyScannedOut;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isNoDepartmentBudget() {
		return noDepartmentBudget;
	}

	public void setNoDepartmentBudget(boolean noDepartmentBudget) {
		this.noDepartmentBudget = noDepartmentBudget;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

}
