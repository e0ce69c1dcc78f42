/*
 * Keeps the OSGi bundle context in a static field from start until stop, so code in this package
 * can reach it through getContext, and prints each lifecycle change to standard output.
 */
package com.ixdedor.common.email;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for OSGi to initialize the application.
 */
public class Activator implements BundleActivator {
  private static BundleContext context;

  /**
   * Returns null before start has run and again after stop.
   */
  static BundleContext getContext() {
    return context;
  }

  public void start(BundleContext bundleContext) throws Exception {

    context = bundleContext;

    System.out.println("Bundle Started: " + getClass().getName());
  }

  public void stop(BundleContext bundleContext) throws Exception {

    context = null;

    System.out.println("Bundle Stopped: " + getClass().getName());
  }

}
