package obvatia.dal.customer;

import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the plant dept per cust act objects.
 */
public interface IPDPlantDeptPerCustAct {

	/**
	 * All keys travel in one CollectionForPlantDeptValidation object rather than as separate ids.
	 */
	boolean existsPlantDeptPerCustAct(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException;
}
