package obvatia.dal.pwb;

import java.sql.PreparedStatement;

import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.garment.MappedPD;
import org.springframework.stereotype.Repository;

/**
 * Billing info of a client (CLIENTBILLINGINFO), kept under the client's id.
 */
@Repository
public class PDClientBillingInfo extends MappedPD<ClientBillingInfo> implements IPDClientBillingInfo {

	public PDClientBillingInfo() {
		super(ClientBillingInfo.class);
	}

	/** Inserts the billing info under the client's id (the info's id when set). */
	@Override
	public long create(PreparedStatement stmt, ClientBillingInfo info, long sysUserID) throws Exception {
		// The id is taken before the insert. With 0 or less, the generated id is kept and
		// returned.
		long clientID = info.getID();
		long id = super.create(stmt, info, sysUserID);
		if (clientID > 0) {
			// The new row is re-keyed to the client's id, which is what PDClient looks billing
			// rows up by.
			execute("update CLIENTBILLINGINFO set CLIENTBILLINGINFO_ID = ? where CLIENTBILLINGINFO_ID = ?", clientID, id);
			// The caller's object then carries the same id as the row.
			info.setID(clientID);
			return clientID;
		}
		return id;
	}
}
