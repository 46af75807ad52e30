package obvatia.dal.garment;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * BackOrderProcessing.
 */
@Service
@Scope("prototype")
public class BackOrderProcessing {

	/** Called from BillingService.java:1849, BillingService.java:1855. */
	public void processWorkOrderToMove(long woID, int origin, long iD, long id, boolean flag, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
