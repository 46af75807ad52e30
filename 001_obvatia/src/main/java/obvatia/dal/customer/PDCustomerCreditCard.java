package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.YearMonth;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerCreditCard;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;

/**
 * The credit card (token) a customer pays with (table CUSTOMERCREDITCARD, keyed by the customer's id).
 */
@Repository
public class PDCustomerCreditCard extends MappedPD<CustomerCreditCard> implements IPDCustomerCreditCard {

	public PDCustomerCreditCard() {
		super(CustomerCreditCard.class);
	}

	/** Also reads the card brand (column CARDTYPE, its code) and sets the expiry date: the end of the expiry month (none known: expired). */
	@Override
	protected void read(ResultSet rs, CustomerCreditCard po) throws Exception {
		super.read(rs, po);
		// This is a second query by row id. It assumes the row just read still exists, because
		// get(0) fails on an empty result.
		List<Object[]> rows = SqlRows.rows("select CARDTYPE, CARDEXPIRYYEAR, CARDEXPIRYMONTH from CUSTOMERCREDITCARD where CUSTOMERCREDITCARD_ID = ?", po.getID());
		po.setCardType(CustomerCreditCard.CardType.fromCode(SqlRows.str(rows.get(0)[0])));
		int year = (int) SqlRows.toLong(rows.get(0)[1]);
		int month = (int) SqlRows.toLong(rows.get(0)[2]);
		// A year of at least 1 and a month from 1 to 12 give the month's last day; month 2 gives
		// the 28th, or the 29th in leap years. Any other values give LocalDate.MIN, which lies
		// before every date.
		po.setCardExpiryDate(year > 0 && month >= 1 && month <= 12 ? YearMonth.of(year, month).atEndOfMonth() : java.time.LocalDate.MIN);
	}

	/** Also writes the card brand. */
	@Override
	public void store(PreparedStatement stmt, CustomerCreditCard po, long sysUserID) throws Exception {
		super.store(stmt, po, sysUserID);
		// Runs after super.store so that the row and its id exist. A null brand clears the column.
		execute("update CUSTOMERCREDITCARD set CARDTYPE = ? where CUSTOMERCREDITCARD_ID = ?", po.getCardType() == null ? null : po.getCardType().getCode(), po.getID());
	}
}
