/*
 * Password screen that opens the menu once LoginCTRL accepts the typed password. onCreate builds a
 * Global with this activity, then instanciarObjetos and inicializarDados show Global.nomeVersao
 * and construct a ConfiguracaoCTRL and a GPSTracker whose references are dropped, so only what
 * their constructors do remains. Entering checks length in coletarDados, authenticates and, on
 * success, starts MenuAct and resets the form; the checkbox toggles masking through ocultarSenha.
 */
package br.com.mivezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtarix.ConfiguracaoCTRL;
import br.com.evtarix.LoginCTRL;
import br.com.cyvevan.Login;
import br.com.calnovan.GPSTracker;
import br.com.calnovan.Global;

public class LoginAct extends Activity
{
	//Componentes
	private EditText etSenha_login;
	private CheckBox cbMostrar_login;
	private TextView tvVersao_login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			Global.montarCaminhoErro();
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login_layout);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Global is built before caminhoErro is reset and before inicializarDados reads
			// Global.nomeVersao.
			new Global(this);
			
			Global.caminhoErro = "";
			Global.montarCaminhoErro();
			
			instanciarObjetos();
			inicializarDados();
		}
		catch(Exception e)
		{
			Global.chamarHandler(this, 1, e.getMessage());
		}
		
	}
	
	
	private void instanciarObjetos()
	{
		//componentes
		etSenha_login = (EditText) findViewById(R.id.etSenha_login);
		cbMostrar_login = (CheckBox) findViewById(R.id.cbMostrar_login);
		tvVersao_login = (TextView) findViewById(R.id.tvVersao_login);
	}
	
	
	private void inicializarDados() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			tvVersao_login.setText("Versão: "+Global.nomeVersao);
			
			new ConfiguracaoCTRL(this);
			new GPSTracker(this);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	
	public void btnEntrar_Click(View view)
	{
		try
		{
			Global.montarCaminhoErro();
			Login login = coletarDados();
			
			if(login != null)
			{
				LoginCTRL lctrl = new LoginCTRL(this);
				// Only the password string goes to the controller; the Login object just carries
				// it out of coletarDados.
				boolean autenticado = lctrl.autenticarSenha(login.getSenha());
				
				if(autenticado)
				{
					// After MenuAct is started the field is cleared and re-masked, so returning to
					// this screen shows an empty hidden password.
					startActivity(new Intent(getBaseContext(), MenuAct.class));
					etSenha_login.setText("");
					cbMostrar_login.setChecked(false);
					ocultarSenha(true);
				}
				// The toast appears whether or not authentication succeeded, showing the
				// controller's message for either outcome.
				Toast.makeText(this, lctrl.getmsg(), Toast.LENGTH_SHORT).show();
			}
		}
		catch(Exception ex)
		{
			Global.chamarHandler(this, 1, ex.getMessage());
		}
	}
	
	private Login coletarDados() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			Login login = null;
			String senha = etSenha_login.getText().toString().trim();
			
			// The length is measured after trim, so " ab1 " counts as 3 characters and is
			// rejected.
			if(senha.length() < 4)
			{
				Global.mensagemOK(this, "AVISO", "A senha deve conter no mínimo 4 caracteres!");
			}
			else
			{				
				login = new Login();
				login.setSenha(senha);
			}
			return login;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void cbMostrar_Click(View v)
	{
		try
		{
			Global.montarCaminhoErro();
			
			boolean isChecked = cbMostrar_login.isChecked();
			// A checked box shows the text, so ocultarSenha gets false.
			ocultarSenha(!isChecked);
		}
		catch(Exception ex)
		{
			Global.chamarHandler(this, 1, ex.getMessage());
		}
	}
	
	private void ocultarSenha(boolean ocultar) throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			TransformationMethod tm = ocultar ? 
					new PasswordTransformationMethod() :
						new SingleLineTransformationMethod();
			
			etSenha_login.setTransformationMethod(tm);
			// The cursor is placed after the last character once the transformation changes, so
			// typing continues at the end.
			etSenha_login.setSelection(etSenha_login.getText().length());
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	
	public void btnSair_Click(View view)
	{
		finish();
	}
}
