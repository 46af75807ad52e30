package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for EmblemTemplateLine rows.
 */
public interface IPDEmblemTemplateLine extends IPersistenceDelegate<EmblemTemplateLine> {

	/** The lines of the emblem template. */
	java.util.List<EmblemTemplateLine> loadAll(long emblemTemplateID) throws ServerArchipelException;

}
