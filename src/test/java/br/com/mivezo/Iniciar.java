/*
 * Starts the app under Robolectric. It builds the activity named by the package's launch Intent,
 * prints the text that activity's screen shows, and then prints the text of each message window
 * still showing. The view tree is walked depth first, in child order. Buttons print in brackets
 * and other text views as plain lines.
 */
package br.com.mivezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: opens the activity that the manifest's
 * MAIN/LAUNCHER resolves to and prints what the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

	@Test
	public void iniciar() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no launcher activity is declared, and the
		// next line would then throw NullPointerException.
		Intent it = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity tela = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
				.setup().get();
		System.out.println("== " + tela.getClass().getSimpleName());
		mostrar(tela.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("== janela de mensagem");
				mostrar(d.getWindow().getDecorView());
			}
		}
	}

	private static void mostrar(View v) {
		// isShown skips hidden views together with their text. A TextView is not searched further,
		// and views that are neither a TextView nor a ViewGroup print nothing.
		if (v instanceof TextView && v.isShown()) {
			String txt = ((TextView) v).getText().toString();
			System.out.println(v instanceof Button ? "[" + txt + "]" : txt);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				mostrar(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
