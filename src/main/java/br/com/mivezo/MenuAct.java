/*
 * Main menu that opens the other screens by each button's tag and enables or greys out buttons
 * from Global.flagSenhaPadrao and Global.flagConfig. onCreate binds the five buttons into static
 * fields and then applies bloqDesbloqBotoes, which is static so it can be called without an
 * instance and acts on the buttons bound by the latest instanciarObjetos call. exibirTela maps the
 * tag to an activity class, and screens other than venda, sync and trocar open only when
 * HttpManager.verificarInternet returns true.
 */
package br.com.mivezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

public class MenuAct extends Activity
{
	//Componentes
	private static Button btnVenda_main , btnResumo_main ,
		btnAtualizarDados_main , btnSync_main , btnConfig_main;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			Global.montarCaminhoErro();
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.menu_layout);
			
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
		btnVenda_main = (Button) findViewById(R.id.btnVenda_main);
		btnResumo_main = (Button) findViewById(R.id.btnResumo_main);
		btnAtualizarDados_main = (Button) findViewById(R.id.btnAtualizarDados_main);
		btnSync_main = (Button) findViewById(R.id.btnSync_main);
		btnConfig_main = (Button) findViewById(R.id.btnConfig_main);
	}
	
	private void inicializarDados() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			bloqDesbloqBotoes();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public static void bloqDesbloqBotoes() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			// flagSenhaPadrao is checked first and disables all five buttons, config included.
			if(Global.flagSenhaPadrao)
			{
				btnVenda_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnVenda_main.setEnabled(false);
				btnResumo_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnResumo_main.setEnabled(false);
				btnAtualizarDados_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnAtualizarDados_main.setEnabled(false);
				btnSync_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnSync_main.setEnabled(false);
				btnConfig_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnConfig_main.setEnabled(false);
			}
			else if(!Global.flagConfig)
			{
				// Reached only when flagSenhaPadrao is false: every button but config is disabled,
				// and config keeps its current state.
				btnVenda_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnVenda_main.setEnabled(false);
				btnResumo_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnResumo_main.setEnabled(false);
				btnAtualizarDados_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnAtualizarDados_main.setEnabled(false);
				btnSync_main.setBackgroundResource(R.drawable.button_bg_bloq);
				btnSync_main.setEnabled(false);
			}
			else
			{
				// Only the four non-config buttons are re-enabled here; config keeps its current
				// state.
				btnVenda_main.setBackgroundResource(R.drawable.button);
				btnVenda_main.setEnabled(true);
				btnResumo_main.setBackgroundResource(R.drawable.button);
				btnResumo_main.setEnabled(true);
				btnAtualizarDados_main.setBackgroundResource(R.drawable.button);
				btnAtualizarDados_main.setEnabled(true);
				btnSync_main.setBackgroundResource(R.drawable.button);
				btnSync_main.setEnabled(true);
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void exibirTela(View view)
	{
		try
		{
			Global.montarCaminhoErro();
			
			String tag = view.getTag().toString();
			Activity act = identificarTela(tag);
			
			// These three tags open without a connectivity check; all other tags need
			// verificarInternet to return true first.
			if(tag.equals("venda") || tag.equals("sync") || tag.equals("trocar"))
				startActivity(new Intent(getBaseContext(), act.getClass()));
			else
			{
				if(HttpManager.verificarInternet(this))
				{
					startActivity(new Intent(getBaseContext(), act.getClass()));
				}
			}
		}
		catch(Exception e)
		{
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	private Activity identificarTela(String tag) throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			// An activity is instantiated only so getClass can give the Intent its target; an
			// unknown tag returns null, and the getClass call in exibirTela then throws into its
			// catch.
			return tag.equals("venda") ? new VendaAct() : 
				tag.equals("resumo") ? new ResumoAct() : 
					tag.equals("atual") ? new AtualizarDadosAct() : 
						tag.equals("sync") ? new SyncAct() : 
							tag.equals("trocar") ? new TrocaSenhaAct() : 
								tag.equals("config") ? new ConfiguracaoAct() : null;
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
