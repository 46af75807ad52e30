/*
 * Maps WearerFunction objects through the mapped base, adding no query of its own.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.WearerFunction;

/**
 * WearerFunction rows (table WEARERFUNCTION).
 */
@Repository
public class PDWearerFunction extends MappedPD<WearerFunction> implements IPDWearerFunction {

	public PDWearerFunction() {
		super(WearerFunction.class);
	}
}
