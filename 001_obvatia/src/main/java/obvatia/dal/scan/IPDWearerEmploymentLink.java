package obvatia.dal.scan;

import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of wearer employment link.
 */
public interface IPDWearerEmploymentLink {

	public void loadInfo(WearerEmploymentLink wearerEmploymentLink) throws ServerArchipelException;

}
