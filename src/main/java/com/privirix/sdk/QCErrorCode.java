package com.privirix.sdk;

/**
 * The result codes sent to the game with each event; the game receives the ordinal.
 */
public enum QCErrorCode {
	SUCCESS, CanelOperation
}
