/*
 * JAXB root element ABSServiceRequest whose child elements are bound directly to fields in a fixed
 * order, ending with any number of Line elements.
 */
package obvatia.webservice.generated.xmlbindings.absservicedata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Body of a web service request; each function reads the elements it needs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "customerNumber", "departmentNumber", "distributionPointNumber", "userName", "password",
		"countDate", "line" })
@XmlRootElement(name = "ABSServiceRequest")
public class ABSServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	// No element is marked required, so after unmarshalling any of these may be null and each
	// reader must check the ones it uses.
	@XmlElement(name = "CustomerNumber")
	protected String customerNumber;
	@XmlElement(name = "DepartmentNumber")
	protected String departmentNumber;
	@XmlElement(name = "DistributionPointNumber")
	protected String distributionPointNumber;
	@XmlElement(name = "UserName")
	protected String userName;
	@XmlElement(name = "Password")
	protected String password;
	// Kept as the raw text of the element; no date parsing happens here.
	@XmlElement(name = "CountDate")
	protected String countDate;
	// Repeated Line elements, each bound to one ABSServiceRequestLine.
	@XmlElement(name = "Line")
	protected List<ABSServiceRequestLine> line;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String value) {
		this.customerNumber = value;
	}

	public String getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(String value) {
		this.departmentNumber = value;
	}

	public String getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(String value) {
		this.distributionPointNumber = value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String value) {
		this.userName = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public String getCountDate() {
		return countDate;
	}

	public void setCountDate(String value) {
		this.countDate = value;
	}

	// Created if still null and returned live, so lines are added by changing it; there is no
	// setter.
	public List<ABSServiceRequestLine> getLine() {
		if (line == null) {
			line = new ArrayList<ABSServiceRequestLine>();
		}
		return line;
	}
}
