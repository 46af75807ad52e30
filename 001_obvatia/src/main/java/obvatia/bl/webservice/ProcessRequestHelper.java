/*
 * Checks the requested service name, gets a session for the request's workstation from the web
 * services manager, parses the header and request XML with JAXB, and then runs the add-sales-note
 * processing inside a nested session. Both documents are parsed before the nested session starts,
 * so a malformed document fails with ABS003 and no nested session has to be ended. The XML answer
 * is kept in one response object that the caller reads after runWebService returns.
 */
package obvatia.bl.webservice;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSAddSalesNote;
import obvatia.bl.webservices.WebservicesMgr;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.AddSalesNoteRequest;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Runs one inbound XML web service call in a session of the request's workstation: reads the
 * header and request documents and hands them to the web service asked for.
 */
public class ProcessRequestHelper {

	/**
	 * The only service name runWebService accepts.
	 */
	public static final String ADD_SALES_NOTE = "AddSalesNote";

	private final Session session;
	private final WebServiceRequest webServiceRequest;
	/**
	 * Created once per helper, so getWebServiceResponse returns a response whose XML stays null
	 * until processing succeeds.
	 */
	private final WebServiceResponse webServiceResponse = new WebServiceResponse();

	public ProcessRequestHelper(Session session, WebServiceRequest webServiceRequest) {
		this.session = session;
		this.webServiceRequest = webServiceRequest;
	}

	public void runWebService() throws ServerArchipelException {
		// The equals call on the constant also handles a null service name, which fails with
		// ABS002 before any session is created.
		if (!ADD_SALES_NOTE.equals(webServiceRequest.getServiceName())) {
			throw new ABSWebServiceException("ABS002", "Unknown web service " + webServiceRequest.getServiceName());
		}
		Session webServiceSession = Main.getBean(WebservicesMgr.class).createAndLoadWebServiceSession(session, webServiceRequest.getWorkstationCode());
		ABSServiceHeader header = unmarshal(webServiceRequest.getHeaderXML(), ABSServiceHeader.class);
		AddSalesNoteRequest request = unmarshal(webServiceRequest.getRequestXML(), AddSalesNoteRequest.class);
		// The finally block pairs endNestedSession with this start, so the nested session is
		// closed even when processing throws.
		AppServer.startNestedSession(webServiceSession);
		try {
			webServiceResponse.setResponseXML(Main.getBean(InterfaceBOSAddSalesNote.class).processAddSalesNote(request, header));
		} finally {
			AppServer.endNestedSession();
		}
	}

	public WebServiceResponse getWebServiceResponse() {
		return webServiceResponse;
	}

	private static <T> T unmarshal(String xml, Class<T> type) throws ABSWebServiceException {
		try {
			// A new JAXBContext is built on every call. A null xml makes the StringReader throw
			// NullPointerException, and a root element bound to another class makes type.cast
			// throw ClassCastException; both are RuntimeExceptions, caught below.
			return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml)));
		} catch (JAXBException | RuntimeException e) {
			// For example, a broken header reports "Invalid ABSServiceHeader document: " followed
			// by the parser's message.
			throw new ABSWebServiceException("ABS003", "Invalid " + type.getSimpleName() + " document: " + e.getMessage());
		}
	}
}
