/*
 * Extends the RouteDocumentGenerationQ delegate with queue checks for routes and a document type.
 * It tells which routes are queued or planned, checks whether queued ones have not started and
 * deletes those. It also removes a route after an invoice cancel and offers a timestamp check.
 */
package obvatia.dal.applicationaccess;

import java.util.List;
import obvatia.bl.applicationaccess.RouteDocumentGenerationQ;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of RouteDocumentGenerationQ.
 */
public interface IPDRouteDocumentGenerationQ extends IPersistenceDelegate<RouteDocumentGenerationQ> {

	/**
	 * Takes RouteControl objects but answers with Long route ids.
	 */
	List<Long> getRoutesIfInRouteDocumentGeneration(List<RouteControl> selectedRoutes, int docType) throws ServerArchipelException;

	boolean areAllRoutesInRouteDocumentGenerationNotStarted(List<Long> selectedRouteIDs, long plantID, int docType) throws ServerArchipelException;

	void deleteRoutesInRouteDocumentGenerationNotStarted(List<Long> selectedRouteIDs, long plantID, int docType) throws ServerArchipelException;

	/**
	 * Also takes RouteControl objects in and returns Long ids, narrowed here by plant id.
	 */
	List<Long> getRoutesPlannedForAutomaticGeneration(List<RouteControl> selectedRoutes, long plantID, int docType) throws ServerArchipelException;

	void deleteRouteAfterCancelInvoice(RouteControl routeControl) throws ServerArchipelException;

	boolean checkTimestamp(RouteDocumentGenerationQ routeDocGenQ) throws ServerArchipelException;
}
