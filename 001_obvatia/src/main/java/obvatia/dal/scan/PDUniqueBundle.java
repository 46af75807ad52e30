package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Bundles of pool items made from a bundle sort box (UNIQUEBUNDLE).
 */
@Repository
public class PDUniqueBundle extends MappedPD<UniqueBundle> implements IPDUniqueBundle {

	/**
	 * No queries of its own: UNIQUEBUNDLE rows are read and written through MappedPD for the
	 * UniqueBundle class.
	 */
	public PDUniqueBundle() {
		super(UniqueBundle.class);
	}
}
