package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Hands out delivery note numbers: from the business unit's own number range (sequence
 * SEQ_DELIVERYNOTE of BUSEQUENCE) when it has one, else from the database sequence DELIVERYNOTE_SEQ.
 * The caller holds the unit's sequence lock (PlantService.lockBUSequence) while it numbers notes.
 */
@Repository
public class PDDeliveryNoteNumber {

	public static final String SEQUENCE_NAME = "SEQ_DELIVERYNOTE";

	/**
	 * NVL starts an unused range at MINVALUE: a null CURRENTVALUE with MINVALUE 1000 gives 1000.
	 * The where clause stops at MAXVALUE (999999999999 when none). A full range updates no row,
	 * and numbering falls to the global sequence.
	 */
	private static final String NEXT_IN_RANGE = "update BUSEQUENCE set CURRENTVALUE = NVL(CURRENTVALUE, MINVALUE - 1) + 1 "
			+ "where SEQUENCENAME = ? and BUCODE = ? and NVL(CURRENTVALUE, MINVALUE - 1) < NVL(MAXVALUE, 999999999999)";

	private static final String CURRENT_IN_RANGE = "select CURRENTVALUE from BUSEQUENCE where SEQUENCENAME = ? and BUCODE = ?";

	private static final String NEXT_GLOBAL = "select DELIVERYNOTE_SEQ.nextval from dual";

	/** The next delivery note number for the business unit. */
	public long next(BusinessUnit businessUnit) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try {
			if (businessUnit != null && businessUnit.getCode() != null) {
				try (PreparedStatement upd = con.prepareStatement(NEXT_IN_RANGE)) {
					upd.setString(1, SEQUENCE_NAME);
					upd.setString(2, businessUnit.getCode());
					// The update locks the row until the transaction ends, so reading it back
					// gives this caller's value.
					if (upd.executeUpdate() > 0) {
						try (PreparedStatement sel = con.prepareStatement(CURRENT_IN_RANGE)) {
							sel.setString(1, SEQUENCE_NAME);
							sel.setString(2, businessUnit.getCode());
							try (ResultSet rs = sel.executeQuery()) {
								if (rs.next()) {
									return rs.getLong(1);
								}
							}
						}
					}
				}
			}
			// Also reached when the unit has no code, has no range row, or its range is full.
			try (PreparedStatement stmt = con.prepareStatement(NEXT_GLOBAL); ResultSet rs = stmt.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		} catch (Exception e) {
			// -1 is returned only when the handler does not throw.
			ExceptionHandlerServer.handle(e);
		}
		return -1L;
	}
}
