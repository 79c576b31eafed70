package br.com.cyvevan;

/**
 * User data sent to the server: e-mail and birthday (day and month, 1 to 12).
 */
public class AtualizarDados 
{
	//atributos
	private String email;
	private int dia , mes;

	//get & set
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getDia() {
		return dia;
	}
	public void setDia(int dia) {
		this.dia = dia;
	}
	public int getMes() {
		return mes;
	}
	public void setMes(int mes) {
		this.mes = mes;
	}
}
