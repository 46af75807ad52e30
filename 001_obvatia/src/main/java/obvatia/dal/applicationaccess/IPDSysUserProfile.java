/*
 * Persistence contract for SysUserProfile records, covering login lookups by user name with or
 * without a password, password-policy updates per user group, links to employees and languages,
 * and login-state updates such as log-out and incorrect-login counts. Every method declares
 * ServerArchipelException, so callers handle one checked failure type.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Interface used to retrieve the SysUserProfile objects
 */
public interface IPDSysUserProfile extends IPersistenceDelegate<SysUserProfile> {

    /**
     * Both arguments are Strings, name first and password second, so swapping them still compiles;
     * the one-argument overload below looks up by name alone.
     */
    public SysUserProfile findSysUser(String userName, String password) throws ServerArchipelException;

    public boolean isSingleTaskSysUser(long sysUserId, long taskId) throws ServerArchipelException;

    public BusinessUnit firstBusinessUnit() throws ServerArchipelException;

    public SysUserProfile getABSSysUser() throws ServerArchipelException;

    public void updateUserForLogOut(long sysUserId) throws ServerArchipelException;

    public SysUserProfile findSysUser(String userName) throws ServerArchipelException;

    public int getNumberOfUsersWithNoPasswordSetForUserGroup(long userGroupId) throws ServerArchipelException;

    /**
     * Takes a system user id and returns a raw ArrayList, so the element type is not checked at
     * compile time and callers must cast each element.
     */
    public ArrayList getPlantsForUserGroup(long sysUserID) throws ServerArchipelException;

    public void updateUsersForChangePasswordNextLogin(long userGroupID) throws ServerArchipelException;

    public long findSysUserForEmployee(long employeeId)throws ServerArchipelException;

    public String getUserNameByID(long sysUserId) throws ServerArchipelException;

    /**
     * doChangePassword is a String while the other two flags are Boolean objects, so callers may
     * pass null for them, which primitive booleans would not allow.
     */
    public void updateUsersForChangePasswordForWebService(long userGroupID, String doChangePassword, Boolean allowChangeByUser, Boolean stayPermanent) throws ServerArchipelException;

    long getEmployeeByID(long systemuser_id)throws ServerArchipelException;

    /**
     * Overload of the single-id getUserNameByID that adds the forOrganizationalUnit flag.
     */
    public String getUserNameByID(long id, boolean forOrganizationalUnit)throws ServerArchipelException;

    public Language getLanguageFromSystemUser(String username)throws ServerArchipelException;

    /**
     * Takes only a language code, with no user id or name, unlike getLanguageFromSystemUser, which
     * is keyed by user name.
     */
    public void updateLanguageFromSystemUser(String languageCode)throws ServerArchipelException;

    SysUserProfile getSystemUserByEmployee(long employeeId, boolean activeOnly)throws ServerArchipelException;

    public List<String> getAllABSUsersThatDontHaveDomainUsers() throws ServerArchipelException;

    /**
     * Both the argument and the result are sets, so duplicate names collapse and the type promises
     * no order.
     */
    public Set<String> getDomainUsersThatHaveABSUsers(Set<String> users) throws ServerArchipelException;

    public int getNumberOfUsersForUserGroup(long userGroupId) throws ServerArchipelException;

    public void updateSystemUserAndTimestamp(long systemUserId, long expires, Timestamp newDate) throws ServerArchipelException;

    public SysUserProfile getRouteMangerSystemUserForRouteControl(long contactId)throws ServerArchipelException;

    public void updateIncorrectLogins(long sysUserID, int incorrectLogins)throws ServerArchipelException;

    public ArrayList<SysUserProfile> getSystemUsersMinimalInfo(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    SysUserProfile getSysUserProfileByUsername(String userName)throws ServerArchipelException;

    public boolean isReadOnlyAccesToDialog(String dialogCode)throws ServerArchipelException;

    SysUserProfile getMinSystemUser() throws ServerArchipelException;

   	List<SysUserProfile> getSystemUserList()throws ServerArchipelException;

    public void updatePassword(long sysUserId, String password) throws ServerArchipelException;
}
