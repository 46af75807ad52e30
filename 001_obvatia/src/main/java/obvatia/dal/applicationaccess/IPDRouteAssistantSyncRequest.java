/*
 * Extends the RouteAssistantSyncRequest delegate with sync bookkeeping for route controls. It
 * builds requests after a contact update, finds route controls for a list of contact ids, reads
 * Firebase tokens, and updates sent and sync timestamps per request or per route control.
 */
package obvatia.dal.applicationaccess;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.RouteAssistantSyncRequest;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOFirebaseToken;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of RouteAssistantSyncRequest.
 */
public interface IPDRouteAssistantSyncRequest extends IPersistenceDelegate<RouteAssistantSyncRequest> {


	/**
	 * Returns the created requests as a list, so the caller gets every request made for the one
	 * Contact.
	 */
	List<RouteAssistantSyncRequest> createSyncRequestsForContactUpdate(Contact contact) throws ServerArchipelException;

	List<Long> getRouteControlsThatWereNotSync(List<Long> contactIds) throws ServerArchipelException;

	List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException;

	void updateSentTimeStamp(long routeAssistantSyncID) throws ServerArchipelException;

	void updateSyncTimestamp(long routeControlID) throws ServerArchipelException;

	void updateSentTimeStampForRouteControl(long routeControlID) throws ServerArchipelException;
}
