package obvatia.bl.delivery;

import java.sql.Date;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Packing note line creator.
 */
@Service
@Scope("prototype")
public class PackingNoteLineCreator extends GenericService {

	/**
	 * Set from outside and kept per instance; the prototype scope gives each caller its own
	 * creator, so this value and the last department are not shared between callers.
	 */
	private String dialogCode;

	/** The plant department of the last line made (the department the note is packed in). */
	private PlantDepartment lastPlantDepartment;
	/**
	 * Builds one line from the counted values but does not add it to the note; the caller must do
	 * that. Delivered and to-be-delivered both start at the counter, so a count of 12 gives 12 and
	 * 12.
	 */
	public PackingNoteLine createLine(PackingNote packingNote, PackingNoteLineForDeliveryNoteGeneration packingNoteLineForDeliveryNoteGeneration) throws ServerArchipelException {
		// A line of the note for one article: what was counted and scanned for it. It is saved with
		// the note.
		PackingNoteLine pnl = new PackingNoteLine();
		pnl.setPackingNote(packingNote);
		// Product, size and finishing method are new objects holding only the ids, not loaded
		// records.
		pnl.setProduct(new Product(packingNoteLineForDeliveryNoteGeneration.getProdID()));
		pnl.setSizeDefinition(new SizeDefinition(packingNoteLineForDeliveryNoteGeneration.getSizeID()));
		pnl.setFinishingMethod(new FinishingMethod(packingNoteLineForDeliveryNoteGeneration.getFmID()));
		pnl.setDeliveredAmount(packingNoteLineForDeliveryNoteGeneration.getCounter());
		pnl.setToBeDeliveredAmount(packingNoteLineForDeliveryNoteGeneration.getCounter());
		pnl.setDeliveredCogQty(packingNoteLineForDeliveryNoteGeneration.getCounterCog());
		pnl.setNoDeliveryAmount(packingNoteLineForDeliveryNoteGeneration.getCounterNoDelivery());
		// 'I' marks the line for insert when the note is saved.
		pnl.setDbFlag('I');
		// A note without a department leaves the department of an earlier line in place.
		if (packingNote.getPlantDepartment() != null) {
			lastPlantDepartment = packingNote.getPlantDepartment();
		}
		return pnl;
	}

	/**
	 * Returns null until a line was made for a note that has a department.
	 */
	public PlantDepartment getLastPlantDepartment(ProxyCallbackProgressListener proxyCallbackProgressListener) throws ServerArchipelException {
		return lastPlantDepartment;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public void createEmblemLine(ProxyCallbackProgressListener proxyCallbackProgressListener, Date date, WorkOrder workOrder, List<WorkOrderLineEmblem> list, int origin, PackingNote packingNote, WorkOrderLine workOrderLine) throws ServerArchipelException {
		// The emblems issued with the work order line are delivered too: one line per emblem
		// product and size on the note, with the issued quantity at the emblem's sales price.
		if (list == null) {
			return;
		}
		for (WorkOrderLineEmblem wole : list) {
			// && binds before ||: an emblem is skipped when it belongs to another work order line,
			// or when nothing was issued. An emblem with no work order line of its own goes on
			// every line's note.
			if (wole.getWorkOrderLine() != null && wole.getWorkOrderLine().getID() != workOrderLine.getID() || wole.getQtyIssued() <= 0) {
				continue;
			}
			PackingNoteLine pnl = new PackingNoteLine();
			pnl.setPackingNote(packingNote);
			pnl.setProduct(wole.getProduct());
			pnl.setSizeDefinition(wole.getSizeDefinition());
			// The emblem line takes the finishing method of the garment's work order line.
			pnl.setFinishingMethod(workOrderLine.getFinishingMethod());
			pnl.setDeliveredAmount(wole.getQtyIssued());
			pnl.setToBeDeliveredAmount(wole.getQtyIssued());
			pnl.setQtySold(wole.getQtyIssued());
			pnl.setPrice(wole.getSalesPrice());
			pnl.setOrigin(origin);
			pnl.setDbFlag('I');
			packingNote.addPackingNoteLine(pnl);
		}
		// The bar moves once per call, even when no emblem line was added; a null list returns
		// before this.
		if (proxyCallbackProgressListener != null) {
			proxyCallbackProgressListener.incrementBar();
		}
	}

}
