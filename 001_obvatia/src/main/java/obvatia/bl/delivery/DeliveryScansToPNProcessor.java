/*
 * Turns a list of delivery scans into saved delivery notes. process groups the scans by
 * distribution point, and noteFor finds or builds the note for each group. addLines and line add
 * one line per article, and process then saves the note and links its scans to it. The po and
 * pnlpo objects are reused and overwritten for every point and every line. Each successful point
 * also updates lastPN. The settings must be set before process is called.
 */
package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Turns delivery scans into delivery notes: one note per distribution point (or the note already
 * in progress for it), one line per article with the number of pieces scanned, and links the scans
 * to their note. Made fresh for each run (it remembers the last note made).
 */
@Service
@Scope("prototype")
public class DeliveryScansToPNProcessor extends GenericService {

	/**
	 * Finds the note in progress for a distribution point and, when one exists, loads its header
	 * and lines.
	 */
	private IPDPackingNote pdPackingNote;

	/**
	 * Stores each scan once it points to its note.
	 */
	private IPDDeliveryScan pdDeliveryScan;

	/**
	 * Handed to both the note creator and the line creator at the start of every run.
	 */
	private String dialogCode;

	private boolean fromBatchDeliveryNote;

	/**
	 * When set, a note already in progress for the same distribution point, delivery point,
	 * business unit, date and route control gets the new lines instead of a new note being made.
	 */
	private boolean addToExistingNote;

	/**
	 * Replaced after each point that succeeds, so it holds the note of the last point that did not
	 * fail, and stays null until one succeeds.
	 */
	private PackingNote lastPN;

	/** The last delivery note made or added to by {@link #process}. */
	public PackingNote getLastPN() {
		return lastPN;
	}

	/**
	 * Makes the delivery notes of the scans, which come sorted by article. A distribution point
	 * that fails adds its message to errors and the others go on. With finalize the notes are
	 * processed (priced and booked) at once. Returns whether any note was made.
	 */
	public boolean process(List<DeliveryScan> scans, ProxyCallbackProgressListener proxyPL, RouteControl routeControl, List errors,
			boolean finalize, ScanProcedures scanProcedures, DeliveryNoteForDeliveryNoteGeneration po,
			PackingNoteLineForDeliveryNoteGeneration pnlpo) throws ServerArchipelException {
		// The LinkedHashMap keeps points in the order they first appear and keeps each group in
		// scan order, so the article sort survives for addLines. Scans with no distribution point
		// fall under -1.
		Map<Long, List<DeliveryScan>> perDistributionPoint = new LinkedHashMap<>();
		for (DeliveryScan ds : scans) {
			long dpID = ds.getDistributionPointLink() == null ? -1L : ds.getDistributionPointLink().getID();
			perDistributionPoint.computeIfAbsent(dpID, k -> new ArrayList<>()).add(ds);
		}
		PackingNoteCreator creator = Main.getBean(PackingNoteCreator.class);
		creator.initialize(fromBatchDeliveryNote, dialogCode);
		PackingNoteLineCreator lineCreator = Main.getBean(PackingNoteLineCreator.class);
		lineCreator.setDialogCode(dialogCode);
		boolean made = false;
		// noteFor writes its fallback date into po. Restoring the requested date before each point
		// stops one point's planned date from becoming the next point's date.
		java.sql.Date requestedDeliveryDate = po.getDeliveryDate();
		for (Map.Entry<Long, List<DeliveryScan>> entry : perDistributionPoint.entrySet()) {
			// Keys of zero or below, such as the -1 group, get no note, and their scans stay
			// unlinked.
			if (entry.getKey() <= 0) {
				continue;
			}
			try {
				po.setDeliveryDate(requestedDeliveryDate);
				// The first scan of the group decides the delivery point, the planned date and the
				// customer of the note.
				PackingNote pn = noteFor(entry.getKey(), entry.getValue().get(0), routeControl, po, creator, proxyPL);
				addLines(pn, entry.getValue(), pnlpo, lineCreator);
				// A note found in progress has an ID above zero and is stored. Otherwise the note
				// is created and takes the returned ID.
				if (pn.getID() > 0) {
					genericStore(pn);
				} else {
					pn.setID(genericCreate(pn));
				}
				// Scans are linked only after the note is saved, so each one points to a note with
				// an ID.
				for (DeliveryScan ds : entry.getValue()) {
					ds.setPackingNote(pn);
					pdDeliveryScan.store(ds);
				}
				if (finalize) {
					// Uses the plant of the session's business unit, with no callback object and
					// with neither a correction ticket nor on-site inventory.
					deliveryService.processDeliveryNote(null, pn, getSession().getCurrentBusinessUnit().getPlant(), false, false);
				}
				lastPN = pn;
				made = true;
			} catch (ServerArchipelException e) {
				errors.add(e.getMessage());
				if (proxyPL != null) {
					proxyPL.setErrorMessage(e.getMessage());
				}
			}
		}
		return made;
	}

