package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.BackOrderWOLE;

/**
 * BackOrderWOLE rows (table BACKORDERWOLE).
 */
@Repository
public class PDBackOrderWOLE extends MappedPD<BackOrderWOLE> implements IPDBackOrderWOLE {

	public PDBackOrderWOLE() {
		super(BackOrderWOLE.class);
	}
}
