/*
 * Tests the login screen and the menu. The first password entered is registered and later ones are
 * checked against it. A short password is refused, and the show-password box toggles masking. The
 * default password locks every listed menu button, and a menu button opens its screen only while a
 * network is active. Toasts are read through ShadowToast, and started screens through the queue of
 * started Intents.
 */
package br.com.mivezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.evtarix.ConfiguracaoCTRL;

/** Jobs 1 (log in) and 2 (menu). */
public class LoginMenuTest extends Base {

	@Test
	public void primeiraSenhaCadastradaEDepoisConferida() {
		LoginAct login = login();
		assertEquals("Versão: 1.0", ((TextView) login.findViewById(R.id.tvVersao_login)).getText().toString());
		// Before any password exists, the login screen shows the activation message.
		mensagem("ativado com sucesso!");

		MenuAct menu = entrar(SENHA);
		assertEquals("Senha cadastrada com SUCESSO!", ShadowToast.getTextOfLatestToast());
		// No configuration has been saved yet, so the sale button stays locked after the first
		// login.
		assertFalse(ativo(menu, R.id.btnVenda_main));

		// The same LoginAct is used again; a wrong password shows a toast and starts no screen.
		digitar(login, R.id.etSenha_login, "9999");
		clicar(login, R.id.btnEntrar_login);
		assertEquals("Senha INCORRETA!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		digitar(login, R.id.etSenha_login, SENHA);
		clicar(login, R.id.btnEntrar_login);
		assertEquals("Login efetuado com SUCESSO!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void senhaCurtaAvisaEMostrarSenhaAlterna() {
		LoginAct login = login();
		// Four characters counting the spaces, yet the short-password message appears, so the
		// spaces do not count toward the minimum of four.
		digitar(login, R.id.etSenha_login, " 12 ");
		clicar(login, R.id.btnEntrar_login);
		mensagem("no mínimo 4 caracteres");
		assertNull(shadowOf(login).getNextStartedActivity());

		EditText senha = login.findViewById(R.id.etSenha_login);
		clicar(login, R.id.cbMostrar_login);
		assertFalse(senha.getTransformationMethod() instanceof PasswordTransformationMethod);
		clicar(login, R.id.cbMostrar_login);
		assertTrue(senha.getTransformationMethod() instanceof PasswordTransformationMethod);

		clicar(login, R.id.btnSair_login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void senhaPadraoBloqueiaTodoOMenu() {
		entrar(SENHA);
		// A password is registered first; logging in afterwards with ConfiguracaoCTRL's
		// senhaPadrao leaves all five listed buttons disabled.
		MenuAct menu = entrar(new ConfiguracaoCTRL(login()).senhaPadrao());
		for (int id : new int[] { R.id.btnVenda_main, R.id.btnResumo_main, R.id.btnAtualizarDados_main,
				R.id.btnSync_main, R.id.btnConfig_main }) {
			assertFalse(ativo(menu, id));
		}
	}

	@Test
	public void botaoAbreSuaTelaEVerificaInternet() {
		MenuAct menu = entrar(SENHA);
		assertTrue(abrir(menu, R.id.btnTrocarSenha_main) instanceof TrocaSenhaAct);
		assertTrue(abrir(menu, R.id.btnConfig_main) instanceof ConfiguracaoAct);

		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the Config button shows the internet message and opens nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		clicar(menu, R.id.btnConfig_main);
		mensagem("Ative sua conexão com a internet!");
		assertNull(shadowOf(menu).getNextStartedActivity());

		clicar(menu, R.id.btnSair_main);
		assertTrue(menu.isFinishing());
	}
}
