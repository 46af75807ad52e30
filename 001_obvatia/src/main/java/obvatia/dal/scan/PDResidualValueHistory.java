package obvatia.dal.scan;

import obvatia.bl.customer.ResidualValueHistory;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Residual values calculated for items (RESIDUALVALUEHISTORY) with the scheme and figures used.
 */
@Repository
public class PDResidualValueHistory extends MappedPD<ResidualValueHistory> implements IPDResidualValueHistory {

	/**
	 * The table mapping comes from MappedPD by the ResidualValueHistory class, with nothing added.
	 */
	public PDResidualValueHistory() {
		super(ResidualValueHistory.class);
	}
}
