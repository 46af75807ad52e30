/*
 * Counts, for one product, size definition and finishing method, the par quantity against the
 * number scanned, with a flag for unique coding. It is a mutable bean with no checks.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Business object: multi read exchange cart clean return.
 */
public class MultiReadExchangeCartCleanReturn extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	/**
	 * par and scanned are independent ints with no bounds. Nothing here compares them, so a
	 * shortfall or surplus, such as par 10 against scanned 7, must be worked out by the caller.
	 */
	private int par;
	private Product product;
	private int scanned;
	private SizeDefinition sizeDefinition;
	/**
	 * False until set.
	 */
	private boolean codeUniquely;

	public MultiReadExchangeCartCleanReturn() {
	}

	public MultiReadExchangeCartCleanReturn(long id) {
		super(id);
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getPar() {
		return par;
	}

	public void setPar(int par) {
		this.par = par;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getScanned() {
		return scanned;
	}

	public void setScanned(int scanned) {
		this.scanned = scanned;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

}
