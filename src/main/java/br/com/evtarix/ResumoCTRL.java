/*
 * Requests a monthly sales summary from the server for a given year and month and hands it to
 * ResumoAct. executarRunnable shows a progress dialog and calls gerarResumo on a worker thread.
 * gerarResumo builds the GET URL from Global fields and the Resumo and sends the request
 * synchronously, so it blocks whatever thread calls it. The reply is posted through the handler to
 * validarRetorno, which dismisses the dialog and either lists the summary or shows the server
 * text.
 */
package br.com.evtarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import br.com.cyvevan.HttpReturn;
import br.com.cyvevan.Resumo;
import br.com.mivezo.ResumoAct;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

public class ResumoCTRL {
		
		// ProgressDialog
		private ProgressDialog pd;
		/**
		 * Created on the thread that builds this object, which must have a looper, so
		 * validarRetorno runs on that thread.
		 */
		private Handler handler = new Handler();
		//Context
		private Context context;
		
		/*
		 * CONSTRUTOR
		 */
		public ResumoCTRL(Context context) {
			
			this.context = context;
			
		}
		
		/*
		 * RUNNABLE
		 */
		public void executarRunnable(final Resumo resumo){
			Runnable resumoR = new Runnable() {
				
				@Override
				public void run() {
					try {
						Global.montarCaminhoErro();
						
						final HttpReturn retorno = gerarResumo(resumo);
						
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
			pd = ProgressDialog.show(context, "RESUMO DE VENDAS", "Gerando resumo...", true);
			new Thread(resumoR).start();
		}
		
		/*
		 * GERAR RESUMO
		 */
		public HttpReturn gerarResumo(final Resumo resumo) throws Exception {
				Global.montarCaminhoErro();
				try {
						
						String url = "http://" + Global.servidor + "/aplicativo/appresumovenda.asp" +
								"?" +
								"versao=" + Global.versao + "&" +
								"matricula=" + Global.matricula + "&" +
								"gsmpro=" + Global.ddd + Global.ntc + "&" +
								"iccid=" + Global.iccid + "&" +
								"imei=" + Global.imei + "&" + 
								"ano=" + resumo.getAno() + "&" + 
								"mes=" + resumo.getMes();
								
						//DEFINIR O CONTEXT ATUAL NO HTTPMANAGER
						HttpManager.context = context;
						
						// HttpManager.context is a static field shared by every caller, so it is
						// pointed at this screen right before each request.
						return HttpManager.sendHttpGet(url);
						
				} catch (Exception ex) {
						throw ex;
				}
		}

	/* 
	 * VERIFICAR RETORNO
	 */
	private void validarRetorno(HttpReturn retorno) {
		try {
			Global.montarCaminhoErro();
			// FECHAR PD
			pd.dismiss();			
			if(retorno != null) {			
				// obter o codigo de resposta				
				int codRetorno = retorno.getCodigoResposta();
				// obter o texto de resposta	
				String msgRetorno = retorno.getTextoResposta();
				
				// Codes above 220 mean the text is summary data for ResumoAct.listarResumo; lower
				// codes show the text as a message instead.
				if (codRetorno > 220) {			

					//JOGAR RESUMO
					ResumoAct rAct = (ResumoAct) context;					
					rAct.listarResumo(msgRetorno);
					
				} else {
					Global.mensagemOK(context, "AVISO", msgRetorno);
				}
			}
		} catch (Exception ex) {
			Global.chamarHandler(context, 1, ex.getMessage());
		}		
	}
		
}
