package obvatia.dal.customer;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.dal.garment.MappedPD;
import obvatia.dal.pwb.IPDCustomerClientDelNoteRemark;
import obvatia.exceptions.ServerArchipelException;

/**
 * The remarks printed on the delivery notes of a customer's clients (table CUSTOMERCLIENTDELNOTEREMARK:
 * CUSTOMER_ID, SEQUENCENUMBER, REMARK). No remark object exists: the list holds the remark texts.
 */
@Repository
public class PDCustomerClientDelNoteRemark implements IPDCustomerClientDelNoteRemark {

	/** The customer's remarks become those of the list, in its order; a null list leaves them as they are. */
	@Override
	public void storeAll(long customerID, List list) throws ServerArchipelException {
		if (list == null) {
			return;
		}
		// All rows are replaced. An empty list removes every remark, and each element is stored as
		// its string form.
		MappedPD.execute("delete from CUSTOMERCLIENTDELNOTEREMARK where CUSTOMER_ID = ?", customerID);
		// Sequence numbers restart at 1 on every store and follow the list order.
		int seq = 1;
		for (Object remark : list) {
			MappedPD.execute("insert into CUSTOMERCLIENTDELNOTEREMARK (CUSTOMERCLIENTDELNOTEREMARK_ID, CUSTOMER_ID, SEQUENCENUMBER, REMARK)"
					+ " values (CUSTOMERCLIENTDELNOTEREMARK_SEQ.nextval, ?, ?, ?)", customerID, seq++, String.valueOf(remark));
		}
	}
}
