/*
 * Plain repository for PhaseOutWearerInventory rows; it adds no queries of its own beyond its base
 * class.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PhaseOutWearerInventory;

/**
 * PhaseOutWearerInventory rows (table PHASEOUTWEARERINVENTORY).
 */
@Repository
public class PDPhaseOutWearerInventory extends MappedPD<PhaseOutWearerInventory> implements IPDPhaseOutWearerInventory {

	public PDPhaseOutWearerInventory() {
		super(PhaseOutWearerInventory.class);
	}
}
