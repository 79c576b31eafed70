/*
 * Shows the sales still to be synchronized, read through VendaCTRL.cursorVendasSincronizar, and
 * lets the user delete one, set a note or start the sync. When the cursor is empty the screen
 * closes and opens SyncAct, which the back key also does. Deleting takes two steps: clicarVenda
 * puts the clicked sale's id in Global.mensagem and opens a confirm dialog, and deletarVenda later
 * parses that same Global.mensagem, so it depends on clicarVenda having run first.
 */
package br.com.mivezo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtarix.SincronizarCTRL;
import br.com.evtarix.VendaCTRL;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

public class SincronizarAct extends Activity{
	
	private ListView lvVendas_sinc;
	private VendaCTRL vctrl;
	/**
	 * Row count of the cursor last loaded by inicializarDados.
	 */
	private int contVenda = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Global.montarCaminhoErro();
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sincronizar_layout);		
			vctrl = new VendaCTRL(this);
			instanciarObjetos();
			inicializarDados();
			
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}	
	
	private void instanciarObjetos(){		
		lvVendas_sinc = (ListView)findViewById(R.id.lvVendas_sinc);
	}
	
	public void inicializarDados() throws Exception{
		try {
			Global.montarCaminhoErro();
			
			String[] from = new String[] { "_id", "matricula", "data_hora", "ddd_ntc", "produto", "obs" };
		    int[] to = new int[] { R.id.tvID_mv, R.id.tvMatricula_mv, R.id.tvDataHora_mv, R.id.tvDDDNTC_mv, R.id.tvProduto_mv, R.id.tvObs_mv};
			
		    Cursor cursor = vctrl.cursorVendasSincronizar();
		    contVenda = cursor.getCount();
		    // Also reached after deletarVenda removes the last sale, since it reloads through this
		    // method.
		    if(contVenda == 0){
		    	finish();
		    	startActivity(new Intent(getBaseContext(), SyncAct.class));
		    }
		    else{
			    SimpleCursorAdapter ad = new SimpleCursorAdapter(this, R.layout.model_vendas, cursor, from, to);
			    lvVendas_sinc.setAdapter(ad);
			    
			    // The list gets 90% of screen width, 70% of height and a top margin of 5% of
			    // height; with 1000x2000 that is 900x1400 and 100.
			    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams((int)(Global.comprimentoTela*0.9), (int)(Global.alturaTela*0.7));
			    lllp.topMargin = (int)(Global.alturaTela*0.05);
			    lvVendas_sinc.setLayoutParams(lllp);
			    
				lvVendas_sinc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
						clicarVenda(view);					    
					}
				});			    
		    }		    
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void clicarVenda(View view){
		try {
			Global.montarCaminhoErro();
			// The row view from model_vendas is a TableLayout: row 0 holds the id, and rows 3 and
			// 4 hold NTC and product in their second cell.
			TableLayout tl = (TableLayout)view;
			TableRow trID= (TableRow)tl.getChildAt(0);
			TextView tvID = (TextView)trID.getChildAt(0);
			// Keeps only digits so deletarVenda can parse it, e.g. "ID 12" becomes "12".
			String _id = tvID.getText().toString().replaceAll("\\D+","");
			
			TableRow trNTC= (TableRow)tl.getChildAt(3);
			TextView tvNTC = (TextView)trNTC.getChildAt(1);
			String _ntc = tvNTC.getText().toString();
			
			TableRow trProduto= (TableRow)tl.getChildAt(4);
			TextView tvProduto = (TextView)trProduto.getChildAt(1);
			String _produto = tvProduto.getText().toString();
			
			String msg = "Deseja excluir a venda com o NTC " +_ntc + " e produto " + _produto + "?";
			Global.mensagem = _id;
			Global.mensagemOKCancel(this, "AVISO", msg);
						
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}		
	}
	
	public void deletarVenda(){
		try {
			Global.montarCaminhoErro();
			// A non-numeric value throws NumberFormatException, which is reported through
			// chamarHandler.
			int id = Integer.parseInt(Global.mensagem);
			vctrl.deletarVenda(id);
			inicializarDados();
			Toast.makeText(this, "Venda excluída com sucesso!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	public void btnSinc_Click(View view){
		try {
			Global.montarCaminhoErro();
			if(HttpManager.verificarInternet(this)){
				SincronizarCTRL sctrl = new SincronizarCTRL(this);
				sctrl.executarRunnable();
			}
		} catch (Exception e) {
			Global.chamarHandler(this, 1, e.getMessage());
		}
	}
	
	public void inserirObs(int id, String obs){
		try {
			Global.montarCaminhoErro();
			// Saved whether or not the sale's row is on screen.
			vctrl.atualizarColunaVenda("obs", obs, true, id);
			// getChildCount covers only the list rows currently laid out, so only a visible row
			// gets its text changed; the break ends the search in one row's table, not the outer
			// loop.
			for(int i=0;i<lvVendas_sinc.getChildCount();i++){
				TableLayout tl = (TableLayout)lvVendas_sinc.getChildAt(i);
				for(int t=0;t<tl.getChildCount();t++){
					TableRow tr = (TableRow)tl.getChildAt(t);
					TextView tv = (TextView)tr.getChildAt(0);
					String txt = tv.getText().toString();
					if(txt.equals(id+"")){
						// The note sits in the first cell of the row four below the matched id
						// row.
						TextView tvObs = (TextView)((TableRow)tl.getChildAt(t+4)).getChildAt(0);
						tvObs.setText(obs);
						break;
					} 
				}
			}
			
		} catch (Exception ex) {
			Global.chamarHandler(this, 1, ex.getMessage());
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so SyncAct opens instead of the previous screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
	    	startActivity(new Intent(getBaseContext(), SyncAct.class));
	    	return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
