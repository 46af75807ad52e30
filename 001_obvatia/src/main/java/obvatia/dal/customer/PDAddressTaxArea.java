package obvatia.dal.customer;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.AddressTaxArea;
import obvatia.dal.garment.MappedPD;

/**
 * The tax area (Vertex taxing jurisdiction) found for an address (table ADDRESSTAXAREA), kept
 * under the address's id.
 */
@Repository
public class PDAddressTaxArea extends MappedPD<AddressTaxArea> implements IPDAddressTaxArea {

	public PDAddressTaxArea() {
		super(AddressTaxArea.class);
	}

	/** The row takes the id of its address. */
	@Override
	public long create(PreparedStatement stmt, AddressTaxArea po, long sysUserID) throws Exception {
		// No new id is drawn: the row's key is the address id, so the object must already carry
		// it.
		long addressID = po.getID();
		stmt.setLong(1, addressID);
		int i = 2;
		stmt.setLong(i++, po.getConfidenceIndicator());
		stmt.setString(i++, po.getTaxAreaID());
		stmt.setLong(i++, sysUserID);
		// The last parameter, so i is not incremented.
		stmt.setTimestamp(i, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return addressID;
	}
}
