package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines persistence delegation operations for objects of type <code>SoilTicket</code>.
 */
public interface IPDSoilTicket extends IPersistenceDelegate<SoilTicket> {

	/**
	 * Gets ID of SoilTickets for given RouteControls
	 * 
	 * @param listRouteControls
	 * @param check
	 * @return SoilTicketNumbers
	 * @throws ServerArchipelException
	 */
	public ArrayList getSoilTicketNumbersForRouteControls(List<RouteControl> listRouteControls, boolean check)
			throws ServerArchipelException;
	
	/**
	 * updates document code for single Soil Tickets (in pocket PC transfer
	 * SoilTicket has it's own RouteControl)
	 * 
	 * @param invoiceNumber
	 * @param rc
	 * @param soilStop
	 * @throws ServerArchipelException
	 */
	public void updateRouteControl(long invoiceNumber, RouteControl rc, Stop soilStop) throws ServerArchipelException;
	
	
	/**
	 * update SoilReasonability bases on  InvoiceLine and transaction type
	 * @param po
	 * @throws ServerArchipelException
	 */
	public void updateSoilReasonability(PersistentObject po) throws ServerArchipelException;
	
	/**
	 * delete soil tickets for deleted stop
	 * @param invoiceNumber
	 * @throws ServerArchipelException
	 */
	public void deleteSoilTickets (long invoiceNumber) throws ServerArchipelException;
	
	/**
	 * Locks the soil tickets of the route control and their lines together. Callers depending on the
	 * lines being locked must use this method, not a lock on the header alone.
	 */
	public void lockSoilTicketsAndLines(long routeControlID) throws ServerArchipelException;
	
	/**
	 * Get all outstanding tickets for next date
	 * @param RID
	 * @param plantID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getOutstandingTickets(long RID, long plantID) throws ServerArchipelException;
	
	/**
	 * Gets no of copies that needs to be printed for soil tickets.
	 * 
	 * @param soilTicketId
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getNoOfCopiesToPrint(long soilTicketId) throws ServerArchipelException;
	
	/**
	 * Disconnects the SoilTicket of the given invoice number and customer from its RouteControl.
	 * 
	 * @param invoiceNumber invoice number of the SoilTicket to be disconnected from RouteControl
	 * @param customerID
	 * @throws ServerArchipelException
	 */
	public void disconnectSoilTicketFromRouteControl(long invoiceNumber, long customerID) throws ServerArchipelException;
	
	/**
	 * Moves soil ticket from one route to another.
	 * 
	 * @param soilTicketId ID of the SoilTicket to be moved to another route
	 * @param fromRoute from route
	 * @param toRoute to route 
	 * @param routeControlId
	 * @param toStopId
	 * @throws ServerArchipelException
	 */
	public void moveSoilTicketToNewRoute(long soilTicketId, long fromRoute, long toRoute, long routeControlId, long toStopId) throws ServerArchipelException;
	
	/**
	 * Retrieves soil tickets for given stop.
	 * 
	 * @param stopId - given stop
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getSoilTicketsForStop(long stopId) throws ServerArchipelException;

	/**
	 * Get SoilTickets for auto soil processing
	 * @param customerID
	 * @param days
	 * @return
	 * @throws ServerArchipelException 
	 */
	public ArrayList<SoilTicket> getSoilTicketsForAutoSoilProcessing(long customerID, int days) throws ServerArchipelException;

	/**
	 * @param rcList
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<RouteControl> getRouteControlsNoSoilTickets(List<RouteControl> rcList) throws ServerArchipelException;
	
}
