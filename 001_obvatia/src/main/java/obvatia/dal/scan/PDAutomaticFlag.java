package obvatia.dal.scan;

import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.garment.MappedPD;

/**
 * Automatic flags (table AUTOMATICFLAG): the flag put on items when an event happens; a row
 * without plant holds for all plants (plant id -1).
 */
@Repository
public class PDAutomaticFlag extends MappedPD<AutomaticFlag> implements IPDAutomaticFlag {

	public PDAutomaticFlag() {
		super(AutomaticFlag.class);
	}

	@Override
	protected void read(ResultSet rs, AutomaticFlag po) throws Exception {
		// The mapped columns are filled first. The plant default has to follow, or the read would
		// overwrite it.
		super.read(rs, po);
		// A missing plant means all plants. It is stored as -1, so no flag holds a null plant
		// after reading.
		if (po.getPlantID() == null) {
			po.setPlantID(-1L);
		}
	}
}
