package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SoilTicketLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * Lines of soil tickets (SOILTICKETLINE): the quantities picked up per product, size and finishing method.
 */
@Repository
public class PDSoilTicketLine extends BillingMappedPD<SoilTicketLine> implements IPDSoilTicketLine {

	public PDSoilTicketLine() {
		super(SoilTicketLine.class);
	}

	@Override
	public ArrayList loadAll(long soilTicketID) throws ServerArchipelException {
		return new ArrayList<>(loadAllBy("SOILTICKET_ID", soilTicketID));
	}

	/** Stores the lines, creating those without an ID. */
	@Override
	public void storeAllLines(List<SoilTicketLine> lines) throws ServerArchipelException {
		for (SoilTicketLine line : lines) {
			// An ID above zero marks a stored line; any other line is created.
			if (line.getID() > 0) {
				store(line);
			} else {
				create(line);
			}
		}
	}

	/** The line's counted quantities and the route control of its ticket. */
	@Override
	public void updateSoilReasonability(SoilTicketLine line) throws ServerArchipelException {
		store(line);
		// The line is stored first. A ticket without a route control gets NULL.
		execute("update SOILTICKET set ROUTECONTROL_ID = ? where SOILTICKET_ID = ?",
				line.getSoilTicket().getRouteControl() == null ? null : line.getSoilTicket().getRouteControl().getID(), line.getSoilTicket().getID());
	}
}
