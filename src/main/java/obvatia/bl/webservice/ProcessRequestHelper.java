/*
 * Runs one web-service request on its own thread and keeps the result in a field that callers read
 * after the thread ends. The call path is run, then processWebServiceRequest, then executeRequest.
 * executeRequest parses the XML header to learn the function name and gets the matching process
 * from ProcessFactory. Under a static one-permit semaphore it sets up a server transaction and, if
 * not yet done, the printing engine manager's report server list. It then opens a nested
 * web-service session with its own transaction, checks the plant's modules and runs the process,
 * turning failures into XML error responses.
 */
package obvatia.bl.webservice;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSBasicWebSrv;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessCheckUser;
import obvatia.bl.webservice.process.ProcessCustomer;
import obvatia.bl.webservice.process.ProcessDepartment;
import obvatia.bl.webservice.process.ProcessDistributionPoint;
import obvatia.bl.webservice.process.ProcessFactory;
import obvatia.bl.webservice.process.ProcessProductsSoilCount;
import obvatia.bl.webservice.process.ProcessTransferSoil;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

/**
 * Process webservice request
 */
public class ProcessRequestHelper extends Thread {

  /**
   * Shared result: executeRequest writes it in each branch and returns it through
   * getWebServiceResponse, and run then stores that return value here again.
   */
  private WebServiceResponse webServiceResponse = null;
  private Session session = null;
  private WebServiceRequest webServiceRequest = null;
  /**
   * Static, so the single permit is shared by every helper instance and only one request thread at
   * a time runs the transaction and printing-engine setup.
   */
  private static Semaphore lock = new Semaphore(1);

  /**
   * Only injects dependencies; session and webServiceRequest stay null with this constructor.
   */
  public ProcessRequestHelper() {
    // Autowire dependencies
    DependencyInjector.injectDependencies(this);
  }

  /**
   * @param session
   * @param webServiceRequest
   */
  public ProcessRequestHelper(Session session, WebServiceRequest webServiceRequest) {
    // This constructor does not call DependencyInjector, unlike the no-argument one.
    this.session = session;
    this.webServiceRequest = webServiceRequest;
  }

  /**
   * @return the response for the request of this helper
   * @throws ServerArchipelException
   * @throws Exception
   */
  private WebServiceResponse processWebServiceRequest()
          throws ServerArchipelException, Exception {

    // /Run garbage collector
    ABSUtil.tryToRunGc();

    // Built with a null argument and handed unchanged to the process's doExecute.
    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(null);

    // Gives the catch block below an object to fill when executeRequest throws before returning a
    // response.
    webServiceResponse = new WebServiceResponse();

    try {
      webServiceResponse = executeRequest(session, webServiceRequest, proxyPL);
    } catch (Exception e) {
      // Failures that escape executeRequest land here, such as an unparsable header or an unknown
      // function. Here the error goes into the response body, not the header.
      ObjectFactory objFactory = new ObjectFactory();
      ABSServiceResponse msgResponse = objFactory.createABSServiceResponse();

      msgResponse.setCode("Error");
      msgResponse.setMessage(e.getMessage());
      webServiceResponse.setWebServiceResponse(msgResponse);
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }

    ABSUtil.tryToRunGc();
    return webServiceResponse;

  }

