package com.belrero.gzgst;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The start command (README): runs one screen of the app in Robolectric against the backend
 * stand-in, prints the texts on it and writes a PNG of it to target/. The screen is NewMainActivity,
 * the launcher, unless -Dstart="XxxActivity key=value ..." names another with its extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// The native graphics library looks up its Java buffer classes on first use; that is done here, on
		// the main thread, before the app's worker threads decode pictures
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		AppHost.ready();
		// As on a device: the launcher starts first and brings the local dictionaries up to date
		Activity activity = AppHost.start(NewMainActivity.class, new Intent());
		AppHost.locate(26.57, 106.71, "贵阳市");
		String[] args = System.getProperty("start", "NewMainActivity").trim().split("\\s+");
		String name = args[0].contains(".") ? args[0] : "com.belrero.gzgst." + args[0];
		if (!name.equals(NewMainActivity.class.getName())) {
			Intent intent = new Intent().setClassName(activity, name);
			for (int i = 1; i < args.length; i++) {
				String[] pair = args[i].split("=", 2);
				intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
			}
			activity = AppHost.start(Class.forName(name).asSubclass(Activity.class), intent);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + args[0]);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", args[0] + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + png.getAbsolutePath());
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
