/*
 * Looks up e-mail settings and prepares DTOEmail objects for sending mail. Settings for a plant
 * and document type come from helperService queries. emailSettingValidations fills a DTOEmail with
 * the plant's SMTP values through validateEmailSystemSettings, picks the recipient from the
 * session user or a follow-up user, and reports failure through the DTO's check flag rather than
 * by throwing. Error texts come from the SendInvoice_Res bundle that init loads for the current
 * session language, and with prototype scope Spring creates a new instance, with its own SMTP
 * fields, for each request of the bean.
 */
package obvatia.util;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ABSEmailUtil implements MethodObject
{
	/**
	 * SMTP values loaded by validateEmailSystemSettings for the session's plant; they stay on this
	 * instance after the call and are also copied into the DTO.
	 */
	String smtpServerName = "";
	String mailUserName = "";
	String mailUserPass = "";
	int mailPort = 0;
	boolean emailViaSecureSMTPs = false;
	static String SPACE = " ";

	private HelperService helperService;
	
	private ABSResourceBundle res;
	
	/**
	 * Runs after Spring creates the bean and needs a current session with a language, since the
	 * bundle locale is taken from its language code; res is used by every error message below.
	 */
	@PostConstruct
	public void init(){
		this.res = ABSResourceBundle.getBundle("SendInvoice_Res",
				ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
	}

	/**
	 * Get the Email settings for a given plant and document type 
	 * @param plantId
	 * @param docType
	 * @return
	 * @throws ServerArchipelException
	 */
	public EmailSetting getEmailSettingsForPlantAndDocType(final long plantId, final int docType) throws ServerArchipelException
	{
		// Exactly one matching row is required: zero rows, more than one row or a null list all
		// end in the same exception.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantId), 9);
		sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(docType), 9);
		
		final List<EmailSetting> alEmailSettings = this.helperService.genericGetAll(sc, EmailSetting.class);
		
		if(alEmailSettings != null && alEmailSettings.size() == 1){
			return alEmailSettings.get(0);
		}		
		throw new ServerArchipelException("Email Settings not defined");
	}
	
	/**
	 * Returns the setting for the plant and document type whose business unit ID matches bu,
	 * otherwise any setting of that plant and document type, and null when there is none; bu and
	 * its plant must be non-null.
	 */
	public EmailSetting getEmailSettingForBUAndDocType(final BusinessUnit bu, final int documentType) throws ServerArchipelException{
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(bu.getPlant().getID()), 9);
		sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(documentType), 9);
		
		final ArrayList<EmailSetting> allEmailSettings = this.helperService.genericGetAll(sc, EmailSetting.class);
		
		if(allEmailSettings != null && !allEmailSettings.isEmpty()) {
			
			// findAny promises no order, so when several settings match, which one is returned is
			// not fixed; the same holds for the fallback below.
			final EmailSetting emailSetting = allEmailSettings.stream()
					.filter(x -> x.getBusinessUnit() != null &&  x.getBusinessUnit().getID() == bu.getID())
					.findAny().orElse(null);
			
			if(emailSetting == null) {
				return allEmailSettings.stream().findAny().orElse(null);
			}
			
			return emailSetting;
		}
		
		return null;
	}
	
	/**
	 * Split a row of comma and/or semicolon separated email addresses into an array of strings
	 * @param theEmails
	 * @return
	 */
	public String[] getEmailAddresses(final String theEmails)
	{
		if (theEmails == null) return null;
        
        String emails = theEmails.replace(";", ","); //replace semicolons by comma
        ArrayList<String> al = new ArrayList<String>();
        // The appended comma lets the loop emit the last address: "a@x;b@y" becomes "a@x,b@y," and
        // yields {"a@x", "b@y"}. Parts are not trimmed and empty parts are kept, so "a@x, ,b@y"
        // gives three entries with a single space in the middle, and "" gives one empty entry.
        emails += ",";
        int index = 0;
        // Each pass takes the text before the first comma and keeps the rest; the loop ends once
        // the appended final comma has been consumed and emails is empty.
        while ((index = emails.indexOf(',')) >= 0){
            al.add(emails.substring(0,index));
            if (index + 1 > 0)
                emails = emails.substring(index + 1, emails.length());
        }
        Object[] obj = al.toArray();
        String[] addresses = new String[obj.length];
        for (index = 0; index < obj.length; index++)
            addresses[index]= (String)obj[index];
        return addresses;
	}
	
	/**
	 * Runs the SMTP checks, then sets the recipient. Any exception, including the checks' own
	 * ServerArchipelException, is logged and turned into checkPassed=false, so callers must read
	 * that flag. The returned DTO still holds whatever SMTP values were set before the failure.
	 */
	public DTOEmail emailSettingValidations(Session session, long followUpSystemUserID) throws ServerArchipelException
	{
		DTOEmail dtoEmail = new DTOEmail();
		
		try
		{
			validateEmailSystemSettings(session, dtoEmail);
			
			// Zero or a negative id uses the session user's address; a positive id loads the
			// follow-up user instead, and that result replaces the session address.
			if (followUpSystemUserID <= 0)
			{
				// The message names the user profile and, when an employee exists, the employee's
				// name, followed by the text saying sending is not possible.
				if(session.getSysUserProfile().getEmployee() == null){
					
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + session.getSysUserProfile()
						+ res.getString("msgNoEmailForSystemUser2") + "." + SPACE 
						+ res.getString("msgSendingContactsEmailNotPossible"));
					
				}else if(session.getSysUserProfile().getEmployee().getEmail() == null){
					
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + session.getSysUserProfile()
						+ res.getString("msgNoEmailForSystemUser3") + SPACE + session.getSysUserProfile().getEmployee().getName()
						+ res.getString("msgNoEmailForSystemUser4") + "." + SPACE
						+ res.getString("msgSendingContactsEmailNotPossible"));
					
				}else{
					
					dtoEmail.setMailTo(session.getSysUserProfile().getEmployee().getEmail());
				}
			}
			
			if (followUpSystemUserID > 0)
			{
				// The session address is cleared first, so if the follow-up user has no employee
				// or no address the DTO ends with no recipient.
				dtoEmail.setMailTo(null);
				
				final SysUserProfile followUpSystemUser = this.helperService.genericLoad(followUpSystemUserID, SysUserProfile.class);
				if(followUpSystemUser.getEmployee() == null){
					
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + followUpSystemUser
						+ res.getString("msgNoEmailForSystemUser2") + "." + SPACE 
						+ res.getString("msgSendingContactsEmailNotPossible"));
					
				}else if(followUpSystemUser.getEmployee().getEmail() == null){
					
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + followUpSystemUser
						+ res.getString("msgNoEmailForSystemUser3") + SPACE + followUpSystemUser.getEmployee().getName()
						+ res.getString("msgNoEmailForSystemUser4") + "." + SPACE
						+ res.getString("msgSendingContactsEmailNotPossible"));
					
				}else{
					
					dtoEmail.setMailTo(followUpSystemUser.getEmployee().getEmail());
				}
			}
			
			// Reached only when the settings checks pass and a recipient address has been set.
			dtoEmail.setCheckPassed(true);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting MAIL SystemSettings ");
			dtoEmail.setCheckPassed(false);
		}
		return dtoEmail;
	}
	
	/**
	 * Reads the five SMTP settings for the plant of the session's current business unit and copies
	 * them, together with a new MailSender, into dtoEmail before validating, so the DTO is filled
	 * even when a check throws.
	 */
	public void validateEmailSystemSettings(Session session, DTOEmail dtoEmail) throws ServerArchipelException
	{
		Plant plant = new Plant(session.getCurrentBusinessUnit().getPlant().getID());
		
		this.smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
		this.mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
		this.mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
		this.mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
		this.emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

		final MailSender mailSender = new MailSender();
		
		// Any nonzero DEBUG_LEVEL turns on the sender's debug mode; the level value itself is not
		// passed on.
		mailSender.setDebug(AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL")!=0);
		
		dtoEmail.setSmtpServerName(this.smtpServerName);
		dtoEmail.setMailPort(this.mailPort);
		dtoEmail.setMailUserName(this.mailUserName);
		dtoEmail.setMailUserPass(this.mailUserPass);
		dtoEmail.setMailSender(mailSender);
		dtoEmail.setEmailViaSecureSMTPs(this.emailViaSecureSMTPs);
		
		// Checks run in this order and stop at the first failure: port 0, then null user name,
		// null password, null server name. Only null is rejected, so an empty string passes.
		if (this.mailPort == 0)
			throw new ServerArchipelException(res.getString("msgNoMailPort") + SPACE
					+ res.getString("msgSendingContactsEmailNotPossible"));
		
		if (this.mailUserName == null)
			throw new ServerArchipelException(res.getString("msgNoMailUserName") + SPACE
					+ "MAILUSERNAME." + SPACE
					+ res.getString("msgSendingContactsEmailNotPossible"));
		
		if (this.mailUserPass == null)
			throw new ServerArchipelException(res.getString("msgNoMailPassword") + SPACE
					+ "MAILUSERPASSWORD." + SPACE
					+ res.getString("msgSendingContactsEmailNotPossible"));
		
		if (this.smtpServerName == null)
			throw new ServerArchipelException(res.getString("msgNoSmtpServerName") + SPACE
					+ "SMTPSERVERNAME." + SPACE
					+ res.getString("msgSendingContactsEmailNotPossible"));
	}
	
	
}
