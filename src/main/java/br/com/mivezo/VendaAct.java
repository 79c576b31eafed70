/*
 * A sale-entry screen. On start it fills the products from cctrl and the plans for the selected
 * product, and loads DDDs from getDdd(Global.la) with Global.ddd preselected. It also stores the
 * current GPS fix or zeros in Localization. Submitting validates the fields and may ask for
 * confirmation when the PDV or DDD differs from Global's. Only then is a Venda handed to
 * vctrl.executarRunnable. The public flags and concluirVenda let the confirmation steps re-enter
 * the same path.
 */
package br.com.mivezo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.evtarix.ConfiguracaoCTRL;
import br.com.evtarix.VendaCTRL;
import br.com.cyvevan.Localization;
import br.com.cyvevan.Venda;
import br.com.calnovan.DateManager;
import br.com.calnovan.GPSTracker;
import br.com.calnovan.Global;

import java.util.ArrayList;
import java.util.List;

public class VendaAct extends Activity{

	private VendaCTRL vctrl;
	private ConfiguracaoCTRL cctrl;
	/**
	 * Parallel to the product spinner: position i in the spinner has its ID at index i here. It is
	 * filled once, by listarProduto.
	 */
	private List<Integer> listaIDProduto = new ArrayList<Integer>();
	/**
	 * Parallel to the plan spinner; rebuilt with the plan list each time the product changes.
	 */
	private List<Integer> listaIDPlano = new ArrayList<Integer>();
	/**
	 * flagPDV and flagDDD: 0 after each send click, 1 once the matching mismatch prompt has been
	 * shown, and 2 makes coletarDados skip that check.
	 */
	public int flagPDV = 0;
	public int flagDDD = 0;

