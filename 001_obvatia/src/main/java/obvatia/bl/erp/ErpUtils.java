package obvatia.bl.erp;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Service;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.erp.PDErp_I_Customer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The link between the ERP import tables (ERP_I_*, one row per transfer) and the program's own
 * objects made from them.
 */
@Service
public class ErpUtils {

	/** ERP object type of cost centers. */
	public static final int TYPE_COSTCENTER = 2;
	/** ERP object type of customers. */
	public static final int TYPE_CUSTOMER = 3;
	/** ERP object type of delivery points. */
	public static final int TYPE_DELIVERYPOINT = 4;
	/** ERP object type of departments. */
	public static final int TYPE_DEPARTMENT = 5;

	/** TRANSFER_STATUS of a row whose object has been stored successfully. */
	public static final int STATUS_TRANSFERRED = 2;

	private PDErp_I_Customer pdErp_I_Customer;

	/**
	 * The object (with its cover page information) that the ERP transfer row stands for. Only
	 * customers are imported as whole objects.
	 */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId, int erpObjectType) throws ServerArchipelException {
		// Other types are rejected before the lookup, so only customer rows reach
		// pdErp_I_Customer.
		if (erpObjectType != TYPE_CUSTOMER) {
			throw new ServerArchipelException("ERP objects of type " + erpObjectType + " are not imported as objects");
		}
		return pdErp_I_Customer.getAbsObjectForErpObject(erpObjectId);
	}

	/** Marks the ERP transfer row of the object type as transferred, once its object is stored. */
	public void updateSuccessfullyTransferredObject(long transferId, int erpObjectType) throws ServerArchipelException {
		// The table name comes only from this switch, because a table name cannot be a bound
		// parameter. Status and id are bound below.
		String table;
		switch (erpObjectType) {
		case TYPE_COSTCENTER:
			table = "ERP_I_COSTCENTER";
			break;
		case TYPE_CUSTOMER:
			table = "ERP_I_CUSTOMER";
			break;
		case TYPE_DELIVERYPOINT:
			table = "ERP_I_DELIVERYPOINT";
			break;
		case TYPE_DEPARTMENT:
			table = "ERP_I_DEPARTMENT";
			break;
		default:
			throw new ServerArchipelException("Unknown ERP object type " + erpObjectType);
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update " + table + " set TRANSFER_STATUS = ? where TRANSFER_ID = ?");
			stmt.setInt(1, STATUS_TRANSFERRED);
			stmt.setLong(2, transferId);
			// The updated row count is ignored, so an unknown transferId updates nothing and
			// raises no error here.
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any failure, including an SQLException, is passed to ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the statement is closed here. The connection comes from Transaction and is left
			// open.
			DbUtils.close(stmt);
		}
	}
}
