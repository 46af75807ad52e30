package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The US tax definition per state (table TAXDEFINITION): the tax groups whose state tax is not
 * charged in the state (SUPPRESSSTATETAX = 'Y'); their city and county taxes still are.
 */
@Repository
public class PDTaxDefinition implements IPDTaxDefinition {

	/** The tax groups (by their id) whose state tax the state suppresses. */
	@Override
	public List<TaxGroup> getTaxGroupsToSuppress(States states) throws ServerArchipelException {
		List<TaxGroup> al = new ArrayList<>();
		// Ordered by ID, and each TaxGroup carries only its ID. A state with no suppressing
		// definitions gives an empty list.
		for (long id : MappedPD.queryIDs("select TAXGROUP_ID from TAXDEFINITION where STATES_ID = ? and SUPPRESSSTATETAX = 'Y' order by TAXGROUP_ID",
				states.getID())) {
			al.add(new TaxGroup(id));
		}
		return al;
	}
}
