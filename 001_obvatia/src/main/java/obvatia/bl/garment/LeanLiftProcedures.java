package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * LeanLiftProcedures.
 */
@Service
@Scope("prototype")
public class LeanLiftProcedures {

	/** Called from ProductMgr.java:1064. */
	public void exportProducts(boolean hasKARDEXSHUTTLE) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
