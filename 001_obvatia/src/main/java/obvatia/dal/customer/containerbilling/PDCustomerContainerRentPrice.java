/*
 * Reads and writes customer-specific container rent prices in CUSTOMERCONTAINERRENTPRICE, where
 * each price row hangs under one container-bill-per-customer parent. The constructor hands the
 * insert, update and delete SQL to the PDPOChild base class, and createOrStore binds parameters
 * for both the insert and the update statement. The load methods take the shared connection from
 * Transaction, map each result row onto a CustomerContainerRentPrice, and close only the statement
 * and result set through DbUtils, leaving the connection open. Two queries join the customer's
 * price lists of type 13 to choose which price applies on a given date. Exceptions caught in the
 * load methods are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.containerbilling.CustomerContainerRentPrice;
import obvatia.bl.delivery.ContainerType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Repository bean for rent price rows whose parent is a ContainerBillPerCustomer.
 */
@Repository
public final class PDCustomerContainerRentPrice extends PDPOChild<CustomerContainerRentPrice> implements IPDCustomerContainerRentPrice {

    /**
     * Besides the statements given to the base class, it sets the inherited LOAD query and a lock
     * query whose FOR UPDATE holds a row lock on the price until the surrounding transaction ends.
     */
    public PDCustomerContainerRentPrice() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP"
                + " from CUSTOMERCONTAINERRENTPRICE where CUSTOMERCONTAINERRENTPRICE_ID = ? for update ";
    }

    /**
     * Returns every price of one parent in whatever order the database yields, since the query has
     * no ORDER BY.
     */
    @Override
    public ArrayList<CustomerContainerRentPrice> loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<CustomerContainerRentPrice> al = null;
        try {
            // The query does not select the parent column, so each price gets a new
            // ContainerBillPerCustomer built from parentID alone, carrying only its ID.
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);

            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<>();
            while (rs.next()) {
                int index = 1;
                CustomerContainerRentPrice customercontainerrentprice = new CustomerContainerRentPrice(rs.getLong(index++));

                customercontainerrentprice.setPrice(rs.getDouble(index++));
                customercontainerrentprice.setStartDate(rs.getDate(index++));
                customercontainerrentprice.setSystemUserID(rs.getLong(index++));
                customercontainerrentprice.setTimestamp(rs.getTimestamp(index++));
                customercontainerrentprice.setContainerBillperCustomer(new ContainerBillPerCustomer(parentID));

                al.add(customercontainerrentprice);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmtLoadAll);
        }
        return al;
    }

    /**
     * Returns the newest price whose start date is on or before currentDate, but only while the
     * customer has a type 13 price list active on that date (DATEACTIVE <= date < DATEINACTIVE);
     * returns null when nothing matches. Example: prices starting 1 Jan and 1 Mar, date 15 Feb:
     * the Mar price is filtered out and the Jan price is returned.
     */
    @Override
    public CustomerContainerRentPrice getActivePriceFromCustomerSpecific(long containerBillPerCustomerId, Date currentDate) throws ServerArchipelException {
        CustomerContainerRentPrice customerContainerRentPrice = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sql = """
                select CCRP.CUSTOMERCONTAINERRENTPRICE_ID,
                       CCRP.CONTAINERBILLPERCUSTOMER_ID,
                       CCRP.PRICE,
                       CCRP.STARTDATE,
                       CCRP.SYSTEMUSER_ID,
                       CCRP.TIMESTAMP
                  from CUSTOMERCONTAINERRENTPRICE CCRP
                  join CONTAINERBILLPERCUSTOMER CBPC
                    on CCRP.CONTAINERBILLPERCUSTOMER_ID = CBPC.CONTAINERBILLPERCUSTOMER_ID
                  join PRICELISTPERCUSTOMER PLC
                    on PLC.CUSTOMER_ID = CBPC.CUSTOMER_ID
                 where CCRP.CONTAINERBILLPERCUSTOMER_ID = ?
                   and PLC.PRICETYPE = 13
                   and CCRP.STARTDATE <= ?
                   and PLC.DATEACTIVE <= ?
                   and PLC.DATEINACTIVE > ? order by CCRP.STARTDATE desc fetch first row only""";
        try {
            stmt = con.prepareStatement(sql);
            // The same date is bound to the three date placeholders; the fourth and last parameter
            // is set without incrementing index.
            int index = 1;
            stmt.setLong(index++, containerBillPerCustomerId);
            stmt.setDate(index++, currentDate);
            stmt.setDate(index++, currentDate);
            stmt.setDate(index, currentDate);

            rs = stmt.executeQuery();

            // The join to price lists can repeat a price row, but FETCH FIRST ROW ONLY keeps one
            // row, so at most one object is built.
            if (rs.next()) {
                index = 1;
                customerContainerRentPrice = new CustomerContainerRentPrice(rs.getLong(index++));
                customerContainerRentPrice.setContainerBillperCustomer(new ContainerBillPerCustomer(rs.getLong(index++)));
                customerContainerRentPrice.setPrice(rs.getDouble(index++));
                customerContainerRentPrice.setStartDate(rs.getDate(index++));
                customerContainerRentPrice.setSystemUserID(rs.getLong(index++));
                customerContainerRentPrice.setTimestamp(rs.getTimestamp(index));
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return customerContainerRentPrice;
    }

    /**
     * Fills an object that already carries its ID; no matching row raises an SQLException with the
     * NO_DATA_FOUND state, which goes to the handler.
     */
    @Override
    public void load(CustomerContainerRentPrice customercontainerrentprice) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customercontainerrentprice.getID());

            rs = stmt.executeQuery();

            if (rs.next()) {
                // Column 1 is the ID the object already has, so reading starts at column 2.
                index = 2;
                customercontainerrentprice.setContainerBillperCustomer(new ContainerBillPerCustomer(rs.getLong(index++)));
                customercontainerrentprice.setPrice(rs.getDouble(index++));
                customercontainerrentprice.setStartDate(rs.getDate(index++));
                customercontainerrentprice.setSystemUserID(rs.getLong(index++));
                customercontainerrentprice.setTimestamp(rs.getTimestamp(index++));
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Binds one prepared statement for either operation, so stmt must come from getSQLInsert when
     * createOperation is true and from getSQLUpdate otherwise. Insert order: new ID, parent,
     * price, start date, user, timestamp; update order: parent, price, start date, user,
     * timestamp, then the ID for the WHERE clause. Returns the new ID on create and 0 on update.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, CustomerContainerRentPrice customercontainerrentprice, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int rows;
        int index = 1;
        if (createOperation) {
            try {
                // Any failure to get the next ID becomes an SQLException with a localized message,
                // and nothing is executed.
                id = super.getTableNextID("CUSTOMERCONTAINERRENTPRICE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is set on the object before the insert runs.
            customercontainerrentprice.setID(id);
            stmt.setLong(index++, customercontainerrentprice.getID());
        }

        stmt.setLong(index++, parentID);
        stmt.setDouble(index++, customercontainerrentprice.getPrice());
        stmt.setDate(index++, customercontainerrentprice.getStartDate());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the current time, not the object's timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index, customercontainerrentprice.getID());
        }
        rows = stmt.executeUpdate();
        // An update that matches no row raises NO_DATA_FOUND; an insert's row count is not
        // checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, CustomerContainerRentPrice customercontainerrentprice, long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, customercontainerrentprice, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerContainerRentPrice customercontainerrentprice, long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, customercontainerrentprice, sysUserID, false);
    }

    /**
     * Lists a customer's specific container rent prices with their container type; with
     * showOnlyActive only the current price per container type. Returns an empty list when no row
     * matches.
     */
    @Override
    public List<CustomerContainerRentPrice> getCustomerSpecificContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<CustomerContainerRentPrice> result = new ArrayList<>();

        try {
            String sqlStatement = getSQLCustomerSpecificContainerRentPricesForCustomer(showOnlyActive);
            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            // The language ID binds the first placeholder, which lies in the description subselect
            // that comes before the WHERE clause.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index, customerID);
            if (showOnlyActive) {
                // Index is incremented before each bind, so today's date fills placeholders 3, 4
                // and 5 of the active filter.
                for (int i = 0; i < 3; i++) {
                    index++;
                    stmt.setDate(index, Date.valueOf(LocalDate.now()));
                }
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;
                CustomerContainerRentPrice crp = new CustomerContainerRentPrice(rs.getLong(index++));
                crp.setPrice(rs.getDouble(index++));
                crp.setStartDate(rs.getDate(index++));
                crp.setSystemUserID(rs.getLong(index++));
                crp.setTimestamp(rs.getTimestamp(index++));

                // The container type gets its code and a description in the session language, and
                // is reached through the ContainerBillPerCustomer set on the price.
                ContainerType ct = new ContainerType(rs.getLong(index++));
                ct.setCode(rs.getString(index++));
                ct.addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));

                ContainerBillPerCustomer cbpc = new ContainerBillPerCustomer(rs.getLong(index++));
                cbpc.setContainerType(ct);

                crp.setContainerBillperCustomer(cbpc);
                // Priority and end date come from the price list row; the end date is the list's
                // DATEINACTIVE.
                crp.setPriority(rs.getInt(index++));
                crp.setEndDate(rs.getDate(index));

                result.add(crp);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Builds the query over the customer's own price lists (type 13 with no general price list),
     * numbering rows per container type from the newest start date down.
     */
    private String getSQLCustomerSpecificContainerRentPricesForCustomer(boolean showOnlyActive) {
        // In the plain query the ROW_NUMBER column is a thirteenth column that the reader never
        // reads, because mapping stops at column 12.
        String sqlStatement = """
                 select CCRP.CUSTOMERCONTAINERRENTPRICE_ID,
                       CCRP.PRICE,
                       CCRP.STARTDATE,
                       CCRP.SYSTEMUSER_ID,
                       CCRP.TIMESTAMP,
                       CT.CONTAINERTYPE_ID,
                       CT.CODE,
                """ + getCFsDescriptionSubSelect("CT.CONTAINERTYPE_ID", "CONTAINERTYPE") + """
                as DESCRIPTION,\s
                       CBPC.CONTAINERBILLPERCUSTOMER_ID,
                       PLC.PRIORITY,
                       PLC.DATEINACTIVE,
                       ROW_NUMBER() OVER(partition by CT.CONTAINERTYPE_ID order by CCRP.STARTDATE desc) as ROW_NUMBER
                  from CONTAINERBILLPERCUSTOMER CBPC
                  join CUSTOMERCONTAINERRENTPRICE CCRP
                    on CBPC.CONTAINERBILLPERCUSTOMER_ID = CCRP.CONTAINERBILLPERCUSTOMER_ID
                  join PRICELISTPERCUSTOMER PLC
                    on PLC.CUSTOMER_ID = CBPC.CUSTOMER_ID
                  join CONTAINERTYPE CT
                    on CBPC.CONTAINERTYPE_ID = CT.CONTAINERTYPE_ID
                 where CBPC.CUSTOMER_ID = ?
                   and PLC.PRICETYPE = 13
                   and PLC.GENERALPRICELIST_ID is null
                """;
        // The active filter continues the inner WHERE clause, since the base text ends right after
        // its last condition, and the outer select keeps row number 1 per container type. Example:
        // a type with prices starting Jan and Mar, today in Feb: Mar fails STARTDATE <= today, so
        // Jan is numbered 1 and returned.
        if (showOnlyActive) {
            return "with CONTAINERRENTPRICES as (" + sqlStatement + """
                       and CCRP.STARTDATE <= ?
                       and PLC.DATEACTIVE <= ?
                       and PLC.DATEINACTIVE > ?)\r
                    select CRP.CUSTOMERCONTAINERRENTPRICE_ID,
                           CRP.PRICE,
                           CRP.STARTDATE,
                           CRP.SYSTEMUSER_ID,
                           CRP.TIMESTAMP,
                           CRP.CONTAINERTYPE_ID,
                           CRP.CODE,
                           CRP.DESCRIPTION,
                           CRP.CONTAINERBILLPERCUSTOMER_ID,
                           CRP.PRIORITY,
                           CRP.DATEINACTIVE
                      from CONTAINERRENTPRICES CRP
                     where CRP.ROW_NUMBER = 1
                    """;
        }
        return sqlStatement;
    }

    /**
     * Prepares its own insert statement on the transaction's connection, closes it through
     * try-with-resources, and records the base class's current system user.
     */
    @Override
    public long createCustomerContainerRentPrice(CustomerContainerRentPrice customerContRentPrice, long parentID) throws SQLException {
        Connection conn = Transaction.getConnection();
        try (PreparedStatement stmt = conn.prepareStatement(getSQLInsert())) {
            return create(stmt, parentID, customerContRentPrice, getSysUserID());
        }
    }

    /**
     * The cast needs a CustomerContainerRentPrice, and a missing container bill gives a
     * NullPointerException.
     */
    @Override
    public long getParentID(PersistentObject po) {
        return ((CustomerContainerRentPrice) po).getContainerBillperCustomer().getID();
    }

    /**
     * The message is simply the price object's toString.
     */
    @Override
    public String getErrorMessage(PersistentObject po) {
        return ((CustomerContainerRentPrice) po).toString();
    }

    /**
     * Since 0 = 0 is always true, the parent ID is the only real filter; the column order here is
     * the order loadAll reads.
     */
    private static String getSQLSelectAll() {
        return " select CUSTOMERCONTAINERRENTPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP "
                + " from CUSTOMERCONTAINERRENTPRICE "
                + " where 0 = 0 "
                + " AND CONTAINERBILLPERCUSTOMER_ID = ? ";
    }

    /**
     * Serves both the inherited LOAD and load, which reads its columns by the position given here.
     */
    private static String getSQLSelectOneRecord() {
        return " select CUSTOMERCONTAINERRENTPRICE_ID, CONTAINERBILLPERCUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP "
                + " from CUSTOMERCONTAINERRENTPRICE "
                + " where CUSTOMERCONTAINERRENTPRICE_ID = ? ";
    }

    /**
     * The column order must match the binding order of the create branch in createOrStore.
     */
    private static String getSQLInsert() {
        return " insert into CUSTOMERCONTAINERRENTPRICE "
                + " (CUSTOMERCONTAINERRENTPRICE_ID, CONTAINERBILLPERCUSTOMER_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(6) + " )";
    }

    /**
     * The ID comes last, matching where createOrStore binds it on update.
     */
    private static String getSQLUpdate() {
        return " update CUSTOMERCONTAINERRENTPRICE "
                + " set  CONTAINERBILLPERCUSTOMER_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where CUSTOMERCONTAINERRENTPRICE_ID = ? ";
    }

    /**
     * Deletes a single price by its ID.
     */
    private static String getSQLDelete() {
        return " delete from CUSTOMERCONTAINERRENTPRICE  where CUSTOMERCONTAINERRENTPRICE_ID = ? ";
    }
}
