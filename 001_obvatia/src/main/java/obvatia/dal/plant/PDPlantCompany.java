package obvatia.dal.plant;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the companies of a plant (PLANTCOMPANY); a company is {id, code, name}.
 */
@Repository
public class PDPlantCompany implements IPDPlantCompany
{
	@Override
	public List loadAll(long plantID) throws ServerArchipelException
	{
		// Each row holds id, code and name in that order, sorted by code.
		return SqlRows.rows("select PLANTCOMPANY_ID, CODE, NAME from PLANTCOMPANY where PLANT_ID = ? order by CODE", plantID);
	}
}
