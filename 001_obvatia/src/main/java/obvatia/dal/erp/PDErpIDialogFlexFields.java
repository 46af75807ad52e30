package obvatia.dal.erp;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The free fields the ERP interface delivers per customer (table ERP_I_DIALOGFLEXFIELDS), shown in
 * the customer dialog.
 */
@Repository
public class PDErpIDialogFlexFields implements IPDErpIDialogFlexFields {

	/** The flex fields of the customer (by its customer number) in their sequence. */
	@Override
	public ArrayList<DialogFlexFields> getErpFlexFieldsForCustomer(long customerNumber) throws ServerArchipelException {
		ArrayList<DialogFlexFields> al = new ArrayList<>();
		// Ties in the sequence are ordered by field name. A customer without fields gives an empty
		// list.
		for (Object[] row : SqlRows.rows("select FIELDNAME, FIELDVALUE from ERP_I_DIALOGFLEXFIELDS where CUSTOMERNUMBER = ? order by SEQUENCENUMBER, FIELDNAME",
				customerNumber)) {
			al.add(new DialogFlexFields(SqlRows.str(row[0]), SqlRows.str(row[1])));
		}
		return al;
	}
}
