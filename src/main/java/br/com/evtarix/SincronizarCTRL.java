/*
 * Uploads the locally stored sales to the server and then shows a report of the server's replies.
 * executarRunnable shows a progress dialog and starts a background thread that reads the sales
 * cursor and passes it to sincronizar. sincronizar turns each row into a Venda through
 * coletarDados, sends it through VendaCTRL, deletes accepted rows and collects each reply text in
 * listaMsg. Work that touches the screen is posted through handler to the thread that built this
 * object. relatorioSinc lists listaMsg in a dialog once the whole cursor has been sent.
 */
package br.com.evtarix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.cyvevan.HttpReturn;
import br.com.cyvevan.Localization;
import br.com.cyvevan.Venda;
import br.com.mivezo.R;
import br.com.mivezo.SincronizarAct;
import br.com.calnovan.Global;

import java.util.ArrayList;
import java.util.List;

public class SincronizarCTRL {

	private VendaCTRL vctrl;
	private Context context;
	private SincronizarAct sAct;
	private ProgressDialog pd;
	/**
	 * Reply texts of the current run, in cursor order; cleared at the start of each run and handed
	 * directly to the report's adapter.
	 */
	private List<String> listaMsg = new ArrayList<String>();
	Handler handler = new Handler();

	public SincronizarCTRL(Context context) throws Exception {
		try {
			Global.montarCaminhoErro();
			this.context = context;
			vctrl = new VendaCTRL(this.context);
			// The context must be a SincronizarAct, since rejected sales and the final refresh are
			// routed to it; any other context makes this cast throw.
			sAct = (SincronizarAct) context;
		} catch (Exception e) {

			throw e;
		}
	}
	
	public void executarRunnable() throws Exception{
		try {
			
			Global.montarCaminhoErro();

			// Clearing here keeps the report limited to the replies of this run.
			listaMsg.clear();
			
			Runnable r = new Runnable(){
				
				@Override
				public void run() {
					
					try {
						
						Global.montarCaminhoErro();
						
						Cursor c = vctrl.cursorVendas();
						boolean resposta = sincronizar(c);
						c.close();
						pd.dismiss();
						
						// A false result means a send got no reply, so the report and data refresh
						// are skipped, while rows accepted earlier in the loop stay deleted.
						if(resposta){
							handler.post(new Runnable(){
								public void run(){
									
									try {
										relatorioSinc();
										sAct.inicializarDados(); 
									} catch (Exception e) {

										Global.chamarHandler(context, 1, e.getMessage());
									}
									
								}
							});
						}
						
					} catch (Exception e) {
						
						pd.dismiss();
						Global.chamarHandler(context, 1, e.getMessage());
					}
					
					
				}
				
			};
			
			// pd is assigned before the thread starts, so the worker always has a dialog to
			// dismiss.
			pd = ProgressDialog.show(this.context, "SINCRONIZAR",
					"Enviando vendas...", true);
			
			new Thread(r).start();
		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * Returns true only after every row was sent and got a reply, and stops at the first null
	 * reply. Example: with three rows and a null reply on the second, the first may already be
	 * deleted and the third is never sent.
	 */
	public boolean sincronizar(Cursor c) throws Exception {

		try {
			
			Global.montarCaminhoErro();

			c.moveToFirst();
			while (!c.isAfterLast()) {

				Venda venda = coletarDados(c);

				HttpReturn resposta = vctrl.enviarVenda(venda);

				if (resposta == null) {
					return false;
				}

				final int codRetorno = resposta.getCodigoResposta();
				final String msgRetorno = resposta.getTextoResposta();

				final int id = Integer.parseInt(venda.getId());
				
				// codes above 220 mean the sale was accepted, so the local copy is removed
				if (codRetorno > 220) {
					vctrl.deletarVenda(id);
				}else{
					
					// A rejected sale stays stored, and its reply text is passed to the activity
					// as a note for that row on the handler's thread.
					handler.post(new Runnable(){
						
						@Override
						public void run() {
		
							sAct.inserirObs(id, msgRetorno);
						}
						
					});
					
					
				}	

				listaMsg.add(msgRetorno);

				c.moveToNext();

			}
		} catch (Exception e) {

			throw e;
		}

		return true;

	}

	private Venda coletarDados(Cursor c) throws Exception {

		try {
			
			Global.montarCaminhoErro();
			
			// The coordinates go into the shared Localization fields because enviarVenda reads
			// them from there, so this must run before each send.
			Localization.lat = c.getDouble(c.getColumnIndex("latitude"));
			Localization.lon = c.getDouble(c.getColumnIndex("longitude"));
			Localization.accuracy = 0;
			String id = c.getString(c.getColumnIndex("_id"));
			String pdv = c.getString(c.getColumnIndex("pdv"));
			String produto = c.getString(c.getColumnIndex("produto"));
			String plano = c.getString(c.getColumnIndex("plano"));
			String ddd = c.getString(c.getColumnIndex("ddd"));
			String ntc = c.getString(c.getColumnIndex("ntc"));
			String recarga = c.getString(c.getColumnIndex("recarga"));
			String ativado = c.getString(c.getColumnIndex("ativado"));
			String dataHora = c.getString(c.getColumnIndex("data_hora"));
	
			Venda venda = new Venda();
			venda.setId(id);
			venda.setPdv(pdv);
			venda.setProduto(produto);
			venda.setPlano(plano);
			venda.setDdd(ddd);
			venda.setNTC(ntc);
			venda.setRecarga(recarga);
			venda.setAtivado(ativado);
			venda.setDataHora(dataHora);
			// isSync is sent as "1" for every sale uploaded through this path.
			venda.setIsSync("1");
			
			return venda;
		} catch (Exception e) {
			throw e;
		}
	}

	public void relatorioSinc() {
		try {
		    
			Global.montarCaminhoErro();

	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
	        
	        View convertView = sAct.getLayoutInflater().inflate(R.layout.lista_sync, null);
	        alertDialog.setView(convertView);
	        alertDialog.setTitle("Relatório de Sincronização");
	        
	        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	
			    }
			});
	        
		    ListView lv = (ListView) convertView.findViewById(R.id.listView1);
		    
		    // The adapter reads listaMsg itself, so the report shows whatever the list holds when
		    // the dialog opens.
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listaMsg);
		    lv.setAdapter(adapter);
		    
		    alertDialog.show();
		    
		} catch (Exception e) {
			Global.chamarHandler(context, 1, e.getMessage());
		}
	}

}
