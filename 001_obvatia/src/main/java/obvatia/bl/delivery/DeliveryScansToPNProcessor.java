package obvatia.bl.delivery;

import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

/**
 * Service bean: delivery scans to pn processor.
 */
@Service
public class DeliveryScansToPNProcessor extends GenericService {

	private String dialogCode;
	private boolean fromBatchDeliveryNote;
	private boolean addToExistingNote;
	private PackingNote lastPN;
	public PackingNote getLastPN() throws ServerArchipelException {
		return lastPN;
	}

	public boolean process(List<DeliveryScan> list, ProxyCallbackProgressListener proxyCallbackProgressListener, RouteControl routeControl, List list2, boolean value, ScanProcedures scanProcedures, DeliveryNoteForDeliveryNoteGeneration deliveryNoteForDeliveryNoteGeneration, PackingNoteLineForDeliveryNoteGeneration packingNoteLineForDeliveryNoteGeneration) throws ServerArchipelException {
		// TODO
		return false;
	}

	public void setDialogCode(String text) {
		this.dialogCode = text;
	}

	public void setFromBatchDeliveryNote(boolean value) {
		this.fromBatchDeliveryNote = value;
	}

	public void setAddToExistingNote(boolean value) {
		this.addToExistingNote = value;
	}

}
