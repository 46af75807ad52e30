/*
 * Deletes a web user's WEBUSERDIALOG rows for every dialog that DIALOGS marks inactive, on the
 * connection of the current Transaction.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the web portal dialogs per web user (table WEBUSERDIALOG).
 */
@Repository
public class PDWebUserDialog implements IPDWebUserDialog {

	@Override
	public void deleteNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"delete from WEBUSERDIALOG where WEBUSER_ID = ? and DIALOG_ID in (select DIALOG_ID from DIALOGS where ACTIVE = 'N')");
			stmt.setLong(1, webUser.getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
