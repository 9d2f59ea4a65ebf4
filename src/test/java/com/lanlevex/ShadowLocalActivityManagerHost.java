package com.lanlevex;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: on a phone, ActivityThread runs each tab's activity for LocalActivityManager;
 * Robolectric does not, so this builds it with its real lifecycle, without a window of its own
 * being shown, so that TabHost places its window in the tab content. As on a phone, selecting a tab
 * pauses the previous one, resumes a running one whose intent is the same, and finishes and
 * re-creates it when the intent carries FLAG_ACTIVITY_CLEAR_TOP.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManagerHost {
	private final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private final Map<String, Intent> intents = new HashMap<>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> known = controllers.get(id);
		if (currentId != null && !currentId.equals(id)) {
			controllers.get(currentId).pause();
		}
		boolean same = known != null && intent.filterEquals(intents.get(id))
				&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0;
		if (same) {
			if (!id.equals(currentId)) {
				known.resume();
			}
		} else {
			if (known != null) {
				if (id.equals(currentId)) {
					known.pause();
				}
				known.stop().destroy();
			}
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			known = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
			controllers.put(id, known);
			intents.put(id, intent);
		}
		currentId = id;
		return known.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : controllers.get(currentId).get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = controllers.get(id);
		return controller == null ? null : controller.get();
	}
}
