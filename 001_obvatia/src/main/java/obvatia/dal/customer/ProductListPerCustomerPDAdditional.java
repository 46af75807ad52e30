package obvatia.dal.customer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.Main;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The queries of the copy of product-list rows from one customer to others: the rows to copy,
 * the destination customers, and the delivery days, delivery schemes and customer-specific prices
 * that go with a copied row. Each copy gets a delegate of its own, as it holds the copy's prepared statements.
 */
@Repository
@Scope("prototype")
public class ProductListPerCustomerPDAdditional implements IPDProductListPerCustomerAdditional {

	private static final String SELECT_PLPC_FOR_COPY = "select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.DATEACTIVE, PLPC.DATEINACTIVE, "
			+ "P.PRODUCT_ID, P.CODE, P.TYPEOFMERCHANDISE, P.PRODUCTGROUP_ID, SD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE, "
			+ "PLPC.DELIVERYSCHEME_ID, G.ACTIVITY_ID, A.CODE "
			+ "from PRODUCTLISTPERCUSTOMER PLPC "
			+ "join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID "
			+ "left join PRODUCTGROUP G on G.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
			+ "left join ACTIVITY A on A.ACTIVITY_ID = G.ACTIVITY_ID "
			+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
			+ "join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID "
			+ "where PLPC.CUSTOMER_ID = ? "
			+ "and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?) "
			+ "and (? = 1 or P.PRODUCTGROUP_ID = ?) "
			+ "and (? = 1 or P.CODE between ? and ?) ";

	private static final String SELECT_CUSTOMERS_FOR_COPY = "select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.DATEACTIVE, BU.BUSINESSUNIT_ID, BU.CODE "
			+ "from CUSTOMER C left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
			+ "where C.CUSTOMER_ID <> ? "
			+ "and C.CUSTOMERNUMBER between ? and ? "
			+ "and (C.DATEINACTIVE is null or C.DATEINACTIVE > ?) "
			+ "and (? = 0 or C.CHAIN_ID = ?) "
			+ "and (? = 0 or C.MARKETSEGMENT_ID = ?) "
			+ "and (? = 0 or C.DEFAULTBUSINESSUNIT_ID = ?) "
			+ "order by C.CUSTOMERNUMBER";

	private static final String EXISTS_CUSTOMER_DELIVERYSCHEME = "select count(*) from CUSTOMERDELIVERYSCHEME "
			+ "where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?";

	private static final String SELECT_DEE_DELIVERYSCHEME = "select min(CDS.DELIVERYSCHEME_ID) from CUSTOMERDELIVERYSCHEME CDS "
			+ "join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID "
			+ "where CDS.CUSTOMER_ID = ? and DS.FREQUENCY = ?";

	private static final String SELECT_CUSTOMER_DELIVERY_DAYS = "select distinct CDS.DAY_ID from CUSTOMERDELIVERYSCHEME CDS "
			+ "where CDS.CUSTOMER_ID = ? and (? = -1 or CDS.DELIVERYSCHEME_ID = ?) "
			+ "and not exists (select 1 from PRODUCTDELIVERYDAY PDD where PDD.PRODUCTLISTPERCUSTOMER_ID = ? and PDD.DAY_ID = CDS.DAY_ID)";

	private static final String INSERT_PRODUCT_DELIVERY_DAY = "insert into PRODUCTDELIVERYDAY (PRODUCTDELIVERYDAY_ID, PRODUCTLISTPERCUSTOMER_ID, DAY_ID, "
			+ "TYPEOFMERCHANDISE, SYSTEMUSER_ID, TIMESTAMP) values (PRODUCTDELIVERYDAY_SEQ.nextval, ?, ?, ?, ?, ?)";

	private static final String SELECT_BILLING_DAYS = "select distinct DAY_ID from PRODUCTDELIVERYDAY "
			+ "where PRODUCTLISTPERCUSTOMER_ID = ? and DAY_ID <> ? order by DAY_ID";

	/**
	 * Price tables copied per row: the customer-specific prices, each with its own sequence, and the
	 * columns that tell a row's prices apart (a rent price per type of rent, changes per week and
	 * invoice frequency).
	 */
	private static final String[][] PRICE_TABLES = { { "CUSTOMERRENTPRICE", "TYPEOFRENT", "CHANGESPERWEEK", "INVOICEFREQUENCYNUMBER" },
			{ "CUSTOMERWASHPRICE" }, { "CUSTOMERSALESPRICE" }, { "CUSTOMERREPLACEMENTPRICE" } };

