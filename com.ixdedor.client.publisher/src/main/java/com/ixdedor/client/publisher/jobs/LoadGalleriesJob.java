/*
 * Loads a customer's galleries in an Eclipse job from the server, from local JSON files, or both,
 * as chosen by the Refresh value given to the constructor. run fills onlineGalleries and
 * offlineGalleries, which stay null when not requested, and callers read them through the getters
 * after the job finishes. Online loading GETs the gallery list and deserializes it with the
 * registry's "json" serializer using ioData; a server or parse error becomes a WARNING status.
 * Offline loading reads each ".json" file name in the local galleries folder as a gallery id and
 * asks GalleryManager to load it, skipping files that fail.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The Class LoadGalleriesJob.
 */
public class LoadGalleriesJob extends Job {

    /** The JSON serializer/deserializer. */
    private final ItemSerializerDeserializer serializerDeserializer;
    /**
     * Deserialization context built with the publisher base URL and passed to every
     * deserializeList call.
     */
    private final IOData ioData;

    /** The customer id. */
    private final String custId;

    /**
     * Selects which sources run loads.
     */
    private final GalleryManager.Refresh refresh;

    /** The loaded galleries. */
    private List<? extends IGalleryReference> onlineGalleries = null;
    /**
     * Galleries read from local files; null until an ALL or OFFLINE run.
     */
    private List<IGalleryReference> offlineGalleries = null;

    /**
     * Instantiates a new load galleries job.
     *
     * @param customerId the customer id
     */
    public LoadGalleriesJob(String customerId, GalleryManager.Refresh refresh) {

        super("Get Jobs: " + customerId);

        this.custId = customerId;
        this.refresh = refresh;
        ioData = new IOData(null, null, UrlProvider.URL_PUB_BASE);
        // The serializer is looked up once per job from the shared registry under the "json" key.
        serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getSerializerDeserializer("json");
    }

    /* (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor
     * )
     */
    protected IStatus run(IProgressMonitor monitor) {

        try {

            // Under ALL the offline list is loaded first, so if the online load then fails, the
            // offline list is still set even though run returns a WARNING.
            if(refresh == GalleryManager.Refresh.ALL) {

                this.offlineGalleries = loadOfflineGalleries();
                this.onlineGalleries = loadOnlineGalleries(custId);
            }
            else if(refresh == GalleryManager.Refresh.OFFLINE) {
                this.offlineGalleries = loadOfflineGalleries();
            }
            else {
                // Any value other than ALL and OFFLINE, including null, loads only the online
                // list.
                this.onlineGalleries = loadOnlineGalleries(custId);
            }

            return Status.OK_STATUS;
        }
        catch (DataLoadException dle) {
            return
                    new Status(
                            IStatus.WARNING,
                            "com.ixdedor.client.publisher",
                            dle.getMessage(),
                            dle);

        }
    }

    /**
     * Returns the online galleries.
     *
     * @return the online galleries
     */
    public List<? extends IGalleryReference> getOnlineGalleries() {

        // null when the job ran with OFFLINE or when the online load failed.
        return onlineGalleries;
    }

    /**
     * Returns the offline galleries.
     *
     * @return the offline galleries
     */
    public List<IGalleryReference> getOfflineGalleries() {

        return offlineGalleries;
    }

    /**
     * Load online galleries.
     *
     * @param custID the customer id
     * @return the list
     * @throws DataLoadException if the galleries could not be loaded
     */
    private List<? extends IGalleryReference> loadOnlineGalleries(final String custID) throws DataLoadException {

        final String url = MessageFormat.format(UrlProvider.URL_GALLERY_LIST, custID);
        // Starts empty, so a non-200 answer returns an empty list rather than null.
        List<? extends IGalleryReference> galleries = new ArrayList<>();
        try {
            IQRestHttpResponse response = ServerUtils.doServerGetFull(url);
            if (response.getStatusCode() == 200){

                // Each entry of the response body is deserialized as a GalleryReference.
                galleries =
                    serializerDeserializer.deserializeList(
                            ioData,
                            GalleryReference.class,
                            response.getResponse());
            }
        }
        catch (StatusException se) {
            // Server and parse failures are wrapped in a DataLoadException with the same message,
            // keeping the original cause.
            throw new DataLoadException(
                    "Failed to load Jobs for customer: "
                            + custID,
                    se);
        }
        catch (DeserializeException re) {
            throw new DataLoadException("Failed to load Jobs for customer: " + custID, re);
        }

        return galleries;
    }

    /**
     * Loads offline galleries from the local galleries folder.
     *
     * @return the list
     */
    private List<IGalleryReference> loadOfflineGalleries() {

        final ArrayList<IGalleryReference> events = new ArrayList<>();

        // The folder may not exist; in that case the empty list is returned.
        final File eventsPath = GalleryManager.getLocalGalleriesFolder();

        if (eventsPath.exists()) {
            final File[] fileList = eventsPath.listFiles();
            for (File file : fileList) {
                // Only entries ending in ".json" are treated as galleries; all other files are
                // ignored.
                if(file.getName().endsWith(".json")) {
                    try{
                        final String idString = IQUtils.getFileNameWithoutExtention(file.getName());
                        // The file name without its extension is taken as the gallery id; for
                        // example, "17.json" gives 17.
                        final Integer id = Utils.convertToInteger(idString);
                        events.add(GalleryManager.getInstance().loadOfflineGallery(id));
                    }
                    catch(DataLoadException de) {
                        // A gallery that fails to load is printed and skipped, so one bad file
                        // does not stop the rest.
                        de.printStackTrace();
                    }
                    catch(StatusException de) {
                        de.printStackTrace();
                    }
                }
            }
            return events;
        }
        else {
            return events;
        }
    }
}
