/*
 * Validates a password-change form and, when every check passes, stores the new password in the
 * configuration and in Global.senha. Each failed check shows a warning dialog and makes
 * trocarSenha return false.
 */
package br.com.evtarix;

import android.content.Context;
import android.widget.Toast;

import br.com.cyvevan.TrocarSenha;
import br.com.calnovan.Global;

public class TrocarSenhaCTRL {

	private Context context;
			
	public TrocarSenhaCTRL(Context context) {
		
		Global.montarCaminhoErro();

		this.context = context;
	}

	public boolean trocarSenha(TrocarSenha trocar) throws Exception {

		boolean flagSenha = false;
		try {
			
			Global.montarCaminhoErro();

			String senhaAtual = trocar.getSenhaAtual();
			String senhaNova = trocar.getSenhaNova();
			String senhaConfirmar = trocar.getSenhaConfirmar();
			// The current password may be blank only while Global.flagSenhaPadrao is set, and in
			// that case the current-password match below is also skipped.
			if (!senhaAtual.equals("") || Global.flagSenhaPadrao) {
				if (!senhaNova.equals("")) {
					if (!senhaConfirmar.equals("")) {
						ConfiguracaoCTRL cctrl = new ConfiguracaoCTRL(context);
						String senhaPadrao = cctrl.senhaPadrao();
						// The current password is accepted if it matches either the session
						// password or the configured default password.
						if (Global.senha.equals(senhaAtual) || senhaAtual.equals(senhaPadrao) || Global.flagSenhaPadrao) {
							if (senhaNova.equals(senhaConfirmar)) {
								// The minimum length is 4, so "123" is rejected and "1234" is
								// accepted.
								if (senhaNova.length() >= 4) {
									// Persists first, then updates the in-memory copy so later
									// checks in this session compare against the new value.
									cctrl.atualizarColunaConfig("senha", senhaNova, true);
									Global.senha = senhaNova;
									Toast.makeText(context,
											"Senha Alterada com Sucesso!",
											Toast.LENGTH_SHORT).show();
									flagSenha = true;
								} else {
									Global
									.mensagemOK(
											context,
											"AVISO",
											"A SENHA deve conter no MÍNIMO 4 dígitos!");
								}
							} else {

								Global
										.mensagemOK(context, "AVISO",
												"As senhas não coincidem!");
							}
						} else {
							Global.mensagemOK(context, "AVISO",
									"A senha atual está incorreta!");
						}
					} else {
						Global
								.mensagemOK(context, "AVISO",
										"Preencha todos os campos!");
					}
				} else {
					Global
							.mensagemOK(context, "AVISO",
									"Preencha todos os campos!");
				}
			} else {

				Global
						.mensagemOK(context, "AVISO",
								"Preencha todos os campos!");
			}
		} catch (Exception e) {

			throw e;
		}

		return flagSenha;
	}
}
