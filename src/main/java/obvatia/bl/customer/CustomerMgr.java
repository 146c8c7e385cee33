package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.customer.IPDCountry;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class CustomerMgr extends GenericManager {

	IPDCountry pdCountry;

	public Country getTaxableCountry() throws ServerArchipelException {
		Transaction trans = null;
		try {
			trans = TransactionManager.getInstance().getTransaction(getSession());
			return pdCountry.getTaxableCountry(trans);
		} finally {
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
