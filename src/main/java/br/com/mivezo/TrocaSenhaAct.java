/*
 * A password-change screen. It trims the current, new and confirmation passwords into a
 * TrocarSenha object and hands that to TrocarSenhaCTRL, closing only when trocarSenha returns
 * true. When Global.flagSenhaPadrao is set, the current-password field is disabled, its hint is
 * removed and it is drawn as blocked, although coletarDados still reads its text.
 */
package br.com.mivezo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import br.com.evtarix.TrocarSenhaCTRL;
import br.com.cyvevan.TrocarSenha;
import br.com.calnovan.Global;

public class TrocaSenhaAct extends Activity{

	//##### COMPONENTES	#####//
	private EditText etSenhaAtual_trocar;
	private EditText etNovaSenha_trocar;
	private EditText etConfirmarSenha_trocar;
	//##########################//
	
	
	// ##### MÉTODOS DE SISTEMA #####
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Global.caminhoErro = "";
			Global.montarCaminhoErro();
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.trocar_senha_layout);
			// The soft keyboard is kept hidden when the screen opens, even with an editable field
			// focused.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			this.instanciarObjetos();
			this.inicializarDados();


		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	

	// ##### MÉTODOS ASSOCIADOS #####
	private void instanciarObjetos() {
		this.etSenhaAtual_trocar = (EditText) this.findViewById(R.id.etSenhaAtual_trocar);
		// These field names differ from their view ids (etSenhaNova/etSenhaConfirmar), so both
		// must be kept in mind when renaming.
		this.etNovaSenha_trocar = (EditText) this.findViewById(R.id.etSenhaNova_trocar);
		this.etConfirmarSenha_trocar = (EditText) this.findViewById(R.id.etSenhaConfirmar_trocar);
	}

	private void inicializarDados() throws Exception {
		try {
			Global.montarCaminhoErro();
			if (Global.flagSenhaPadrao) {
				this.etSenhaAtual_trocar.setEnabled(false);
				this.etSenhaAtual_trocar.setHint("");
				this.etSenhaAtual_trocar.setBackgroundResource(R.drawable.edittext_bloq);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	// ##### MÉTODOS DE EVENTO #####
	public void btnSalvar_Click(View view) {
		try {
			Global.montarCaminhoErro();
			
			TrocarSenha trocar = this.coletarDados();
			TrocarSenhaCTRL tctrl = new TrocarSenhaCTRL(this);
			boolean ret = tctrl.trocarSenha( trocar );
			// A false result keeps the screen open with the typed values, so the user can correct
			// them and save again.
			if (ret){
				this.finish();
			}
			
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}

	// ##### MÉTODOS AUXILIARES  #####
	private TrocarSenha coletarDados() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			// Each value is trimmed, so "  abc " is sent as "abc"; spaces at either end never
			// become part of a password.
			String senhaAtual 		 = this.etSenhaAtual_trocar.getText().toString().trim();
			String senhaNova    	 = this.etNovaSenha_trocar.getText().toString().trim();
			String senhaConfirmar    = this.etConfirmarSenha_trocar.getText().toString().trim();			
			
			TrocarSenha trocar = new TrocarSenha();
			trocar.setSenhaAtual( senhaAtual );
			trocar.setSenhaNova( senhaNova );
			trocar.setSenhaConfirmar( senhaConfirmar );
			return trocar;
			
		} catch (Exception ex) {
			throw ex;
		}
	}

}
