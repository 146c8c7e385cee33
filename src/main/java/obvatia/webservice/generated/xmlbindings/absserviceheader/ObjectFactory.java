/*
 * JAXB registry for this package, creating empty ABSServiceHeader instances.
 */
package obvatia.webservice.generated.xmlbindings.absserviceheader;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	public ABSServiceHeader createABSServiceHeader() {
		return new ABSServiceHeader();
	}
}
