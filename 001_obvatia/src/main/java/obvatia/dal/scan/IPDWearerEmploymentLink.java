package obvatia.dal.scan;

import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDWearerEmploymentLink.
 */
public interface IPDWearerEmploymentLink {

	// generated-members
	public void loadInfo(WearerEmploymentLink wearerEmploymentLink) throws ServerArchipelException;

}
