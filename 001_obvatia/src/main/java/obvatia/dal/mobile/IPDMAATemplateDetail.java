/*
 * Persists mobile access template details. Besides the inherited single-object operations, it
 * reads details as transfer objects for a list of customers, lists the details under one template
 * header, and removes them all at once.
 */
package obvatia.dal.mobile;

import obvatia.bl.mobile.MAATemplateDetail;
import obvatia.dto.ra.MAATDetailDTO;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence contract for MAATemplateDetail.
 */
public interface IPDMAATemplateDetail extends IPersistenceDelegate<MAATemplateDetail>
{
	List<MAATDetailDTO> getAllMAATemplateDetailsForRA(List<Long> customerIDList) throws ServerArchipelException;

	List<MAATemplateDetail> getCurrentTemplateDescriptionDetailsList(long templateHeaderID) throws ServerArchipelException;

	/**
	 * Only a header id is taken, so every detail under that header goes together; a single detail
	 * is removed through the inherited operations instead.
	 */
	void removeAllMAATDetails(long templateHeaderID) throws ServerArchipelException;
}