	private static final String COPY_PRICE = "insert into %1$s (%1$s_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, CREATIONUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP%2$s) "
			+ "select %1$s_SEQ.nextval, ?, SRC.PRICE, ?, ?, ?, ?, ?%3$s from %1$s SRC "
			+ "where SRC.PRODUCTLISTPERCUSTOMER_ID = ? "
			+ "and SRC.STARTDATE = (select max(S2.STARTDATE) from %1$s S2 where S2.PRODUCTLISTPERCUSTOMER_ID = SRC.PRODUCTLISTPERCUSTOMER_ID%4$s and S2.STARTDATE <= ?)";

	/** The customer's own replacement and sales prices, kept per customer, product and size (copied once per product and size). */
	private static final String[] CUSTOMER_PRICE_TABLES = { "CUSTOMERREPLACEMENTPRICE", "CUSTOMERSALESPRICE" };

	private static final String COPY_CUSTOMER_PRICE = "insert into %1$s (%1$s_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, CREATIONUSER_ID, "
			+ "CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) select %1$s_SEQ.nextval, ?, SRC.PRODUCT_ID, SRC.SIZEDEFINITION_ID, SRC.PRICE, ?, ?, ?, ?, ? from %1$s SRC "
			+ "where SRC.CUSTOMER_ID = ? and SRC.PRODUCT_ID = ? and SRC.SIZEDEFINITION_ID = ? "
			+ "and SRC.STARTDATE = (select max(S2.STARTDATE) from %1$s S2 where S2.CUSTOMER_ID = SRC.CUSTOMER_ID and S2.PRODUCT_ID = SRC.PRODUCT_ID "
			+ "and S2.SIZEDEFINITION_ID = SRC.SIZEDEFINITION_ID and S2.STARTDATE <= ?) "
			+ "and not exists (select 1 from %1$s D where D.CUSTOMER_ID = ? and D.PRODUCT_ID = SRC.PRODUCT_ID and D.SIZEDEFINITION_ID = SRC.SIZEDEFINITION_ID)";

	private static final String COPY_DISCOUNT = "insert into CUSTOMERDISCOUNT (CUSTOMERDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) "
			+ "select CUSTOMERDISCOUNT_SEQ.nextval, ?, SRC.DISCOUNT, ?, ?, ? from CUSTOMERDISCOUNT SRC "
			+ "where SRC.PRODUCTLISTPERCUSTOMER_ID = ? "
			+ "and SRC.STARTDATE = (select max(S2.STARTDATE) from CUSTOMERDISCOUNT S2 where S2.PRODUCTLISTPERCUSTOMER_ID = SRC.PRODUCTLISTPERCUSTOMER_ID and S2.STARTDATE <= ?)";

	/** The statements of {@link #createCustomerSpecificPriceAndDiscount}, prepared once per copy run. */
	private final List<PreparedStatement> priceStatements = new ArrayList<>();
	private final List<PreparedStatement> customerPriceStatements = new ArrayList<>();
	private PreparedStatement discountStatement;

