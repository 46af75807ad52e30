package obvatia.dal.scan;

import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of wearer employment link.
 */
public interface IPDWearerEmploymentLink {

	/**
	 * Returns nothing, so whatever is loaded goes into the link passed in.
	 */
	public void loadInfo(WearerEmploymentLink wearerEmploymentLink) throws ServerArchipelException;

	/** Loads what an invoice line shows of the wearer employment (wearer, number, name, cost center). */
	public void loadRelatedInfoForInvoice(obvatia.bl.garment.WearerEmployment wearerEmployment) throws ServerArchipelException;

}
