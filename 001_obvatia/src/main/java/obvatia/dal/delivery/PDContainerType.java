package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Container types (CONTAINERTYPE, descriptions in CONTAINERTYPE_DESC): the kinds of carts and containers, by code.
 */
@Repository
public class PDContainerType extends MappedPD<ContainerType> implements IPDContainerType {

	/**
	 * No queries beyond those of the base class.
	 */
	public PDContainerType() {
		super(ContainerType.class);
	}
}
