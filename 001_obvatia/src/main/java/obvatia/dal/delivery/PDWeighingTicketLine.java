package obvatia.dal.delivery;

import java.util.List;

import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Weighing ticket lines (WEIGHINGTICKETLINE): one weighed container of a ticket, its gross and tare weight and
 * weighing category.
 */
@Repository
public class PDWeighingTicketLine extends MappedPD<WeighingTicketLine> implements IPDWeighingTicketLine {

	public PDWeighingTicketLine() {
		super(WeighingTicketLine.class);
	}

	/** The ticket's lines in their sequence. */
	public List<WeighingTicketLine> loadAll(long weighingTicketID) throws ServerArchipelException {
		// Ties in the sequence number are broken by id, so the order stays the same between calls.
		return query(getSelect() + " where WEIGHINGTICKET_ID = ? order by SEQUENCENUMBER, WEIGHINGTICKETLINE_ID", weighingTicketID);
	}
}
