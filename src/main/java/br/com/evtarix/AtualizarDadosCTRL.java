/*
 * Sends the user's e-mail and a day and month to the server's user-data page on a background
 * thread, then shows the server's text reply in a dialog. executarRunnable opens a progress
 * dialog, builds the GET URL from Global fields and the AtualizarDados values, and runs the
 * request off the UI thread. The reply is posted back through the Handler to validarRetorno, which
 * dismisses that same dialog.
 */
package br.com.evtarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import br.com.cyvevan.AtualizarDados;
import br.com.cyvevan.HttpReturn;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

public class AtualizarDadosCTRL {

	// ProgressDialog
	private ProgressDialog pd;	
	
	/**
	 * Bound to the looper of the thread that builds this object, so the object must be created on
	 * the UI thread for the reply to reach it.
	 */
	Handler handler = new Handler();
	
	// Context
	private Context context;
	
	public AtualizarDadosCTRL(Context context) throws Exception {
		try {
			Global.montarCaminhoErro();		
			this.context = context;		
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/*
	 * Atualizar dados
	 */
	public void executarRunnable(final AtualizarDados atual) throws Exception {		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Global.montarCaminhoErro();
					
					// gsmpro is ddd and ntc joined with no separator, e.g. 11 and 912345678 give
					// 11912345678.
					String url = "http://" + Global.servidor + "/aplicativo/appdadosusuario.asp" + 
							"?" +
							"versao=" + Global.versao +
							"&" +
							"matricula=" + Global.matricula +
							"&" +
							"gsmpro=" + Global.ddd + Global.ntc +
							"&" +
							"iccid=" + Global.iccid +
							"&" +
							"imei=" + Global.imei +
							"&" +
							"email=" + atual.getEmail() +
							"&" +
							"dia=" + atual.getDia() +
							"&" +
							"mes=" + atual.getMes();
					
					final HttpReturn retorno = HttpManager.sendHttpGet(url);
					
					// validarRetorno dismisses the dialog and shows UI, so it is posted to the
					// handler's thread instead of being called from the worker.
					handler.post(new Runnable() {
						@Override
						public void run() {
							validarRetorno(retorno);
						}
					});												
				} catch (Exception ex) {							
					Global.chamarHandler(context, 1, ex.getMessage());					
				}
			}
		};		
		// atualizar barra de progresso
		pd = ProgressDialog.show(context, "ATUALIZAR DADOS", "Atualizando dados...", true);
		// iniciar runnable
		new Thread(runnable).start();
			
	}	
	
	/*
	 * Validar retorno
	 */
	private void validarRetorno(HttpReturn retorno) {
		try {
			Global.montarCaminhoErro();
			// FECHAR PD
			pd.dismiss();			
			// A null reply shows nothing; otherwise newlines are removed, so a multi-line answer
			// is shown as a single line.
			if(retorno != null) {									
				// obter o texto de resposta	
				String msg = retorno.getTextoResposta().replace("\n", "");
				// mostrar mensagem
				Global.mensagemOK(context, "AVISO", msg);	
			}
		} catch (Exception ex) {							
			Global.chamarHandler(context, 1, ex.getMessage());		
		}		
	}
}
