/*
 * Enumerates the outcomes of an account operation; each is a plain constant carrying no data.
 */
package net.seldevan.mta.api;

/**
 * Result of the MtaAPI account operations (configAPIKey, login, logout). The spellings are the
 * ones the callers use.
 */
public enum MtaStatus {
	Success,
	Wrong_Credentails,
	Authrorization_Failed,
	Server_Busy,
	Key_Not_Configured,
	UseNotLogged
}
