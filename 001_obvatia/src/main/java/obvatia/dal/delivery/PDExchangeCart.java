package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.bl.delivery.ExchangeCart;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Exchange carts (EXCHANGECART): carts a distribution point swaps full for empty. A cart is a container too: it gets
 * its id from the containers and a container row of its own, scanned and packed as one.
 */
@Repository
public class PDExchangeCart extends MappedPD<ExchangeCart> implements IPDExchangeCart {

	/**
	 * The cart's primaryID property is mapped to the PRIMARYID column.
	 */
	public PDExchangeCart() {
		super(ExchangeCart.class, "EXCHANGECART", "primaryID=PRIMARYID");
	}

	/** Reads the cart with its stay's number and its distribution point's department and customer (the processing reads them). */
	@Override
	protected void read(ResultSet rs, ExchangeCart cart) throws Exception {
		super.read(rs, cart);
		if (cart.getStay() != null) {
			// One extra query per cart read. The stay number comes back as a long and is narrowed
			// to int.
			cart.getStay().setStayNr((int) queryLong("select STAYNR from STAY where STAY_ID = ?", cart.getStay().getID()));
		}
		if (cart.getDistributionPoint() != null) {
			cart.getDistributionPoint().setDepartment(new obvatia.bl.customer.Department(queryLong("select DEPARTMENT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?",
					cart.getDistributionPoint().getID())));
			cart.getDistributionPoint().getDepartment().setCustomer(new obvatia.bl.customer.Customer(queryLong("select CUSTOMER_ID from DEPARTMENT where DEPARTMENT_ID = ?",
					cart.getDistributionPoint().getDepartment().getID())));
		}
	}

	@Override
	public long getTableNextID(Connection con, String tableName) throws SQLException {
		// Whatever table is asked for, the id comes from the containers' numbering. That way the
		// cart row and its CONTAINER row (inserted after create) share one id.
		return super.getTableNextID(con, "CONTAINER");
	}

	/** The cart's container: its primary id, distribution point and stay, packing status 0. */
	@Override
	protected void actionsAfterCreatePO(ExchangeCart cart) throws ServerArchipelException {
		// Runs after the cart row exists, so cart.getID() already holds the shared id. A missing
		// distribution point or stay leaves that column null. The primary id is stored as text.
		execute("insert into CONTAINER (CONTAINER_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, STAY_ID, PACKINGSTATUS, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, 0, ?, CURRENT_TIMESTAMP)", cart.getID(), String.valueOf(cart.getPrimaryID()),
				cart.getDistributionPoint() == null ? null : cart.getDistributionPoint().getID(), cart.getStay() == null ? null : cart.getStay().getID(), getSysUserID());
	}
}
