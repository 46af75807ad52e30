package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for the customer delivery scheme tables, with the customer as the parent of
 * each CustomerDeliveryScheme row in the PDPOChild sense, which is why getParentID hands back the
 * customer id. Its own fields are constant SQL texts, so all per-call state lives in local
 * statements and result sets. The parent's caching and generic loaders are reached through
 * inherited calls such as genericLoad, genericLoadInfo and genericCreate.
 */
@Repository
public final class PDCustomerDeliveryScheme extends PDPOChild<CustomerDeliveryScheme> implements IPDCustomerDeliveryScheme {

    /**
     * Removes every day row of one scheme for one customer; used by deleteCustomerDeliverySchemes.
     * storeCustomerDeliverySchemes runs the same text inline before reinserting the scheme's days.
     */
    private final static String REMOVEDELIVERSCHEME = "delete from CUSTOMERDELIVERYSCHEME where customer_id = ? and DELIVERYSCHEME_ID = ? ";
    /**
     * Removes every scheme row of one customer, whatever the day or scheme; used by
     * deleteCustomerDeliverySchemesForOneCustomer.
     */
    private final static String REMOVEDELIVERSCHEMEFORONECUSTOMER = "delete from CUSTOMERDELIVERYSCHEME where customer_id = ? ";
    /**
     * Insert for a new route stop with 18 columns and, through getParams(18), 18 placeholders.
     * createStoreRouteStop binds them strictly in this column order, so adding or moving a column
     * means changing the count and the binding sequence together.
     */
    private final String CREATEROUTESTOP = "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, CONTACTPERSON_ID, DELIVERYPOINT_ID, "
            + "SOILTICKETS,  ROUTELISTINSTRUCTIONS, RETURNROUTE_ID, SYSTEMUSER_ID, TIMESTAMP, STOPTYPE, INSTRUCTIONSSTARTDATE, INSTRUCTIONSENDDATE, "
            + " CHARGEDELIVERYFEE, DATEACTIVE, DATEINACTIVE, SORTSEQUENCE) "
            + " values (" + getParams(18) + ") ";
    /**
     * Update for an existing route stop. The final DATEACTIVE >= ? condition means the row is only
     * changed when its stored active date is on or after the newly computed active date; a route
     * stop whose stored active date lies earlier matches no row and stays as it is.
     */
    private final static String STOREROUTESTOP = "update ROUTESTOP set ROUTE_ID = ?, STOPNUMBER = ?, CUSTOMER_ID = ?, "
            + " DELIVERYPOINT_ID = ?, DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, RETURNROUTE_ID = ? where ROUTESTOP_ID = ? and DATEACTIVE >= ? ";
    /**
     * One customer delivery day per day and merchandise type. storeDeliveryDays binds it and skips
     * duplicate-key errors, so days kept by REMOVE_DELIVERYDAYS are not inserted twice.
     */
    private final static String ADD_DELIVERYDAY = "insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE, "
            + " DELIVERYTYPE, SYSTEMUSER_ID, TIMESTAMP) "
            + " values (?,?,?,?,?,?) ";
    /**
     * Deletes the customer's delivery days of one merchandise type, except days that still appear
     * in any CUSTOMERDELIVERYSCHEME row of that customer, whatever the scheme. Example: schemes
     * cover days 2 and 4 and the customer has delivery days 2, 4 and 6 of the type, so only day 6
     * is deleted.
     */
    private static final String REMOVE_DELIVERYDAYS = "delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ? and not exists (select b.day_id" +
            " from customerdeliveryscheme b " +
            " where b.customer_id = CUSTOMERDELIVERYDAY.customer_id and b.day_id = CUSTOMERDELIVERYDAY.day_id) ";


    /**
     * Hands the parent class the insert, update and delete statements for CUSTOMERDELIVERYSCHEME.
     * createOrStore and remove bind their parameters in exactly the placeholder order written
     * here, so these texts and those methods must change together.
     */
    public PDCustomerDeliveryScheme() {
        super("insert into CUSTOMERDELIVERYSCHEME (customer_id, day_id, deliveryscheme_id, systemuser_id, timestamp, active) values (?, ?, ?, ?, ?, ?) ",
                "update CUSTOMERDELIVERYSCHEME set systemuser_id = ?, timestamp = ? , active = ? "
                        + " where customer_id = ? and day_id = ? and deliveryscheme_id = ? ",
                "delete from CUSTOMERDELIVERYSCHEME where customer_id=? and DAY_ID=? and DELIVERYSCHEME_ID=? ");
        // LOAD is an inherited field set here; it reads the customer's rows ordered by scheme id,
        // with the customer id as its only parameter.
        LOAD = "select customer_id, day_id, deliveryscheme_id, systemuser_id, "
                + "timestamp , active from customerdeliveryscheme where customer_id = ? "
                + "order by deliveryscheme_id";
    }

    /**
     * Loads all the customer delivery schemes for the given customer The
     * customer delivery day is also loaded For every customer delivery day, all
     * routes and route stops are loaded
     *
     * @param parentID an ID of customerID where to load all the delivery
     *                 schemes from
     * @return ArrayList containing all the delivery schemes for the given
     * customer containing all info
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        // Delegates with loadRoutes true, which in turn passes stop type 0, so every route stop of
        // every scheme day is loaded in full.
        return loadAll(parentID, true);
    }

    /**
     * Loads all the customer delivery schemes for the given customer The
     * customer delivery day is also loaded
     *
     * @param parentID   an ID of customerID where to load all the delivery
     *                   schemes from
     * @param loadRoutes loads the route stops, if parameter is true
     * @return ArrayList containing all the delivery schemes for the given
     * customer containing all info
     */
    @Override
    public ArrayList loadAll(long parentID, boolean loadRoutes) throws ServerArchipelException {
        // Stop type 0 turns the stop type filter in loadRoutes off.
        return loadAll(parentID, loadRoutes, 0);
    }

