/*
 * Handles the device configuration. Thin wrappers pass config, password, product and plan reads
 * and writes through to ConfiguracaoDAO, and lookup methods map a regional index to fixed LA and
 * server values. executarRunnable authenticates a Configuracao against the server's configuration
 * page on a worker thread and posts the reply to validarRetorno on the handler's thread. On a
 * reply code above 220, the reply text is split into a message, a product list and a plan list;
 * stored products and plans are replaced, the configuration is saved and ConfiguracaoAct.flagOK is
 * set. msgRetorno carries the reply text from validarRetorno into coletarProdutosPlanos, and then
 * holds the message that is shown.
 */
package br.com.evtarix;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import br.com.bd.ConfiguracaoDAO;
import br.com.cyvevan.Configuracao;
import br.com.cyvevan.HttpReturn;
import br.com.mivezo.ConfiguracaoAct;
import br.com.calnovan.Global;
import br.com.calnovan.HttpManager;

public class ConfiguracaoCTRL {

	// ProgressDialog
	private ProgressDialog pd;	
	// Message Return
	private String msgRetorno = "";
	
	private Handler handler = new Handler();
	
	// Context
	private Context context;
	// ConfiguracaoDAO
	private ConfiguracaoDAO cdao;
	
	/*
	 * Construtor
	 */	
	public ConfiguracaoCTRL(Context context) {
		this.context = context;
		// Every DAO call in this class goes through this one instance, built from the same
		// context.
		cdao = new ConfiguracaoDAO(context);
	}
	