	/**
	 * With addToExistingNote, returns the matching note in progress with its lines loaded, so the
	 * new lines join them. Otherwise builds a new note from po.
	 */
	private PackingNote noteFor(long distributionPointID, DeliveryScan first, RouteControl routeControl, DeliveryNoteForDeliveryNoteGeneration po,
			PackingNoteCreator creator, ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		long deliveryPointID = first.getDeliveryPointLink() == null ? -1L : first.getDeliveryPointLink().getID();
		// The run's requested date wins. Only when it is null does the first scan's planned
		// delivery date decide.
		java.sql.Date deliveryDate = po.getDeliveryDate() != null ? po.getDeliveryDate() : first.getPlannedDeliveryDate();
		if (addToExistingNote) {
			long pnID = pdPackingNote.getPackingNoteInProgress(distributionPointID, deliveryPointID,
					getSession().getCurrentBusinessUnit().getID(), deliveryDate, routeControl == null ? -1L : routeControl.getID(), -1L, true);
			if (pnID > 0) {
				PackingNote pn = new PackingNote(pnID);
				pdPackingNote.loadInfo(pn);
				pdPackingNote.loadDetails(pn);
				return pn;
			}
		}
		// These setters overwrite the previous point's values in the shared po.
		po.setDipID(distributionPointID);
		po.setDelPointID(deliveryPointID);
		po.setDeliveryDate(deliveryDate);
		if (first.getCustomerLink() != null) {
			po.setCustomerID(first.getCustomerLink().getID());
		}
		PackingNote pn = creator.create(proxyPL, po);
		pn.setRouteControl(routeControl);
		// Origin 2 is also set on every line made here.
		pn.setOrigin(2);
		return pn;
	}

	/** One line per article (product, size, finishing method) with the pieces scanned for it. */
	private static void addLines(PackingNote pn, List<DeliveryScan> scans, PackingNoteLineForDeliveryNoteGeneration pnlpo,
			PackingNoteLineCreator lineCreator) throws ServerArchipelException {
		// Counts run over consecutive scans of one article, so unsorted input splits an article
		// into several lines. Example: A, A with a no-delivery out-scan, then B gives line A with
		// 1 delivered and 1 not delivered, then line B with 1 delivered.
		DeliveryScan group = null;
		int delivered = 0;
		int noDelivery = 0;
		for (DeliveryScan ds : scans) {
			if (group != null && !group.equalProductTo(ds)) {
				pn.addPackingNoteLine(line(pn, group, delivered, noDelivery, pnlpo, lineCreator));
				delivered = 0;
				noDelivery = 0;
			}
			if (group == null || !group.equalProductTo(ds)) {
				group = ds;
			}
			// A no-delivery out-scan value above zero counts the scan as not delivered, and any
			// other value counts it as delivered.
			if (ds.getOutScanNoDelivery() > 0) {
				noDelivery++;
			} else {
				delivered++;
			}
		}
		// Flushes the last run. An empty list adds no line.
		if (group != null) {
			pn.addPackingNoteLine(line(pn, group, delivered, noDelivery, pnlpo, lineCreator));
		}
	}

	/**
	 * Overwrites all five fields of the reused pnlpo, using -1 for a missing product, size or
	 * finishing method, then lets the line creator build the line for the note.
	 */
	private static PackingNoteLine line(PackingNote pn, DeliveryScan ds, int delivered, int noDelivery,
			PackingNoteLineForDeliveryNoteGeneration pnlpo, PackingNoteLineCreator lineCreator) throws ServerArchipelException {
		pnlpo.setProdID(ds.getProductLink() == null ? -1L : ds.getProductLink().getID())
				.setSizeID(ds.getSizeDefinitionLink() == null ? -1L : ds.getSizeDefinitionLink().getID())
				.setFmID(ds.getFinishingMethod() == null ? -1L : ds.getFinishingMethod().getID())
				.setCounter(delivered)
				.setCounterNoDelivery(noDelivery);
		PackingNoteLine pnl = lineCreator.createLine(pn, pnlpo);
		pnl.setOrigin(2);
		return pnl;
	}

	/**
	 * process reads these three settings, so set them before calling it.
	 */
	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public void setFromBatchDeliveryNote(boolean fromBatchDeliveryNote) {
		this.fromBatchDeliveryNote = fromBatchDeliveryNote;
	}

	public void setAddToExistingNote(boolean addToExistingNote) {
		this.addToExistingNote = addToExistingNote;
	}
}
