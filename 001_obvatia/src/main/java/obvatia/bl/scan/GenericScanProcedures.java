package obvatia.bl.scan;

import obvatia.bl.session.AppServer;

import obvatia.bl.garment.Flag;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * GenericScanProcedures.
 */
@Service
public class GenericScanProcedures extends GenericService {

	// generated-members
	public Flag getAutomaticFlag(int value) throws ServerArchipelException {
		AutomaticFlag af = AppServer.getInstance().getAutomaticFlagFromCache(value,
				getSession().getCurrentBusinessUnit() == null ? -1L : getSession().getCurrentBusinessUnit().getPlant().getID());
		return af == null ? null : af.getFlag();
	}

}
