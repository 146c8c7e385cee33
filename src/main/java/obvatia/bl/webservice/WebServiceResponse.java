package obvatia.bl.webservice;

import java.io.Serializable;

/**
 * Answer to a WebServiceRequest: the header XML (ABSServiceResponse) and the body, which is the
 * function's XML or, when the request failed before a header could be answered, the response
 * object itself.
 */
public class WebServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String webServiceHeaderResponse;
	private Object webServiceResponse;

	public String getWebServiceHeaderResponse() {
		return webServiceHeaderResponse;
	}

	public void setWebServiceHeaderResponse(String webServiceHeaderResponse) {
		this.webServiceHeaderResponse = webServiceHeaderResponse;
	}

	public Object getWebServiceResponse() {
		return webServiceResponse;
	}

	public void setWebServiceResponse(Object webServiceResponse) {
		this.webServiceResponse = webServiceResponse;
	}
}
