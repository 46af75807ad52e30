package obvatia.dal;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the persistence delegates of child objects, which are created, stored and removed
 * together with their parent: {@link #storeAll(long, List)} brings the children of a parent in the
 * database in line with a list.
 */
public abstract class PDPOChild<T extends PersistentObject> extends PersistenceDelegate<T> implements IPDPOChild<T> {

	/** Delete of all children of a parent, the parent id its only parameter. */
	protected String REMOVE_ALL;

	/**
	 * Subclasses using this constructor set CREATE, STORE and REMOVE themselves.
	 */
	protected PDPOChild() {
	}

	/**
	 * REMOVE_ALL stays null here, so removeAll removes children one by one until a subclass sets
	 * it.
	 */
	protected PDPOChild(String create, String store, String remove) {
		CREATE = create;
		STORE = store;
		REMOVE = remove;
	}

	/** Binds a child of the parent to the CREATE statement and runs it; returns the new id. */
	protected abstract long create(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	/** Binds a child of the parent to the STORE statement and runs it. */
	protected abstract void store(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	/** The id of the child's parent. */
	protected abstract long getParentID(PersistentObject po);

	/** How the child is named in error messages. */
	protected abstract String getErrorMessage(PersistentObject po);

	/**
	 * Used by storeAll to find the rows to remove and to store, so it must return every child of
	 * the parent with its id.
	 */
	@Override
	public abstract List<T> loadAll(long parentID) throws ServerArchipelException;

	/** Binds the child's id to the REMOVE statement and runs it. */
	protected void remove(PreparedStatement stmt, long parentID, T po) throws Exception {
		// Only the child's id is bound; the parent id is there for subclasses whose REMOVE needs
		// it.
		stmt.setLong(1, po.getID());
		stmt.executeUpdate();
	}

	/**
	 * The parent id is taken from the child itself, so the base create(po) and genericCreate work
	 * for children too.
	 */
	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		return create(stmt, getParentID(po), po, sysUserID);
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		store(stmt, getParentID(po), po, sysUserID);
	}

	/**
	 * Children are read only with loadAll, so the base load and loadInfo fail for a child
	 * delegate.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, T po) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " loads its children with loadAll");
	}

	/**
	 * Hooks of create(long, T) and store(long, T); the base class's actionsBefore/After...PO hooks
	 * run instead when a child goes through create(po) or store(po).
	 */
	protected void actionsBeforeCreate(T po) throws ServerArchipelException {
	}

	protected void actionsAfterCreate(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeStore(T po) throws ServerArchipelException {
	}

	protected void actionsAfterStore(T po) throws ServerArchipelException {
	}

	/** Called before the child of the parent is removed. */
	protected void actionsBeforeRemove(long parentID, T po) throws ServerArchipelException {
	}

	/** Creates the child of the parent (new id set on it). */
	public long create(long parentID, T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		long id = 0;
		try {
			actionsBeforeCreate(po);
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			id = create(stmt, parentID, po, getSysUserID());
			// An id of 0 or less leaves the object's id as it is, and 0 is returned.
			if (id > 0) {
				po.setID(id);
			}
			actionsAfterCreate(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po));
		} finally {
			DbUtils.close(stmt);
		}
		return id;
	}

	/** Stores the child of the parent. */
	public void store(long parentID, T po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			actionsBeforeStore(po);
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, parentID, po, getSysUserID());
			actionsAfterStore(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getErrorMessage(po));
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Makes the parent's children in the database those of the list: children no longer in it or
	 * marked for deletion ('D') are removed, those already there stored, the others created.
	 */
	public void storeAll(long parentID, List<? extends T> children) throws ServerArchipelException {
		// Read before any change, so which rows to remove is decided on the stored children, not
		// on those stored below.
		List<T> existing = loadAll(parentID);
		Set<Long> wanted = new HashSet<>();
		if (children != null) {
			for (T c : children) {
				// Children marked 'D' are left out, so a stored row of theirs is removed and they
				// are skipped below.
				if (c.getDbFlag() != 'D') {
					wanted.add(c.getID());
				}
			}
		}
		Set<Long> present = new HashSet<>();
		PreparedStatement stmt = null;
		try {
			for (T old : existing == null ? new ArrayList<T>() : existing) {
				present.add(old.getID());
				if (!wanted.contains(old.getID())) {
					// Only the before hooks run for these removals: the general one by id, then
					// the child one with its parent.
					actionsBeforeRemovePO(old.getID());
					actionsBeforeRemove(parentID, old);
					stmt = Transaction.getConnection().prepareStatement(REMOVE);
					remove(stmt, parentID, old);
					// Closed per removal and set to null so the finally block does not close it
					// again.
					DbUtils.close(stmt);
					stmt = null;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		if (children != null) {
			for (T c : children) {
				if (c.getDbFlag() == 'D') {
					continue;
				}
				// A positive id that is not among the parent's stored rows (e.g. copied from
				// another parent) is created with a new row, as is an id of 0.
				if (c.getID() > 0 && present.contains(c.getID())) {
					store(parentID, c);
				} else {
					create(parentID, c);
				}
			}
		}
	}

	/** Removes all children of the parent (REMOVE_ALL, or one by one when it is not set). */
	public void removeAll(long parentID) throws ServerArchipelException {
		// storeAll with no children removes every stored child, each through the remove hooks.
		if (REMOVE_ALL == null) {
			storeAll(parentID, null);
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE_ALL);
			stmt.setLong(1, parentID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
