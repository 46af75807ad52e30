package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the CostCenterHistInvData records.
 */
public interface IPDCostCenterHistInvData extends IPersistenceDelegate<CostCenterHistInvData> {

}
