/*
 * Turns imported teleservice rows for one plant into contacts, follow-up notes and export
 * confirmations. init must run first: it stores the plant process and log, resolves the system
 * user that created records are stamped with, and reads the debug level and whether the route
 * assistant firebase module is present. processBringAndCleanTeleservicesData loads and cleans the
 * import table. processTeleserviceDataIntoContact then selects unprocessed rows for the plant,
 * confirms any EMAILID references in their notes, creates or updates the contact for each task ID,
 * and finally queues route assistant sync requests for the contacts it kept. Most per-row failures
 * are logged and flagged with contact ID -1 rather than thrown, so one bad row does not stop the
 * loop.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDContactCause;
import obvatia.dal.applicationaccess.IPDContactFollowUpNote;
import obvatia.dal.applicationaccess.IPDContactFollowUpTeleservice;
import obvatia.dal.applicationaccess.IPDContactRASync;
import obvatia.dal.applicationaccess.IPDContactTeleservices;
import obvatia.dal.applicationaccess.IPDRouteAssistantSyncRequest;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDTeleservicesExport;
import obvatia.dal.applicationaccess.IPDTeleservicesImport;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ContactTeleServicesProcessing implements MethodObject {


  /**
   * Marker searched for in the upper-cased note text; only when it is present does the regex below
   * run.
   */
  private static final String EMAILID_DETAIL_NOTE = "EMAILID";
  /**
   * Group 1 captures the digits after EMAILID and at least one whitespace character; for "EMAILID
   * 123 ... EMAILID  45" the matches yield 123 and then 45, while "EMAILID123" with no space does
   * not match.
   */
  private static final String REGEX_MATCH_ALL_NUMBERS_AFTER_EMAILID = "EMAILID\\s+(\\d+)";
  /**
   * Username looked up in init for the system user; if no user has this name, the minimum system
   * user is used instead.
   */
  private static final String ORACLE_TELESERVICES_NAME = "Oracle Teleservice";

  
  private IPDContact pdContact;
  private IPDContactCategory pdContactCategory;
  private IPDContactCause pdContactCause;
  private IPDContactTeleservices pdContactTeleservices;
  private IPDCustomer pdCustomer;
  private IPDTeleservicesImport pdTeleservicesImport;
  private IPDTeleservicesExport pdTeleservicesExport;
  private IPDContactFollowUpNote pdContactFollowUpNote;
  private IPDContactRASync pdContactRASync;
  private IPDRouteAssistantSyncRequest pdRouteAssistantSyncRequest;
  private IPDSysUserProfile pdSysUserProfile;
  private IPDContactFollowUpTeleservice pdContactFollowUpTeleservice;
  private PlantProcess plantProcess;
  private ScheduledProcessLogFile processingLog;
  /**
   * Resolved once in init and used as creator or modifier of the contacts, notes and status
   * changes written here; the methods below dereference it, so init must have run.
   */
  private SysUserProfile oracleTeleServicesSystemUser;
  /**
   * Read from DEBUG_LEVEL for the plant in init; values above 1 enable extra log lines.
   */
  private int debugLevel;
  /**
   * When false, createRaSyncronisationRequest creates nothing.
   */
  private boolean hasRAFirebaseModule ;

  /**
   * Must precede the processing methods, which read the plant, the log and the system user set
   * here.
   */
  public void init(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
    this.plantProcess = plantProcess;
    this.processingLog = processingLog;
    
    oracleTeleServicesSystemUser =  pdSysUserProfile.getSysUserProfileByUsername(ORACLE_TELESERVICES_NAME);
    // The fallback means later getName and getID calls still have a user to read from when the
    // named user is absent.
    if (oracleTeleServicesSystemUser == null){
      oracleTeleServicesSystemUser = pdSysUserProfile.getMinSystemUser();
    }
    debugLevel = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "DEBUG_LEVEL");
     hasRAFirebaseModule = AppServer.getInstance().hasModule(ABSModules.ROUTEASSISTANTFIREBASE);

  }

  /**
   * Runs in its own committed transaction, so the imported and cleaned rows are committed when
   * this returns, independent of any surrounding transaction.
   */
  @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
  public void processBringAndCleanTeleservicesData() throws ServerArchipelException{
    processingLog.addMessageLinePlusNewLine("Start teleservice import process");
    pdTeleservicesImport.processBringDataFromTeleservicesOracleIntoDB(plantProcess, processingLog);
    processingLog.addMessageLinePlusNewLine("End teleservice import process");
    
    processingLog.addMessageLinePlusNewLine("Start data cleaning process");
    pdTeleservicesImport.cleanTeleserviceEmailData();
    processingLog.addMessageLinePlusNewLine("End data cleaning process");
  }

  public void processTeleserviceDataIntoContact() throws ServerArchipelException{
    SelectionCriteria sc = new SelectionCriteria();
    // Only rows still at PROCESSED = 0 for this plant's code are picked up, so rows set to 1 by
    // processContact or confirmEmailReceived are not read again on the next run.
    sc.addCondition("PROCESSED", SelectionCriteria.EQUAL, 0L, 9);
    sc.addCondition("MARKET_CENTER", SelectionCriteria.EQUAL, plantProcess.getPlant().getCode(), 9);
      List<TeleservicesImport> teleservicesImportList = pdTeleservicesImport.getCollection(sc);
    List<Contact> processedContactList =processTeleservicesImportDataIntoContact(teleservicesImportList);
    processingLog
          .addMessageLinePlusNewLine("Start creating RA Syncronisation Request for contacts");
    // Only contacts kept by processing, those with a real ID and a status other than 6, feed the
    // sync requests.
    createRaSyncronisationRequest(processedContactList);
    processingLog
          .addMessageLinePlusNewLine("End creating RA Syncronisation Request for contacts");
  }

  

  /**
   * Creates one sync request per route control ID returned for the processed contacts. Repeated
   * IDs are skipped only when adjacent: IDs [5, 5, 7] give requests for 5 and 7, while [5, 7, 5]
   * gives three requests.
   */
  private void createRaSyncronisationRequest(List<Contact> processedContactList)
      throws ServerArchipelException {
    if (hasRAFirebaseModule) {
      List<Long> processedContactIds=processedContactList.stream().map(PersistentObject::getID).collect(Collectors.toList());
      List<Long> routeControlSyncRequestIDs = pdRouteAssistantSyncRequest.getRouteControlsThatWereNotSync(processedContactIds);
      // Starts at 0, so a first route control ID of 0 would also be skipped.
      long oldRouteControlID = 0;
      for (Long routeControlID : routeControlSyncRequestIDs) {
        // routeControlID is unboxed for this comparison, so values are compared, not Long
        // references.
        if(routeControlID==oldRouteControlID){
          continue;
        }
        oldRouteControlID=routeControlID;
        processingLog.addMessageLinePlusNewLine(
            "Creating RA Syncronisation Request for routeControlID: " +routeControlID);
        RouteAssistantSyncRequest raSyncRequest = new RouteAssistantSyncRequest();
        // The request carries only a RouteControl built from the ID.
        raSyncRequest.setRouteControl(new RouteControl(routeControlID));
        pdRouteAssistantSyncRequest.create(raSyncRequest);
      }
    }
  }

  /**
   * Returns an empty list for null or empty input without writing the start and end log lines.
   * Each row first goes through confirmEmailReceived, which can set its processed flag to 1 in
   * memory; such rows produce no contact.
   */
  public List<Contact> processTeleservicesImportDataIntoContact(List<TeleservicesImport> teleservicesImportList) throws ServerArchipelException{
    if(teleservicesImportList==null || teleservicesImportList.isEmpty()) return new ArrayList<>();
      processingLog.addMessageLinePlusNewLine("Start Processing Teleservices Data into ABSSolute");
      List<Contact> contactList = new ArrayList<>();
      for (TeleservicesImport teleservicesImport : teleservicesImportList) {
        confirmEmailReceived(teleservicesImport);
        // Reads the in-memory flag that confirmEmailReceived may have just set, so an email
        // confirmation row is not also turned into a contact.
        if(teleservicesImport.getProcessed()==0){
          Contact contact = processContact(teleservicesImport);
          // Failed rows (ID -1) are left out, as are contacts with status 6; a new contact always
          // gets status 1, so only an existing contact can be excluded by status.
          if(contact.getID()!=-1L && contact.getStatus()!=6){
            contactList.add(contact);
          }
        }
      }
      processingLog.addMessageLinePlusNewLine("End Processing Teleservices Data into ABSSolute");
      return contactList;
    
  }

  /**
   * Runs in its own committed transaction, so each row's contact, note and processed flag are
   * committed apart from other rows. A contact already found for the task ID is updated and gets a
   * follow-up note; otherwise a new contact and its teleservices link are created.
   */
  @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
  public Contact processContact(TeleservicesImport teleservicesImport)
      throws ServerArchipelException {
    Contact contact = pdContact.getContactForTeleservices(
        teleservicesImport.getTaskID());
    if(contact!=null){
      updateContact(teleservicesImport, contact);
      createContactFollowUpNote(teleservicesImport, contact);
    } else{
      contact = createNewContact(teleservicesImport);
      createNewContactTeleservices(teleservicesImport, contact);
    }
    // An import whose customer is missing is still marked as processed
    if (contact.getID() != -1L || contact.getID() == -1L && contact.getCustomerLink() == null ) {
      pdTeleservicesImport.updateColumn("TELESERVICESIMPORT", "INCIDENT_ID",
          teleservicesImport.getIncidentID(),
          "PROCESSED", 1, 0);
    }
    return contact;
  }
  /**
   * Skips when a follow-up teleservice record already holds this note ID, so rerunning over the
   * same note adds nothing. Otherwise it creates the note and then the ContactFollowUpTeleservice
   * row carrying that note ID, which is what the existence check finds next time. Any failure is
   * logged at level 3 and swallowed, so processContact still marks the row processed.
   */
  private void createContactFollowUpNote(TeleservicesImport teleservicesImport, Contact contact) throws ServerArchipelException {
    if (contactFollowUpNoteAlreadyExists(teleservicesImport)){
      processingLog.addMessageLinePlusNewLine(
          "Contact Follow Up Note already exists for this call number " +
              contact.getCallNumber() + ", noteID " +
              teleservicesImport.getNoteID() + " and srNumber " +
              teleservicesImport.getSrNumber() + "!", 2);
      return;
    }
    try {
      ContactFollowUpNote contactFollowUpNote = new ContactFollowUpNote();
      contactFollowUpNote.setContact(contact);
      // The note keeps the source note's creation time, while setTimestamp below records the time
      // of processing.
      contactFollowUpNote.setCreationTimestamp(teleservicesImport.getTaskNoteCreationDate());
      contactFollowUpNote.setCreatedByUserName(oracleTeleServicesSystemUser.getName());
      contactFollowUpNote.setCreatedByUserFullName(oracleTeleServicesSystemUser.getFullName()); 
      contactFollowUpNote.setCreatedByUserID(oracleTeleServicesSystemUser.getID());
      // Each null half becomes a single space, so two null details give a note of two spaces and
      // never null.
      contactFollowUpNote.setNote((teleservicesImport.getSrNoteDetails1Clean()==null ? " " : teleservicesImport.getSrNoteDetails1Clean())+ (teleservicesImport.getSrNoteDetails2Clean()==null ? " " : teleservicesImport.getSrNoteDetails2Clean()));
      contactFollowUpNote.setSystemUserName(oracleTeleServicesSystemUser.getName());
      contactFollowUpNote.setSystemUserID(oracleTeleServicesSystemUser.getID());
      contactFollowUpNote.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
      pdContactFollowUpNote.create(contactFollowUpNote);
      processingLog.addMessageLinePlusNewLine(
          "Follow up message for call number " + contact.getCallNumber() +
              ", note ID " + teleservicesImport.getNoteID() + " and srNumber " +
              teleservicesImport.getSrNumber() + " has been created! ");
      // Built after create, from the ID the note holds once created.
      ContactFollowUpTeleservice contactFollowUpTeleservices = new ContactFollowUpTeleservice(contactFollowUpNote.getID());
      contactFollowUpTeleservices.setNoteId(teleservicesImport.getNoteID());
      pdContactFollowUpTeleservice.create(contactFollowUpTeleservices);
      processingLog.addMessageLinePlusNewLine(
          "ContactFollowUpTeleservice record created for note ID " + teleservicesImport.getNoteID() );
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      processingLog.addMessageLinePlusNewLine(
          "Error while creating follow up note for call number " +
              contact.getCallNumber() + ", noteID " +
              teleservicesImport.getNoteID() + " and srNumber " +
              teleservicesImport.getSrNumber() + "!\r\n" + e.getMessage(), 3);
    }
  }

  /**
   * Treats any exception from the lookup as not found, so a lookup error leads to creating a note
   * rather than skipping.
   */
  private boolean contactFollowUpNoteAlreadyExists(TeleservicesImport teleservicesImport) {
    
    long contactFollowUpNoteID = 0;
    try {
      contactFollowUpNoteID = HelperService.getIDByCode("CONTACTFOLLOWUPTELESERVICE",
          "NOTE_ID","CONTACTFOLLOWUPNOTE_ID",   teleservicesImport.getNoteID());
    } catch (Exception e) {
      contactFollowUpNoteID = 0;
    }
        return contactFollowUpNoteID > 0;
  }

  /**
   * Writes the mapped status and the follow-up date only when each differs from the loaded
   * contact, and deletes the contact's CONTACTRASYNC rows if either changed. On failure the ID is
   * set to -1, which keeps the contact out of the returned list and, when it has a customer link,
   * leaves the import row unprocessed.
   */
  private void updateContact(TeleservicesImport teleservicesImport, Contact contact)
      throws ServerArchipelException {
    boolean contactUpdated = false;
    try {
        
      if(ContactTeleservicesStatusMappingEnum.getAbsContactStatus(teleservicesImport.getStatusCode()) != contact.getStatus()){
        contact.setStatus(ContactTeleservicesStatusMappingEnum.getAbsContactStatus(teleservicesImport.getStatusCode()));
        // The status change is written together with the system user.
        pdContact.updateContactStatusAndUser(contact, oracleTeleServicesSystemUser);
        contactUpdated = true;
      }
      // Any non-zero comparison result, in either direction, counts as a change of follow-up date.
      if (ABSDateUtils.compareTimestamps(teleservicesImport.getTaskSchEndDate(),
          contact.getFollowUpDate(),false) !=0) {
        // Only the database column changes; the in-memory contact keeps its old follow-up date.
        pdContact.updateColumn("CONTACT", "FOLLOWUPDATE", contact.getID(),
            teleservicesImport.getTaskSchEndDate());
        contactUpdated = true;
      }
      if (contactUpdated) {

        // Sync records are removed only after a real change to status or follow-up date.
        pdContactRASync.removeRecords("CONTACTRASYNC", "CONTACT_ID", contact.getID());
        processingLog.addMessageLinePlusNewLine("Contact updated callNumber= " + contact.getCallNumber()
            + ", Oracle TeleServices taskID = " + teleservicesImport.getTaskID()
            + " and srNumber = " + teleservicesImport.getSrNumber());
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      processingLog.addMessageLinePlusNewLine(
          "Error while updating contact ID " + contact.getID() + ", noteID " +
              teleservicesImport.getNoteID() + " and srNumber " +
              teleservicesImport.getSrNumber() + "!\r\n" + e.getMessage(), 3);
      contact.setID(-1L);
    }
  }



  
  /**
   * Runs in its own committed transaction. Joins both cleaned detail halves (null as a space) and
   * upper-cases them so a lower-case marker also matches; for example "ref EMAILID 42 and emailid
   * 7" yields 42 and 7, each confirmed separately.
   */
  @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
  public void confirmEmailReceived(TeleservicesImport teleservicesImport)
      throws ServerArchipelException {
    String srNoteDetailsClean = (teleservicesImport.getSrNoteDetails1Clean()==null ? " " : teleservicesImport.getSrNoteDetails1Clean())+ (teleservicesImport.getSrNoteDetails2Clean()==null ? " " : teleservicesImport.getSrNoteDetails2Clean());
    srNoteDetailsClean = srNoteDetailsClean.toUpperCase();
 
    if(srNoteDetailsClean.contains(EMAILID_DETAIL_NOTE)){
      List<String> emailIDOcurrences = new ArrayList<>();
      Pattern pat = Pattern.compile(REGEX_MATCH_ALL_NUMBERS_AFTER_EMAILID);
      Matcher matcher = pat.matcher(srNoteDetailsClean);
      while (matcher.find()) {
        emailIDOcurrences.add(matcher.group(1));
      }
      for(String emailID : emailIDOcurrences){
        if(emailID != null && !(emailID).isBlank()){
          confirmEmailReceived(teleservicesImport, emailID);
        }
      }
    }
  }

  /**
   * Parses the ID, sets the matching export row's status to 2 with a processed timestamp, and
   * marks the import processed both in memory and in the table. A number too large for long, or a
   * failing lookup or update, is logged and swallowed.
   */
  private void confirmEmailReceived(TeleservicesImport teleservicesImport, String emailID) throws ServerArchipelException{
    try{
      long teleservicesExportID = Long.parseLong(emailID.trim());

        int status;
           // STATUS is read through the same ID lookup helper and narrowed to int.
           status = (int) HelperService.getIDByCode("TELESERVICESEXPORT", "TELESERVICESEXPORT_ID", "STATUS", teleservicesExportID);
          
      // Sets the export status to 2. Any other value, e.g. 0 or 1, becomes 2, and a stored status
      // of 2 stays 2 when an EMAILID is matched again.
      if(status!=2) {
        pdTeleservicesExport.updateStatusAndProcessedTimestamp(teleservicesExportID,2);
      }  else {
        pdTeleservicesExport.updateStatusAndProcessedTimestamp(teleservicesExportID, 2);
      }
      processingLog.addMessageLinePlusNewLine("Confirm Email received for emailID " +  emailID);
      // This in-memory flag is what makes processTeleservicesImportDataIntoContact skip contact
      // creation for the row.
      teleservicesImport.setProcessed(1);
      pdTeleservicesImport.updateColumn("TELESERVICESIMPORT", "INCIDENT_ID",
          teleservicesImport.getIncidentID(),
          "PROCESSED", 1, 0);
      // Extra confirmation line only when DEBUG_LEVEL is above 1.
      if(debugLevel>1){
        processingLog.addMessageLinePlusNewLine("TeleserviesImport record " +
            teleservicesImport.getIncidentID() + "updated to processed!");
      }
    } catch(Exception e){
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      processingLog.addMessageLinePlusNewLine("Error while creating record for emailID " +  emailID +" in export teleservices table!\r\n" + e.getMessage(), 3);
    }
  }

  /**
   * Looks up CONTACTTELESERVICES by task ID; any exception counts as not existing, so a lookup
   * error leads to an insert attempt.
   */
  private boolean contactTeleServicesAlreadyExists(TeleservicesImport teleservicesImport) {
    long contactID = 0;
    try {
      contactID =  HelperService.getIDByCode("CONTACTTELESERVICES",
          "TASK_ID","CONTACT_ID", teleservicesImport.getTaskID());
    } catch (Exception e) {
      contactID = 0;
    }
    return contactID > 0;
  }

  /**
   * Links a newly created contact to its task ID, SR number and email subject. Returns early for a
   * failed contact (ID -1) or when a record for the task ID already exists. A failed insert sets
   * the contact's ID to -1, so the import row stays unprocessed and the contact is not returned
   * for syncing.
   */
  private void createNewContactTeleservices(
      TeleservicesImport teleservicesImport, Contact contact)
      throws ServerArchipelException {
    if (contact.getID() == -1){
      return;
    }
    if (contactTeleServicesAlreadyExists(teleservicesImport)){
      processingLog.addMessageLinePlusNewLine(
          "ContactTeleServices record already exists for this call number " +
              contact.getCallNumber() + ", noteID " +teleservicesImport.getNoteID() + " and srNumber " +
              teleservicesImport.getSrNumber() + "!", 2);
      return;
    }
    try{
      ContactTeleservices contactTeleservices = new ContactTeleservices(
          contact.getID());
      contactTeleservices.setSrNumber(
          teleservicesImport.getSrNumber());
      contactTeleservices.setSubjectEmail(
          teleservicesImport.getSubject());
      contactTeleservices.setTaskId(teleservicesImport.getTaskID());
      pdContactTeleservices.create(contactTeleservices);
      if(debugLevel>1){
          processingLog.addMessageLinePlusNewLine(
                "New contactTeleservices info for taskID " +
                    teleservicesImport.getTaskID() + " and srNumber " +
                    teleservicesImport.getSrNumber() +
                    " was added in the database!");
      }
    } catch(Exception e){
      contact.setID(-1L);
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      processingLog.addMessageLinePlusNewLine(
          "Error while creating new contactTeleservices for taskID " +
              teleservicesImport.getTaskID() + " and srNumber " +
              teleservicesImport.getSrNumber() + "!\r\n" + e.getMessage(), 3);
    }
  }

  private Contact createNewContact(
      TeleservicesImport teleservicesImport) throws ServerArchipelException {
    // Starts as -1 so every early return or failure reports "no contact created", with a
    // customer link that only a missing customer clears, so a failed create is retried.
    Contact contact = new Contact(-1L);
    contact.setCustomerLink(new CustomerLink());
    try {
      // Long.valueOf throws on a non-numeric customer ID; the catch turns that into ID -1 with the
      // default link still set, so the row stays unprocessed.
      Customer customer = pdCustomer.retrieveCustomerMinimalInfoForTeleservices(Long.valueOf(teleservicesImport.getCustomerID()));
      if (customer == null) {
        processingLog.addMessageLinePlusNewLine(
            "Customer number " + teleservicesImport.getCustomerID() +
                " for taskID " + teleservicesImport.getTaskID() +
                "and srNumber " + teleservicesImport.getSrNumber() +
                " does not exists in the database!",3);
            // No customer link marks the import as processed without creating a contact
            contact.setCustomerLink(null);
            return contact;
            }
  
      // Call numbers come from a sequence named after the customer's default business unit code,
      // so each business unit numbers its contacts separately.
      long callNumber = pdContact.getSequenceNextVal(
          "SEQ_CONTACTMGR_" + customer.getDefaultBU().getCode());
      contact.setCallNumber(callNumber);
      contact.setCustomerLink(new CustomerLink(customer.getID()));
      contact.getCustomerLink().setCustomerNumber(customer.getNumber());
      contact.getCustomerLink().setName(customer.getName());
      contact.setNewDate(teleservicesImport.getTaskCreationDate());
      // A missing scheduled end date becomes the maximum timestamp, the value updateContact later
      // compares against.
      contact.setFollowUpDate(teleservicesImport.getTaskSchEndDate() != null
            ? teleservicesImport.getTaskSchEndDate()
            : ABSDateUtils.getABSMaxTimestamp());
      contact.setInProgressDate(ABSDateUtils.getABSMaxTimestamp());
      contact.setCloseDate(ABSDateUtils.getABSMaxTimestamp());
      // New contacts start at status 1, with the maximum timestamp for the in-progress, close and
      // completed dates.
      contact.setStatus(1);
      contact.setContactPersonName(teleservicesImport.getSrContact());
      contact.setContactPerson(null);
      contact.setCreatedByUserName(oracleTeleServicesSystemUser.getName());
      contact.setCreatedByUser(oracleTeleServicesSystemUser);
      // Category is looked up from the SR creation channel, and the cause further down from the
      // problem code.
      contact.setContactCategory(pdContactCategory.getContactCategoryByDescriptionOrMinCategory(teleservicesImport.getSrCreationChannel()));
      contact.setContactNotes(
          (teleservicesImport.getSrNotes() == null ? " "
              : teleservicesImport.getSrNotes()));
      contact.setBusinessUnit(customer.getDefaultBU());
      contact.setShowOnRouteAssistant(true);
      contact.setPriority(1); // add all contacts from teleservices with priority 1
        contact.setStop(null);
        contact.setContactCause(pdContactCause.getContactCauseByDescriptionOrMinCause(teleservicesImport.getProblemCode()));
      contact.setContactResolution(null);
        contact.setCompletedDate(ABSDateUtils.getABSMaxTimestamp());
        contact.setFollowUpByRoute(true);
      contact.setTitle(teleservicesImport.getSrSummary());
        contact.setContactPhone(teleservicesImport.getSrContactPhone());
        contact.setContactEmail(teleservicesImport.getSrContactEmail());
        
      // Only a create that returns normally leaves the contact usable; processContact and
      // createNewContactTeleservices test its ID against -1 afterwards.
      pdContact.create(contact);
      processingLog.addMessageLinePlusNewLine(
          "A new contact for taskID " + teleservicesImport.getTaskID() +
              " and srNumber " + teleservicesImport.getSrNumber() +
              " has been created!");
    } catch (Exception e){
      
      contact.setID(-1L);
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      processingLog.addMessageLinePlusNewLine(
          "Error while creating new contact for taskID " +
              teleservicesImport.getTaskID() + " and srNumber " +
              teleservicesImport.getSrNumber() + "!\r\n" + e.getMessage(), 3);
    }
    return contact;
  }



  /**
   * Reads DEBUG_LEVEL for the plant of the current session's business unit, not the plant process
   * used in init; any failure is logged and yields 0.
   */
  public int getDebugLevel() throws ServerArchipelException {
    try {
      return AppServer.getInstance().getIntSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),  "DEBUG_LEVEL");
    } catch (Exception e) {
      ExceptionHandlerServer.addToLogOnly(e.getMessage());
      return 0;
    }
  }

}
