/*
 * Extends the generic QualityTestType operations with a per-business-unit count for one type, and
 * with a parameterless raw-list load of the active types available.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.QualityTestType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for QualityTestType.
 */
public interface IPDQualityTestType extends IPersistenceDelegate<QualityTestType>
{
	int countQualityTestTypesPerBU(long qtt_ID) throws ServerArchipelException;

	ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException;
}
