/*
 * Tests import and export of IW texts, the monthly summary and the user data update, after first
 * registering sales through the sale screen. Export runs against Robolectric's ShadowSmsManager.
 * Each round waits until a text is recorded as sent, clears the record, and answers through
 * informarEnvio with a result code. The number of such rounds and the codes used decide what the
 * app does next. Stored IW texts are read straight from IWDAO's cursor, to check what was imported
 * and what export removed.
 */
package br.com.mivezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.telephony.SmsManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.bd.IWDAO;
import br.com.calnovan.Global;

/** Jobs 6 (import IW), 7 (export IW), 8 (summary) and 9 (user data). */
public class IWResumoDadosTest extends Base {

	/**
	 * Configures first, then sells each NTC with DDD 91 and a recharge of 20. Each success message
	 * is closed before the next sale so that its window cannot match a later search.
	 */
	static MenuAct comVendas(String matricula, String pdv, String... ntcs) {
		MenuAct menu = configurado(matricula, pdv);
		VendaAct v = VendaSyncTest.venda(menu);
		for (String ntc : ntcs) {
			VendaSyncTest.vender(v, ntc);
			ok("Venda do NTC 91" + ntc);
		}
		return menu;
	}

	static List<String> textosIW(Activity a) throws Exception {
		List<String> textos = new ArrayList<>();
		// Collects the texto column of each stored IW row in cursor order; the cursor is left
		// open.
		Cursor c = new IWDAO(a).cursorIW();
		while (c.moveToNext()) {
			textos.add(c.getString(c.getColumnIndex("texto")));
		}
		return textos;
	}

