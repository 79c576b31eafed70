package br.com.calnovan;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.mivezo.ConfiguracaoAct;
import br.com.mivezo.MenuAct;
import br.com.mivezo.R;
import br.com.mivezo.SincronizarAct;
import br.com.mivezo.VendaAct;

/**
 * The app's message window: tipo 0 shows OK (messagewith_ok), tipo 1 OK and Cancelar
 * (messagewith_ok_cancel). Cancelar only closes it; OK closes it and goes on with what the screen
 * that opened it left waiting.
 */
public class CustomizeDialogMessage extends Dialog {

	private Context context;
	private int tipo;
	// Taken when the window opens, as later messages overwrite the Global fields.
	private boolean isErro = Global.flagErro;
	private String mensagem = Global.mensagem;

	public CustomizeDialogMessage(Context context, int tipo) {
		super(context);
		this.context = context;
		this.tipo = tipo;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(tipo == 0 ? R.layout.messagewith_ok : R.layout.messagewith_ok_cancel);

		findViewById(R.id.OkButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				confirmar();
			}
		});
		if (tipo == 1) {
			findViewById(R.id.CancelarButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public void setTitle(CharSequence titulo) {
		((TextView) findViewById(R.id.dialogTitle)).setText(titulo);
	}

	public void setMessage(String msg) {
		((TextView) findViewById(R.id.dialogMessage)).setText(msg);
	}

	private void confirmar() {
		try {
			if (isErro) {
				new AppException(context).informarErro(mensagem);
			} else if (context instanceof ConfiguracaoAct) {
				if (((ConfiguracaoAct) context).flagOK) {
					((ConfiguracaoAct) context).finish();
					MenuAct.bloqDesbloqBotoes();
				}
			} else if (tipo == 1 && context instanceof VendaAct) {
				VendaAct vAct = (VendaAct) context;
				if (vAct.flagPDV == 1) {
					vAct.flagPDV = 2;
				} else {
					vAct.flagDDD = 2;
				}
				vAct.concluirVenda();
			} else if (tipo == 1 && context instanceof SincronizarAct) {
				((SincronizarAct) context).deletarVenda();
			}
		} catch (Exception ex) {
			Global.chamarHandler(context, 1, ex.getMessage());
		}
	}
}
