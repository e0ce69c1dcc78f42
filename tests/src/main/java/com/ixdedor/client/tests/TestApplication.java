/*
 * Runs as an Equinox application. The main thread starts the program's real application, looked up
 * in the extension registry, and stays in it until the workbench closes. Meanwhile a daemon thread
 * finds the bundle's *Test classes under the package named after -tests and runs them with the
 * JUnit Platform launcher. It then closes the workbench, which lets the main thread go on. The
 * runner hands its summary back through a one-element array, which the main thread reads after a
 * join of at most 60 seconds and turns into the exit code.
 */
package com.ixdedor.client.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import static org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder.request;

/**
 * Runs the program's own application and, beside it, the JUnit tests of one package of this bundle
 * (program argument {@code -tests <package>}). The tests run off the UI thread and reach the
 * workbench through the display; when they are done the workbench is closed. Prints
 * "N passed, N failed".
 */
public class TestApplication implements IApplication {

	private static final String APPLICATION = "com.ixdedor.client.application.application";

	@Override
	public Object start(IApplicationContext context) throws Exception {
		List<String> args = Arrays.asList(Platform.getApplicationArgs());
		// Needs -tests to be present and followed by the package name.
		String pkg = args.get(args.indexOf("-tests") + 1);
		// Stays null if run throws or the runner is still busy when the join gives up. Both cases
		// are reported below as one failure.
		TestExecutionSummary[] summary = new TestExecutionSummary[1];
		Thread runner = new Thread(() -> {
			try {
				summary[0] = run(pkg);
			} finally {
				// Closes the workbench even when run throws, so that application().start returns
				// and the process can end.
				closeWorkbench();
			}
		}, "platform tests");
		// Daemon, so a runner still stuck after the join timeout does not keep the JVM alive.
		runner.setDaemon(true);
		runner.start();
		// Blocks this thread in the program's own start until closeWorkbench ends it.
		application().start(context);
		runner.join(60000);
		if (summary[0] == null) {
			System.out.println("0 passed, 1 failed");
			return Integer.valueOf(1);
		}
		summary[0].printFailuresTo(new PrintWriter(System.out), 30);
		long failed = summary[0].getTotalFailureCount();
		System.out.println(summary[0].getTestsSucceededCount() + " passed, " + failed + " failed");
		// Any failure makes the exit code 1. Without failures the result is IApplication.EXIT_OK.
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
		closeWorkbench();
	}

	/**
	 * Instantiates the class attribute of the run element of the applications extension whose id
	 * equals APPLICATION. This starts the same class a normal launch would.
	 */
	private static IApplication application() throws Exception {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.core.runtime.applications")) {
			if (APPLICATION.equals(e.getDeclaringExtension().getUniqueIdentifier())) {
				return (IApplication) e.getChildren("run")[0].createExecutableExtension("class");
			}
		}
		throw new IllegalStateException(APPLICATION + " is not registered");
	}

	private TestExecutionSummary run(String pkg) {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<String> names = new ArrayList<>();
		// Searches recursively from the package's folder. findEntries gives null when nothing
		// matches, which the loop condition handles.
		Enumeration<URL> entries = bundle.findEntries(pkg.replace('.', '/'), "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// For example, "/com/ixdedor/client/tests/application/ApplicationShellTest.class"
			// becomes "com.ixdedor.client.tests.application.ApplicationShellTest": the leading
			// slash and ".class" are dropped, and the slashes become dots.
			names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
		}
		// the package's own classes (the program's start) first, then its sub-packages, by name
		names.sort(Comparator.comparing((String n) -> n.split("\\.").length).thenComparing(Comparator.naturalOrder()));
		List<ClassSelector> selectors = new ArrayList<>();
		names.forEach(n -> selectors.add(selectClass(n)));
		// The JUnit launcher loads selected classes and engines through the context class loader,
		// so this points it at the bundle's loader, which can see the tests.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		Launcher launcher = LauncherFactory.create();
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		// Runs every selected test on this thread before returning, with the listener counting
		// passes and failures.
		launcher.execute(request().selectors(selectors).build(), listener);
		return listener.getSummary();
	}

	private static void closeWorkbench() {
		// If the workbench never started or is already closed, there is nothing to close. close
		// has to run on the UI thread, hence syncExec.
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
