package br.com.evtarix;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.telephony.SmsManager;

import br.com.bd.IWDAO;
import br.com.cyvevan.HttpReturn;
import br.com.mivezo.SyncAct;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

import java.util.ArrayList;
import java.util.List;

public class IWCTRL {
	
	//PENDING INTENT
	private static final String SMS_SENT = "SMS_SENT";
	private static final String SMS_DELIVERED = "SMS_DELIVERED";
	private static final int SMS_PORT = 8091;
    private static final int MAX_SMS_MESSAGE_LENGTH = 160;
	
	// ProgressDialog
	private ProgressDialog pd;
	
	public List<Integer> listaIDExcluir = new ArrayList<Integer>();
	public List<String> listaTexto = new ArrayList<String>();
	
	private int contErro = 0;
	private int contMensagensEnviadas = 0;
	private int contMensagensTotal = 0;
	
	private Handler handler = new Handler();
	//DAO
	private IWDAO iwDAO;
	
	//CONTEXT
	private Context contexto;
	
	/*
	 * CONSTRUTOR
	 */
	public IWCTRL(Context context) {
		contexto = context;
		iwDAO = new IWDAO(context);
		//REGISTRAR AÇÃO ENVIADO (uma vez, para cada SMS enviado ser tratado uma só vez; só de quem
		//tem a permissão de assinatura do app, como o PendingIntent do envio)
		contexto.registerReceiver(receiver, new IntentFilter(SMS_SENT),
				contexto.getPackageName() + ".permission.SMS_SENT", null);
	}
	
	/*
	 * LIBERAR RECEIVER (a tela que criou este controle foi fechada)
	 */
	public void liberarReceiver() {
		contexto.unregisterReceiver(receiver);
	}
	
