/*
 * Checks product conversions through the server transaction. A new conversion with status 0 lists
 * the size types of its source and destination products. It is found by its destination product
 * until deleteNewConversions removes it. The two phase-out tests build rows by hand, then call
 * updatePhaseOutProductConversion with an old and a new conversion. They check that the old
 * conversion's lines, sizes and own phase-out links now lead to the new conversion's destinations.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.product.Product;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.SelectionCriteria;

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
		// Status 0 marks the conversion as new, which is the kind deleteNewConversions removes at
		// the end.
		long id = pd.create(trans, conversion);
		sql(trans, "insert into SIZETYPE (SIZETYPE_ID, CODE) values (9898, 'ST9898'), (9899, 'ST9899')");
		// The product and size type rows are added after the conversion, yet the listing still
		// gives size type codes ST9898 and ST9899 for source and destination.
		sql(trans, "insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID) values (9896, 'P9896', 9898), (9897, 'P9897', 9899)");
		SelectionCriteria sc = new SelectionCriteria();
		// Selects the conversions of customer 9895.
		sc.addEqualCondition("CUSTOMERLINK", 9895);
		ProductConversion listed = (ProductConversion) pd.getCollection(trans, sc).get(0);
		assertEquals(List.of("ST9898", "ST9899"), List.of(listed.getSourceProduct().getSizeType().getCode(), listed.getDestinationProduct().getSizeType().getCode()));

		// Look-up by customer and product 9897, the destination, returns the conversion id.
		// Product 9896 is only its source, so it gives -1.
		assertEquals(id, pd.getPhaseOutProductConversion(trans, 9895, 9897));
		assertEquals(-1, pd.getPhaseOutProductConversion(trans, 9895, 9896));
		pd.deleteNewConversions(trans);
		// After the new conversions are deleted, the same look-up that found the id gives -1.
		assertEquals(-1, pd.getPhaseOutProductConversion(trans, 9895, 9897));
	}

	@Test
	void phaseOutUpdateLeadsTheOldConversionToTheDestinationsOfTheNewOne() throws Exception {
		IPDProductConversion pd = Main.applicationContext.getBean(IPDProductConversion.class);
		// old conversion 701701 leads A to B, new conversion 701702 leads B to C
		sql(trans, "insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (701703, 701701, 701711, 701712)");
		sql(trans, "insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (701704, 701702, 701712, 701713)");
		sql(trans, "insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID) values (701705, 701701, 701721, 701722)");
		// The size rows follow the same pattern as the lines: the old conversion leads 701721 to
		// 701722, and the new one leads 701722 to 701723.
		sql(trans, "insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID) values (701706, 701702, 701722, 701723)");

		pd.updatePhaseOutProductConversion(trans, 701701, 701702);

		assertEquals(List.of(701713L), longs("select DESTINATIONPLPC_ID from PRODUCTCONVERSIONLINE where PRODUCTCONVERSIONLINE_ID = 701703"));
		assertEquals(List.of(701723L), longs("select DESTINATIONSIZEDEFINITION_ID from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = 701705"));
	}

	/**
	 * Runs a query without parameters on the test's connection and collects the first column of
	 * each row as a long. A SQL NULL would come back as 0.
	 */
	private List<Long> longs(String query) throws Exception {
		List<Long> result = new ArrayList<Long>();
		PreparedStatement stmt = trans.getConnection().prepareStatement(query);
		try {
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		} finally {
			stmt.close();
		}
		return result;
	}

	@Test
	void phaseOutUpdateMovesTheOldConversionsOwnCplLinksToTheFinalPhaseIn() throws Exception {
		IPDProductConversion pd = Main.applicationContext.getBean(IPDProductConversion.class);
		// old conversion 701801 phases out pldp A 701811 into B 701812, new conversion 701802 phases B into C 701813;
		// an earlier link Z 701810 into A belongs to neither
		sql(trans, "insert into PRODUCTCONVERSIONCPL (PRODUCTCONVERSIONCPL_ID, PRODUCTCONVERSION_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (701803, 701801, 701811)");
		sql(trans, "insert into PRODUCTCONVERSIONCPL (PRODUCTCONVERSIONCPL_ID, PRODUCTCONVERSION_ID, PRODUCTLISTPERDISTRIBPOINT_ID) values (701804, 701802, 701812)");
		// Phase-out links form the chain 701810 to 701811 to 701812 to 701813. The old conversion
		// owns 701811 through CPL row 701803, and the new one owns 701812 through 701804.
		sql(trans, "insert into PHASEOUTCPL (PHASEOUTPLDP_ID, PHASEINPLDP_ID) values (701810, 701811), (701811, 701812), (701812, 701813)");

		pd.updatePhaseOutProductConversion(trans, 701801, 701802);

		// The old conversion's own pldp 701811 now phases in straight to the end of the chain,
		// 701813, skipping 701812.
		assertEquals(List.of(701813L), longs("select PHASEINPLDP_ID from PHASEOUTCPL where PHASEOUTPLDP_ID = 701811"));
		// Pldp 701810 belongs to neither conversion, so its link to 701811 is left as it was.
		assertEquals(List.of(701811L), longs("select PHASEINPLDP_ID from PHASEOUTCPL where PHASEOUTPLDP_ID = 701810"));
	}
}