  /**
   * @param session
   * @param webServiceRequest
   * @param proxyPL
   * @return
   * @throws ServerArchipelException
   */
  private WebServiceResponse executeRequest(Session session, WebServiceRequest webServiceRequest,
          ProxyCallbackProgressListener proxyPL) throws ServerArchipelException, Exception {

    Session webServiceSession = null;

    String msgError = "";

    InterfaceBOSBasicWebSrv interfaceBasicWS = null;

    // The package name of the generated header bindings serves as the JAXB context path for
    // unmarshalling.
    String jaxbContext = ABSServiceHeader.class.getPackage().getName();

    // This parse sits outside the try below, so a malformed header is handled by
    // processWebServiceRequest, not by the UnmarshalException branch.
    ABSServiceHeader msgHeader = (ABSServiceHeader) WebServiceProcess.convertXMLToObject(
            jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());
    // The function named in the header overwrites whatever function the request carried and drives
    // process lookup, module checks and empty-body selection.
    webServiceRequest.setFunction(msgHeader.getFunction());
    WebServiceProcess webServiceProcess = ProcessFactory.getInstance().createProcess(
            webServiceRequest.getFunction());

    // Thrown before any transaction or nested session exists, so the finally block below never
    // runs for this case.
    if (webServiceProcess == null) {
      throw new Exception("Could not find webServiceProcess for function: "
              + webServiceRequest.getFunction());
    }

    Transaction trans = null;

    try {
      // The flag makes the finally release only a permit that was actually taken. Releasing after
      // a failed acquire would add a second permit and let two threads into the setup at once.
      boolean acquired = false;
      try {
        lock.acquire();
        acquired = true;
        // Create transaction
        Transaction srvTrans = TransactionManager.getInstance().getTransaction(session);
        session.setTransaction(srvTrans);

        // Initialise printing engine manager singleton
        PrintingEngineManager.getInstance().setAppServer(AppServer.getInstance());

        // Fill up list with all report server cluster node info objects
        if (PrintingEngineManager.getInstance().getAllReportServerClusters() == null) {
          PrintingEngineManager.getInstance().setAllReportServerClusters(
                  AppServer.getInstance().buildListOfReportServers(srvTrans));
          PrintingEngineManager.getInstance().readSystemSettings();
        }

      } catch (InterruptedException ie) {
        // Restores the interrupt status before rethrowing. The rethrown exception is then caught
        // by the generic Exception branch and reported as ABS999.
        Thread.currentThread().interrupt();
        throw ie;
      } finally {
        if (acquired) {
          lock.release();
        }
      }
      // create a new session for this request
      webServiceSession = WebServiceProcess.createWebServiceSession(TransactionManager.getInstance()
              .getTransaction(session), session, session.getWorkstation().getCode());
      AppServer.startNestedSession(webServiceSession);
      // Set the sysuserprofile of web service session
      webServiceSession.setSysUserProfile(session.getSysUserProfile());

      if (webServiceSession.getTransaction() != null) {
        webServiceSession.getTransaction().setSysUserID(session.getSysUserProfile().getID());
      }
      webServiceProcess.setEncodeXML(webServiceRequest.getEncodeXML());
      // A second transaction, tied to the nested session. This is the one committed on an ABS
      // error and released in the finally block.
      trans = TransactionManager.getInstance().getTransaction(webServiceSession);
      webServiceSession.setTransaction(trans);

      if ((trans != null) && (webServiceSession.getSysUserProfile() != null)) {
        trans.setSysUserID(webServiceSession.getSysUserProfile().getID());
      }

      // Create interface
      interfaceBasicWS = new InterfaceBOSBasicWebSrv(webServiceSession, false);

      // When the check fails, ABS008 is raised with the plant code and id as its additional text,
      // and the ABS branch below handles it.
      if (moduleAvailability(webServiceRequest.getFunction(), session)) {
        webServiceResponse = webServiceProcess.doExecute(webServiceSession, proxyPL,
                webServiceRequest);
      } else {
        throw new ABSWebServiceException("ABS008", "", " code = "
                + session.getCurrentBusinessUnit().getPlant().getCode() + ", id = "
                + session.getCurrentBusinessUnit().getPlant().getID());
      }

    } catch (UnmarshalException ue) {

      // Only the response header is set here; the body stays unset.
      jaxbContext = ABSServiceResponse.class.getPackage().getName();

      ABSServiceResponse msgResponse = getMsgErrorResponse(msgHeader.getMessageID(), "ERROR",
              "ABS007", "XML request is not correct, please check against XSD!  \n Message :"
                      + ue.getMessage() + "\n LinkedException :" + ue.getLinkedException());

      ExceptionHandlerServer.handleWithLogOnly(ue, "Parsing error " + msgResponse);
      webServiceResponse = new WebServiceResponse();

      webServiceResponse.setWebServiceHeaderResponse(WebServiceProcess.convertObjectToXML(
              jaxbContext, msgResponse));
    } catch (ABSWebServiceException exABS) {

      jaxbContext = ABSServiceResponse.class.getPackage().getName();
      // The exception message serves as the error code. Its text is looked up in ErrorMessages and
      // the exception's additional message is appended after it.
      msgError = ErrorMessages.getInstance().getMessage(exABS.getMessage()) + " "
              + exABS.getAditionalErrorMessage();
      ABSServiceResponse msgResponse = getMsgErrorResponse(msgHeader.getMessageID(), "ERROR",
              exABS.getMessage(), msgError);

      webServiceResponse = new WebServiceResponse();

      webServiceResponse.setWebServiceHeaderResponse(WebServiceProcess.convertObjectToXML(
              jaxbContext, msgResponse));

      // The body holds the function's empty-object XML, so callers still receive a body of the
      // expected shape.
      webServiceResponse.setWebServiceResponse(getObjNULToXml(webServiceRequest.getFunction()));

      // insert webservice message response
      if (interfaceBasicWS.setWebServiceLogAndMessageResponse(msgHeader, trans, exABS.getMessage(),
              exABS.getAditionalErrorMessage(), (String) "ERROR",
              (String) webServiceResponse.getWebServiceResponse())) {
        // Commits only when the log and response message were stored, as reported by the returned
        // flag.
        trans.commit();
      }

    } catch (Exception ex) {
      jaxbContext = ABSServiceResponse.class.getPackage().getName();

      ABSServiceResponse msgResponse = getMsgErrorResponse(msgHeader.getMessageID(), "ERROR",
              "ABS999","Error when processing xml... \n Message :" + ex.getMessage());

      // The error is logged twice, once with the built response and once with just the raw
      // exception message.
      ExceptionHandlerServer.handleWithLogOnly(ex, "Parsing error " + msgResponse);
      webServiceResponse = new WebServiceResponse();

      webServiceResponse.setWebServiceHeaderResponse(WebServiceProcess.convertObjectToXML(
              jaxbContext, msgResponse));

      ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());

    } finally {
      // Skipped when the failure happened before the nested session was created, because only then
      // is webServiceSession still null.
      if (webServiceSession != null) {
        webServiceSession.releaseTransaction(trans);
      }
      AppServer.endNestedSession();
    }
    return getWebServiceResponse();
  }

  @Override
  public void run() {
    // An exception here is only written to the log, so the field keeps whatever value it already
    // had.
    try {
      webServiceResponse = processWebServiceRequest();
    } catch (Exception e) {
      ExceptionHandlerServer.addToLog(e.getMessage());
    }
  }

  public WebServiceResponse getWebServiceResponse() {
    return webServiceResponse;
  }

  /**
   * Fills the four response fields in one place, so each error branch only supplies the message
   * ID, response code, error code and text.
   */
  private ABSServiceResponse getMsgErrorResponse(String messageID, String responceCode, String code, String message)
          throws ServerArchipelException, Exception {
    ObjectFactory objFactory = new ObjectFactory();
    ABSServiceResponse msgResponse = objFactory.createABSServiceResponse();

    msgResponse.setMessageID(messageID);
    msgResponse.setResponseCode(responceCode);
    msgResponse.setCode(code);
    msgResponse.setMessage(message);

    return msgResponse;
  }

  /**
   * verify module availability for the requested function
   * 
   * @param functionID
   * @param session
   * @return true or false
   */
  private boolean moduleAvailability(String functionID, Session session) {
    Plant plant = session.getCurrentBusinessUnit().getPlant();
    boolean moduleAvailable = true;
    if (functionID.equals("CUSTOMER")) {
      try {
        moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_CUSTOMER");
      } catch (Exception e) {
        moduleAvailable = false;
      }
      // The fallback to WS_COUNTFRAME is tried only when the first module is missing or its lookup
      // threw.
      if (!moduleAvailable) {
        try {
          moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_COUNTFRAME");
        } catch (Exception e) {
          moduleAvailable = false;
        }
      }
    }
    if (functionID.equals("DEPARTMENT")) {
      try {
        moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_DEPARTMENT");
      } catch (Exception e) {
        moduleAvailable = false;
      }
      if (!moduleAvailable) {
        try {
          moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_COUNTFRAME");
        } catch (Exception e) {
          moduleAvailable = false;
        }
      }
    }
    if (functionID.equals("DISTRIBUTIONPOINT")) {
      try {
        moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_DEPARTMENT");
      } catch (Exception e) {
        moduleAvailable = false;
      }
      if (!moduleAvailable) {
        try {
          moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_COUNTFRAME");
        } catch (Exception e) {
          moduleAvailable = false;
        }
      }
    }
    if (functionID.equals("CHECKUSER")) {
      try {
        moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_COUNTFRAME");
      } catch (Exception e) {
        moduleAvailable = false;
      }
    }

    if (functionID.equals("PRODUCTSSOILCOUNT")) {
      try {
        moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_COUNTFRAME");
      } catch (Exception e) {
        moduleAvailable = false;
      }
    }
    if (functionID.equals("TRANSFERSOIL")) {
      try {
        moduleAvailable = AppServer.getInstance().hasModule(plant.getCode(), "WS_COUNTFRAME");
      } catch (Exception e) {
        moduleAvailable = false;
      }
    }

    return moduleAvailable;
  }

  /**
   * getting null objects
   * 
   * @param functionID
   * @return
   * @throws JAXBException
   * @throws FileNotFoundException
   * @throws IOException
   */
  private String getObjNULToXml(String functionID) throws JAXBException, FileNotFoundException, IOException {
    String response = "";
    if (functionID.equals("CUSTOMER")) {
      response = ProcessCustomer.convertNULLToXML();
    }

    if (functionID.equals("CHECKUSER")) {
      // Passing null asks each converter for its empty form; DISTRIBUTIONPOINT and DEPARTMENT also
      // take false as their second argument.
      response = ProcessCheckUser.convertUserToXML(null);
    }

    if (functionID.equals("DISTRIBUTIONPOINT")) {
      response = ProcessDistributionPoint.convertToXML(null, false);
    }

    if (functionID.equals("PRODUCTSSOILCOUNT")) {
      response = ProcessProductsSoilCount.convertObjToXML(null);
    }
    if (functionID.equals("TRANSFERSOIL")) {
      response = ProcessTransferSoil.convertObjToXML(null);
    }
    if (functionID.equals("DEPARTMENT")) {
      response = ProcessDepartment.convertToXML(null, false);
    }


    return response;
  }


}
