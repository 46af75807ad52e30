package obvatia.bl.delivery;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: delivery mgr.
 */
@Service
public class DeliveryMgr extends GenericManager {

	/** Put-up type of the lines packed in bulk. */
	private static final int PUT_UP_TYPE_BULK = 1;

	/**
	 * Neither DAO field is assigned anywhere in this class.
	 */
	private IPDPackingNote pdPackingNote;
	private IPDRoute pdRoute;

	public ArrayList<PackingNote> getPackingNotesForPrintingPackers(List<PackingNote> list) throws ServerArchipelException {
		// The packers' list prints each note with its lines: the notes are loaded in full, with the
		// route they came with (else their own).
		ArrayList<PackingNote> notes = new ArrayList<>();
		for (PackingNote pn : list) {
			// loadInfo can replace the note's route, so the route passed in is read first and put
			// back afterwards.
			Route route = pn.getRoute();
			// Notes are loaded in place; the returned list holds the same objects the caller
			// passed.
			pdPackingNote.loadInfo(pn);
			pdPackingNote.loadDetails(pn);
			if (route != null) {
				pn.setRoute(route);
			} else if (pn.getRoute() != null) {
				// Only for notes that came without a route: whatever route loadInfo attached is
				// loaded in turn.
				pdRoute.loadInfo(pn.getRoute());
			}
			notes.add(pn);
		}
		return notes;
	}

	public ArrayList<PackingNote> getPackingNotesForRouteControl(RouteControl routeControl, String minDepartmentCode, String maxDepartmentCode, boolean includeCancelled) throws ServerArchipelException {
		// The notes of the route control packed in the plant departments with codes from
		// minDepartmentCode to maxDepartmentCode, loaded with their lines and the route control's
		// route (includeCancelled: also the cancelled ones).
		SelectionCriteria sc = new SelectionCriteria();
		// Every condition is added to the same criteria, so together they narrow one query.
		sc.addCondition("routecontrol_id", SelectionCriteria.EQUAL, Long.valueOf(routeControl.getID()), 9);
		// A null or empty bound leaves that side of the department range open.
		if (minDepartmentCode != null && !minDepartmentCode.isEmpty()) {
			sc.addCondition("plantDepartmentCode", SelectionCriteria.GREATER_OR_EQUAL, minDepartmentCode, 9);
		}
		if (maxDepartmentCode != null && !maxDepartmentCode.isEmpty()) {
			sc.addCondition("plantDepartmentCode", SelectionCriteria.LESS_OR_EQUAL, maxDepartmentCode, 9);
		}
		ArrayList<PackingNote> notes = new ArrayList<>();
		for (PackingNote pn : pdPackingNote.getCollection(sc)) {
			// A note without a status is always kept; only those with status code "40" are dropped
			// unless includeCancelled is true.
			if (includeCancelled || pn.getStatus() == null || !"40".equals(pn.getStatus().getCode())) {
				pdPackingNote.loadDetails(pn);
				// Every note gets the route control's route; no per-note route is loaded.
				pn.setRoute(routeControl.getRoute());
				notes.add(pn);
			}
		}
		return notes;
	}

	public void generatePackingNotes(CallbackObject callbackObject, DTOGeneratePackingNote dtoGeneratePackingNote) throws ServerArchipelException {
		// Put-up documents: the packing notes of the queued route controls, as the dialog makes them;
		// without a processing business unit the session's own processes them.
		if (dtoGeneratePackingNote.getProcessingBusinessUnit() == null) {
			dtoGeneratePackingNote.setProcessingBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
		}
		Main.getBean(PackingNoteGenerationRSC.class).generatePackingNotes(callbackObject, dtoGeneratePackingNote);
	}

	public boolean hasAnyLinesNotBulk(long packingNoteID) throws ServerArchipelException {
		// Whether the note has a line not put up in bulk.
		PackingNote pn = new PackingNote(packingNoteID);
		pdPackingNote.loadDetails(pn);
		// A note with null or no lines gives false; one line of any other put-up type gives true.
		return pn.getAllPackingNoteLines() != null && pn.getAllPackingNoteLines().stream().anyMatch(l -> l.getPutUpType() != PUT_UP_TYPE_BULK);
	}

}
