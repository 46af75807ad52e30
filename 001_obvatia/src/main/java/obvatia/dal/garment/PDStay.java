package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Stay;
import obvatia.exceptions.ServerArchipelException;

/**
 * Stays of garments (STAY): where an item is, per garment dispenser interface.
 */
@Repository
public class PDStay extends MappedPD<Stay> implements IPDStay {

	public PDStay() {
		super(Stay.class);
	}

	/** The stay with the number for the interface type (0: any interface); -1 when none. */
	@Override
	public long getStayID(int stayNr, int interfaceType) throws ServerArchipelException {
		// A missing interface type counts as 0 (any interface). The descending order puts a row of
		// the asked type before generic rows, so it wins.
		long id = queryLong("select STAY_ID from STAY where STAYNR = ? and NVL(INTERFACETYPE, 0) in (0, ?) order by INTERFACETYPE desc nulls last", stayNr, interfaceType);
		// An ID of 0 is read as "no stay".
		return id == 0 ? -1 : id;
	}
}
