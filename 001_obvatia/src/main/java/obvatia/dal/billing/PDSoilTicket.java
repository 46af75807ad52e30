package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.exceptions.ServerArchipelException;

/**
 * Soil tickets (SOILTICKET): the soil picked up at a stop, under the number of the stop's invoice.
 */
@Repository
public class PDSoilTicket extends BillingMappedPD<SoilTicket> implements IPDSoilTicket {

	private static final String UPDATE_ROUTECONTROL = "update SOILTICKET set ROUTECONTROL_ID = ?, STOP_ID = ? where INVOICENUMBER = ?";
	private static final String DELETE_LINES = "delete from SOILTICKETLINE where SOILTICKET_ID in (select SOILTICKET_ID from SOILTICKET where INVOICENUMBER = ?)";

	private IPDSoilTicketLine pdSoilTicketLine;

	public PDSoilTicket() {
		super(SoilTicket.class);
	}

	/** A new ticket gets the next number of SEQ_SOILTICKET and is stored with its lines. */
	@Override
	public long create(PreparedStatement stmt, SoilTicket ticket, long sysUserID) throws Exception {
		// The number is set before the row is written so it goes in with it; the cast to int wraps
		// once the sequence passes 2,147,483,647.
		ticket.setSoilTicketNumber((int) getSequenceNextVal("SEQ_SOILTICKET"));
		long id = super.create(stmt, ticket, sysUserID);
		if (ticket.getAllSoilTicketsLines() != null) {
			// Each line gets the ticket before the lines are stored, so they are stored under it.
			ticket.getAllSoilTicketsLines().forEach(line -> line.setSoilTicket(ticket));
			pdSoilTicketLine.storeAllLines(ticket.getAllSoilTicketsLines());
		}
		return id;
	}

	/** The numbers of the soil tickets on the route controls (only the unprocessed ones when checking). */
	@Override
	public ArrayList getSoilTicketNumbersForRouteControls(List<RouteControl> listRouteControls, boolean check) throws ServerArchipelException {
		ArrayList<Long> rcIds = new ArrayList<>();
		listRouteControls.forEach(rc -> rcIds.add(rc.getID()));
		// When checking, only tickets whose PROCESSED is null or 'N' are counted.
		return queryIDs("select SOILTICKETNUMBER from SOILTICKET where " + prepareConditionsForSqlInSplitted("ROUTECONTROL_ID", rcIds, rcIds.size())
				+ (check ? " and nvl(PROCESSED, 'N') = 'N'" : "") + " order by SOILTICKETNUMBER");
	}

	/** The ticket of the invoice number goes with the invoice to another route control and stop. */
	@Override
	public void updateRouteControl(long invoiceNumber, RouteControl rc, Stop soilStop) throws ServerArchipelException {
		// A null route control or stop writes NULL into its column.
		execute(UPDATE_ROUTECONTROL, rc == null ? null : rc.getID(), soilStop == null ? null : soilStop.getID(), invoiceNumber);
	}

	/** The tickets of the invoice number, with their lines. */
	@Override
	public void deleteSoilTickets(long invoiceNumber) throws ServerArchipelException {
		// The lines are found through their tickets' invoice number, so they must be deleted
		// before the tickets.
		execute(DELETE_LINES, invoiceNumber);
		execute("delete from SOILTICKET where INVOICENUMBER = ?", invoiceNumber);
	}

	/** Locks the tickets of the route control and their lines. */
	@Override
	public void lockSoilTicketsAndLines(long routeControlID) throws ServerArchipelException {
		// The rows stay locked until the transaction ends; the IDs themselves are discarded.
		// Tickets are locked before their lines.
		queryIDs("select SOILTICKET_ID from SOILTICKET where ROUTECONTROL_ID = ? for update", routeControlID);
		queryIDs("select SOILTICKETLINE_ID from SOILTICKETLINE where SOILTICKET_ID in (select SOILTICKET_ID from SOILTICKET where ROUTECONTROL_ID = ?) for update",
				routeControlID);
	}

	/** The customer's ticket of the invoice number leaves its route control. */
	@Override
	public void disconnectSoilTicketFromRouteControl(long invoiceNumber, long customerID) throws ServerArchipelException {
		// Only this customer's ticket is affected; other tickets with the same invoice number keep
		// their route control.
		execute("update SOILTICKET set ROUTECONTROL_ID = null, STOP_ID = null where INVOICENUMBER = ? and CUSTOMER_ID = ?", invoiceNumber, customerID);
	}

	/** The customer's unprocessed tickets of the last days. */
	@Override
	public ArrayList<SoilTicket> getSoilTicketsForAutoSoilProcessing(long customerID, int days) throws ServerArchipelException {
		// The window counts back from today on the server's clock; zero days means invoices from
		// today only.
		return query(getSelect() + " where CUSTOMER_ID = ? and nvl(PROCESSED, 'N') = 'N' and INVOICEDATE >= ? order by SOILTICKETNUMBER", customerID,
				Date.valueOf(LocalDate.now().minusDays(days)));
	}

	@Override
	public ArrayList getSoilTicketsForStop(long stopId) throws ServerArchipelException {
		return query(getSelect() + " where STOP_ID = ? order by SOILTICKETNUMBER", stopId);
	}

	@Override
	public ArrayList getOutstandingTickets(long routeID, long plantID) throws ServerArchipelException {
		// The ROUTECONTROL join is appended to the FROM clause that getSelect gives for alias ST.
		return query(getSelect("ST") + ", ROUTECONTROL RC where RC.ROUTECONTROL_ID = ST.ROUTECONTROL_ID and RC.ROUTE_ID = ? and RC.PLANT_ID = ?"
				+ " and nvl(ST.PROCESSED, 'N') = 'N' order by ST.SOILTICKETNUMBER", routeID, plantID);
	}

	/** The route controls of the list that have no soil ticket. */
	@Override
	public List<RouteControl> getRouteControlsNoSoilTickets(List<RouteControl> rcList) throws ServerArchipelException {
		List<RouteControl> al = new ArrayList<>();
		for (RouteControl rc : rcList) {
			// This runs one count query per route control.
			if (queryLong("select count(*) from SOILTICKET where ROUTECONTROL_ID = ?", rc.getID()) == 0) {
				al.add(rc);
			}
		}
		return al;
	}

	@Override
	public void moveSoilTicketToNewRoute(long soilTicketId, long fromRoute, long toRoute, long routeControlId, long toStopId) throws ServerArchipelException {
		// The route arguments are not used; only the ticket's route control and stop change.
		execute("update SOILTICKET set ROUTECONTROL_ID = ?, STOP_ID = ? where SOILTICKET_ID = ?", routeControlId, toStopId, soilTicketId);
	}

	// Not called by this server.

	@Override
	public void updateSoilReasonability(PersistentObject po) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getNoOfCopiesToPrint(long soilTicketId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
