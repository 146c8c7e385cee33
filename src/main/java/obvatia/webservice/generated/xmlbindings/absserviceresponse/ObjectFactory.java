/*
 * JAXB registry for this package, creating empty ABSServiceResponse instances.
 */
package obvatia.webservice.generated.xmlbindings.absserviceresponse;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public ABSServiceResponse createABSServiceResponse() {
		return new ABSServiceResponse();
	}
}
