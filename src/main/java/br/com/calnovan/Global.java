/*
 * Holds app-wide static state (screen size, font size, device identifiers, app version, user data
 * and an error trail) and opens message dialogs. Constructing it from an activity fills the device
 * fields and replaces the shared Handler. That Handler's messages, code 0 for a notice and code 1
 * for an error prompt, let code anywhere request a dialog through chamarHandler. montarCaminhoErro
 * appends the caller's class and method to caminhoErro, which the error email later includes.
 */
package br.com.calnovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;

public class Global {

	/**
	 * Fixed depth into the current thread's stack trace, picking the frame whose file and method
	 * montarCaminhoErro records.
	 */
	private static final int STACK_TRACE_LEVELS_UP = 3;

	/**
	 * Context for the error prompt raised by message 1; overwritten on each chamarHandler call.
	 */
	public static Context context;
	public static int comprimentoTela = 0;
	public static int alturaTela = 0;
	public static int tamFonte = 0;
	public static String imei = "";
	public static String iccid = "";
	public static boolean flagSenhaPadrao = false;
	public static boolean flagConfig = false;

	public static String mensagem = "";
	public static int id = 0;

	public static int versao;
	public static String nomeVersao;

	public static String matricula = "";
	public static String la = "";
	public static String ddd = "";
	public static String pdv = "";
	public static String senha = "";

	public static String servidor = "";
	public static String ntc = "";

	public static boolean flagErro = false;
	public static String caminhoErro = "";

	/**
	 * Replaced by iniciarHandler whenever a Global is built; before that, messages go to a plain
	 * Handler, whose default handleMessage does nothing.
	 */
	public static Handler handler = new Handler();

	@SuppressLint("HandlerLeak")
	public Global(Activity tela) {

		coletarDados(tela);

		iniciarHandler();
	}

	private void coletarDados(Activity tela) {

		Display d = tela.getWindowManager().getDefaultDisplay();
		// Width and height come from the current orientation, so the ratio below changes with how
		// the device is held.
		comprimentoTela = d.getWidth();
		alturaTela = d.getHeight();

		// 1280/720 gives 1.78, so tamFonte is 26; 720/1280 gives 0.56, so tamFonte is 8.
		double div = (double) alturaTela / comprimentoTela;
		tamFonte = (int) (div * 15);

		TelephonyManager tel = (TelephonyManager) tela.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tel.getDeviceId();
		iccid = tel.getSimSerialNumber();

		// Setando a versão do aplicativo
		try {
			PackageInfo pInfo = tela.getPackageManager().getPackageInfo(
					tela.getPackageName(), 0);
			versao = pInfo.versionCode;
			nomeVersao = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Global.mensagemOK(context, "ERRO",
					"Não foi possível detectar a versão do aplicativo!");
		}

	}

	private void iniciarHandler() {

		handler = new Handler() {
			public void handleMessage(Message msg) {

				// Code 0 shows mensagem on HttpManager's context, code 1 the report prompt on
				// Global.context; other codes are ignored.
				switch (msg.what) {
				case 0:
					Global.mensagemOK(HttpManager.context, "AVISO", mensagem);
					break;

				case 1:
					Global.mensagemErro(Global.context);
					break;
				}
			}
		};
	}

	/**
	 * Each call adds " -> Class (method)" and this class never clears the path, so it grows across
	 * calls. The last five characters are cut from the file name, so "HttpManager.java" becomes
	 * "HttpManager".
	 */
	public static String montarCaminhoErro() {
		String classe = Thread.currentThread().getStackTrace()[Global.STACK_TRACE_LEVELS_UP]
				.getFileName();
		Global.caminhoErro += " -> "
				+ classe.substring(0, classe.length() - 5);
		Global.caminhoErro += " ("
				+ Thread.currentThread().getStackTrace()[Global.STACK_TRACE_LEVELS_UP]
						.getMethodName() + ")";
		return Global.caminhoErro;
	}

	public static void mensagemOK(Context context, String titulo, String msg) {

		abrirJanelaMensagem(context, false, 0, titulo, msg);
	}

	public static void mensagemOKCancel(Context context, String titulo,
			String msg) {

		abrirJanelaMensagem(context, false, 1, titulo, msg);
	}

	public static void mensagemErro(Context context) {

		abrirJanelaMensagem(context, true, 1, "AVISO",
				"Ocorreu um erro inesperado ao efetuar a operação.\nDeseja informá-lo ao setor de suporte?");
	}

	public static void abrirJanelaMensagem(Context context, boolean isErro,
			int tipo, String titulo, String msg) {

		// flagErro is true only through mensagemErro; mensagemOK passes tipo 0, while
		// mensagemOKCancel and mensagemErro pass 1.
		flagErro = isErro;

		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 100 ms before every dialog.
		vibrator.vibrate(100);
		CustomizeDialogMessage custom = new CustomizeDialogMessage(context,
				tipo);
		custom.setTitle(titulo);
		custom.setMessage(msg);
		custom.show();
	}

	/**
	 * The message carries only its code, while the text and context travel through static fields,
	 * so the handler uses whatever values are current when it runs.
	 */
	public static void chamarHandler(Context con, int what, String msg) {

		mensagem = msg;
		context = con;
		handler.sendEmptyMessage(what);
	}
}
