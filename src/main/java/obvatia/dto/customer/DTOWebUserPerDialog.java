/*
 * Serializable row that pairs a web user's login name and active flag with a customer name, a
 * system user name and a timestamp, and carries no id of its own. It has only the default
 * constructor, so the strings and the timestamp start null and active starts false until set.
 */
package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Timestamp;

public class DTOWebUserPerDialog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String webUserLoginName;
	private boolean active;
	private String customerName;
	private String sysUserName;
	private Timestamp timestamp;

	public String getWebUserLoginName() {
		return webUserLoginName;
	}

	public void setWebUserLoginName(String webUserLoginName) {
		this.webUserLoginName = webUserLoginName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSysUserName() {
		return sysUserName;
	}

	public void setSysUserName(String sysUserName) {
		this.sysUserName = sysUserName;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
