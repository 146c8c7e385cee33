package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A customer's product conversion: found as the phase-in of its destination product, and new ones (status 0) deleted. */
class PDProductConversionTest {

	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.bindServerSession();
		trans = TransactionManager.getInstance().getServerTransaction();
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		ServerTestSupport.unbindSession();
	}

	@Test
	void newConversionIsFoundByItsDestinationProductUntilNewConversionsAreDeleted() throws Exception {
		IPDProductConversion pd = Main.applicationContext.getBean(IPDProductConversion.class);
		ProductConversion conversion = new ProductConversion();
		conversion.setCustomer(new Customer(9895));
		conversion.setSourceProduct(new Product(9896));
		conversion.setDestinationProduct(new Product(9897));
		conversion.setStartDate(Date.valueOf("2030-01-01"));
		conversion.setStatus(0);
		long id = pd.create(trans, conversion);

		assertEquals(id, pd.getPhaseOutProductConversion(trans, 9895, 9897));
		assertEquals(-1, pd.getPhaseOutProductConversion(trans, 9895, 9896));
		pd.deleteNewConversions(trans);
		assertEquals(-1, pd.getPhaseOutProductConversion(trans, 9895, 9897));
	}
}
