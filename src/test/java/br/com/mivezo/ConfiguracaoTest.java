/*
 * Tests the configuration screen against the server from stubs/ServidorStub.java. An accepted
 * registration saves products and plans and unlocks the menu. A refused registration saves
 * nothing, and empty or short fields are refused before the screen closes.
 */
package br.com.mivezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import br.com.evtarix.ConfiguracaoCTRL;

/** Job 3: configuration against the stand-in server. */
public class ConfiguracaoTest extends Base {

	@Test
	public void configuracaoAceitaSalvaProdutosEPlanosEDesbloqueiaMenu() throws Exception {
		MenuAct menu = configurado("1001", "500");
		assertTrue(ativo(menu, R.id.btnVenda_main));
		assertTrue(ativo(menu, R.id.btnSync_main));

		// Reads what the save stored locally: two products, and two plans for the argument 2
		// passed to carregarPlano.
		ConfiguracaoCTRL cctrl = new ConfiguracaoCTRL(menu);
		assertEquals(2, cctrl.carregarProduto().getCount());
		assertEquals(2, cctrl.carregarPlano(2).getCount());

		// Reopening the screen shows the saved PDV and DDD, so the values outlive the closed
		// screen.
		ConfiguracaoAct config = abrir(menu, R.id.btnConfig_main);
		assertEquals("500", ((TextView) config.findViewById(R.id.etPDV_config)).getText().toString());
		assertEquals("91", ((Spinner) config.findViewById(R.id.spDDD_config)).getSelectedItem());
	}

	@Test
	public void promotorRecusadoNaoSalvaNada() throws Exception {
		MenuAct menu = entrar(SENHA);
		ConfiguracaoAct config = abrir(menu, R.id.btnConfig_main);
		digitar(config, R.id.etPDV_config, "500");
		digitar(config, R.id.etMatricula_config, "4242");
		digitar(config, R.id.etNTC_config, "988887777");
		clicar(config, R.id.btnSalvar_config);
		// The server refuses matrícula 4242; after OK the screen stays open, the menu stays locked
		// and no products are stored.
		ok("Matrícula 4242 não cadastrada!");
		assertFalse(config.isFinishing());
		assertFalse(ativo(menu, R.id.btnVenda_main));
		assertEquals(0, new ConfiguracaoCTRL(menu).carregarProduto().getCount());
	}

	@Test
	public void campoVazioENtcCurtoSaoRecusados() {
		ConfiguracaoAct config = abrir(entrar(SENHA), R.id.btnConfig_main);
		digitar(config, R.id.etPDV_config, "500");
		digitar(config, R.id.etNTC_config, "988887777");
		clicar(config, R.id.btnSalvar_config);
		// Matrícula was never typed in this test, which is enough to trigger the empty-field
		// message.
		ok("Preencha todos os campos!");

		digitar(config, R.id.etMatricula_config, "1001");
		// Seven digits, one short of the minimum of eight that the message names.
		digitar(config, R.id.etNTC_config, "9888777");
		clicar(config, R.id.btnSalvar_config);
		ok("O NTC deve conter no mínimo 8 números!");
		assertFalse(config.isFinishing());
	}
}
