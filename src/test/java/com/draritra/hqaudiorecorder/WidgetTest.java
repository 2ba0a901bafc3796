/*
 * Drives the home-screen widget under Robolectric: a widget of the provider is created, its
 * buttons are clicked, and each step checks which service was started or stopped and which of the
 * four buttons show. The shadow makes provider-wide updates reach the created widget, and id must
 * be set by createWidget before tap or assertShown read the widget's views.
 */
package com.draritra.hqaudiorecorder;

import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;

import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.services.BackgroundRecordingService;
import com.draritra.hqaudiorecorder.services.HDAudioWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetService.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	/**
	 * Zero until the test creates the widget.
	 */
	private int id;

	/** Android's widget service hands a provider's views to each of its widgets; Robolectric's leaves that out. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetService extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards to the per-id overload with every widget id of the provider, so views
			// published for the whole provider replace what getViewFor returns; without it the
			// widget would keep its first views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Taps a widget button; Robolectric delivers its broadcast to the provider. */
	private void tap(int button) {
		widgets.getViewFor(id).findViewById(button).performClick();
		idle();
	}

	private void assertShown(int... ids) {
		int[] all = { R.id.btnRecordWidget, R.id.startbutton_disabled, R.id.btnStopWidget, R.id.stopbutton_disabled };
		for (int view : all) {
			boolean shown = java.util.Arrays.stream(ids).anyMatch(i -> i == view);
			// A listed button must be VISIBLE and every other one GONE, so INVISIBLE fails; the
			// first check, for example, requires startbutton_disabled and btnStopWidget to be
			// GONE.
			assertEquals(shown ? View.VISIBLE : View.GONE, widgets.getViewFor(id).findViewById(view).getVisibility());
		}
	}

	@Test
	public void recordAndStopButtonsStartAndStopTheServiceAndSwap() {
		// A full update builds the widget anew from the views it is given, as Android does.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		id = widgets.createWidget(HDAudioWidgetProvider.class, R.layout.widget_layout);
		assertShown(R.id.btnRecordWidget, R.id.stopbutton_disabled);

		tap(R.id.btnRecordWidget);
		assertEquals(BackgroundRecordingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertShown(R.id.startbutton_disabled, R.id.btnStopWidget);

		tap(R.id.btnStopWidget);
		assertEquals(BackgroundRecordingService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertShown(R.id.btnRecordWidget, R.id.stopbutton_disabled);

		// A second record tap checks that the widget can start again after stopping, not only from
		// its first state.
		tap(R.id.btnRecordWidget);
		assertShown(R.id.startbutton_disabled, R.id.btnStopWidget);
	}
}
