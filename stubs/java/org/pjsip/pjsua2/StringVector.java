// Stand-in for the pjsua2 SIP stack (see package-info.java).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
