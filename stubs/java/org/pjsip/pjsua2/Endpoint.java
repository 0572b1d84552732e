// Stand-in for the pjsua2 SIP stack (see package-info.java): the library itself.
package org.pjsip.pjsua2;

public class Endpoint {

	private final CodecInfoVector codecs = new CodecInfoVector();

	public void libCreate() throws Exception {
		SipServer.reset();
		codecs.clear();
		String[] ids = { "PCMU/8000/1", "PCMA/8000/1", "speex/8000/1", "speex/16000/1",
				"speex/32000/1", "G722/16000/1", "iLBC/8000/1" };
		for (String id : ids) {
			codecs.add(new CodecInfo(id, (short) 128));
		}
	}

	public void libStart() throws Exception {
		SipServer.running = true;
	}

	public void libDestroy() {
		SipServer.running = false;
		SipServer.reset();
	}

	public CodecInfoVector codecEnum() throws Exception {
		CodecInfoVector v = new CodecInfoVector();
		v.addAll(codecs);
		return v;
	}
}
