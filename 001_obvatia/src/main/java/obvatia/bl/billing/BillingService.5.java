package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {
    
    private IPDInvoiceHeader pdInvoiceHeader;

    private IPDARTransaction pdARTransaction;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDSoilCount pdSoilCount;

    private IPDSoilCountLine pdSoilCountLine;

    private IPDLanguage pdLanguage;

    private IPDInvoiceAppendix pdInvoiceAppendix;

    private IPDBankInstitution pdBankInstitution;

    private IPDPlant pdPlant;

    private IPDContact pdContact;
    
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    
    public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId) throws ServerArchipelException {
        return pdInvoiceAppendix.checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
    }
    
    public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException {
        String companyShortName = AppServer.getInstance().getCompanyShortName();

        // BNL companies use their own appendix check, which also depends on the language code.
        if (CustomerCode.BNL.getCode().equalsIgnoreCase(companyShortName)) {
            return pdInvoiceAppendix.checkAppendixInvoiceAdditionsBNL(invHeaderID, languageCode);
        }

        return pdInvoiceAppendix.checkAppendixInvoiceAdditions(invHeaderID);
    }
    
    public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
        return pdARTransaction.getLastCollectedARTransaction(customerID, isWMU);
    }
    
    public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException {
        return pdInvoiceHeader.getAdditionalPwbDataForInvoiceAppendix(invoiceID);
    }

    /**
     * usedInDifferentForms 0 expects obj to be a DistributionPoint (soil count), and 1 expects a
     * Customer (inscan). For any other value no customer link and no extra note lines are set.
     */
    public Contact createContactForSoilCount(PersistentObject obj, Date date, String productCode, String sizeCode, String finishingMethodCode, int quantity, int usedInDifferentForms) throws ServerArchipelException {
        BusinessUnit bu = getSession().getCurrentBusinessUnit();
        Contact call = new Contact();
        // The call number comes from a sequence per business unit, named after the business unit
        // code.
        long callNumber = pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" + bu.getCode());
        call.setCallNumber(callNumber);
        if (usedInDifferentForms == 0) {
            DistributionPoint dip = (DistributionPoint) obj;
            call.setCustomerLink(new CustomerLink(dip.getDepartment().getCustomer().getID()));
            call.setDepartmentLink(new DepartmentLink(dip.getDepartment().getID()));
        } else if (usedInDifferentForms == 1) {
            Customer customer = (Customer) obj;
            call.setCustomerLink(new CustomerLink(customer.getID()));
            call.setDepartmentLink(null);
        }
        call.setBusinessUnit(bu);
        call.setContactCategory(bu.getContactCategory());
        call.setCreatedByUser(getSession().getSysUserProfile());
        call.setFollowUpByUser(bu.getFollowUpUser());
        call.setNewDate(new Timestamp(System.currentTimeMillis()));
        // The maximum ABS timestamp stands for "not set" on the follow-up, in-progress and close
        // dates.
        call.setFollowUpDate(ABSDateUtils.getABSMaxTimestamp());
        call.setInProgressDate(ABSDateUtils.getABSMaxTimestamp());
        call.setCloseDate(ABSDateUtils.getABSMaxTimestamp());
        call.setStatus(2);
        call.setContactPersonName(null);
        call.setContactPerson(null);
        call.setFollowUpByUserName(null);
        call.setCreatedByUserName(getSession().getSysUserProfile().getName());
        call.setFollowUpNotes(null);
        call.setAttachment(null);
        call.setShowOnRouteAssistant(false);
        call.setInProgressByUser(null);
        call.setClosedByUser(null);
        call.setPriority(2);

        pdPlant.loadInfo(bu.getPlant());
        pdLanguage.loadInfo(bu.getPlant().getLanguage());
        // The plant's language code must be at least 5 characters, like "nl_BE": positions 0-2
        // give the language and 3-5 give the country. A shorter code throws.
        String langCode = bu.getPlant().getLanguage().getCode().substring(0, 2).toLowerCase();
        String country = bu.getPlant().getLanguage().getCode().substring(3, 5).toUpperCase();
        ABSResourceBundle myResources = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(langCode, country));

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String notes = myResources.getString("contactNotesDate") + " " + df.format(date) + "\n";
        if (usedInDifferentForms == 0) {
            DistributionPoint dip = (DistributionPoint) obj;
            notes += myResources.getString("contactNotesCustomer") + " " + dip.getDepartment().getCustomer().getNumber() + "\n"
                    + myResources.getString("contactNotesDepartment") + " " + dip.getDepartment().getNumber() + "\n"
                    + myResources.getString("contactNotesConsumptionPoint") + " " + dip.getDistributionPointNumber() + "\n";
        } else if (usedInDifferentForms == 1) {
            Customer customer = (Customer) obj;
            notes += myResources.getString("contactNotesCustomer") + " " + customer.getNumber() + "\n";
        }
        notes += myResources.getString("contactNotesProduct") + " " + productCode + "\n"
                + myResources.getString("contactNotesSize") + " " + sizeCode + "\n"
                + myResources.getString("contactNotesFinishingMethod") + " " + finishingMethodCode + "\n";
        if (usedInDifferentForms == 0) {
            // -999 marks an undefined quantity
            notes += (quantity == -999 ? "" : myResources.getString("contactNotesQuantity") + " " + quantity + "\n")
                    + myResources.getString("contactNotesMessageForSoilCount");
        } else if (usedInDifferentForms == 1) {
            notes += myResources.getString("contactNotesMessageForInscan");
        }
        call.setContactNotes(notes);
        call.setID(pdContact.create(call));
        return call;
    }
    
    public ArrayList getAllBankInstitutionsForCombo(SelectionCriteria sc) throws ServerArchipelException {
        return pdBankInstitution.getCollectionForCombo(sc);
    }
    
    /**
     * Returns null instead of throwing when the payment terms lookup fails. The error goes to
     * ExceptionHandlerServer.handle.
     */
    public Date getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
        Date dueDate = null;
        try {
            dueDate = pdInvoiceHeader.getPaymentTermsDueDate(invoiceHeaderID);
        } catch (ServerArchipelException e) {
            dueDate = null;
            ExceptionHandlerServer.handle(e);
        }
        return dueDate;
    }
    
    /**
     * Returns the aged open amounts of a debtor, loading its billing info freshly.
     * 
     * @param debtorID
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getFinancialAmounts(long debtorID) throws ServerArchipelException {
        // The billing info is loaded freshly. When no billing info exists it stays null, and aging
        // then falls back to selecting by customer only.
        Customer cust = new Customer(debtorID);

        CustomerBillingInfo cbi = null;
        try {
            cbi = new CustomerBillingInfo();
            cbi.setID(debtorID);
            pdCustomerBillingInfo.loadInfo(cbi, false);
        } catch (NoDataFoundException e) {
            cbi = null;
        }
        cust.setCustomerBillingInfo(cbi);

        return getFinancialAmounts(cust);
    }
    
    /**
     * Returns four Doubles in the order current, 30, 60, and 90 plus 120 days. Any exception is
     * only logged, and the list may then hold fewer than four entries. A null customer is looked
     * up with ID -1.
     */
    public ArrayList getFinancialAmounts(Customer cust) {
        ArrayList arr = new ArrayList<>(4);

        ArrayList data = null;
        ARAgingControlDTO arAgingControlDTO = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();

            sc.addCondition("open", 1, "null", 9);
            sc.addCondition("not_child_consolid", 1, "null", 9);

            long customerId = cust == null ? -1 : cust.getID();
            CustomerBillingInfo cbi = cust == null ? null : cust.getCustomerBillingInfo();

            // When there is no billing info, or the pay-by type is 0, only the customer's own
            // transactions are aged. Otherwise transactions are selected as debtor or as pay-by
            // customer.
            if (cbi == null || cbi.getPayByCustomerType() == 0) {
                sc.addCondition("customer", 1, Long.valueOf(customerId), 9);
            } else {
                sc.addCondition("debtorOrPayByCust", 1, Long.valueOf(customerId), 9);
            }

            Date refferenceDate = null;
            // The condition is never added to this fresh SelectionCriteria, so co stays null and
            // refferenceDate is passed to populateAgeAmounts as null.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
            if (co != null) {
                refferenceDate = ABSDateUtils.fromLongToDate((Long) co.value);
                sc.removeCondition(co);
            }
            data = getARTransForAragingControl(sc);

            // With no open transactions the amounts come from an empty ARAgingControlDTO.
            if (data == null || data.isEmpty()) {
                arAgingControlDTO = new ARAgingControlDTO();
            } else {
                arAgingControlDTO = populateAgeAmounts(data, refferenceDate, false);
            }
            arr.add(0, Double.valueOf(arAgingControlDTO.getAmountCurrent()));
            arr.add(1, Double.valueOf(arAgingControlDTO.getAmount30()));
            arr.add(2, Double.valueOf(arAgingControlDTO.getAmount60()));
            arr.add(3, Double.valueOf(arAgingControlDTO.getAmount90() + arAgingControlDTO.getAmount120()));

        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error Printing Direct Invoice");
            data = null;
        } finally {
            data = null;
        }
        return arr;
    }
    
    /**
     * Groups size-breakdown products per product and finishing method, adds a line for every size
     * that has none yet, lets the size ratio spread the counts over them, then persists every line
     * still flagged 'I'. Any exception is passed to ExceptionHandlerServer.handle instead of
     * escaping directly.
     */
    public void calculateSoilCountLines(SoilCount soilCount, long customerID) throws ServerArchipelException {
        try {
            // The sort puts lines of the same product and finishing method next to each other. The
            // duplicate check below only compares with the previous line, so it needs this order.
            Collections.sort(soilCount.getAllSoilLines(), new MySoilCountLinesComparator());
            List allSoilCountLines = soilCount.getAllSoilLines();
            ArrayList allLinesSizeBreakDown = new ArrayList();
            Iterator itLines = allSoilCountLines.iterator();
            while (itLines.hasNext()) {
                SoilCountLine scl = (SoilCountLine) itLines.next();
                //check if size break down
                if (scl.getProduct().isSizeBreakDown()) {
                    allLinesSizeBreakDown.add(scl);
                    //remove it from population
                    itLines.remove();
                }
            }
            if (!allLinesSizeBreakDown.isEmpty()) {
                //for these lines check in database if contains all sizes
                //if not add it here
                //and use it for size ratio
                ArrayList newLines = new ArrayList();
                Iterator itLinesSZ = allLinesSizeBreakDown.iterator();
                long productID = -1;
                long fmID = -1;
                while (itLinesSZ.hasNext()) {
                    SoilCountLine scl = (SoilCountLine) itLinesSZ.next();
                    //check in allLinesSizeBreakDown if already checked
                    if (productID == scl.getProduct().getID() && fmID == scl.getFinishingMethod().getID()) {
                        continue;
                    }
                    productID = scl.getProduct().getID();
                    fmID = scl.getFinishingMethod().getID();
                    //get all sizes
                    ArrayList allSizes = pdSoilCount.getSizeRatioLines(soilCount, scl.getProduct().getID());
                    Iterator itSize = allSizes.iterator();
                    while (itSize.hasNext()) {
                        ProductSize ps = (ProductSize) itSize.next();
                        Iterator itLinesSZ1 = allLinesSizeBreakDown.iterator();
                        boolean sizeFound = false;
                        while (itLinesSZ1.hasNext() && !sizeFound) {
                            SoilCountLine lineSize = (SoilCountLine) itLinesSZ1.next();
                            if (lineSize.getProduct().getID() == scl.getProduct().getID()
                                    && lineSize.getFinishingMethod().getID() == scl.getFinishingMethod().getID()
                                    && lineSize.getSizeDefinition() != null && ps.getID() == lineSize.getSizeDefinition().getID()
                                    ) {
                                sizeFound = true;
                                break;
                            }
                        }
                        if (!sizeFound) {
                            // The copy is taken before the counts are zeroed, so the new line
                            // keeps the counted values and the source line drops to zero. If this
                            // order were reversed, the counts would be lost.
                            SoilCountLine newLine = (SoilCountLine) scl.makeCopy();
                            //set counted values of the source line on zero
                            scl.setCountKeyPad(0);
                            scl.setProcessedSoilCount(0);
                            scl.setCountCleanReturn(0);
                            scl.setCleanReturn(0);
                            scl.setProcessedCleanReturn(0);
                            scl.setCountHeavySoil(0);
                            scl.setCountHeavySoil(0);
                            scl.setProcessedHeavySoil(0);

                            newLine.setSizeDefinition(new SizeDefinition(ps.getID()));
                            //set code too
                            newLine.getSizeDefinition().setCode(ps.getCode());
                            // -1 means the delayed even exchange is still unknown. The save loop
                            // fills it from the per-customer product list.
                            newLine.setDelayedEvenExchange(-1);
                            // 'I' marks the line for insertion in the save loop, and ID -1 shows
                            // it has no database row yet.
                            newLine.setDbFlag('I');
                            newLine.setID(-1L);
                            newLines.add(newLine);
                        }
                    }
                    //remove the product line without size
                    if (scl.getSizeDefinition() == null) {
                        itLinesSZ.remove();
                    }
                }
                allLinesSizeBreakDown.addAll(newLines);
                Collections.sort(allLinesSizeBreakDown, new MySoilCountLinesComparator());
                soilCount.setAllSoilLines(allLinesSizeBreakDown);
                //size ratio lines
                if (!allLinesSizeBreakDown.isEmpty()) {
                    // getSoilLinesSizeRatio returns the SoilCount that is used from here on, so
                    // the unsized lines are attached to the returned object.
                    soilCount = pdSoilCount.getSoilLinesSizeRatio(soilCount, customerID);
                }
                //attach back the products without size
                soilCount.getAllSoilLines().addAll(allSoilCountLines);
            }
            //save new (partial) SoilCountLines
            Iterator it = soilCount.getAllSoilLines().iterator();
            while (it.hasNext()) {
                SoilCountLine scl = (SoilCountLine) it.next();
                if (scl.getDbFlag() == 'I') {
                    if (scl.getDelayedEvenExchange() == -1) {
                        int delayedEvenExchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLPC(customerID, scl.getProduct().getID(),
                                scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID(), false);
                        // When the per-customer product list also gives -1, 0 is stored instead of
                        // the marker.
                        scl.setDelayedEvenExchange(delayedEvenExchange == -1 ? 0 : delayedEvenExchange);
                    }
                    try {
                        scl.setID(pdSoilCountLine.create(scl));
                    } catch (Exception e) {
                        long id = pdSoilCountLine.getUnique(scl);
                        scl.setID(id);
                        pdSoilCountLine.store(scl);
                    }
                    // 'X' marks the line as saved, so it is not inserted a second time.
                    scl.setDbFlag('X');
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }
    
    /**
     * Orders lines by product code, then finishing method code. After that, a line with a non-zero
     * count that is not -999 comes first; the counts are checked in the order counted, keypad,
     * heavy soil, clean return. Only when none of these apply does the size code decide. Both
     * lines must have a size definition at that point, otherwise the size comparison fails on
     * null.
     */
    private static class MySoilCountLinesComparator implements Comparator<SoilCountLine> {

        /**
         * Compare two SoilCountLines.
         * <br>
         * The lines are sorted by the product, the finishing method,
         * the quantities and the size
         */
        @Override
        public int compare(SoilCountLine o1, SoilCountLine o2) {
            Product prod1 = o1.getProduct();
            Product prod2 = o2.getProduct();

            // Compare the products
            int val = prod1.getCode().compareTo(prod2.getCode());
            if (val != 0) {
                return val;
            }

            FinishingMethod fm1 = o1.getFinishingMethod();
            FinishingMethod fm2 = o2.getFinishingMethod();

            // Compare the finishingMethod
            val = fm1.getCode().compareTo(fm2.getCode());
            if (val != 0) {
                return val;
            }

            int qty1 = o1.getCounted();
            int qty2 = o2.getCounted();

            // 0 and -999 both count as having no quantity here. When both lines have a quantity,
            // o1 still wins, so the order is not symmetric.
            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }

            qty1 = o1.getCountKeyPad();
            qty2 = o2.getCountKeyPad();

            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }

            qty1 = o1.getCountHeavySoil();
            qty2 = o2.getCountHeavySoil();

            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }

            qty1 = o1.getCountCleanReturn();
            qty2 = o2.getCountCleanReturn();

            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }
            
            SizeDefinition sz1 = o1.getSizeDefinition();
            SizeDefinition sz2 = o2.getSizeDefinition();
            return sz1.getCode().compareTo(sz2.getCode());
        }
    }
    
    /**
     * Each required SMTP setting of the plant is checked in turn. If one is missing (null, or port
     * 0), an Exception is thrown whose localized message names that setting and the plant code.
     */
    public MailSender getMailSender(long plantID) throws Exception {
        Plant plant = new Plant(plantID);
        pdPlant.load(plant);

        MailSender mailSender = new MailSender();
        String smtpServerName = null;
        int mailPort = 0;
        String mailUserName = null;
        String mailUserPass = null;
        boolean emailViaSecureSMTPs = false;

        ABSResourceBundle bundle = getResourceBundle("SendInvoice_Res");
        String msg = bundle.getString("System_Setting") + " SMTPSERVERNAME "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
        if (smtpServerName == null) {
            throw new Exception(msg);
        }

        msg = bundle.getString("System_Setting") + " MAILUSERNAME "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
        if (mailUserName == null) {
            throw new Exception(msg);
        }

        msg = bundle.getString("System_Setting") + " MAILUSERPASSWORD "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
        if (mailUserPass == null) {
            throw new Exception(msg);
        }

        msg = bundle.getString("System_Setting") + " MAILPORT "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
        if (mailPort == 0) {
            throw new Exception(msg);
        }

        // This value is passed on to setUseSTARTTLS.
        emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

        mailSender.setSmtpServer(smtpServerName);
        mailSender.setMailPort(mailPort);
        mailSender.setUserName(mailUserName);
        mailSender.setPassword(mailUserPass);
        mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

        return mailSender;
    }  
    
    /**
     * The appendix CSV type selects the export: 30 is invoice, 36 is client, 37 is costs per
     * wearer and needs the WEARERINVOICECATEGORY module, and 48 is wash costs per client and needs
     * PWBBASIS. Any other type, or a type whose module is missing, does nothing.
     */
    public void prepareCSVExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, int appendixCsvType) throws ServerArchipelException {
        ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);
        if (appendixCsvType == 30) {
            exportInvoiceAppendixToCSV.prepareInvoiceExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (appendixCsvType == 36) {
            exportInvoiceAppendixToCSV.prepareClientCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (AppServer.getInstance().hasModule(ABSModules.WEARERINVOICECATEGORY) && appendixCsvType == 37) {
            exportInvoiceAppendixToCSV.prepareCostsPerWearerCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (AppServer.getInstance().hasModule(ABSModules.PWBBASIS) && appendixCsvType == 48) {
            exportInvoiceAppendixToCSV.prepareWashCostsPerClientCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        }
    }
}
