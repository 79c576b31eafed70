/*
 * Sends one sale to the server and wraps the local sale table. executarRunnable shows a progress
 * dialog and, on a background thread, rejects a sale whose phone number is already stored.
 * Otherwise it sends the sale with enviarVenda and hands the reply to validarRetorno on the
 * handler's thread. A missing reply saves the sale for later sync, and an accepted one clears the
 * sale form. enviarVenda and the cursor and delete helpers are also used by SincronizarCTRL.
 */
package br.com.evtarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import br.com.bd.VendaDAO;
import br.com.cyvevan.HttpReturn;
import br.com.cyvevan.Localization;
import br.com.cyvevan.Venda;
import br.com.mivezo.VendaAct;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VendaCTRL {

	private Context context;
	private VendaDAO vDAO;
	private ProgressDialog pd;
	/**
	 * Created with the object, so its posts run on the looper of the thread that constructed this
	 * controller.
	 */
	Handler handler = new Handler();

	public VendaCTRL(Context context) {
		this.context = context;
		vDAO = new VendaDAO(this.context);
	}
	
	public void executarRunnable(final Venda venda){
		
		Runnable r = new Runnable(){
			
			@Override
			public void run() {

				try {
					
					Global.montarCaminhoErro();
					
					// A false result either already posted its own warning or had no cursor to
					// check, so only the dialog is closed.
					if(!validarVenda(venda)){
						pd.dismiss();
					}else{
						
						final HttpReturn retorno = enviarVenda(venda);
						
						handler.post(new Runnable(){
							
							public void run() {
								validarRetorno(venda, retorno);
								pd.dismiss();
							}
						});
						
					}
					
				} catch (Exception e) {
				
					pd.dismiss();
					Global.chamarHandler(context, 1, e.getMessage());
				}
				
				
			}
		};
		
		// pd is assigned before the thread starts, so every dismiss in the worker finds the
		// dialog.
		pd = ProgressDialog.show(this.context, "VENDA",
				"Enviando Venda...", true);
		
		new Thread(r).start();
		
	}
	
	/**
	 * Returns true only when a cursor exists and no stored sale has the same ntc; a null cursor
	 * yields false with no message. Example: stored ntc values "911" and "922" and a new sale with
	 * "922" give cont 1 and a warning.
	 */
	private boolean validarVenda(Venda venda) throws Exception{
		
		try {
			
			Global.montarCaminhoErro();
			
			boolean flagVenda = false;
			
			int cont = 0;
			Cursor cursor = cursorVendas();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String ntcSalvo = cursor.getString(cursor.getColumnIndex("ntc"));
						String ntc = venda.getNTC();
						if (ntc.equals(ntcSalvo)) {
							cont++;
							break;
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
				if (cont > 0) {
					handler.post(new Runnable(){
						
						public void run() {
							Global.mensagemOK(context, "AVISO", "Esta VENDA já está cadastrada para SINCRONIZAÇÃO!");
						}
					});
					
				} else {
					flagVenda = true;
				}
			}
			
			return flagVenda;
			
		} catch (Exception e) {

			throw e;
		}
		
	}
	
	private void validarRetorno(Venda venda, HttpReturn retorno){
		try {
			
			Global.montarCaminhoErro();
			
			String msgRetorno;
			// A null reply means the send got no answer, so the sale is stored locally for
			// SincronizarCTRL to upload later.
			if (retorno == null) {
				salvarVenda(venda);
				msgRetorno = "Um ERRO ocorreu!\n"
				+ "VENDA salva para SINCRONIZAÇÃO!";
			} else {
				// The form is cleared only for accepted sales; this cast requires the context to
				// be a VendaAct.
				if (retorno.getCodigoResposta() > 220) {
					VendaAct vAct = (VendaAct) context;
					vAct.limparCampos();
				}
				msgRetorno = retorno.getTextoResposta();
			}
			Global.mensagemOK(context, "AVISO", msgRetorno);
			
		} catch (Exception e) {
			Global.chamarHandler(context, 1, e.getMessage());
		}
		
	}
	
	
	public HttpReturn enviarVenda(Venda venda) throws Exception {

		Global.montarCaminhoErro();
		
		try {
	
			// Every value is URL-encoded, and the location comes from the shared Localization
			// fields, so whatever coordinates were last set are sent.
			String url = "http://" + Global.servidor +"/aplicativo/appvenda.asp?matricula="
					+ codificar(Global.matricula) + "&pdv=" + codificar(venda.getPdv())
					+ "&recarga=" + codificar(venda.getRecarga()) + "&ddd="
					+ codificar(venda.getDdd()) + "&gsm=" + codificar(venda.getNTC()) + "&la="
					+ codificar(Global.la) + "&iccid=" + codificar(Global.iccid) + "&imei="
					+ codificar(Global.imei) + "&versao=" + codificar(Global.versao) + "&ativado="
					+ codificar(venda.getAtivado()) + "&latitude=" + codificar(Localization.lat)
					+ "&longitude=" + codificar(Localization.lon) + "&datahora=" + codificar(venda.getDataHora())
					+ "&isSync=" + codificar(venda.getIsSync()) + "&gsmpro="+ codificar(Global.ntc)
					+ "&produto=" + codificar(venda.getProduto()) + "&plano="+ codificar(venda.getPlano());
	
	
			// HttpManager reads its context from a static field, so it is set right before each
			// request.
			HttpManager.context = context;
			return HttpManager.sendHttpGet(url);
		
			} catch (Exception e) {
				throw e;
			}
	
	}
	
	/**
	 * String.valueOf turns null into the text "null" and doubles into their decimal text before
	 * UTF-8 encoding.
	 */
	private static String codificar(Object valor) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(valor), "UTF-8");
	}
	
	public void salvarVenda(Venda venda) throws Exception {

		try {
			
			Global.montarCaminhoErro();
			
			vDAO.salvarVenda(venda);
		} catch (Exception e) {

			throw e;
		}

	}
	
	
	public Cursor cursorVendasSincronizar() throws Exception {

		try {
			
			Global.montarCaminhoErro();

			return vDAO.cursorVendasSincronizar();

		} catch (Exception e) {

			throw e;
		}

	}
	
	public Cursor cursorVendas() throws Exception {

		try {
			
			Global.montarCaminhoErro();

			return vDAO.cursorVendas();

		} catch (Exception e) {

			throw e;
		}

	}
	
	public void deletarVenda(int id) throws Exception {

		try {
			
			Global.montarCaminhoErro();

			vDAO.deletarVenda(id);
		} catch (Exception e) {

			throw e;
		}

	}
	
	public void atualizarColunaVenda(String coluna, String valor,
			boolean isString, int id) throws Exception {
		try {
			
			Global.montarCaminhoErro();

			vDAO.atualizarColunaVenda(coluna, valor, isString, id);
		} catch (Exception e) {

			throw e;
		}
	}
	

}
