package obvatia.bl.garment;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * GarmentDispenserFactory.
 */
@Service
@Scope("prototype")
public class GarmentDispenserFactory {

	/** Called from ApplicationAccessService.java:949. */
	public List<Integer> getAllInterfaces() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ApplicationAccessService.java:961. */
	public Object getGDInterface(int col, Integer selectedInterface) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ApplicationAccessService.java:948. */
	public static GarmentDispenserFactory getInstance() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
