// Stand-in for the native engine (libirrlicht + libspookygame), which cannot be had here:
// the native methods of GameActivityBase. Each call is recorded in Engine and answered
// from its input where it can, else from Engine's settable answers.
package standin.engine;

import android.content.res.AssetManager;

import com.selnedor.game.shared.GameActivityBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

// It extends ShadowActivity because Robolectric's ActivityController casts the shadow to it.
@Implements(GameActivityBase.class)
public class ShadowGameActivityBase extends ShadowActivity {
	@RealObject
	private GameActivityBase m_activity;

	@Implementation
	protected void nativeAccelerated(float x, float y, float z) {
		Engine.record("nativeAccelerated", x, y, z);
	}

	@Implementation
	protected void nativeInit(AssetManager asset_manager, String game_data_path, String saves_path
			, String current_language, String installed_package_names, int max_display_side) {
		Engine.record("nativeInit", asset_manager, game_data_path, saves_path, current_language,
				installed_package_names, max_display_side);
	}

	@Implementation
	protected void nativeInitGL(int width, int height) {
		Engine.record("nativeInitGL", width, height);
	}

	@Implementation
	protected void nativeStop() {
		Engine.record("nativeStop");
	}

	@Implementation
	protected void nativePause(boolean is_screen_on) {
		Engine.record("nativePause", is_screen_on);
	}

	@Implementation
	protected void nativeResume() {
		Engine.record("nativeResume");
	}

	@Implementation
	protected int nativeGetAssetsFileNumber() {
		Engine.record("nativeGetAssetsFileNumber");
		if (Engine.fileNumberOverride >= 0)
			return Engine.fileNumberOverride;
		return dataFiles().size();
	}

	@Implementation
	protected void nativeSleep(long millis, boolean keepAwake) {
		Engine.record("nativeSleep", millis, keepAwake);
	}

	@Implementation
	protected void nativeYield() {
		Engine.record("nativeYield");
	}

	@Implementation
	protected boolean nativeMenuBack() {
		Engine.record("nativeMenuBack");
		return Engine.menuBackConsumed;
	}

	@Implementation
	protected void nativeContextMenu() {
		Engine.record("nativeContextMenu");
	}

	@Implementation
	protected void nativeDrawFrame() {
		Engine.record("nativeDrawFrame");
	}

	@Implementation
	protected void nativeOnLowMemory() {
		Engine.record("nativeOnLowMemory");
	}

	@Implementation
	protected boolean nativeIsFree() {
		Engine.record("nativeIsFree");
		return Engine.isFree;
	}

	@Implementation
	protected boolean nativeAdsEnabled() {
		Engine.record("nativeAdsEnabled");
		return Engine.adsEnabled;
	}

	@Implementation
	protected boolean nativeShouldShowBannerCurrently() {
		Engine.record("nativeShouldShowBannerCurrently");
		return Engine.shouldShowBanner;
	}

	@Implementation
	protected boolean nativeJavaBannerAdsEnabled() {
		Engine.record("nativeJavaBannerAdsEnabled");
		return Engine.javaBannerAdsEnabled;
	}

	@Implementation
	protected void nativeAddPearls(int pearls) {
		Engine.record("nativeAddPearls", pearls);
	}

