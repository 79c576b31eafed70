/*
 * Tests the sale screen and the sync of sales held for later. Each test configures a menu, then
 * places a last known location on both the GPS and the network provider, then sells through the
 * form. Pointing Global.servidor at FORA_DO_AR makes a sale be stored locally together with its
 * location. Restoring the "servidor" property lets SincronizarAct send the stored sales, and the
 * test reads both the report window and the local table through VendaCTRL.
 */
package br.com.mivezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import br.com.calnovan.Global;
import br.com.evtarix.VendaCTRL;

/** Jobs 4 (sell) and 5 (sync of pending sales). */
public class VendaSyncTest extends Base {

	/**
	 * Loopback port 1, which the tests expect to have nothing listening, so requests fail to
	 * connect. The path keeps the same form as the configured address.
	 */
	static final String FORA_DO_AR = "127.0.0.1:1/pdvflex";

	/** Opens the sale screen with a location fix on the device. */
	static VendaAct venda(MenuAct menu) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager slm = shadowOf(lm);
		// Both providers get the same enabled state and fix, so the app finds a location whichever
		// provider it asks.
		for (String provedor : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			slm.setProviderEnabled(provedor, true);
			Location loc = new Location(provedor);
			loc.setLatitude(-1.455);
			loc.setLongitude(-48.49);
			slm.setLastKnownLocation(provedor, loc);
		}
		return abrir(menu, R.id.btnVenda_main);
	}

	static String campo(VendaAct v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void vender(VendaAct v, String ntc) {
		// Only NTC and recharge are typed; PDV and DDD keep whatever the screen already holds.
		digitar(v, R.id.etNTC_venda, ntc);
		digitar(v, R.id.etRecarga_venda, "20");
		clicar(v, R.id.btnEnviar_venda);
	}

	@Test
	public void vendaAceitaLimpaNtcERecarga() {
		VendaAct v = venda(configurado("1001", "500"));
		assertEquals("500", campo(v, R.id.etPDV_venda));
		assertEquals("91", ((Spinner) v.findViewById(R.id.spDDD_venda)).getSelectedItem());
		// Choosing Controle refills the plan spinner, and its selected item then reads Controle
		// 30.
		escolher(v, R.id.spProduto_venda, "Controle");
		assertEquals("Controle 30", ((Spinner) v.findViewById(R.id.spPlano_venda)).getSelectedItem());

		vender(v, "911110001");
		mensagem("Venda do NTC 91911110001 registrada com SUCESSO!");
		// After an accepted sale only NTC and recharge are cleared; the PDV stays.
		assertEquals("", campo(v, R.id.etNTC_venda));
		assertEquals("", campo(v, R.id.etRecarga_venda));
	}

	@Test
	public void servidorForaDoArGuardaVendaComLocalizacao() throws Exception {
		VendaAct v = venda(configurado("1001", "500"));
		Global.servidor = FORA_DO_AR;
		vender(v, "911110002");
		mensagem("VENDA salva para SINCRONIZAÇÃO!");
		Cursor c = new VendaCTRL(v).cursorVendas();
		assertTrue(c.moveToFirst());
		assertEquals("911110002", c.getString(c.getColumnIndex("ntc")));
		// The stored latitude equals the fix that venda placed, within 1e-9.
		assertEquals(-1.455, c.getDouble(c.getColumnIndex("latitude")), 1e-9);

		// The same NTC sent again while it waits for sync is refused and adds no row.
		vender(v, "911110002");
		mensagem("Esta VENDA já está cadastrada para SINCRONIZAÇÃO!");
		assertEquals(1, new VendaCTRL(v).cursorVendas().getCount());
	}

	@Test
	public void camposDaVendaSaoConferidos() {
		VendaAct v = venda(configurado("1001", "500"));
		digitar(v, R.id.etPDV_venda, "");
		vender(v, "911110003");
		ok("Informe o PDV!");
		// Zero counts as no PDV, just like an empty field.
		digitar(v, R.id.etPDV_venda, "0");
		vender(v, "911110003");
		ok("Informe o PDV!");
		digitar(v, R.id.etPDV_venda, "500");
		vender(v, "");
		ok("Informe o NTC!");
		// Seven digits, below the minimum of eight.
		vender(v, "9111100");
		ok("O NTC deve ter no mínimo 8 números!");
	}

	@Test
	public void pdvDiferentePedeConfirmacao() {
		VendaAct v = venda(configurado("1001", "500"));
		digitar(v, R.id.etPDV_venda, "501");
		vender(v, "911110004");
		// Cancelar on the PDV warning stops the sale and keeps the typed NTC.
		mensagem("O PDV informado (501) NÃO confere").findViewById(R.id.CancelarButton).performClick();
		assertEquals("911110004", campo(v, R.id.etNTC_venda));

		escolher(v, R.id.spDDD_venda, "92");
		clicar(v, R.id.btnEnviar_venda);
		// OK on each warning in turn lets the sale go on: first the PDV warning, then the DDD one.
		// The success text puts the chosen DDD 92 before the NTC.
		ok("O PDV informado (501) NÃO confere");
		ok("O DDD informado (92) NÃO confere");
		mensagem("Venda do NTC 92911110004 registrada com SUCESSO!");
	}

	@Test
	public void sincronizaAceitasERegistraMotivoDaRecusada() throws Exception {
		MenuAct menu = configurado("1002", "600");
		VendaAct v = venda(menu);
		vender(v, "911110005");
		mensagem("registrada com SUCESSO!");
		Global.servidor = FORA_DO_AR;
		// More pending sales than the list shows at once; the refused one is the last.
		for (String ntc : new String[] { "911110006", "911110007", "911110008", "911110005" }) {
			vender(v, ntc);
			ok("VENDA salva");
		}
		// Back to the configured server address, so the sync reaches it.
		Global.servidor = System.getProperty("servidor");

		SyncAct sync = abrir(menu, R.id.btnSync_main);
		assertTrue(ativo(sync, R.id.btnSincVendas_sync));
		clicar(sync, R.id.btnSincVendas_sync);
		SincronizarAct sinc = proxima(sync);
		ListView lista = sinc.findViewById(R.id.lvVendas_sinc);
		assertEquals(4, lista.getCount());
		// Fewer rows are laid out than there are items, which shows that the list scrolls; that is
		// why the row checks below wait for layout.
		assertTrue(lista.getChildCount() < 4);

		clicar(sinc, R.id.btnSinc);
		// The report window counts as open once the latest dialog holds listView1. Its lines
		// follow the order of the pending sales, with the refused NTC 911110005 last.
		esperar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listView1) != null);
		ListView relatorio = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		assertEquals("Venda do NTC 91911110006 registrada com SUCESSO!", relatorio.getItemAtPosition(0));
		assertEquals("O NTC 91911110005 já tem venda registrada!", relatorio.getItemAtPosition(3));

		// Only the refused sale stays pending; the server's reason is saved in obs and shown in
		// its list row.
		Cursor c = new VendaCTRL(sinc).cursorVendasSincronizar();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("O NTC 91911110005 já tem venda registrada!", c.getString(c.getColumnIndex("obs")));
		assertEquals(1, lista.getCount());
		esperar(() -> lista.getChildCount() == 1);
		assertEquals("O NTC 91911110005 já tem venda registrada!",
				((TextView) lista.getChildAt(0).findViewById(R.id.tvObs_mv)).getText().toString());

		// Clicking the row asks whether to delete the sale. OK deletes it, finishes SincronizarAct
		// and reopens SyncAct, where sync is then disabled.
		shadowOf(lista).performItemClick(0);
		ok("Deseja excluir a venda com o NTC 91911110005");
		assertEquals(0, new VendaCTRL(sinc).cursorVendas().getCount());
		assertTrue(sinc.isFinishing());
		assertTrue(proxima(sinc) instanceof SyncAct);
		assertFalse(ativo(abrir(menu, R.id.btnSync_main), R.id.btnSincVendas_sync));
	}
}
