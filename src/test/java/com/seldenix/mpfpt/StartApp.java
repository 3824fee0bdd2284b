package com.seldenix.mpfpt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, at its launcher activity SplashScreen, in Robolectric as a
 * 1280x800 landscape tablet, against the replacement catalog server (stubs/server). It follows each
 * activity that opens until the app waits for the user, and writes a screenshot of each screen to
 * target/screens/. With -Dpin=..., it accepts the terms and enters that PIN on the login screen as
 * a user would, and goes on to Home.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dpin=4455-1001]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shot;

	@Test
	public void start() throws Exception {
		Host.start();
		String pin = System.getProperty("pin");
		Activity activity = Host.launch(SplashScreen.class);
		while (activity != null) {
			screenshot(activity);
			if (pin != null && activity instanceof TermsOfUseNew) {
				ListView terms = activity.findViewById(R.id.lv);
				terms.setSelection(terms.getCount() - 1);
				Host.settle();
				activity.findViewById(R.id.btn_accept).performClick();
			} else if (pin != null && activity instanceof LoginScreen) {
				((EditText) activity.findViewById(R.id.inputPin)).setText(pin);
				activity.findViewById(R.id.btn_go).performClick();
			}
			Host.settle();
			while (Host.runStartedService()) {
				System.out.println("ran the service the app started");
			}
			Activity next = Host.next();
			if (next == null) {
				screenshot(activity);
			}
			activity = next;
		}
	}

	private void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
