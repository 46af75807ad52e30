/*
 * Shared base of SoilTicketLine and SoilCountLine. Each line refers to a product, a size
 * definition and a finishing method, and carries integer quantities plus one boolean flag. Several
 * quantities exist twice, as a plain field and as a count-prefixed field: abused and countAbused,
 * cleanReturn and countCleanReturn, heavySoil and countHeavySoil. The class stores both versions
 * independently and never compares or sums them. Every setter stores what it gets without checks,
 * so zero or negative values pass through unchanged.
 */
package obvatia.bl.billing;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object SoilLine.
 */
public class SoilLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * These are the plain quantities. Their count-prefixed twins further down are separate fields,
	 * so setting one never changes the other.
	 */
	private int abused;
	private int cleanReturn;
	private int counted;
	private int delayedEvenExchange;
	private int heavySoil;
	/**
	 * The reference fields (product, sizeDefinition, finishingMethod) stay null on a new line
	 * until they are set.
	 */
	private Product product;
	/**
	 * Shortage and rejected quantities are held as given, and nothing here checks them against
	 * counted.
	 */
	private int rejectedTyped;
	private int shortageTyped;
	private SizeDefinition sizeDefinition;
	/**
	 * A boolean field, so it is false on a new line until set.
	 */
	private boolean unrelatedLoan;
	/**
	 * The count-prefixed quantities, including the converted, keypad and light frame counts that
	 * have no plain twin.
	 */
	private int countAbused;
	private int countCleanReturn;
	private int countConverted;
	private int countHeavySoil;
	private int countKeyPad;
	private int countLightFrame;
	private FinishingMethod finishingMethod;

	public int getAbused() {
		return abused;
	}

	public void setAbused(int abused) {
		this.abused = abused;
	}

	public int getCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(int cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public int getCounted() {
		return counted;
	}

	public void setCounted(int counted) {
		this.counted = counted;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public int getHeavySoil() {
		return heavySoil;
	}

	public void setHeavySoil(int heavySoil) {
		this.heavySoil = heavySoil;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getRejectedTyped() {
		return rejectedTyped;
	}

	public void setRejectedTyped(int rejectedTyped) {
		this.rejectedTyped = rejectedTyped;
	}

	public int getShortageTyped() {
		return shortageTyped;
	}

	public void setShortageTyped(int shortageTyped) {
		this.shortageTyped = shortageTyped;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isUnrelatedLoan() {
		return unrelatedLoan;
	}

	public void setUnrelatedLoan(boolean unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}

	public int getCountAbused() {
		return countAbused;
	}

	public void setCountAbused(int countAbused) {
		this.countAbused = countAbused;
	}

	public int getCountCleanReturn() {
		return countCleanReturn;
	}

	public void setCountCleanReturn(int countCleanReturn) {
		this.countCleanReturn = countCleanReturn;
	}

	public int getCountConverted() {
		return countConverted;
	}

	public void setCountConverted(int countConverted) {
		this.countConverted = countConverted;
	}

	public int getCountHeavySoil() {
		return countHeavySoil;
	}

	public void setCountHeavySoil(int countHeavySoil) {
		this.countHeavySoil = countHeavySoil;
	}

	public int getCountKeyPad() {
		return countKeyPad;
	}

	public void setCountKeyPad(int countKeyPad) {
		this.countKeyPad = countKeyPad;
	}

	public int getCountLightFrame() {
		return countLightFrame;
	}

	public void setCountLightFrame(int countLightFrame) {
		this.countLightFrame = countLightFrame;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}
}