    /**
     * Loads all the customer delivery schemes for the given customer The
     * customer delivery day is also loaded
     *
     * @param parentID   an ID of customerID where to load all the delivery
     *                   schemes from
     * @param loadRoutes loads the route stops, if parameter is true
     * @param stopType   the stop types ot not be retrieved (0 for all, positive
     *                   or negative value for filtering)
     * @return ArrayList containing all the delivery schemes for the given
     * customer containing all info
     */
    @Override
    public ArrayList loadAll(long parentID, boolean loadRoutes, int stopType) throws ServerArchipelException {
        // The connection belongs to the current Transaction and is not closed here; only the
        // statement and result set opened below are.
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList al = null;

        // Classes whose loads are cached while this method runs; the nested route and route stop
        // loads made for each row fetch the same routes, customers, addresses, delivery points and
        // opening hours again and again.
        List<Class<?>> cacheCls = Arrays.asList(RouteStop.class, Route.class, Customer.class, Address.class, DeliveryPoint.class, DeliveryPointOpeningHour.class);

        try {
            // Caching is started before the first query and stopped in the finally block below, so
            // the nested loads of every row share it and it is switched off however the loop ends.
            Transaction.startCaching(cacheCls);

            // Joins each scheme day of the customer with its scheme and day. The description
            // sub-select carries its own placeholder, bound first with the session language id,
            // which is why the customer id is parameter 2. Rows come ordered by scheme id and then
            // day id.
            sqlStatement = "SELECT A.DELIVERYSCHEME_ID,B.CODE," + getCFsDescriptionSubSelect("A.DELIVERYSCHEME_ID", "DELIVERYSCHEME") + ", B.FREQUENCY,B.OFFSETWEEK,A.DAY_ID,DAY.DAYNUMBER,A.SYSTEMUSER_ID,A.TIMESTAMP, A.ACTIVE " +
                    "FROM CUSTOMERDELIVERYSCHEME  A,DELIVERYSCHEME B, DAY " +
                    "WHERE A.DAY_ID = DAY.DAY_ID AND A.CUSTOMER_ID = ? " +
                    "AND A.DELIVERYSCHEME_ID = B.DELIVERYSCHEME_ID "
                    + " order by A.DELIVERYSCHEME_ID, A.DAY_ID ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, parentID);

            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next()) {

                long id = rs.getLong(1);
                // One object per row, not per scheme: a scheme delivered on three days yields
                // three CustomerDeliveryScheme objects with the same id, each holding a different
                // Day.
                CustomerDeliveryScheme customerdeliveryscheme = new CustomerDeliveryScheme(id);
                customerdeliveryscheme.setCode(rs.getString(2));
                // The description is read only in the session language, so the description list
                // has that single entry, which also serves as the user-language description.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(3));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                customerdeliveryscheme.setAllDescriptions(descr);
                customerdeliveryscheme.setDescriptionUserLang(dob.getDescription());
                customerdeliveryscheme.setFrequency(rs.getInt(4));
                customerdeliveryscheme.setOffsetWeek(rs.getInt(5));
                customerdeliveryscheme.setCustomerID(parentID);
                customerdeliveryscheme.setDay(new Day(rs.getLong(6)));
                customerdeliveryscheme.getDay().setDayNumber((byte) rs.getInt(7));
                // The light route stop list of this scheme day is loaded for every row, whatever
                // loadRoutes says; only the full route load below depends on the flag.
                customerdeliveryscheme.getDay().setRouteStops(getRouteStopsForDeliverySchemeAndDay(parentID, id, customerdeliveryscheme.getDay().getID()));
                customerdeliveryscheme.setSystemUserID(rs.getLong(8));
                customerdeliveryscheme.setTimestamp(rs.getTimestamp(9));
                // Active only for the exact value Y; N or null both give false.
                customerdeliveryscheme.setActive("Y".equals(rs.getString(10)));
                if (loadRoutes) {
                    // Full RouteStop objects through loadRoutes, with the caller's stop type
                    // filter and all details loaded.
                    customerdeliveryscheme.setAllRoutes(loadRoutes(parentID, id, customerdeliveryscheme.getDay().getID(), stopType, true));
                }
                al.add(customerdeliveryscheme);
            }
        } catch (Exception e) {
            // Failures go to ExceptionHandlerServer.handle; if control comes back, the caller gets
            // the rows built so far, or null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            // Stopping the cache sits in its own try so that the result set and statement are
            // closed even if stopCaching throws.
            try {
                Transaction.stopCaching();
            } finally {
                DbUtils.close(rs, stmt);
            }
        }
        return al;
    }


    @Override
    public void load(CustomerDeliveryScheme o) throws ServerArchipelException {
    }


    /**
     * method for creating or storing a customer delivery scheme to the customer
     *
     * @param stmt            the prepared statement to use
     * @param parentID        is the customerID
     * @param po              the object containing information on the customer
     *                        delivery scheme
     * @param sysUserID       the id of the system user saving the record
     * @param createOperation if true then the customerdeliveryscheme is created, else it is
     *                        stored
     * @return always 0
     * @throws Exception
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        // Nothing generates a key here, so the returned id is always 0.
        long id = 0L;
        int index = 1;

        CustomerDeliveryScheme customerdeliveryscheme = (CustomerDeliveryScheme) po;
        // For an insert the key columns come first, matching the constructor's insert text:
        // customer, day, scheme, then user, timestamp and active.
        if (createOperation) {
            stmt.setLong(index++, parentID);
            stmt.setLong(index++, customerdeliveryscheme.getDay().getID());
            stmt.setLong(index++, customerdeliveryscheme.getID());
        }
        // The user, a fresh timestamp and the Y/N active flag are bound in both modes; on an
        // update they are parameters 1 to 3.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, customerdeliveryscheme.isActive() ? "Y" : "N");

        // For an update the key columns go last, into the where clause, as parameters 4 to 6.
        if (!createOperation) {
            stmt.setLong(index++, parentID);
            stmt.setLong(index++, customerdeliveryscheme.getDay().getID());
            stmt.setLong(index++, customerdeliveryscheme.getID());
        }
        int rows = stmt.executeUpdate();

        // An update that matched no row is reported as an SQLException carrying the NO_DATA_FOUND
        // code; an insert is not checked this way.
        if (!createOperation && rows == 0) {
            throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }


    @Override
    public long create(PreparedStatement stmt, long parentID, CustomerDeliveryScheme customerdeliveryscheme, long sysUserID) throws Exception {
        // Create mode: the key columns are bound before user, timestamp and active.
        return createOrStore(stmt, parentID, customerdeliveryscheme, sysUserID, true);
    }


    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerDeliveryScheme customerdeliveryscheme, long sysUserID) throws Exception {
        // Store mode: an update that touches no row raises the NO_DATA_FOUND SQLException to the
        // caller.
        createOrStore(stmt, parentID, customerdeliveryscheme, sysUserID, false);
    }

    /**
     * Removes a CustomerDeliveryScheme
     *
     * @param customer_id
     * @param day_id
     * @param deliveryscheme_id
     * @throws ServerArchipelException
     */
    @Override
    public void removeCustomerDeliveryScheme(long customer_id, long day_id, long deliveryscheme_id) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The inherited REMOVE statement, bound with customer, day and scheme in that order,
            // as in the delete text given to the parent.
            stmt = con.prepareStatement(REMOVE);

            stmt.setLong(1, customer_id);
            stmt.setLong(2, day_id);
            stmt.setLong(3, deliveryscheme_id);

            int rows = stmt.executeUpdate();
            // A missing row becomes an SQLException with NO_DATA_FOUND, which the catch below
            // passes to ExceptionHandlerServer.handle like any other failure.
            if (rows == 0) {
                throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {

            DbUtils.close(stmt);
        }
    }


    /**
     * Removes a CustomerDeliveryScheme
     *
     * @param stmt
     * @param parentID is the customerID
     * @param po       the object containing information on the customer delivery
     *                 scheme
     * @throws SQLException
     */
    @Override
    protected void remove(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po) throws SQLException {
        // Same key order as removeCustomerDeliveryScheme, but the caller's statement is used and
        // the customer id comes from the parent argument rather than the object.
        CustomerDeliveryScheme csc = po;
        stmt.setLong(1, parentID);
        stmt.setLong(2, csc.getDay().getID());
        stmt.setLong(3, csc.getID());

        int result = stmt.executeUpdate();
        // Unlike removeCustomerDeliveryScheme, the NO_DATA_FOUND SQLException is thrown straight
        // to the caller instead of going through ExceptionHandlerServer.handle.
        if (result < 1) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    @Override
    public long getParentID(PersistentObject po) {
        // The parent of a scheme row is its customer.
        CustomerDeliveryScheme customerdeliveryscheme = (CustomerDeliveryScheme) po;
        return customerdeliveryscheme.getCustomerID();
    }


    @Override
    public String getErrorMessage(PersistentObject po) {
        CustomerDeliveryScheme customerdeliveryscheme = (CustomerDeliveryScheme) po;
        // The object's own toString text serves as the error message.
        return customerdeliveryscheme.toString();
    }


    @Override
    public boolean storeCustomerDeliverySchemes(long customerID, long deliverySchemeID, ArrayList deliverySchemes, boolean create, Date customerDateActive) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        CustomerDeliveryScheme cds = null;
        // One timestamp is shared by every row inserted in this call.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        boolean isNewRSCreated = false;

        try {

            // Replace semantics: all day rows of this scheme for the customer are deleted first,
            // and the loop below reinserts one row per entry. Example: a scheme on days 1 and 3
            // saved with entries for days 1 and 5 ends with rows for days 1 and 5.
            stmt = con.prepareStatement("delete from CUSTOMERDELIVERYSCHEME where customer_id = ? and DELIVERYSCHEME_ID = ? ");
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            stmt.execute();
            DbUtils.close(stmt);

            // A null list leaves the scheme with no day rows at all and stores no routes.
            if (deliverySchemes == null) {
                return isNewRSCreated;
            }

            // The inherited CREATE statement; the scheme id comes from the method argument, not
            // from the entry, so every entry is stored under deliverySchemeID.
            stmt = con.prepareStatement(CREATE);
            Iterator it = deliverySchemes.iterator();
            while (it.hasNext()) {

                cds = (CustomerDeliveryScheme) it.next();
                stmt.setLong(1, customerID);
                stmt.setLong(2, cds.getDay().getID());
                stmt.setLong(3, deliverySchemeID);
                stmt.setLong(4, getSysUserID());
                stmt.setTimestamp(5, sysDate);
                stmt.setString(6, cds.isActive() ? "Y" : "N");

                stmt.execute();
                // Routes of each entry are stored right after its day row; isNewRSCreated turns
                // true once any call reports a new route stop and then stays true.
                boolean isnewRSC = storeRoutes(customerID, deliverySchemeID, cds.getAllRoutes(), customerDateActive);
                if (isnewRSC && !isNewRSCreated) {
                    isNewRSCreated = true;
                }
            }
            // Only when updating an existing customer are route stops without any scheme link
            // removed, after all entries and their routes have been stored.
            if (!create) {
                deleteNotNecessaryRouteStop(customerID);
            }


        } catch (SQLException sqle) {
            // Failures go to ExceptionHandlerServer.handle; if control returns, the flag gathered
            // so far is returned.
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
        return isNewRSCreated;
    }


    /**
     * Loads all customer delivery day and routes for the given
     * CustomerDeliveryScheme
     *
     * @param customerID
     * @param deliverySchemeID the ID of the CustomerDeliveryScheme to load the info
     *                         for
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID) throws ServerArchipelException {
        // Delegates with minimalInfo false, so each day's route stops are loaded through
        // loadRoutes with full details.
        return getCustomerDeliverySchemePerWeek(customerID, deliverySchemeID, false);
    }

    /**
     * Loads all customer delivery day and routes for the given
     * CustomerDeliveryScheme
     *
     * @param customerID
     * @param deliverySchemeID the ID of the CustomerDeliveryScheme to load the info
     *                         for
     * @param minimalInfo      if true then only the minimal route stop information is loaded
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID, boolean minimalInfo) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Every day row of the given scheme for the customer, with its day number and active
            // flag; there is no ORDER BY, so the day order is the database's.
            sqlStatement = "SELECT A.DAY_ID, DAY.DAYNUMBER, A.ACTIVE " +
                    "FROM CUSTOMERDELIVERYSCHEME  A,DAY " +
                    "WHERE A.DAY_ID = DAY.DAY_ID AND A.CUSTOMER_ID = ? " +
                    "AND A.DELIVERYSCHEME_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);

            rs = stmt.executeQuery();

            // The scheme's own data are filled by the inherited genericLoadInfo, loaded as a
            // DeliveryScheme.
            CustomerDeliverySchemePerWeek cdsw = new CustomerDeliverySchemePerWeek(deliverySchemeID);
            genericLoadInfo(cdsw, DeliveryScheme.class);

            // Ends up holding the active flag of whichever day row the loop reads last, and stays
            // false when there are no rows; that single value becomes both active flags of the
            // result.
            boolean isActive = false;
            while (rs.next()) {
                Day day = new Day(rs.getLong(1));
                day.setDayNumber((byte) rs.getInt(2));
                day.setActiveCustomerDeliveryDay("Y".equals(rs.getString(3)));

                cdsw.addDay(day);
                isActive = day.isActiveCustomerDeliveryDay();
                // Route stops of each day are appended to one list on the result, not kept per
                // day; minimalInfo chooses the single-query loader over the per-stop generic
                // loads.
                cdsw.addRoutes(minimalInfo ? loadRoutesMinimalInfo(customerID, deliverySchemeID, day.getID()) : loadRoutes(customerID, deliverySchemeID, day.getID()));
            }

            cdsw.setActive(isActive);
            cdsw.setCustomerDeliverySchemeActive(isActive);

            return cdsw;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If ExceptionHandlerServer.handle returns, the caller gets null.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Delete the customerdeliveryscheme
     *
     * @param customerID
     * @param deliverySchemeID
     * @throws ServerArchipelException
     */
    @Override
    public void deleteCustomerDeliverySchemes(long customerID, long deliverySchemeID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(REMOVEDELIVERSCHEME);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            // Removes the customer's rows for the scheme on all days; zero deleted rows is not
            // treated as an error here.
            stmt.execute();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void deleteCustomerDeliverySchemesForOneCustomer(long customerID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            stmt = con.prepareStatement(REMOVEDELIVERSCHEMEFORONECUSTOMER);
            stmt.setLong(1, customerID);
            // Zero deleted rows is not treated as an error.
            stmt.execute();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Delete from customerdeliveryday, deliveryday and productdeliveryday
     *
     * @param customerID
     * @param deliverySchemeID
     * @throws ServerArchipelException
     */
    @Override
    public void deleteCustomerDeliveryDays(long customerID, long deliverySchemeID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Step 1: deletes every delivery day of the customer whose day is not covered by a
            // scheme other than deliverySchemeID. Example: scheme 7 covers days 1 and 3 and scheme
            // 8 covers day 3, so deleting for 7 removes day 1 and keeps day 3; a delivery day that
            // no scheme covers at all is removed too.
            sqlStatement = "delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and not exists (select DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMERDELIVERYSCHEME.CUSTOMER_ID = CUSTOMERDELIVERYDAY.CUSTOMER_ID and CUSTOMERDELIVERYSCHEME.DAY_ID = CUSTOMERDELIVERYDAY.DAY_ID and CUSTOMERDELIVERYSCHEME.DELIVERYSCHEME_ID <> ?)";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            stmt.executeUpdate();
            stmt.close();

            // Step 2: the same rule for DELIVERYDAY rows of the customer's departments, checked
            // against the customer's schemes other than deliverySchemeID; the customer id is bound
            // twice, once for the department and once for the scheme check.
            sqlStatement = "delete from DELIVERYDAY where exists (select * from DEPARTMENT where DEPARTMENT.DEPARTMENT_ID = DELIVERYDAY.DEPARTMENT_ID and CUSTOMER_ID = ?) and not exists (select DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMERDELIVERYSCHEME.CUSTOMER_ID = ? and CUSTOMERDELIVERYSCHEME.DAY_ID = DELIVERYDAY.DAY_ID and CUSTOMERDELIVERYSCHEME.DELIVERYSCHEME_ID <> ?)";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, customerID);
            stmt.setLong(3, deliverySchemeID);
            stmt.executeUpdate();
            stmt.close();

            // Step 3: product delivery days of the customer's product lists are deleted when their
            // day no longer has a CUSTOMERDELIVERYDAY row, so this has to run after step 1, whose
            // deletions it depends on.
            sqlStatement = "delete from PRODUCTDELIVERYDAY where " +
                    "exists (select * from PRODUCTLISTPERCUSTOMER where " +
                    "PRODUCTDELIVERYDAY.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID " +
                    "and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ?) and " +
                    "not exists (select DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMERDELIVERYDAY.CUSTOMER_ID = ? and CUSTOMERDELIVERYDAY.DAY_ID = PRODUCTDELIVERYDAY.DAY_ID) " +
                    "    ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, customerID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /**
     * Delete the routestops and the deliveryschemesperstop information
     *
     * @param customerID
     * @param deliverySchemeID
     * @throws ServerArchipelException
     */
    @Override
    public void deleteRouteStops(long customerID, long deliverySchemeID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Clears the stop references to each of the customer's route stops that is linked to
            // no scheme other than deliverySchemeID, so no stop row still points at a route stop
            // the next statement deletes. A route stop with no links at all qualifies as well.
            sqlStatement = "update stop set routestop_id = null where routestop_id in  " +
                    "(select routestop_id from routestop a where a.customer_id = ?  " +
                    "and not exists (select b.day_id from deliveryschemesperstop b where b.customer_id = a.customer_id and b.routestop_id = a.routestop_id and  " +
                    "b.deliveryscheme_id <> ?))";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            stmt.executeUpdate();

            // Deletes those same route stops; it runs after the stop update so their references
            // are already gone.
            sqlStatement = "delete from routestop where customer_id = ?  " +
                    "and not exists (select b.day_id from deliveryschemesperstop b where b.customer_id = routestop.customer_id and b.routestop_id = routestop.routestop_id and  " +
                    "b.deliveryscheme_id <> ?)";

            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Delete the routestops and the deliveryschemesperstop information
     *
     * @param customerID
     * @param dayID
     * @param deliverySchemeID
     * @throws ServerArchipelException
     */
    @Override
    public void deleteRouteStops(long customerID, long dayID, long deliverySchemeID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Day-limited variant: only route stops on routes driving on dayID count, and a link
            // to another scheme only keeps the reference when it is on that same driving day.
            sqlStatement = "update stop set routestop_id = null where routestop_id in  " +
                    "(select rs.routestop_id from routestop rs, route r where rs.customer_id = ? and rs.route_id = r.route_id and r.drivingday_id = ? " +
                    "and not exists (select dsps.day_id from deliveryschemesperstop dsps where dsps.customer_id = rs.customer_id and dsps.routestop_id = rs.routestop_id and dsps.day_id = r.drivingday_id " +
                    "and dsps.deliveryscheme_id <> ?))";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, deliverySchemeID);
            stmt.executeUpdate();

            // Deletes route stops of the customer on routes driving on dayID that have no link to
            // another scheme; here a link to another scheme on any day keeps the route stop. The
            // parameter order is customer, scheme, day.
            sqlStatement = "delete from routestop  where customer_id = ? " +
                    "and not exists (select dsps.day_id from deliveryschemesperstop dsps where dsps.customer_id = routestop.customer_id and dsps.routestop_id = routestop.routestop_id and " +
                    "dsps.deliveryscheme_id <> ?) and exists (select * from route where route.route_id = routestop.route_id and route.drivingday_id = ?)";

            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            stmt.setLong(3, dayID);
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /**
     * Detaches one route stop from one scheme and removes the route stop itself once no other
     * scheme uses it. The day of the link is the driving day of the stop's route, so
     * route.getRoute().getDrivingDay() must be set.
     */
    public void deleteSpecificRouteStop(long customerID, long deliverySchemeID, RouteStop route)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Step 1 removes only this scheme's link for the stop's driving day; links of other
            // schemes stay.
            sqlStatement = "delete from deliveryschemesperstop where customer_id = ?  " +
                    "and deliveryscheme_id = ? and routestop_id = ? and day_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            stmt.setLong(3, route.getID());
            stmt.setLong(4, route.getRoute().getDrivingDay().getID());
            stmt.executeUpdate();
            DbUtils.close(stmt);

            // Step 2 clears stop rows that point at this route stop when no other scheme links it;
            // the stop's customer_link_id is matched against the link's customer.
            sqlStatement = "update stop set routestop_id = null where routestop_id = ?  " +
                    "and not exists (select b.day_id from deliveryschemesperstop b where b.customer_id = stop.customer_link_id " +
                    "and b.routestop_id = stop.routestop_id and  b.deliveryscheme_id <> ?)";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, route.getID());
            stmt.setLong(2, deliverySchemeID);
            stmt.executeUpdate();
            DbUtils.close(stmt);

            // Step 3 deletes the route stop under the same condition, after its stop references
            // were cleared.
            sqlStatement = "delete from routestop where routestop_id = ?  " +
                    "and not exists (select b.day_id from deliveryschemesperstop b where b.customer_id = routestop.customer_id and b.routestop_id = routestop.routestop_id and  " +
                    "b.deliveryscheme_id <> ?)";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, route.getID());
            stmt.setLong(2, deliverySchemeID);
            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /**
     * Removes every route stop of the customer that has no DELIVERYSCHEMESPERSTOP link left,
     * clearing the rows that refer to them first. storeCustomerDeliverySchemes calls it after an
     * update, once routes have been deleted and relinked.
     */
    public void deleteNotNecessaryRouteStop(long customerID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {

            // Stop rows pointing at an unlinked route stop of the customer lose that reference.
            sqlStatement = "update stop set routestop_id = null where routestop_id in  " +
                    "(select routestop_id from routestop a where a.customer_id = ?  " +
                    "and not exists (select b.day_id from deliveryschemesperstop b where b.customer_id = a.customer_id and b.routestop_id = a.routestop_id ))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.executeUpdate();
            DbUtils.close(stmt);

            // Work orders pointing at an unlinked route stop of the customer lose the same
            // reference.
            sqlStatement = "update workorder set routestop_id = null where routestop_id in " +
                    "(select routestop_id from routestop a where a.customer_id = ?  " +
                    "and not exists (select b.day_id from deliveryschemesperstop b where b.customer_id = a.customer_id and b.routestop_id = a.routestop_id ))";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.executeUpdate();
            DbUtils.close(stmt);

            // The customer's unlinked route stops also lose their MOVEDROUTESTOP_ID before
            // deletion.
            sqlStatement = "update ROUTESTOP RS set RS.MOVEDROUTESTOP_ID = null \n" +
                    "where RS.MOVEDROUTESTOP_ID is not null \n" +
                    "and RS.CUSTOMER_ID = ? \n" +
                    "and not exists \n" +
                    "(select DS.DAY_ID from DELIVERYSCHEMESPERSTOP DS \n" +
                    "where DS.CUSTOMER_ID = RS.CUSTOMER_ID and DS.ROUTESTOP_ID = RS.ROUTESTOP_ID)";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.executeUpdate();
            DbUtils.close(stmt);

            // Last, the unlinked route stops themselves are deleted; the updates above run first
            // so stop and work order rows no longer point at the route stops deleted here.
            sqlStatement = "delete from routestop where customer_id = ?  " +
                    "and not exists (select b.day_id from deliveryschemesperstop b where b.customer_id = routestop.customer_id and b.routestop_id = routestop.routestop_id )";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    /**
     * Get all the routestops for a specific customerID and deliveryscheme ID
     *
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @return List containing all the different routestops available for
     * customer with customerID
     * @throws ServerArchipelException
     */
    public ArrayList loadRoutes(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
        // Stop type 0 and full details: every linked route stop, each loaded completely.
        return loadRoutes(customerID, deliverySchemeID, dayID, 0, true);
    }


    /**
     * Get all the routestops for a specific customerID and deliveryscheme ID
     *
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @param stopType         the stop types not to be retrieved, 0 for all
     * @param loadAllDetails   if true then all the information about the routestop is
     *                         returned , else only summary attributes are returned
     * @return List containing all the different routestops available for
     * customer with customerID
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList loadRoutes(long customerID, long deliverySchemeID, long dayID, int stopType, boolean loadAllDetails) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = new ArrayList();
        try {
            // Route stops of the customer linked to the scheme on the given day through
            // DELIVERYSCHEMESPERSTOP; only ids are read here, the rest comes from the generic
            // loaders.
            String sqlStatement = "select A.ROUTESTOP_ID from ROUTESTOP A,DELIVERYSCHEMESPERSTOP B where A.CUSTOMER_ID = ? AND B.CUSTOMER_ID = A.CUSTOMER_ID AND A.ROUTESTOP_ID = B.ROUTESTOP_ID AND B.DELIVERYSCHEME_ID = ? AND B.DAY_ID = ? ";
            if (stopType != 0) {
                // A positive stopType keeps only that stop type, a negative one keeps all but its
                // absolute value. Example: 3 gives STOPTYPE = 3, -3 gives STOPTYPE <> 3.
                sqlStatement += " AND A.STOPTYPE " + (stopType > 0 ? " = " : " <> ") + " ? ";
            }
            // Sorted by route, customer, stop number, delivery point with null treated as 0, and
            // then active date.
            sqlStatement += " ORDER BY A.ROUTE_ID, A.CUSTOMER_ID, A.STOPNUMBER, NVL(A.DELIVERYPOINT_ID,0), A.DATEACTIVE";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, deliverySchemeID);
            stmt.setLong(idx++, dayID);
            if (stopType != 0) {
                // Binds the absolute value, matching the operator chosen above.
                stmt.setInt(idx++, stopType > 0 ? stopType : (-1) * stopType);
            }
            rs = stmt.executeQuery();
            RouteStop routeStop;
            while (rs.next()) {
                routeStop = new RouteStop(rs.getLong(1));
                // Marks the stop with db flag U; in storeRoutes that flag sends a stop to
                // createStoreRouteStop.
                routeStop.setDbFlag('U');
                // Full details call genericLoad on the stop; otherwise only genericLoadInfo runs
                // on it.
                if (loadAllDetails) {
                    genericLoad(routeStop);
                    // with its route's driving day, the day its scheme links are stored and removed under
                    genericLoadInfo(routeStop.getRoute());
                } else {
                    genericLoadInfo(routeStop);
                }
                all.add(routeStop);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // If ExceptionHandlerServer.handle returns, the caller gets null rather than a partial
            // list.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return all;
    }


    /**
     * Get all the needed attributes of routestops for a specific customerID and deliveryscheme ID
     *
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @return List containing all the different routestops available for
     * customer with customerID
     * @throws ServerArchipelException
     */
    public ArrayList loadRoutesMinimalInfo(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = new ArrayList();
        try {
            // One join returns the route stop columns together with the route's driving day,
            // number, description, plant and scheme, so each row needs only one more load, for the
            // driving day. There is no ORDER BY here, unlike loadRoutes.
            String sqlStatement = "select A.ROUTESTOP_ID,\n" +
                    "A.ROUTE_ID,\n" +
                    "A.Stopnumber,\n" +
                    "A.Contactperson_Id,\n" +
                    "A.Deliverypoint_Id,\n" +
                    "A.SOILTICKETS,\n" +
                    "A.Returnroute_Id,\n" +
                    "A.Systemuser_Id,\n" +
                    "A.TIMESTAMP,\n" +
                    "A.Stoptype,\n" +
                    "A.TRAVELMINUTES,\n" +
                    "A.Serviceminutes,\n" +
                    "A.Expectedsortpercentage,\n" +
                    "A.Containerno,\n" +
                    "A.Chargedeliveryfee,\n" +
                    "A.Instructionsstartdate,\n" +
                    "A.Instructionsenddate, A.ROUTELISTINSTRUCTIONS,\n" +
                    "C.Drivingday_Id,\n" +
                    "C.ROUTENUMBER,\n" +
                    "C.DESCRIPTION,\n" +
                    "C.PLANT_ID,C.deliveryscheme_id\n" +
                    "  from ROUTESTOP A, DELIVERYSCHEMESPERSTOP B,ROUTE C\n" +
                    " where A.CUSTOMER_ID = ?\n" +
                    "   AND B.CUSTOMER_ID = A.CUSTOMER_ID\n" +
                    "   AND A.ROUTESTOP_ID = B.ROUTESTOP_ID\n" +
                    "   AND A.Route_Id = C.Route_Id \n" +
                    "   AND B.DELIVERYSCHEME_ID = ?\n" +
                    "   AND B.DAY_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, deliverySchemeID);
            stmt.setLong(idx++, dayID);
            rs = stmt.executeQuery();
            RouteStop routeStop;
            while (rs.next()) {
                routeStop = new RouteStop(rs.getLong(1));
                routeStop.setDbFlag('U');
                // Route and return route are id-only objects filled from this row; the customer is
                // the method's argument.
                routeStop.setRoute(new Route(rs.getLong(2)));
                routeStop.setStopNumber(rs.getInt(3));
                routeStop.setCustomer(new Customer(customerID));
                // wasNull tells a stored null apart from 0: a null contact person or delivery
                // point becomes null on the stop.
                long contactPersonID = rs.getLong(4);
                if (!rs.wasNull()) {
                    routeStop.setContactPerson(new ContactPerson(contactPersonID));
                } else {
                    routeStop.setContactPerson(null);
                }
                long deliveryPoint = rs.getLong(5);
                if (!rs.wasNull()) {
                    routeStop.setDeliveryPoint(new DeliveryPoint(deliveryPoint));
                } else {
                    routeStop.setDeliveryPoint(null);
                }
                routeStop.setSoilTickets(rs.getInt(6));
                // Unlike contact person and delivery point, the return route is always set; a null
                // RETURNROUTE_ID gives a Route with id 0.
                routeStop.setReturnRoute(new Route(rs.getLong(7)));
                routeStop.setSystemUserID(rs.getLong(8));
                routeStop.setTimestamp(rs.getTimestamp(9));
                routeStop.setStopType(rs.getInt(10));
                routeStop.setTravelMinutes(rs.getInt(11));
                routeStop.setServiceMinutes(rs.getInt(12));
                routeStop.setExpectedSortPercentage(rs.getInt(13));
                routeStop.setContainerNumber(rs.getString(14));
                routeStop.setDeliveryFee(rs.getInt(15));
                routeStop.setInstructionsStartDate(rs.getDate(16));
                routeStop.setInstructionsEndDate(rs.getDate(17));
                // The route list instructions column is read as a character stream and turned into
                // a string.
                routeStop.setRoutListInstructions(getStrFromReader(rs.getCharacterStream(18)));
                routeStop.getRoute().setDrivingDay(new Day(rs.getLong(19)));
                routeStop.getRoute().setRouteNumber(rs.getInt(20));
                routeStop.getRoute().setDescription(rs.getString(21));
                routeStop.getRoute().setPlant(new Plant(rs.getLong(22)));
                routeStop.getRoute().setDeliveryScheme(new DeliveryScheme(rs.getLong(23)));
                // Only the driving day is loaded further, through genericLoadInfo.
                genericLoadInfo(routeStop.getRoute().getDrivingDay());
                all.add(routeStop);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return all;
    }

    /**
     * Method for storing the Routestops belonging to customerID and
     * deliveryschemeid
     *
     * @param customerID
     * @param deliverySchemeID
     * @param routes
     * @param customerDateActive
     * @return true if a new route stop was created
     * @throws ServerArchipelException
     */
    public boolean storeRoutes(long customerID, long deliverySchemeID, List<?> routes, Date customerDateActive)
            throws ServerArchipelException {
        boolean isNewRouteStopCreated = false;
        // A null list stores nothing and reports no new route stop.
        if (routes == null) {
            return isNewRouteStopCreated;
        }

        boolean isnewRSC = false;
        Iterator<?> it = routes.iterator();

        RouteStop route;
        while (it.hasNext()) {
            route = (RouteStop) it.next();
            // Each stop is tied to the customer before dispatch, so the lookups and inserts below
            // use this customer.
            route.setCustomer(new Customer(customerID));
            switch (route.getDbFlag()) {
                case 'D':
                    deleteSpecificRouteStop(customerID, deliverySchemeID, route);
                    break;
                case 'I':
                    isnewRSC = createStoreRouteStop(customerID, deliverySchemeID, route, customerDateActive);
                    // Once true, the result stays true for the rest of the list.
                    if (isnewRSC && !isNewRouteStopCreated) {
                        isNewRouteStopCreated = true;
                    }
                    break;
                case 'U':
                    isnewRSC = createStoreRouteStop(customerID, deliverySchemeID, route, customerDateActive);
                    if (isnewRSC && !isNewRouteStopCreated) {
                        isNewRouteStopCreated = true;
                    }
                    break;
                case 'X':
                    createDeliverySchemesPerStop(customerID, deliverySchemeID, route);
                    break;
                default:
                    break;
            }
        }
        return isNewRouteStopCreated;
    }

    /**
     * Loads RouteStop id for the specified route for active RouteStop (i.e.
     * date in future)
     *
     * @param customerID customer id
     * @param route      the reference route used for route stop creation
     * @return RouteStop id
     * @throws ServerArchipelException
     */
    public long getRouteStop(long customerID, RouteStop route) throws ServerArchipelException {
        // Delegates with onlyActive true, so only route stops whose inactive date lies after today
        // are found.
        return getRouteStop(customerID, route, true);
    }

    /**
     * Loads RouteStop id for the specified route
     *
     * @param customerID customer id
     * @param route      tne reference route used for route stop creation
     * @param onlyActive if set true then only route stop with inactive date in
     *                   future for are taken into account, else all route stops
     * @return RouteStop id
     * @throws ServerArchipelException
     */
    public long getRouteStop(long customerID, RouteStop route, boolean onlyActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            DeliveryPoint deliveryPoint = route.getDeliveryPoint();

            // Looks the stop up by route, customer and stop number, plus the delivery point;
            // without one, only rows whose delivery point is null or 0 match.
            sqlStatement = "SELECT RS.ROUTESTOP_ID " +
                    "FROM ROUTESTOP RS " +
                    "WHERE RS.ROUTE_ID = ? AND RS.CUSTOMER_ID = ? AND RS.STOPNUMBER = ? " +
                    (deliveryPoint != null ? "AND RS.DELIVERYPOINT_ID = ?" : "AND nvl(RS.DELIVERYPOINT_ID, 0) = 0");

            if (onlyActive) {
                // Compares DATEINACTIVE with today; createStoreRouteStop passes onlyActive false,
                // so it also finds route stops already inactive.
                sqlStatement += " AND RS.DATEINACTIVE > ?";
            }
            // With several matches the one with the earliest active date is returned.
            sqlStatement += " ORDER BY RS.DATEACTIVE";

            stmt = con.prepareStatement(sqlStatement);
            int stmtIdx = 1;

            stmt.setLong(stmtIdx++, route.getRoute().getID());
            stmt.setLong(stmtIdx++, customerID);
            stmt.setLong(stmtIdx++, route.getStopNumber());
            if (deliveryPoint != null) {
                stmt.setLong(stmtIdx++, deliveryPoint.getID());
            }
            if (onlyActive) {
                stmt.setDate(stmtIdx++, new Date(System.currentTimeMillis()));
            }

            rs = stmt.executeQuery();

            if (!rs.next()) {
                // 0 signals that no route stop matched; createStoreRouteStop then takes the insert
                // path.
                return 0L;
            }

            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // The same 0 is returned if ExceptionHandlerServer.handle returns after a failure.
            return 0L;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // Creates or stores routestop for each customer and delivery scheme.
    // If the routestop id exists an update is done.
    public boolean createStoreRouteStop(long customerID, long deliverySchemeID, RouteStop routeStop, Date customerDateActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        boolean isCreate = false;
        PreparedStatement stmt = null;
        try {

            // Insert or update is decided by this lookup, not by the stop's db flag: an existing
            // route stop with the same route, customer, stop number and delivery point is updated,
            // whatever its active dates.
            long id = getRouteStop(customerID, routeStop, false);
            if (id == 0) {
                isCreate = true;
                stmt = con.prepareStatement(CREATEROUTESTOP);
                try {
                    // A new key comes from getTableNextID for ROUTESTOP; a failure there becomes
                    // an SQLException with the resource bundle message, handled by the catch
                    // below.
                    id = getTableNextID(con, "ROUTESTOP");
                } catch (Exception ex) {
                    throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
                }
                // The new id is bound as parameter 1 and copied onto the stop, so the scheme link
                // created afterwards refers to it; the bind below repeats it with the same value.
                stmt.setLong(1, id);
                routeStop.setID(id);
            } else {
                isCreate = false;
                // On update the stop takes the id found by the lookup, which the link created
                // afterwards uses.
                routeStop.setID(id);
                stmt = con.prepareStatement(STOREROUTESTOP);
            }

            int index = 1;
            if (isCreate) {
                stmt.setLong(index++, routeStop.getID());
            }
            // Route, stop number and customer are parameters 2 to 4 on insert and 1 to 3 on
            // update, following each statement's column order.
            stmt.setLong(index++, routeStop.getRoute().getID());
            stmt.setInt(index++, routeStop.getStopNumber());
            stmt.setLong(index++, customerID);

            // Computed once and used for the active date, for the instructions start date and, on
            // update, for the DATEACTIVE >= ? condition.
            Date routeStopDateActive = getRouteStopDateActive(routeStop, customerDateActive);

            if (isCreate) {
                // A missing contact person or delivery point is stored as SQL NULL rather than 0.
                if (routeStop.getContactPerson() == null) {
                    stmt.setNull(index++, Types.NUMERIC);
                } else {
                    stmt.setLong(index++, routeStop.getContactPerson().getID());
                }
                if (routeStop.getDeliveryPoint() == null) {
                    stmt.setNull(index++, Types.NUMERIC);
                } else {
                    stmt.setLong(index++, routeStop.getDeliveryPoint().getID());
                }
                stmt.setInt(index++, routeStop.getSoilTickets());
                if (routeStop.getRoutListInstructions() != null) {
                    // The instructions go in as a character stream of their full length; null
                    // becomes a CLOB NULL.
                    stmt.setCharacterStream(index++, new StringReader(routeStop.getRoutListInstructions()), routeStop.getRoutListInstructions().length());
                } else {
                    stmt.setNull(index++, Types.CLOB);
                }
                // A return route is required here, since its id is read without a null check; the
                // same holds on the update path.
                stmt.setLong(index++, routeStop.getReturnRoute().getID());
                stmt.setLong(index++, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                stmt.setInt(index++, routeStop.getStopType());
                // The instructions run from the computed active date up to
                // ABSDateUtils.getABSMaxDate().
                stmt.setDate(index++, routeStopDateActive);
                stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
                stmt.setInt(index++, routeStop.getDeliveryFee());
                // The computed active date also becomes DATEACTIVE, and the stop's own inactive
                // date becomes DATEINACTIVE.
                stmt.setDate(index++, routeStopDateActive);
                stmt.setDate(index++, routeStop.getInactiveDate());
                stmt.setShort(index++, routeStop.getSortSequence());
            } else {
                // Update binding follows STOREROUTESTOP: delivery point, active date, user,
                // timestamp, return route, then the key and the active date again for the
                // DATEACTIVE >= ? check.
                if (routeStop.getDeliveryPoint() == null) {
                    stmt.setNull(index++, Types.NUMERIC);
                } else {
                    stmt.setLong(index++, routeStop.getDeliveryPoint().getID());
                }
                stmt.setDate(index++, routeStopDateActive);
                stmt.setLong(index++, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(index++, routeStop.getReturnRoute().getID());
                stmt.setLong(index++, routeStop.getID());
                stmt.setDate(index++, routeStopDateActive);

                stmt.execute();
            }

            stmt.execute();

            // Creating delivery schemes per stop
            createDeliverySchemesPerStop(customerID, deliverySchemeID, routeStop);

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
        // True when the insert path was taken; an existing route stop gives false.
        return isCreate;
    }

    /**
     * Creates entry in {@link DeliverySchemesPerStop}.
     *
     * @param customerID
     * @param deliverySchemeID
     * @param routeStop
     * @throws ServerArchipelException
     */
    private void createDeliverySchemesPerStop(long customerID, long deliverySchemeID, RouteStop routeStop)
            throws ServerArchipelException {
        // One DELIVERYSCHEMESPERSTOP entry links the stop to the customer and scheme on the
        // driving day of the stop's route, the day the delete methods later match on; it is
        // written through the inherited genericCreate.
        DeliverySchemesPerStop dsps = new DeliverySchemesPerStop();
        dsps.setRouteStop(routeStop);
        dsps.setCustomer(customerID);
        dsps.setDeliveryscheme(new DeliveryScheme(deliverySchemeID));
        dsps.setDay(routeStop.getRoute().getDrivingDay());
        genericCreate(dsps);
    }


    /**
     * Determines the active date of the route stop: its own active date if it lies
     * after today and after the customer's active date, otherwise the customer's
     * active date if it lies after today, otherwise today.
     *
     * @param routeStop          route stop
     * @param customerDateActive customer date active
     * @return Date
     */
    private Date getRouteStopDateActive(RouteStop routeStop, Date customerDateActive) {

        // Case 1: the stop's own active date wins when it is after both today and the customer's
        // active date. Example, counting days from today: stop at +10 and customer at +5 gives
        // +10.
        if (routeStop.getActiveDate() != null &&
                ABSDateUtils.compareSQLDates(routeStop.getActiveDate(), new Date(System.currentTimeMillis())) > 0 &&
                ABSDateUtils.compareSQLDates(routeStop.getActiveDate(), customerDateActive) > 0) {

            return routeStop.getActiveDate();
        } else if (customerDateActive != null && ABSDateUtils.compareSQLDates(customerDateActive, new Date(System.currentTimeMillis())) > 0) {

            // Case 2: otherwise a customer active date after today is used; stop at +3 and
            // customer at +5 gives +5, and so does a stop with no active date.
            return customerDateActive;
        } else {
            // Case 3: neither date lies after today, so today is used; stop at -2 and customer at
            // -1 gives today.
            return new Date(System.currentTimeMillis());
        }
    }

    /**
     * Get all the scheme where the day is a delivery day for the given customer
     *
     * @param customerID
     * @param dayID
     * @param activeOnly
     * @return ArrayList containing all the customerdeliveryscheme information
     * where the day equals the dayID for customer with customerID
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly) throws ServerArchipelException {
        // -1 as the scheme id turns the single-scheme filter off.
        return getCustomerDeliverySchemeForDay(customerID, dayID, activeOnly, -1);
    }

    /**
     * Get all the scheme where the day is a delivery day for the given customer
     *
     * @param customerID
     * @param dayID
     * @param activeOnly
     * @param onlyDeliverySchemeId if the id of a scheme is specified only it will be included in the resultset
     * @return ArrayList containing all the customerdeliveryscheme information
     * where the day equals the dayID for customer with customerID
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly, long onlyDeliverySchemeId) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<DeliveryScheme> data = new ArrayList<DeliveryScheme>();

        try {

            // Schemes that include the given day for the customer, with their settings and the
            // customer row's active flag.
            sqlStatement = "select d.deliveryscheme_id, d.code, d.systemuser_id, d.defaultdeliveryscheme, d.timestamp, d.frequency, "
                    + "d.offsetweek, c.active from customerdeliveryscheme c, deliveryscheme d where c.customer_id = ? and c.day_id = ? and "
                    + "c.deliveryscheme_id = d.deliveryscheme_id ";


            // activeOnly restricts the result to customer rows flagged Y.
            if (activeOnly) {
                sqlStatement += " and c.active = ? ";
            }
            // Only a positive scheme id adds the single-scheme filter.
            if (onlyDeliverySchemeId > 0) {
                sqlStatement += " and d.deliveryscheme_id = ? ";
            }
            // Sorted by ascending FREQUENCY value.
            sqlStatement += "order by d.frequency asc";

            int idx = 1;
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(idx++, customerID);
            stmt.setInt(idx++, dayID);
            if (activeOnly) {
                stmt.setString(idx++, "Y");
            }
            if (onlyDeliverySchemeId > 0) {
                stmt.setLong(idx++, onlyDeliverySchemeId);
            }

            rs = stmt.executeQuery();

            DeliveryScheme ds;
            // The fetch size only sets the list's initial capacity, not its length; the empty list
            // created at the top is what the catch returns when the query fails before this point.
            data = new ArrayList<DeliveryScheme>(rs.getFetchSize());
            while (rs.next()) {

                ds = new DeliveryScheme(rs.getLong(1));
                ds.setCode(rs.getString(2));
                ds.setSystemUserID(rs.getLong(3));
                ds.setDefault("Y".equals(rs.getString(4)));
                ds.setTimestamp(rs.getTimestamp(5));
                ds.setFrequency(rs.getInt(6));
                ds.setOffsetWeek(rs.getInt(7));
                // The customer row's active flag, kept apart from the scheme's own data.
                ds.setCustomerDeliverySchemeActive("Y".equals(rs.getString(8)));
                data.add(ds);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return data;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return data;
    }


    @Override
    public void cleanCustomerAndDepartmentDeliveryDays(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Step 1: deletes the customer's delivery days, of any merchandise type, whose day is
            // in none of the customer's scheme rows.
            String sqlStatement = "delete customerdeliveryday \n" +
                    "where (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) IN \n" +
                    "( \n" +
                    "  select cdd.customer_id, cdd.day_id, cdd.typeofmerchadise \n" +
                    "  FROM customerdeliveryday cdd \n" +
                    "  WHERE cdd.customer_id = ? \n" +
                    "        AND NOT EXISTS (SELECT 1 FROM customerdeliveryscheme cds WHERE cds.customer_id = cdd.customer_id AND cds.day_id = cdd.day_id) \n" +
                    ")";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.execute();
            DbUtils.close(stmt);

            // Step 2: deletes department delivery days of the customer whose day has no customer
            // delivery day left, so it has to follow step 1.
            sqlStatement = "DELETE deliveryday \n" +
                    "WHERE (DEPARTMENT_ID, DAY_ID) IN \n" +
                    "( \n" +
                    "  SELECT t.DEPARTMENT_ID, t.DAY_ID \n" +
                    "  FROM DELIVERYDAY t, department d \n" +
                    "  WHERE t.department_id = d.department_id \n" +
                    "        AND d.customer_id = ? \n" +
                    "        AND NOT EXISTS (SELECT 1 FROM customerdeliveryday cdd WHERE cdd.customer_id = d.customer_id AND cdd.day_id = t.day_id) \n" +
                    ")";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.execute();

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Saves the delivery days for the given customer
     *
     * @param customerID
     * @param deliverySchemeID
     * @param typeOfMerchandise
     * @param deliveryDays
     * @throws ServerArchipelException
     */
    @Override
    public void storeDeliveryDays(long customerID, long deliverySchemeID, int typeOfMerchandise, ArrayList deliveryDays) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());

        try {

            // First the customer's days of this merchandise type that no scheme covers are
            // removed; days still covered stay, which is why duplicates can occur in the inserts
            // below.
            stmt = con.prepareStatement(REMOVE_DELIVERYDAYS);
            stmt.setLong(1, customerID);
            stmt.setLong(2, typeOfMerchandise);
            stmt.execute();
            DbUtils.close(stmt);

            // A null list only performs that removal.
            if (deliveryDays == null) {
                return;
            }

            DeliveryDay deliveryDay;
            Iterator it;
            stmt = con.prepareStatement(ADD_DELIVERYDAY);
            it = deliveryDays.iterator();
            while (it.hasNext()) {
                deliveryDay = (DeliveryDay) it.next();
                stmt.setLong(1, customerID);
                stmt.setLong(2, deliveryDay.getID());
                stmt.setInt(3, typeOfMerchandise);
                // The delivery type is stored as the one-character text of the day's delivery
                // type.
                stmt.setString(4, String.valueOf(deliveryDay.getDeliveryType()));
                stmt.setLong(5, getSysUserID());
                stmt.setTimestamp(6, sysDate);
                try {
                    stmt.execute();
                } catch (SQLException sqle) {
                    // Duplicate value and primary key violations are skipped so the loop goes on
                    // with the next day; any other error leaves the loop and goes to
                    // ExceptionHandlerServer.handle.
                    if ((sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX) && (sqle.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
                        throw sqle;
                    }
                }
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Retrieves the customerdeliveryscheme with the highest frequency
     *
     * @param customerID
     * @param dayID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerID, int dayID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Active schemes of the customer on the given day, sorted by ascending FREQUENCY
            // value; only the first row is used, so the scheme with the smallest FREQUENCY value
            // is returned.
            sqlStatement =
                    "select ds.deliveryscheme_id, ds.code, " + getCFsDescriptionSubSelect("ds.deliveryscheme_id", "DELIVERYSCHEME") +
                            " from customerdeliveryscheme cds, deliveryscheme ds " +
                            "where cds.deliveryscheme_id = ds.deliveryscheme_id and " +
                            "      cds.customer_id = ? and cds.day_id = ? and cds.active = 'Y' order by ds.frequency asc ";

            stmt = con.prepareStatement(sqlStatement);
            // The description sub-select takes the language id as parameter 1, so customer and day
            // are 2 and 3.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, customerID);
            stmt.setInt(3, dayID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                // null when the customer has no active scheme on that day.
                return null;
            }

            DeliveryScheme ds = new DeliveryScheme(rs.getLong(1));
            ds.setCode(rs.getString(2));
            // The description is set for the session language only.
            ds.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(3));
            return ds;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Loads the customer delivery scheme data.
     *
     * @return List Containing all the CustomerDeliverySchemePerWeek items.
     */
    @Override
    public ArrayList loadAllInfo(long customerID) throws ServerArchipelException {
        // Without route stops and without a delivery date, which limits the result to active
        // scheme rows.
        return loadAllInfo(customerID, false);
    }

    /**
     * Loads the customer delivery scheme data.
     *
     * @param customerID     The id of customer.
     * @param loadRouteStops True, if the route stops per day should be loaded; otherwise false.
     * @return List Containing all the CustomerDeliverySchemePerWeek items.
     */
    @Override
    public ArrayList loadAllInfo(long customerID, boolean loadRouteStops) throws ServerArchipelException {
        // Without a delivery date, which limits the result to active scheme rows and filters route
        // stops against today.
        return loadAllInfo(customerID, loadRouteStops, null);
    }

    /**
     * Loads the customer delivery scheme data.
     *
     * @param customerID     The id of customer.
     * @param loadRouteStops True, if the route stops per day should be loaded; otherwise false.
     * @param deliveryDate   The delivery date, for which routestops for days can be loaded.
     * @return List Containing all the CustomerDeliverySchemePerWeek items.
     */
    @Override
    public ArrayList loadAllInfo(long customerID, boolean loadRouteStops, Date deliveryDate) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        Day day = null;
        CustomerDeliverySchemePerWeek cdsw = null;
        Date currentDate = new Date(System.currentTimeMillis());
        try {

            // One row per scheme day. The scalar sub-select gives the lowest id of a linked route
            // stop, on a route driving that day, whose truncated active date is after today, or
            // null when there is none. Rows are ordered by scheme id so the days of one scheme
            // arrive together; without a delivery date only active rows are read.
            sqlStatement = "SELECT CDS.DELIVERYSCHEME_ID, DS.CODE, " + getCFsDescriptionSubSelect("CDS.DELIVERYSCHEME_ID", "DELIVERYSCHEME") +
                    ", CDS.DAY_ID, DS.OFFSETWEEK, DS.FREQUENCY, CDS.ACTIVE, " +
                    "( SELECT min(DSP.ROUTESTOP_ID) FROM ROUTESTOP RS, DELIVERYSCHEMESPERSTOP DSP, ROUTE R " +
                    "WHERE DSP.ROUTESTOP_ID = RS.ROUTESTOP_ID AND R.ROUTE_ID = RS.ROUTE_ID " +
                    "AND R.DRIVINGDAY_ID = CDS.DAY_ID AND CDS.CUSTOMER_ID = RS.CUSTOMER_ID " +
                    "AND CDS.DELIVERYSCHEME_ID = DSP.DELIVERYSCHEME_ID AND TRUNC(RS.DATEACTIVE) > ? ) " +
                    "from CUSTOMERDELIVERYSCHEME CDS, DELIVERYSCHEME DS " +
                    "where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID " +
                    (deliveryDate == null ? "and cds.active = 'Y'" : "") +
                    "order by CDS.DELIVERYSCHEME_ID ";

            // The active-only filter was decided from the caller's value above; from here on a
            // missing delivery date means today, used for the route stop filter.
            if (deliveryDate == null) {
                deliveryDate = new Date(System.currentTimeMillis());
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            // The future check compares with today, not with the delivery date.
            stmt.setDate(2, currentDate);
            stmt.setLong(3, customerID);

            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();

            long ID;
            // Holds the id of the scheme whose days are being gathered; a change of id starts a
            // new CustomerDeliverySchemePerWeek.
            long lastDelSchemeID = -1;
            while (rs.next()) {
                ID = rs.getLong(1);

                // Scheme data are read only from the first row of each scheme; later rows of the
                // same scheme only add days. Example: rows (5, day 1), (5, day 3), (8, day 2) give
                // two entries, scheme 5 with two days and scheme 8 with one.
                if (ID != lastDelSchemeID) {
                    cdsw = new CustomerDeliverySchemePerWeek(ID);
                    cdsw.setCode(rs.getString(2));
                    cdsw.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));
                    cdsw.setOffsetWeek(rs.getInt(5));
                    cdsw.setFrequency(rs.getInt(6));
                    cdsw.setActive("Y".equals(rs.getString(7)));
                    cdsw.setAllDays(new ArrayList());
                }

                day = new Day(rs.getLong(4));
                // The day number is taken from the day id, cast to byte; the DAY table is not
                // read.
                day.setDayNumber((byte) day.getID());
                // Each day's active flag is its own customer row's flag, while the scheme's flag
                // comes from its first row.
                day.setActiveCustomerDeliveryDay("Y".equals(rs.getString(7)));

                if (loadRouteStops) {
                    // Route stops are filtered to those whose inactive date lies after the
                    // delivery date, or after today when none was given.
                    day.setRouteStops(getRouteStopsForDeliverySchemeAndDayAndDeliveryDate(customerID, ID, day.getID(), deliveryDate));
                }

                // A positive route stop id from the sub-select marks the day as active in the
                // future; a null reads as 0 and leaves it false.
                day.setActiveInFuture((rs.getInt(8) > 0));

                cdsw.getAllDays().add(day);

                if (ID != lastDelSchemeID) {
                    // The scheme is added when its first day is seen; later days are added to the
                    // same object, which is already in the list.
                    result.add(cdsw);
                    lastDelSchemeID = ID;
                }
            }
            return result;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns true if customer has, for customerDeliveryScheme/day combination,
     * a routeStop with date greater than current date.
     *
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @return boolean
     * @throws ServerArchipelException
     */
    public boolean existsFutureRouteStop(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        Date currentDate = new Date(System.currentTimeMillis());
        try {

            // Existence check: a linked route stop of the customer for this scheme and day, on a
            // route that drives on that day, whose truncated active date is after today.
            sqlStatement = "SELECT 1\n" +
                    "FROM ROUTESTOP RS, DELIVERYSCHEMESPERSTOP DS, ROUTE R, CUSTOMERDELIVERYSCHEME CDS\n" +
                    "WHERE CDS.CUSTOMER_ID = ? \n" +
                    "AND CDS.DAY_ID = ? \n" +
                    "AND CDS.DELIVERYSCHEME_ID = ? \n" +
                    "AND DS.ROUTESTOP_ID = RS.ROUTESTOP_ID\n" +
                    "AND R.ROUTE_ID = RS.ROUTE_ID\n" +
                    "AND R.DRIVINGDAY_ID = CDS.DAY_ID\n" +
                    "AND CDS.CUSTOMER_ID = RS.CUSTOMER_ID\n" +
                    "AND CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\n";
            sqlStatement += "AND TRUNC(RS.DATEACTIVE)" + "> ?\n";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, dayID);
            stmt.setLong(idx++, deliverySchemeID);
            stmt.setDate(idx++, currentDate);

            rs = stmt.executeQuery();
            // Any row means true; the row content is not read.
            return rs.next();

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Loads all the active delivery days for the given customer.
     *
     * @param customerID
     * @return ArrayList of Day entities
     */
    @Override
    public ArrayList<Day> loadAllDeliveryDays(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        Day day = null;
        ArrayList<Day> result = new ArrayList<Day>();

        try {
            // Distinct days over all of the customer's active scheme rows, so a day used by two
            // schemes appears once.
            sqlStatement = "select distinct CDS.DAY_ID from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.ACTIVE = 'Y' ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                day = new Day(rs.getLong(1));
                // Day number copied from the day id, cast to byte.
                day.setDayNumber((byte) day.getID());
                result.add(day);
            }
            return result;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return result;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Loads the garment delivery days of the given customer.
     *
     * @param customerID The customer id;
     * @return List of garment {@link Day}
     */
    @Override
    public List<Day> getCustomerGarmentDeliveryDaysForSimulateInscan(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<Day> dayList = new ArrayList<Day>();
        try {
            // Day ids of the customer's delivery days for the merchandise type bound below,
            // whatever their delivery type.
            sqlStatement = " select CDD.DAY_ID\n" +
                    "  from CUSTOMERDELIVERYDAY CDD\n" +
                    " where CDD.CUSTOMER_ID = ?\n" +
                    "   and CDD.TYPEOFMERCHADISE = ?\n";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            // The merchandise type is fixed at 2 here; no caller value is used.
            stmt.setInt(idx, 2);
            rs = stmt.executeQuery();

            while (rs.next()) {
                dayList.add(new Day(rs.getInt(1)));
            }
            return dayList;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return dayList;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Loads all the delivery days for the given customer and delivery scheme
     *
     * @param customerID
     * @param deliverySchemeID
     * @return ArrayList of Day entities
     */
    @Override
    public ArrayList<Day> loadAllDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        Day day = null;


        try {
            // All day rows of one scheme, active or not.
            sqlStatement = "select CDS.DAY_ID , CDS.ACTIVE from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);

            rs = stmt.executeQuery();
            ArrayList<Day> result = new ArrayList<Day>();

            while (rs.next()) {
                day = new Day(rs.getLong(1));
                day.setDayNumber((byte) day.getID());
                day.setActiveCustomerDeliveryDay("Y".equals(rs.getString(2)));
                // Each day gets the light route stop list of this scheme and day, with no date
                // filter.
                day.setRouteStops(getRouteStopsForDeliverySchemeAndDay(customerID, deliverySchemeID, day.getID()));

                result.add(day);
            }
            return result;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            // If ExceptionHandlerServer.handle returns, the caller gets null.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Checks whether another delivery scheme of the customer has delivery days of
     * the given delivery type; returns true if the given scheme has none.
     *
     * @param customerID
     * @param deliverySchemeID
     * @param deliveryType
     * @return boolean
     * @throws ServerArchipelException
     */
    @Override
    public boolean existsOtherSchemeWithDelivery(long customerID, long deliverySchemeID, int deliveryType) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            // First query: does the given scheme have a day that is also a customer delivery day
            // of the requested kind?
            sqlStatement = "select * from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = ? "
                    + "and exists (select * from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = CDS.CUSTOMER_ID and CDD.DAY_ID = CDS.DAY_ID ";

            // deliveryType chooses the delivery day condition: 1 matches TYPEOFMERCHADISE 2, 5
            // matches TYPEOFMERCHADISE 5, and 2 matches DELIVERYTYPE B.
            if (deliveryType == 1) {
                sqlStatement += "and CDD.TYPEOFMERCHADISE = 2)";
            } else if (deliveryType == 5) {
                sqlStatement += "and CDD.TYPEOFMERCHADISE = 5)";
            } else if (deliveryType == 2) {
                sqlStatement += "and CDD.DELIVERYTYPE = 'B')";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                // If the given scheme has no such day, true is returned without asking about other
                // schemes.
                return true;
            }
            rs.close();
            stmt.close();

            // Second query: the same test for every other scheme of the customer. Example: the
            // scheme has a matching day and another scheme does too, giving true; if only the
            // given scheme has one, the result is false.
            sqlStatement = "select * from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID <> ? and exists (select * from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = CDS.CUSTOMER_ID and CDD.DAY_ID = CDS.DAY_ID ";

            if (deliveryType == 1) {
                sqlStatement += "and CDD.TYPEOFMERCHADISE = 2)";
            } else if (deliveryType == 5) {
                sqlStatement += "and CDD.TYPEOFMERCHADISE = 5)";
            } else if (deliveryType == 2) {
                sqlStatement += "and CDD.DELIVERYTYPE = 'B')";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);

            rs = stmt.executeQuery();

            return rs.next();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Return list of delivery scheme id associated with given day
     *
     * @param customerID
     * @param dayID
     * @param deliveryType
     * @return List of delivery scheme ids
     * @throws ServerArchipelException
     */
    @Override
    public List<Long> getDeliverySchemes(long customerID, long dayID, int deliveryType) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        List<Long> deliverySchemes = new ArrayList<Long>();
        try {
            // Schemes of the customer that include the day, provided the customer has a delivery
            // day of the requested kind on that same day; the kind follows the same deliveryType
            // mapping as existsOtherSchemeWithDelivery.
            sqlStatement = "select CDS.DELIVERYSCHEME_ID " +
                    "  from CUSTOMERDELIVERYSCHEME CDS " +
                    " where CDS.CUSTOMER_ID = ? " +
                    "   and CDS.DAY_ID = ? " +
                    "   and exists (select * " +
                    "                 from CUSTOMERDELIVERYDAY CDD " +
                    "                where CDD.CUSTOMER_ID = CDS.CUSTOMER_ID " +
                    "                  and CDD.DAY_ID = CDS.DAY_ID ";

            if (deliveryType == 1) {
                sqlStatement += "and CDD.TYPEOFMERCHADISE = 2)";
            } else if (deliveryType == 5) {
                sqlStatement += "and CDD.TYPEOFMERCHADISE = 5)";
            } else if (deliveryType == 2) {
                sqlStatement += "and CDD.DELIVERYTYPE = 'B')";
            }

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, dayID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                deliverySchemes.add(rs.getLong(1));
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // An empty list is returned both when nothing matches and when
        // ExceptionHandlerServer.handle returns after a failure.
        return deliverySchemes;
    }

    /**
     * Deletes the customer delivery scheme without routestops
     *
     * @param customerID
     * @param dayID
     * @param delSchemes
     * @throws ServerArchipelException
     */
    @Override
    public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerID, long dayID, String delSchemes) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // The comma-separated ids are bound as parameters instead of being pasted into the SQL
            // text. Example: "4, 9" gives the placeholders ?,? bound as parameters 3 and 4.
            List<Long> schemeIDs = parseIDList(delSchemes);
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < schemeIDs.size(); i++) {
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
            }
            // Only scheme rows of that day with no DELIVERYSCHEMESPERSTOP link for the same
            // customer, day and scheme are deleted; rows still carrying a route stop link stay.
            String sqlStatement = "delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DAY_ID = ? and DELIVERYSCHEME_ID in ( " + placeholders + " ) " +
                    "and not exists (select * from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP.CUSTOMER_ID = CUSTOMERDELIVERYSCHEME.CUSTOMER_ID and DELIVERYSCHEMESPERSTOP.DAY_ID = CUSTOMERDELIVERYSCHEME.DAY_ID and DELIVERYSCHEMESPERSTOP.DAY_ID = CUSTOMERDELIVERYSCHEME.DAY_ID " +
                    "and DELIVERYSCHEMESPERSTOP.DELIVERYSCHEME_ID = CUSTOMERDELIVERYSCHEME.DELIVERYSCHEME_ID) ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, dayID);
            int paramIdx = 3;
            for (Long schemeID : schemeIDs) {
                stmt.setLong(paramIdx++, schemeID);
            }

            stmt.executeUpdate();

        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Parses a comma separated list of ids.
     *
     * @param ids comma separated ids
     * @return the list of ids
     * @throws SQLException if an entry is not a number
     */
    private static List<Long> parseIDList(String ids) throws SQLException {
        List<Long> result = new ArrayList<Long>();
        // A null string gives an empty list.
        if (ids == null) {
            return result;
        }
        // Blank parts are skipped after trimming, so " 4, ,9 " yields 4 and 9.
        for (String part : ids.split(",")) {
            String value = part.trim();
            if (value.length() > 0) {
                try {
                    result.add(Long.valueOf(value));
                } catch (NumberFormatException e) {
                    // A non-numeric part becomes an SQLException, which the caller's catch passes
                    // to ExceptionHandlerServer.handle.
                    throw new SQLException("Invalid id: " + value);
                }
            }
        }
        return result;
    }

    /**
     * Returns the next delivery day for the given customer
     *
     * @param customerID
     * @param deliverySchemeID
     * @param typeOfMerchandise
     * @param fromDay
     * @return int
     * @throws ServerArchipelException
     */
    @Override
    public int getNextDeliveryDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int fromDay) throws ServerArchipelException {
        // -1 as department turns the department exclusion off.
        return getNextDeliveryDay(customerID, deliverySchemeID, typeOfMerchandise, fromDay, -1);
    }

    @Override
    public int getNextDeliveryDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int fromDay, long departmentID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Returns the first delivery day after fromDay that belongs to the scheme, or 0 if
            // there is none. A typeOfMerchandise of -1 or less drops the merchandise filter. The
            // statement orders by day, so the nearest later day comes first.
            sqlStatement = "select b.day_id from customerdeliveryscheme a , customerdeliveryday b where a.customer_id = ? and a.deliveryscheme_id = ? and b.customer_id = ? and a.day_id = b.day_id and b.day_id > ? "
                    + (typeOfMerchandise > -1 ? "and b.typeofmerchadise = ? " : " ");

            // A positive department id also drops days on which that department already has a
            // DELIVERYDAY row. Example: scheme delivery days 2, 4 and 6, fromDay 1, department
            // already set for day 2, gives 4.
            if (departmentID > 0) {
                sqlStatement += " and not exists (select dd.day_id from deliveryday dd where  dd.department_id = ? and dd.day_id = b.day_id) ";
            }
            sqlStatement += " order by b.day_id ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            // The customer id is bound twice, once for the scheme rows and once for the delivery
            // days.
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, deliverySchemeID);
            stmt.setLong(idx++, customerID);
            stmt.setInt(idx++, fromDay);

            if (typeOfMerchandise > -1) {
                stmt.setInt(idx++, typeOfMerchandise);
            }

            if (departmentID > 0) {
                stmt.setLong(idx++, departmentID);
            }

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when ExceptionHandlerServer.handle returns after a failure.
        return 0;
    }


    @Override
    public boolean isCustomerDeliveredOnDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int deliveryDay) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // Checks one given day instead of searching: a row exists when that day is both a
            // scheme day and a delivery day of the customer, with the merchandise filter applied
            // only for a type of 0 or more.
            sqlStatement = "select b.day_id from customerdeliveryscheme a , customerdeliveryday b where a.customer_id = ? and a.deliveryscheme_id = ? and b.customer_id = a.customer_id and a.day_id = b.day_id "
                    + (typeOfMerchandise > -1 ? "and b.typeofmerchadise = ? " : " ") + " and b.day_id = ?";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, deliverySchemeID);

            if (typeOfMerchandise > -1) {
                stmt.setInt(idx++, typeOfMerchandise);
            }
            stmt.setInt(idx++, deliveryDay);

            rs = stmt.executeQuery();
            return rs.next();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Checks if customer delivery scheme already exists.
     *
     * @param customerID
     * @param deliverySchemeID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public boolean isCustomerDeliverySchemeDefined(long customerID, long deliverySchemeID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Any day row of the scheme counts, active or not.
            String sqlStatement = "SELECT CDS.CUSTOMER_ID FROM CUSTOMERDELIVERYSCHEME CDS WHERE CDS.CUSTOMER_ID = ? AND CDS.DELIVERYSCHEME_ID = ?";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);

            rs = stmt.executeQuery();
            return rs.next();
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    @Override
    public ArrayList getAllDistinctCustomerDeliverySchemes(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<DeliveryScheme> result = null;

        try {
            // Distinct schemes used by the customer on any day, active or not, sorted by ascending
            // FREQUENCY value.
            sqlStatement = "select distinct ds.deliveryscheme_id, ds.code, ds.frequency \n" +
                    "from customerdeliveryscheme cds, deliveryscheme ds \n" +
                    "where cds.deliveryscheme_id = ds.deliveryscheme_id \n" +
                    "      and cds.customer_id = ? \n" +
                    "order by ds.frequency ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);

            rs = stmt.executeQuery();

            DeliveryScheme ds = null;
            int idx = 1;
            while (rs.next()) {
                idx = 1;
                ds = new DeliveryScheme(rs.getLong(idx++));
                ds.setCode(rs.getString(idx++));
                ds.setFrequency(rs.getInt(idx++));
                // The list is only created on the first row, so a customer without schemes gets
                // null, as does a failure before the first row if ExceptionHandlerServer.handle
                // returns.
                if (result == null) {
                    result = new ArrayList<DeliveryScheme>();
                }
                result.add(ds);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }


    @Override
    public String getDeliverySchemeCodeWithHighFreq(long customerID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            // Code of the first scheme when all the customer's scheme rows, active or not, are
            // sorted by ascending FREQUENCY value; null when the customer has none.
            sqlStatement = "select d.code \n" +
                    " from customerdeliveryscheme cd, deliveryscheme d \n" +
                    " where cd.customer_id = ? \n" +
                    "       and cd.deliveryscheme_id = d.deliveryscheme_id \n" +
                    " order by d.frequency asc ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return rs.getString(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Updates the customer delivery scheme for the given Delivery scheme and the given customer to inactive
     *
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @throws ServerArchipelException
     */
    @Override
    public void updateCustomerDeliverySchemsForProcessInactivateCustDS(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        try {

            // Marks one scheme day of the customer inactive;
            // getCustomerDeliveryDaysForLogForProcessInactivateCustDS calls it for each unused
            // scheme day it finds.
            sqlStatement = "update customerdeliveryscheme cds \n"
                    + "set cds.active = ? \n"
                    + "where cds.customer_id = ? \n"
                    + "and cds.deliveryscheme_id = ?\n"
                    + "and cds.day_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setString(idx++, "N");
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, deliverySchemeID);
            stmt.setLong(idx++, dayID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public boolean existsDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
        // other defaults to true, so the check looks at days other than dayID.
        return existsDeliveryDay(customerID, dayID, true);
    }

    @Override
    public boolean existsDeliveryDay(long customerID, long dayID, boolean other) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList result = null;

        try {
            // Looks for a delivery day of type B or D of an active customer, on a day other than
            // dayID when other is true, or on dayID itself when it is false.
            sqlStatement = "SELECT 1\n" +
                    "  FROM customerdeliveryday cdd2,\n" +
                    "       customer            c\n" +
                    " WHERE (cdd2.deliverytype = ? OR cdd2.deliverytype = ?)\n" +
                    "   AND cdd2.customer_id = c.customer_id\n" +
                    "   AND c.active = ? \n" +
                    "   AND cdd2.day_id " + (other ? "<>" : "=") + " ? \n" +
                    "   AND cdd2.customer_id = ? \n";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setString(idx++, "B");
            stmt.setString(idx++, "D");
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, dayID);
            stmt.setLong(idx++, customerID);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void deleteDeliveryDayAndProductDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Product delivery days of the customer's product lists on that day are deleted first,
            // then the department delivery days of the customer's departments on that day.
            String sqlRemoveProdDeliveryDay = "delete\n" +
                    "from productdeliveryday pdd\n" +
                    "where pdd.productlistpercustomer_id in (select plpc.productlistpercustomer_id from productlistpercustomer plpc where plpc.customer_id = ?)\n" +
                    "and pdd.day_id = ?";
            String sql = "delete\n" +
                    "FROM deliveryday dd\n" +
                    "where dd.department_id in (select d.department_id from department d where d.customer_id = ?)\n" +
                    "and dd.day_id = ?";
            stmt = con.prepareStatement(sqlRemoveProdDeliveryDay);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, dayID);
            stmt.execute();
            stmt.close();

            stmt = con.prepareStatement(sql);
            idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, dayID);
            stmt.execute();

            stmt.close();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    @Override
    public void deleteCustomerDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Deletes the customer's delivery days on that day, of every merchandise type.
            String sqlStatement = "delete \n" +
                    "from customerdeliveryday cdd\n" +
                    "where cdd.customer_id = ?\n" +
                    "and cdd.day_id = ?\n";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, dayID);
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }


    @Override
    public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(long plantID, boolean deliveryDayUS) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList result = null;
        Date today = new Date(System.currentTimeMillis());
        try {
            // V1 lists the active scheme days of customers whose default business unit belongs to
            // the plant. V2 yields 1 for a scheme day with a linked route stop, on a route driving
            // that day, inactive after today; V3 yields 1 when a standard delivery line of the
            // scheme, inactive after today, has an amount on that day for one of the customer's
            // departments. Left joins keep every V1 row, with null where V2 or V3 found nothing.
            sqlStatement = "with V1_CUSTDLVSCH as\r\n"
                    + " (select C.CUSTOMER_ID,\r\n"
                    + "         C.CUSTOMERNUMBER,\r\n"
                    + "         C.NAME,\r\n"
                    + "         DS.DELIVERYSCHEME_ID,\r\n"
                    + "         DS.CODE,\r\n"
                    + "         CDS.DAY_ID\r\n"
                    + "    from CUSTOMERDELIVERYSCHEME CDS,\r\n"
                    + "         DELIVERYSCHEME         DS,\r\n"
                    + "         BUSINESSUNIT           BU,\r\n"
                    + "         CUSTOMER               C\r\n"
                    + "   where CDS.ACTIVE = ?\r\n"
                    + "     and CDS.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
                    + "     and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID\r\n"
                    + "     and BU.PLANT_ID = ?\r\n"
                    + "     and CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID),\r\n"
                    + " V2_DLVSCHPERSTOP as\r\n"
                    + " (select OUTVIEW.CUSTOMER_ID, OUTVIEW.DELIVERYSCHEME_ID, OUTVIEW.DAY_ID, min(1) STOPS \r\n"
                    + "    from DELIVERYSCHEMESPERSTOP DSS,\r\n"
                    + "         ROUTE                  R,\r\n"
                    + "         ROUTESTOP              RS,\r\n"
                    + "         V1_CUSTDLVSCH          OUTVIEW\r\n"
                    + "   where DSS.CUSTOMER_ID = OUTVIEW.CUSTOMER_ID\r\n"
                    + "     and DSS.ROUTESTOP_ID = RS.ROUTESTOP_ID\r\n"
                    + "     and DSS.DAY_ID = R.DRIVINGDAY_ID\r\n"
                    + "     and R.ROUTE_ID = RS.ROUTE_ID\r\n"
                    + "     and DSS.DAY_ID = OUTVIEW.DAY_ID\r\n"
                    + "     and RS.CUSTOMER_ID = OUTVIEW.CUSTOMER_ID\r\n"
                    + "     and DSS.DELIVERYSCHEME_ID = OUTVIEW.DELIVERYSCHEME_ID\r\n"
                    + "     and RS.DATEINACTIVE > ?\r\n"
                    + "   group by OUTVIEW.CUSTOMER_ID, OUTVIEW.DELIVERYSCHEME_ID, OUTVIEW.DAY_ID),\r\n"
                    + " V3_SDA as\r\n"
                    + " (select OUTVIEW.CUSTOMER_ID, OUTVIEW.DELIVERYSCHEME_ID, OUTVIEW.DAY_ID, min(1) SDL \r\n"
                    + "    from STANDARDDELIVERYLINE       SDL,\r\n"
                    + "         PRODUCTLISTPERDISTRIBPOINT PLPD,\r\n"
                    + "         DISTRIBUTIONPOINT          DP,\r\n"
                    + "         DEPARTMENT                 D,\r\n"
                    + "         STANDARDDELIVERYAMOUNT     SDA,\r\n"
                    + "         V1_CUSTDLVSCH              OUTVIEW\r\n"
                    + "   where SDL.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n"
                    + "         PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\r\n"
                    + "     and PLPD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n"
                    + "     and DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n"
                    + "     and D.CUSTOMER_ID = OUTVIEW.CUSTOMER_ID\r\n"
                    + "     and SDA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID\r\n"
                    + "     and SDA.DAY_ID = OUTVIEW.DAY_ID\r\n"
                    + "     and SDL.DELIVERYSCHEME_ID = OUTVIEW.DELIVERYSCHEME_ID\r\n"
                    + "     and SDL.DATEINACTIVE > ?\r\n"
                    + "   group by OUTVIEW.CUSTOMER_ID, OUTVIEW.DELIVERYSCHEME_ID, OUTVIEW.DAY_ID)\r\n"
                    + " select OUTVIEW.CUSTOMER_ID, OUTVIEW.CUSTOMERNUMBER, OUTVIEW.NAME, OUTVIEW.DELIVERYSCHEME_ID, \r\n"
                    + " OUTVIEW.CODE,  OUTVIEW.DAY_ID, \r\n"
                    + " V2_QRY.STOPS, V3_QRY.SDL\r\n"
                    + "  from V1_CUSTDLVSCH OUTVIEW\r\n"
                    + "  left outer join V2_DLVSCHPERSTOP V2_QRY\r\n"
                    + "    on OUTVIEW.CUSTOMER_ID = V2_QRY.CUSTOMER_ID\r\n"
                    + "   and OUTVIEW.DELIVERYSCHEME_ID = V2_QRY.DELIVERYSCHEME_ID\r\n"
                    + "   and OUTVIEW.DAY_ID = V2_QRY.DAY_ID\r\n"
                    + "  left outer join V3_SDA V3_QRY\r\n"
                    + "    on OUTVIEW.CUSTOMER_ID = V3_QRY.CUSTOMER_ID\r\n"
                    + "   and OUTVIEW.DELIVERYSCHEME_ID = V3_QRY.DELIVERYSCHEME_ID\r\n"
                    + "   and OUTVIEW.DAY_ID = V3_QRY.DAY_ID\r\n"
                    + " order by OUTVIEW.CUSTOMERNUMBER, OUTVIEW.DAY_ID\r\n";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            // Parameters: Y for active scheme rows, the plant, then today for the route stop check
            // and today again for the delivery line check.
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, plantID);
            stmt.setDate(idx++, today);
            stmt.setDate(idx, today);

            Customer cust;
            HashMap<String, Boolean> inactiveDS = new HashMap<String, Boolean>();

            rs = stmt.executeQuery();
            cust = null;
            int activeCount = 0;
            String mapKey = null;
            while (rs.next()) {
                idx = 1;
                // The customer object is used as a carrier: contract weeks left holds the
                // delivery scheme id, extra name 1 the scheme code and interface id the day id.
                cust = new Customer(rs.getLong(idx++));
                cust.setNumber(rs.getLong(idx++));
                cust.setName(rs.getString(idx++));
                cust.setContractWeeksLeft(rs.getLong(idx++));
                cust.setExtraname1(rs.getString(idx++));
                cust.setCustInterfaceID(rs.getLong(idx++));
                // STOPS and SDL are null or 1, and getInt reads null as 0, so a sum of 0 means the
                // scheme day has neither an active route stop nor an active delivery line.
                activeCount = 0;
                activeCount += rs.getInt(idx++);
                activeCount += rs.getInt(idx++);

                // The key joins customer id and day id with an underscore; a day can belong to
                // several schemes of the same customer, so the key gathers them.
                mapKey = cust.getID() + "_" + cust.getCustInterfaceID();
                // An unused scheme day is set inactive in the database at once and its carrier
                // object goes into the result; false is only put when the key has no entry yet, so
                // an earlier true is never overwritten.
                if (activeCount == 0) {
                    if (inactiveDS.get(mapKey) == null) {
                        inactiveDS.put(mapKey, false);
                    }

                    updateCustomerDeliverySchemsForProcessInactivateCustDS(cust.getID(), cust.getContractWeeksLeft(), cust.getCustInterfaceID());

                    if (result == null) {
                        result = new ArrayList();
                    }
                    result.add(cust);
                } else {
                    // A used scheme day marks the customer's day as still needed, overriding any
                    // false. Example: customer 10 has day 3 in schemes A and B; A is unused and B
                    // has a route stop, so key 10_3 ends true and day 3 is kept, while scheme A's
                    // row on day 3 is still set inactive.
                    inactiveDS.put(mapKey, true);
                }
            }

            int dayID = 0;
            boolean isActive = false;
            long custID = 0L;
            String[] values = null;
            // After the loop, every customer day that no scheme still uses can lose its product,
            // department and customer delivery days.
            for (String key : inactiveDS.keySet()) {
                isActive = inactiveDS.get(key);
                if (!isActive) {
                    // The key is split back into customer id and day id.
                    values = key.split("_");
                    custID = Long.parseLong(values[0]);
                    dayID = Integer.parseInt(values[1]);
                    boolean shouldDelete = true;
                    // With deliveryDayUS, the day is deleted only when the customer has a B or D
                    // delivery day on another day and also a B billing day on another day.
                    if (deliveryDayUS) {
                        if (!existsDeliveryDay(custID, dayID) || !existsOtherBillingDay(custID, dayID)) {
                            shouldDelete = false;
                        }
                    }

                    // Product and department delivery days are deleted before the customer
                    // delivery day itself.
                    if (shouldDelete) {
                        deleteDeliveryDayAndProductDeliveryDay(custID, dayID);
                        deleteCustomerDeliveryDay(custID, dayID);
                    }
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // null when no unused scheme day was found.
        return result;
    }


    /**
     * Returns true if exists for customerID and dayID a CustomerDeliveryDay
     * where deliverytype='B' and day is not the same as given dayID
     *
     * @param customerID
     * @param dayID
     * @return boolean
     */
    @Override
    public boolean existsOtherBillingDay(long customerID, long dayID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList result = null;

        try {

            // Like existsDeliveryDay with other true, but only delivery type B counts.
            sqlStatement = "SELECT 2\n" +
                    "  FROM customerdeliveryday cdd2,\n" +
                    "       customer            c\n" +
                    " WHERE cdd2.deliverytype = ? \n" +
                    "   AND cdd2.customer_id = c.customer_id\n" +
                    "   AND c.active = ? \n" +
                    "   AND cdd2.day_id <> ? \n" +
                    "   AND cdd2.customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);

            int indx = 1;
            stmt.setString(indx++, "B");
            stmt.setString(indx++, "Y");
            stmt.setLong(indx++, dayID);
            stmt.setLong(indx++, customerID);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;

        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    @Override
    public ArrayList getRouteStopsForDeliverySchemeAndDay(long customerID, long deliverySchemeID, long dayID) throws
            ServerArchipelException {
        // A null delivery date means no inactive-date filter.
        return getRouteStopsForDeliverySchemeAndDayAndDeliveryDate(customerID, deliverySchemeID, dayID, null);
    }


    /**
     * Get all the routestops for a specific customerID and deliveryscheme ID
     *
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @param deliveryDate     if set, only route stops inactive after this date are returned
     * @return List containing all the different routestops available for
     * customer with customerID
     * @throws ServerArchipelException
     */
    private ArrayList getRouteStopsForDeliverySchemeAndDayAndDeliveryDate(long customerID, long deliverySchemeID,
                                                                          long dayID, Date deliveryDate) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Light route stop rows, with id, stop number, active and inactive dates and delivery
            // point, for stops linked to this scheme on routes driving on the given day; a
            // delivery date adds DATEINACTIVE > date.
            sqlStatement = "SELECT RS.ROUTESTOP_ID, RS.STOPNUMBER, RS.Dateactive, RS.Dateinactive, RS.DELIVERYPOINT_ID\n" +
                    "  FROM ROUTESTOP              RS,\n" +
                    "       DELIVERYSCHEMESPERSTOP DS,\n" +
                    "       ROUTE                  R,\n" +
                    "       CUSTOMERDELIVERYSCHEME CDS\n" +
                    " WHERE CDS.CUSTOMER_ID = ?\n" +
                    "   AND CDS.DAY_ID = ?\n" +
                    "   AND CDS.DELIVERYSCHEME_ID = ?\n" +
                    "   AND DS.ROUTESTOP_ID = RS.ROUTESTOP_ID\n" +
                    "   AND R.ROUTE_ID = RS.ROUTE_ID\n" +
                    "   AND R.DRIVINGDAY_ID = CDS.DAY_ID\n" +
                    "   AND CDS.CUSTOMER_ID = RS.CUSTOMER_ID\n" +
                    "   AND CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\n" +
                    (deliveryDate != null ? "   AND RS.DATEINACTIVE" + " > ?" : "");

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, dayID);
            stmt.setLong(idx++, deliverySchemeID);

            if (deliveryDate != null) {
                stmt.setDate(idx++, deliveryDate);
            }
            rs = stmt.executeQuery();

            RouteStop routeStop;
            // The fetch size only sets the list's initial capacity.
            ArrayList result = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                routeStop = new RouteStop(rs.getLong(1));
                routeStop.setStopNumber(rs.getInt(2));
                routeStop.setActiveDate(rs.getDate(3));
                routeStop.setInactiveDate(rs.getDate(4));

                long deliveryPoint = rs.getLong(5);
                // A null delivery point stays null rather than becoming id 0.
                if (rs.wasNull()) {
                    routeStop.setDeliveryPoint(null);
                } else {
                    routeStop.setDeliveryPoint(new DeliveryPoint(deliveryPoint));
                }

                result.add(routeStop);
            }

            return result;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Returns available delivery schemes for the given customer based on the
     * routestop
     *
     * @param customerID
     * @param routeStopID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getDeliverySchemeForCustomerAndRoute(long customerID, long routeStopID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Schemes linked to the route stop for which the customer also has a scheme row on the
            // link's day, each with its frequency and offset week.
            sqlStatement = " SELECT D.DELIVERYSCHEME_ID, D.FREQUENCY, D.OFFSETWEEK " +
                    " FROM  DELIVERYSCHEMESPERSTOP DS, " +
                    "       CUSTOMERDELIVERYSCHEME CDS, " +
                    "       DELIVERYSCHEME D " +
                    " WHERE CDS.CUSTOMER_ID = DS.CUSTOMER_ID " +
                    " AND CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID " +
                    " AND CDS.DAY_ID = DS.DAY_ID " +
                    " AND CDS.DELIVERYSCHEME_ID = D.DELIVERYSCHEME_ID " +
                    " AND CDS.CUSTOMER_ID = ? " +
                    " AND DS.ROUTESTOP_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, routeStopID);

            rs = stmt.executeQuery();

            DeliveryScheme ds;
            ArrayList result = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                ds = new DeliveryScheme(rs.getLong(1));
                ds.setFrequency(rs.getInt(2));
                ds.setOffsetWeek(rs.getInt(3));

                result.add(ds);
            }

            return result;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Returns true if there is any active deliveryday of DELIVERYTYPE
     * 'B','D'(Garment) where day is not equal to day of deliveryDate
     *
     * @param customerID
     * @param deliveryDate
     * @param otherDeliveryDays
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public boolean existsDeliveryDayForMovedInRoute(long customerID, Date deliveryDate, boolean otherDeliveryDays) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList result = null;
        // The weekday of deliveryDate, as ABSDateUtils.getABSDayOfWeek computes it, is the day
        // compared in the first part of the query.
        long dayID = ABSDateUtils.getABSDayOfWeek(deliveryDate);
        try {

            // True when either part of the UNION ALL finds a row: a B or D delivery day of the
            // active customer on another day, or on the same day when otherDeliveryDays is false;
            // or a stop of the customer that carries a route stop, on a route control driving on
            // deliveryDate, with the stop type bound as parameter 7.
            sqlStatement = "SELECT 1\n" +
                    "  FROM customerdeliveryday cdd2,\n" +
                    "       customer            c\n" +
                    " WHERE (cdd2.deliverytype = ? OR cdd2.deliverytype = ?)\n" +
                    "   AND cdd2.customer_id = c.customer_id\n" +
                    "   AND c.active = ? \n" +
                    "   AND cdd2.day_id " + (otherDeliveryDays ? "<>" : "=") + " ? \n" +
                    "   AND cdd2.customer_id = ?  \n" +
                    "union all\n" +
                    "\n" +
                    "select 1\n" +
                    "  from routecontrol rc, stop\n" +
                    " where stop.customer_link_id = ? --c.customer_id \n" +
                    "   and stop.routestop_id is not null\n" +
                    "   and stop.stoptype = ?\n" +
                    "   and stop.routecontrol_id = rc.routecontrol_id\n" +
                    "   and rc.drivingdate = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setString(idx++, "B");
            stmt.setString(idx++, "D");
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, dayID);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, customerID);
            stmt.setInt(idx++, 3);
            stmt.setDate(idx++, deliveryDate);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;

        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Checks if the customer has any delivery day of type of merchandise
     * typeOfMerchandise
     *
     * @param customerID
     * @param typeOfMerchandise
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public boolean existsDeliveryDayOfTypeOfMerchandise(long customerID, int typeOfMerchandise) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Any delivery day of the merchandise type counts, whatever its delivery type.
            sqlStatement = "select 1\n" +
                    "  from customerdeliveryday cdd\n" +
                    " where cdd.customer_id = ?\n" +
                    "   and cdd.typeofmerchadise = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setInt(idx++, typeOfMerchandise);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;

        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Obtains the customer delivery scheme available for the given deliveryScheme and day
     *
     * @param customerID
     * @param deliverySchemeID
     * @param dayID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {
            // Reads only the active flag of the one scheme day row.
            sqlStatement = "  select CDS.ACTIVE from CUSTOMERDELIVERYSCHEME CDS where CDS.DELIVERYSCHEME_ID = ?  and CDS.DAY_ID = ?  and CDS.CUSTOMER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, deliverySchemeID);
            stmt.setLong(idx++, dayID);
            stmt.setLong(idx++, customerID);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            // The result carries just the scheme id, customer, day and active flag; null is
            // returned when the row does not exist.
            CustomerDeliveryScheme cds = new CustomerDeliveryScheme(deliverySchemeID);
            cds.setCustomerID(customerID);
            cds.setActive("Y".equals(rs.getString(1)));
            cds.setDay(new Day(dayID));

            return cds;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;

        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * This method checks if a specific day is a billing day for a given customer
     *
     * @param customerID
     * @param dayNo
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public boolean isBillingDayForCustomer(long customerID, int dayNo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            // The day is matched through DAY.DAYNUMBER, so the caller passes a day number, not a
            // day id.
            sqlStatement = "select 1 "
                    + "  from CUSTOMERDELIVERYDAY CDD, DAY D "
                    + " where CDD.CUSTOMER_ID = ? "
                    + "   and CDD.DELIVERYTYPE = ? "
                    + "   and CDD.DAY_ID = D.DAY_ID "
                    + "   and D.DAYNUMBER = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setString(idx++, "B");
            stmt.setInt(idx++, dayNo);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Retrieves all the billing days.
     *
     * @param customerID
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public List<Integer> getAllBillingDaysForCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        List<Integer> dayIDList = new ArrayList<Integer>();
        try {
            // Days with merchandise type 2 and delivery type B, both fixed in the bindings below.
            sqlStatement = " select CDD.DAY_ID\n" +
                    "  from CUSTOMERDELIVERYDAY CDD\n" +
                    " where CDD.CUSTOMER_ID = ?\n" +
                    "   and CDD.TYPEOFMERCHADISE = ?\n" +
                    "   and CDD.DELIVERYTYPE = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setInt(idx++, 2);
            stmt.setString(idx++, "B");
            rs = stmt.executeQuery();

            while (rs.next()) {
                dayIDList.add(rs.getInt(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return dayIDList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dayIDList;
    }


    /**
     * Returns available delivery schemes for the given customer based on the
     * routestop and the contrcat product frequencies
     *
     * @param customerID
     * @param loadRouteStops  the load route stops flag
     * @param deliveryDate    the order date
     * @param plpcID          the product list per customer id
     * @param onlyActiveCustomerDeliverySchemes
     *                        true if only active CUSTOMER delivery schemes are retured
     * @return List of the delivery schemes
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<DeliveryScheme> getAllowedCustomerDeliverySchemes(long customerID, boolean loadRouteStops,
                                                              Date deliveryDate, long plpcID, boolean onlyActiveCustomerDeliverySchemes) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        Date currentDate = new Date(System.currentTimeMillis());
        ArrayList<DeliveryScheme> deliverySchemes = new ArrayList<DeliveryScheme>();
        try {
            // With the contract management module, the query gains a WITH clause and extra
            // conditions based on the product list's contract delivery frequencies.
            boolean hasContractManagement = AppServer.getInstance().hasModule(ABSModules.CONTRACTMANAGEMENT);
            // CPDELIVERYFREQUENCY holds the delivery frequencies and compliancy rules of the
            // contract products tied to the product list plpcID.
            String sqlContractProductDelFreq = "with CPDELIVERYFREQUENCY as\r\n" +
                    " (select CPDF.DELIVERYFREQUENCY, CPDFC.COMPLIANCYRULE\r\n" +
                    "    from PRODUCTLISTPERCUSTOMER      PLPC,\r\n" +
                    "         CONTRACTPRODUCTPLPC         CPLPC,\r\n" +
                    "         CONTRACTPRODUCTDELFREQ      CPDF,\r\n" +
                    "         CONTRACTPRODUCTDELFREQCOMPL CPDFC\r\n" +
                    "   where CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" +
                    "     and CPDF.CONTRACTPRODUCT_ID = CPLPC.CONTRACTPRODUCT_ID\r\n" +
                    "     and CPDF.CONTRACTPRODUCT_ID = CPDFC.CONTRACTPRODUCT_ID\r\n" +
                    "     and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?)\r\n";
            // Same shape as the loadAllInfo query, with DISTINCT; the columns are scheme id, code,
            // description, offset week, frequency, active, day id and the future route stop
            // sub-select, so the day id comes after the scheme columns, unlike loadAllInfo.
            String sqlStatement1 = "select distinct CDS.DELIVERYSCHEME_ID, DS.CODE, " + getCFsDescriptionSubSelect("CDS.DELIVERYSCHEME_ID", "DELIVERYSCHEME") + ", " +
                    " DS.OFFSETWEEK, DS.FREQUENCY, CDS.ACTIVE, CDS.DAY_ID,\r\n" +
                    " ( select min(DSP.ROUTESTOP_ID)\r\n" +
                    " \t\tfrom ROUTESTOP RS, DELIVERYSCHEMESPERSTOP DSP, ROUTE R\r\n" +
                    "\t\t where DSP.ROUTESTOP_ID = RS.ROUTESTOP_ID\r\n" +
                    "\t\t\t and R.ROUTE_ID = RS.ROUTE_ID\r\n" +
                    "\t\t\t and R.DRIVINGDAY_ID = CDS.DAY_ID\r\n" +
                    "\t\t\t and CDS.CUSTOMER_ID = RS.CUSTOMER_ID\r\n" +
                    "\t\t\t and CDS.DELIVERYSCHEME_ID = DSP.DELIVERYSCHEME_ID\r\n" +
                    "\t     and TRUNC(RS.DATEACTIVE) > ? \r\n" +
                    ")\t\t\t" +
                    "from CUSTOMERDELIVERYSCHEME CDS, DELIVERYSCHEME DS\r\n" +
                    (hasContractManagement ? " left outer join CPDELIVERYFREQUENCY on DS.FREQUENCY = CPDELIVERYFREQUENCY.DELIVERYFREQUENCY" : "") +
                    "    where CDS.CUSTOMER_ID = ? " +
                    "\t\t\t and CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID " +

            (deliveryDate != null && !onlyActiveCustomerDeliverySchemes ? "" : " and cds.active = 'Y'") +
            (hasContractManagement ? " and ((exists (select 1 from CPDELIVERYFREQUENCY) \r\n" +
                    "                  and CPDELIVERYFREQUENCY.DELIVERYFREQUENCY is not null\r\n" +
                    "                  and CPDELIVERYFREQUENCY.COMPLIANCYRULE is not null)\r\n" +
                    "       or (not exists (select 1 from CPDELIVERYFREQUENCY\r\n" +
                    "\t\t\t\t\t\t\t\t\t\t    where CPDELIVERYFREQUENCY.COMPLIANCYRULE is not null))\r\n" +
                    "\t\t\t or exists (select 1\r\n" +
                    "                    from CPDELIVERYFREQUENCY\r\n" +
                    "                   where CPDELIVERYFREQUENCY.COMPLIANCYRULE = 0))" :
                    "") +
            "order by CDS.DELIVERYSCHEME_ID ";
            // The active filter above was chosen from the caller's date and
            // onlyActiveCustomerDeliverySchemes: rows of any state are read only when a date was
            // given and the flag is false. A missing date then means today for the route stop
            // filter.
            if (deliveryDate == null) {
                deliveryDate = new Date(System.currentTimeMillis());
            }
            // With contract management, a scheme row passes when its frequency joined a contract
            // frequency that has a compliancy rule, when no contract frequency of the list has a
            // compliancy rule, or when one has rule 0.
            sqlStatement = (hasContractManagement ? sqlContractProductDelFreq : "") + sqlStatement1;
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The WITH clause's product list id is the first parameter when present, shifting the
            // language id, today and the customer by one.
            if (hasContractManagement) {
                stmt.setLong(index++, plpcID);
            }

            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setDate(index++, currentDate);

            stmt.setLong(index, customerID);
            rs = stmt.executeQuery();

            long lastDelSchemeID = -1;
            CustomerDeliverySchemePerWeek cdsw = null;
            while (rs.next()) {
                index = 1;
                long id = rs.getLong(index++);
                if (id != lastDelSchemeID) {
                    cdsw = new CustomerDeliverySchemePerWeek(id);
                    cdsw.setCode(rs.getString(index++));
                    cdsw.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
                    cdsw.setOffsetWeek(rs.getInt(index++));
                    cdsw.setFrequency(rs.getInt(index++));
                    cdsw.setActive("Y".equals(rs.getString(index++)));
                    cdsw.setAllDays(new ArrayList());
                } else {
                    // A repeated scheme id skips its five scheme columns, code, description,
                    // offset week, frequency and active, so index points at the day id in both
                    // branches.
                    index += 5;
                }

                Day day = new Day(rs.getLong(index++));
                day.setDayNumber((byte) day.getID());
                // The day's active flag copies the scheme's flag from its first row, not the row's
                // own flag as in loadAllInfo.
                day.setActiveCustomerDeliveryDay(cdsw != null ? cdsw.isActive() : false);
                if (loadRouteStops) {
                    day.setRouteStops(getRouteStopsForDeliverySchemeAndDayAndDeliveryDate(customerID, id, day.getID(), deliveryDate));
                }
                // Reads the sub-select column; a positive route stop id marks the day active in
                // the future.
                day.setActiveInFuture((rs.getInt(index) > 0));

                if (cdsw != null) {
                    cdsw.getAllDays().add(day);
                }

                // The scheme is added once, when its first row is read; the ORDER BY on scheme id
                // keeps its days together.
                if (id != lastDelSchemeID) {
                    deliverySchemes.add(cdsw);
                    lastDelSchemeID = id;
                }
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Empty when nothing matches, and whatever was gathered if ExceptionHandlerServer.handle
        // returns after a failure.
        return deliverySchemes;
    }

    /**
     * Obtain the CustomerDeliveryScheme used in the frequency compliancy
     * calculation for the selected frequency.
     *
     * @param frequency  the specific frequency for which is needed to find the
     *                   CustomerDeliveryScheme<br>
     * @param customerID the id of the customer to which the CustomerDeliveryScheme
     *                   belongs<br>
     * @return if there is a CustomerDeliveryScheme then it returns the ID of
     * CustomerDeliveryScheme, otherwise a default value of {@code -1}
     * @throws ServerArchipelException
     */
    @Override
    public long getCustomerDeliverySchemeIDForFrequency(long frequency, long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        // -1 is returned when no scheme matches.
        long customerDeliveryScheme = -1;
        try {
            // Schemes of the customer, active or not, with exactly this FREQUENCY value; there is
            // no ORDER BY, so with several matches the first row the database returns wins.
            sqlStatement = "select CDS.DELIVERYSCHEME_ID\r\n" +
                    "  from CUSTOMERDELIVERYSCHEME CDS\r\n" +
                    "  join DELIVERYSCHEME DS\r\n" +
                    "    on CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\r\n" +
                    " where DS.FREQUENCY = ?\r\n" +
                    "   and CDS.CUSTOMER_ID = ?\r\n";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, frequency);
            stmt.setLong(index, customerID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                customerDeliveryScheme = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return customerDeliveryScheme;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return customerDeliveryScheme;
    }

    /**
     * Find first two most frequent active customer delivery schemes ids.
     *
     * @param customerID the customer id
     * @return the list of first two most frequent active customer delivery schemes
     * @throws ServerArchipelException any error concerning DB operations
     */
    @Override
    public List<Long> findFirstTwoMostFrequentCustomerDeliverySchemesIDs(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        List<Long> customerDeliverySchemes = new ArrayList<Long>();
        try {
            // ROWNUM is applied on the ordered subquery so the first two rows are the most frequent ones
            sqlStatement = "select DELIVERYSCHEME_ID from (\r\n" +
                    "select DS.DELIVERYSCHEME_ID\r\n" +
                    "  from CUSTOMERDELIVERYSCHEME CDS, DELIVERYSCHEME DS\r\n" +
                    " where CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\r\n" +
                    "   and CDS.ACTIVE = 'Y'\r\n" +
                    "   and CDS.CUSTOMER_ID = ?\r\n" +
                    " order by DS.FREQUENCY, DS.DELIVERYSCHEME_ID\r\n" +
                    ") where ROWNUM <= 2\r\n";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);

            rs = stmt.executeQuery();

            // Ties on frequency are broken by scheme id; a customer with fewer than two active
            // schemes gets a shorter list.
            while (rs.next()) {
                customerDeliverySchemes.add(rs.getLong(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return customerDeliverySchemes;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return customerDeliverySchemes;
    }

    /**
     * Retrieves the number of delivery days of the given type of merchandise for the given customer.
     *
     * @param customerID
     * @param typeOfMerchendise
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public int getNumberOfDeliveryDaysOfType(long customerID, int typeOfMerchendise) throws ServerArchipelException {
        // A null type counts delivery days of every delivery type.
        return getNumberOfDeliveryDaysOfType(customerID, typeOfMerchendise, null);
    }

    /**
     * Gets the number of delivery days for a given type
     *
     * @param customerID        the customer id
     * @param typeOfMerchendise the type of merchandise - garments, cws, billing.
     * @param type              the delivery type - billing, delivery
     * @return the number of delivery days for the type and customer
     * @throws ServerArchipelException any error concerning DB operations
     */
    @Override
    public int getNumberOfDeliveryDaysOfType(long customerID, int typeOfMerchendise, String type) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try {
            // count(*) always returns one row, so a customer without matching days gets 0 from
            // that row.
            sqlStatement = "select count(*)\r\n" +
                    "  from CUSTOMERDELIVERYDAY CDD\r\n" +
                    " where CDD.TYPEOFMERCHADISE = ?\r\n" +
                    "   and CDD.CUSTOMER_ID = ? \r\n";

            if (type != null) {
                sqlStatement += "   and CDD.DELIVERYTYPE = ?\r\n";
            }

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setInt(index++, typeOfMerchendise);
            stmt.setLong(index++, customerID);

            if (type != null) {
                stmt.setString(index, type);
            }

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Retrieves the customer's billing days except the given day.
     *
     * @param customerID
     * @param day
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public List<Integer> getCustomerBillingDaysExceptDay(long customerID, int day) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        List<Integer> dayIDList = new ArrayList<Integer>();
        try {
            // Billing days here are delivery type B of any merchandise type, sorted by day id,
            // with the given day left out.
            sqlStatement = "select CDD.DAY_ID\n" +
                    "  from CUSTOMERDELIVERYDAY CDD\n" +
                    " where CDD.CUSTOMER_ID = ?\n" +
                    "   and CDD.DELIVERYTYPE = 'B'\n" +
                    "\t\tand CDD.DAY_ID <> ?\n" +
                    "   order by CDD.DAY_ID";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setInt(idx++, day);
            rs = stmt.executeQuery();

            while (rs.next()) {
                dayIDList.add(rs.getInt(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return dayIDList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dayIDList;
    }
}
