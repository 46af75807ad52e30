package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for EmblemTemplateLine rows.
 */
public interface IPDEmblemTemplateLine extends IPersistenceDelegate<EmblemTemplateLine> {

	void loadAll(long iD) throws ServerArchipelException;

}
