/*
 * Screen where the user enters an email and picks a day and month, which are sent as an
 * AtualizarDados object to AtualizarDadosCTRL. onCreate inflates the layout, looks up the three
 * widgets and fills the spinners; instanciarObjetos must run before inicializarDados because the
 * latter uses the spinner fields. The update button checks connectivity, validates through
 * coletarDados and starts the controller's runnable only when a non-null object comes back. Errors
 * from setup and from the button go to Global.chamarHandler with code 1 and the exception message.
 */
package br.com.mivezo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.evtarix.AtualizarDadosCTRL;
import br.com.cyvevan.AtualizarDados;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class AtualizarDadosAct extends Activity
{
	//Componentes
	private Spinner spDia_atual , spMes_atual;
	private EditText etEmail_atual;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Global.montarCaminhoErro();
		
		try
		{
			// Global.caminhoErro is reset to empty before montarCaminhoErro runs again for this
			// screen.
			Global.caminhoErro = "";
			Global.montarCaminhoErro();
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.atualizar_dados_layout);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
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
		etEmail_atual = (EditText) findViewById(R.id.etEmail_atual);
		spDia_atual = (Spinner) findViewById(R.id.spDia_atual);
		spMes_atual = (Spinner) findViewById(R.id.spMes_atual);
	}
	
	private void inicializarDados() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			List<String> list = new ArrayList<String>();
			// Day choices are the strings "1" to "31", so position p holds day p+1 whatever month
			// is chosen.
			for(int l = 1 ; l <= 31 ; l++)
			{
				list.add(l+"");
			}
			
			String[] listaMes = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
					"Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>
			(this,  android.R.layout.simple_dropdown_item_1line , list );
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
	        spDia_atual.setAdapter(adapter);
	        
	        ArrayAdapter<String> adapterMes = new ArrayAdapter<String>
			(this,  android.R.layout.simple_dropdown_item_1line , listaMes );
	        adapterMes.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
	        spMes_atual.setAdapter(adapterMes);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void btnAtualizar_Click(View v)
	{
		try
		{
			Global.montarCaminhoErro();
			
			if(HttpManager.verificarInternet(this))
			{
				AtualizarDados atual = coletarDados();
				
				// coletarDados returns null after showing a warning, so nothing is sent when
				// validation fails.
				if(atual != null)
				{
					AtualizarDadosCTRL actrl = new AtualizarDadosCTRL(this);
					actrl.executarRunnable(atual);
				}
			}
		}
		catch(Exception e)
		{
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	private AtualizarDados coletarDados() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			AtualizarDados atual = null;
			
			String email = etEmail_atual.getText().toString().trim();
			
			if(email.length() == 0)
			{
				Global.mensagemOK(this, "AVISO", "Digite seu email!");
			}
			else
			{
				String combinacao1 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
		        String combinacao2 = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+\\.+[a-z]+";
	            
				if(!email.matches(combinacao1) && !email.matches(combinacao2))
				{
					Global.mensagemOK(this, "AVISO", "Email inválido!");
				}
				else
				{
					// Spinner positions are zero-based, so adding one turns them into numbers:
					// "Março" at position 2 gives mes 3.
					int dia = spDia_atual.getSelectedItemPosition()+1;
					int mes = spMes_atual.getSelectedItemPosition()+1;
					
					atual = new AtualizarDados();
					atual.setEmail(email);
					atual.setDia(dia);
					atual.setMes(mes);
				}
			}
			return atual;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back closes the screen directly and returns true so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	finish();
        	return true;
         }
         return super.onKeyDown(keyCode, event);
    }
}
