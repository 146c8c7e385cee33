package obvatia.bl.webservice.errors;

import obvatia.util.ABSResourceBundle;

/**
 * Texts of the web service error codes (ABSnnn), from the WebServiceErrors_Res bundle.
 */
public class ErrorMessages {

	private static ErrorMessages instance;

	private final ABSResourceBundle res;

	private ErrorMessages() {
		res = ABSResourceBundle.getBundle("WebServiceErrors_Res");
	}

	public static synchronized ErrorMessages getInstance() {
		if (instance == null) {
			instance = new ErrorMessages();
		}
		return instance;
	}

	/**
	 * @return the text of the code, or the code itself when the bundle has no text for it
	 */
	public String getMessage(String code) {
		if (code == null) {
			return "";
		}
		try {
			String message = res.getString(code);
			return message == null ? code : message;
		} catch (RuntimeException e) {
			return code;
		}
	}
}
