package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

/**
 * Packing note creator.
 */
@Service
public class PackingNoteCreator extends GenericService {

	public PackingNote create(ProxyCallbackProgressListener proxyCallbackProgressListener, DeliveryNoteForDeliveryNoteGeneration deliveryNoteForDeliveryNoteGeneration) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void initialize(boolean value, String text) throws ServerArchipelException {
		// TODO
	}

}
