/*
 * Tests the password change screen and the report of unexpected errors. The password rules are
 * checked one at a time, and each refused case closes its message before the next attempt. A valid
 * change must finish the screen and become the only password that login accepts. A sale with a
 * non-numeric PDV raises an error; on OK its message window offers a chooser for an e-mail that
 * carries the error's path and message.
 */
package br.com.mivezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.evtarix.ConfiguracaoCTRL;

/** Jobs 10 (change password) and 11 (error report). */
public class SenhaErroTest extends Base {

	/**
	 * Fills all three fields and saves. clicar idles the looper, so a refusal's message or the
	 * screen's finish is visible when this returns.
	 */
	static void trocar(TrocaSenhaAct t, String atual, String nova, String confirmar) {
		digitar(t, R.id.etSenhaAtual_trocar, atual);
		digitar(t, R.id.etSenhaNova_trocar, nova);
		digitar(t, R.id.etSenhaConfirmar_trocar, confirmar);
		clicar(t, R.id.btnSalvar_trocar);
	}

	@Test
	public void trocaDeSenhaSegueAsRegrasEValeNoProximoLogin() {
		TrocaSenhaAct t = abrir(entrar(SENHA), R.id.btnTrocarSenha_main);
		trocar(t, SENHA, "abcd", "");
		ok("Preencha todos os campos!");
		trocar(t, "0000", "abcd", "abcd");
		ok("A senha atual está incorreta!");
		trocar(t, SENHA, "abcd", "abce");
		ok("As senhas não coincidem!");
		// Three characters, one short of the minimum of four.
		trocar(t, SENHA, "abc", "abc");
		ok("A SENHA deve conter no MÍNIMO 4 dígitos!");
		assertFalse(t.isFinishing());
		trocar(t, SENHA, "abcd", "abcd");
		assertEquals("Senha Alterada com Sucesso!", ShadowToast.getTextOfLatestToast());
		// A valid change finishes the screen and shows a toast instead of a message window.
		assertTrue(t.isFinishing());

		LoginAct login = login();
		digitar(login, R.id.etSenha_login, SENHA);
		clicar(login, R.id.btnEntrar_login);
		// The old password no longer logs in.
		assertEquals("Senha INCORRETA!", ShadowToast.getTextOfLatestToast());
		entrar("abcd");
		assertEquals("Login efetuado com SUCESSO!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void senhaPadraoTrocaSemASenhaAtual() {
		entrar(SENHA);
		TrocaSenhaAct t = abrir(entrar(new ConfiguracaoCTRL(login()).senhaPadrao()), R.id.btnTrocarSenha_main);
		// Under the default password the current-password field is disabled, and the change goes
		// through with it empty.
		assertFalse(t.findViewById(R.id.etSenhaAtual_trocar).isEnabled());
		trocar(t, "", "nova1", "nova1");
		assertTrue(t.isFinishing());
		entrar("nova1");
		assertEquals("Login efetuado com SUCESSO!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void erroInesperadoOfereceRelatorioPorEmail() {
		VendaAct v = VendaSyncTest.venda(configurado("1001", "500"));
		// The PDV is not a number, so the sale fails with NumberFormatException's message, as the
		// report text checked below shows.
		digitar(v, R.id.etPDV_venda, "5x0");
		VendaSyncTest.vender(v, "911119999");
		Dialog aviso = mensagem("Ocorreu um erro inesperado");
		// Cancelar only closes the window; no e-mail screen is started.
		aviso.findViewById(R.id.CancelarButton).performClick();
		assertFalse(aviso.isShowing());
		assertNull(shadowOf(v).getNextStartedActivity());

		// Sending again raises the same error, and this time OK opens the chooser.
		clicar(v, R.id.btnEnviar_venda);
		ok("Ocorreu um erro inesperado");
		Intent escolha = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		// The chooser carries the e-mail Intent as EXTRA_INTENT.
		Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		String texto = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(texto, texto.contains("CAMINHO DO ERRO:") && texto.contains("VendaAct (btnEnviar_Click)"));
		assertTrue(texto, texto.contains("MENSAGEM DO ERRO:\n\nFor input string: \"5x0\""));
	}
}
