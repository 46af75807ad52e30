/*
 * Carries a price-terms level and the ID of the parent price terms as a serializable bean; both
 * read 0 until set.
 */
package obvatia.bl.wof;

import java.io.Serializable;

/**
 * Transfer bean.
 */
public class DTOAggPriceTerm implements Serializable {

	private static final long serialVersionUID = 1L;

	private int priceTermsLevel;
	private long priceTermsParentID;

	public int getPriceTermsLevel() {
		return priceTermsLevel;
	}

	public void setPriceTermsLevel(int priceTermsLevel) {
		this.priceTermsLevel = priceTermsLevel;
	}

	public long getPriceTermsParentID() {
		return priceTermsParentID;
	}

	public void setPriceTermsParentID(long priceTermsParentID) {
		this.priceTermsParentID = priceTermsParentID;
	}

}
