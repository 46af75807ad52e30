package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StandardInventory;

/**
 * StandardInventory rows (table STANDARDINVENTORY).
 */
@Repository
public class PDStandardInventory extends MappedPD<StandardInventory> implements IPDStandardInventory {

	public PDStandardInventory() {
		super(StandardInventory.class);
	}
}
