/*
 * A screen for sending pending sales and for exporting or importing "IW" records for a chosen year
 * and month. onCreate finds the views and creates the two controllers. It then fills the year and
 * month spinners and enables each action button only when its controller's cursor returns rows.
 * The import action reads the spinners and passes a year string and a 1-based month string to
 * iwctrl. salvarTexto splits a '*'-separated reply, stores each piece through iwctrl, then
 * re-checks the export button. Click handlers report errors through Global.chamarHandler, while
 * the helper methods rethrow to their caller.
 */
package br.com.mivezo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import br.com.evtarix.IWCTRL;
import br.com.evtarix.VendaCTRL;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SyncAct extends Activity{

	private VendaCTRL vctrl;
	private IWCTRL iwctrl;
	
	//##### COMPONENTES	#####//
	private Button btnSincVendas_sync;
	private Button btnExportarIW_sync;
	private Spinner spAno_sync;
	private Spinner spMes_sync;
	//##########################//

	
	// ##### MÉTODOS DE SISTEMA #####
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The shared Global error path is emptied only on screen entry; every other method
			// here just calls montarCaminhoErro on it.
			Global.caminhoErro = "";
			Global.montarCaminhoErro();
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sync_layout);
			// instanciarObjetos must run first, because inicializarDados and the methods it calls
			// use the button and spinner fields.
			this.instanciarObjetos();
			this.inicializarDados();


		} catch (Exception e) {
			// Exceptions rethrown by the helper methods also land here, so a failed setup leaves
			// the screen open with whatever was done before the failure.
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Only the open screen handles the radio's reports of sent texts.
		this.iwctrl.liberarReceiver();
		super.onDestroy();
	}

	// ##### MÉTODOS ASSOCIADOS #####
	private void instanciarObjetos() {
		this.btnSincVendas_sync = (Button) this.findViewById(R.id.btnSincVendas_sync);
		this.btnExportarIW_sync = (Button) this.findViewById(R.id.btnExportarIW_sync);
		this.spAno_sync = (Spinner) this.findViewById(R.id.spAno_sync);
		this.spMes_sync = (Spinner) this.findViewById(R.id.spMes_sync);
	}

	private void inicializarDados() throws Exception {
		try {
			Global.montarCaminhoErro();
			this.vctrl = new VendaCTRL(this);
			// iwctrl must exist before verificarIW runs and before onDestroy releases its
			// receiver.
			this.iwctrl = new IWCTRL(this);
			
			this.iniciarSpinners();
			this.verificarVendas();		
			this.verificarIW();
			
		} catch (Exception ex) {
			throw ex;
		}
	}

	private void iniciarSpinners() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			Calendar cal = Calendar.getInstance();
			int anoAtual = cal.get(Calendar.YEAR);
			int mesAtual = cal.get(Calendar.MONTH);
			
			List<String> listaAno = new ArrayList<String>();
			// Years run from 2015 through the current year inclusive, so in 2018 the list holds
			// four entries, and selecting the last one picks the current year.
			for ( int ano = 2015; ano <= anoAtual; ano++){
				listaAno.add( ano+"" );
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, listaAno);
			this.spAno_sync.setAdapter(adapter);
			this.spAno_sync.setSelection(this.spAno_sync.getCount() -1);

			String[] arrayMes = new String[]{ "Janeiro", "Fevereiro", "Março", "Abril", "Maio",
											  "Junho", "Julho", "Agosto", "Setembro", "Outubro",
											  "Novembro", "Dezembro" };
			ArrayAdapter<String> adapterMes = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, arrayMes);
			this.spMes_sync.setAdapter(adapterMes);
			// Calendar.MONTH is 0-based (January is 0), which matches the index of the same month
			// in arrayMes.
			this.spMes_sync.setSelection(mesAtual);
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void verificarVendas() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			// Only the row count is needed, so the cursor is closed right after counting.
			Cursor vendas = this.vctrl.cursorVendas();
			int contVendas = vendas.getCount();
			vendas.close();
			// Any row enables the button with the normal background; zero rows disable it and show
			// the blocked background.
			if (contVendas > 0) {
				this.btnSincVendas_sync.setBackgroundResource(R.drawable.button);
				this.btnSincVendas_sync.setEnabled(true);
			} else {
				this.btnSincVendas_sync.setBackgroundResource(R.drawable.button_bg_bloq);
				this.btnSincVendas_sync.setEnabled(false);
			}
			
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * This is public and is also run by salvarTexto after new records are saved.
	 */
	public void verificarIW() throws Exception {
		try {
			Global.montarCaminhoErro();

			Cursor iw = this.iwctrl.cursorIW();
			int contIW = iw.getCount();
			iw.close();
			if (contIW > 0) {
				this.btnExportarIW_sync.setBackgroundResource(R.drawable.button);
				this.btnExportarIW_sync.setEnabled(true);
			} else {
				this.btnExportarIW_sync.setBackgroundResource(R.drawable.button_bg_bloq);
				this.btnExportarIW_sync.setEnabled(false);
			}
			
		} catch (Exception ex) {
			throw ex;
		}
	}


	// ##### MÉTODOS DE EVENTO #####
	public void btnSincVendas_Click(View v) {
		try {
			Global.montarCaminhoErro();
			if ( HttpManager.verificarInternet(this) ){
				startActivity(new Intent(getBaseContext(), SincronizarAct.class));
				// finish() takes this screen off the back stack, so leaving the sync screen does
				// not return here.
				finish();
			}
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	public void btnImportarIW_Click(View v) {
		try {
			Global.montarCaminhoErro();
			if ( HttpManager.verificarInternet(this) ){
				
				String _ano = this.spAno_sync.getSelectedItem().toString();
				// The month position is turned into a 1-based number with no zero padding, e.g.
				// "Março" at position 2 becomes "3".
				String _mes = (this.spMes_sync.getSelectedItemPosition() + 1) + "";

				this.iwctrl.importarIW(_ano, _mes);
			}
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}

	public void btnExportarIW_Click(View v) {
		try {
			Global.montarCaminhoErro();
			// Unlike the other two actions, this one makes no internet check before calling the
			// controller.
			this.iwctrl.exportarIW();

		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	// ##### MÉTODOS AUXILIARES  #####
	public String salvarTexto(final String msgResposta) throws Exception {
		try {
			Global.montarCaminhoErro();
			
			// The asterisk is escaped because split takes a regex. Trailing empty pieces are
			// dropped, so "a*b*" gives two pieces, but an empty reply gives one empty piece that
			// is still saved.
			String[] array = msgResposta.split("\\*");

			for (int x = 0; x < array.length; x++) {
				String txt = array[x];
				this.iwctrl.salvarIW(txt);
			}

			this.verificarIW();
			
			// The count is the number of pieces passed to salvarIW, including any empty ones.
			return array.length + " mensagens IMPORTADAS com SUCESSO!";
			
		} catch (Exception ex) {
			throw ex;
		}
	}

}
