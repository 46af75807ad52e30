package obvatia.dal.applicationaccess;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.contract.ContractService;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.customer.IPDCustomer;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact>
    implements IPDContact
{

    /**
     * The two parameters are bound in order: an exclusive upper bound on STATUS, then the
     * SHOWONROUTELIST value to match. The left join keeps contacts that have no
     * CONTACTTELESERVICES row, giving a null SR_NUMBER. The CR LF characters inside the string
     * count as whitespace in the SQL text.
     */
    private static final String SQL_CONTACTS_RA =
        "select CO.CONTACT_ID,"
            + "        CO.CUSTOMER_LINK_ID,"
            + "        CO.CALLNUMBER,"
            + "        CO.NEWDATE,"
            + "        CO.PRIORITY,"
            + "        CO.CONTACTPERSON_ID,"
            + "        CO.CONTACTCATEGORY_ID,"
            + "        CO.CONTACTCAUSE_ID,"
            + "        CO.CONTACTRESOLUTION_ID,"
            + "        CO.CONTACTNOTES,"
            + "        CO.FOLLOWUPNOTES,"
            + "        CO.STATUS, "
            + "\t\t\t\tCO.FOLLOWUPBYUSER_ID, "
            + "\t\t\t\tCO.FOLLOWUPBYROUTE, "
            + "\t\t\t\tCO.FOLLOWUPDATE, "
            + "\t\t\t\tCO.BLOCKDEPARTUREONSTOP, "
            + "\t\t\t\tCO.CHECKBEFOREROUTESTART, "
            + "\t\t\t\tCO.TITLE, "
            + "\t\t\t\tCO.CONTACTPHONE,"
            + "        CO.CONTACTPERSONNAME,  "
            + "\t\t\tCT.SR_NUMBER "
            + "from CONTACT CO "
            + "  left join CONTACTTELESERVICES CT "
            + "    on CO.CONTACT_ID = CT.CONTACT_ID "
            + " where CO.STATUS < ? \r\n"
            + "   and CO.SHOWONROUTELIST = ?\r\n";
    private static final String YES = "Y";

    private IPDCustomer pdCustomer;

    private IPDContactFollowUpNote pdContactFollowUpNote;

    private IPDTeleservicesExport pdTeleservicesExport;

    private IPDContactTeleservices pdContactTeleservices;

    private IPDContactRASync pdContactRASync;

    private IPDRouteAssistantSyncRequest pdRouteAssistantSyncRequest;

    private ContractService contractService;

    public PDContact()
    {
    	// The 44 passed to getParams must equal the 44 columns listed here, in the same order, so
    	// adding or removing a column means changing both the list and this count.
    	CREATE =
                " insert into CONTACT "
                    + "(CONTACT_ID, CUSTOMER_LINK_ID, DEPARTMENT_LINK_ID, "
                    + "BUSINESSUNIT_ID, CONTACTCATEGORY_ID,"
                    + "    CALLNUMBER, STATUS, PRIORITY, CREATEDBYUSER_ID, "
                    + "CREATEDBYUSERNAME, NEWDATE, "
                    + "INPROGRESSBYUSER_ID, INPROGRESSBYUSERNAME,"
                    + "    INPROGRESSDATE, COMPLETEDBYUSER_ID, "
                    + "COMPLETEDBYUSERNAME, COMPLETEDDATE, "
                    + "REVIEWEDBYUSER_ID, REVIEWEDBYUSERNAME,"
                    + "    REVIEWDATE, CLOSEDBYUSER_ID, CLOSEDBYUSERNAME, "
                    + "CLOSEDATE, FOLLOWUPBYUSER_ID, "
                    + "FOLLOWUPBYUSERNAME, FOLLOWUPDATE,"
                    + "    FOLLOWUPBYROUTE, BLOCKDEPARTUREONSTOP, "
                    + "CHECKBEFOREROUTESTART, "
                    + "CONTACTPERSON_ID, CONTACTPERSONNAME, CONTACTNOTES, "
                    + "FOLLOWUPNOTES,"
                    + "    ATTACHMENT, SHOWONROUTELIST, STOP_ID, "
                    + "CONTACTCAUSE_ID, CONTACTRESOLUTION_ID, ORIGINALCONTACT_ID,"
                    + "    TITLE, CONTACTPHONE, CONTACTEMAIL, SYSTEMUSER_ID, "
                    + "TIMESTAMP)"
                    + "\tvalues (" + getParams(44) + ") ";
        // This statement takes 44 parameters: the 43 SET values in the order written, then
        // CONTACT_ID last for the WHERE clause. CREATE binds CONTACT_ID first, so the two
        // statements cannot share one binding order.
        STORE =
            "update CONTACT "
                + "   set CUSTOMER_LINK_ID     = ?, "
                + "DEPARTMENT_LINK_ID   = ?,   BUSINESSUNIT_ID      = ?,    "
                + "    CONTACTCATEGORY_ID   = ?, CALLNUMBER           = ?,   "
                + "STATUS               = ?, PRIORITY             = ?,        "
                + "CREATEDBYUSER_ID     = ?, CREATEDBYUSERNAME    = ?,   "
                + "NEWDATE              = ?, INPROGRESSBYUSER_ID  = ?,        "
                + "INPROGRESSBYUSERNAME = ?, INPROGRESSDATE       = ?,   "
                + "COMPLETEDBYUSER_ID   = ?, COMPLETEDBYUSERNAME  = ?,        "
                + "COMPLETEDDATE        = ?, REVIEWEDBYUSER_ID    = ?,   "
                + "REVIEWEDBYUSERNAME   = ?, REVIEWDATE           = ?,        "
                + "CLOSEDBYUSER_ID      = ?, CLOSEDBYUSERNAME     = ?,   "
                + "CLOSEDATE            = ?, FOLLOWUPBYUSER_ID    = ?,        "
                + "FOLLOWUPBYUSERNAME   = ?, FOLLOWUPDATE         = ?,   "
                + "FOLLOWUPBYROUTE      = ?, BLOCKDEPARTUREONSTOP = ?, "
                + "CHECKBEFOREROUTESTART = ?,        CONTACTPERSON_ID     = ?, "
                + "CONTACTPERSONNAME    = ?,   CONTACTNOTES         = ?, "
                + "FOLLOWUPNOTES        = ?,        ATTACHMENT           = ?, "
                + "SHOWONROUTELIST      = ?,   STOP_ID              = ?, "
                + "CONTACTCAUSE_ID      = ?,        CONTACTRESOLUTION_ID = ?, "
                + "ORIGINALCONTACT_ID   = ?,          TITLE                = ?, "
                + "CONTACTPHONE         = ?,   CONTACTEMAIL         = ?,        "
                + "SYSTEMUSER_ID        = ?, TIMESTAMP            = ?   "
                + "where CONTACT_ID = ? ";

        // Parameters are bound in this order: first the cutoff compared with RS.DATEINACTIVE, then
        // CONTACT_ID. The route stop join is a left outer join, so a contact whose customer has no
        // route stop after the cutoff still returns a row, with a null stop code. The join can
        // return one row per matching route stop. The windowed count over CONTACT_ID turns the
        // stop code into '<Multiple>' on every row when the stops give more than one distinct
        // code. BUSINESSUNIT is an inner join through the WHERE clause, so a contact whose
        // BUSINESSUNIT_ID has no matching row is not found at all.
        LOAD =
            "select C.CONTACT_ID, C.CUSTOMER_LINK_ID, C.DEPARTMENT_LINK_ID, DL.DEPARTMENTNUMBER, DL.DESCRIPTION, C.BUSINESSUNIT_ID, BU.CODE, "
                + "       C.CONTACTCATEGORY_ID, C.CREATEDBYUSER_ID, C.CREATEDBYUSERNAME, C.NEWDATE, C.INPROGRESSBYUSER_ID, C.INPROGRESSBYUSERNAME, "
                + "       C.INPROGRESSDATE, C.COMPLETEDBYUSER_ID, C.COMPLETEDBYUSERNAME, C.COMPLETEDDATE, C.REVIEWEDBYUSER_ID, C.REVIEWEDBYUSERNAME, "
                + "       C.REVIEWDATE, C.CLOSEDBYUSER_ID, C.CLOSEDBYUSERNAME, C.CLOSEDATE, C.FOLLOWUPBYUSER_ID, C.FOLLOWUPBYUSERNAME, "
                + "       C.FOLLOWUPDATE, C.CALLNUMBER, C.STATUS, C.CONTACTPERSON_ID, C.CONTACTPERSONNAME, CP.CONTACTPERSONNUMBER, CP.EMAIL, "
                + "       CP.ACTIVE, C.CONTACTNOTES, C.FOLLOWUPNOTES, C.ATTACHMENT, C.SYSTEMUSER_ID, C.TIMESTAMP, C.SHOWONROUTELIST, "
                + "       C.BLOCKDEPARTUREONSTOP, C.CHECKBEFOREROUTESTART, C.PRIORITY, C.STOP_ID, C.CONTACTCAUSE_ID, C.CONTACTRESOLUTION_ID, ORIGINALCONTACT_ID, FOLLOWUPBYROUTE, "
                +
                "\t\t\t\t(case "
                + "         when count(distinct GETROUTESTOPCODE(RS.ROUTESTOP_ID)) "
                + "          OVER(partition by CONTACT_ID) > 1 then "
                + "          '<Multiple>' "
                + "         else "
                + "          GETROUTESTOPCODE(RS.ROUTESTOP_ID) "
                + "       end), "
                + "      C.TITLE, C.CONTACTPHONE, C.CONTACTEMAIL "
                + "   from CONTACT C "
                + "  left outer join ROUTESTOP RS "
                + "    on (RS.CUSTOMER_ID = C.CUSTOMER_LINK_ID and "
                + "       RS.DATEINACTIVE > ?) "
                + "  left outer join CONTACTPERSON CP "
                + "    on C.CONTACTPERSON_ID = CP.CONTACTPERSON_ID "
                + "  left outer join DEPARTMENT_LINK DL "
                + "    on C.DEPARTMENT_LINK_ID = DL.DEPARTMENT_LINK_ID, "
                + "BUSINESSUNIT BU "
                + " where C.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID "
                + "   and CONTACT_ID = ? ";

        REMOVE =
            "delete from CONTACT where CONTACT_ID = ? ";

        // FOR UPDATE locks the contact row until the surrounding transaction ends. The
        // SYSTEMUSER_ID and TIMESTAMP read under this lock are the values a concurrent change is
        // checked against, so this must run in the same transaction as the following STORE or
        // REMOVE.
        LOCK_AND_GET_UPD_INFO =
            "select SYSTEMUSER_ID, TIMESTAMP "
                + "  from CONTACT "
                + " where CONTACT_ID = ? "
                + "   for update";

        // In each row, the last element is a column or subquery expression and the leading numbers
        // are the keys it is listed under. Several expressions can share a key, for example 5 maps
        // to the contact person id, the active flag and the email. The two subqueries match on
        // CONTACTPERSON_ID, which is the primary key of CONTACTPERSON, so each yields at most one
        // value.
        additionalColumnsByRowNum = new Object[][] {
            { 3, 4, "CONTACT.CUSTOMER_LINK_ID" },
            { 7, 8, "CONTACT.CONTACTCATEGORY_ID" },
            { 13, 14, "CONTACT.DEPARTMENT_LINK_ID" },
            { 15, "CONTACT.BUSINESSUNIT_ID" },
            { 20, 21, 22, 23, 24, 25, 26, 27, 28, "stop.stop_id" },
            { 20, 21, 22, 23, 24, 25, 26, 27, 28, "rc.routecontrol_id" },
            { 20, 21, 22, 23, 24, 25, 26, 27, 28, "route.route_id" },
            { 20, 21, 22, "day.day_id" },
            { 23, 24, "DISTRICT.DISTRICT_ID" },
            { 25, 26, "e.employee_id" },
            { 27, 28, "rm.employee_id" },
            { 5, "CONTACT.CONTACTPERSON_ID" },
            { 5,
                "(SELECT CP.ACTIVE " +
                "   FROM CONTACTPERSON CP " +
                "   WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)" },
            { 5,
                "(SELECT CP.EMAIL " +
                "   FROM CONTACTPERSON CP " +
                "   WHERE CP.CONTACTPERSON_ID = CONTACT.CONTACTPERSON_ID)" },
            { 33, "CONTACT.CREATEDBYUSER_ID" },
            { 34, "CONTACT.FOLLOWUPBYUSER_ID" },
            { 37, "CONTACT.REVIEWEDBYUSER_ID" },
            { 40, "CONTACT.COMPLETEDBYUSER_ID" },
            { 42, "CONTACT.INPROGRESSBYUSER_ID" },
            { 44, "CONTACT.CLOSEDBYUSER_ID" }
        };
    }
}
