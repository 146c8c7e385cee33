/*
 * JAXB binding of one request line: a product code followed by a quantity.
 */
package obvatia.webservice.generated.xmlbindings.absservicedata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One counted product of a request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ABSServiceRequestLine", propOrder = { "productCode", "quantity" })
public class ABSServiceRequestLine implements Serializable {

	private static final long serialVersionUID = 1L;

	// Marked required in the binding; the setter still accepts null.
	@XmlElement(name = "ProductCode", required = true)
	protected String productCode;
	// A primitive, so an absent Quantity element reads as 0.
	@XmlElement(name = "Quantity")
	protected int quantity;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String value) {
		this.productCode = value;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int value) {
		this.quantity = value;
	}
}
