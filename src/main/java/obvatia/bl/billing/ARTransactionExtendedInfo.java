/*
 * Persistent side record of an ARTransaction, attached through
 * ARTransaction.setARTransactionExtendedInfo. It holds the master account, chain and common
 * customer of the delivery customer as numbers, codes and names. All fields are plain properties,
 * and the two-argument constructor also sets the cached flag inherited from PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class ARTransactionExtendedInfo extends PersistentObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Numbers default to 0 and strings to null until set, so this class alone cannot tell a stored
	 * 0 from an unset value.
	 */
	private long delToMasterAccountNumber;
	private String delToMasterAccountName;
	private String delToChainCode;
	private String delToChainName;
	private long delToCommonCustomerNumber;
	private String delToCommonCustomerName;

	public ARTransactionExtendedInfo() {
	}

	public ARTransactionExtendedInfo(long id) {
		super(id);
	}

	/**
	 * Behaves like the id constructor and then forwards cached to setCached, as ARBalance does.
	 */
	public ARTransactionExtendedInfo(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

	public long getDelToMasterAccountNumber() {
		return delToMasterAccountNumber;
	}

	public void setDelToMasterAccountNumber(long delToMasterAccountNumber) {
		this.delToMasterAccountNumber = delToMasterAccountNumber;
	}

	public String getDelToMasterAccountName() {
		return delToMasterAccountName;
	}

	public void setDelToMasterAccountName(String delToMasterAccountName) {
		this.delToMasterAccountName = delToMasterAccountName;
	}

	public String getDelToChainCode() {
		return delToChainCode;
	}

	public void setDelToChainCode(String delToChainCode) {
		this.delToChainCode = delToChainCode;
	}

	public String getDelToChainName() {
		return delToChainName;
	}

	public void setDelToChainName(String delToChainName) {
		this.delToChainName = delToChainName;
	}

	public long getDelToCommonCustomerNumber() {
		return delToCommonCustomerNumber;
	}

	public void setDelToCommonCustomerNumber(long delToCommonCustomerNumber) {
		this.delToCommonCustomerNumber = delToCommonCustomerNumber;
	}

	public String getDelToCommonCustomerName() {
		return delToCommonCustomerName;
	}

	public void setDelToCommonCustomerName(String delToCommonCustomerName) {
		this.delToCommonCustomerName = delToCommonCustomerName;
	}
}
