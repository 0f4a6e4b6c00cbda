/*
 * Holds one static instance per ad network type, forwards Activity lifecycle calls to each of
 * them, and acts as the fallback handler given to networks shown through the fallback chain.
 * destroyNetworks, pauseNetworks and resumeNetworks walk the same fourteen network fields in the
 * same order, skipping any that are null. The fallback position is one static index shared by
 * every instance. showNextFallbackNetwork advances it before searching, and resetFallbackIndex
 * sets it back to 0, so each new fallback sequence needs a reset first.
 */
package com.zalsarix;

import android.app.Activity;
import android.view.View;

/**
 * All fields are static, so every AdManager instance shares the networks and the fallback index.
 * An instance only matters as the object handed to a network as its fallbackHandler.
 */
public final class AdManager
  implements FallbackHandler {

    /**
     * Each network field starts null, and the lifecycle methods below skip null fields. A network
     * added here receives destroy, pause and resume only if it is also added to each of those
     * methods.
     */
    private static BannerAdNetwork bannerNetwork = null;
    private static InterstitialAdNetwork interstitialNetwork = null;
    private static NativeAdNetwork nativeNetwork = null;
    private static PartnerAdNetwork partnerNetwork = null;
    private static LeadBoltAdNetwork leadBoltNetwork = null;
    private static HouseAdNetwork houseNetwork = null;
    private static CustomAdNetwork customNetwork = null;
    private static ExternalAdNetwork externalNetwork = null;
    private static DirectAdNetwork directNetwork = null;

    /**
     * These hold the no-op network classes, whose every method returns 0 or false. When set, they
     * still pass through destroy, pause and resume like the others.
     */
    private static NullAdNetworkA nullNetworkA = null;
    private static NullAdNetworkB nullNetworkB = null;
    private static NullAdNetworkC nullNetworkC = null;
    private static NullAdNetworkD nullNetworkD = null;
    private static NullAdNetworkE nullNetworkE = null;
    /**
     * Feeds both maxFallbackIndex and the LeadBolt test in showNextFallbackNetwork. With false,
     * maxFallbackIndex is Math.max(0, 9), which is 9; with true it would be Math.max(1, 9), still
     * 9.
     */
    private static final boolean leadBoltEnabled = false;
    private final static boolean flagB = false;

    /**
     * Index of the current network in the fallback chain.
     * See {@code showNextFallbackNetwork()} method.
     */
    private static int fallbackIndex = 0;

    /** The highest index used to refer to a network in load fallback chain during runtime. */
    private final static int maxFallbackIndex =
      Math.max(leadBoltEnabled ? 1 : 0, 9);

    private static int slotC = -1, slotD = -1, slotE = -1, slotF = -1, slotG = -1, slotH = 0,
      slotI = -1, slotJ = -1, slotK = -1, slotL = -1, slotM = -1, slotN = -1, slotO = -1,
      slotP = -1, slotQ = -1, slotR = -1, slotS = -1, slotT = -1, slotU = -1, slotV = -1,
      slotW = -1, slotX = -1, slotY = -1, slotZ = -1, slotAA = -1, slotBB = -1, slotCC = -1,
      slotDD = -1;

    private static boolean initialized = false;

    /** Only null-checks each network; nothing is called on them. */
    static void releaseNetworksA() {
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialAdNetwork network = interstitialNetwork;
        }
        if (nativeNetwork != null) {
            NativeAdNetwork network = nativeNetwork;
        }
        if (nullNetworkA != null) {
            NullAdNetworkA network = nullNetworkA;
        }
        if (partnerNetwork != null) {
            PartnerAdNetwork network = partnerNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (houseNetwork != null) {
            HouseAdNetwork network = houseNetwork;
        }
        if (nullNetworkD != null) {
            NullAdNetworkD network = nullNetworkD;
        }
        if (customNetwork != null) {
            CustomAdNetwork network = customNetwork;
        }
        if (nullNetworkE != null) {
            NullAdNetworkE network = nullNetworkE;
        }
        if (externalNetwork != null) {
            ExternalAdNetwork network = externalNetwork;
        }
        if (nullNetworkC != null) {
            NullAdNetworkC network = nullNetworkC;
        }
        if (nullNetworkB != null) {
            NullAdNetworkB network = nullNetworkB;
        }
        if (directNetwork != null) {
            DirectAdNetwork network = directNetwork;
        }
    }
    
    /** Only null-checks each network; nothing is called on them. */
    static void releaseNetworksB() {
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialAdNetwork network = interstitialNetwork;
        }
        if (nativeNetwork != null) {
            NativeAdNetwork network = nativeNetwork;
        }
        if (nullNetworkA != null) {
            NullAdNetworkA network = nullNetworkA;
        }
        if (partnerNetwork != null) {
            PartnerAdNetwork network = partnerNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (houseNetwork != null) {
            HouseAdNetwork network = houseNetwork;
        }
        if (nullNetworkD != null) {
            NullAdNetworkD network = nullNetworkD;
        }
        if (customNetwork != null) {
            CustomAdNetwork network = customNetwork;
        }
        if (nullNetworkE != null) {
            NullAdNetworkE network = nullNetworkE;
        }
        if (externalNetwork != null) {
            ExternalAdNetwork network = externalNetwork;
        }
        if (nullNetworkC != null) {
            NullAdNetworkC network = nullNetworkC;
        }
        if (nullNetworkB != null) {
            NullAdNetworkB network = nullNetworkB;
        }
        if (directNetwork != null) {
            DirectAdNetwork network = directNetwork;
        }
    }

    /**
     * Calls destroy with the activity on each non-null network. The fields keep their references
     * afterwards, so later pause or resume calls still reach the same instances.
     */
    static void destroyNetworks(Activity activity) {
        if (bannerNetwork != null)
            bannerNetwork.destroy(activity);
        if (interstitialNetwork != null)
            interstitialNetwork.destroy(activity);
        if (nativeNetwork != null)
            nativeNetwork.destroy(activity);
        if (nullNetworkA != null)
            nullNetworkA.destroy(activity);
        if (partnerNetwork != null)
            partnerNetwork.destroy(activity);
        if (leadBoltNetwork != null)
            leadBoltNetwork.destroy(activity);
        if (houseNetwork != null)
            houseNetwork.destroy(activity);
        if (nullNetworkD != null)
            nullNetworkD.destroy(activity);
        if (customNetwork != null)
            customNetwork.destroy(activity);
        if (nullNetworkE != null)
            nullNetworkE.destroy(activity);
        if (externalNetwork != null)
            externalNetwork.destroy(activity);
        if (nullNetworkC != null)
            nullNetworkC.destroy(activity);
        if (nullNetworkB != null)
            nullNetworkB.destroy(activity);
        if (directNetwork != null)
            directNetwork.destroy(activity);
    }

    /**
     * Calls pause on each non-null network in field order; before any network is set, this does
     * nothing.
     */
    static void pauseNetworks(Activity activity) {
        if (bannerNetwork != null)
            bannerNetwork.pause(activity);
        if (interstitialNetwork != null)
            interstitialNetwork.pause(activity);
        if (nativeNetwork != null)
            nativeNetwork.pause(activity);
        if (nullNetworkA != null)
            nullNetworkA.pause(activity);
        if (partnerNetwork != null)
            partnerNetwork.pause(activity);
        if (leadBoltNetwork != null)
            leadBoltNetwork.pause(activity);
        if (houseNetwork != null)
            houseNetwork.pause(activity);
        if (nullNetworkD != null)
            nullNetworkD.pause(activity);
        if (customNetwork != null)
            customNetwork.pause(activity);
        if (nullNetworkE != null)
            nullNetworkE.pause(activity);
        if (externalNetwork != null)
            externalNetwork.pause(activity);
        if (nullNetworkC != null)
            nullNetworkC.pause(activity);
        if (nullNetworkB != null)
            nullNetworkB.pause(activity);
        if (directNetwork != null)
            directNetwork.pause(activity);
    }

    /**
     * Calls resume in the same field order as pauseNetworks, not the reverse.
     */
    static void resumeNetworks(Activity activity) {
        if (bannerNetwork != null)
            bannerNetwork.resume(activity);
        if (interstitialNetwork != null)
            interstitialNetwork.resume(activity);
        if (nativeNetwork != null)
            nativeNetwork.resume(activity);
        if (nullNetworkA != null)
            nullNetworkA.resume(activity);
        if (partnerNetwork != null)
            partnerNetwork.resume(activity);
        if (leadBoltNetwork != null)
            leadBoltNetwork.resume(activity);
        if (houseNetwork != null)
            houseNetwork.resume(activity);
        if (nullNetworkD != null)
            nullNetworkD.resume(activity);
        if (customNetwork != null)
            customNetwork.resume(activity);
        if (nullNetworkE != null)
            nullNetworkE.resume(activity);
        if (externalNetwork != null)
            externalNetwork.resume(activity);
        if (nullNetworkC != null)
            nullNetworkC.resume(activity);
        if (nullNetworkB != null)
            nullNetworkB.resume(activity);
        if (directNetwork != null)
            directNetwork.resume(activity);
    }

    static void clearNetworks() {
    }

    /**
     * Example: with fallbackIndex at 0, the increment makes it 1 and the loop tries indices 1 to
     * 9. A second call without a reset starts at 2, and once the index passes 9 the loop runs zero
     * times. The first match breaks the loop, so at most one network is shown per call.
     */
    @Override
    public final void showNextFallbackNetwork(Activity activity, View adContainer) {
        // We cannot continue without a valid container layout.
        if (adContainer == null)
            return;

        // Move the counter to the next level.
        // The search starts one past the current index, so the network that just failed is not
        // picked again.
        // The index stays advanced even when no network is found, until resetFallbackIndex sets it
        // back to 0.
        ++fallbackIndex;
        // Stays null when no index in the range matches, and the method then ends without touching
        // any view.
        AdNetwork ad = null;
        for (int i = fallbackIndex; i <= maxFallbackIndex; ++i) {
            // LeadBolt is only chosen when it is enabled for this index.
            if (leadBoltEnabled && i == -1) {
                // Created on first use and kept in the static field, so later calls and the
                // lifecycle methods reuse that instance.
                if (leadBoltNetwork == null)
                    leadBoltNetwork = new LeadBoltAdNetwork();
                ad = leadBoltNetwork;
                break;
            }
        }
        if (ad != null) {
            // Both are set before showAd runs, so while it shows, the network is already marked as
            // a fallback and holds this handler.
            ad.fallbackHandler = this;
            ad.isFallback = true;
        }
        if (ad != null) {
            // Found a network: show it in its view.
            final View adView = ViewFinder.findView(adContainer, ad.getViewId());
            // The view is found by the network's own view id inside the container. With no such
            // view nothing is shown, and the showAd result is ignored either way.
            if (adView != null) {
                // got an ad view, show it
                ad.showAd(activity, adView);
            }
        }
    }

    @Override
    public final void resetFallbackIndex() {
        fallbackIndex = 0;
    }
}
