/*
 * Holds a parsed collections reply and the process-wide copy of it. setSharedCollections publishes
 * an instance's three lists to static fields that the static getters return, and rebuilds a map
 * from each collection's secret URL to its title. Each call replaces that static state outright
 * rather than merging into it.
 */
package com.ixbetix.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reply of "loadCollections": featured, own and followed collections. The shared lists are
 * empty until a reply is set; titles are looked up by a collection's secret URL.
 */
public class ETMBrowseCollectionsModels {
    /**
     * Replaced, not changed in place, by setSharedCollections; the getters hand out this same list
     * object.
     */
    private static List<ETMCollectionList> sharedFeaturedCollections = new ArrayList<>();
    private static List<ETMCollectionList> sharedMyCollections = new ArrayList<>();
    private static List<ETMCollectionList> sharedFollowedCollections = new ArrayList<>();
    private static HashMap<String, String> sCollectionTitles = new HashMap<>();

    public ArrayList<ETMCollectionList> featuredCollections;
    public ArrayList<ETMCollectionList> myCollections;
    public ArrayList<ETMCollectionList> followedCollections;

    public static List<ETMCollectionList> getSharedFeaturedCollections() {
        return sharedFeaturedCollections;
    }

    public static List<ETMCollectionList> getSharedMyCollections() {
        return sharedMyCollections;
    }

    public static List<ETMCollectionList> getSharedFollowedCollections() {
        return sharedFollowedCollections;
    }

    public static void addCollectionToTitleMap(ETMCollectionList collection) {
        sCollectionTitles.put(collection.secretUrl, collection.title);
    }

    public static String getCollectionTitleFromSecretUrl(String secretUrl) {
        return sCollectionTitles.get(secretUrl);
    }

    /**
     * Makes these lists the shared ones; a missing list counts as empty.
     */
    public void setSharedCollections() {
        sharedFeaturedCollections = featuredCollections != null ? featuredCollections : new ArrayList<ETMCollectionList>();
        sharedMyCollections = myCollections != null ? myCollections : new ArrayList<ETMCollectionList>();
        sharedFollowedCollections = followedCollections != null ? followedCollections : new ArrayList<ETMCollectionList>();
        // Titles added earlier with addCollectionToTitleMap are dropped here too; where two
        // collections share a secret URL, the later one in featured, my, followed order keeps its
        // title.
        sCollectionTitles.clear();
        // A new list, so the addAll calls below don't grow the shared featured list.
        List<ETMCollectionList> allCollections = new ArrayList<>(sharedFeaturedCollections);
        allCollections.addAll(sharedMyCollections);
        allCollections.addAll(sharedFollowedCollections);
        for (ETMCollectionList collection : allCollections) {
            addCollectionToTitleMap(collection);
        }
    }
}
