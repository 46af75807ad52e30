package obvatia.dal.billing;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines persistence delegation operations for objects of type <code>SoilCountLine</code>.
 */
public interface IPDSoilCountLine extends IPDPOChild<SoilCountLine> {

	/** The ID of the line of the same soil count, product, size and finishing method; -1 when there is none. */
	public long getUnique(SoilCountLine soilCountLine) throws ServerArchipelException;
	
	/**
	 * Updates a collection of SoilLines including related objects..
	 * 
	 * @param SOLList the collection of SoilLines to be updated
	 * @throws ServerArchipelException
	 */
	public void updateAllSoilCountLines(List<SoilCountLine> SOLList) throws ServerArchipelException;
	
	/**
	 * Updates quantity, transfer and reusability statuses for a single-line soil count.
	 * 
	 * @param soilId id of the soil to be updated
	 * @param transferStatus new transfer status
	 * @param reusabilityStatus new reusability status
	 * @throws ServerArchipelException
	 */
	public SoilCountLine updateSoilCountLine(long soilId, int transferStatus, int reusabilityStatus) throws ServerArchipelException;
	
	/**
	 * Loads the line that is linked to a contact manager with
	 * given id...
	 * 
	 * @param cmId
	 * @return
	 * @throws ServerArchipelException
	 */
	public SoilCountLine getLineForContactManager(long cmId) throws ServerArchipelException;
	
	/**
	 * Loads the delivery scheme that is linked with the deliverables for the current
	 * soil count line.
	 * 
	 * @param dk date key date of the document
	 * @param routeId route id
	 * @param customerId customer id
	 * @param buId business unit id
	 * @param categoryId category id
	 * @return the delivery scheme linked with the deliverables for the soil count line
	 * 			or <code>null</code> if no delivery scheme is found
	 * @throws ServerArchipelException
	 */
	public DeliveryScheme getDeliverySchemeForSoilCountLine(Date dk, long routeId, long customerId, long buId, long categoryId) 
																			throws ServerArchipelException;

	/**
	 * Loads all soil lines for the given soil id.
	 * 
	 * @param sid
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList loadAll(long sid) throws ServerArchipelException;

	/**
	 * loads all soil lines except the soil line for specified soil id
	 * with same date, route and customer as in master soil
	 * 
	 * @param sid
	 * @param includeCancelled
	 * @param routeID
	 * @param customerID
	 * @param dateKey
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey)
			throws ServerArchipelException;

	/**
	 * loads all soil lines except the soil line for specified soil id
	 * with same date, route, customer and bu as in master soil
	 * for verification if there is already existing soil line with same obligation
	 * 
	 * @param sid
	 * @param includeCancelled
	 * @param routeID
	 * @param customerID
	 * @param dateKey
	 * @param includeSettled
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey,
			boolean includeSettled) throws ServerArchipelException;

	/**
	 * loads all soil lines except the soil line for specified soil id
	 * with same date, route, customer and bu as in master soil
	 * 
	 * @param sid
	 * @param includeCancelled
	 * @param routeID
	 * @param customerID
	 * @param dateKey
	 * @param includeSettled
	 * @param includeHiddenRC
	 * @param REMID
	 * @param BID
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey,
			boolean includeSettled, boolean includeHiddenRC, long REMID, long BID) throws ServerArchipelException;

	/**
	 * Loads soil lines for the given soil id and second id.
	 * 
	 * @param sid
	 * @param routeID
	 * @param includeCancelled
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList loadAll(long sid, long routeID, boolean includeCancelled) throws ServerArchipelException;

	/**
	 * loads all soil lines except the soil line for specified soil id
	 * with same date, route, customer and bu as in master soil
	 * 
	 * @param sid
	 * @param includeCancelled
	 * @param routeID
	 * @param customerID
	 * @param dateKey
	 * @param includeSettled
	 * @param includeHiddenRC
	 * @param REMID
	 * @param BID
	 * @param includeDeliverySchemeScope
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey,
			boolean includeSettled, boolean includeHiddenRC, long REMID, long BID, boolean includeDeliverySchemeScope)
			throws ServerArchipelException;

	/**
	 * loads all soil lines except the soil line for specified soil id
	 * with same date, route, customer and bu as in master soil
	 * for verification if there is already existing soil line with same obligation
	 * 
	 * @param sid
	 * @param includeCancelled
	 * @param routeID
	 * @param customerID
	 * @param dateKey
	 * @param includeSettled
	 * @param includeHiddenRC
	 * @param REMID
	 * @param BID
	 * @param includeDeliverySchemeScope
	 * @param includeSoilsWithSettledDeliverablesOnly
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey,
			boolean includeSettled, boolean includeHiddenRC, long REMID, long BID, boolean includeDeliverySchemeScope,
			boolean includeSoilsWithSettledDeliverablesOnly) throws ServerArchipelException;
	


}
