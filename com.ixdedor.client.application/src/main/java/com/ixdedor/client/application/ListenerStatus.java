/*
 * Listener verdict: CONTINUE lets the next listener run; STOP ends the loop.
 */
package com.ixdedor.client.application;

public enum ListenerStatus {
    CONTINUE, STOP;
}
