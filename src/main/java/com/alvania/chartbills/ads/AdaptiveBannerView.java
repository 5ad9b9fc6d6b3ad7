package com.alvania.chartbills.ads;

import logging.Logger;

import monetization.AdsHelper;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import consent.ConsentUtils;

/**
 * Banner container that shows an adaptive ad only while the app is not purchased. It follows the
 * purchase state through AdsHelper.listeners only while attached to a window.
 */
public class AdaptiveBannerView extends FrameLayout {

  private final Context context;
  private AdView adView;
  /**
   * Held in a field so the same observer instance is added on attach and removed on detach. A new
   * lambda at each call would never match for removal.
   */
  private final Observer<Boolean> purchaseListener = data -> onPurchaseChanged(data);

  public AdaptiveBannerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AdaptiveBannerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  /**
   * Destroying and dropping adView lets a later showAd build and load a fresh one.
   */
  private void hideAd() {
    setVisibility(GONE);
    if (adView != null) {
      removeAllViews();
      adView.destroy();
      adView = null;
      Logger.log("Hide Ad new Ad");
    }
  }

  private void onPurchaseChanged(Boolean purchase) {
    Logger.log("App is purchased : %s", purchase);
    if (purchase) {
      hideAd();
    } else {
      showAd();
    }
  }

  /**
   * Does nothing if consent forbids ad requests or the app is ad free. An adView that already
   * exists is not loaded again.
   */
  private void loadAd() {
    // Check the consent information to see if ads can be requested.
    if (!ConsentUtils.getConsentInformation(context).canRequestAds()) {
      return;
    }

    if (AdsHelper.isAdFree()) {
      return;
    }

    AdsHelper.init(context);

    if (adView == null) {
      Logger.log("Loading new Ad");
      adView = new AdView(context);

      AdSize adSize = getAdSize();

      // Set the adSize (and adUnitId) in the AdView.
      adView.setAdSize(adSize);
      adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
              FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
      adView.setLayoutParams(params);

      adView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
          super.onAdFailedToLoad(adError);
          Logger.log("Failed loading new Ad");
          // Hides the empty container and drops the failed banner, so a later showAd loads anew.
          hideAd();
        }

        @Override
        public void onAdLoaded() {
          // The purchase may complete while the request is in flight, so an ad that loads late is
          // not attached.
          if (AdsHelper.isAdFree()) {
            return;
          }
          // Clears any earlier child so only the loaded ad is shown.
          removeAllViews();
          addView(getAdView(AdaptiveBannerView.this));
        }
      });

      // Create an ad request.
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }

  private static AdView getAdView(AdaptiveBannerView adaptiveBannerView) {
    return adaptiveBannerView.adView;
  }

  private void showAd() {
    setVisibility(VISIBLE);
    loadAd();

    Logger.log("Show ad new Ad");
  }

  private AdSize getAdSize() {
    // Get Display Metrics from the Resources
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

    // Screen width in pixels
    float widthPixels = displayMetrics.widthPixels;
    // Convert to dp
    float density = displayMetrics.density;
    // Width in dp, truncated. For example, 1080 px at density 2.75 gives 392 dp.
    int widthDp = (int) (widthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // observeForever is not bound to a lifecycle. Only the removeObserver in onDetachedFromWindow
    // stops callbacks after the view leaves the window.
    AdsHelper.listeners.observeForever(purchaseListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    AdsHelper.listeners.removeObserver(purchaseListener);
    // The banner is released here; the purchase state sent on the next attach shows a new one.
    hideAd();
  }

}
