/*
 * Persistent transport article with no fields of its own beyond the id its superclass holds.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Transport article.
 */
public class TransportArticle extends PersistentObject {

	public TransportArticle() {
	}

	public TransportArticle(long id) {
		super(id);
	}
}
