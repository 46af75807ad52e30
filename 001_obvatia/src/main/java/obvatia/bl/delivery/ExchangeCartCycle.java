/*
 * Persistent record for one article (product, size and finishing method) of an exchange cart. It
 * holds whole-number counts (par, counted in, scanned in and out, calculated scanned out, chipping
 * rate), a delivery date, a clean return date and a flag. No method derives one value from
 * another: each is stored and returned exactly as set, so callers keep any relation between the
 * counts.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

/**
 * Business object: exchange cart cycle.
 */
public class ExchangeCartCycle extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain flag read through isCodeUniquely, and nothing in this class acts on it.
	 */
	private boolean codeUniquely;
	/**
	 * The cart is held as a full object, while product and size below are held only as links.
	 */
	private ExchangeCart exchangeCart;
	private FinishingMethod finishingMethod;
	private int par;
	/**
	 * Kept beside the real scanned-out count and not computed here, so whoever sets one must keep
	 * the two consistent.
	 */
	private int calculatedScannedOut;
	/**
	 * An int like the counts, with no scale or range enforced here.
	 */
	private int chippingRate;
	private Date cleanReturnDate;
	private int countedIn;
	private Date deliveryDate;
	/**
	 * A link type, like the size definition, unlike the full finishing method object above.
	 */
	private ProductLink product;
	private int realScannedIn;
	private int realScannedOut;
	private SizeDefinitionLink sizeDefinition;

	public ExchangeCartCycle() {
	}

	public ExchangeCartCycle(long id) {
		super(id);
	}

	public int getCalculatedScannedOut() {
		return calculatedScannedOut;
	}

	public void setCalculatedScannedOut(int calculatedScannedOut) {
		this.calculatedScannedOut = calculatedScannedOut;
	}

	public int getChippingRate() {
		return chippingRate;
	}

	public void setChippingRate(int chippingRate) {
		this.chippingRate = chippingRate;
	}

	public Date getCleanReturnDate() {
		return cleanReturnDate;
	}

	public void setCleanReturnDate(Date cleanReturnDate) {
		this.cleanReturnDate = cleanReturnDate;
	}

	public int getCountedIn() {
		return countedIn;
	}

	public void setCountedIn(int countedIn) {
		this.countedIn = countedIn;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public ProductLink getProduct() {
		return product;
	}

	public void setProduct(ProductLink product) {
		this.product = product;
	}

	public int getRealScannedIn() {
		return realScannedIn;
	}

	public void setRealScannedIn(int realScannedIn) {
		this.realScannedIn = realScannedIn;
	}

	public int getRealScannedOut() {
		return realScannedOut;
	}

	public void setRealScannedOut(int realScannedOut) {
		this.realScannedOut = realScannedOut;
	}

	public SizeDefinitionLink getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinitionLink sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public ExchangeCart getExchangeCart() {
		return exchangeCart;
	}

	public void setExchangeCart(ExchangeCart exchangeCart) {
		this.exchangeCart = exchangeCart;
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

}
