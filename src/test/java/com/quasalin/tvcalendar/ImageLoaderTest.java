/*
 * Checks that ImageLoader fetches a row's poster once, reuses it from memory, and fetches it again
 * only after clearCache(). The test server counts requests for each banner file, which tells a
 * network fetch from a cached one.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

public class ImageLoaderTest extends AppTestCase {

	private static boolean isPoster(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Only a 40 by 60 bitmap counts as the poster. Anything else, such as the placeholder,
		// does not.
		return b.getWidth() == 40 && b.getHeight() == 60;
	}

	private static ImageView rowImage(ListView list) {
		// With no view to recycle, getView builds a new row on each call, so each call asks the
		// loader again.
		return (ImageView) list.getAdapter().getView(0, null, list).findViewWithTag("imgoffer");
	}

	@Test
	public void posterArrivesThenComesFromTheCacheUntilCleared() throws InterruptedException {
		logIn("img");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		Main main = MainTest.startMain().get();
		ListDay day = (ListDay) MainTest.shown(main);
		ListView list = (ListView) main.findViewById(R.id.list);

		ImageView first = rowImage(list);
		waitFor(() -> isPoster(first));
		assertTrue(isPoster(first));
		assertEquals(1, server.bannerRequests("harbour.png"));

		ImageView second = rowImage(list);
		// The second row has the bitmap at once from the memory cache, with no wait and no new
		// request.
		assertTrue(isPoster(second));
		assertEquals(1, server.bannerRequests("harbour.png"));

		// clearCache() empties both the memory and the file cache, so the next row shows the
		// placeholder and the banner is requested a second time.
		day.imageLoader.clearCache();
		ImageView third = rowImage(list);
		assertTrue(!isPoster(third));
		waitFor(() -> isPoster(third));
		assertTrue(isPoster(third));
		assertEquals(2, server.bannerRequests("harbour.png"));
	}
}
