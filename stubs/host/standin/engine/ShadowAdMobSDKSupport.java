// Stand-in for the native engine (libirrlicht + libspookygame), which cannot be had here:
// the native methods of AdMobSDKSupport, recorded in Engine.
package standin.engine;

import com.selnedor.ads.AdMobSDKSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdMobSDKSupport.class)
public class ShadowAdMobSDKSupport {
	@Implementation
	protected void nativeSetAdMob(String... adunitids) {
		Engine.record("nativeSetAdMob", (Object) adunitids);
	}

	@Implementation
	protected void nativeAdMobFailedInterstitialAd() {
		Engine.record("nativeAdMobFailedInterstitialAd");
	}

	@Implementation
	protected void nativeAdMobDidCompleteInterstitialAd() {
		Engine.record("nativeAdMobDidCompleteInterstitialAd");
	}

	@Implementation
	protected void nativeAdMobFailedInterstitialVideo() {
		Engine.record("nativeAdMobFailedInterstitialVideo");
	}

	@Implementation
	protected void nativeAdMobDidCompleteInterstitialVideo() {
		Engine.record("nativeAdMobDidCompleteInterstitialVideo");
	}
}
