/*
 * Persistent record of a conversion from a source product to a destination product for one
 * customer, with a destination emblem template, a start date, integer status, category and
 * selection codes, and four lists of child rows. The lists are created empty with the object, and
 * the getters hand back those same list instances, so callers add or remove children by changing
 * what they get. A setter swaps in another list reference, including null. No rule between the
 * fields is checked here.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.Product;

public class ProductConversion extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int status;
	private int productCategory;
	private Product destinationProduct;
	private EmblemTemplate destinationEmblemTemplate;
	/**
	 * Raw lists with no element type; the code here never reads their contents, so each holds
	 * whatever callers put in. Starting them empty lets a new conversion be filled without a null
	 * check, until a setter stores null.
	 */
	private ArrayList allProductConversionSizes = new ArrayList();
	private ArrayList allProductConversionFMs = new ArrayList();
	private ArrayList allProductConversionWearerInventories = new ArrayList();
	private ArrayList allProductConversionCPLs = new ArrayList();
	private Product sourceProduct;
	/**
	 * Null until setStartDate is called; the object is kept by reference, so changing that
	 * java.sql.Date through its own setters later also changes this conversion's start date.
	 */
	private java.sql.Date startDate;
	private Customer customer;
	private int customerSelection;

	public ProductConversion() {
	}

	public ProductConversion(long id) {
		super(id);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(int productCategory) {
		this.productCategory = productCategory;
	}

	public Product getDestinationProduct() {
		return destinationProduct;
	}

	public void setDestinationProduct(Product destinationProduct) {
		this.destinationProduct = destinationProduct;
	}

	public EmblemTemplate getDestinationEmblemTemplate() {
		return destinationEmblemTemplate;
	}

	public void setDestinationEmblemTemplate(EmblemTemplate destinationEmblemTemplate) {
		this.destinationEmblemTemplate = destinationEmblemTemplate;
	}

	public ArrayList getAllProductConversionSizes() {
		return allProductConversionSizes;
	}

	public void setAllProductConversionSizes(ArrayList allProductConversionSizes) {
		this.allProductConversionSizes = allProductConversionSizes;
	}

	public ArrayList getAllProductConversionFMs() {
		return allProductConversionFMs;
	}

	public void setAllProductConversionFMs(ArrayList allProductConversionFMs) {
		this.allProductConversionFMs = allProductConversionFMs;
	}

	public ArrayList getAllProductConversionWearerInventories() {
		return allProductConversionWearerInventories;
	}

	public void setAllProductConversionWearerInventories(ArrayList allProductConversionWearerInventories) {
		this.allProductConversionWearerInventories = allProductConversionWearerInventories;
	}

	public ArrayList getAllProductConversionCPLs() {
		return allProductConversionCPLs;
	}

	public void setAllProductConversionCPLs(ArrayList allProductConversionCPLs) {
		this.allProductConversionCPLs = allProductConversionCPLs;
	}

	public Product getSourceProduct() {
		return sourceProduct;
	}

	public void setSourceProduct(Product sourceProduct) {
		this.sourceProduct = sourceProduct;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getCustomerSelection() {
		return customerSelection;
	}

	public void setCustomerSelection(int customerSelection) {
		this.customerSelection = customerSelection;
	}
}