	/** The user of the current session, written as SYSTEMUSER_ID of the new rows. */
	private long getSysUserID() {
		try {
			return AppServer.getCurrentSession().getSysUserProfile().getID();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * The active rows of the source customer to copy, optionally limited to one product group and a
	 * range of product codes, and to the given types of merchandise (all types when the list is
	 * empty).
	 */
	@Override
	public ArrayList getAllActivePLPCforCopy(long customerId, long productGroupId, boolean allProductGroups, boolean allProducts,
			String fromProductCode, String toProductCode, ArrayList typesOfMerchandise) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> result = new ArrayList<>();
		String sql = SELECT_PLPC_FOR_COPY;
		if (typesOfMerchandise != null && !typesOfMerchandise.isEmpty()) {
			sql += "and P.TYPEOFMERCHANDISE in (" + PersistenceDelegate.getParams(typesOfMerchandise.size()) + ") ";
		}
		sql += "order by P.CODE, SD.CODE, FM.CODE";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int i = 1;
			stmt.setLong(i++, customerId);
			stmt.setDate(i++, new java.sql.Date(System.currentTimeMillis()));
			stmt.setInt(i++, allProductGroups ? 1 : 0);
			stmt.setLong(i++, productGroupId);
			stmt.setInt(i++, allProducts ? 1 : 0);
			stmt.setString(i++, fromProductCode);
			stmt.setString(i++, toProductCode);
			if (typesOfMerchandise != null) {
				for (Object type : typesOfMerchandise) {
					stmt.setInt(i++, ((Number) type).intValue());
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				int c = 1;
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(c++));
				// the whole source row (billing method, active flags...), which the copy clones
				Main.getBean(IPDProductListPerCustomer.class).loadInfo(plpc);
				plpc.setCustomer(new Customer(customerId));
				plpc.setDateActive(rs.getDate(c++));
				plpc.setDateInactive(rs.getDate(c++));
				Product product = new Product(rs.getLong(c++));
				product.setCode(rs.getString(c++));
				product.setTypeOfMerchandise(rs.getInt(c++));
				product.setProductGroup(new ProductGroup(rs.getLong(c++)));
				plpc.setProduct(product);
				SizeDefinition size = new SizeDefinition(rs.getLong(c++));
				size.setCode(rs.getString(c++));
				plpc.setSizeDefinition(size);
				FinishingMethod fm = new FinishingMethod(rs.getLong(c++));
				fm.setCode(rs.getString(c++));
				plpc.setFinishingMethod(fm);
				long deliverySchemeId = rs.getLong(c++);
				if (!rs.wasNull()) {
					plpc.setDeeDeliveryScheme(new DeliveryScheme(deliverySchemeId));
				}
				// the activity of the product group, which the copy names when a customer lacks it
				obvatia.bl.product.Activity activity = new obvatia.bl.product.Activity(rs.getLong(c++));
				activity.setCode(rs.getString(c++));
				product.getProductGroup().setActivity(activity);
				result.add(plpc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The active customers other than the source within the number range, optionally of one chain,
	 * one market segment or one default business unit, in order of number.
	 */
	@Override
	public ArrayList getAllCustomersForCopyPLPC(long sourceCustomerId, long minCustomerNumber, long maxCustomerNumber, boolean onlyChain,
			long chainId, boolean onlyMarketSegment, long marketSegmentId, boolean onlyBU, long businessUnitId) throws ServerArchipelException {
		ArrayList<Customer> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_CUSTOMERS_FOR_COPY);
			int i = 1;
			stmt.setLong(i++, sourceCustomerId);
			stmt.setLong(i++, minCustomerNumber);
			stmt.setLong(i++, maxCustomerNumber);
			stmt.setDate(i++, new java.sql.Date(System.currentTimeMillis()));
			stmt.setInt(i++, onlyChain ? 1 : 0);
			stmt.setLong(i++, chainId);
			stmt.setInt(i++, onlyMarketSegment ? 1 : 0);
			stmt.setLong(i++, marketSegmentId);
			stmt.setInt(i++, onlyBU ? 1 : 0);
			stmt.setLong(i++, businessUnitId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Customer customer = new Customer(rs.getLong(1));
				customer.setNumber(rs.getLong(2));
				customer.setName(rs.getString(3));
				customer.setDateActive(rs.getDate(4));
				long buId = rs.getLong(5);
				if (!rs.wasNull()) {
					BusinessUnit bu = new BusinessUnit(buId);
					bu.setCode(rs.getString(6));
					customer.setDefaultBU(bu);
				}
				result.add(customer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean existsCustomerDeliveryScheme(long customerId, long deliverySchemeId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(EXISTS_CUSTOMER_DELIVERYSCHEME);
			stmt.setLong(1, customerId);
			stmt.setLong(2, deliverySchemeId);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Gives the new row the delivery days of its customer (of the given delivery scheme, or of all
	 * of the customer's schemes with -1) that it does not have yet.
	 */
	@Override
	public void createProductDeliveryDay(long customerId, long plpcId, long deliverySchemeId, int typeOfMerchandise) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement select = null;
		PreparedStatement insert = null;
		ResultSet rs = null;
		try {
			select = con.prepareStatement(SELECT_CUSTOMER_DELIVERY_DAYS);
			select.setLong(1, customerId);
			select.setLong(2, deliverySchemeId);
			select.setLong(3, deliverySchemeId);
			select.setLong(4, plpcId);
			rs = select.executeQuery();
			insert = con.prepareStatement(INSERT_PRODUCT_DELIVERY_DAY);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			while (rs.next()) {
				insert.setLong(1, plpcId);
				insert.setLong(2, rs.getLong(1));
				insert.setInt(3, typeOfMerchandise);
				insert.setLong(4, getSysUserID());
				insert.setTimestamp(5, now);
				insert.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, select);
			DbUtils.close(insert);
		}
	}

	@Override
	public void prepareStatementCustomerSpecificPriceAndDiscount() throws ServerArchipelException {
		closeStatementCustomerSpecificPriceAndDiscount();
		try {
			Connection con = Transaction.getConnection();
			for (String[] table : PRICE_TABLES) {
				StringBuilder columns = new StringBuilder(), source = new StringBuilder(), same = new StringBuilder();
				for (int k = 1; k < table.length; k++) {
					columns.append(", ").append(table[k]);
					source.append(", SRC.").append(table[k]);
					same.append(" and nvl(S2.").append(table[k]).append(", -1) = nvl(SRC.").append(table[k]).append(", -1)");
				}
				priceStatements.add(con.prepareStatement(String.format(COPY_PRICE, table[0], columns, source, same)));
			}
			for (String table : CUSTOMER_PRICE_TABLES) {
				customerPriceStatements.add(con.prepareStatement(String.format(COPY_CUSTOMER_PRICE, table)));
			}
			discountStatement = con.prepareStatement(COPY_DISCOUNT);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public void closeStatementCustomerSpecificPriceAndDiscount() throws ServerArchipelException {
		for (PreparedStatement stmt : priceStatements) {
			DbUtils.close(stmt);
		}
		priceStatements.clear();
		for (PreparedStatement stmt : customerPriceStatements) {
			DbUtils.close(stmt);
		}
		customerPriceStatements.clear();
		DbUtils.close(discountStatement);
		discountStatement = null;
	}

	/**
	 * Copies the customer-specific prices and discount of the source row valid at the start date
	 * to the new row, and the source customer's replacement and sales prices of its product and
	 * size to the destination customer, starting at that date (the destination customer's active date). The
	 * statements must have been prepared with {@link #prepareStatementCustomerSpecificPriceAndDiscount()}.
	 */
	@Override
	public void createCustomerSpecificPriceAndDiscount(long sourcePlpcId, long newPlpcId, long productId, long sizeDefinitionId,
			long fromCustomerId, long destinationCustomerId, java.sql.Date startDate) throws ServerArchipelException {
		if (discountStatement == null) {
			prepareStatementCustomerSpecificPriceAndDiscount();
		}
		java.sql.Date validFrom = startDate != null ? startDate : new java.sql.Date(System.currentTimeMillis());
		Timestamp now = new Timestamp(System.currentTimeMillis());
		long user = getSysUserID();
		try {
			for (PreparedStatement stmt : priceStatements) {
				int i = 1;
				stmt.setLong(i++, newPlpcId);
				stmt.setDate(i++, validFrom);
				stmt.setLong(i++, user);
				stmt.setTimestamp(i++, now);
				stmt.setLong(i++, user);
				stmt.setTimestamp(i++, now);
				stmt.setLong(i++, sourcePlpcId);
				stmt.setDate(i++, validFrom);
				stmt.executeUpdate();
			}
			for (PreparedStatement stmt : customerPriceStatements) {
				int i = 1;
				stmt.setLong(i++, destinationCustomerId);
				stmt.setDate(i++, validFrom);
				stmt.setLong(i++, user);
				stmt.setTimestamp(i++, now);
				stmt.setLong(i++, user);
				stmt.setTimestamp(i++, now);
				stmt.setLong(i++, fromCustomerId);
				stmt.setLong(i++, productId);
				stmt.setLong(i++, sizeDefinitionId);
				stmt.setDate(i++, validFrom);
				stmt.setLong(i++, destinationCustomerId);
				stmt.executeUpdate();
			}
			int i = 1;
			discountStatement.setLong(i++, newPlpcId);
			discountStatement.setDate(i++, validFrom);
			discountStatement.setLong(i++, user);
			discountStatement.setTimestamp(i++, now);
			discountStatement.setLong(i++, sourcePlpcId);
			discountStatement.setDate(i++, validFrom);
			discountStatement.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/** The customer's delivery scheme of the given frequency (the lowest id), or -1 if it has none. */
	@Override
	public long getDEEDeliverySchemeID(long customerId, int frequency) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_DEE_DELIVERYSCHEME);
			stmt.setLong(1, customerId);
			stmt.setInt(2, frequency);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull()) {
					return id;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/** The delivery (billing) days of the row as ISO weekdays (1 Monday .. 7 Sunday), without the given day. */
	@Override
	public List<Integer> getPLPCBillingDaysExceptDay(long plpcId, int day) throws ServerArchipelException {
		List<Integer> days = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_BILLING_DAYS);
			stmt.setLong(1, plpcId);
			stmt.setInt(2, day);
			rs = stmt.executeQuery();
			while (rs.next()) {
				days.add(rs.getInt(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}
}
