/*
 * Declares the persistence contract for EmblemTemplate objects by extending IPersistenceDelegate
 * typed to EmblemTemplate, and every method it adds reports failure through the checked
 * ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.EmblemTemplateDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDEmblemTemplate extends IPersistenceDelegate<EmblemTemplate> {

    ArrayList<EmblemTemplate> getInfoCollection(SelectionCriteria sc) throws ServerArchipelException;

    boolean clearEmblemHistory(long pEmblemTemplateId) throws ServerArchipelException;

    void updateEmblemTemplatesForProduct(long productId) throws ServerArchipelException;

    @Override
    long getUnique(EmblemTemplate o) throws ServerArchipelException;

    /**
     * Returns DTOs rather than EmblemTemplate entities, for a list of customer ids.
     */
    List<EmblemTemplateDTO> getAllEmblemTemplatesForRA(List<Long> customerIDList) throws ServerArchipelException;

    void loadContractInfo(EmblemTemplate emblemTemplate) throws ServerArchipelException;

}
