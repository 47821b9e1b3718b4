/*
 * Runs REST calls against a remote TV-tracking API in the background and reports each outcome to
 * the caller through a ResultReceiver. Each incoming Intent names a command in its "command"
 * extra, and onHandleIntent picks one branch, builds the endpoint URL from the base address and
 * the stored user id and username, and sends a GET, POST, PUT or DELETE. Typed replies are put
 * into a Bundle under "result", either as one Parcelable object or copied into a Parcelable list.
 * The receiver first gets a running signal, then either a finished Bundle or an error Bundle
 * carrying an ErrorClass.
 */
package com.quasalin.common;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.quasalin.tvcalendar.library.R;
import com.quasalin.tvcalendar.library.classes.CEpisode;
import com.quasalin.tvcalendar.library.classes.CList_Episodes;
import com.quasalin.tvcalendar.library.classes.CList_Shows;
import com.quasalin.tvcalendar.library.classes.CShow;
import com.quasalin.tvcalendar.library.classes.CStatistics;
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.ErrorClass;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * IntentService handles queued intents one at a time on its own worker thread, so the network
 * calls here never block the caller's thread.
 */
public class Webservice extends IntentService {

	/**
	 * Reloaded from shared preferences at the start of every intent, so a credential change takes
	 * effect on the next command.
	 */
	private String userId;

	private String username;
	
	/**
	 * Result codes passed to ResultReceiver.send: RUNNING before any request, then exactly one of
	 * FINISHED or ERROR once the try block ends.
	 */
	private static final int STATUS_RUNNING = 0;
	private static final int STATUS_FINISHED = 1;
	private static final int STATUS_ERROR = 2;

	/**
	 * Passed to the superclass constructor, which uses it as the worker thread's name.
	 */
	private static final String Webservice = "Webservice";
	/**
	 * Name of the private preferences file, and the keys inside it for the stored id and username.
	 */
	private static final String USERKEY = "user-credentials";
	private static final String ID = "IDM";
	private static final String USERNAME = "USERNAMEM";
	
	/**
	 * Every endpoint is this base plus a path segment such as "favourite/" followed by
	 * slash-separated values.
	 */
	private static final String url = "http://www.service.example/TVAPI/";

