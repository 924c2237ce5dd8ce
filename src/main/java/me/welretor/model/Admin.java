package me.welretor.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The event config: the event, its settings, its grids and its React extensions.
 */
public class Admin {

    private String id;
    private String bundleId;
    private String name;
    private String description;
    private String startDate;
    private String endDate;
    private Configuration configuration = new Configuration();
    private List<Grid> grids = new ArrayList<>();
    private List<Extension> extensions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public List<Grid> getGrids() {
        return grids;
    }

    /**
     * @return the extension whose url names the same place as the route (scheme, host, port and
     * path; query and fragment aside), or null
     */
    public Extension resolveRouteToExtension(String route) {
        Uri routeUri = Uri.parse(route);
        for (Extension extension : extensions) {
            Uri uri = Uri.parse(extension.getUrl());
            if (StringUtils.equalsIgnoreCase(uri.getScheme(), routeUri.getScheme())
                    && StringUtils.equalsIgnoreCase(uri.getHost(), routeUri.getHost())
                    && uri.getPort() == routeUri.getPort()
                    && StringUtils.equals(uri.getPath(), routeUri.getPath())) {
                return extension;
            }
        }
        return null;
    }
}
