/*
 * Checks a typed password against the one stored in the configuration and keeps a message that the
 * screen reads through getmsg after each call. autenticarSenha loads the config through
 * ConfiguracaoCTRL, then accepts either the fixed default password or the stored one; when no
 * password is stored yet, the typed one is saved and accepted.
 */
package br.com.evtarix;

import android.content.Context;

import br.com.calnovan.Global;

public class LoginCTRL {
	
	// Context
	private Context context;
	
	// ConfiguracaoCTRL
	private ConfiguracaoCTRL cctrl;
	
	// Message Return
	private String msg = "";
	
	/*
	 * Construtor
	 */	
	public LoginCTRL(Context context) throws Exception {
		try {
			Global.montarCaminhoErro();
			
			this.context = context;
			
		} catch (Exception ex) {
			throw ex;
		}
	}

	/*
	 * Autenticar senha
	 */
	public boolean autenticarSenha(String senha) throws Exception {		
			boolean flagLogin = false;
			try {
					Global.montarCaminhoErro();
					
					// Empty or null input fails without loading the configuration.
					if (senha == null || senha.equals("")) {
						msg = "Digite a senha!";
					} else {					
						//OBTER SENHA PADRAO
						cctrl = new ConfiguracaoCTRL(context);						
						cctrl.carregarConfig();
						String senhaPadrao = cctrl.senhaPadrao();
						
						//SENHA JA CADASTRADA?
						if (!Global.senha.equals("")) {
							// The default password is checked first and sets
							// Global.flagSenhaPadrao, so it logs in even when a different password
							// is stored.
							if (senha.equals(senhaPadrao)) {
								Global.flagSenhaPadrao = true;
								flagLogin = true;
								msg = "Login efetuado com a SENHA PADRÃO.";
							} else if (Global.senha.equals(senha)) {
								Global.flagSenhaPadrao = false;
								flagLogin = true;
								msg = "Login efetuado com SUCESSO!";
							} else {
								msg = "Senha INCORRETA!";
							}	
						} else {							
							//ATUALIZAR SENHA
							cctrl.salvarSenha(senha);
							flagLogin = true;
							msg = "Senha cadastrada com SUCESSO!";							
						}
					}
					
			} catch (Exception ex) {
					throw ex;
			}
			return flagLogin;
	}
	
	/*
	 * Obter mensagem
	 */
	public String getmsg() {
			return msg;
	}

}
