package obvatia.dal.scan;

import java.util.List;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * A wearer employment as an item or invoice line refers to it: its distribution point and the
 * wearer's number and name (WEAREREMPLOYMENT joined with WEARER).
 */
@Repository
public class PDWearerEmploymentLink implements IPDWearerEmploymentLink {

	/**
	 * An inner join: an employment without its wearer row reads as not found.
	 */
	private static final String LOAD = "select WE.DISTRIBUTIONPOINT_ID, W.WEARERNUMBER, W.FULLNAME from WEAREREMPLOYMENT WE join WEARER W on W.WEARER_ID = WE.WEARER_ID"
			+ " where WE.WEAREREMPLOYMENT_ID = ?";

	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearer pdWearer;

	/** Reads the link (NoDataFoundException when the employment does not exist). */
	@Override
	public void loadInfo(WearerEmploymentLink link) throws ServerArchipelException {
		List<Object[]> rows = SqlRows.rows(LOAD, link.getID());
		if (rows.isEmpty()) {
			throw new NoDataFoundException();
		}
		Object[] r = rows.get(0);
		// No distribution point gives null, not an object with id 0.
		link.setDistributionPoint(r[0] == null ? null : new DistributionPoint(SqlRows.toLong(r[0])));
		link.setWearerNumber(SqlRows.toLong(r[1]));
		link.setWearerName(SqlRows.str(r[2]));
	}

	/** Reads the employment with its wearer (number and name), as invoice lines show them. */
	@Override
	public void loadRelatedInfoForInvoice(WearerEmployment we) throws ServerArchipelException {
		// A null or not yet stored employment is left as it is.
		if (we == null || we.getID() <= 0) {
			return;
		}
		pdWearerEmployment.loadInfo(we);
		if (we.getWearer() != null) {
			// A new Wearer with only the id is loaded and replaces the one set on the employment.
			Wearer w = new Wearer(we.getWearer().getID());
			pdWearer.loadInfo(w);
			we.setWearer(w);
		}
	}
}
