package net.seldevan.mta.api;

/**
 * MtaCallStatus selects the appropriate state of a call during various operations like 
 * 
 * 1.Dialing(invalid no., Not logged in user, another call is in progress, no. busy)
 * 2.Call connecting,connected   
 * 3.Disconnect from a call   
 * 4.Making call on Hold and UnHold   
 * 5.Muting a call, UnMuting and SpeakerOn, SpeakerOff a call   
 */
public enum MtaCallStatus {
	/**
	 * The operation completed successfully.
	 */
	Success,
	 /**
     * Call Status Constant: Call is to connect.  
     */
	Connecting,
	 /**
     * Call Status Constant: Outgoing Call is to connect.  
     */
	OutgoingCallConnecting,
	 /**
     * Call Status Constant: Call is connected.  
     */
	Connected,
	 /**
     * Call Status Constant: Outgoing Call is connected.  
     */
	OutgoingCallConnected,
	 /**
     * Call Status Constant: Call is confirmed.  
     */
	Confirmed,
	 /**
     * Call Status Constant: Call is a missed call.  
     */
	MissedCall,
	 /**
     * Call Status Constant: Outgoing Call is confirmed.  
     */
	OutgoingCallConfirmed,
	 /**
     * Call Status Constant: Call is rejected.  
     */
	Rejected,
	 /**
     * Call Status Constant: Call is disconnected.  
     */
	DisConnected,
	 /**
     * Call Status Constant: Bad number.  
     */
	Bad_Number,
	 /**
     * Call Status Constant: User not logged in.  
     */
	User_Not_Logged_In,
	 /**
     * Call Status Constant: Call not active.  
     */
	Call_Not_Active,
	 /**
     * Call Status Constant: Multiple calls not allowed.  
     */
	Not_Allowed_Multiple_Calls,
	 /**
     * Call Status Constant: Number busy.  
     */
	Number_Busy,
	 /**
     * Call Status Constant: Unauthorized user.  
     */
	Unauthorized,
	 /**
     * Call Status Constant: Call cleared normally.  
     */
	Normal_Clearing,
	 /**
     * Call Status Constant: Call is on hold.  
     */
	OnCall_Hold,
	 /**
     * Call Status Constant: Call is on unhold.  
     */
	OnCall_UnHold,
	 /**
     * Call Status Constant: Call is on mute.  
     */
	OnCall_Mute,
	 /**
     * Call Status Constant: Call is on unmute.  
     */
	OnCall_UnMute,
	 /**
     * Call Status Constant: Call is on speaker.  
     */
	OnCall_SpeakerOn,
	 /**
     * Call Status Constant: Speaker is off.  
     */
	OnCall_SpeakerOff,
	/**
	 * The MTA SIP Web Service has not been started.
	 */
	Mta_SIP_Not_Started,
	/**
	 * Key has not configured.
	 */
	Key_Not_Configured,
	/**
	 * Any exceptions or errors in operations.
	 */
	Error

}
