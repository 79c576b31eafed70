/*
 * Settings screen that edits PDV, matricula, NTC, regional and DDD and passes the result to
 * ConfiguracaoCTRL. inicializarDados creates the controller, calls carregarConfig, then copies
 * Global.pdv, Global.matricula and Global.ntc into the fields and selects the regional index the
 * controller reports. Selecting a regional runs selecionarRegional, which asks the controller for
 * that regional's la and rebuilds the DDD spinner from getDdd; on the first pass it also reselects
 * Global.ddd. Saving checks connectivity, validates through coletarDados and calls
 * executarRunnable on the same controller, so cctrl has to exist before any save.
 */
package br.com.mivezo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.evtarix.ConfiguracaoCTRL;
import br.com.cyvevan.Configuracao;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

public class ConfiguracaoAct extends Activity
{
	//Componentes
	private Spinner spRegional_config , spDDD_config;
	private EditText etPDV_config , etMatricula_config , etNTC_config;
	
	//util
	private ConfiguracaoCTRL cctrl;
	/**
	 * Once selecionarRegional has selected the saved DDD and cleared this flag, later regional
	 * changes leave the DDD spinner at the new adapter's default selection.
	 */
	private boolean flagInicio = true;
	public boolean flagOK = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			Global.caminhoErro = "";
			Global.montarCaminhoErro();
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.configuracao_layout);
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
		spRegional_config = (Spinner) findViewById(R.id.spRegional_config);
		etPDV_config = (EditText) findViewById(R.id.etPDV_config);
		etMatricula_config = (EditText) findViewById(R.id.etMatricula_config);
		etNTC_config = (EditText) findViewById(R.id.etNTC_config);
		spDDD_config = (Spinner) findViewById(R.id.spDDD_config);
	}
	
	
	private void inicializarDados() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			// The regional list has one entry, so positions read back from this spinner are 0 once
			// it has a selection.
			String[] regional = {"claroNO"};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>
			(this,  android.R.layout.simple_dropdown_item_1line , regional );
			adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
	        
	        cctrl = new ConfiguracaoCTRL(this);
			cctrl.carregarConfig();
	        
	        // The Global values are read only after carregarConfig, so the form shows whatever
	        // that call left in them.
	        etPDV_config.setText(Global.pdv);
	        etMatricula_config.setText(Global.matricula);
	        etNTC_config.setText(Global.ntc);
			spRegional_config.setAdapter(adapter);
			spRegional_config.setSelection(cctrl.getIndiceRegional());
			
			// The DDD spinner gets its list only through selecionarRegional, which runs whenever
			// this spinner reports a selection.
			spRegional_config.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
				{
					selecionarRegional();
				}
				public void onNothingSelected(AdapterView<?> parent){
				}
			});
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	private void selecionarRegional()
	{
		try
		{
			Global.montarCaminhoErro();
			
			// The controller turns the regional position into an la code, and getDdd maps that
			// code to a DDD list; a new adapter replaces the old one on each call.
			String la = cctrl.getLA(spRegional_config.getSelectedItemPosition());
			ArrayAdapter<String> adapterDdd = new ArrayAdapter<String>
	        (this,  android.R.layout.simple_dropdown_item_1line , getDdd(la) );
	        spDDD_config.setAdapter(adapterDdd);
	        
	        if(flagInicio)
	        {
	        	// Looks for the saved Global.ddd in the new list and stops at the first match. With
	        	// no match, flagInicio stays true and the search repeats on the next regional change.
	        	for(int d = 0 ; d < spDDD_config.getCount() ; d++)
				{
					String ddd = spDDD_config.getItemAtPosition(d).toString();
					
					if(ddd.equals(Global.ddd))
					{
						spDDD_config.setSelection(d);
						flagInicio = false;
						break;
					}
				}
	        }
		}
		catch(Exception e)
		{
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	
	public void btnSalvar_Click(View view)
	{
		try
		{
			Global.montarCaminhoErro();
			
			if(HttpManager.verificarInternet(this))
			{
				Configuracao config = coletarDados();
				
				if(config != null)
				{
					cctrl.executarRunnable(config);
				}
			}
		}
		catch(Exception e)
		{
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	private Configuracao coletarDados() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			Configuracao conf = null;
			
			String pdv = etPDV_config.getText().toString().trim();
			String matricula = etMatricula_config.getText().toString().trim();
			String ntc = etNTC_config.getText().toString().trim();
			int reg = spRegional_config.getSelectedItemPosition();
			String ddd = spDDD_config.getSelectedItem().toString();
			
			// Each field is trimmed first, so input of only spaces counts as empty.
			if(pdv.length() == 0 || matricula.length() == 0 || ntc.length() == 0)
			{
				Global.mensagemOK(this, "AVISO", "Preencha todos os campos!");
			}
			else
			{
				// Length counts characters after trimming, so a 7-character value such as
				// "9123456" is rejected and an 8-character one passes.
				if(ntc.length() < 8)
				{
					Global.mensagemOK(this, "AVISO", "O NTC deve conter no mínimo 8 números!");
				}
				else
				{
					// Servidor and la come from the controller by regional position, not from the
					// form, while ddd is the selected spinner text.
					String servidor = cctrl.getServidor(reg);
					String la = cctrl.getLA(reg);
					
					conf = new Configuracao();
					conf.setServidor(servidor);
					conf.setLA(la);
					conf.setMatricula(matricula);
					conf.setPdv(pdv);
					conf.setDdd(ddd);
					conf.setNTC(ntc);
				}
			}
			return conf;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	private String[] getDdd(String la) throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			String[] DDD;
			
			String[] claroNE = {"81","82","83","84","85","86","87","88","89"};
			String[] claroCO = {"61", "62", "63", "64", "65", "66", "67", "68", "69"};
			String[] claroRIO = {"21", "22", "23", "24", "27", "28",
					"31", "32", "33", "34", "35", "37", "38"};
			String[] claroSU = {"41", "42", "43", "44", "45", "46", "47", "48", "49"
				,"51", "53", "54", "55"};
			String[] claroNO = {"91", "92", "93", "94", "95", "96", "97", "98", "99"};
			String[] claroSP = {"11", "12", "13", "14", "15", "16", "17", "18", "19"};
			
			// Six la codes each select a list; any other code falls back to the same list as
			// 27009.
			if(la.equals("14302"))//claroSP
			{
				DDD = claroSP;
			}
			else if(la.equals("14301"))//claroNE
			{
				DDD = claroNE;
			}
			else if(la.equals("49892"))//claroCO
			{
				DDD = claroCO;
			}
			else if(la.equals("27009"))//claroNO
			{
				DDD = claroNO;
			}
			else if(la.equals("26925"))//claroRJES
			{
				DDD = claroRIO;
			}
			else if(la.equals("85502"))//claroSU
			{
				DDD = claroSU;
			}
			else
				DDD = claroNO;
			
			return DDD;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
}
