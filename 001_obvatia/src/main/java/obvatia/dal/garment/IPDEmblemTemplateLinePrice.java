package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for EmblemTemplateLinePrice rows.
 */
public interface IPDEmblemTemplateLinePrice extends IPersistenceDelegate<EmblemTemplateLinePrice> {

	/**
	 * Returns a long, presumably an ID.
	 */
	long createInfo(EmblemTemplateLinePrice emblemPrice) throws ServerArchipelException;

}
