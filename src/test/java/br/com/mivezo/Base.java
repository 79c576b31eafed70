/*
 * Base for the app's Robolectric UI tests. Before each test it resets the static Global fields the
 * app keeps between screens and makes sure the server from stubs/ServidorStub.java listens on the
 * port named in the "servidor" system property. The helpers then act as a user would: type into
 * fields, click, pick spinner items, and idle the main looper until a message window or screen
 * appears. Started screens are built by proxima, so a flow chains login, then menu, then the
 * screen a button opens. configurado yields a menu whose configuration the server accepted.
 */
package br.com.mivezo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import br.com.calnovan.CustomizeDialogMessage;
import br.com.calnovan.Global;

/**
 * Drives the app as a user does, from LoginAct, against the stand-in server of stubs/, which it
 * starts once on the port of the "servidor" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {

	/**
	 * Password that the first login of each test registers; configurado and most tests log in with
	 * it.
	 */
	static final String SENHA = "1234";
	/**
	 * Server process, started at most once per JVM and destroyed by a shutdown hook. It stays null
	 * while none was started here, including when a server was already listening.
	 */
	static Process servidor;

	@Before
	public void limparGlobal() throws Exception {
		// Global is static, so without this reset a previous test's password, configuration or
		// error flag would carry into the next test run in the same JVM.
		Global.flagSenhaPadrao = false;
		Global.flagConfig = false;
		Global.flagErro = false;
		Global.senha = Global.la = Global.ddd = Global.pdv = Global.matricula = Global.servidor = Global.ntc = "";
		Global.caminhoErro = Global.mensagem = "";
		iniciarServidor();
	}

	static synchronized void iniciarServidor() throws Exception {
		String endereco = System.getProperty("servidor");
		int porta = Integer.parseInt(endereco.replaceAll(".*:|/.*", ""));
		// Skips the launch when something already answers on the port, whether a process this JVM
		// started or one running outside it.
		if (servidor == null && !aberto(porta)) {
			// Runs the server source with the running JDK's own java launcher and passes two
			// arguments: the port, and the address from its first slash on, so "/pdvflex" in the
			// example above, or an empty string when there is no slash. Its combined output goes
			// to target/servidor-stub.log.
			servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServidorStub.java",
					porta + "", endereco.replaceAll("^[^/]*", "")).redirectErrorStream(true)
					.redirectOutput(new File("target/servidor-stub.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
		}
		// Polls every 200 ms for up to 60 seconds, also when the server was already running, so no
		// test starts before the port accepts connections.
		long fim = System.currentTimeMillis() + 60000;
		while (!aberto(porta)) {
			assertTrue("stubs/ServidorStub.java não abriu a porta " + porta, System.currentTimeMillis() < fim);
			Thread.sleep(200);
		}
	}

	static boolean aberto(int porta) {
		// A successful TCP connect counts as open; try-with-resources closes the socket at once.
		try (Socket s = new Socket("127.0.0.1", porta)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main thread's pending work until cond holds, waiting for the app's threads. */
	static void esperar(BooleanSupplier cond) {
		// Deadline of 20 seconds. Each round idles the main looper before checking cond, so work
		// that other threads posted back to the main thread has run by the time cond is read.
		long fim = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fim) {
				// fail throws AssertionError, which ends the loop.
				fail("Tempo esgotado esperando a tela");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The app's open message window holding trecho, or null. */
	static Dialog aberta(String trecho) {
		// Looks through every dialog shown so far, not just the latest, because one action can
		// open several windows in turn. Windows already closed are skipped by isShowing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomizeDialogMessage && d.isShowing() && texto(d, R.id.dialogMessage).contains(trecho)) {
				return d;
			}
		}
		return null;
	}

	/** Waits for the app's message window holding trecho and returns it. */
	static Dialog mensagem(String trecho) {
		esperar(() -> aberta(trecho) != null);
		// Searched again, because esperar only reports that a match exists.
		return aberta(trecho);
	}

	static void ok(String trecho) {
		mensagem(trecho).findViewById(R.id.OkButton).performClick();
		// Idling after the click runs what the OK action posted, such as a screen finishing or the
		// next message window opening.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void digitar(Activity a, int id, String valor) {
		((TextView) a.findViewById(id)).setText(valor);
	}

	static void clicar(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Selects each item whose text equals item, so the last match wins. When nothing matches, the
	 * selection is left as it was and no failure is raised.
	 */
	static void escolher(Activity a, int id, String item) {
		Spinner sp = (Spinner) a.findViewById(id);
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemAtPosition(i).toString().equals(item)) {
				sp.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen that act started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T proxima(Activity act) {
		// Robolectric removes the returned Intent from its queue, so a second call sees the next
		// started screen, or null when there is none.
		Intent it = shadowOf(act).getNextStartedActivity();
		assertTrue("nenhuma tela foi aberta", it != null);
		try {
			// The class comes from the Intent's component, so only explicit Intents can be
			// followed here.
			Class<T> classe = (Class<T>) Class.forName(it.getComponent().getClassName());
			// setup takes the activity through create, start, resume and visible, with it as the
			// activity's Intent.
			return Robolectric.buildActivity(classe, it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static LoginAct login() {
		return Robolectric.buildActivity(LoginAct.class).setup().get();
	}

	/** Logs in with senha and returns the menu it opens. */
	static MenuAct entrar(String senha) {
		LoginAct login = login();
		digitar(login, R.id.etSenha_login, senha);
		clicar(login, R.id.btnEntrar_login);
		return proxima(login);
	}

	/** From the menu's Config button, saves a configuration the server accepts. */
	static MenuAct configurado(String matricula, String pdv) {
		MenuAct menu = entrar(SENHA);
		ConfiguracaoAct config = abrir(menu, R.id.btnConfig_main);
		digitar(config, R.id.etPDV_config, pdv);
		digitar(config, R.id.etMatricula_config, matricula);
		escolher(config, R.id.spDDD_config, "91");
		digitar(config, R.id.etNTC_config, "988887777");
		clicar(config, R.id.btnSalvar_config);
		// Fails the test unless a message window containing SUCESSO appears; after OK the
		// configuration screen must be finishing.
		ok("SUCESSO");
		assertTrue(config.isFinishing());
		return menu;
	}

	static <T extends Activity> T abrir(MenuAct menu, int botao) {
		clicar(menu, botao);
		return proxima(menu);
	}

	/**
	 * The id must exist on the screen; otherwise findViewById returns null and this throws
	 * NullPointerException.
	 */
	static boolean ativo(Activity a, int id) {
		View v = a.findViewById(id);
		return v.isEnabled();
	}
}
