package br.com.cyvevan;

/**
 * Password typed on the login screen.
 */
public class Login 
{
	//atributos
	private String senha;

	//get & set
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
}
