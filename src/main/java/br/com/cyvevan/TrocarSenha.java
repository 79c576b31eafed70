package br.com.cyvevan;

/**
 * Current, new and confirmed password typed on the password change screen.
 */
public class TrocarSenha 
{
	//atributos
	private String senhaAtual , senhaNova , senhaConfirmar;

	//get & set
	public String getSenhaAtual() {
		return senhaAtual;
	}
	public void setSenhaAtual(String senhaAtual) {
		this.senhaAtual = senhaAtual;
	}
	public String getSenhaNova() {
		return senhaNova;
	}
	public void setSenhaNova(String senhaNova) {
		this.senhaNova = senhaNova;
	}
	public String getSenhaConfirmar() {
		return senhaConfirmar;
	}
	public void setSenhaConfirmar(String senhaConfirmar) {
		this.senhaConfirmar = senhaConfirmar;
	}
}
