/*
 * Lists all service charge events for one business unit. Each event comes with the unit's
 * BUServiceChargeEvent link when the unit has one.
 */
package obvatia.dal.plant;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.dal.product.SqlRows;
import obvatia.dto.plant.DTOServiceChargeEvent;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for service charge events (SERVICECHARGEEVENT) as a business unit sees them.
 */
@Repository
public class PDServiceChargeEvent implements IPDServiceChargeEvent
{
	/** Every event, with the unit's link to it when there is one. */
	@Override
	public ArrayList<DTOServiceChargeEvent> getServiceChargeEventsForBU(long buID) throws ServerArchipelException
	{
		ArrayList<DTOServiceChargeEvent> al = new ArrayList<DTOServiceChargeEvent>();
		// The unit condition sits in the ON clause of the outer join, so events without a link for
		// this unit still appear, with a null link id.
		for (Object[] r : SqlRows.rows("select E.SERVICECHARGEEVENT_ID, B.BUSERVICECHARGEEVENT_ID from SERVICECHARGEEVENT E left outer join BUSERVICECHARGEEVENT B"
				+ " on B.SERVICECHARGEEVENT_ID = E.SERVICECHARGEEVENT_ID and B.BUSINESSUNIT_ID = ? order by E.SERVICECHARGEEVENT_ID", buID))
		{
			DTOServiceChargeEvent dto = new DTOServiceChargeEvent();
			dto.setID(SqlRows.toLong(r[0]));
			// Without a link, the DTO carries only the event id.
			if (r[1] != null)
			{
				BUServiceChargeEvent link = new BUServiceChargeEvent(SqlRows.toLong(r[1]));
				link.setBusinessUnitID(buID);
				link.setServiceChargeEventID(dto.getID());
				dto.setBuServiceChargeEvent(link);
			}
			al.add(dto);
		}
		return al;
	}
}
