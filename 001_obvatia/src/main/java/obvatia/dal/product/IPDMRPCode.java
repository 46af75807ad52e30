/*
 * Extends the generic MRPCode persistence operations with one raw-list lookup by ID and two
 * existence checks, one on a code itself and one on products using a code.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.MRPCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for MRPCode.
 */
public interface IPDMRPCode extends IPersistenceDelegate<MRPCode>
{
	ArrayList getExtendedDTOMRPCode(long id) throws ServerArchipelException;

	boolean existsMRPCode(MRPCode code) throws ServerArchipelException;

	boolean existsProductsHavingThisMRPCode(long mRPCodeID, boolean checkForActive) throws ServerArchipelException;
}
