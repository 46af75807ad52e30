/*
 * Replaces the sort address of a product size in the current session's plant. It deletes the row
 * for product, size and plant, then inserts the new address, both on the transaction's connection.
 * A null or blank address leaves the row deleted, which clears it.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence for sort addresses per product size.
 */
@org.springframework.stereotype.Repository
public class PDSortAddressProductSize {

	private static final String DELETE = "delete from SORTADDRESSPERPRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and PLANT_ID = ?";
	private static final String INSERT = "insert into SORTADDRESSPERPRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, PLANT_ID, SORTADDRESS) values (?, ?, ?, ?)";

	/** Sets the sort address of the product size in the plant of the session (none when empty). */
	public void storeSortAddress(long sizeDefinitionID, long productID, String sortAddress) throws ServerArchipelException {
		// The plant comes from the session, so callers pass only product and size.
		long plantID = obvatia.bl.session.AppServer.getCurrentSession().getCurrentPlantID();
		java.sql.PreparedStatement stmt = null;
		try {
			// Deleting first means the insert never meets an existing row for the same product,
			// size and plant.
			stmt = obvatia.dal.Transaction.getConnection().prepareStatement(DELETE);
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeDefinitionID);
			stmt.setLong(3, plantID);
			stmt.executeUpdate();
			// Nulled after closing so the finally block has nothing left to close when no insert
			// follows.
			obvatia.dal.DbUtils.close(stmt);
			stmt = null;
			// Whitespace-only counts as empty, so "  " only deletes; a non-blank address is stored
			// untrimmed.
			if (sortAddress != null && !sortAddress.trim().isEmpty()) {
				stmt = obvatia.dal.Transaction.getConnection().prepareStatement(INSERT);
				stmt.setLong(1, productID);
				stmt.setLong(2, sizeDefinitionID);
				stmt.setLong(3, plantID);
				stmt.setString(4, sortAddress);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			// Failures of either statement go to the server exception handler.
			obvatia.exceptions.ExceptionHandlerServer.handle(e);
		} finally {
			obvatia.dal.DbUtils.close(stmt);
		}
	}

}
