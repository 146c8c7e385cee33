/*
 * Creates a tax group for one country and checks two lookups: by code with a country, and through
 * the PRODUCTTAX row that links a product and country to a group. Each lookup returns null when
 * the country differs.
 */
package obvatia.dal.billing;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tax groups: found by code per country, and through the product link of a country. */
class PDTaxGroupTest {

	private IPDTaxGroup pdTaxGroup;
	/**
	 * Taken in bind and released in unbind. The country inserts, create and both lookups all go
	 * through it.
	 */
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		pdTaxGroup = Main.applicationContext.getBean(IPDTaxGroup.class);
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void createdGroupIsFoundByCodePerCountryAndThroughTheProductLink() throws Exception {
		sql(trans, "insert into COUNTRY (COUNTRY_ID, CODE, DESCRIPTION) values (9601, 'TA', 'Country A')");
		sql(trans, "insert into COUNTRY (COUNTRY_ID, CODE, DESCRIPTION) values (9602, 'TB', 'Country B')");
		TaxGroup group = new TaxGroup();
		group.setCode("HIGH");
		group.setDescription("High rate");
		group.setTaxRate(21);
		group.setActive(true);
		group.setCountry(new Country(9601));
		// create returns the new ID, which both lookups must return.
		long id = pdTaxGroup.create(trans, group);

		TaxGroup found = pdTaxGroup.getTaxGroupForCode(trans, "HIGH", 9601);
		assertEquals(id, found.getID());
		// The rate set as 21 comes back as the double 21.0.
		assertEquals(21.0, found.getTaxRate());
		assertNull(pdTaxGroup.getTaxGroupForCode(trans, "HIGH", 9602));

		// Links product 9603 in country 9601 to the new group. Asking for the same product in
		// country 9602 must give null.
		sql(trans, "insert into PRODUCTTAX (PRODUCT_ID, COUNTRY_ID, TAXGROUP_ID) values (9603, 9601, ?)", id);
		assertEquals(id, pdTaxGroup.getRelatedTaxGroup(2, trans, 9603, 9601).getID());
		assertNull(pdTaxGroup.getRelatedTaxGroup(2, trans, 9603, 9602));
	}
}
