package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.product.ProductSize;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Soil counts (SOILCOUNT): the soil counted for a distribution point on a date.
 */
@Repository
public class PDSoilCount extends BillingMappedPD<SoilCount> implements IPDSoilCount {

	/**
	 * Sizes come in the product's sequence order, with the size code breaking ties.
	 */
	private static final String SELECT_SIZES = "select PS.SIZEDEFINITION_ID, SD.CODE from PRODUCTSIZE PS, SIZEDEFINITION SD"
			+ " where SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID and PS.PRODUCT_ID = ? order by PS.SEQUENCENUMBER, SD.CODE";

	/** The share of each size in the customer's soil of the product so far. */
	private static final String SELECT_SIZE_SHARE = "select nvl(sum(decode(SIZEDEFINITIONLINK_ID, ?, QUANTITYSOIL, 0)), 0) / nullif(sum(QUANTITYSOIL), 0)"
			+ " from SOILHISTORY where CUSTOMERLINK_ID = ? and PRODUCTLINK_ID = ?";

	public PDSoilCount() {
		super(SoilCount.class);
	}

	/** Selections name the distribution point "distributionPointLink" (as SettlementAndSoilCountProcessing does). */
	@Override
	public String getDBColumnByProperty(String property) {
		return super.getDBColumnByProperty("distributionPointLink".equals(property) ? "distributionPoint" : property);
	}

	/** The sizes of the product. */
	@Override
	public ArrayList getSizeRatioLines(SoilCount soilCount, long productID) throws ServerArchipelException {
		// The soil count is not used; each size carries only its ID and code.
		ArrayList<ProductSize> al = new ArrayList<>();
		for (Object[] r : SqlRows.rows(SELECT_SIZES, productID)) {
			ProductSize ps = new ProductSize();
			ps.setID(((Number) r[0]).longValue());
			ps.setCode((String) r[1]);
			al.add(ps);
		}
		return al;
	}

	/**
	 * Spreads the quantity counted without size over the product's sized lines by the share each
	 * size had in the customer's soil so far; the unsized lines are left out of the count.
	 */
	@Override
	public SoilCount getSoilLinesSizeRatio(SoilCount soilCount, long customerID) throws ServerArchipelException {
		List<SoilCountLine> lines = soilCount.getAllSoilLines();
		// The loop runs over a copy because unsized lines are removed from the list inside it.
		for (SoilCountLine unsized : new ArrayList<>(lines)) {
			if (unsized.getSizeDefinition() != null) {
				continue;
			}
			// An unsized line is dropped even when no sized line of its product exists, and its
			// quantity goes with it.
			lines.remove(unsized);
			for (SoilCountLine sized : lines) {
				if (sized.getSizeDefinition() != null && sized.getProduct().getID() == unsized.getProduct().getID()) {
					double share = SqlRows.number(SELECT_SIZE_SHARE, sized.getSizeDefinition().getID(), customerID, sized.getProduct().getID());
					// Each size is rounded on its own. For example, 10 unsized with shares 0.25
					// and 0.75 adds 3 (2.5 rounds up) and 8, which is 11 in all; three shares of a
					// third add 3 each, which is 9.
					sized.setCounted(sized.getCounted() + (int) Math.round(unsized.getCounted() * share));
				}
			}
		}
		return soilCount;
	}
}
