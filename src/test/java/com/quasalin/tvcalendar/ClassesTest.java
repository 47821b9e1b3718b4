/*
 * Checks the model classes and two app-wide helpers: parcelling of episodes, shows and their
 * lists, the no-connection dialog when Main starts, and AppRater's rating prompt. filled() and
 * assertSameBean() work by reflection over public one-argument setters and no-argument getters.
 * Because of that, a new String, int, Integer or boolean property is covered without any change to
 * this test.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.quasalin.common.AppRater;
import com.quasalin.tvcalendar.library.classes.CEpisode;
import com.quasalin.tvcalendar.library.classes.CList_Episodes;
import com.quasalin.tvcalendar.library.classes.CList_Shows;
import com.quasalin.tvcalendar.library.classes.CShow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

public class ClassesTest extends AppTestCase {

	/** Sets every bean property to a value of its own, different for each property. */
	private static <T> T filled(T bean, int seed) throws Exception {
		// n starts at the seed and goes up by one for each setter. With seed 100 the first value
		// is "value101" or 101, so beans with seeds far apart never share a value.
		int n = seed;
		for (Method m : bean.getClass().getMethods()) {
			// Only one-argument set methods count. setters of any other type than String, int or
			// Integer get a boolean.
			if (!m.getName().startsWith("set") || m.getParameterCount() != 1)
				continue;
			Class<?> type = m.getParameterTypes()[0];
			n++;
			if (type == String.class)
				m.invoke(bean, "value" + n);
			else if (type == int.class || type == Integer.class)
				m.invoke(bean, n);
			else
				m.invoke(bean, n % 2 == 0);
		}
		return bean;
	}

	private static void assertSameBean(Object expected, Object actual) throws Exception {
		// Only getters declared on the bean's own class are compared, which leaves out getClass
		// and inherited ones. The getter name is used as the failure message.
		for (Method m : expected.getClass().getMethods())
			if (m.getName().startsWith("get") && m.getParameterCount() == 0 && m.getDeclaringClass() == expected.getClass())
				assertEquals(m.getName(), m.invoke(expected), m.invoke(actual));
	}

	@SuppressWarnings("unchecked")
	private static <T> T throughParcel(Parcelable p, Parcelable.Creator<?> creator) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// The parcel is rewound after writing; without this the creator would start reading at the
		// end.
		parcel.setDataPosition(0);
		return (T) creator.createFromParcel(parcel);
	}

	@Test
	public void listsComeBackEqualThroughAParcel() throws Exception {
		CList_Episodes episodes = new CList_Episodes();
		episodes.add(filled(new CEpisode(), 0));
		episodes.add(filled(new CEpisode(), 100));
		CList_Shows shows = new CList_Shows();
		shows.add(filled(new CShow(), 0));
		// 101, unlike 100, is odd, so a boolean set at the same place in the setter order gets the
		// opposite value in the second show.
		shows.add(filled(new CShow(), 101));

		CList_Episodes episodesBack = throughParcel(episodes, CList_Episodes.CREATOR);
		CList_Shows showsBack = throughParcel(shows, CList_Shows.CREATOR);

		assertEquals(2, episodesBack.size());
		for (int i = 0; i < 2; i++) {
			assertSameBean(episodes.get(i), episodesBack.get(i));
			// Each element also goes through its own CREATOR alone, not only inside its list.
			assertSameBean(episodes.get(i), throughParcel(episodes.get(i), CEpisode.CREATOR));
			assertSameBean(shows.get(i), showsBack.get(i));
			assertSameBean(shows.get(i), throughParcel(shows.get(i), CShow.CREATOR));
		}
	}

	@Test
	public void offlineCallShowsTheDialogAndSendsNothing() {
		// Main is started with a stored login, as in the other Main tests.
		logIn("off");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		Robolectric.buildActivity(Main.class).setup();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app().getString(R.string.dialog_connection_message), shadowOf(dialog).getMessage().toString());
		// A null next service means the missing network stopped the call before any Webservice
		// intent was started.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void ratingPromptComesOncePastTheLaunchCount() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The first launch is put four days back, so the test turns on the number of launches.
		app().getSharedPreferences("apprater", 0).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();

		// Six launches, with i from 1 to 6, show no dialog. The seventh, below, does.
		for (int i = 1; i < 7; i++)
			AppRater.app_launched(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AppRater.app_launched(activity);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());

		prompt.dismiss();
		// reset() clears Robolectric's record of dialogs, so a null after the eighth launch means
		// no new prompt was shown.
		ShadowAlertDialog.reset();
		AppRater.app_launched(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
