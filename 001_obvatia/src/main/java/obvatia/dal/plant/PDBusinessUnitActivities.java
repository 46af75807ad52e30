/*
 * Persists the activities of a business unit as child rows of that unit through PDPOChild. The
 * constructor hands insert, update and delete SQL to the base and sets REMOVE_ALL. create and
 * store share bind, which writes the parent id, activity id, user and time, then copies the parent
 * id into the object. Reads go through SELECT, which joins ACTIVITY for its code, and read turns
 * each row into a BusinessUnitActivities whose Activity holds only id and code.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.Activity;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the activities of a business unit (BUSINESSUNITACTIVITIES).
 */
@Repository
public class PDBusinessUnitActivities extends PDPOChild<BusinessUnitActivities> implements IPDBusinessUnitActivities
{
	/**
	 * The outer join keeps rows whose activity is missing, giving them a null code. The query ends
	 * on the unit condition, so callers append further conditions or an order.
	 */
	private static final String SELECT = "select BA.BUSINESSUNITACTIVITIES_ID, BA.BUSINESSUNIT_ID, BA.ACTIVITY_ID, A.CODE, BA.SYSTEMUSER_ID, BA.TIMESTAMP"
			+ " from BUSINESSUNITACTIVITIES BA left outer join ACTIVITY A on A.ACTIVITY_ID = BA.ACTIVITY_ID where BA.BUSINESSUNIT_ID = ?";

	public PDBusinessUnitActivities()
	{
		super("insert into BUSINESSUNITACTIVITIES (BUSINESSUNIT_ID, ACTIVITY_ID, SYSTEMUSER_ID, TIMESTAMP, BUSINESSUNITACTIVITIES_ID) values (?, ?, ?, ?, ?)",
				"update BUSINESSUNITACTIVITIES set BUSINESSUNIT_ID = ?, ACTIVITY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSINESSUNITACTIVITIES_ID = ?",
				"delete from BUSINESSUNITACTIVITIES where BUSINESSUNITACTIVITIES_ID = ?");
		REMOVE_ALL = "delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ?";
	}

	private void bind(PreparedStatement stmt, long parentID, BusinessUnitActivities po, long sysUserID, long id) throws Exception
	{
		stmt.setLong(1, parentID);
		// With no activity, the column gets SQL NULL rather than 0.
		stmt.setObject(2, po.getActivity() == null ? null : po.getActivity().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, id);
		stmt.executeUpdate();
		// This is set after executing, so the object matches the row just written even if it
		// arrived with another unit id.
		po.setBusinessUnitID(parentID);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, BusinessUnitActivities po, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "BUSINESSUNITACTIVITIES");
		bind(stmt, parentID, po, sysUserID, id);
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, BusinessUnitActivities po, long sysUserID) throws Exception
	{
		bind(stmt, parentID, po, sysUserID, po.getID());
	}

	@Override
	protected long getParentID(PersistentObject po)
	{
		return ((BusinessUnitActivities) po).getBusinessUnitID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		return "Business unit activity " + po.getID();
	}

	@Override
	public ArrayList<BusinessUnitActivities> loadAll(long buID) throws ServerArchipelException
	{
		ArrayList<BusinessUnitActivities> al = new ArrayList<BusinessUnitActivities>();
		for (Object[] r : SqlRows.rows(SELECT + " order by A.CODE", buID))
			al.add(read(r));
		return al;
	}

	private BusinessUnitActivities read(Object[] r)
	{
		BusinessUnitActivities bua = new BusinessUnitActivities(SqlRows.toLong(r[0]));
		bua.setBusinessUnitID(SqlRows.toLong(r[1]));
		// A null ACTIVITY_ID leaves the activity unset, and getAllBusinessUnitActivities then
		// skips that row.
		if (r[2] != null)
		{
			Activity activity = new Activity(SqlRows.toLong(r[2]));
			activity.setCode(SqlRows.str(r[3]));
			bua.setActivity(activity);
		}
		bua.setSystemUserID(SqlRows.toLong(r[4]));
		bua.setTimestamp(SqlRows.timestamp(r[5]));
		return bua;
	}

	@Override
	public void storeBusinessUnitActivities(BusinessUnitActivities activities, long parentID) throws ServerArchipelException
	{
		store(parentID, activities);
	}

	@Override
	public PersistentObject loadBUA(long activityID, long parentID) throws ServerArchipelException
	{
		// parentID binds the unit condition inside SELECT and activityID binds the added one, so
		// activityID is matched against BUSINESSUNITACTIVITIES_ID, not ACTIVITY_ID. An absent row
		// yields null.
		List<Object[]> rows = SqlRows.rows(SELECT + " and BA.BUSINESSUNITACTIVITIES_ID = ?", parentID, activityID);
		return rows.isEmpty() ? null : read(rows.get(0));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void storeAll(long buID, ArrayList allActivities) throws ServerArchipelException
	{
		// The cast is unchecked: elements that are not BusinessUnitActivities fail only when they
		// are used.
		storeAll(buID, (List<BusinessUnitActivities>) allActivities);
	}

	@Override
	public void removeBusinessUnitActivities(long parentID, long id) throws ServerArchipelException
	{
		// Both ids must match, so an id belonging to another unit deletes nothing.
		SqlRows.update("delete from BUSINESSUNITACTIVITIES where BUSINESSUNIT_ID = ? and BUSINESSUNITACTIVITIES_ID = ?", parentID, id);
	}

	/** The activities of the business unit, as the combo lists them (code order). */
	@Override
	public ArrayList getAllBusinessUnitActivities(long businessUnitID) throws ServerArchipelException
	{
		ArrayList<Activity> al = new ArrayList<Activity>();
		// The list is built from loadAll, so the activities keep its code order.
		for (BusinessUnitActivities bua : loadAll(businessUnitID))
			if (bua.getActivity() != null)
				al.add(bua.getActivity());
		return al;
	}
}
