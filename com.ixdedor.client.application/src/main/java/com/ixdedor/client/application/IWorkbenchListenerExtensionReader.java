/*
 * Builds, once per process, the ordered list of workbench listeners that the advisors call at each
 * lifecycle step. Each contribution to the workbenchlistener extension point gets an integer
 * priority and an instance of its class. The constructor groups the listeners by priority, orders
 * the distinct priorities through sortMap, and joins the groups from the lowest number to the
 * highest.
 */
package com.ixdedor.client.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class loads all extension point elements that have registered against our defined IWorkbenchListener
 * class.
 */
public class IWorkbenchListenerExtensionReader {

    public static String id = "workbenchlistener";

    private List<IWorkbenchListener> listeners = null;

    private static IWorkbenchListenerExtensionReader reader = null;

    private IWorkbenchListenerExtensionReader() {

        // Keyed by priority: listenerMap holds one listener per priority for sorting, and
        // listenerGroups keeps every listener with that priority in read order.
        Map<Integer, IWorkbenchListener> listenerMap = new HashMap<Integer, IWorkbenchListener>();
        Map<Integer, List<IWorkbenchListener>> listenerGroups = new HashMap<Integer, List<IWorkbenchListener>>();

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ixdedor.client.application." + id);
        IConfigurationElement[] configElements = extensionPoint.getConfigurationElements();

        for (IConfigurationElement e : configElements) {
            try {

                // A missing or empty priority becomes 999999, so such listeners come after any
                // listener with a smaller number.
                String priorityString = e.getAttribute("priority");
                if (priorityString == null || priorityString.equals("")) {
                    priorityString = "999999";
                }

                try {

                    // Integer.decode also accepts hex and octal forms: 0x10 gives 16, and 010
                    // gives 8, not 10. The priority is parsed before the class is created, so a
                    // malformed value skips the listener without creating it.
                    Integer key = Integer.decode(priorityString);
                    IWorkbenchListener listener = (IWorkbenchListener) e.createExecutableExtension("class");

                    // A later listener with the same priority overwrites this entry; only the key
                    // is used for ordering, while listenerGroups keeps every listener.
                    listenerMap.put(key, listener);
                    if (!listenerGroups.containsKey(key)) {
                        listenerGroups.put(key, new ArrayList<IWorkbenchListener>());
                    }
                    listenerGroups.get(key).add(listener);

                } catch (NumberFormatException ne) {
                    Activator.getDefault().getLog()
                            .log(new Status(Status.ERROR, "com.ixdedor.client.application", NLS.bind("Skipping registration of: {0}", e.getAttribute("class")), ne));
                }

            } catch (CoreException ce) {
                Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.ixdedor.client.application", ce.getMessage(), ce));
            }
        }

        // Worked example: read order A=20, B=5, C unset, D=5 gives the groups 5:[B,D], 20:[A] and
        // 999999:[C], and the final list B, D, A, C.
        Map<Integer, IWorkbenchListener> sortedListeners = sortMap(listenerMap);
        this.listeners = new ArrayList<IWorkbenchListener>();
        for (Integer key : sortedListeners.keySet()) {
            this.listeners.addAll(listenerGroups.get(key));
        }
    }

    public static IWorkbenchListenerExtensionReader getInstance() {
        if (reader == null) {
            reader = new IWorkbenchListenerExtensionReader();
        }
        return reader;
    }

    public List<IWorkbenchListener> getListeners() {
        // The same list and the same listener instances are returned on every call and shared by
        // every window.
        return listeners;
    }

    /**
     * Returns a copy of the map that iterates in ascending key order, so negative priorities sort
     * before zero. Keys are unique, so the comparator never sees a tie.
     */
    private Map<Integer, IWorkbenchListener> sortMap(Map<Integer, IWorkbenchListener> map) {

        Set<Entry<Integer, IWorkbenchListener>> entrySet = map.entrySet();

        List<Entry<Integer, IWorkbenchListener>> list = new LinkedList<Entry<Integer, IWorkbenchListener>>(entrySet);
        Collections.sort(list, new Comparator<Map.Entry<Integer, IWorkbenchListener>>() {

            @Override
            public int compare(Map.Entry<Integer, IWorkbenchListener> o1, Map.Entry<Integer, IWorkbenchListener> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }

        });
        Map<Integer, IWorkbenchListener> sortedMap = new LinkedHashMap<Integer, IWorkbenchListener>();

        for (Iterator<Entry<Integer, IWorkbenchListener>> it = list.iterator(); it.hasNext();) {
            Entry<Integer, IWorkbenchListener> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;

    }
}
