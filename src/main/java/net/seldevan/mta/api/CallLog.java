/*
 * Plain data holder for one call record: an id, the other party's number, a type code and a date
 * held as a long. Values are set through the four-argument constructor or the setters and read
 * back through the getters.
 */
package net.seldevan.mta.api;

/**
 * CallLog class represents single transaction details(information) related to
 * calls made by user
 * 
 */
public class CallLog {

    /**
     * Codes meant for callType; neither the constructor nor setCallType checks that a value is one
     * of them.
     */
    public static final int INCOMING_TYPE = 1;
    public static final int OUTGOING_TYPE = 2;
    public static final int MISSED_TYPE = 3;
    
    private int callId;
    private String contactNo;
    private int callType; // outgoing, incoming, missed
    private long callDate;

    /**
     * Default constructor
     */
    public CallLog() {
    }

    /**
     * Assigns each field directly with no checks, so a null contactNo or an unknown type code is
     * stored as given.
     */
    public CallLog(int callId, String contactNo, int callType, long callDate) {
        this.callId = callId;
        this.contactNo = contactNo;
        this.callType = callType;
        this.callDate = callDate;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }


    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public long getCallDate() {
        return callDate;
    }

    public void setCallDate(long callDate) {
        this.callDate = callDate;
    }
}
