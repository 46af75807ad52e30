/*
 * Lists out-of-stock actions, hiding those flagged for advanced purchasing unless the caller has
 * that module.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.OOSAction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Out-of-stock actions (OOSACTION); some need the advanced purchasing module.
 */
@Repository
public class PDOOSAction extends MappedPD<OOSAction> implements IPDOOSAction {

	public PDOOSAction() {
		super(OOSAction.class);
	}

	@Override
	public ArrayList<OOSAction> getAllOOSActions(boolean hasAdvancedPurchasing) throws ServerArchipelException {
		// The flag fills the first placeholder and is matched against 'Y'; otherwise only rows
		// whose ADVANCEDPURCHASING is null or 'N' remain.
		return query(getSelect() + " where ? = 'Y' or NVL(ADVANCEDPURCHASING, 'N') = 'N' order by OOSACTION_ID", hasAdvancedPurchasing);
	}
}
