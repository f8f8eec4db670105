// Stand-in for the native engine (libirrlicht + libspookygame), which cannot be had here.
// It records every native call the Java side makes and holds the answers the shadows give.
package standin.engine;

import java.util.ArrayList;
import java.util.List;

public class Engine {
	public static boolean isFree = true;
	public static boolean adsEnabled = true;
	public static boolean javaBannerAdsEnabled = true;
	public static boolean shouldShowBanner = true;
	public static boolean menuBackConsumed = false;
	public static String[] notificationTypes = new String[0];
	// When >= 0, these answer nativeGetAssetsUnpackedSize / nativeGetAssetsFileNumber.
	public static int unpackedSizeOverride = -1;
	public static int fileNumberOverride = -1;
	// When non-null, nativeCheckIfAdIsAllowed answers it.
	public static String adFilterReason = null;

	private static final List<String> s_names = new ArrayList<>();
	private static final List<Object[]> s_args = new ArrayList<>();

	public static synchronized void record(String name, Object... args) {
		s_names.add(name);
		s_args.add(args);
	}

	public static synchronized List<Object[]> calls(String name) {
		List<Object[]> result = new ArrayList<>();
		for (int i = 0; i < s_names.size(); ++i) {
			if (s_names.get(i).equals(name))
				result.add(s_args.get(i));
		}
		return result;
	}

	public static synchronized List<String> names() {
		return new ArrayList<>(s_names);
	}

	public static synchronized void reset() {
		s_names.clear();
		s_args.clear();
		isFree = true;
		adsEnabled = true;
		javaBannerAdsEnabled = true;
		shouldShowBanner = true;
		menuBackConsumed = false;
		notificationTypes = new String[0];
		unpackedSizeOverride = -1;
		fileNumberOverride = -1;
		adFilterReason = null;
	}
}
