package obvatia.dal.customer;

import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d plant dept per cust act.
 */
public interface IPDPlantDeptPerCustAct {

	boolean existsPlantDeptPerCustAct(CollectionForPlantDeptValidation p0) throws ServerArchipelException;
}