	@Implementation
	protected int nativeGetAssetsUnpackedSize() {
		Engine.record("nativeGetAssetsUnpackedSize");
		if (Engine.unpackedSizeOverride >= 0)
			return Engine.unpackedSizeOverride;
		AssetManager assets = m_activity.getAssets();
		long size = 0;
		for (String file : dataFiles()) {
			try (InputStream in = assets.open(file)) {
				size += in.transferTo(OutputStream.nullOutputStream());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return (int) size;
	}

	@Implementation
	protected void nativeOnPearlsSavedSuccessfully(int pearls) {
		Engine.record("nativeOnPearlsSavedSuccessfully", pearls);
	}

	@Implementation
	protected void nativeOnFailedToSavePearlsToServer() {
		Engine.record("nativeOnFailedToSavePearlsToServer");
	}

	@Implementation
	protected void nativeOnPearlsLoadedSuccessfully(int pearls) {
		Engine.record("nativeOnPearlsLoadedSuccessfully", pearls);
	}

	@Implementation
	protected void nativeOnScoreloopTOSAccepted() {
		Engine.record("nativeOnScoreloopTOSAccepted");
	}

	@Implementation
	protected void nativeOnGameActivityDestroy() {
		Engine.record("nativeOnGameActivityDestroy");
	}

	@Implementation
	protected void nativeOnPurchaseStateChanged(String item_id, int state) {
		Engine.record("nativeOnPurchaseStateChanged", item_id, state);
	}

	@Implementation
	protected boolean nativeIsUserPlaying() {
		Engine.record("nativeIsUserPlaying");
		return false;
	}

	@Implementation
	protected boolean nativeIsInAppProductConsumable(String sku) {
		Engine.record("nativeIsInAppProductConsumable", sku);
		return false;
	}

	@Implementation
	protected String[] nativeGetInAppProductsSKUs() {
		Engine.record("nativeGetInAppProductsSKUs");
		return new String[0];
	}

	@Implementation
	protected String[] nativeGetInAppSubscriptionsSKUs() {
		Engine.record("nativeGetInAppSubscriptionsSKUs");
		return new String[0];
	}

	@Implementation
	protected void nativeSetChallengeMode(boolean is_challenge_mode_enabled) {
		Engine.record("nativeSetChallengeMode", is_challenge_mode_enabled);
	}

	@Implementation
	protected boolean nativeStartSkillzGame(String param, int game_mode) {
		Engine.record("nativeStartSkillzGame", param, game_mode);
		return false;
	}

	@Implementation
	protected void nativeAbandonSkillzGame() {
		Engine.record("nativeAbandonSkillzGame");
	}

	@Implementation
	protected boolean nativeIsExitButtonEnabled() {
		Engine.record("nativeIsExitButtonEnabled");
		return false;
	}

	// The callers pass the ad's words, its cover size (0 x 0 when not measured) and whether
	// vertical banners are allowed. The answer is the refusal reason, empty when allowed.
	@Implementation
	protected String nativeCheckIfAdIsAllowed(String words, int width, int height, boolean allowVertical) {
		Engine.record("nativeCheckIfAdIsAllowed", words, width, height, allowVertical);
		if (Engine.adFilterReason != null)
			return Engine.adFilterReason;
		return !allowVertical && height > width ? "vertical cover image" : "";
	}

	@Implementation
	protected void nativeOnJSONPostRequestCompleted(boolean success, String response) {
		Engine.record("nativeOnJSONPostRequestCompleted", success, response);
	}

	@Implementation
	protected void nativeOnSizeChanged(int width, int height) {
		Engine.record("nativeOnSizeChanged", width, height);
	}

	@Implementation
	protected void nativeChartboostDidCompleteRewardedVideo(int reward) {
		Engine.record("nativeChartboostDidCompleteRewardedVideo", reward);
	}

	@Implementation
	protected void nativeChartboostFailedRewardedVideo() {
		Engine.record("nativeChartboostFailedRewardedVideo");
	}

	@Implementation
	protected void nativeSetChartboost(String app_id, String app_signature) {
		Engine.record("nativeSetChartboost", app_id, app_signature);
	}

	@Implementation
	protected void nativeSendEvent(int action_id, int pointer_id, float x, float y) {
		Engine.record("nativeSendEvent", action_id, pointer_id, x, y);
	}

	@Implementation
	protected String[] nativeGetRegisteredNotificationTypes() {
		Engine.record("nativeGetRegisteredNotificationTypes");
		return Engine.notificationTypes;
	}

	// The app's own asset files under the folder named by the string resource app_data_path.
	private List<String> dataFiles() {
		int id = m_activity.getResources().getIdentifier("app_data_path", "string", m_activity.getPackageName());
		String folder = m_activity.getString(id).replaceAll("^/+|/+$", "");
		List<String> files = new ArrayList<>();
		try {
			collectFiles(m_activity.getAssets(), folder, files);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return files;
	}

	private static void collectFiles(AssetManager assets, String folder, List<String> files) throws IOException {
		for (String name : assets.list(folder)) {
			String path = folder.isEmpty() ? name : folder + "/" + name;
			if (assets.list(path).length > 0)
				collectFiles(assets, path, files);
			else
				files.add(path);
		}
	}
}
