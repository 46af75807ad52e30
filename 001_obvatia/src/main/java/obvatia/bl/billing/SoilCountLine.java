/*
 * A SoilLine for a soil count. It adds a reference to a customer's product list entry, three
 * processed quantities and a back reference to its SoilCount, and it can produce a copy of itself
 * through makeCopy.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object SoilCountLine.
 */
public class SoilCountLine extends SoilLine {

	private ProductListPerCustomer plpc;
	/**
	 * Processed quantities are kept apart from the counted quantities inherited from SoilLine, and
	 * nothing here keeps the two in line. The setters accept any int, negatives included.
	 */
	private int processedCleanReturn;
	private int processedHeavySoil;
	private int processedSoilCount;

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public int getProcessedCleanReturn() {
		return processedCleanReturn;
	}

	public void setProcessedCleanReturn(int processedCleanReturn) {
		this.processedCleanReturn = processedCleanReturn;
	}

	public int getProcessedHeavySoil() {
		return processedHeavySoil;
	}

	public void setProcessedHeavySoil(int processedHeavySoil) {
		this.processedHeavySoil = processedHeavySoil;
	}

	public int getProcessedSoilCount() {
		return processedSoilCount;
	}

	public void setProcessedSoilCount(int processedSoilCount) {
		this.processedSoilCount = processedSoilCount;
	}

	/**
	 * Back reference to the owning count. Setting it does not add this line to the count's list of
	 * lines.
	 */
	private SoilCount soilCount;

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
	}

	/** A field-by-field copy of this object. */
	public SoilCountLine makeCopy() {
		// The cast relies on the inherited clone returning an object of this class.
		return (SoilCountLine) clone();
	}
}
