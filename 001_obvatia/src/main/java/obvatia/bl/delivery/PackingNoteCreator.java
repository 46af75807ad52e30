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

	private boolean fromBatchDeliveryNote;

	private String dialogCode;

	public PackingNote create(ProxyCallbackProgressListener proxyCallbackProgressListener, DeliveryNoteForDeliveryNoteGeneration deliveryNoteForDeliveryNoteGeneration) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void initialize(boolean value, String text) {
		this.fromBatchDeliveryNote = value;
		this.dialogCode = text;
	}

}
