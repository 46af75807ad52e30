/*
 * Declares a raw-list load of quality test types for a business unit and a parameterless lookup of
 * one default QualityTestType.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.QualityTestType;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for QualityTestTypePerBU.
 */
public interface IPDQualityTestTypePerBU
{
	ArrayList loadAllQualityTestTypesPerBU(long buID) throws ServerArchipelException;

	QualityTestType getDefaultQualityTestType() throws ServerArchipelException;
}
