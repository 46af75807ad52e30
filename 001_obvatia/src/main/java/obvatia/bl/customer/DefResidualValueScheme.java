package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Def residual value scheme.
 */
public class DefResidualValueScheme extends PersistentObject {

	/** Kept in DEFRESIDUALVALUESCHEME: the residual value scheme a market segment uses by default for a product group. */
	private long marketSegmentID;
	/**
	 * The market segment and the product group are held as ids, and the scheme as an object that
	 * stays null until set.
	 */
	private long productGroupID;
	private ResidualValueScheme residualValueScheme;

	public DefResidualValueScheme() {
	}

	public DefResidualValueScheme(long id) {
		super(id);
	}

	public long getMarketSegmentID() {
		return marketSegmentID;
	}

	public void setMarketSegmentID(long marketSegmentID) {
		this.marketSegmentID = marketSegmentID;
	}

	public long getProductGroupID() {
		return productGroupID;
	}

	public void setProductGroupID(long productGroupID) {
		this.productGroupID = productGroupID;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}
}
