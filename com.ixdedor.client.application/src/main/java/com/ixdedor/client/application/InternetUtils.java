/*
 * Network checks. isOnline only resolves a fixed host name through DNS and opens no connection.
 * The update-site check sends HEAD requests for artifacts.jar and then content.jar under the given
 * base, and needs a 200 response for both.
 */
package com.ixdedor.client.application;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class InternetUtils {

    public static boolean checkFileIsAvailableOnline(String updateSiteURL, String fileName) {

        String fileURL = updateSiteURL + "/" + fileName;

        try {
            // This setting is static and turns off redirect following for every HttpURLConnection
            // in the JVM, so a redirect response is not 200 and counts as unavailable.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(fileURL).openConnection();
            con.setRequestMethod("HEAD");

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean isOnline() {

        try {
            InetAddress address = InetAddress.getByName("www.photo-vendor.example");

        } catch (UnknownHostException e) { // Host not available
            return false;
        }

        return true;
    }

    public static boolean checkUpdateSiteIsAvailable(String updateSiteURL) {

        if (InternetUtils.checkFileIsAvailableOnline(updateSiteURL, "artifacts.jar") && InternetUtils.checkFileIsAvailableOnline(updateSiteURL, "content.jar")) {
            return true;
        }

        return false;
    }

}
