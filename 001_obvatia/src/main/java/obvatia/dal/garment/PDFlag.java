/*
 * Maps FLAG rows to Flag objects through the inherited MappedPD operations.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Flag;

/**
 * Flag rows (table FLAG).
 */
@Repository
public class PDFlag extends MappedPD<Flag> implements IPDFlag {

	public PDFlag() {
		super(Flag.class);
	}
}
