// Stand-in for the native engine (libirrlicht + libspookygame), which cannot be had here:
// the native methods of FacebookAdSDKSupport, recorded in Engine.
package standin.engine;

import com.selnedor.ads.FacebookAdSDKSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookAdSDKSupport.class)
public class ShadowFacebookAdSDKSupport {
	@Implementation
	protected void jniOnAdError(String placement_id) {
		Engine.record("jniOnAdError", placement_id);
	}

	@Implementation
	protected void jniOnAdLoaded(String placement_id) {
		Engine.record("jniOnAdLoaded", placement_id);
	}

	@Implementation
	protected void jniOnAdClicked(String placement_id) {
		Engine.record("jniOnAdClicked", placement_id);
	}
}
