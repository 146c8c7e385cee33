/*
 * JAXB registry for this package: each factory method returns a new empty instance of one of the
 * four bound classes.
 */
package obvatia.webservice.generated.xmlbindings.absservicedata;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public ABSServiceRequest createABSServiceRequest() {
		return new ABSServiceRequest();
	}

	public ABSServiceRequestLine createABSServiceRequestLine() {
		return new ABSServiceRequestLine();
	}

	public ABSServiceList createABSServiceList() {
		return new ABSServiceList();
	}

	public ABSServiceItem createABSServiceItem() {
		return new ABSServiceItem();
	}
}
