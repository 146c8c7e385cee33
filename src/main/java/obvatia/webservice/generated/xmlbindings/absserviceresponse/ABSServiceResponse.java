/*
 * JAXB root element ABSServiceResponse with four optional child elements, message ID, response
 * code, code and message, written in that order.
 */
package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Header of a web service answer: the message id of the request, the response code (OK/ERROR),
 * the error code and its message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "messageID", "responseCode", "code", "message" })
@XmlRootElement(name = "ABSServiceResponse")
public class ABSServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// None of the elements is required, so a null field is simply left out of the XML, e.g. an
	// answer with no code carries only MessageID, ResponseCode and whatever else is set.
	@XmlElement(name = "MessageID")
	protected String messageID;
	@XmlElement(name = "ResponseCode")
	protected String responseCode;
	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Message")
	protected String message;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String value) {
		this.messageID = value;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String value) {
		this.responseCode = value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String value) {
		this.message = value;
	}
}
