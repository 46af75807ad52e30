package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: delivery mgr.
 */
@Service
public class DeliveryMgr extends GenericManager {

	private IPDPackingNote pdPackingNote;

	public ArrayList<PackingNote> getPackingNotesForPrintingPackers(List<PackingNote> list) throws ServerArchipelException {
		// The packers' list prints each note with its lines: the notes are loaded in full.
		ArrayList<PackingNote> notes = new ArrayList<>();
		for (PackingNote pn : list) {
			pdPackingNote.loadInfo(pn);
			pdPackingNote.loadDetails(pn);
			notes.add(pn);
		}
		return notes;
	}

	public ArrayList<PackingNote> getPackingNotesForRouteControl(RouteControl routeControl, String text, String text2, boolean value) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void generatePackingNotes(CallbackObject callbackObject, DTOGeneratePackingNote value) throws ServerArchipelException {
		// Put-up documents: the packing notes of the queued route controls, as the dialog makes them.
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(callbackObject, value);
	}

	public boolean hasAnyLinesNotBulk(long value) throws ServerArchipelException {
		// TODO
		return false;
	}

}
