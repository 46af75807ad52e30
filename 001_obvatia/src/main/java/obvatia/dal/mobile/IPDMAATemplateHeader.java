/*
 * Persists mobile access template headers. Besides the inherited operations, it reads headers as
 * transfer objects for a list of customers, fetches one default template, and serves the control
 * and settings tables driven by selection criteria.
 */
package obvatia.dal.mobile;

import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.dto.ra.DTOMobileAccessTemplate;
import obvatia.dto.ra.MAATHeaderDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.List;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence contract for MAATemplateHeader.
 */
public interface IPDMAATemplateHeader extends IPersistenceDelegate<MAATemplateHeader>
{
	ArrayList<MAATHeaderDTO> getAllMAATemplateHeadersForRA(List<Long> customerIDList) throws ServerArchipelException;

	/**
	 * Takes no arguments, so the same default template is returned whatever customer or plant the
	 * caller works for.
	 */
	MAATemplateHeader getRasaDefaultTemplate() throws ServerArchipelException;

	ArrayList<DTOMobileAccessTemplate> getCollectionForControlTable(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Unlike the other methods, it returns query text rather than objects and declares no
	 * ServerArchipelException, so callers need not handle that checked exception here.
	 */
	String getFilteredQueryFromSCForSettingsTable(SelectionCriteria sc);
}
