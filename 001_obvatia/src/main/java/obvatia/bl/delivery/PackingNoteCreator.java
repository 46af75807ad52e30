package obvatia.bl.delivery;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * PackingNoteCreator.
 */
@Service
public class PackingNoteCreator extends GenericService {

	// generated-members
	public PackingNote create(ProxyCallbackProgressListener proxyCallbackProgressListener, DeliveryNoteForDeliveryNoteGeneration deliveryNoteForDeliveryNoteGeneration) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void initialize(boolean value, String text) throws ServerArchipelException {
		// TODO
	}

}
