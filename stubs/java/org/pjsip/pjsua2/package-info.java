/**
 * STAND-IN for pjsua2, the native pjsip SIP stack (its Java binding), and for the provider's SIP
 * server behind it. The real stack is a native library no registry serves for this JVM, so this
 * package holds plain Java with only the classes and members that SipApi, MyApp, MyAccount, MyCall
 * and MyBuddy use. No packets are sent and no audio flows.
 * <p>
 * The server side ({@link org.pjsip.pjsua2.SipServer}) registers any account that has a
 * registrar and credentials, serves calls and MESSAGEs to its own domain (the registrar's host),
 * and its public methods let runs and tests act as the far end: an incoming call or message from
 * a given URI, a caller who cancels (487) or hangs up.
 * <p>
 * Every callback (onRegState, onIncomingCall, onCallState, onCallMediaState, onInstantMessage,
 * onInstantMessageStatus, onBuddyState) is posted to the main Looper, so it runs after the call
 * that caused it has returned. Under Robolectric's paused looper,
 * shadowOf(Looper.getMainLooper()).idle() delivers them all.
 */
package org.pjsip.pjsua2;
