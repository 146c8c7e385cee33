package obvatia.bl.webservice;

import java.io.Serializable;

/**
 * A web service call relayed by the web service front end: the workstation whose session runs it,
 * the header XML (ABSServiceHeader), the body XML of the function and the XML encoding to answer
 * in. The function is filled from the header.
 */
public class WebServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workStationNumber;
	private String webServiceHeaderRequest;
	private String webServiceRequest;
	private String function;
	private String encodeXML = "UTF-8";

	public WebServiceRequest() {
	}

	public String getWorkStationNumber() {
		return workStationNumber;
	}

	public void setWorkStationNumber(String workStationNumber) {
		this.workStationNumber = workStationNumber;
	}

	public String getWebServiceHeaderRequest() {
		return webServiceHeaderRequest;
	}

	public void setWebServiceHeaderRequest(String webServiceHeaderRequest) {
		this.webServiceHeaderRequest = webServiceHeaderRequest;
	}

	public String getWebServiceRequest() {
		return webServiceRequest;
	}

	public void setWebServiceRequest(String webServiceRequest) {
		this.webServiceRequest = webServiceRequest;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getEncodeXML() {
		return encodeXML;
	}

	public void setEncodeXML(String encodeXML) {
		this.encodeXML = encodeXML;
	}
}
