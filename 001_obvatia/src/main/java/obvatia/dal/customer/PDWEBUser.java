package obvatia.dal.customer;

/**
 * P d w e b user.
 */
public class PDWEBUser {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/webservices/WebUserMobileWS.java:29 001_obvatia/src/main/java/obvatia/bl/webservices/WebservicesMgr.java:566
	public boolean checkCredentialsForAuthentication(String p0, String p1) {
		return false;
	}
}
