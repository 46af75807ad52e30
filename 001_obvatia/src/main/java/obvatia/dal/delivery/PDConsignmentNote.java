package obvatia.dal.delivery;

import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Consignment notes (CONSIGNMENTNOTE): made when a bulk note is processed with a consignment note,
 * for the bulk note's customer, delivery date, route and stop in the business unit; its bin notes
 * and correction notes point to it (PACKINGNOTE.CONSIGNMENTNOTE_ID).
 */
@Repository
public class PDConsignmentNote extends MappedPD<ConsignmentNote> {

	/**
	 * Maps to table CONSIGNMENTNOTE; no queries are added beyond those of the base class.
	 */
	public PDConsignmentNote() {
		super(ConsignmentNote.class, "CONSIGNMENTNOTE");
	}
}
