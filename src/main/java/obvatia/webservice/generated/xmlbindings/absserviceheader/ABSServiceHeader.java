/*
 * JAXB root element ABSServiceHeader holding the message ID and the function name as two child
 * elements, in that order.
 */
package obvatia.webservice.generated.xmlbindings.absserviceheader;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Header of a web service request: the caller's message id and the function to run.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "messageID", "function" })
@XmlRootElement(name = "ABSServiceHeader")
public class ABSServiceHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	// Required marks both elements as mandatory in the binding; the setters still accept null.
	@XmlElement(name = "MessageID", required = true)
	protected String messageID;
	@XmlElement(name = "Function", required = true)
	protected String function;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String value) {
		this.messageID = value;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String value) {
		this.function = value;
	}
}
