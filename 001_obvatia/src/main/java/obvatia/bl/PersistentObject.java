package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the business objects kept in the database: the row id and who changed the row last and
 * when (SYSTEMUSER_ID, TIMESTAMP), which the persistence delegates use to detect concurrent
 * changes, and a flag telling what a store is to do with it ('I' insert, 'U' update, 'D' delete).
 * Two objects are equal when they are of the same class and have the same id.
 * Objects with descriptions per language extend {@link PersistentObjectDesc}.
 */
public class PersistentObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * -1 until the row's last change is read with the object.
	 */
	private long systemUserID = -1;
	private Timestamp timestamp;
	private char dbFlag = ' ';

	public PersistentObject() {
	}

	public PersistentObject(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	/** Id of the system user who changed the row last; -1 when not known. */
	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/** 'I' to insert, 'U' to update, 'D' to delete, ' ' unchanged. */
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	/** Who changed the row last and when, as read with the object. */
	public POUpdateInfo getPOUpdateInfo() {
		// A new snapshot on each call; later changes to the object do not alter it.
		return new POUpdateInfo(systemUserID, timestamp);
	}

	/** Takes the last change of the row as freshly read, so a following store is not refused. */
	public void updateSystemUserAndTimestampFromPOUpdateInfo(POUpdateInfo info) {
		// A null info leaves user and timestamp as they are.
		if (info != null) {
			systemUserID = info.getSystemUserID();
			timestamp = info.getTimestamp();
		}
	}

	/** A copy of the object (its fields copied, the objects they refer to shared). */
	public PersistentObject makeCopy() {
		// The copy keeps the id, so it equals the original and replaces it in lists and sets.
		return (PersistentObject) clone();
	}

	/** The objects of the first list followed by those of the second not in the first (nulls read as empty). */
	public static <T> List<T> union(List<? extends T> first, List<? extends T> second) {
		List<T> result = new ArrayList<>();
		if (first != null) {
			result.addAll(first);
		}
		if (second != null) {
			for (T o : second) {
				// contains uses equals, so persistent objects of the same class and id count as
				// one. Duplicates already in the first list stay. E.g. [a, b] and [b, c] give [a,
				// b, c].
				if (!result.contains(o)) {
					result.add(o);
				}
			}
		}
		return result;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class, not instanceof, so a subclass object with the same id differs. New objects
		// of one class, all with id 0, equal each other.
		return o != null && o.getClass() == getClass() && ((PersistentObject) o).id == id;
	}

	@Override
	public int hashCode() {
		// Built from class and id only, matching equals.
		return getClass().hashCode() * 31 + Long.hashCode(id);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
