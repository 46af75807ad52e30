/*
 * Maps the replacement rows through MappedPD for the entity class given to its constructor and
 * adds no queries of its own.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WorkOrderLineReplacement;

/**
 * WorkOrderLineReplacement rows (table WORKORDERLINEREPLACEMENT).
 */
@Repository
public class PDWorkOrderLineReplacement extends MappedPD<WorkOrderLineReplacement> implements IPDWorkOrderLineReplacement {

	public PDWorkOrderLineReplacement() {
		super(WorkOrderLineReplacement.class);
	}
}
