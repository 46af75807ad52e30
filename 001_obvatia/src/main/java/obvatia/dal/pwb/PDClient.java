package obvatia.dal.pwb;

import java.util.List;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Clients (residents) of a customer (CLIENT); a client's billing info has the client's id and
 * its distribution point is the one of its department room.
 */
@Repository
public class PDClient extends MappedPD<Client> implements IPDClient {

	/**
	 * Both joins are inner joins. A client without a department room, or whose room has no
	 * distribution point, yields no row.
	 */
	private static final String DIP_AND_CC = "select DR.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID from CLIENT C join DEPARTMENTROOM DR on DR.DEPARTMENTROOM_ID = C.DEPARTMENTROOM_ID"
			+ " join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = DR.DISTRIBUTIONPOINT_ID where C.CLIENT_ID = ?";

	private IPDClientBillingInfo pdClientBillingInfo;

	public PDClient() {
		super(Client.class);
		// The billing info is kept under the client's id, not in a column.
		columns.remove("BILLINGINFO_ID");
		// The placeholders are the client id, the mapped columns, the user and the timestamp, so
		// columns.size() + 3: 5 mapped columns give 8. BILLINGINFO_ID must be removed before this,
		// since both statements are built from columns.
		CREATE = "insert into CLIENT (CLIENT_ID, " + String.join(", ", columns.keySet()) + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(columns.size() + 3) + ")";
		// Unlike CREATE, the client id is bound last, after the user and the timestamp.
		STORE = "update CLIENT set " + String.join(" = ?, ", columns.keySet()) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLIENT_ID = ?";
		LOAD = getSelect() + " where CLIENT_ID = ?";
	}

	/** Reads the client's billing info (a new one when it has none yet). */
	@Override
	public void loadDetails(Client client) throws ServerArchipelException {
		// The info is keyed by the client's id, because CLIENTBILLINGINFO_ID equals CLIENT_ID (see
		// PDClientBillingInfo.create).
		ClientBillingInfo info = new ClientBillingInfo(client.getID());
		// loadInfo is only called when a row exists; otherwise the new info is kept.
		if (queryLong("select count(*) from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ?", client.getID()) > 0) {
			pdClientBillingInfo.loadInfo(info);
		}
		client.setBillingInfo(info);
	}

	/** Stores the client with its billing info (created when it has none yet). */
	@Override
	public void store(java.sql.PreparedStatement stmt, Client client, long sysUserID) throws Exception {
		// The client row is stored first. The billing step below uses only the client's id.
		super.store(stmt, client, sysUserID);
		ClientBillingInfo info = client.getBillingInfo();
		// A client without info leaves any stored billing row unchanged.
		if (info != null) {
			// The id is set first, so an update hits the client's row and a create is re-keyed to
			// it.
			info.setID(client.getID());
			if (queryLong("select count(*) from CLIENTBILLINGINFO where CLIENTBILLINGINFO_ID = ?", client.getID()) > 0) {
				pdClientBillingInfo.storeInfo(info);
			} else {
				pdClientBillingInfo.create(info);
			}
		}
	}

	/** The client (NoDataFoundException when there is none). */
	@Override
	public Client getClientByID(long clientID) throws ServerArchipelException {
		Client client = new Client(clientID);
		load(client);
		return client;
	}

	/** The cost center of the client's distribution point, else the customer's first cost center; null for none. */
	@Override
	public CostCenter getDefaultCostCenter(long customerID, long clientID) throws ServerArchipelException {
		DistributionPoint dp = getDipAndCC(clientID);
		// A distribution point without a cost center falls back just as a missing one does.
		if (dp != null && dp.getCostCenter() != null) {
			return dp.getCostCenter();
		}
		// The lowest id counts as the first: ids 12 and 30 give 12. An id of 0 or less means no
		// cost center.
		long id = queryLong("select min(COSTCENTER_ID) from COSTCENTER where CUSTOMER_ID = ?", customerID);
		return id > 0 ? new CostCenter(id) : null;
	}

	/** The distribution point of the client's department room with its cost center; null for none. */
	@Override
	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException {
		// Only the first row is read.
		List<Object[]> rows = SqlRows.rows(DIP_AND_CC, clientID);
		if (rows.isEmpty()) {
			return null;
		}
		DistributionPoint dp = new DistributionPoint(SqlRows.toLong(rows.get(0)[0]));
		// A null COSTCENTER_ID leaves the cost center null, and getDefaultCostCenter treats that
		// as missing.
		dp.setCostCenter(rows.get(0)[1] == null ? null : new CostCenter(SqlRows.toLong(rows.get(0)[1])));
		return dp;
	}
}
