/*
 * A persisted lost-business record carrying a CallbackObject, which can only be read, through its
 * getter.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;

/**
 * Lost business.
 */
public class LostBusiness extends PersistentObject {

	private CallbackObject callbackObject;

	public CallbackObject getCallbackObject() {
		return callbackObject;
	}
}
