/*
 * Runs the two availability lookups: a zipcode lookup, and a vendor check for a zipcode plus a
 * numeric partner id. Each call builds a BossDownloader with a fresh JSON parser and passes it to
 * the inherited runDownloader. The sync variants return the downloader's args as soon as
 * runDownloader returns, without waiting on any thread.
 */
package com.taltetor.ems_grocery_shopping.datasource.network.boss;

import com.taltetor.ems_grocery_shopping.constants.EMSAPIHelper;
import com.taltetor.ems_grocery_shopping.datasource.network.async.BossArgs;
import com.taltetor.ems_grocery_shopping.datasource.network.async.BossDownloader;
import com.taltetor.ems_grocery_shopping.utility.JSON;

@SuppressWarnings({"UnusedDeclaration"})
public class Mentos extends Boss {
    // Replaced on every call, so it always refers to the most recent lookup; the sync methods rely
    // on this to read the result of the request they just started.
    private BossDownloader bossDownloader;

    public Mentos(boolean runInThread) {
        super(runInThread);
    }

    public void checkAvailability(String zipcode, BossDownloader.Callback callback) {
        final JSON parser = new JSON();
        bossDownloader = new BossDownloader(
                EMSAPIHelper.getGSDKZipcodeLookupAPIEndpoint(zipcode),
                parser,
                callback);
        runDownloader(bossDownloader);
    }

    public BossArgs checkAvailabilitySync(String zipcode) {
        // A null callback means results are only read back through the downloader.
        checkAvailability(zipcode,null);
        return bossDownloader.getBossArgs();
    }

    // The partner id is turned into its decimal string for the endpoint.
    public BossArgs validatePartnerSync(String zipcode, @SuppressWarnings("SameParameterValue") int partnerId) {
        final JSON parser = new JSON();
        bossDownloader = new BossDownloader(
                EMSAPIHelper.getGSDKVendorAvailabilityAPIEndpoint(zipcode, Integer.toString(partnerId)),
                parser,
                null);
        runDownloader(bossDownloader);
        return bossDownloader.getBossArgs();
    }
}
