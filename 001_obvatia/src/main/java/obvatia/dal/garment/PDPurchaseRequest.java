package obvatia.dal.garment;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PurchaseRequest;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Purchase requests the purchase request generator makes (PURCHASEREQUEST), one per stock room,
 * product, size, grade and owner, until they become purchase order lines.
 */
@Repository
public class PDPurchaseRequest extends MappedPD<PurchaseRequest> implements IPDPurchaseRequest {

	private final String lockAndGetUpdateInfo;

	public PDPurchaseRequest() {
		super(PurchaseRequest.class);
		// Keeps the statement the superclass set up, so setLockAndGetUpdateInfo can restore it
		// after switching the check off.
		lockAndGetUpdateInfo = LOCK_AND_GET_UPD_INFO;
	}

	/** Whether a store first checks that nobody changed the row since it was read. */
	@Override
	public void setLockAndGetUpdateInfo(boolean check) {
		// Null switches the check off; true puts back the statement saved at construction.
		LOCK_AND_GET_UPD_INFO = check ? lockAndGetUpdateInfo : null;
	}

	@Override
	public void deleteRecords(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// Without a where clause every purchase request is deleted; variables are bound only
			// when a clause exists.
			stmt = Transaction.getConnection().prepareStatement("delete from PURCHASEREQUEST" + (where == null ? "" : " where " + where));
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long getUnique(PurchaseRequest pr) throws ServerArchipelException {
		// These five columns together identify a request: one per stock room, product, size, grade
		// and owner.
		return findUnique(pr, "STOCKROOM_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "REQUESTEDGRADE_ID", "CUSTOMER_ID");
	}
}
