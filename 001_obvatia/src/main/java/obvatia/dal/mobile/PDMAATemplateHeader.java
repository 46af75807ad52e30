/*
 * Reads and writes MAATEMPLATEHEADER rows through the inherited create/store/load/remove flow and
 * builds read-only views that join those templates to customers. The constructor fills the
 * inherited SQL strings, and create and store bind their parameters in the same column order as
 * those strings. After a header marked as default is created or stored, the default flag is
 * cleared on the other headers of the same type. The control-table query is assembled from a fixed
 * base text plus filter clauses chosen from the selection criteria, and the plant ID is bound only
 * when the filters add a placeholder for it.
 */
package obvatia.dal.mobile;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dto.ra.DTOMobileAccessTemplate;
import obvatia.dto.ra.MAATHeaderDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.util.SelectionCriteria.ConditionObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for template headers; every query runs on the connection returned by
 * Transaction.getConnection(), and statements and result sets are closed here while the connection
 * is left open.
 */
@Repository
public final class PDMAATemplateHeader extends PersistenceDelegate<MAATemplateHeader> implements IPDMAATemplateHeader {
    /**
     * Contract persistence, used once per control-table row to ask whether a contract enforces an
     * attribute for the row's customer.
     */
    private IPDContract pdContract;

    /**
     * Fills the inherited statement texts, whose placeholder order must match create, store and
     * loadInfo.
     */
    public PDMAATemplateHeader() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = " delete from MAATEMPLATEHEADER where MAATEMPLATEHEADER_ID = ? ";
        LOAD = getSQLSelectOneRecord();
        // Reads the last user and timestamp of one header while locking its row with for update.
        LOCK_AND_GET_UPD_INFO = "  select SYSTEMUSER_ID, TIMESTAMP from MAATEMPLATEHEADER where MAATEMPLATEHEADER_ID = ? for update  ";
    }

    /**
     * Reads every header, optionally narrowed by the selection criteria, into a list built column
     * by column in the select-list order of getSQLSelectAll; any failure goes to
     * ExceptionHandlerServer.handle, and the method returns the list as it stood (null if the
     * failure came before it was created).
     */
    @Override
    public ArrayList<MAATemplateHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<MAATemplateHeader> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // The base query ends in where 0 = 0, so any generated condition can always be
            // appended with AND.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Bind variables are set only when a where clause was produced, because only then does
            // the statement contain placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only an initial capacity for the list; the loop adds one header
            // per row whatever that size is.
            al = new ArrayList<MAATemplateHeader>(rs.getFetchSize());
            while (rs.next()) {
                int index = 1;
                MAATemplateHeader maatemplateheader = new MAATemplateHeader(rs.getLong(index++));
                maatemplateheader.setCode(rs.getString(index++));
                maatemplateheader.setDescription(rs.getString(index++));
                maatemplateheader.setType(rs.getInt(index++));
                // DEFAULTTEMPLATE is stored as text, and any value other than Y, including SQL
                // NULL, reads back as false.
                maatemplateheader.setDefaultValue("Y".equals(rs.getString(index++)));
                maatemplateheader.setSystemUserID(rs.getLong(index++));
                maatemplateheader.setTimestamp(rs.getTimestamp(index++));
                al.add(maatemplateheader);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Runs after a store; only a header flagged as default triggers the reset of the other
     * defaults.
     */
    @Override
    protected void actionsAfterStorePO(MAATemplateHeader obj) throws ServerArchipelException {
        if (obj != null && obj.isDefaultValue()) {
            updateDefaultMobileTemplate(obj);
        }
    }

    /**
     * Creation applies the same rule as a store, so a new default header also clears the other
     * defaults of its type.
     */
    @Override
    protected void actionsAfterCreatePO(MAATemplateHeader obj) throws ServerArchipelException {
        actionsAfterStorePO(obj);
    }

    /**
     * Sets DEFAULTTEMPLATE to N on every other header of the same TYPE that currently has Y,
     * stamping those rows with the current time and the session user. For example, when header 12
     * of type 1 is saved as default, a header 7 of type 1 that was Y becomes N, and headers of
     * type 2 stay as they are.
     */
    private void updateDefaultMobileTemplate(MAATemplateHeader obj) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        try {
            // The parameters are bound in this order: the new flag N, timestamp, user ID, the
            // excluded header ID, its type, and the old flag Y.
            String sqlStatement =
                "update MAATEMPLATEHEADER MAA\r\n   set MAA.DEFAULTTEMPLATE = ?,\r\n       MAA.TIMESTAMP       = ?,\r\n       MAA.SYSTEMUSER_ID   = ?\r\n where MAA.MAATEMPLATEHEADER_ID <> ?\r\n   and MAA.TYPE = ?\r\n   and MAA.DEFAULTTEMPLATE = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setString(index++, "N");
            stmt.setTimestamp(index++, timestamp);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, obj.getID());
            stmt.setInt(index++, obj.getType());
            stmt.setString(index, "Y");
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Fills an existing header from the LOAD statement; the caller supplies the prepared
     * statement, and the result set is closed here in every case.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, MAATemplateHeader maatemplateheader) throws SQLException {
        int index = 1;
        ResultSet rs = null;
        try {
            // The only placeholder of getSQLSelectOneRecord is the header ID.
            stmt.setLong(1, maatemplateheader.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                // No row for that ID is reported as an SQLException carrying
                // ExceptionHandlerServer.NO_DATA_FOUND, not as an empty object.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 because column 1 is the ID, which the object already
            // holds.
            index = 2;
            maatemplateheader.setCode(rs.getString(index++));
            maatemplateheader.setDescription(rs.getString(index++));
            maatemplateheader.setType(rs.getInt(index++));
            maatemplateheader.setDefaultValue("Y".equals(rs.getString(index++)));
            maatemplateheader.setSystemUserID(rs.getLong(index++));
            maatemplateheader.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Returns the distinct type-1 templates that CUSTOMEREXTRAINFO assigns, through
     * RAATEMPLATEHEADER_ID, to any of the given customers.
     */
    @Override
    public ArrayList<MAATHeaderDTO> getAllMAATemplateHeadersForRA(List<Long> customerIDList) throws ServerArchipelException {
        // A null or empty list returns an empty result without touching the database, so the
        // customer condition is never built from zero IDs.
        if (customerIDList == null || customerIDList.isEmpty()) {
            return new ArrayList<MAATHeaderDTO>();
        }
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<MAATHeaderDTO> maaTHeaderDTOList = null;
        try {
            // distinct collapses templates shared by several customers into one row; the customer
            // condition comes from the inherited prepareConditionsForSqlInSplitted, and the
            // statement has no placeholders to bind.
            sqlStatement = "select distinct MAATH.MAATEMPLATEHEADER_ID, MAATH.CODE, MAATH.DESCRIPTION " +
                " from MAATEMPLATEHEADER MAATH, CUSTOMEREXTRAINFO CEI " +
                " where MAATH.TYPE = 1 and CEI.RAATEMPLATEHEADER_ID = MAATH.MAATEMPLATEHEADER_ID and " + prepareConditionsForSqlInSplitted("CEI.CUSTOMER_ID", customerIDList, customerIDList.size());
            stmt = conn.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            maaTHeaderDTOList = new ArrayList<MAATHeaderDTO>(rs.getFetchSize());
            while (rs.next()) {
                MAATHeaderDTO maathDTO = new MAATHeaderDTO();
                maathDTO.setMaaTemplateHeaderID(rs.getLong(1));
                maathDTO.setCode(rs.getString(2));
                maathDTO.setDescription(rs.getString(3));
                maaTHeaderDTOList.add(maathDTO);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return maaTHeaderDTOList;
    }

    /**
     * Binds and executes either the insert or the update statement. On create, column 1 is a new
     * ID; on store, the ID goes last, to the where placeholder. Both leave seven parameters:
     * create binds ID, code, description, type, flag, user, time at 1 to 7, and store binds code
     * to time at 1 to 6 with the ID at 7.
     */
    public long createOrStore(PreparedStatement stmt, MAATemplateHeader maatemplateheader, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0L;
        int index = 1;
        if (createOperation) {
            try {
                // Any failure to get the next table ID is turned into an SQLException with a
                // localized message, so callers see one exception type.
                id = getTableNextID("MAATEMPLATEHEADER");
            } catch (Exception ex) {
                throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            maatemplateheader.setID(id);
            // The new ID is set on the object before binding, so the caller's object holds it even
            // though the method also returns it.
            stmt.setLong(index++, maatemplateheader.getID());
        }
        stmt.setString(index++, maatemplateheader.getCode());
        stmt.setString(index++, maatemplateheader.getDescription());
        stmt.setInt(index++, maatemplateheader.getType());
        // The boolean flag is written as Y or N, matching how every read in this class turns it
        // back into a boolean.
        stmt.setString(index++, maatemplateheader.isDefaultValue() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the current time, not the one carried by the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // Only the update has the trailing where placeholder for the ID.
        if (!createOperation) {
            stmt.setLong(index, maatemplateheader.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matched no row reports NO_DATA_FOUND; an insert returns the new ID, while
        // a store returns 0.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * Runs the insert path of createOrStore and returns the generated ID.
     */
    @Override
    public long create(PreparedStatement stmt, MAATemplateHeader maatemplateheader, long sysUserID) throws SQLException {
        return createOrStore(stmt, maatemplateheader, sysUserID, true);
    }

    /**
     * Runs the update path of createOrStore; a missing row surfaces as an SQLException.
     */
    @Override
    public void store(PreparedStatement stmt, MAATemplateHeader maatemplateheader, long sysUserID) throws SQLException {
        createOrStore(stmt, maatemplateheader, sysUserID, false);
    }

    /**
     * The where 0 = 0 tail lets getCollection append filters with a leading AND.
     */
    private static String getSQLSelectAll() {
        return " select MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, TYPE, DEFAULTTEMPLATE, SYSTEMUSER_ID, TIMESTAMP  from MAATEMPLATEHEADER  where 0 = 0 ";
    }

    private static String getSQLSelectOneRecord() {
        return " select MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, TYPE, DEFAULTTEMPLATE, SYSTEMUSER_ID, TIMESTAMP  from MAATEMPLATEHEADER  where MAATEMPLATEHEADER_ID = ? ";
    }

    /**
     * getParams(7) supplies the placeholders for the seven listed columns, in the order
     * createOrStore binds them.
     */
    private static String getSQLInsert() {
        return " insert into MAATEMPLATEHEADER  (MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, TYPE, DEFAULTTEMPLATE, SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams(7) + " )";
    }

    private static String getSQLUpdate() {
        return " update MAATEMPLATEHEADER  set  CODE = ?, DESCRIPTION = ?, TYPE = ?, DEFAULTTEMPLATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where MAATEMPLATEHEADER_ID = ? ";
    }

    /**
     * Returns the type-1 header flagged Y, or null when there is none.
     */
    @Override
    public MAATemplateHeader getRasaDefaultTemplate() throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        MAATemplateHeader defaultMaaTemplateHeader = null;
        // TYPE is compared with the literal '1', and the statement has no parameters.
        String sqlStatement =
            "select MAATEMPLATEHEADER_ID,\r\n       CODE,\r\n       DESCRIPTION,\r\n       type,\r\n       DEFAULTTEMPLATE,\r\n       SYSTEMUSER_ID,\r\n       timestamp\r\n  from MAATEMPLATEHEADER\r\n where DEFAULTTEMPLATE = \'Y\'\r\n   and type = \'1\'\r\n";
        try {
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            // Only the first row is read; if several type-1 headers were flagged Y, the database's
            // row order decides which one is returned.
            if (rs.next()) {
                int index = 1;
                defaultMaaTemplateHeader = new MAATemplateHeader(rs.getLong(index++));
                defaultMaaTemplateHeader.setCode(rs.getString(index++));
                defaultMaaTemplateHeader.setDescription(rs.getString(index++));
                defaultMaaTemplateHeader.setType(rs.getInt(index++));
                defaultMaaTemplateHeader.setDefaultValue("Y".equals(rs.getString(index++)));
                defaultMaaTemplateHeader.setSystemUserID(rs.getLong(index++));
                defaultMaaTemplateHeader.setTimestamp(rs.getTimestamp(index));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return defaultMaaTemplateHeader;
    }

    /**
     * Builds one DTO per row of the control-table query, with the customer, its active route stop
     * and route, business unit, master account, chain, national account, assigned template and
     * contract, and then asks pdContract whether the contract enforces the attribute.
     */
    @Override
    public ArrayList<DTOMobileAccessTemplate> getCollectionForControlTable(SelectionCriteria sc) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList<DTOMobileAccessTemplate> dataArray = null;
        try {
            int index = 1;
            // The chain and business-unit conditions are checked here to decide whether the filter
            // text contains the plant placeholder.
            ConditionObject coChain = sc.getConditionForField("FILTER_ON_CHAIN");
            sqlStatement = getQueryForRasaControlTable();
            sqlStatement += getFilteredQueryFromSCForSettingsTable(sc);
            stmt = conn.prepareStatement(sqlStatement);
            // This mirrors getFilteredQueryFromSCForSettingsTable: the clause and P.PLANT_ID = ?
            // is added only when there is neither a chain nor a business-unit condition, so the
            // current plant ID is bound at index 1 exactly when that placeholder exists.
            if (coChain == null && sc.getConditionForField("FILTER_ON_BUSINESS_UNIT") == null)
                stmt.setLong(index, getSession().getCurrentPlantID());
            rs = stmt.executeQuery();
            // The fetch size only sizes the list; rows from outer joins that match several route
            // stops or contracts each become their own DTO.
            dataArray = new ArrayList<DTOMobileAccessTemplate>(rs.getFetchSize());
            while (rs.next()) {
                index = 1;
                DTOMobileAccessTemplate matDTO = new DTOMobileAccessTemplate();
                // Columns are read in the exact order of the select list, 31 in all: customer ID,
                // number and name at 1 to 3, and the contract at 29 to 31. An outer-joined SQL
                // NULL reads as 0 or null here.
                Customer customer = new Customer(rs.getLong(index++), rs.getLong(index++));
                customer.setName(rs.getString(index++));
                RouteStop routeStop = new RouteStop(rs.getLong(index++));
                Route route = new Route(rs.getLong(index++));
                route.setRouteNumber(rs.getInt(index++));
                Day drivingDay = new Day(rs.getLong(index++));
                // The day number is the day ID cast to byte.
                drivingDay.setDayNumber((byte)drivingDay.getID());
                drivingDay.setDescription(rs.getString(index++));
                Employee employee = new Employee(rs.getLong(index++));
                employee.setName(rs.getString(index++));
                Depot depot = new Depot(rs.getLong(index++));
                depot.setCode(rs.getString(index++));
                DistrictPlant district = new DistrictPlant(rs.getLong(index++));
                district.setCode(rs.getString(index++));
                route.setDrivingDay(drivingDay);
                route.setRouteManager(employee);
                route.setDepot(depot);
                route.setDistrictPlant(district);
                routeStop.setRoute(route);
                // Business unit ID, code and description are columns 15 to 17; the inner joins to
                // BUSINESSUNIT and PLANT mean every row has one.
                BusinessUnit bu = new BusinessUnit(rs.getLong(index++), rs.getString(index++));
                bu.setDescription(rs.getString(index++));
                customer.setDefaultBU(bu);
                MasterAccount masterAccount = new MasterAccount(rs.getLong(index++));
                masterAccount.setName(rs.getString(index++));
                Chain chain = new Chain(rs.getLong(index++), rs.getString(index++), rs.getString(index++));
                NationalAccount nationalAccount = new NationalAccount(rs.getLong(index++));
                nationalAccount.setCode(rs.getString(index++));
                // Template columns 25 to 27 come from the outer join on CEI.RAATEMPLATEHEADER_ID,
                // so a customer without a template gives ID 0 and null texts.
                MAATemplateHeader maaTemplateHeader = new MAATemplateHeader(rs.getLong(index++));
                maaTemplateHeader.setCode(rs.getString(index++));
                maaTemplateHeader.setDescription(rs.getString(index++));
                // The extra info is keyed by the customer ID and carries the CEI timestamp from
                // column 28 together with the assigned template.
                CustomerExtraInfo customerExtraInfo = new CustomerExtraInfo(customer.getID());
                customerExtraInfo.setTimestamp(rs.getTimestamp(index++));
                customerExtraInfo.setMobileTemplateHeader(maaTemplateHeader);
                customer.setCustomerExtraInfo(customerExtraInfo);
                customer.setNationalAccount(nationalAccount);
                customer.setMasterAccount(masterAccount);
                customer.setChain(chain);
                routeStop.setCustomer(customer);
                matDTO.setRouteStop(routeStop);
                // Contract columns 29 to 31; a customer with no contract link reads as contract ID
                // 0.
                Contract contract = new Contract(rs.getLong(index++));
                contract.setCode(rs.getString(index++));
                contract.setDescription(rs.getString(index++));
                // Only a real contract ID is checked against attribute 266 through pdContract;
                // rows without a contract are marked as not enforced without that extra call.
                if (contract.getID() > 0L) {
                    boolean enforcedRasaTemplate = pdContract.isContractAttributeEnforced(customer.getID(), contract.getID(), 266L);
                    matDTO.setEnforcedRasaTemplate(enforcedRasaTemplate);
                } else {
                    matDTO.setEnforcedRasaTemplate(Boolean.FALSE);
                }
                matDTO.setContract(contract);
                dataArray.add(matDTO);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dataArray;
    }

    /**
     * Oracle text using sysdate. The WITH blocks keep only route stops active now, strictly after
     * DATEACTIVE and not past DATEINACTIVE. Business unit and plant are inner joins, and
     * everything else is an outer join, so customers without a route, chain, contract or template
     * still appear. The text ends after the active-customer condition with a line break, so filter
     * clauses starting with and can follow directly.
     */
    private String getQueryForRasaControlTable() {
        return "with VIEW1_ROUTESTOP as\r\n (select RS1.ROUTESTOP_ID, RS1.ROUTE_ID, RS1.CUSTOMER_ID from ROUTESTOP RS1 where RS1.DATEACTIVE < sysdate and RS1.DATEINACTIVE >= sysdate),\r\nVIEW2_CHAIN as\r\n (select CHA.CHAIN_ID, CHA.CODE, CHA.NAME from CHAIN CHA),\r\nVIEW3_NAID as\r\n (select NAID.NATIONALACCOUNT_ID, NAID.CODE from NATIONALACCOUNT NAID),\r\nVIEW4_EMPLOYEE as\r\n (select EMPL.EMPLOYEE_ID, EMPL.NAME from EMPLOYEE EMPL),\r\nVIEW5_CONTRACT as\r\n (select CONTR.CONTRACT_ID, CONTR.CODE, CONTR.DESCRIPTION\r\n    from CONTRACT CONTR),\r\nVIEW6_CONTRACTCUST as\r\n (select CONTRC.CONTRACT_ID, CONTRC.CUSTOMER_LINK_ID\r\n    from CONTRACTCUSTOMER CONTRC)\r\nselect          C.CUSTOMER_ID              as CUSTID,\r\n                C.CUSTOMERNUMBER           as CUSTNR,\r\n                C.NAME                     as CUSTOMERNAME,\r\n                RS.ROUTESTOP_ID            as ROUTESTOP_ID,\r\n                R.ROUTE_ID                 as ROUTEID,\r\n                R.ROUTENUMBER              as ROUTENR,\r\n                R.DRIVINGDAY_ID            as DAYID,\r\n                DAY_DESC.DESCRIPTION       as DAYDESC,\r\n                EMP.EMPLOYEE_ID            as EMPID,\r\n                EMP.NAME                   as ROUTEMAN,\r\n                DEP.DEPOT_ID               as DEPID,\r\n                DEP.CODE                   as DEPOT_CODE,\r\n                DI.DISTRICT_ID             as DISTRICTID,\r\n                DI.CODE                    as DISTRICT_CODE,\r\n                BU.BUSINESSUNIT_ID         as BUID,\r\n                BU.CODE                    as BU_CODE,\r\n                BU.DESCRIPTION             as BU_DESCRIPTION,\r\n                C2.CUSTOMER_ID             as MASTERACCOUNT_ID,\r\n                C2.NAME                    as MASTER_ACCOUNT,\r\n                CH.CHAIN_ID                as CHAIN_ID,\r\n                CH.CODE                    as CHAIN_CODE,\r\n                CH.NAME                    as CHAIN_NAME,\r\n                NAT.NATIONALACCOUNT_ID     as NATID,\r\n                NAT.CODE                   as NAID,\r\n                MAATH.MAATEMPLATEHEADER_ID as RA_TEMPLATE_ID,\r\n                MAATH.CODE                 as RA_TEMPLATE_CODE,\r\n                MAATH.DESCRIPTION          as RA_TEMPLATE_DESC,\r\n                CEI.TIMESTAMP              as CEI_TIMESTAMP,\r\n                CON.CONTRACT_ID            as CONTRACTID,\r\n                CON.CODE                   as CONTRACTCODE,\r\n                CON.DESCRIPTION            as CONTRACTDESC\r\n  from CUSTOMER C\r\n  left outer join CUSTOMEREXTRAINFO CEI\r\n    on CEI.CUSTOMER_ID = C.CUSTOMER_ID\r\n  join BUSINESSUNIT BU\r\n    on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID\r\n  join PLANT P\r\n    on P.PLANT_ID = BU.PLANT_ID\r\n  left outer join VIEW1_ROUTESTOP RS\r\n    on RS.CUSTOMER_ID = C.CUSTOMER_ID\r\n  left outer join ROUTE R\r\n    on R.ROUTE_ID = RS.ROUTE_ID\r\n  left outer join VIEW2_CHAIN CH\r\n    on CH.CHAIN_ID = C.CHAIN_ID\r\n  left outer join VIEW6_CONTRACTCUST CC\r\n    on CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n  left outer join VIEW5_CONTRACT CON\r\n    on CON.CONTRACT_ID = CC.CONTRACT_ID\r\n  left outer join CUSTOMER C2\r\n    on C2.CUSTOMER_ID = C.MASTERACCOUNT_ID\r\n  left outer join MAATEMPLATEHEADER MAATH\r\n    on MAATH.MAATEMPLATEHEADER_ID = CEI.RAATEMPLATEHEADER_ID\r\n  left outer join DEPOT DEP\r\n    on DEP.DEPOT_ID = R.DEPOT_ID\r\n  left outer join VIEW4_EMPLOYEE EMP\r\n    on EMP.EMPLOYEE_ID = R.ROUTEMANAGER_ID\r\n  left outer join DISTRICT DI    on R.DISTRICT_ID = DI.DISTRICT_ID\r\n  left outer join VIEW3_NAID NAT    on NAT.NATIONALACCOUNT_ID = C.NATIONALACCOUNT_ID\r\n  left outer join DAY_DESC DAY_DESC    on R.DRIVINGDAY_ID = DAY_DESC.DAY_ID\r\n  where C.DATEACTIVE < sysdate\r\n  and C.DATEINACTIVE >= sysdate\r\n";
    }

    /**
     * Turns the FILTER_ON_* conditions into and-clauses appended to the control-table query.
     * Absent filters keep the sentinel -1, and only positive IDs produce a condition. Example:
     * depot 5 and day 2, with no chain or business unit, give the plant placeholder, then and
     * DEP.DEPOT_ID = 5 and and R.DRIVINGDAY_ID = 2, an empty district line, and order by
     * C.CUSTOMERNUMBER.
     */
    public String getFilteredQueryFromSCForSettingsTable(SelectionCriteria sc) {
        String andWhere = "";
        // -1 marks a filter that is not set; every generate method tests for a value greater than
        // 0, so 0 also adds no condition.
        long depotIdFromFilter = -1L;
        long dayIDFromFilter = -1L;
        long routeNumberFromFilter = -1L;
        long customerIdFromFilter = -1L;
        long buIDFromFilter = -1L;
        long districtIDFromFilter = -1L;
        long chainIDFromFilter = -1L;
        ConditionObject coDepot = sc.getConditionForField("FILTER_ON_DEPOT");
        ConditionObject coDay = sc.getConditionForField("FILTER_ON_DAY");
        ConditionObject coRoute = sc.getConditionForField("FILTER_ON_ROUTE");
        ConditionObject coCustomer = sc.getConditionForField("FILTER_ON_CUSTOMER");
        ConditionObject coBusinessUnit = sc.getConditionForField("FILTER_ON_BUSINESS_UNIT");
        ConditionObject coDistrict = sc.getConditionForField("FILTER_ON_DISTRICT");
        ConditionObject coChain = sc.getConditionForField("FILTER_ON_CHAIN");
        if(coDepot != null) {
            // A depot condition with no value and operator IS_NOT_NULL restricts to customers whose route
            // has any depot; with a value it becomes an exact depot match further down. Other
            // operators without a value add nothing.
            if(coDepot.value != null) depotIdFromFilter = Long.parseLong(String.valueOf(coDepot.value));
            else if(coDepot.relOperator == SelectionCriteria.IS_NOT_NULL)
                andWhere += "and DEP.DEPOT_ID is not null\r\n";
        }
        // Day, route, customer, business-unit, district and chain conditions must carry a numeric
        // value: a null value becomes the text null, and parsing it throws NumberFormatException.
        // Each ID enters the SQL only as a parsed number.
        if(coDay != null)
            dayIDFromFilter = Long.parseLong(String.valueOf(coDay.value));
        if(coRoute != null)
            routeNumberFromFilter = Integer.parseInt(String.valueOf(coRoute.value));
        if(coCustomer != null)
            customerIdFromFilter = Long.parseLong(String.valueOf(coCustomer.value));
        if(coBusinessUnit != null)
            buIDFromFilter = Long.parseLong(String.valueOf(coBusinessUnit.value));
        if(coDistrict != null)
            districtIDFromFilter = Long.parseLong(String.valueOf(coDistrict.value));
        // A chain filter replaces the plant scope; without a chain or business unit, the query is
        // limited to the session plant through the placeholder bound in
        // getCollectionForControlTable.
        if(coChain != null) chainIDFromFilter = Long.parseLong(String.valueOf(coChain.value));
        else if(coBusinessUnit == null) andWhere += "and P.PLANT_ID = ?\r\n";
        // Clauses are appended in a fixed order: route, customer or business unit, district,
        // chain, then the sort.
        andWhere += generateStringQueryForRouteFilter(depotIdFromFilter, dayIDFromFilter, routeNumberFromFilter);
        andWhere += generateStringQueryForBUFilter(customerIdFromFilter, buIDFromFilter);
        andWhere += generateDistrictFilter(districtIDFromFilter);
        andWhere += generateChainFilter(chainIDFromFilter);
        // The sort goes last because every earlier piece is a where condition.
        andWhere += "order by C.CUSTOMERNUMBER";
        return andWhere;
    }

    /**
     * With no district filter, this returns only a line break.
     */
    private String generateDistrictFilter(long districtIDFromFilter) {
        return districtIDFromFilter > 0L ? (new StringBuilder()).append("and DI.DISTRICT_ID = ").append(districtIDFromFilter).toString() : "\r\n";
    }

    /**
     * Covers four cases: customer only, business unit only, both together, or neither, which adds
     * nothing.
     */
    private String generateStringQueryForBUFilter(long customerIdFromFilter, long buIDFromFilter) {
        if(customerIdFromFilter > 0L && buIDFromFilter < 0L)
            return (new StringBuilder()).append("and C.CUSTOMER_ID = ").append(customerIdFromFilter).append("\r\n").toString();
        if(customerIdFromFilter < 0L && buIDFromFilter > 0L)
            return (new StringBuilder()).append("and BU.BUSINESSUNIT_ID = ").append(buIDFromFilter).append("\r\n").toString();
        if(customerIdFromFilter > 0L && buIDFromFilter > 0L)
            return (new StringBuilder()).append("and C.CUSTOMER_ID = ").append(customerIdFromFilter).append("\r\n").append("and BU.BUSINESSUNIT_ID = ").append(buIDFromFilter).append("\r\n").toString();
        else
            return "";
    }

    /**
     * Each of depot, driving day and route number adds its own line only when positive, so any
     * combination of the three can be applied.
     */
    private String generateStringQueryForRouteFilter(long depotIdFromFilter, long dayIDFromFilter, long routeNumberFromFilter) {
        String routeFilterQuerry = "";
        routeFilterQuerry += depotIdFromFilter > 0L ? (new StringBuilder()).append("and DEP.DEPOT_ID = ").append(depotIdFromFilter).append("\r\n").toString() : "";
        routeFilterQuerry += dayIDFromFilter > 0L ? (new StringBuilder()).append("and R.DRIVINGDAY_ID = ").append(dayIDFromFilter).append("\r\n").toString() : "";
        routeFilterQuerry += routeNumberFromFilter > 0L ? (new StringBuilder()).append("and R.ROUTENUMBER = ").append(routeNumberFromFilter).append("\r\n").toString() : "";
        return routeFilterQuerry;
    }

    /**
     * The chain condition needs a positive chain ID; otherwise nothing is added.
     */
    private String generateChainFilter(long chainIDFromFilter) {
        return chainIDFromFilter > 0L ? (new StringBuilder()).append("and CH.CHAIN_ID = ").append(chainIDFromFilter).append("\r\n").toString() : "";
    }


}
