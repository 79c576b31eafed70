/*
 * Checks connectivity and performs GET requests whose plain-text replies have the form code+text,
 * parsing them into an HttpReturn. Failures post to Global's handler: code 0 for a connection
 * error, code 1 for an error report with the exception text, URL and raw reply. Those dialogs use
 * the context stored by verificarInternet, so it must have been called before sendHttpGet.
 */
package br.com.calnovan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.cyvevan.HttpReturn;

public class HttpManager {

	public static Context context = null;

	public static boolean verificarInternet(Context con) {

		context = con;

		boolean isOnline = false;

		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			isOnline = true;
		} else {
			Global.mensagemOK(con, "AVISO", "Ative sua conexão com a internet!");
		}

		return isOnline;
	}

	public static HttpReturn sendHttpGet(String url) {

		try {
			Global.montarCaminhoErro();

			HttpReturn hr = new HttpReturn();

			String msgServidor = ConexaoHttp.executaHttpGet(url);

			// A reply of "#" gets a retry notice instead of the full error report.
			if (msgServidor.equals("#")) {
				Global.chamarHandler(context, 0,
						"Erro de conexão.\nTente novamente.");
				return null;

			}

			else if (msgServidor != null && msgServidor.trim().length() > 0) {
				try {
					// Line breaks are removed first, so a multi-line reply is parsed as one line.
					String respostaCortada = msgServidor.replace("\n", "");

					if (respostaCortada != null
							&& respostaCortada.trim().length() > 0) {
						try {
							// The code is the text before the first '+' and the message everything
							// after it, trimmed: "200+OK" gives 200 and "OK". Without a '+',
							// indexOf returns -1, substring throws and the error report opens.
							int codRetorno = Integer.parseInt(respostaCortada
									.substring(0, respostaCortada.indexOf("+")));
							hr.setCodigoResposta(codRetorno);

							String msgRetorno = respostaCortada.substring(
									respostaCortada.indexOf("+") + 1).trim();
							hr.setTextoResposta(msgRetorno);

						} catch (Exception ex) {
							abrirJanelaErro(ex.getMessage(), url, msgServidor);
							return null;
						}
					} else {
						abrirJanelaErro("", url, msgServidor);
						return null;
					}
				} catch (Exception ex) {
					abrirJanelaErro(ex.getMessage(), url, "");
					return null;
				}

			} else {
				abrirJanelaErro("", url, msgServidor);
				return null;
			}
			return hr;
		} catch (Exception ex) {

			abrirJanelaErro(ex.getMessage(), url, "");
			return null;
		}
	}

	private static void abrirJanelaErro(String msgException, String url,
			String msgServidor) {

		// Even when nothing is shown, sendHttpGet still returns null, so callers still see the
		// failure.
		if (url.contains("isSync=0")) {
			// Não mostra o erro na sincronizacao automatica
		} else {

			String msg = msgException + "\n\n================\n\nURL:\n\n" + url
					+ "\n\n================\n\nMENSAGEM DO SERVIDOR:\n\n"
					+ msgServidor;
			Global.chamarHandler(context, 1, msg);
		}
	}
}
