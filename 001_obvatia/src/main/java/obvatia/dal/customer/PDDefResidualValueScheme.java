package obvatia.dal.customer;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The residual value schemes market segments use by default (table DEFRESIDUALVALUESCHEME).
 */
@Repository
public class PDDefResidualValueScheme extends MappedPD<DefResidualValueScheme> implements IPDDefResidualValueScheme {

	public PDDefResidualValueScheme() {
		super(DefResidualValueScheme.class);
	}

	@Override
	public List loadAll(long marketSegmentID) throws ServerArchipelException {
		return loadAllBy("MARKETSEGMENT_ID", marketSegmentID);
	}

	/** Makes the list the market segment's default schemes (each set to the segment). */
	@Override
	public void storeAll(long marketSegmentID, List defResidualValues) throws ServerArchipelException {
		// A null list throws a NullPointerException here. Each entry must be a
		// DefResidualValueScheme.
		for (Object o : defResidualValues) {
			((DefResidualValueScheme) o).setMarketSegmentID(marketSegmentID);
		}
		// The segment is set on every entry first, so the stored rows carry the id storeAllBy
		// selects them by.
		storeAllBy("MARKETSEGMENT_ID", marketSegmentID, defResidualValues);
	}
}