	/*
	 * IMPORTAR IW
	 */
	public void importarIW(final String _ano, final String _mes) {		
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Global.montarCaminhoErro();
		
						String url = "http://" + Global.servidor + "/aplicativo/appimportariw.asp"
								+ "?" +
								"versao=" + Global.versao + "&" +
								"matricula=" + Global.matricula + "&" +
								"gsmpro=" + Global.ddd + Global.ntc + "&" +
								"iccid=" + Global.iccid + "&" +
								"imei=" + Global.imei + "&" +
								"pdv=" + Global.pdv + "&" +
								"la=" + Global.la + "&" +
								"ano=" + _ano + "&" +
								"mes=" + _mes;
																
						final HttpReturn retorno = HttpManager.sendHttpGet(url);
						
						handler.post(new Runnable() {
							@Override
							public void run() {								
								validarRetorno(retorno);
							}
						});												
					} catch (Exception ex) {
						Global.chamarHandler(contexto, 1, ex.getMessage());
					}
				}
			};		
			// atualizar barra de progresso
			pd = ProgressDialog.show(contexto, "SYNC", "Importando do Office...", true);
			// iniciar runnable
			new Thread(runnable).start();			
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
				
				if (codRetorno > 220) {
					//SALVAR IW
					SyncAct sAct = (SyncAct) contexto;					
					String msg = sAct.salvarTexto(msgRetorno);
					
					Global.mensagemOK(contexto, "AVISO", msg);
				}
				else
					// imprimir o texto de resposta
					Global.mensagemOK(contexto, "AVISO", msgRetorno);
			}
		} catch (Exception ex) {
			Global.chamarHandler(contexto, 1, ex.getMessage());
		}		
	}
	
	/*
	 * EXPORTAR IW
	 */
	public void exportarIW() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			//EXECUTAR RUNNABLE
			executarRunnableExportar();
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	//RUNNABLE
	private void executarRunnableExportar() {
		//ZERAR CONTADOR MENSAGENS
		contMensagensEnviadas = 0;
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					enviarVendasPorSMS();											
				} catch (Exception ex) {							
					pd.dismiss();
					Global.chamarHandler(contexto, 1, ex.getMessage());					
				}
			}
		};		
		// atualizar barra de progresso
		pd = ProgressDialog.show(contexto, "SYNC", "Exportando IW...", true);
		// iniciar runnable
		new Thread(runnable).start();		
	}
	
	/*
	 * SALVAR IW
	 */
	public void salvarIW(String texto) throws Exception {
		try {
			Global.montarCaminhoErro();
			
			iwDAO.salvarIW(texto);
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/*
	 * CURSOR IW
	 */
	public Cursor cursorIW() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			return iwDAO.cursorIW();
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/*
	 * ENVIAR VENDAS POR SMS
	 */	 
	public void enviarVendasPorSMS() throws Exception {
		try {
			Global.montarCaminhoErro();
			
		    listaIDExcluir.clear();
		    listaTexto.clear();
		    
		    //CURSOR
			Cursor c = cursorIW();
			
			contMensagensTotal = c.getCount();
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				
				while (!c.isAfterLast()) {
					int id = c.getInt(c.getColumnIndex("_id"));
					String texto = c.getString(c.getColumnIndex("texto"));
			    	
			    	//OBTER ID COM VENDA
			    	listaIDExcluir.add(id);
			    	//OBTER TEXTO
			    	listaTexto.add(texto);
			    	
			    	c.moveToNext();  	
				}    
		    	//ENVIAR PRIMEIRA MENSAGEM
		    	sendSms(Global.la, listaTexto.get(0), false);
	    	}
			c.close();
			
		} catch (Exception ex) {
			throw ex;
		}
	}					
	
	/*
	 * SMS - POR TEXTO
	 */	
	private void sendSms(String phonenumber, String message, boolean isBinary)
    {
    	
        SmsManager manager = SmsManager.getDefault();
        
        PendingIntent piSend = PendingIntent.getBroadcast(contexto, 0, new Intent(SMS_SENT), 0);
        PendingIntent piDelivered = PendingIntent.getBroadcast(contexto, 0, new Intent(SMS_DELIVERED), 0);


        if (isBinary)
        {
            byte[] data = new byte[message.length()];
            for (int index = 0; index < message.length() && index < MAX_SMS_MESSAGE_LENGTH; ++index)
            {
                data[index] = (byte) message.charAt(index);
            }
            manager.sendDataMessage(phonenumber, null, (short) SMS_PORT, data, piSend,
                    piDelivered);
        }
        else
        {
        	int length = message.length();
            if (length > MAX_SMS_MESSAGE_LENGTH)
            {
                ArrayList<String> messagelist = manager.divideMessage(message);
                //AVISO DE ENVIADO SÓ NA ÚLTIMA PARTE, PARA CADA VENDA SER TRATADA UMA VEZ
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                for (int parte = 0; parte < messagelist.size(); parte++)
                    sentIntents.add(parte == messagelist.size() - 1 ? piSend : null);

                manager.sendMultipartTextMessage(phonenumber, null, messagelist, sentIntents, null);
            }
            else
            {
                manager.sendTextMessage(phonenumber, null, message, piSend, piDelivered);
            }
        }
    }
	
	/*
	 * EXPORTAR VENDA
	 */	
	private void exportarVenda() {
		try {
			//ZERAR CONTADOR ERRO
	    	contErro = 0;
	    	
 			//VENDA ENVIADA COM SUCESSO - EXCLUIR VENDA
 		    int id = listaIDExcluir.get(0);
 		    iwDAO.deletarIW(id);
	    	
 		   	//REMOVER ID
	    	listaIDExcluir.remove(0);
	    	//REMOVER TEXTO
	    	listaTexto.remove(0);
	    	//ADD CONT MSG ENVIADAS
	    	contMensagensEnviadas++;
	    	
		    //VERIFICAR SE EXISTE MAIS ID PARA EXPORTAR
	    	if (listaIDExcluir.size() == 0) {
	    		//FECHAR PD
    			pd.dismiss();
    			//MOSTRAR MENSAGEM
    			Global.mensagemOK(contexto, "AVISO", "EXPORTAÇÃO realizada com SUCESSO!");	    		
	    		//VERIFICAR SE EXISTE IW
	    		SyncAct sync = (SyncAct) contexto;
				sync.verificarIW();
	    	}
	    	else {
	    		//ATUALIZAR MENSAGEM PD
	    		pd.setMessage(contMensagensEnviadas + "/" + contMensagensTotal + " mensagens enviadas.\n" +
						"Continuando exportação...");
	    		//ENVIAR PROXIMA MENSAGEM
	    		sendSms(Global.la, listaTexto.get(0), false);	    		
	    	}
	    	
		} catch (Exception ex) {
			Global.chamarHandler(contexto, 1, ex.getMessage());
		}	
	}
	
	  /*
    * BROADCAST RECEIVER
    */    
   private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (getResultCode() == SmsManager.RESULT_ERROR_LIMIT_EXCEEDED) {
					handler.post(new Runnable() {
						@Override
						public void run() {													
							//DESATIVAR PD
							pd.dismiss();
						}
					});
            }
            
            switch (getResultCode())
            {

                case Activity.RESULT_OK:
                	//EXPORTAR VENDA
					handler.post(new Runnable() {
						@Override
						public void run() {													
					        exportarVenda();
						}
					});
					break;
					
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					handler.post(new Runnable() {
						@Override
						public void run() {													
							//VENDA NÃO FOI ENVIADA - TENTAR ENVIAR NOVAMENTE							
			   	    		//CONTAR ERRO
			   	    		contErro++;
			   	    		if (contErro <= 10)
			   	    			sendSms(Global.la, listaTexto.get(0), false);
			   	    		else {
			   	    			//ZERAR CONTADOR ERRO
			   	    			contErro = 0;
				    	    		//DESATIVAR PD
				    	    		pd.dismiss(); 
			   	    	    		//MOSTRAR MENSAGEM AO USUÁRIO				    	    		
			   	    	    		Global.mensagemOK(contexto, "AVISO", "Serviço indisponível. Tente novamente mais tarde.");
			   	    		}
							
						}
					});
					break;
					
                case SmsManager.RESULT_ERROR_NO_SERVICE:
					handler.post(new Runnable() {
						@Override
						public void run() {													
							//VENDA NÃO FOI ENVIADA - SERVIÇO INDISPONÍVEL							
		   					//DESATIVAR PD
		   					pd.dismiss();		   	    		
		   	    			//MOSTRAR MENSAGEM AO USUÁRIO
		   	    			Global.mensagemOK(contexto, "AVISO", "Serviço indisponível. Tente novamente mais tarde.");
						}
					});
                	break;
                	
                default:
                	break;
            }
        }
    };
	
}
