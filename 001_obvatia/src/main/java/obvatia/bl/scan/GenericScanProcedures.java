package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.garment.Flag;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Generic scan procedures.
 */
@Service
public class GenericScanProcedures extends GenericService {

	/**
	 * With no current business unit, -1 is passed as the plant id, which is the default plantID of
	 * AutomaticFlag.
	 */
	public Flag getAutomaticFlag(int autoFlagType) throws ServerArchipelException {
		// No flag defined for the type (no AUTOMATICFLAG row) means the flag is not set: null.
		return AppServer.getInstance().getAutoFlag(autoFlagType,
				getSession().getCurrentBusinessUnit() == null ? -1L : getSession().getCurrentBusinessUnit().getPlant().getID());
	}

}
