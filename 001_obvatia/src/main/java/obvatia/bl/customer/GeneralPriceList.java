/*
 * Holds one general price list: its chain, code, description, price index code, currency, price
 * type and a price update lock date. GenericPrice rows point to a list through their
 * generalPriceList field.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.scan.UniqueItemPool;

/**
 * General price list.
 */
public class GeneralPriceList extends PersistentObject {

	/**
	 * The chain and currency are held as whole objects, and their setters store the given
	 * references without copying them.
	 */
	private Chain chain;
	private String code;
	private String description;
	private String priceIndexCode;
	private Currency currency;
	private int priceType;
	/**
	 * Stored as java.util.Date, while GenericPrice keeps its start and end dates as java.sql.Date.
	 */
	private Date priceUpdateLockDate;

	public GeneralPriceList(long id) {
		super(id);
	}

	public GeneralPriceList() {
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setPriceUpdateLockDate(Date priceUpdateLockDate) {
		this.priceUpdateLockDate = priceUpdateLockDate;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public int getPriceType() {
		return priceType;
	}

	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}
}