	public Webservice() {
		super(Webservice);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		//Prepare
		RestTemplate restTemplate = new RestTemplate(true);
		// May be absent; each send is guarded, so the service still performs the request when no
		// one listens.
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		String command = intent.getStringExtra("command");

		// When nothing has been stored yet, the getString defaults are used and are sent in the
		// URL as they are.
		SharedPreferences credentials = getApplicationContext().getSharedPreferences(USERKEY,Context.MODE_PRIVATE);
		userId = credentials.getString(ID, "-1"); 
		username = credentials.getString(USERNAME, ""); 
		Bundle b = new Bundle();

		try {

			// Sent before the command is looked at, so the caller is told a request has started
			// even if it then fails.
			if (receiver != null) receiver.send(STATUS_RUNNING, Bundle.EMPTY);

			// Commands are matched by exact string. A null command throws inside the try and ends
			// in the generic error branch. A name that matches no branch sends no request and
			// finishes with only "command" in the Bundle.
			if(command.equals("FavouriteGET2")){
				String date = intent.getStringExtra("date");

				// Values are concatenated without encoding, e.g. date "2014-05-01" gives
				// favourite/{userId}/{username}/2014-05-01.
				String web = url+"favourite/"+userId+"/"+username+"/"+date;

				CList_Episodes lepisode = new CList_Episodes();
				// The JSON array is read into CEpisode[] and copied into CList_Episodes, the
				// Parcelable list type that can go into the Bundle. A null array would throw in
				// the loop and be reported as a generic error.
				CEpisode episode[] = restTemplate.getForObject(web, CEpisode[].class);			
				for (CEpisode epi:episode)
					lepisode.add(epi);
				b.putParcelable("result", lepisode);

			}
			else if(command.equals("DevicePOST")){

				String device_id = intent.getStringExtra("device_id");

				String web = url+"device/"+userId+"/"+username;

				// A MultiValueMap body is written by the converters as a form-encoded request, one
				// field per add call.
				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("device_id", device_id);

				String result = restTemplate.postForObject(web, map, String.class);	
				b.putString("result", result);
			}
			else if(command.equals("FavouriteGET1")){
				String web = url+"favourite/"+userId+"/"+username;

				CList_Episodes lepisode = new CList_Episodes();
				CEpisode episode[] = restTemplate.getForObject(web, CEpisode[].class);			
				for (CEpisode epi:episode)
					lepisode.add(epi);
				b.putParcelable("result", lepisode);
			}
			else if(command.equals("FavouritePOST")){

				String idEpisode = intent.getStringExtra("idEpisode");
				String seriesId = intent.getStringExtra("seriesId");
				String rate = intent.getStringExtra("rate");

				String web = url+"favourite/"+userId+"/"+username;

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("idEpisode", idEpisode);
				map.add("seriesId", seriesId);
				map.add("rate", rate);

				CEpisode episode = restTemplate.postForObject(web, map, CEpisode.class);
				b.putParcelable("result", episode);
			}

			else if(command.equals("ShowsGET")){

				String name = intent.getStringExtra("search");
				// With more true the flag is appended as text, e.g. search "lost" gives
				// shows/{userId}/{username}/lost/true; when false the segment is left out
				// entirely.
				Boolean more = intent.getBooleanExtra("more", false);

				String web;

				if(more)
					web = url+"shows/"+userId+"/"+username+"/"+name+"/"+more.toString();
				else
					web = url+"shows/"+userId+"/"+username+"/"+name;

				CList_Shows lshow = new CList_Shows();
				CShow show[] = restTemplate.getForObject(web, CShow[].class);			
				for (CShow sh:show)
					lshow.add(sh);
				b.putParcelable("result", lshow);
			}

			else if(command.equals("ShowGET")){
				String idShow = intent.getStringExtra("idShow");
				String web = url+"show/"+userId+"/"+username+"/"+idShow;

				CShow show = restTemplate.getForObject(web, CShow.class);
				b.putParcelable("result", show);
			}

			else if(command.equals("Statistics")){
				String web = url+"statistics/"+userId+"/"+username;
				CStatistics statistics = restTemplate.getForObject(web, CStatistics.class);
				b.putParcelable("result", statistics);
			}

			else if(command.equals("FollowPOST")){

				String idShow= intent.getStringExtra("idShow");
				String follow = intent.getStringExtra("follow");
				String free = intent.getStringExtra("free");

				String web = url+"follow/"+userId+"/"+username;

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("idShow", idShow);
				map.add("follow", follow);
				map.add("free", free);

				CShow show = restTemplate.postForObject(web, map, CShow.class);
				b.putParcelable("result", show);
			}

			else if(command.equals("FollowGET")){
				String web = url+"follow/"+userId+"/"+username;

				CList_Shows lshows = new CList_Shows();
				CShow show[] = restTemplate.getForObject(web, CShow[].class);
				for (CShow epi:show)
					lshows.add(epi);

				b.putParcelable("result", lshows);
			}
			else if(command.equals("Show.RatePOST")){

				String seriesId= intent.getStringExtra("seriesId");
				String rate = intent.getStringExtra("rate");

				String web = url+"show.rate/"+userId+"/"+username;

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("seriesId", seriesId);
				map.add("rate", rate);

				CShow show = restTemplate.postForObject(web, map, CShow.class);
				b.putParcelable("result", show);

			}
			else if(command.equals("EpisodeGET1")){

				String idEpisode = intent.getStringExtra("idEpisode");

				String web = url+"episode/"+userId+"/"+username+"/"+idEpisode;

				CEpisode episode = restTemplate.getForObject(web, CEpisode.class);
				b.putParcelable("result", episode);
			}

			else if(command.equals("EpisodeGET2")){
				String seriesId = intent.getStringExtra("seriesId");
				String season = intent.getStringExtra("season");

				String web = url+"episode/"+userId+"/"+username+"/"+seriesId+"/"+season;

				CList_Episodes lepisode = new CList_Episodes();
				CEpisode episode[] = restTemplate.getForObject(web, CEpisode[].class);			
				for (CEpisode epi:episode)
					lepisode.add(epi);

				b.putParcelable("result", lepisode);
			}
			else if(command.equals("EpisodePOST")){
				String idEpisode = intent.getStringExtra("idEpisode");
				String message = intent.getStringExtra("message");
				String facebook = intent.getStringExtra("facebook");
				String twitter = intent.getStringExtra("twitter");
				String seriesId = intent.getStringExtra("seriesId");
				String miso = intent.getStringExtra("miso");
				String all = intent.getStringExtra("all");

				String web = url+"episode/"+userId+"/"+username;

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("idEpisode", idEpisode);
				map.add("message", message);
				map.add("facebook", facebook);
				map.add("twitter", twitter);
				map.add("seriesId", seriesId);
				map.add("miso", miso);
				map.add("all", all);

				CEpisode episode = restTemplate.postForObject(web, map, CEpisode.class);	
				b.putParcelable("result", episode);

			}

			else if(command.equals("EpisodeDELETE")){

				String idEpisode = intent.getStringExtra("idEpisode");
				String web = url+"episode/"+userId+"/"+username+"/"+idEpisode;

				// DELETE returns no body, so "ok" is put as the result only when the call
				// completes without an exception.
				restTemplate.delete(web);
				b.putString("result", "ok");
			}
			else if(command.equals("MisoGET")){
				String misouser = intent.getStringExtra("username");
				String password = intent.getStringExtra("password");
				String web = url+"miso/"+userId+"/"+username+"/"+misouser+"/"+password;

				// The response body is discarded; only whether the request succeeds matters to the
				// caller.
				restTemplate.getForObject(web, String.class);
				b.putString("result", "ok");
			}
			else if(command.equals("MisoDELETE")){

				String web = url+"miso/"+userId+"/"+username;

				restTemplate.delete(web);
				b.putString("result", "ok");
			}

			else if(command.equals("RecoverGET")){
				// This local username comes from the intent and hides the stored one; the recovery
				// path carries no stored id.
				String username = intent.getStringExtra("username");
				String email = intent.getStringExtra("email");

				String web = url+"recover/"+username+"/"+email;

				restTemplate.getForObject(web, String.class);
				b.putString("result", "ok");
			}
			else if(command.equals("FacebookPOST")){

				String username = intent.getStringExtra("username");
				String facebookId = intent.getStringExtra("facebookId");
				String email = intent.getStringExtra("email");

				// The Facebook signup post goes to the bare endpoint without the stored id and
				// username, since it creates or returns a user.
				String web = url+"facebook/";

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("username", username);
				map.add("facebookId", facebookId);
				map.add("email", email);

				CUser user = restTemplate.postForObject(web, map, CUser.class);
				b.putParcelable("result", user);
			}
			else if(command.equals("FacebookPUT")){

				String facebookId = intent.getStringExtra("facebookId");

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("facebookId", facebookId);

				String web = url+"facebook/"+userId+"/"+username;

				// PUT returns nothing here, so the result is a fixed "ok" after the call
				// completes.
				restTemplate.put(web, map);
				b.putString("result", "ok"); 
			}

			else if(command.equals("UserPUT")){

				// The registration values come from intent extras, and the URL omits the stored
				// credentials.
				String username = intent.getStringExtra("username");
				String password = intent.getStringExtra("password");
				String email = intent.getStringExtra("email");

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("username", username);
				map.add("password", password);
				map.add("email", email);

				String web = url+"user/";

				restTemplate.put(web, map);
				b.putString("result", "ok"); 	
			}

			else if(command.equals("UserPOST")){

				String password = intent.getStringExtra("password");
				String email = intent.getStringExtra("email");
				String newusername = intent.getStringExtra("newusername");

				MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
				map.add("password", password);
				map.add("email", email);
				map.add("newusername", newusername);

				// The stored username identifies the account in the path, while a replacement name
				// is sent in the body as newusername.
				String web = url+"user/"+userId+"/"+username;

				CUser user = restTemplate.postForObject(web, map, CUser.class);
				b.putParcelable("result", user); 		
			}
			else if(command.equals("UserGET")){

				String username = intent.getStringExtra("username");
				String password = intent.getStringExtra("password");

				String web = url+"user/"+username+"/"+password;

				CUser user = restTemplate.getForObject(web, CUser.class);
				b.putParcelable("result", user); 	
			}
			else if(command.equals("UserDELETE")){

				String web = url+"user/"+userId+"/"+username;

				restTemplate.delete(web);
				b.putString("result", "ok"); 
			}

			// The command name travels with every reply, success or error, so the receiver can
			// match the reply to the request that produced it.
			b.putString("command", command);
			if (receiver != null) receiver.send(STATUS_FINISHED, b);

		} 
		catch (HttpClientErrorException e) {

			ErrorClass error = new ErrorClass(); 
			try {
				b.putString("command", command);

				// The code is set before the body is parsed, so if parsing fails the error still
				// carries the HTTP status and only the text is replaced.
				error.setCode(Integer.parseInt(e.getStatusCode().toString()));
				JSONObject json = new JSONObject(e.getResponseBodyAsString());
				error.setText(json.getString("error"));
				b.putParcelable(Intent.EXTRA_TEXT, error);
			} catch (JSONException e1) {
				// On a body that is not JSON or lacks "error", the parser's message becomes the
				// error text and the Bundle still gets the ErrorClass.
				error.setText(e1.getMessage());
				b.putParcelable(Intent.EXTRA_TEXT, error);
			}

			if (receiver != null) receiver.send(STATUS_ERROR, b);

		}
		catch (Exception e){
			ErrorClass error = new ErrorClass();
			b.putString("command", command);
			error.setCode(404);
			error.setText(getString(R.string.error_when_connecting_try_again_));
			b.putParcelable(Intent.EXTRA_TEXT, error);

			if (receiver != null) receiver.send(STATUS_ERROR, b);
		}
	}
}
