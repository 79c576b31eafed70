/*
 * Sends an error report through the user's email app. informarErro first extends Global's error
 * path with its caller, then fills a send intent. The subject holds the app version, a regional
 * tag, the registration and the current day-first time, and the body holds the error path and the
 * message. A missing email app yields a short toast; any other failure opens Global's OK dialog.
 */
package br.com.calnovan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AppException extends Exception {

	private static final long serialVersionUID = -3708759740932938641L;
	private Context context = null;

	public static boolean flagAtualizado = false;

	public AppException(Context context) {
		this.context = context;
	}

	public void informarErro(String erro) {
		Global.montarCaminhoErro();

		try {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("message/rfc822");
			it.putExtra(
					Intent.EXTRA_EMAIL,
					new String[] { "suporte@empresa.example" });

			String data = DateManager.getDataHora(" ", 0);
			String regional = getRegional();
			it.putExtra(Intent.EXTRA_SUBJECT, "[APPCLARO v"
					+ Global.nomeVersao + "] Regional: " + regional
					+ " Matrícula: " + Global.matricula + " Data: " + data);

			String msg = "CAMINHO DO ERRO:\n\n" + Global.caminhoErro
					+ "\n\n================\n\nMENSAGEM DO ERRO:\n\n" + erro;
			it.putExtra(Intent.EXTRA_TEXT, msg);

			try {
				context.startActivity(Intent.createChooser(it,
						"Selecione um aplicativo de email e informe o erro."));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context,
						"Não há aplicativo de email instalado.",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			Global.mensagemOK(context, "ERRO", ex.getMessage());
		}
	}

	private String getRegional() {
		String regional = "";
		// Any other value of Global.la leaves the regional part of the subject empty.
		if (Global.la.equals("27009")) {
			regional = "claroNO";
		}
		return regional;
	}

}
