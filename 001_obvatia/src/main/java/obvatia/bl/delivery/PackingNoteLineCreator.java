package obvatia.bl.delivery;

import java.sql.Date;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.PlantDepartment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

/**
 * Packing note line creator.
 */
@Service
public class PackingNoteLineCreator extends GenericService {

	private String dialogCode;

	/** The plant department of the last line made (the department the note is packed in). */
	private PlantDepartment lastPlantDepartment;
	public PackingNoteLine createLine(PackingNote packingNote, PackingNoteLineForDeliveryNoteGeneration packingNoteLineForDeliveryNoteGeneration) throws ServerArchipelException {
		// TODO
		return null;
	}

	public PlantDepartment getLastPlantDepartment(ProxyCallbackProgressListener proxyCallbackProgressListener) throws ServerArchipelException {
		return lastPlantDepartment;
	}

	public void setDialogCode(String text) {
		this.dialogCode = text;
	}

	public void createEmblemLine(ProxyCallbackProgressListener proxyCallbackProgressListener, Date date, WorkOrder workOrder, List<WorkOrderLineEmblem> list, int value, PackingNote packingNote, WorkOrderLine workOrderLine) throws ServerArchipelException {
		// TODO
	}

}
