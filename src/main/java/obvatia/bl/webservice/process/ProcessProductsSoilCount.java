/*
 * Answers the PRODUCTSSOILCOUNT function with the distinct products on the requested customer's
 * product list. execute resolves the customer, scans every product list entry, and loads each new
 * product's details once. It then writes one item per product with its code, its description in
 * the session's current language and the customer number as parent.
 */
package obvatia.bl.webservice.process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.spring.DependencyInjector;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceItem;
import obvatia.webservice.generated.xmlbindings.absservicedata.ABSServiceRequest;

/**
 * PRODUCTSSOILCOUNT: the products of the requested customer's product list, to be counted as soil.
 */
public class ProcessProductsSoilCount extends WebServiceProcess {

	private IPDCustomer pdCustomer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProduct pdProduct;

	public ProcessProductsSoilCount() {
		DependencyInjector.injectDependencies(this);
	}

	@Override
	protected String execute(Session session, Transaction trans, ABSServiceRequest request,
			ProxyCallbackProgressListener proxyPL) throws Exception {
		Customer customer = ProcessCustomer.findCustomer(pdCustomer, trans, request.getCustomerNumber());
		// Keyed by product ID so a product listed several times, for example with two size
		// definitions, yields one item; the linked map keeps the order in which products were
		// first met.
		LinkedHashMap<Long, Product> products = new LinkedHashMap<Long, Product>();
		for (Object o : pdProductListPerCustomer.getCollection(trans, new SelectionCriteria())) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) o;
			if (plpc.getCustomer() != null && plpc.getCustomer().getID() == customer.getID() && plpc.getProduct() != null
					&& !products.containsKey(plpc.getProduct().getID())) {
				Product product = plpc.getProduct();
				// Called only for the first entry of each product, since later entries with the
				// same ID fail the containsKey test.
				pdProduct.loadInfo(trans, product);
				products.put(product.getID(), product);
			}
		}
		List<ABSServiceItem> items = new ArrayList<ABSServiceItem>();
		for (Product product : products.values()) {
			// A product with no description in the session's language gets a null description
			// rather than failing.
			DescriptionObject description = product.getDescription(session.getCurrentLanguage());
			items.add(newItem(product.getID(), product.getCode(), description == null ? null : description.getDescription(),
					customer.getNumber()));
		}
		return convertObjToXML(items);
	}

	public static String convertObjToXML(List<ABSServiceItem> products) throws JAXBException {
		return listToXML("PRODUCTSSOILCOUNT", products, false);
	}
}