	//##### COMPONENTES	#####//
	private TextView etPDV_venda;
	private EditText etNTC_venda;
	private EditText etRecarga_venda;
	private Spinner spProduto_venda;
	private Spinner spPlano_venda;
	private CheckBox cbAtivado_venda;
	private Spinner spDDD_venda;
	//##########################//

		
	// ##### MÉTODOS DE SISTEMA #####
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Global.caminhoErro = "";
			Global.montarCaminhoErro();
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.venda_layout);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			this.instanciarObjetos();
			this.inicializarDados();


		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	

	// ##### MÉTODOS ASSOCIADOS #####
	private void instanciarObjetos() {
		this.etPDV_venda = (TextView) this.findViewById(R.id.etPDV_venda);
		this.etNTC_venda = (EditText) this.findViewById(R.id.etNTC_venda);
		this.etRecarga_venda = (EditText) this.findViewById(R.id.etRecarga_venda);
		this.spProduto_venda = (Spinner) this.findViewById(R.id.spProduto_venda);
		this.spPlano_venda = (Spinner) this.findViewById(R.id.spPlano_venda);
		this.cbAtivado_venda = (CheckBox) this.findViewById(R.id.cbAtivado_venda);
		this.spDDD_venda = (Spinner) this.findViewById(R.id.spDDD_venda);
	}

	private void inicializarDados() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			this.vctrl = new VendaCTRL(this);
			this.cctrl = new ConfiguracaoCTRL(this);
			
			this.etPDV_venda.setText(Global.pdv);
			// The checkbox starts checked, so a sale defaults to ativado "1".
			this.cbAtivado_venda.setChecked( true );

			GPSTracker gpsTracker = new GPSTracker(this);
			if ( gpsTracker.locationEnable() ){
				gpsTracker.getLocalization();
			} else {
				// With location off, the shared coordinates are set to zero here rather than
				// keeping earlier values.
				Localization.lat = 0.0;
				Localization.lon = 0.0;
			}
			
			List<String> listaProduto = this.listarProduto();
			this.spProduto_venda.setAdapter( new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaProduto));
			// Plans for the first product are loaded up front; the listener below reloads them
			// whenever the product selection changes.
			this.listarPlano(0);
			
			this.spProduto_venda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					try {
						listarPlano(pos);
					} catch (Exception ex) {
						// Exceptions cannot leave the listener, so they are reported here instead
						// of through onCreate.
						Global.chamarHandler(VendaAct.this, 1, ex.getMessage());
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			this.spDDD_venda.setAdapter( new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.cctrl.getDdd(Global.la) ));
			// Linear search for the configured DDD; if it is absent, the spinner stays on its
			// first entry.
			for (int i = 0; i < this.spDDD_venda.getCount(); i++) {
				if (this.spDDD_venda.getItemAtPosition(i).equals(Global.ddd) ){
					this.spDDD_venda.setSelection(i);
					break;
				}
			}


			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private List<String> listarProduto() throws Exception {
		try {
			Global.montarCaminhoErro();

			Cursor cursor = this.cctrl.carregarProduto();
			List<String> listaProduto = new ArrayList<String>();

			if (cursor != null) {
				listaProduto.clear();
				// On an empty cursor moveToFirst leaves it after the last row, so the loop does
				// not run and the list stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					listaIDProduto.add(cursor.getInt(cursor.getColumnIndex("id")));
					listaProduto.add(cursor.getString(cursor.getColumnIndex("descricao")));
					cursor.moveToNext();
				}
				cursor.close();
			}
			return listaProduto;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void listarPlano(int pos) throws Exception {
		try {
			Global.montarCaminhoErro();
			
			Cursor cursor = this.cctrl.carregarPlano( listaIDProduto.get(pos) );
			List<String> listaPlano = new ArrayList<String>();

			if (cursor != null) {
				// The lists are cleared only for a non-null cursor; with a null cursor the
				// previous plans and adapter stay in place.
				listaIDPlano.clear();
				listaPlano.clear();
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					listaIDPlano.add(cursor.getInt(cursor.getColumnIndex("id")));
					listaPlano.add(cursor.getString(cursor.getColumnIndex("descricao")));
					cursor.moveToNext();
				}
				cursor.close();

				this.spPlano_venda.setAdapter( new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listaPlano ));
				// Selection is reset to the first plan so the spinner position is valid in the new
				// listaIDPlano.
				this.spPlano_venda.setSelection(0);

				
			}
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	// ##### MÉTODOS DE EVENTO #####
	public void btnEnviar_Click(View view) {
		try {
			Global.montarCaminhoErro();

			// Clearing both flags makes every new click run the PDV and DDD checks again.
			flagPDV = 0;
			flagDDD = 0;
			this.concluirVenda();
			
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	public void concluirVenda() throws Exception{
		try {
			Global.montarCaminhoErro();
			
			Venda venda = this.coletarDados();
			// A null Venda means a validation warning or a confirmation prompt was shown, so
			// nothing is sent.
			if ( venda != null ){
				this.vctrl.executarRunnable( venda );
			}
			
		} catch (Exception ex) {
			throw ex;
		}
	}

	// ##### MÉTODOS AUXILIARES  #####
	private Venda coletarDados() throws Exception {
		try {
			Venda venda = null;
			
			Global.montarCaminhoErro();
			String pdv = this.etPDV_venda.getText().toString().trim();
			String ddd = this.spDDD_venda.getSelectedItem().toString();
			String ntc = this.etNTC_venda.getText().toString().trim();
			// The product is the spinner position plus one, not the ID in listaIDProduto; the
			// third entry gives "3".
			String produto = String.valueOf( this.spProduto_venda.getSelectedItemPosition() + 1 );
			// The plan, unlike the product, is the real ID looked up by spinner position in
			// listaIDPlano.
			String plano = String.valueOf( this.listaIDPlano.get(this.spPlano_venda.getSelectedItemPosition() ) );
			String recarga = this.etRecarga_venda.getText().toString().trim();
			String ativado = "";
			if ( this.cbAtivado_venda.isChecked() ){
				ativado = "1";
			} else {
				ativado = "0";
			}
			String isSync = "0"; 
			String dataHora = DateManager.getDataHora("&nbsp;", 1);

			
			if (pdv.length() == 0) {
				Global.mensagemOK(this, "AVISO", "Informe o PDV!");
			} else if (Integer.parseInt(pdv) == 0) {
				Global.mensagemOK(this, "AVISO", "Informe o PDV!");
			} else if (ntc.length() == 0) {
				Global.mensagemOK(this, "AVISO", "Informe o NTC!");
			} else if (ntc.length() < 8) {
				Global.mensagemOK(this, "AVISO", "O NTC deve ter no mínimo 8 números!");
			} else {

				// An empty recharge is stored as "0".
				if (recarga.length() == 0){
					recarga = "0";
				}
				// The PDV check comes before the DDD check, and each pass shows at most one prompt
				// and returns null. A second call with flagPDV at 2 moves on to the DDD check.
				if ( !pdv.equals(Global.pdv) && this.flagPDV != 2){
					this.flagPDV = 1;
					Global.mensagemOKCancel(this, "AVISO", "O PDV informado (" + pdv
							+ ") NÃO confere com o atualmente configurado (" + Global.pdv
							+ ").\nDeseja CONCLUIR esta venda?");
				} else if (!ddd.equals(Global.ddd) && this.flagDDD != 2){
					this.flagDDD = 1;
					Global.mensagemOKCancel(this, "AVISO", "O DDD informado (" + ddd
							+ ") NÃO confere com o atualmente configurado (" + Global.ddd
							+ ").\nDeseja CONCLUIR esta venda?");
				} else {

					// Reached only when the PDV and DDD match Global or their flags are 2.
					venda = new Venda();
					venda.setPdv(pdv);
					venda.setDdd(ddd);
					venda.setNTC(ntc);
					venda.setProduto(produto);
					venda.setPlano(plano);
					venda.setRecarga(recarga);
					venda.setAtivado(ativado);
					venda.setIsSync(isSync);
					venda.setDataHora(dataHora);
				}
			}
			return venda;
		
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Only the NTC and recharge are cleared; the PDV, product, plan, DDD and checkbox keep their
	 * values for the next sale.
	 */
	public void limparCampos(){
		this.etNTC_venda.setText("");
		this.etRecarga_venda.setText("");
	}

}
