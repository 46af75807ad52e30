/*
 * A persistent object whose only constructor takes three raw lists of valid combinations, size
 * definitions and finishing methods.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Customer product contract model.
 */
public class CustomerProductContractModel extends PersistentObject {

	public CustomerProductContractModel(ArrayList validCombinations, ArrayList sizeDefinitions, ArrayList finishingMethods) {
	}
}
