package obvatia.bl.billing;

import obvatia.bl.applicationaccess.Contact;

/**
 * Helpers for lists of contacts.
 */
public final class ContactHelper {

	private ContactHelper() {
	}

	/** Wraps a contact so that contacts with the same ID are equal (e.g. to remove duplicates). */
	public static final class ContactWrapper {

		private final Contact contact;

		public ContactWrapper(Contact contact) {
			this.contact = contact;
		}

		public Contact unwrap() {
			return contact;
		}

		@Override
		public boolean equals(Object o) {
			// Only the IDs are compared. A wrapped null contact throws NullPointerException here.
			return o instanceof ContactWrapper && ((ContactWrapper) o).contact.getID() == contact.getID();
		}

		@Override
		public int hashCode() {
			// Hashes the same ID that equals compares, so equal wrappers share a hash.
			return Long.hashCode(contact.getID());
		}
	}
}
