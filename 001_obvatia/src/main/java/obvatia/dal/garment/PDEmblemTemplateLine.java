/*
 * Loads the lines of one emblem template, in the order of their ids.
 */
package obvatia.dal.garment;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * Lines of emblem templates (EMBLEMTEMPLATELINE).
 */
@Repository
public class PDEmblemTemplateLine extends MappedPD<EmblemTemplateLine> implements IPDEmblemTemplateLine {

	public PDEmblemTemplateLine() {
		super(EmblemTemplateLine.class);
	}

	@Override
	public List<EmblemTemplateLine> loadAll(long emblemTemplateID) throws ServerArchipelException {
		// Sorting by EMBLEMTEMPLATELINE_ID keeps the returned list in the same order across calls.
		return query(getSelect() + " where EMBLEMTEMPLATE_ID = ? order by EMBLEMTEMPLATELINE_ID", emblemTemplateID);
	}
}
