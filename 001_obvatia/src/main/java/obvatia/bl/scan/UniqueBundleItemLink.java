/*
 * Ties one unique item to one unique bundle and records as a Timestamp when the item was scanned
 * into the bundle. Both ends are plain references set by callers, and either may be null.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;

/**
 * Business object: unique bundle item link.
 */
public class UniqueBundleItemLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Timestamp keeps the time of day, whereas the bundle's creationDate keeps only the day.
	 */
	private Timestamp bundleScanDate;
	private UniqueItem uniqueItem;
	private UniqueBundle uniqueBundle;

	public UniqueBundleItemLink() {
	}

	public UniqueBundleItemLink(long id) {
		super(id);
	}

	public UniqueBundle getUniqueBundle() {
		return uniqueBundle;
	}

	public void setUniqueBundle(UniqueBundle uniqueBundle) {
		this.uniqueBundle = uniqueBundle;
	}

	public Timestamp getBundleScanDate() {
		return bundleScanDate;
	}

	public void setBundleScanDate(Timestamp bundleScanDate) {
		this.bundleScanDate = bundleScanDate;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

}
