package net.seldevan.mta.utils;

/**
 * Helpers for SIP URI strings.
 */
public class MtaUtils {

	/**
	 * For example, "sip:alice@host" or "sip:alice@host:5060" gives "alice"; null, or a string
	 * without "@" after index 0, comes back unchanged.
	 */
	public static String getNameFromStringURI(String stringURI) {
		if(stringURI != null) {
			
			try {
				int uriBegin = stringURI.lastIndexOf(":", stringURI.lastIndexOf("@"));
				int uriEnd = stringURI.lastIndexOf("@");
				if (uriEnd > 0) {
					if (uriBegin > 0) {
						stringURI = stringURI.substring(uriBegin + 1, uriEnd);
					} else {
						stringURI = stringURI.substring(0, uriEnd);
					}
				}
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stringURI;
	}
	
}
