/*
 * The message kinds the client can receive, named as they stand.
 */
package com.ixdedor.common.core.utils;

/**
 * The kinds of message the server can send with the client data answer ("iqMessageType").
 */
public enum ServerMessageType {
	TEXT, LINK, MANATORY_UPGRADE
}
