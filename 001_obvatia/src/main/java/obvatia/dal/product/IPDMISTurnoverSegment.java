package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for MISTurnoverSegment.
 */
public interface IPDMISTurnoverSegment
{
}
