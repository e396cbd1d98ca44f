/*
 * An activity that turns multi-touch input into note playback. On each touch event it works out
 * which of its 14 buttons have a pointer over them. For every button whose state changed,
 * toggleButtonSound maps the button id to a note name and starts or stops that note. Each release
 * also advances a counter that periodically loads an interstitial ad, which is shown as soon as it
 * loads.
 */
package it.mauro.zampona;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

public class PianoTestActivity extends Activity implements InterstitialAdListener {

	private InterstitialAd interstitialAd;
	/**
	 * Starting at 23 makes the first ad load on the third release. After that the counter restarts
	 * at 2, so each later load comes on every 24th release.
	 */
	private int click = 23;
	private AudioTrackSoundPlayer soundPlayer = null;
	private ArrayList<View> buttons = null;
	/**
	 * Indexed in parallel with buttons, this holds the last known pressed state so that sounds
	 * change only on transitions.
	 */
	private boolean[] buttonStates = null;
	Handler updateHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		buttons = new ArrayList<View>();
		buttons.add(findViewById(R.id.buttonA));
		buttons.add(findViewById(R.id.buttonB));
		buttons.add(findViewById(R.id.buttonC));
		buttons.add(findViewById(R.id.buttonD));
		buttons.add(findViewById(R.id.buttonE));
		buttons.add(findViewById(R.id.buttonF));
		buttons.add(findViewById(R.id.buttonG));

		buttons.add(findViewById(R.id.buttonI));
		buttons.add(findViewById(R.id.buttonS));
		buttons.add(findViewById(R.id.buttonV));
		buttons.add(findViewById(R.id.buttonU));
		buttons.add(findViewById(R.id.buttonH));
		buttons.add(findViewById(R.id.buttonX));
		buttons.add(findViewById(R.id.buttonZ));
		buttonStates = new boolean[buttons.size()];

		soundPlayer = new AudioTrackSoundPlayer(this);

	}

	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

		interstitialAd.setAdListener(this);

		interstitialAd.loadAd();

	}

	// InterstitialAdListener
	@Override
	public void onError(Ad ad, AdError error) {

	}

	@Override
	public void onAdLoaded(Ad ad) {
		interstitialAd.show();
	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {

	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Rebuilt on every event; a button with no pointer over it stays false and is released in
		// the loop below.
		boolean[] pressed = new boolean[buttons.size()];
		int action = event.getAction();

		// Moves count as pressed so sliding a finger onto a button starts it. A pointer lifting
		// while others stay down releases only its own button.
		boolean down = (action & MotionEvent.ACTION_POINTER_DOWN)
				== MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE;

		for (int p = 0; p < event.getPointerCount(); p++) {
			int x = (int) event.getX(p);
			int y = (int) event.getY(p);

			for (int b = 0; b < buttons.size(); b++) {
				View button = buttons.get(b);
				int[] pos = new int[2];

				button.getLocationOnScreen(pos);

				Rect rect = new Rect(pos[0], pos[1], pos[0] + button.getWidth(),
						pos[1] + button.getHeight());

				// The break means a pointer marks only the first button in list order whose
				// rectangle contains it.
				if (rect.contains(x, y)) {
					// Example: fingers rest on A and B and the one on B lifts. The action is
					// POINTER_UP with B's index, so A stays true and B becomes false. On the final
					// ACTION_UP both terms are false, so every button is released.
					pressed[b] = down || p != event.getActionIndex()
							&& (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
					break;
				}
			}
		}

		for (int b = 0; b < pressed.length; b++) {

			if (buttonStates[b] != pressed[b]) {
				buttonStates[b] = pressed[b];

				toggleButtonSound(buttons.get(b), pressed[b]);
			}
		}

		return true;
	}

	/**
	 * Note names are the asset base names passed to the player; every id added in onCreate has a
	 * case here.
	 */
	private void toggleButtonSound(View button, boolean down) {
		int id = button.getId();
		String note = null;
		switch (id) {
			case R.id.buttonA:
				note = "7";
				break;
			case R.id.buttonB:
				note = "12";
				break;
			case R.id.buttonC:
				note = "2";
				break;
			case R.id.buttonD:
				note = "1";
				break;
			case R.id.buttonE:
				note = "8";
				break;
			case R.id.buttonF:
				note = "11";
				break;
			case R.id.buttonG:
				note = "9";
				break;
			case R.id.buttonH:
				note = "3";
				break;
			case R.id.buttonI:
				note = "10";
				break;
			case R.id.buttonX:
				note = "14";
				break;
			case R.id.buttonZ:
				note = "13";
				break;
			case R.id.buttonS:
				note = "4";
				break;
			case R.id.buttonV:
				note = "6";
				break;
			case R.id.buttonU:
				note = "5";
				break;

		}

		if (down) {

			if (!soundPlayer.isNotePlaying(note)) {
				soundPlayer.playNote(note);

			}

		} else {
			soundPlayer.stopNote(note);
			// The ad counter advances only on releases, not on presses.
			adsclick();
		}
	}


	private void adsclick() {
		if (click >= 25) {
			loadInterstitialAd();
			click = 1;
		}
		click++;
	}

	@Override
	public void onBackPressed() {
		// Ends the whole process, including any note threads still playing.
		System.exit(0);
	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
