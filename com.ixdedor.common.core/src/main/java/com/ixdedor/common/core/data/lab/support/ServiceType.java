/*
 * Two service kinds: a lab, or PHOTOG.
 */
package com.ixdedor.common.core.data.lab.support;

/**
 * The kind of a service; PHOTOG is the photographer's own studio service.
 */
public enum ServiceType {
	LAB, PHOTOG
}
