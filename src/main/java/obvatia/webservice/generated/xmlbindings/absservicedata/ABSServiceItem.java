/*
 * JAXB binding of one result item, read and written straight from its fields in the order ID,
 * Number, Description, ParentNumber, Quantity.
 */
package obvatia.webservice.generated.xmlbindings.absservicedata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One returned record (customer, department, distribution point, user, product or soil count
 * line); the elements a function does not use stay empty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ABSServiceItem", propOrder = { "id", "number", "description", "parentNumber", "quantity" })
public class ABSServiceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	// A primitive, so ID is always written and reads back as 0 when the element is absent.
	@XmlElement(name = "ID")
	protected long id;
	@XmlElement(name = "Number")
	protected String number;
	@XmlElement(name = "Description")
	protected String description;
	@XmlElement(name = "ParentNumber")
	protected String parentNumber;
	// Boxed so it can be null; JAXB leaves a null Quantity out of the XML, unlike the ID.
	@XmlElement(name = "Quantity")
	protected Integer quantity;

	// The accessors are named getID and setID, while the field and the XML element keep their own
	// names.
	public long getID() {
		return id;
	}

	public void setID(long value) {
		this.id = value;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String value) {
		this.number = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getParentNumber() {
		return parentNumber;
	}

	public void setParentNumber(String value) {
		this.parentNumber = value;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer value) {
		this.quantity = value;
	}
}