	/*
	 * Carregar configuração
	 */	
	public void carregarConfig() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			cdao.carregarConfig();
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/*
	 * Atualizar senha
	 */	
	public void salvarSenha(String senha) throws Exception {
		try {
			Global.montarCaminhoErro();
			
			cdao.salvarSenha(senha);
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Fixed value that LoginCTRL.autenticarSenha compares against the typed password.
	 */
	public String senhaPadrao() {
		return "SENHA_PADRAO_PLACEHOLDER";
	}
	
	/*
	 * Salvar configuração
	 */
	public void salvarConfig(Configuracao config) throws Exception {		
		try {
			Global.montarCaminhoErro();
			
			cdao.salvarConfig(config);
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/*
	 * Obter DDD
	 */
	public String[] getDdd(String la) throws Exception {
			// Returns null for any LA other than the one matched below, so callers must handle a
			// null array; for that LA the result is the nine area codes 91 through 99.
			String[] DDD = null;
			try {
					Global.montarCaminhoErro();
					String[] claroNO = {"91", "92", "93", "94", "95", "96", "97", "98", "99"};
					
					if (la.equals("27009"))
						DDD = claroNO;
					
			} catch (Exception ex) {
					throw ex;
			}
			return DDD;
	}	
	
	/*
	* Regional
	*/	
	public int getIndiceRegional() {
		// Only Global.la is checked: 0 means it matched the known LA, -1 means it did not.
		int indice = -1;
		
		if (Global.la.equals("27009"))
			indice = 0;
	
		return indice;
	}
	
	/*
	 * LA
	 */	
	public String getLA(int indice) {
		// The switch has only a default branch, so every index, including -1, gives the same LA.
		switch (indice) {
			default:
				return "27009";
		}
	}
	
	/*
	 * Servidor
	 */	
	public String getServidor(int indice) {
		String servidor = "";
		// Case 0 falls into default, so every index gives the same server; a system property named
		// servidor, when set, replaces the built-in value.
		switch (indice) {
		case 0:
		default:
			// A "servidor" setting given at start replaces the company address.
			servidor = System.getProperty("servidor", "203.0.113.10/pdvflex");
			break;
		}
		return servidor;
	}
	
	/*
	 * Autenticar
	 */
	public void executarRunnable(final Configuracao config) {		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Global.montarCaminhoErro();
					
					// The server comes from the Configuracao under test rather than
					// Global.servidor, because the configuration is saved only after the server
					// accepts it.
					String url = "http://" + config.getServidor() + "/aplicativo/appconfiguracao.asp" + 
							"?" +
							"versao=" + Global.versao +
							"&" +
							"matricula=" + config.getMatricula() +
							"&" +
							"pdv=" + config.getPdv() +
							"&" +
							"gsmpro=" + config.getDdd() + config.getNTC() +
							"&" +
							"iccid=" + Global.iccid +
							"&" +
							"imei=" + Global.imei;
					
					final HttpReturn retorno = HttpManager.sendHttpGet(url);
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							// config is passed along so that validarRetorno can save it only on
							// acceptance.
							validarRetorno(config, retorno);
						}
					});												
				} catch (Exception ex) {							
					Global.chamarHandler(context, 1, ex.getMessage());					
				}
			}
		};		
		// atualizar barra de progresso
		pd = ProgressDialog.show(context, "CONFIGURAR", "Autenticando usuário...", true);
		// iniciar runnable
		new Thread(runnable).start();
			
	}	
	
	/*
	 * Validar retorno
	 */
	private void validarRetorno(Configuracao config, HttpReturn retorno) {
		try {
			Global.montarCaminhoErro();
			// FECHAR PD
			pd.dismiss();			
			// A null reply leaves flagOK unchanged and shows no message.
			if(retorno != null) {
				// obter a activity de configuracaoAct
				ConfiguracaoAct cAct = (ConfiguracaoAct) context;
				// obter o codigo de resposta				
				int codRetorno = retorno.getCodigoResposta();
				// obter o texto de resposta	
				msgRetorno = retorno.getTextoResposta();
				
				// Codes above 220 count as acceptance; any other code clears flagOK and shows the
				// server text unchanged.
				if (codRetorno > 220) {
					msgRetorno = coletarProdutosPlanos();
					
					if (msgRetorno == null)
						return;
					
					//SALVAR CONFIG
					salvarConfig(config);
					
					// ATIVAR PARA LOGIN
					cAct.flagOK = true;
				}
				else {
					// DESATIVAR PARA LOGIN
					cAct.flagOK = false;
				}
				
				// mostrar mensagem
				Global.mensagemOK(context, "AVISO", msgRetorno);
				
			}
		} catch (Exception ex) {							
			Global.chamarHandler(context, 1, ex.getMessage());		
		}		
	}
	
	/*
	 * Coletar produto e plano no retorno
	 */	
	private String coletarProdutosPlanos() throws Exception {
		try {
			Global.montarCaminhoErro();
			
			//SEPARAR PRODUTOS, PLANOS E MENSAGEM
			String[] arrayMsg = msgRetorno.split("\\|");
			
			// Reply layout is message|products|plans, e.g. OK|1+Voz*2+Dados|10+1+Plano A; fewer
			// than three fields makes an index throw before anything is deleted, and
			// validarRetorno reports it.
			String msg = arrayMsg[0];
			String produtos = arrayMsg[1];
			String planos = arrayMsg[2];
			
			//SEPARAR PRODUTOS
			String[] arrayProduto = produtos.split("\\*");
			//DELETAR PRODUTOS
			deletarProduto();
			// Products were cleared just above, so a malformed entry in this loop leaves the table
			// only partly refilled.
			int tamanho = arrayProduto.length;
			for (int p = 0; p < tamanho; p++) {
				String produto = arrayProduto[p];
				// Each product is id+description split at the first plus sign, e.g. 2+Dados gives
				// id 2 and Dados; later plus signs stay in the description.
				int id = Integer.parseInt(produto.substring(0, produto.indexOf("+")));
				String descricao = produto.substring(produto.indexOf("+") + 1);
				
				//SALVAR PRODUTOS
				salvarProduto(id, descricao);				
			}
			
			//SEPARAR PLANOS
			String[] arrayPlano = planos.split("\\*");
			//DELETAR PLANOS
			deletarPlano();
			tamanho = arrayPlano.length;
			for (int p = 0; p < tamanho; p++) {
				// Each plan is id+productId+description, e.g. 10+1+Plano A gives 10, 1 and Plano
				// A; any text after a third plus sign is dropped.
				String[] dadosPlano = arrayPlano[p].split("\\+");
				int id = Integer.parseInt(dadosPlano[0]);
				int idProduto = Integer.parseInt(dadosPlano[1]);
				String descricao = dadosPlano[2];
				
				//SALVAR PLANOS
				salvarPlano(id, idProduto, descricao);
			}
			
			// Only the message part goes back for display, because products and plans are already
			// stored by this point.
			return msg;
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public void salvarProduto(int id, String descricao) throws Exception {
		Global.montarCaminhoErro();
		
		try {
			cdao.salvarProduto(id, descricao);
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public void salvarPlano(int id, int idProduto, String descricao) throws Exception {
		Global.montarCaminhoErro();
		
		try {
			cdao.salvarPlano(id, idProduto, descricao);
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public Cursor carregarProduto() throws Exception {
		// The DAO cursor is returned without being read or closed here.
		Cursor c = null;
		
		try {
			c = cdao.carregarProduto();
			
		} catch (Exception ex) {
			throw ex;
		}
		
		return c;
	}
	
	public Cursor carregarPlano(int idProduto) throws Exception {
		Cursor c = null;
		
		try {
			c = cdao.carregarPlano(idProduto);
			
		} catch (Exception ex) {
			throw ex;
		}
		
		return c;
	}
	
	public void deletarProduto() throws Exception {
		try {
			cdao.deletarProduto();
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public void deletarPlano() throws Exception {
		try {
			cdao.deletarPlano();
			
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public void atualizarColunaConfig(String coluna, String valor, boolean isString) throws Exception {
		try {
			Global.montarCaminhoErro();
			
			cdao.atualizarColunaConfig(coluna, valor, isString);
			
		} catch (Exception ex) {
			throw ex;
		}
	}
}
