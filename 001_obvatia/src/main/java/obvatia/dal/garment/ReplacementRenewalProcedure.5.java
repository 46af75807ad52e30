package obvatia.dal.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {
    private ResourceBundle res;

    /**
     * The session is captured when the bean is created, and its language is used for every
     * description. The prototype scope gives each run a new instance, so the session is not shared
     * between runs.
     */
    private Session session = AppServer.getCurrentSession();

    boolean settingWearerInventPrice;

    /**
     * Writes the run's selection criteria and target values to both the progress listener and the
     * log file. Every lookup uses the res bundle, which must be set before this is called. For
     * product, size and finishing method, a missing description in the session language prints an
     * empty description instead of failing.
     */
    private void displayHeader(Customer customer, ReplacementRenewal replace, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, boolean test)
    throws ServerArchipelException {
        String message = ABSStringUtils.rightPad(res.getString("msg_repl_Customer"), 30, ' ') + ": " + customer.getNumber() + " "
                + customer.getName();
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        message = res.getString("msg_repl_Replace");
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        message = ABSStringUtils.rightPad(res.getString("msg_repl_Product"), 30, ' ')
        + ": "
        + replace.getProduct().getCode()
        + " "
        + (replace.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getProduct().getDescription(
        session.getCurrentLanguage()).getDescription());
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        if (replace.getWearer() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + replace.getWearer().getWearerNumber() + " "
                    + replace.getWearer().getFullName();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        // Numeric criteria use zero or below to mean unrestricted, so they print "all" instead of
        // the number.
        if (replace.getEmploymentNr() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + replace.getEmploymentNr();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDepartment() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + replace.getDepartment().getNumber() + " "
                    + replace.getDepartment().getDescription();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getFunction() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + replace.getFunction().getCode()
                    + " " + replace.getFunction().getDescription();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getStartDate() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearers_s_start_date"), 30, ' ') + ": " + replace.getStartDate();
        }
        else {
            // This branch reads a different resource key from the one above, so both keys must
            // exist in the bundle, or getString throws a MissingResourceException.
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer_s_start_date"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        if (replace.getSize() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ')
            + ": "
            + replace.getSize().getCode()
            + " "
            + (replace.getSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getSize().getDescription(
            session.getCurrentLanguage()).getDescription());
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getFinishingMethod() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ')
                    + ": "
                    + replace.getFinishingMethod().getCode()
                    + " "
                    + (replace.getFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace
                            .getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getNrChanges() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getNrChanges();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getMaxInventory() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getMaxInventory();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        // These filter lines are printed only when the filter is active and are padded to 60
        // characters, wider than the 30 used for the criteria above, so their colons line up with
        // each other.
        if (replace.getNrWeeks() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_with"), 60, ' ') + ": " + replace.getNrWeeks();
            addMsg(proxyPL, logFile, message);
        }

        if (replace.getNrWashes() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_with1"), 60, ' ') + ": " + replace.getNrWashes();
            addMsg(proxyPL, logFile, message);
        }

        if (replace.isEndContractInPast()) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_with2"), 60, ' ');
            addMsg(proxyPL, logFile, message);
        }

        if (replace.getIssuedBefore() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_issued"), 60, ' ') + ": " + replace.getIssuedBefore();
            addMsg(proxyPL, logFile, message);
        }

        message = "  ";
        addMsg(proxyPL, logFile, message);

        message = res.getString("msg_repl_To_be_replace_with");
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        if (replace.getDestProduct() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Product"), 30, ' ')
            + ": "
            + replace.getDestProduct().getCode()
            + " "
            + (replace.getDestProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestProduct().getDescription(
            session.getCurrentLanguage()).getDescription());
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestSize() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ')
            + ": "
            + replace.getDestSize().getCode()
            + " "
            + (replace.getDestSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestSize().getDescription(
            session.getCurrentLanguage()).getDescription());
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestFinishingMethod() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ')
                    + ": "
                    + replace.getDestFinishingMethod().getCode()
                    + " "
                    + (replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace
                            .getDestFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        // For destination values, zero or below or null means the value is copied from the source,
        // so "same" is shown.
        if (replace.getDestChangesPerWeek() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getDestChangesPerWeek();
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestMaxInventory() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getDestMaxInventory();
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestStartDate() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + replace.getDestStartDate();
        }
        else {
            // Same as original apparel
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestEndDate() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + replace.getDestEndDate();
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        // The destination emblem template has three states: a positive ID names a template, a
        // negative ID means clear the value ("empty"), and null or an ID of exactly zero means
        // keep the source value ("same").
        if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": "
                    + replace.getDestEmblemTemplate().getCode() + " " + replace.getDestEmblemTemplate().getDescription();
        }
        else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() < 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        // Same three-way rule as the emblem template: a positive ID is a season, a negative ID
        // means empty, and null or zero means same.
        if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + replace.getDestSeason().getCode();
        }
        else if (replace.getDestSeason() != null && replace.getDestSeason().getID() < 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        // The flat-rate price line appears only when wearer inventory pricing is switched on and
        // the customer does not use a total price per wearer. Within it, a destination price wins
        // over the null-price flag, and with neither set the price stays the same.
        if (settingWearerInventPrice && !customer.isAllowWearerTotalPrice()) {
            if (replace.getDestPrice() != null) {
                message = ABSStringUtils.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": "
                        + replace.getDestPrice().getPrice();
            }
            else if (replace.isNullPrice()) {
                message = ABSStringUtils.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": "
                        + res.getString("msg_repl_Empty");
            }
            else {
                message = ABSStringUtils.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": "
                        + res.getString("msg_repl_Same");
            }
            addMsg(proxyPL, logFile, message);
        }

        message = "  ";
        addMsg(proxyPL, logFile, message);

        // The run type goes last so the log shows whether this was a test run or a final run.
        message = res.getString("msg_repl_type_of_run") + " : " + (test ? res.getString("msg_repl_test") : res.getString("msg_repl_final"));
        addMsg(proxyPL, logFile, message);
    }

    /**
     * The column widths here must match the padding in displayWearerInventorySource and
     * displayWearerInventoryDest, or the rows will not line up under their headings. The dash rule
     * is 175 characters wide.
     */
    private void displayHeaderTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException {
        String message = ABSStringUtils.rightPad("-", 175, '-');
        addMsg(proxyPL, logFile, message);

        message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer"), 50, ' ')
                + ABSStringUtils.rightPad(res.getString("msg_repl_Employment_"), 60, ' ') + res.getString("msg_repl_Work_Order_");
        addMsg(proxyPL, logFile, message);

        // Column widths are 40, 10, 10, 9, 9, 10, 9 and 9, followed by the remark. The detail rows
        // use 1 leading space plus 39 for the first column, which adds up to the same 40.
        message = ABSStringUtils.rightPad(res.getString("msg_repl_Source_Product"), 40, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 10, ' ') + ABSStringUtils.rightPad(res.getString("msg_repl_Fin_Meth_"), 10, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Changes"), 9, ' ') + ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inv_"), 9, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Circ_Inv"), 10, ' ') + ABSStringUtils.rightPad(res.getString("msg_repl_Replaced"), 9, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Ordered"), 9, ' ') + res.getString("msg_repl_remark");
        addMsg(proxyPL, logFile, message);

        message = res.getString("msg_repl_Destination_Product");
        addMsg(proxyPL, logFile, message);

        message = ABSStringUtils.rightPad("-", 175, '-');
        addMsg(proxyPL, logFile, message);
    }

    /**
     * The wearer line is padded to 50 and the employment sequence to 60, to match the first header
     * row. This method writes directly and does not go through addMsg; the listener is optional
     * and may be null, but the log file is required.
     */
    private void displayWearerInformation(WearerEmployment we, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String workorder)
    throws ServerArchipelException {
        String message = ABSStringUtils.rightPad(we.getWearer().getWearerNumber() + " " + we.getWearer().getFullName(), 50, ' ')
                + ABSStringUtils.rightPad("" + we.getSequenceNumber(), 60, ' ') + workorder;
        if (proxyPL != null) {
            proxyPL.setMessage(message);
        }
        logFile.addLine(message);
    }

    private void displayWearerInventorySource(WearerInventory sourceWi, int replacedQty, int maxInventory, ProxyCallbackProgressListener proxyPL,
            ProcessLogFile logFile) throws ServerArchipelException {
        // When both counts are positive, the lease remark overwrites the COG remark, so only one
        // of them is shown.
        String remark = "";
        if (sourceWi.getCircInvCOG() > 0) {
            remark = res.getString("msg_repl_cog_items") + " " + sourceWi.getCircInvCOG();
        }
        if (sourceWi.getCircInvLease() > 0) {
            remark = res.getString("msg_repl_lease_items") + " " + sourceWi.getCircInvLease();
        }

        String descr = sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(
                session.getCurrentLanguage()).getDescription();
        // The max inventory comes from the caller instead of from sourceWi, so the row can show a
        // value other than the one stored on the inventory record.
        String message = " " + ABSStringUtils.rightPad((sourceWi.getProduct().getCode() + " " + descr), 39, ' ')
        + ABSStringUtils.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ')
        + ABSStringUtils.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ')
        + ABSStringUtils.rightPad("" + sourceWi.getChangesPerWeek(), 9, ' ') + ABSStringUtils.rightPad("" + maxInventory, 9, ' ')
        + ABSStringUtils.rightPad("" + sourceWi.getCircInventory(), 10, ' ') + ABSStringUtils.rightPad("" + replacedQty, 9, ' ')
        + ABSStringUtils.rightPad("", 10, ' ') + remark;
        addMsg(proxyPL, logFile, message);
    }

    private void displayWearerInventoryDest(WearerInventory sourceWi, int orderedQty, ProxyCallbackProgressListener proxyPL,
            ProcessLogFile logFile) throws ServerArchipelException {
        String descr = sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(
                session.getCurrentLanguage()).getDescription();
        // The Circ Inv and Replaced columns are left blank (10 and 9 wide), so orderedQty falls
        // under the Ordered heading at 40+10+10+9+9+10+9 = 97 characters.
        String message = " " + ABSStringUtils.rightPad((sourceWi.getProduct().getCode() + " " + descr), 39, ' ')
        + ABSStringUtils.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ')
        + ABSStringUtils.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ')
        + ABSStringUtils.rightPad("" + sourceWi.getChangesPerWeek(), 9, ' ') + ABSStringUtils.rightPad("" + sourceWi.getMaxInventory(), 9, ' ')
        + ABSStringUtils.rightPad("", 10, ' ') + ABSStringUtils.rightPad("", 9, ' ') + orderedQty;
        addMsg(proxyPL, logFile, message);
    }

    private void displayFooterTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException {
        String message = ABSStringUtils.rightPad("-", 175, '-');
        addMsg(proxyPL, logFile, message);
    }

    private String getSQLForEmployments(ReplacementRenewal replace) {
        // Returns only the FROM/WHERE tail, with no SELECT; the caller prepends its own column
        // list. The first placeholder is always the customer id, and a second one for dateactive
        // follows only when a start date is set, so the caller must bind parameters in that same
        // order.
        String sqlStatement = " from wearer aa, weareremployment b, distributionpoint c  where aa.customer_id = ? and aa.wearer_id = b.wearer_id and b.distributionpoint_id = c.distributionpoint_id ";
        // Each filter is appended only when the criterion is set (non-null, or a number above
        // zero); an unset criterion means all rows, matching the "all" lines printed by the
        // header.
        if (replace.getWearer() != null) {
            sqlStatement += " and aa.wearernumber = " + replace.getWearer().getWearerNumber();
        }
        if (replace.getEmploymentNr() > 0) {
            sqlStatement += " and b.sequencenumber = " + replace.getEmploymentNr();
        }
        if (replace.getDepartment() != null) {
            sqlStatement += " and c.department_id = " + replace.getDepartment().getID();
        }
        if (replace.getFunction() != null) {
            sqlStatement += " and b.wearerfunction_id = " + replace.getFunction().getID();
        }
        // This filter binds a parameter instead of inlining its value, so the number of
        // placeholders in the result is one or two depending on whether a start date is set.
        if (replace.getStartDate() != null) {
            sqlStatement += " and aa.dateactive <= ? ";
        }

        return sqlStatement;
    }

}
