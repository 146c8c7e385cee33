/*
 * JAXB root element ABSServiceList with the function as an attribute and the items as repeated
 * Item elements.
 */
package obvatia.webservice.generated.xmlbindings.absservicedata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Body of a web service answer: the function and the items it returns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "item" })
@XmlRootElement(name = "ABSServiceList")
public class ABSServiceList implements Serializable {

	private static final long serialVersionUID = 1L;

	// An attribute, not an element, so it appears on the root tag.
	@XmlAttribute(name = "Function")
	protected String function;
	@XmlElement(name = "Item")
	protected List<ABSServiceItem> item;

	public String getFunction() {
		return function;
	}

	public void setFunction(String value) {
		this.function = value;
	}

	// Created on first access and returned live, with no setter; callers fill the answer by adding
	// to this list.
	public List<ABSServiceItem> getItem() {
		if (item == null) {
			item = new ArrayList<ABSServiceItem>();
		}
		return item;
	}
}
