package com.facebook.applinks;

/** Test helper: plays an install campaign whose deferred app link carries a promotion code. */
public final class DeferredLink {
    public static void promote(String promotionCode) {
        AppLinkData.deferredPromotionCode = promotionCode;
    }
}
