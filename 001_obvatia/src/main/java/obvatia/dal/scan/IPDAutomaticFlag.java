package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.AutomaticFlag;

/**
 * IPDAutomaticFlag.
 */
public interface IPDAutomaticFlag extends IPersistenceDelegate<AutomaticFlag> {

	// generated-members
}
