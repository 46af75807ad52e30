package obvatia.dal.product;

import java.util.ArrayList;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for the turnover segments of the management information.
 */
public interface IPDMISTurnoverSegment
{
	/** The turnover segments matching the criteria; all of them when sc is null. */
	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
