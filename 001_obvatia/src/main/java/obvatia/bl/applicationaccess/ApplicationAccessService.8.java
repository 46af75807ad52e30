package obvatia.bl.applicationaccess;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactResolution;
import obvatia.dal.applicationaccess.IPDDialogUseLog;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDMenu;
import obvatia.dal.applicationaccess.IPDMenuItem;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDTeleservicesExport;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSEmailUtil;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {

	// dals
	private IPDCustomer pdCustomer = null;
	private IPDCustomerActivities pdCustomerActivities = null;
	private IPDBusinessUnit pdBusinessUnit = null;
	private IPDApplicationServer pdApplicationServer = null;
	private IPDSysUserProfile pdSysUserProfile = null;
	private IPDDialogs pdDialogs = null;
	private IPDDialogUseLog pdDialogUseLog = null;
	private IPDContact pdContact = null;
	private IPDContactResolution pdContactResolution = null;
	private IPDMenu pdMenu = null;
	private IPDMenuItem pdMenuItem = null;
	private IPDTeleservicesExport pdTeleservicesExport = null;

	public void updateCurrentApplicationServerHardwareKey(String hardwareKey)
			throws ServerArchipelException {
		ApplicationServer applicationServer = pdApplicationServer
				.getRegisteredServer(
						AppServer.getInstance().getApplicationServerName(),
						AppServer.getInstance().getApplicationServerPort());
		pdApplicationServer.updateApplicationServerHardwareKey(
				applicationServer.getID(), hardwareKey);
	}

	/**
	 * Logs the use of a specific dialog. The use is described by:<br>
	 * - the currently logged on user;<br>
	 * - the name of the dialog;<br>
	 * - the plant and the workstation on which the client connects from.<br>
	 * Returns false if the dialog is unknown or an error occurred.
	 */
	public boolean logDialogUse(long currentSysUserID, boolean register,
			String formName, long plantID, long workstationID)
			throws ServerArchipelException {
		try {
			Dialogs currentDialog = pdDialogs.getDialogForCode(formName);
			if (currentDialog == null) {
				ExceptionHandlerServer
						.addToLogOnly("Cannot find dialog with name "
								+ formName);
				return false;
			}
			DialogUseLog dialogUseLog = new DialogUseLog(new Plant(plantID),
					new Workstation(workstationID), currentDialog);
			dialogUseLog.setSystemUserID(currentSysUserID);
			if (register) {
				openDialogUse(dialogUseLog);
			} else {
				// An unregister without a cached entry for this key is only logged, and the method
				// still returns true. False is returned only for an unknown dialog or a
				// ServerArchipelException.
				if (AppServer.getInstance().getDialogUse()
						.containsKey(dialogUseLog.toDialogUseLogKey())) {
					closeDialogUse(dialogUseLog);
				} else {
					ExceptionHandlerServer
							.addToLogOnly("An attempt was made to unregister dialog "
									+ dialogUseLog
									+ " without it previously being registered");
				}
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer
					.addToLogOnly("An exception has occurred: " + ex);
			return false;
		}
		return true;
	}

	/**
	 * This method opens a new dialog use log with the information in the
	 * instance of dialogUseLog.
	 */
	public void openDialogUse(DialogUseLog dialogUseLog) {
		try {
			DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
			LinkedList<DialogUseLogValue> dialogUseLogValueList = null;

			// Several uses of the same dialog with the same key can be open at once. Each open
			// appends one value to the per-key list in the application-server cache, and each
			// close removes one.
			if (AppServer.getInstance().getDialogUse()
					.containsKey(dialogUseLogKey)) {
				dialogUseLogValueList = AppServer.getInstance()
						.getDialogUse().get(dialogUseLogKey);
			}
			if (dialogUseLogValueList == null) {
				dialogUseLogValueList = new LinkedList<DialogUseLogValue>();
			}

			// The same instant serves as the open timestamp and the logged date, so the date-based
			// match in closeDialogUse compares against what was stored.
			Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());
			dialogUseLog.setOpenTimestamp(currentTimestamp);
			dialogUseLog.setLoggedDate(new Date(currentTimestamp.getTime()));
			// The database row is created before the cache entry, so every cached value carries a
			// real log ID. If create throws, the cache is left unchanged and the failure is only
			// logged.
			long dialogUseLogID = pdDialogUseLog.create(dialogUseLog);

			DialogUseLogValue dialogUseLogValue = new DialogUseLogValue(
					dialogUseLogID, currentTimestamp);

			dialogUseLogValueList.add(dialogUseLogValue);

			AppServer.getInstance().getDialogUse()
					.put(dialogUseLogKey, dialogUseLogValueList);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly("An exception has occurred "
					+ "while trying to register the dialog use: " + ex);
		}
	}

	/**
	 * This method closes an already opened dialog use. If this is not possible
	 * (i.e. the opened dialog cannot be found), a log is entered.
	 */
	public void closeDialogUse(DialogUseLog dialogUseLog) {
		try {
			DialogUseLogKey dialogUseLogKey = dialogUseLog.toDialogUseLogKey();
			LinkedList<DialogUseLogValue> dialogUseLogValueList = AppServer
					.getInstance().getDialogUse().get(dialogUseLogKey);

			if (dialogUseLogValueList == null || dialogUseLogValueList.isEmpty()) {
				ExceptionHandlerServer
						.addToLogOnly("An attempt was made to unregister dialog "
								+ dialogUseLog
								+ " without it previously being registered");
			} else {
				Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime
						.now());
				// find current dialog use log
				DialogUseLogValue dialogUseLogValue = null;

				for (DialogUseLogValue currentDialogUseLogValue : dialogUseLogValueList) {
					// Picks the first open use whose open timestamp falls on the same calendar
					// date as now. The list is in opening order, so this is the oldest use opened
					// today.
					if (ABSDateUtils.compareSQLDates(
							new java.util.Date(currentDialogUseLogValue
									.getOpenTimestamp().getTime()),
							new java.util.Date(currentTimestamp.getTime())) == 0) {
						dialogUseLogValue = currentDialogUseLogValue;
						break;
					}
				}

				// no use opened today: close the oldest one
				if (dialogUseLogValue == null) {
					// Reached when every pending use was opened on an earlier day, for example a
					// dialog left open past midnight. The list is known to be non-empty here, so
					// get(0) cannot fail.
					dialogUseLogValue = dialogUseLogValueList.get(0);
				}

				dialogUseLog.setID(dialogUseLogValue.getID());

				// refresh dialog use log from the server
				pdDialogUseLog.loadInfo(dialogUseLog);
				dialogUseLog.setCloseTimestamp(currentTimestamp);
				pdDialogUseLog.store(dialogUseLog);

				// remove just closed dialog use log
				dialogUseLogValueList.remove(dialogUseLogValue);

				// put the adjusted list into the cache
				AppServer.getInstance().getDialogUse()
						.put(dialogUseLogKey, dialogUseLogValueList);
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.addToLogOnly(
					"An exception has occurred while trying to "
							+ "unregister the dialog use: " + ex);
		}
	}

	public EmailSetting getEmailSettingsForPlantAndDocType(long plantID,
			int docType) throws ServerArchipelException {
		ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
		return absEmailUtil.getEmailSettingsForPlantAndDocType(plantID, docType);
	}

	public void markContactsAsClosed(PlantProcess plantProcess)
			throws ServerArchipelException {
		long absLogProcessJobID = -1;
		int settingLogDestination = -1;
		int numberOfContactsNotUpdated = 0;
		ScheduledProcessLogFile log = null;

		settingLogDestination = ScheduledProcessLogFile
				.getSettingLogDestination(plantProcess.getPlant());
		// Only log destinations above -1 and other than 1 link the log to the process job. In
		// every other case the ID stays -1.
		if (settingLogDestination > -1
				&& settingLogDestination != 1
				&& plantProcess.getAbsLogProcessJob() != null) {
			absLogProcessJobID = plantProcess.getAbsLogProcessJob().getID();
		}

		try {
			log = new ScheduledProcessLogFile(plantProcess.getProcess()
					.getLogFileName(), ABSStringUtils
					.getTimestampToString(plantProcess.getLastRun()), null, 0,
					absLogProcessJobID, settingLogDestination);

			log.addMessageLinePlusNewLine("");

			// A process with no user ID is recorded as system user 1 for every contact closed in
			// this run.
			if (plantProcess.getSystemUserID() == 0) {
				plantProcess.setSystemUserID(1); // default to the system user with ID 1
			}
			List<ContactDetailsForUpdate> contactsThatWillBeMarkedAsClosed = pdContact
					.getContactsThatWillBeMarkedAsClosed(plantProcess
							.getPlant().getID());
			ContactResolution contactResolution = pdContactResolution
					.getDefaultContactResolution();
			String systemUserName = pdSysUserProfile
					.getUserNameByID(plantProcess.getSystemUserID());

			log.addMessageLinePlusNewLine(getResourceBundle().getString(
					"msgClosedContacts"));
			log.addMessageLinePlusNewLine(getMessageHeaderForContactCloseProcess());
			// The separator width of 106 equals the sum of the header column widths, 16 + 30 + 30
			// + 10 + 20.
			log.addMessageLinePlusNewLine(ABSStringUtils.rightPad("", 106, '-'));

			for (ContactDetailsForUpdate contact : contactsThatWillBeMarkedAsClosed) {
				// Contacts that already have a resolution keep it. Contacts without one get the
				// default resolution, if one is defined.
				if (contact.getContactResolutionID() == 0
						&& contactResolution != null) {
					contact.setContactResolutionID(contactResolution.getID());
					contact.setContactResolutionDescription(contactResolution
							.getDescription());
				}
				contact.setSystemUserName(systemUserName);
				contact.setSystemUserID(plantProcess.getSystemUserID());
				// A failure on one contact is counted and logged, and the loop continues. The
				// closed total is the list size minus the failures, for example 10 contacts with 2
				// errors gives 8.
				try {
					pdContact.processAutoCloseContact(contact);
					log.addLineContactUpdate(
							contact,
							getResourceBundle().getString(
									"msgCloseContactsClosedStatus"));
				} catch (ServerArchipelException e) {
					numberOfContactsNotUpdated++;
					contact.setContactResolutionDescription(getResourceBundle()
							.getString("msgCloseContactsError"));
					// The log line shows only the text before the first ':' of the database
					// message, for example "ORA-00001: unique constraint" becomes "ORA-00001".
					log.addLineContactUpdate(contact,
							getDatabaseErrorCode(e.getOriginalMessage()));
				}
			}
			log.addMessageLinePlusNewLine(ABSStringUtils
					.rightPad("", 106, '-'));
			log.addMessageLinePlusNewLine(ABSStringUtils.rightPad(
					getResourceBundle().getString("msgCloseContactsTotalClosed"), 15, ' ')
					+ (contactsThatWillBeMarkedAsClosed.size() - numberOfContactsNotUpdated));
			log.addMessageLinePlusNewLine(ABSStringUtils.rightPad(
					getResourceBundle().getString("msgCloseContactsTotalErrors"), 15, ' ')
					+ numberOfContactsNotUpdated);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (log != null) {
					log.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	private static String getDatabaseErrorCode(String message) {
		int separatorIndex = message.indexOf(':');
		// messages without a code prefix are returned whole
		if (separatorIndex < 0) {
			return message;
		}
		return message.substring(0, separatorIndex);
	}

	private String getMessageHeaderForContactCloseProcess() {
		return ABSStringUtils.rightPad(
				getResourceBundle().getString("msgCloseContactsCallNumber"), 16, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsCustomer"), 30, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsDepartment"), 30, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsStatus"), 10, ' ')
				+ ABSStringUtils.rightPad(
						getResourceBundle().getString("msgCloseContactsResolution"), 20, ' ');
	}


	public List<MenuItem> getAllLicensedMenuItemsForDialogCodes(long userGroupID, long plantID,
	List<String> lastUsedDialogCodes) throws ServerArchipelException{
		
		List<MenuItem> menuItems = new ArrayList<>();
		
		// With an empty code list the method returns early, without reading the menu tree.
		if(lastUsedDialogCodes.isEmpty()){
			return menuItems;
		}
		
		ArrayList<Menu> items = pdMenu.getMenuTreeForUserGroup(userGroupID, plantID);
		for (Menu m : items) {
			for (MenuGroup mg : m.getMenuGroups()) {
				for (MenuItem mi : mg.getMenuItems()) {
					// A menu item reachable through several menus or groups is added once per
					// occurrence.
					if (lastUsedDialogCodes.contains(mi.getDialogs().getCode())) {						
						menuItems.add(mi);
					}
				}				
			}
		}
		return menuItems;
	}
	
	public boolean isSwitchBoardConsPointDlgReadOnly(long customerID,
			boolean filteredByBusinessUnit) throws ServerArchipelException {
		boolean existCustomerBUDefPerBUUserGroup = false;

		if (!filteredByBusinessUnit) {
			existCustomerBUDefPerBUUserGroup = pdCustomer
					.existsCustomersForBUPerUserGroup(customerID);
		} else {
			// When the caller already filters by business unit, the per-user-group existence check
			// is skipped and counts as satisfied.
			existCustomerBUDefPerBUUserGroup = true;
		}

		return isSwitchBoardConsPointDlgReadOnlyForUserGroup(customerID,
				existCustomerBUDefPerBUUserGroup);
	}

	private boolean isSwitchBoardConsPointDlgReadOnlyForUserGroup(
			long customerID, boolean existCustomerBUDefPerBUUserGroup)
			throws ServerArchipelException {
		// Read-only if the StandardDelivery dialog is not accessible, if the user group's
		// dashboard department is 1, or if no business-unit definition applies.
		return !isDialogAccessibleForUserGroup("StandardDelivery", customerID)
				|| getSession().getSysUserProfile().getUserGroup()
						.getDashboardDepartment() == 1
				|| !existCustomerBUDefPerBUUserGroup;
	}

	public boolean isDialogAccessibleForUserGroup(String dialogCode,
			long customerID) throws ServerArchipelException {
		boolean isROnly = false;
		long menuItemID = 0;
		long processingPlantID = getProcessingPlantForCustomer(customerID);
		
		List<Long> menuItemsIDs = pdMenu
				.getMenuItemsIDsIfDialogDefinedForUserGroup(getSession()
						.getSysUserProfile().getUserGroup().getID(),
						dialogCode, processingPlantID);

		// The dialog is accessible only if at least one menu item defines it for the user group
		// and none of those items is read-only. A single read-only item denies access.
		if (menuItemsIDs != null && !menuItemsIDs.isEmpty()) {
			for (long l : menuItemsIDs) {
				menuItemID = l;
				isROnly = pdMenuItem.isMenuItemReadOnly(getSession()
						.getSysUserProfile().getUserGroup().getID(),
						menuItemID);
				if (isROnly) {
					return false;
				}					
			}
			return true;
		}

		return false;
	}
	
	private long getProcessingPlantForCustomer(long customerID)
	throws ServerArchipelException {
		long processingPlantID = -1;

		// A customer ID of -1 means no customer, so the session's current plant is used. A
		// customer with no processing business unit yields -1.
		if (customerID != -1) {
			BusinessUnit procBu = pdCustomerActivities
					.getProcessingBUForCustomer(customerID, false);

			if (procBu != null) {
				processingPlantID = pdBusinessUnit
						.getPlantIdForBusinessUnitId(procBu.getID());
			}
		} else {
			processingPlantID = getSession().getCurrentPlantID();
		}

		return processingPlantID;
	}

	public void validateEmailsForTelesevicesExport() throws ServerArchipelException {
		ABSResourceBundle resP = ABSResourceBundle.getBundle(
				"ProcessTeleservicesExport_Res",
				ABSStringUtils.getLocale(getSession().getCurrentLanguage()
						.getCode()));
		// check to see if the settings for mailing are completed
		String toEmailAddress = AppServer
				.getStringSettingValue("ORACLETSEMAILADDRESS");
		// A blank or whitespace-only address counts as missing and is reported with the setting
		// name. A non-blank address is then checked for format.
		if (toEmailAddress == null || "".equals(toEmailAddress.trim())) {
			throw new ServerArchipelException(MessageFormat.format(
					resP.getString("msgMissingEmail"),
					"ORACLETSEMAILADDRESS"));
		} else {
			boolean isValid = ABSStringUtils.isValidEmail(toEmailAddress);
			if (!isValid) {
				throw new ServerArchipelException(MessageFormat.format(
						resP.getString("msgInvalidEmail"), toEmailAddress));
			}
		}
		String fromEmailAddress = AppServer
				.getStringSettingValue("CUSTOMERSERVICEEMAIL");
		if (fromEmailAddress == null || "".equals(fromEmailAddress.trim())) {
			throw new ServerArchipelException(MessageFormat.format(
					resP.getString("msgMissingEmailFrom"),
					"CUSTOMERSERVICEEMAIL"));
		} else {
			boolean isValid = ABSStringUtils.isValidEmail(fromEmailAddress);
			if (!isValid) {
				throw new ServerArchipelException(MessageFormat.format(
						resP.getString("msgInvalidEmailFrom"), fromEmailAddress));
			}
		}
		ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
		try {
			DTOEmail dtoEmail = new DTOEmail();
			absEmailUtil.validateEmailSystemSettings(getSession(), dtoEmail);
		} catch (Exception e) {
			throw new ServerArchipelException(
					resP.getString("msgErrorEmailSetup") + " "
							+ e.getMessage());
		}
	}

	public MailSender buildMailSender() throws ServerArchipelException {
		ABSEmailUtil absEmailUtil = Main.getBean(ABSEmailUtil.class);
		DTOEmail dtoEmail = new DTOEmail();
		// Validation fills dtoEmail. The sender and its connection settings are taken from that
		// filled DTO.
		absEmailUtil.validateEmailSystemSettings(getSession(), dtoEmail);
		MailSender mailSender = dtoEmail.getMailSender();
		mailSender.setSmtpServer(dtoEmail.getSmtpServerName());
		mailSender.setMailPort(dtoEmail.getMailPort());
		mailSender.setUserName(dtoEmail.getMailUserName());
		mailSender.setPassword(dtoEmail.getMailUserPass());
		mailSender.setUseSTARTTLS(dtoEmail.isEmailViaSecureSMTPs());
		return mailSender;
	}

	public void sendEmailForTelesevicesExport(MailSender mailSender,
			TeleservicesExport tsExport, String toEmailAddress,
			String fromEmailAddress) throws ServerArchipelException,
			SendEmailException {
		ABSResourceBundle resP = ABSResourceBundle.getBundle(
				"ProcessTeleservicesExport_Res",
				ABSStringUtils.getLocale(getSession().getCurrentLanguage()
						.getCode()));
		// A null sender is reported as an error rather than skipping the send.
		if (mailSender != null) {

			String subject = "Email Subject missing from ContactTeleservices";
			// The placeholder subject is used only when the contact has no teleservices data.
			if (tsExport.getContact().getContactTeleservices() != null) {
				subject = tsExport.getContact().getContactTeleservices().getSubjectEmail();
			}
			String body = tsExport.buildEmailBody();

			mailSender.sendEmail(toEmailAddress, fromEmailAddress, subject,
					body);
		} else {
			throw new ServerArchipelException(
					resP.getString("msgNullEmailSender"));
		}
	}

	public void updateTeleservicesRecord(TeleservicesExport tsExport,
			int newStatusID) throws ServerArchipelException {
		// refresh export from the server
		pdTeleservicesExport.loadInfo(tsExport);
		// update status of export
		tsExport.setStatus(newStatusID);
		tsExport.setEmailSentTimestamp(new Timestamp(System
				.currentTimeMillis()));
		pdTeleservicesExport.storeInfo(tsExport);
	}

	public void closeContact(Contact contact, SysUserProfile sysUser)
			throws ServerArchipelException {
		ContactDetailsForUpdate contactDetailsForUpdate = new ContactDetailsForUpdate();

		contactDetailsForUpdate.setContactID(contact.getID());
		contactDetailsForUpdate.setCallNumber(contact.getCallNumber());
		contactDetailsForUpdate
				.setContactResolutionID(contact.getContactResolution() != null ? contact
						.getContactResolution().getID() : 0);
		contactDetailsForUpdate.setSystemUserID(sysUser.getID());
		contactDetailsForUpdate.setSystemUserName(sysUser.getName());
		pdContact.processAutoCloseContact(contactDetailsForUpdate);
	}

}
