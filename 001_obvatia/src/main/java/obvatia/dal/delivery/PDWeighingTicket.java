package obvatia.dal.delivery;

import java.sql.Date;
import java.util.List;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Weighing tickets (WEIGHINGTICKET): the weighings of a customer's clean or soil linen on a date; processed (status
 * WT 30) once their weights are in the weighing history.
 */
@Repository
public class PDWeighingTicket extends MappedPD<WeighingTicket> implements IPDWeighingTicket {

	public PDWeighingTicket() {
		super(WeighingTicket.class);
	}

	/** The tickets weighed up to the date that are not processed yet, locked for their processing. */
	@Override
	public List<WeighingTicket> getCollectionForCleanUpAndBlockForUpdate(Date date) throws ServerArchipelException {
		// NVL keeps tickets without a status among those to process. The rows stay locked until
		// the transaction ends, so two runs cannot process the same ticket.
		return query(getSelect() + " where WEIGHINGDATE <= ? and NVL(STATUS_ID, -1) not in (select STATUS_ID from STATUS where STATUSTYPE = 'WT' and CODE = '30')"
				+ " order by WEIGHINGDATE, WEIGHINGTICKET_ID for update", date);
	}
}
