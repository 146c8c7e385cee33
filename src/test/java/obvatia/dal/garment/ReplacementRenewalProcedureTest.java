package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The replacement run of a customer's wearers, built for a session the way its callers build it.
 */
class ReplacementRenewalProcedureTest {

	private Session session;
	private Transaction trans;

	@BeforeEach
	void bind() throws Exception {
		ServerTestSupport.start();
		session = new Session(10099L, AppServer.getInstance().getServerSession().getSysUserProfile());
		BusinessUnit businessUnit = new BusinessUnit(1);
		businessUnit.setPlant(new Plant(1));
		session.setBusinessUnit(businessUnit);
		session.setCurrentLanguage(AppServer.getInstance().getServerSession().getCurrentLanguage());
		AppServer.startNestedSession(session);
		trans = TransactionManager.getInstance().getTransaction(session);
	}

	@AfterEach
	void unbind() {
		TransactionManager.getInstance().releaseTransaction(trans);
		AppServer.endNestedSession();
	}

	@Test
	void replacementRunStopsWhenThePlantHasNoFlagToMarkTheReplacedGarments() throws Exception {
		Date today = new Date(System.currentTimeMillis());
		ArrayList result = new ReplacementRenewalProcedure(session).replaceSelectionsOnTransProcess(null, trans, false, 9780, new ArrayList(), true,
				"ref", today, today, null, 2, false, false, 0, "", false, "ReplacementRenewal", -1, -1, false, null, false, 1, false, -1, -1, null, null,
				today);
		assertEquals(1, result.size());
		assertEquals("No automatic flag \"before replacement\" (20) is defined for the plant.", result.get(0));
	}
}