	/** The radio reports the last SMS as sent (or failed) with code. */
	static void informarEnvio(Activity a, int code) {
		// Ordered broadcast whose initial result code is code, so a receiver reading getResultCode
		// sees it. The esperar with an always-true condition only idles the main looper once to
		// deliver it.
		a.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, code, null, null);
		esperar(() -> true);
	}

	@Test
	public void importaEExportaIW() throws Exception {
		MenuAct menu = comVendas("1003", "700", "933330001", "933330002");
		// A SyncAct opened and closed before, destroyed as the system does.
		clicar(menu, R.id.btnSync_main);
		// Built from the Intent that the click started, so that the following abrir finds a fresh
		// Intent for the second SyncAct.
		ActivityController<SyncAct> anterior = Robolectric.buildActivity(SyncAct.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		anterior.get().finish();
		anterior.pause().stop().destroy();
		SyncAct sync = abrir(menu, R.id.btnSync_main);
		// Export stays disabled while no IW text is stored.
		assertFalse(ativo(sync, R.id.btnExportarIW_sync));
		clicar(sync, R.id.btnImportarIW_sync);
		ok("2 mensagens IMPORTADAS com SUCESSO!");
		assertTrue(ativo(sync, R.id.btnExportarIW_sync));
		List<String> importados = textosIW(sync);
		assertEquals("IW 700 91933330001 1 11 20 1", importados.get(0));

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		List<String> enviados = new ArrayList<>();
		clicar(sync, R.id.btnExportarIW_sync);
		// The send can happen after the click returns, so the test waits for it before replying.
		esperar(() -> sms.getLastSentTextMessageParams() != null);
		sms.clearLastSentTextMessageParams();
		// The first attempt fails, and the loop below still expects one send per imported text,
		// each answered with RESULT_OK. So a text that failed with a generic error is not dropped;
		// it is sent again.
		informarEnvio(sync, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		for (int i = 0; i < importados.size(); i++) {
			esperar(() -> sms.getLastSentTextMessageParams() != null);
			assertEquals("27009", sms.getLastSentTextMessageParams().getDestinationAddress());
			enviados.add(sms.getLastSentTextMessageParams().getText());
			sms.clearLastSentTextMessageParams();
			informarEnvio(sync, Activity.RESULT_OK);
		}
		ok("EXPORTAÇÃO realizada com SUCESSO!");
		assertNull(aberta("erro inesperado"));
		assertNull(sms.getLastSentTextMessageParams());
		// Same texts, in the same order as stored. Afterwards nothing is left and export is
		// disabled again.
		assertEquals(importados, enviados);
		assertEquals(0, textosIW(sync).size());
		assertFalse(ativo(sync, R.id.btnExportarIW_sync));
	}

	@Test
	public void importacaoSemVendasEExportacaoLongaESemServico() throws Exception {
		SyncAct sync = abrir(configurado("1001", "500"), R.id.btnSync_main);
		escolher(sync, R.id.spAno_sync, "2015");
		clicar(sync, R.id.btnImportarIW_sync);
		ok("/2015 para gerar IW!");

		// A text longer than one SMS goes in parts; only the last part reports back.
		new IWDAO(sync).salvarIW("IW " + "1234567890".repeat(17));
		new IWDAO(sync).salvarIW("IW teste");
		// Robolectric has no SMS service, which divideMessage asks for the subscription.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (servico, metodo, args) -> metodo.getName().equals("asBinder") ? new Binder()
						: metodo.getReturnType() == int.class ? 0 : metodo.getReturnType() == boolean.class ? false : null));
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		clicar(sync, R.id.btnExportarIW_sync);
		esperar(() -> sms.getLastSentMultipartTextMessageParams() != null);
		// Only the last part carries a sent PendingIntent, so a single informarEnvio confirms the
		// whole long text.
		List<PendingIntent> avisos = sms.getLastSentMultipartTextMessageParams().getSentIntents();
		assertNull(avisos.get(0));
		assertNotNull(avisos.get(avisos.size() - 1));
		informarEnvio(sync, Activity.RESULT_OK);
		// Eleven failures of the next text end the export, with one text already sent.
		for (int tentativa = 0; tentativa <= 10; tentativa++) {
			esperar(() -> sms.getLastSentTextMessageParams() != null);
			sms.clearLastSentTextMessageParams();
			informarEnvio(sync, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		}
		ok("Serviço indisponível. Tente novamente mais tarde.");
		assertNull(sms.getLastSentTextMessageParams());
		// The confirmed long text was removed; the short text, which failed every time, remains.
		assertEquals(Arrays.asList("IW teste"), textosIW(sync));

		// With no service the text stays for a later export.
		clicar(sync, R.id.btnExportarIW_sync);
		esperar(() -> sms.getLastSentTextMessageParams() != null);
		// RESULT_ERROR_NO_SERVICE ends the export after one attempt, unlike the generic failure
		// above, which was retried.
		informarEnvio(sync, SmsManager.RESULT_ERROR_NO_SERVICE);
		ok("Serviço indisponível. Tente novamente mais tarde.");
		assertEquals(Arrays.asList("IW teste"), textosIW(sync));
	}

	@Test
	public void resumoMostraMetaERealizado() {
		MenuAct menu = comVendas("1004", "800", "944440001");
		ResumoAct resumo = abrir(menu, R.id.btnResumo_main);
		clicar(resumo, R.id.btnGerar_resumo);
		TableLayout tabela = resumo.findViewById(R.id.tlListar_resumo);
		// Waits for the header plus two product rows, filled in once the server has answered.
		esperar(() -> tabela.getChildCount() == 3);
		// Target and achieved count per product. The one sale made by comVendas shows as REAL 1
		// under Pre-pago.
		String[][] esperado = { { "PRODUTO", "META", "REAL" }, { "Pre-pago", "10", "1" }, { "Controle", "5", "0" } };
		for (int l = 0; l < 3; l++) {
			for (int c = 0; c < 3; c++) {
				assertEquals(esperado[l][c], ((TextView) ((TableRow) tabela.getChildAt(l)).getChildAt(c)).getText().toString());
			}
		}

		// For a year with no sales, the table is emptied and a message window is shown instead.
		escolher(resumo, R.id.spAno_resumo, "2015");
		clicar(resumo, R.id.btnGerar_resumo);
		mensagem("Nenhuma venda em");
		assertEquals(0, tabela.getChildCount());
	}

	@Test
	public void dadosDoUsuario() throws Exception {
		AtualizarDadosAct dados = abrir(configurado("1001", "500"), R.id.btnAtualizarDados_main);
		clicar(dados, R.id.btnAtualizar_atual);
		ok("Digite seu email!");
		digitar(dados, R.id.etEmail_atual, "promotor@empresa");
		clicar(dados, R.id.btnAtualizar_atual);
		// A domain without a dot is refused as invalid.
		ok("Email inválido!");
		digitar(dados, R.id.etEmail_atual, "promotor@empresa.com.br");
		escolher(dados, R.id.spDia_atual, "31");
		escolher(dados, R.id.spMes_atual, "Maio");
		clicar(dados, R.id.btnAtualizar_atual);
		ok("Dados de promotor@empresa.com.br atualizados com SUCESSO!");

		// A server page whose reply starts with a line break.
		HttpServer pagina = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 at creation lets the system pick a free port. The handler answers every path with
		// the same body, so the path the app requests does not matter.
		pagina.createContext("/", troca -> {
			// The leading line break must be skipped by the app's parsing, because the test
			// expects the text after the plus sign in the message window.
			byte[] corpo = "\n221+Dados salvos!".getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		pagina.start();
		// Pointing Global.servidor at this page sends the next update here instead of to the
		// server from stubs/.
		Global.servidor = "127.0.0.1:" + pagina.getAddress().getPort();
		clicar(dados, R.id.btnAtualizar_atual);
		mensagem("Dados salvos!");
		// stop(0) closes at once, without waiting for open exchanges.
		pagina.stop(0);
	}
}
