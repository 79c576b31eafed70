/*
 * Builds a monthly summary screen: onCreate fills a year spinner and a month spinner with the
 * current period preselected, and btnGerar_Click turns the selection into a Resumo that ResumoCTRL
 * runs when HttpManager reports a connection. listarResumo renders a reply string into the table
 * as a bold header row plus one row per product, building every cell with criarTextView. The table
 * is emptied on each button press, so each render adds its own header.
 */
package br.com.mivezo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.evtarix.ResumoCTRL;
import br.com.cyvevan.Resumo;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ResumoAct extends Activity {
	
	private Spinner spAno_resumo, spMes_resumo;
	private TableLayout tlListar_resumo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			Global.caminhoErro = "";
			Global.montarCaminhoErro();
			super.onCreate(savedInstanceState);
			setContentView(R.layout.resumo_layout);			
			instanciarObjetos(); 
			inicializarDados();
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	private void instanciarObjetos() throws Exception{
		spAno_resumo = (Spinner)findViewById(R.id.spAno_resumo);
		spMes_resumo = (Spinner)findViewById(R.id.spMes_resumo);
		tlListar_resumo = (TableLayout)findViewById(R.id.tlListar_resumo);		
	}
	
	private void inicializarDados() throws Exception{
		try {
			Global.montarCaminhoErro();
			
			Calendar cal = Calendar.getInstance();
			int anoAtual = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (January is 0), which matches the index in arrayMes, so
			// it can be used directly as the spinner position.
			int mesAtual = cal.get(Calendar.MONTH);
			
			//Carregar anos
			List<String> listaAno = new ArrayList<String>();
			// One entry per year from 2015 to the current year inclusive; with 2024 that is "2015"
			// to "2024", and the last one, the current year, is preselected below.
			for(int ano = 2015;ano<=anoAtual;ano++){
				listaAno.add(ano+"");
			}			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, listaAno);        	
			spAno_resumo.setAdapter(adapter);
			spAno_resumo.setSelection(spAno_resumo.getCount()-1);
			
			//Carregar meses
			String[] arrayMes = {"Janeiro", "Fevereiro", "Março", "Abril",
		            "Maio", "Junho", "Julho", "Agosto", "Setembro",
		            "Outubro", "Novembro", "Dezembro"};
	        ArrayAdapter<String> adapterMes = new ArrayAdapter<String>(this,
	                android.R.layout.simple_dropdown_item_1line, arrayMes);
	        
	        spMes_resumo.setAdapter(adapterMes);
	        spMes_resumo.setSelection(mesAtual);			
		} catch (Exception ex) {
			throw ex;
		}				
	}
	
	public void btnGerar_Click(View v){
		try {
			Global.montarCaminhoErro();
			// Emptied before the connection check, so old results disappear even when no request
			// is made.
			tlListar_resumo.removeAllViews();
			if(HttpManager.verificarInternet(this)){
				Resumo resumo = coletarDados();
				if(resumo != null){
					ResumoCTRL rctrl = new ResumoCTRL(this);
					rctrl.executarRunnable(resumo);				
				}					
			}			
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	private Resumo coletarDados() throws Exception{
		try {
			Global.montarCaminhoErro();
			
			//Coletar dados
			String ano = spAno_resumo.getSelectedItem().toString();
			// The position is zero-based, so adding 1 gives months 1 to 12; selecting "Março"
			// (position 2) stores 3.
			int mes = spMes_resumo.getSelectedItemPosition() + 1;
			
			//Armazenar dados
			Resumo resumo = new Resumo();
			resumo.setAno(ano);
			resumo.setMes(mes);
			
			return resumo;
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * msgRetorno holds rows separated by '*', each with product, target and actual separated by
	 * '+'; "A+10+8*B+5+6" gives two data rows under the header. A row with fewer than three fields
	 * throws ArrayIndexOutOfBoundsException to the caller after the earlier rows were already
	 * added.
	 */
	public void listarResumo(String msgRetorno) throws Exception{
		try {
			Global.montarCaminhoErro();
			//Cabecalho
			TableRow trH = new TableRow(this);
			trH.addView(criarTextView(0, 0, "PRODUTO"));
			trH.addView(criarTextView(0, 1, "META"));
			trH.addView(criarTextView(0, 1, "REAL"));
			tlListar_resumo.addView(trH);			
			
			//Conteudo
			String[] linhas = msgRetorno.split("\\*");
			for(int x=0;x<linhas.length;x++){				
				String[] campos = linhas[x].split("\\+");
				String produto = campos[0];
				String meta = campos[1];
				String realizado = campos[2];					
				
				TableRow tr = new TableRow(this);
				tr.addView(criarTextView(1, 0, produto));
				tr.addView(criarTextView(1, 1, meta));
				tr.addView(criarTextView(1, 1, realizado));
				
				tlListar_resumo.addView(tr);				
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * tipo 0 styles a header cell and any other value a data cell; coluna 0 is the wide product
	 * column and any other value a narrow numeric one.
	 */
	private TextView criarTextView(int tipo, int coluna, String txt) throws Exception{
		try {
			Global.montarCaminhoErro();
			TextView tv = new TextView(this);
			tv.setText(txt);
			// Cell height is 5% of Global.alturaTela; with 1000 the cells are 50 high.
			tv.setHeight((int)(Global.alturaTela*0.05));
			
			if(tipo == 0){
				tv.setBackgroundResource(R.drawable.tableheader);
				tv.setTextColor(Color.WHITE);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(16.0f);
			} else{
				tv.setBackgroundResource(R.drawable.tablecell);
				tv.setTextColor(Color.RED);
				tv.setTextSize(14.0f);
			}		
			
			if(coluna == 0){
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// 40% here plus two columns at 20% makes a row 80% of Global.comprimentoTela; with
				// 1000 that is 400 + 200 + 200.
				tv.setWidth((int)(Global.comprimentoTela*0.4));
				tv.setPadding(10, 0, 0, 0);
			} else{
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				tv.setWidth((int)(Global.comprimentoTela*0.2));
			}	
			
			return tv;
		} catch (Exception ex) {
			throw ex;
		}
	}

}
