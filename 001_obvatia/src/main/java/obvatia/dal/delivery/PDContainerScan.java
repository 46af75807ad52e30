package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Container scans (CONTAINERSCAN): each scan of a container or exchange cart with its transaction type, stay and place.
 */
@Repository
public class PDContainerScan extends MappedPD<ContainerScan> implements IPDContainerScan {

	/**
	 * Mapped by the base class alone; no queries are added here.
	 */
	public PDContainerScan() {
		super(ContainerScan.class);
	}
}
